/*
 * Holds everything needed to print one sale's invoice in a single serializable object: print
 * settings, company details, client details, sale figures and the list of sold items. Most
 * settings arrive as int or String flags, and their boolean getters turn them into yes/no answers
 * by checking for exactly 1 or "1". Money amounts, dates and percentages are kept as Strings
 * exactly as given, so nothing here parses, rounds or computes them. The class only stores and
 * returns values and never checks them, so callers must fill every field they later read.
 */
package com.teltevo.tallerbike.model.printer;

import java.io.Serializable;
import java.util.ArrayList;

public class Invoice implements Serializable {
    /**
     * Stored as an int flag but readable two ways: the int getter returns the raw value, and the
     * boolean getter reports whether it equals 1.
     */
    private int setting_show_current_balance;// show current balance

    public int getSetting_show_current_balance() {
        return setting_show_current_balance;
    }
    /**
     * Only the value 1 gives true, so 0, 2 or -1 all read as false, and so does a fresh object
     * where the field was never set.
     */
    public boolean isSetting_show_current_balance() {
        return setting_show_current_balance == 1;
    }
    public void setSetting_show_current_balance(int setting_show_current_balance) {
        this.setting_show_current_balance = setting_show_current_balance;
    }

    /**
     * Only the setter takes the raw int; the getter compares with 1, so setting 1 reads back true
     * and any other number, such as 2, reads back false.
     */
    private int setting_is_letter_total; // 1 - true; 0 - false
    public boolean getSetting_is_letter_total() {
        return setting_is_letter_total == 1;
    }
    public void setSetting_is_letter_total(int setting_is_letter_total) {
        this.setting_is_letter_total = setting_is_letter_total;
    }

    /**
     * Unlike most flags here, this one has no boolean getter, so callers get the raw int and must
     * decide for themselves what counts as on.
     */
    private int setting_print_discount_invoice;// 1 - true; 0 - false

    public int getSetting_print_discount_invoice() {
        return setting_print_discount_invoice;
    }

    public void setSetting_print_discount_invoice(int setting_print_discount_invoice) {
        this.setting_print_discount_invoice = setting_print_discount_invoice;
    }

    /**
     * Kept as text with no parsing, so any number format or empty value reaches the printing side
     * unchanged.
     */
    private String setting_iva;
    public String getSetting_iva() {
        return setting_iva;
    }
    public void setSetting_iva(String setting_iva) {
        this.setting_iva = setting_iva;
    }

    /**
     * This flag is a String rather than an int, so its getter compares text instead of numbers.
     */
    private String setting_show_invoice_product_code;
    public boolean getSetting_show_invoice_product_code() {
        // Surrounding spaces are trimmed first, so "1" and " 1 " give true while "01", "true" and
        // "" give false; if the field was never set it is null and trim() throws
        // NullPointerException, so the setter must be called before this getter.
        return setting_show_invoice_product_code.trim().equals("1");
    }
    public void setSetting_show_invoice_product_code(String setting_show_invoice_product_code) {
        this.setting_show_invoice_product_code = setting_show_invoice_product_code;
    }

    /**
     * Label strings like this one and the invoice number label are returned exactly as set, so a
     * missing label comes back as null.
     */
    private String setting_lbl_ced_juridical;
    public String getSetting_lbl_ced_juridical() {
        return setting_lbl_ced_juridical;
    }

    public void setSetting_lbl_ced_juridical(String setting_lbl_ced_juridical) {
        this.setting_lbl_ced_juridical = setting_lbl_ced_juridical;
    }

    private String setting_lbl_invoice_number;
    public String getSetting_lbl_invoice_number() {
        return setting_lbl_invoice_number;
    }
    public void setSetting_lbl_invoice_number(String setting_lbl_invoice_number) {
        this.setting_lbl_invoice_number = setting_lbl_invoice_number;
    }

    /**
     * An unset int flag is 0, so a new Invoice hides this and every other int-based show option
     * until the setter receives 1.
     */
    private int setting_show_client_identification;// 0: no; 1:si
    public boolean getSetting_show_client_identification() {
        return setting_show_client_identification == 1;
    }
    public void setSetting_show_client_identification(int setting_show_client_identification) {
        this.setting_show_client_identification = setting_show_client_identification;
    }

