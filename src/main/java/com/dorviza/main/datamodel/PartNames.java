/*
 * Holds one stored row that pairs an Integer affectedId with a Long partId. Part.getPartnames
 * fetches lists of these through PartNamesDao, using the Part's id. It keeps no session reference,
 * so it cannot resolve relations by itself.
 */
package com.dorviza.main.datamodel;

public class PartNames {

    private Long id;
    private Integer affectedId;
    private Long partId;

    public PartNames() {
    }

    public PartNames(Long id) {
        this.id = id;
    }

    public PartNames(Long id, Integer affectedId, Long partId) {
        this.id = id;
        this.affectedId = affectedId;
        this.partId = partId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAffectedId() {
        return affectedId;
    }

    public void setAffectedId(Integer affectedId) {
        this.affectedId = affectedId;
    }

    public Long getPartId() {
        return partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

}
