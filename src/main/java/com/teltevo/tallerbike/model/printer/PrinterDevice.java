/*
 * Describes one configured printer in a serializable object, with fields for Bluetooth details, an
 * Ethernet IP, size, brand, template and flags for whether it is in use or selected. Most fields
 * start at 0 or an empty String, so a new object reads back harmless values. The exceptions are
 * the template fields and the slug, which have no initial value.
 */
package com.teltevo.tallerbike.model.printer;

import java.io.Serializable;

public class PrinterDevice implements Serializable {

    /**
     * These initial values mean a new object gives 0 or "" instead of null for every field up to
     * in_use.
     */
    private int id = 0;
    private String name = "";
    private int printer_type_id = 0;
    private String printer_type = "";
    private int bluetooth_printer_brand = 0;
    private String bluetooth_printer_name = "";
    private String bluetooth_printer_address = "";
    private int bluetooth_printer_logo = 0;//0: Do not print; 1: print
    private String ethernet_printer_ip = "";
    private int printer_size_id = 0; // Size id
    private String printer_size = "";
    private String printer_brand = "";
    private int in_use = 0;// 0 not, 1 in use
    /**
     * With no initializer, the template id starts at 0, and the template name and slug start as
     * null, unlike the String fields above.
     */
    private int printer_template_id;
    private String printer_template_name;
    /**
     * Held as an int and exposed only through the boolean isSelected(), so the raw value cannot be
     * read back.
     */
    private int isSelected;
    private String slug;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrinter_type_id() {
        return printer_type_id;
    }

    public void setPrinter_type_id(int printer_type_id) {
        this.printer_type_id = printer_type_id;
    }

    public int getBluetooth_printer_brand() {
        return bluetooth_printer_brand;
    }

    public void setBluetooth_printer_brand(int bluetooth_printer_brand) {
        this.bluetooth_printer_brand = bluetooth_printer_brand;
    }

    public String getBluetooth_printer_name() {
        return bluetooth_printer_name;
    }

    public void setBluetooth_printer_name(String bluetooth_printer_name) {
        this.bluetooth_printer_name = bluetooth_printer_name;
    }

    public String getBluetooth_printer_address() {
        return bluetooth_printer_address;
    }

    public void setBluetooth_printer_address(String bluetooth_printer_address) {
        this.bluetooth_printer_address = bluetooth_printer_address;
    }

    public int getBluetooth_printer_logo() {
        return bluetooth_printer_logo;
    }

    public void setBluetooth_printer_logo(int bluetooth_printer_logo) {
        this.bluetooth_printer_logo = bluetooth_printer_logo;
    }

    public String getEthernet_printer_ip() {
        return ethernet_printer_ip;
    }

    public void setEthernet_printer_ip(String ethernet_printer_ip) {
        this.ethernet_printer_ip = ethernet_printer_ip;
    }

    public int getPrinter_size_id() {
        return printer_size_id;
    }

    public void setPrinter_size_id(int printer_size_id) {
        this.printer_size_id = printer_size_id;
    }

    public String getPrinter_size() {
        return printer_size;
    }

    public void setPrinter_size(String printer_size) {
        this.printer_size = printer_size;
    }

    public String getPrinter_type() {
        return printer_type;
    }

    public void setPrinter_type(String printer_type) {
        this.printer_type = printer_type;
    }

    public String getPrinter_brand() {
        return printer_brand;
    }

    public void setPrinter_brand(String printer_brand) {
        this.printer_brand = printer_brand;
    }

    public int getIn_use() {
        return in_use;
    }

    public void setIn_use(int in_use) {
        this.in_use = in_use;
    }

    public int getPrinter_template_id() {
        return printer_template_id;
    }

    public void setPrinter_template_id(int printer_template_id) {
        this.printer_template_id = printer_template_id;
    }

    public String getPrinter_template_name() {
        return printer_template_name;
    }

    public void setPrinter_template_name(String printer_template_name) {
        this.printer_template_name = printer_template_name;
    }

    /**
     * Returns true only when the stored value is exactly 1, so 0, the default, or 2 give false.
     */
    public boolean isSelected() {
        return  isSelected == 1;
    }

    /**
     * Takes an int rather than a boolean, so callers pass 1 to mark the printer selected and any
     * other number to clear it.
     */
    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