    private int setting_show_invoice_hour;
    public boolean getSetting_show_invoice_hour() {
        return setting_show_invoice_hour == 1;
    }
    public void setSetting_show_invoice_hour(int setting_show_invoice_hour) {
        this.setting_show_invoice_hour = setting_show_invoice_hour;
    }

    private int setting_show_client_address;
    public boolean getSetting_show_client_address() {
        return setting_show_client_address == 1;
    }
    public void setSetting_show_client_address(int setting_show_client_address) {
        this.setting_show_client_address = setting_show_client_address;
    }

    /**
     * Read like the other int flags: true only for 1.
     */
    private int setting_show_invioce_type;
    public boolean getSetting_show_invioce_type() {
        return setting_show_invioce_type == 1;
    }
    public void setSetting_show_invioce_type(int setting_show_invioce_type) {
        this.setting_show_invioce_type = setting_show_invioce_type;
    }

    /**
     * Free text stored and returned unchanged, null until set.
     */
    private String setting_aditional_invoice_data_1;
    public String getSetting_aditional_invoice_data_1() {
        return setting_aditional_invoice_data_1;
    }
    public void setSetting_aditional_invoice_data_1(String setting_aditional_invoice_data_1) {
        this.setting_aditional_invoice_data_1 = setting_aditional_invoice_data_1;
    }

    private int setting_show_invoice_client_phone;
    public boolean getSetting_show_invoice_client_phone() {
        return setting_show_invoice_client_phone == 1;
    }
    public void setSetting_show_invoice_client_phone(int setting_show_invoice_client_phone) {
        this.setting_show_invoice_client_phone = setting_show_invoice_client_phone;
    }

    /**
     * This setting flag and sale_apply_service_tax further down are separate fields, and nothing
     * in the class keeps them in step.
     */
    private int setting_apply_service_tax;
    public boolean getSetting_apply_service_tax() {
        return setting_apply_service_tax == 1;
    }
    public void setSetting_apply_service_tax(int setting_apply_service_tax) {
        this.setting_apply_service_tax = setting_apply_service_tax;
    }

    /**
     * The percentage stays a String, for example "10" or "10.00", and is never turned into a
     * number here.
     */
    private String setting_percent_service_tax;
    public String getSetting_percent_service_tax() {
        return setting_percent_service_tax;
    }
    public void setSetting_percent_service_tax(String setting_percent_service_tax) {
        this.setting_percent_service_tax = setting_percent_service_tax;
    }

    private int setting_show_total_dolar;
    public boolean getSetting_show_total_dolar() {
        return setting_show_total_dolar == 1;
    }
    public void setSetting_show_total_dolar(int setting_show_total_dolar) {
        this.setting_show_total_dolar = setting_show_total_dolar;
    }

    private int setting_allow_print_service_description;
    public boolean getSetting_allow_print_service_description() {
        return setting_allow_print_service_description == 1;
    }
    public void setSetting_allow_print_service_description(int setting_allow_print_service_description) {
        this.setting_allow_print_service_description = setting_allow_print_service_description;
    }

    /**
     * Like the discount flag, this is returned as a raw int with no boolean conversion.
     */
    private int setting_print_electronic_billing_data_on_invoice;
    public int getSetting_print_electronic_billing_data_on_invoice() {
        return setting_print_electronic_billing_data_on_invoice;
    }

    public void setSetting_print_electronic_billing_data_on_invoice(int setting_print_electronic_billing_data_on_invoice) {
        this.setting_print_electronic_billing_data_on_invoice = setting_print_electronic_billing_data_on_invoice;
    }

    // Company info
    private int company_id;
    /**
     * All company fields start as null or 0 and no getter supplies a default, so a field that was
     * never set is printed or checked as null.
     */
    private String company_image;
    private String company_name;
    private String company_ced_juridical;
    private String company_email;
    private String company_main_phone;
    private String company_second_phone;
    private String company_cell_phone;
    private String company_address;
    private String company_invoice_legend; // Leyenda de facturación

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getCompany_image() {
        return company_image;
    }

