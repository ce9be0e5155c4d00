/*
 * Holds one stored row made of a Long key, a geneticDisease text and an Integer relative. Every
 * field is boxed and may be null, so callers must check relative before unboxing it to an int.
 */
package com.dorviza.main.datamodel;

public class ProfileMedicalGenetic {

    private Long id;
    private String geneticDisease;
    private Integer relative;

    public ProfileMedicalGenetic() {
    }

    public ProfileMedicalGenetic(Long id) {
        this.id = id;
    }

    public ProfileMedicalGenetic(Long id, String geneticDisease, Integer relative) {
        this.id = id;
        this.geneticDisease = geneticDisease;
        this.relative = relative;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGeneticDisease() {
        return geneticDisease;
    }

    public void setGeneticDisease(String geneticDisease) {
        this.geneticDisease = geneticDisease;
    }

    public Integer getRelative() {
        return relative;
    }

    public void setRelative(Integer relative) {
        this.relative = relative;
    }

}
