/*
 * Describes an order PDF template with id, name, file name, template type and selection flag. Only
 * is_select has a setter, so in this class the other fields can only be read.
 */
package com.teltevo.tallerbike.model.setting;

import java.io.Serializable;

public class OrdenTemplatePDF implements Serializable {

    private int id;
    private String name;
    private String file_name;
    private int orden_template_type;
    /**
     * Int flag, and the only field here that can be changed after creation.
     */
    private int is_select;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFile_name() {
        return file_name;
    }

    public int getOrden_template_type() {
        return orden_template_type;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }
}