    public void setCompany_image(String company_image) {
        this.company_image = company_image;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_ced_juridical() {
        return company_ced_juridical;
    }

    public void setCompany_ced_juridical(String company_ced_juridical) {
        this.company_ced_juridical = company_ced_juridical;
    }

    public String getCompany_email() {
        return company_email;
    }

    public void setCompany_email(String company_email) {
        this.company_email = company_email;
    }

    public String getCompany_main_phone() {
        return company_main_phone;
    }

    public void setCompany_main_phone(String company_main_phone) {
        this.company_main_phone = company_main_phone;
    }

    public String getCompany_second_phone() {
        return company_second_phone;
    }

    public void setCompany_second_phone(String company_second_phone) {
        this.company_second_phone = company_second_phone;
    }

    public String getCompany_cell_phone() {
        return company_cell_phone;
    }

    public void setCompany_cell_phone(String company_cell_phone) {
        this.company_cell_phone = company_cell_phone;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getCompany_invoice_legend() {
        return company_invoice_legend;
    }

    public void setCompany_invoice_legend(String company_invoice_legend) {
        this.company_invoice_legend = company_invoice_legend;
    }


    // Client info
    private int client_id;
    /**
     * Client fields follow the same plain store-and-return pattern; client_id is the only one that
     * is not text.
     */
    private String client_name;
    private String client_identification;
    private String client_email;
    private String client_address;
    private String client_phone;
    private String client_identification_type;
    // client address info (Electronic billing)
    private String client_country;
    /**
     * Province, canton and district are independent Strings, and the class does not check that
     * they fit together.
     */
    private String client_province;
    private String client_canton;
    private String client_district;

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getClient_identification() {
        return client_identification;
    }

    public void setClient_identification(String client_identification) {
        this.client_identification = client_identification;
    }

    public String getClient_email() {
        return client_email;
    }

    public void setClient_email(String client_email) {
        this.client_email = client_email;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public void setClient_phone(String client_phone) {
        this.client_phone = client_phone;
    }

    public String getClient_identification_type() {
        return client_identification_type;
    }

    public void setClient_identification_type(String client_identification_type) {
        this.client_identification_type = client_identification_type;
    }

    public String getClient_country() {
        return client_country;
    }

    public void setClient_country(String client_country) {
        this.client_country = client_country;
    }

    public String getClient_province() {
        return client_province;
    }

    public void setClient_province(String client_province) {
        this.client_province = client_province;
    }

    public String getClient_canton() {
        return client_canton;
    }

    public void setClient_canton(String client_canton) {
        this.client_canton = client_canton;
    }

    public String getClient_district() {
        return client_district;
    }

    public void setClient_district(String client_district) {
        this.client_district = client_district;
    }


    private int sale_id;
    private int sale_payment_type_id;
    /**
     * The int invoice number and the String sale_invoice_number_hacienda are stored separately,
     * and neither is derived from the other.
     */
    private int sale_invoice_number;
    private String sale_date;
    /**
     * Two date Strings are kept side by side with no conversion between them, so each must be set
     * on its own.
     */
    private String sale_date_v2;
    private String sale_invoice_number_hacienda;
    private String sale_key_number_hacienda;
    /**
     * Payment and total amounts are Strings, so the printed text keeps whatever formatting the
     * setter received.
     */
    private String sale_initial_payment;
    /**
     * Set as an int but read only through a boolean getter, which is true when the value is
     * exactly 1.
     */
    private int sale_electronic_billing_state;
    private String sale_subtotal;
    private String sale_discount;
    private String sale_total_tax;
    private int sale_apply_service_tax; // 1 - Yes; 0 - No
    private String sale_percent_service_tax;
    private String sale_total_service_tax;
    private String sale_total;
    /**
     * This stored text is independent of setting_is_letter_total; the class only keeps both values
     * and never builds one from the other.
     */
    private String sale_letter_total;
    private String sale_total_current_credit_balance;

    public int getSale_id() {
        return sale_id;
    }

    public void setSale_id(int sale_id) {
        this.sale_id = sale_id;
    }

    public int getSale_payment_type_id() {
        return sale_payment_type_id;
    }

    public void setSale_payment_type_id(int sale_payment_type_id) {
        this.sale_payment_type_id = sale_payment_type_id;
    }

    public int getSale_invoice_number() {
        return sale_invoice_number;
    }

    public void setSale_invoice_number(int sale_invoice_number) {
        this.sale_invoice_number = sale_invoice_number;
    }

    public String getSale_date() {
        return sale_date;
    }

    public void setSale_date(String sale_date) {
        this.sale_date = sale_date;
    }

    public String getSale_date_v2() {
        return sale_date_v2;
    }

    public void setSale_date_v2(String sale_date_v2) {
        this.sale_date_v2 = sale_date_v2;
    }

    public String getSale_invoice_number_hacienda() {
        return sale_invoice_number_hacienda;
    }

    public void setSale_invoice_number_hacienda(String sale_invoice_number_hacienda) {
        this.sale_invoice_number_hacienda = sale_invoice_number_hacienda;
    }

    public String getSale_key_number_hacienda() {
        return sale_key_number_hacienda;
    }

    public void setSale_key_number_hacienda(String sale_key_number_hacienda) {
        this.sale_key_number_hacienda = sale_key_number_hacienda;
    }

    public String getSale_initial_payment() {
        return sale_initial_payment;
    }

    public void setSale_initial_payment(String sale_initial_payment) {
        this.sale_initial_payment = sale_initial_payment;
    }

    /**
     * Gives true only for 1, so a sale whose state was never set reads as false.
     */
    public boolean getSale_electronic_billing_state() {
        return sale_electronic_billing_state == 1;
    }

    public void setSale_electronic_billing_state(int sale_electronic_billing_state) {
        this.sale_electronic_billing_state = sale_electronic_billing_state;
    }

    public String getSale_subtotal() {
        return sale_subtotal;
    }

    public void setSale_subtotal(String sale_subtotal) {
        this.sale_subtotal = sale_subtotal;
    }

    public String getSale_discount() {
        return sale_discount;
    }

    public void setSale_discount(String sale_discount) {
        this.sale_discount = sale_discount;
    }

    public String getSale_total_tax() {
        return sale_total_tax;
    }

    public void setSale_total_tax(String sale_total_tax) {
        this.sale_total_tax = sale_total_tax;
    }

    /**
     * Gives true only when the stored int is 1, for example 0 gives false.
     */
    public boolean getSale_apply_service_tax() {
        return sale_apply_service_tax == 1;
    }

    public void setSale_apply_service_tax(int sale_apply_service_tax) {
        this.sale_apply_service_tax = sale_apply_service_tax;
    }

    public String getSale_percent_service_tax() {
        return sale_percent_service_tax;
    }

    public void setSale_percent_service_tax(String sale_percent_service_tax) {
        this.sale_percent_service_tax = sale_percent_service_tax;
    }

    public String getSale_total_service_tax() {
        return sale_total_service_tax;
    }

    public void setSale_total_service_tax(String sale_total_service_tax) {
        this.sale_total_service_tax = sale_total_service_tax;
    }

    public String getSale_total() {
        return sale_total;
    }

    public void setSale_total(String sale_total) {
        this.sale_total = sale_total;
    }

    public String getSale_letter_total() {
        return sale_letter_total;
    }

    public void setSale_letter_total(String sale_letter_total) {
        this.sale_letter_total = sale_letter_total;
    }

    public String getSale_total_current_credit_balance() {
        return sale_total_current_credit_balance;
    }

    public void setSale_total_current_credit_balance(String sale_total_current_credit_balance) {
        this.sale_total_current_credit_balance = sale_total_current_credit_balance;
    }


    /**
     * Null until the setter runs, so callers should check for null before looping over the items;
     * serializing the Invoice serializes each element too, so every element must be serializable
     * at runtime.
     */
    private ArrayList<Items> sale_product_list;

    /**
     * Returns the stored list itself, so adding or removing items through this reference changes
     * the Invoice's own list.
     */
    public ArrayList<Items> getSale_product_list() {
        return sale_product_list;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this Invoice.
     */
    public void setSale_product_list(ArrayList<Items> sale_product_list) {
        this.sale_product_list = sale_product_list;
    }
}
