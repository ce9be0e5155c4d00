package com.dorviza.main.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * This is the object representation of the "Test" SQLite table.
 * It stores all the information of a test done in a doctor visit.
 *
 */
public class Test implements Serializable {

    /**
     * Null until the row is saved; only the full and id constructors set it.
     */
    private Long id;
    private Date testDate;
    private String testName;
    private String testQuantiferon;
    private String testResult;
    /**
     * A primitive, so it is 0 when no constructor or setter has set it.
     */
    private long wallEntryId;

    // This boolean lets the view know if the item is active for edit.
    private boolean active = false;

    public Test() {
    }

    public Test(Long id) {
        this.id = id;
    }

    public Test(Long id, Date testDate, String testName, String testQuantiferon, String testResult, long wallEntryId) {
        this.id = id;
        this.testDate = testDate;
        this.testName = testName;
        this.testQuantiferon = testQuantiferon;
        this.testResult = testResult;
        this.wallEntryId = wallEntryId;
    }

    public Test(String testName) {
        this.testName = testName;
    }

    /**
     * Get the field id.
     * @return the parameter id.
     */
    public Long getId() {
        return id;
    }

    /**
     * Set the field id.
     * @param id the parameter id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the field testDate.
     * @return the parameter testDate.
     */
    public Date getTestDate() {
        return testDate;
    }

    /**
     * Set the field testDate.
     * @param testDate the parameter testDate.
     */
    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    /**
     * Get the field testName.
     * @return the parameter testName.
     */
    public String getTestName() {
        return testName;
    }

    /**
     * Set the field testName.
     * @param testName the parameter testName.
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Get the field testQuantiferon.
     * @return the parameter testQuantiferon.
     */
    public String getTestQuantiferon() {
        return testQuantiferon;
    }

    /**
     * Set the field testQuantiferon.
     * @param testQuantiferon the parameter testQuantiferon.
     */
    public void setTestQuantiferon(String testQuantiferon) {
        this.testQuantiferon = testQuantiferon;
    }

    /**
     * Get the field testResult.
     * @return the parameter testResult.
     */
    public String getTestResult() {
        return testResult;
    }

    /**
     * Set the field testResult.
     * @param testResult the parameter testResult.
     */
    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    /**
     * Get the field wallEntryId.
     * @return the parameter wallEntryId.
     */
    public long getWallEntryId() {
        return wallEntryId;
    }

    /**
     * Set the field wallEntryId.
     * @param wallEntryId the parameter wallEntryId.
     */
    public void setWallEntryId(long wallEntryId) {
        this.wallEntryId = wallEntryId;
    }

    /**
     * Return the boolean if the item is active for be edited or not.
     * @return active true/false.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Set the parameter active.
     * @param active the parameter active.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Copy the fields from a test.
     * @param test test to copy the data from
     */
    public void copyFrom(Test test) {
        this.testDate = test.getTestDate();
        this.testName = test.getTestName();
        this.testQuantiferon = test.getTestQuantiferon();
        this.testResult = test.getTestResult();
    }
}
