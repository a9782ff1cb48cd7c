/*
 * Mutable, serializable record of one company's profile: contact data, tax settings, invoicing
 * fields, currency data, and the lists of terms and modules attached to it. The no-argument
 * constructor fills nearly every field with an empty string, zero, an empty list or a new object,
 * so most getters do not return null on a fresh instance. Setters then overwrite fields one at a
 * time without validation. isModule checks membership by scanning the modules list for an id.
 * getCurrency_format returns a fresh default when the field has been set to null.
 */
package com.teltevo.tallerbike.model.company;

import com.teltevo.tallerbike.model.CurrencyFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Company implements Serializable {

    private int  id;
    private String  name;
    private String  short_name;
    private String  photo_url;
    private String  ced_juridical;
    private String  email;
    private String  main_phone;
    private String  second_phone;
    private String  cell_phone;
    private String  address;
    /**
     * Integer flag stored next to the iva rate; this class never reads either field itself, so it
     * keeps no rule linking them.
     */
    private int     apply_iva;
    private float   iva;
    private int     local_currency_id;
    private String  local_currency;
    private String  api_path;
    private String  website;
    private String  invoice_legend;
    /**
     * Both list getters return the stored list itself, so a caller that adds to the result changes
     * this company. The setters store whatever they are given, null included.
     */
    private ArrayList<TermsConditions>  terms_conditions;
    /**
     * Java serialization of a Company writes these lists and the currency format along with it, so
     * their element types must be serializable as well.
     */
    private ArrayList<Module> modules;
    private String  trade_number;
    private String  invoice_prefix;
    private String  terms;
    private int     is_select;
    private CurrencyFormat currency_format;
    private int     rank_from;
    private int     rank;
    private Date    invoice_deadline;
    private String  cai;
    private int company_type_id;
    private int currency_id;
    /**
     * A boxed Double, so unlike the primitive fields it can hold null after
     * setExchange_rate(null). Unboxing such a value in arithmetic throws NullPointerException.
     */
    private Double exchange_rate;
    private String currency_name;
    private String currency_money;
    private String currency_code_iso;


    /**
     * Assigns defaults so a new Company can be read before any setter runs.
     */
    public Company(){
        this.id = 0;
        this.name = "";
        this.short_name = "";
        this.photo_url = "";
        this.ced_juridical = "";
        this.email = "";
        this.main_phone = "";
        this.second_phone = "";
        this.cell_phone = "";
        this.address= "";
        this.apply_iva = 0;
        this.iva = 0.0f;
        this.local_currency_id = 0;
        this.local_currency = "";
        this.website = "";
        this.invoice_legend = "";
        this.terms_conditions = new ArrayList<TermsConditions>();
        this.modules = new ArrayList<>();
        this.trade_number = "";
        this.invoice_prefix = "";
        this.terms = "";
        this.is_select = 0;
        // Each instance gets its own CurrencyFormat object, so two default-built companies do not
        // share one.
        this.currency_format = new CurrencyFormat();
        this.rank_from = 0;
        this.rank = 0;
        // The deadline starts at the moment of construction rather than null.
        this.invoice_deadline = new Date();
        this.cai  = "";
        this.company_type_id = 0;
        this.currency_id = 0;
        this.exchange_rate = 0.0;
        this.currency_name = "";
        this.currency_money = "";
        this.currency_code_iso = "";
    }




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

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getCed_juridical() {
        return ced_juridical;
    }

    public void setCed_juridical(String ced_juridical) {
        this.ced_juridical = ced_juridical;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMain_phone() {
        return main_phone;
    }

    public void setMain_phone(String main_phone) {
        this.main_phone = main_phone;
    }

    public String getSecond_phone() {
        return second_phone;
    }

    public void setSecond_phone(String second_phone) {
        this.second_phone = second_phone;
    }

    public String getCell_phone() {
        return cell_phone;
    }

    public void setCell_phone(String cell_phone) {
        this.cell_phone = cell_phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getApply_iva() {
        return apply_iva;
    }

    public void setApply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
    }

    public float getIva() {
        return iva;
    }

    public void setIva(float iva) {
        this.iva = iva;
    }

    public int getLocal_currency_id() {
        return local_currency_id;
    }

    public void setLocal_currency_id(int local_currency_id) {
        this.local_currency_id = local_currency_id;
    }

    public String getLocal_currency() {
        return local_currency;
    }

    public void setLocal_currency(String local_currency) {
        this.local_currency = local_currency;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * String conversion yields only the name, so two companies with the same name print the same,
     * and a null name gives null.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public ArrayList<Module> getModules() {
        return modules;
    }

    public void setModules(ArrayList<Module> modules) {
        this.modules = modules;
    }

    /**
     * Linear search of modules by id that returns true on the first match. For example, with
     * module ids [3, 7], isModule(7) is true at the second element, and isModule(5) is false after
     * the whole list is checked.
     */
    public boolean isModule(int id){

        Boolean item_exists = false;

        // A null list, which setModules(null) can produce, counts as having no modules instead of
        // throwing.
        if(this.modules != null ){
            for (Module module: modules) {
                if(module.getId() == id){
                    item_exists = true;
                    // Stopping at the first hit means duplicate ids in the list don't change the
                    // answer.
                    break;
                }
            }
        }
        return item_exists;
    }

    public String getInvoice_legend() {
        return invoice_legend;
    }

    public void setInvoice_legend(String invoice_legend) {
        this.invoice_legend = invoice_legend;
    }

    public ArrayList<TermsConditions> getTerms_conditions() {
        return terms_conditions;
    }

    public void setTerms_conditions(ArrayList<TermsConditions> terms_conditions) {
        this.terms_conditions = terms_conditions;
    }

    public String getTrade_number() {
        return trade_number;
    }

    public void setTrade_number(String trade_number) {
        this.trade_number = trade_number;
    }

    public String getInvoice_prefix() {
        return invoice_prefix;
    }

    public void setInvoice_prefix(String invoice_prefix) {
        this.invoice_prefix = invoice_prefix;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    /**
     * The substitute built for a null field is not stored. Each such call returns a new default
     * object, and any edits made to it are lost.
     */
    public CurrencyFormat getCurrency_format() {
        if(currency_format != null){
            return currency_format;
        }
        else
         return new CurrencyFormat();
    }

    public void setCurrency_format(CurrencyFormat currency_format) {
        this.currency_format = currency_format;
    }

    public int getRank_from() {
        return rank_from;
    }

    public void setRank_from(int rank_from) {
        this.rank_from = rank_from;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Date getInvoice_deadline() {
        return invoice_deadline;
    }

    public void setInvoice_deadline(Date invoice_deadline) {
        this.invoice_deadline = invoice_deadline;
    }

    public String getCai() {
        return cai;
    }

    public void setCai(String cai) {
        this.cai = cai;
    }

    public int getCompany_type_id() {
        return company_type_id;
    }

    public void setCompany_type_id(int company_type_id) {
        this.company_type_id = company_type_id;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public Double getExchange_rate() {
        return exchange_rate;
    }

    public void setExchange_rate(Double exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public String getCurrency_money() {
        return currency_money;
    }

    public void setCurrency_money(String currency_money) {
        this.currency_money = currency_money;
    }

    public String getCurrency_code_iso() {
        return currency_code_iso;
    }

    public void setCurrency_code_iso(String currency_code_iso) {
        this.currency_code_iso = currency_code_iso;
    }

    /**
     * On a Company built with the no-argument constructor this returns null until setApi_path
     * runs, unlike the other String getters, which start at an empty string.
     */
    public String getApi_path() {
        return api_path;
    }

    public void setApi_path(String api_path) {
        this.api_path = api_path;
    }
}
