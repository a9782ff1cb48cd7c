/*
 * Serializable record of one terms-and-conditions entry, of the kind Company keeps in its terms
 * list. It holds id links, two title strings, a description and an integer flag. The no-argument
 * constructor sets every string to empty and every number to zero, and the setters overwrite
 * values without checks.
 */
package com.teltevo.tallerbike.model.company;

import java.io.Serializable;

public class TermsConditions implements Serializable{

    /**
     * terms_title and title are separate fields; neither setter touches the other.
     */
    private  String terms_title;
    private  int id;
    private  int company_id;
    private  int type_conditions_id;
    private  String title;
    private  String description;
    /**
     * Stored as an int rather than a boolean, and this class gives it no meaning beyond the number
     * set.
     */
    private  int show_terms_and_conditions;

    public TermsConditions() {
        this.terms_title = "";
        this.id = 0;
        this.company_id = 0;
        this.type_conditions_id = 0;
        this.title ="";
        this.description = "";
        this.show_terms_and_conditions = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getType_conditions_id() {
        return type_conditions_id;
    }

    public void setType_conditions_id(int type_conditions_id) {
        this.type_conditions_id = type_conditions_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShow_terms_and_conditions() {
        return show_terms_and_conditions;
    }

    public void setShow_terms_and_conditions(int show_terms_and_conditions) {
        this.show_terms_and_conditions = show_terms_and_conditions;
    }

    public String getTerms_title() {
        return terms_title;
    }

    public void setTerms_title(String terms_title) {
        this.terms_title = terms_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
