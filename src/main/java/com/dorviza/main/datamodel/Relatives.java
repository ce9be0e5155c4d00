/*
 * Holds one stored row made of a Long key and four String values. It keeps no session reference
 * and offers no active-entity methods, so saving changes requires calling its DAO directly.
 */
package com.dorviza.main.datamodel;

public class Relatives {

    private Long id;
    private String docteur;
    private String personne_urgence;
    private String tel_urgence;
    private String tel_docteur;

    public Relatives() {
    }

    public Relatives(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional and all four values are Strings, so swapping two of them still
     * compiles. This class enforces no format or length on tel_urgence or tel_docteur.
     */
    public Relatives(Long id, String docteur, String personne_urgence, String tel_urgence, String tel_docteur) {
        this.id = id;
        this.docteur = docteur;
        this.personne_urgence = personne_urgence;
        this.tel_urgence = tel_urgence;
        this.tel_docteur = tel_docteur;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocteur() {
        return docteur;
    }

    public void setDocteur(String docteur) {
        this.docteur = docteur;
    }

    public String getPersonne_urgence() {
        return personne_urgence;
    }

    public void setPersonne_urgence(String personne_urgence) {
        this.personne_urgence = personne_urgence;
    }

    public String getTel_urgence() {
        return tel_urgence;
    }

    public void setTel_urgence(String tel_urgence) {
        this.tel_urgence = tel_urgence;
    }

    public String getTel_docteur() {
        return tel_docteur;
    }

    public void setTel_docteur(String tel_docteur) {
        this.tel_docteur = tel_docteur;
    }

}
