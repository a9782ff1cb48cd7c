/*
 * Holds a quote for a client: header data such as number, client contact details, dates and
 * currency, stored totals, and separate item lists for products, repair, painting, review, car
 * wash, POS items and packages. Its getters and setters store and return values without computing
 * anything, so subtotal, total_tax and total hold only what callers put there. The single no-arg
 * constructor gives every field except discount_percent a non-null start, including fresh Client,
 * Vehicle, Insurance and InsuranceContact objects and empty lists. The four show_pack flags are
 * kept as ints and read as booleans by comparing with 1.
 */
package com.teltevo.tallerbike.model.proforma;

import com.teltevo.tallerbike.model.Insurance;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.InsuranceContact;
import com.teltevo.tallerbike.model.pos.PosItem;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Java serialization also writes the nested Client, Vehicle, Insurance and InsuranceContact
 * objects and every item list, so each of those types must be serializable for writeObject to
 * succeed.
 */
public class Proforma implements Serializable {

    /**
     * Status codes 1 and 0 as ints. In this class is_active is a boolean and status is a String,
     * so neither field stores these values directly.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 0;

    private int id;
    /**
     * A number separate from id; both start at 0.
     */
    private int proform_number;
    private int company_id;
    private int client_id;
    private int employee_id;
    /**
     * Boxed Double money fields. The constructor zeroes all of them except discount_percent, which
     * stays null until setDiscount_percent runs, and unboxing it while null throws
     * NullPointerException.
     */
    private Double subtotal;
    private Double discount_percent;
    private Double discount;
    private Double total;
    private Double total_tax;
    private String observation;
    /**
     * Pins the JSON key is_active for Gson regardless of field naming policy; the constructor
     * starts it as true.
     */
    @SerializedName("is_active")
    private boolean is_active;
    /**
     * The constructor sets both dates to the moment of construction, so a new proforma's due date
     * equals its creation date until setDue_date is called.
     */
    private Date creation_date;
    private Date due_date;
    private String client_name;
    private String client_email;
    private String client_ced;
    private String client_phone;
    private String client_contact;
    /**
     * A full Client object kept beside the flat client_* strings. Neither side's setters update
     * the other, so the two can disagree.
     */
    private Client client;
    private String status;
    private String pdf_url;
    /**
     * Each service kind has its own ProformaItem list; items holds PosItem entries and
     * items_package holds ProformaPackage entries.
     */
    private ArrayList<ProformaItem> items_product;
    private ArrayList<ProformaItem> items_repair;
    private ArrayList<ProformaItem> items_painting;
    private ArrayList<ProformaItem> items_review;
    private ArrayList<ProformaItem> items_carwash;
    private ArrayList<PosItem> items;

    /**
     * This getter and setter come before the field declaration; Java allows members in any order,
     * so items_package is an ordinary field like the others.
     */
    public ArrayList<ProformaPackage> getItems_package() {
        return items_package;
    }

    public void setItems_package(ArrayList<ProformaPackage> items_package) {
        this.items_package = items_package;
    }

    private ArrayList<ProformaPackage> items_package;
    /**
     * Primitive float, unlike the Double totals, so these are never null but keep only about seven
     * significant digits. For example, 123456789.12 is stored as 123456792.
     */
    private float total_service;
    private float total_product;
    private Vehicle vehicle;
    private String plaque;
    private ArrayList<ServiceReparationState> service_reparation_state;
    /**
     * The isShow_pack_ methods turn these ints into booleans by testing == 1, so a stored 2 reads
     * as false.
     */
    private int show_pack_repair;
    private int show_pack_painting;
    private int show_pack_review;
    private int show_pack_carwash;
    private int review_order_id;
    /**
     * Both start as new empty objects, so a proforma with no insurance still returns non-null
     * objects from these getters.
     */
    private Insurance insurance_policy;
    private InsuranceContact insurance_contact;

    /**
     * currency_id and currency_base_id start at 0 and symbol empty. currency_exchange also starts
     * at 0, and nothing in this class converts amounts with it, so totals stay in whatever
     * currency the caller used.
     */
    private int currency_id;
    private Double currency_exchange;
    private int currency_base_id;
    private String symbol;


    /**
     * Lets getters be chained on a fresh proforma without null checks. For example, getVehicle()
     * and getClient() return new empty objects, and every item list starts empty.
     */
    public Proforma() {
        this.id = 0;
        this.proform_number = 0;
        this.company_id = 0;
        this.client_id = 0;
        this.employee_id = 0;
        this.subtotal = 0D;
        this.discount = 0D;
        this.total = 0D;
        this.total_tax = 0D;
        this.observation = "";
        this.is_active = true;
        this.creation_date = new Date();
        this.due_date = new Date();
        this.client_name = "";
        this.client_email = "";
        this.client_ced = "";
        this.client_phone = "";
        this.client_contact = "";
        this.client = new Client();
        this.status = "";
        this.pdf_url = "";
        this.items_product = new ArrayList<>();
        this.items_repair = new ArrayList<>();
        this.items_painting = new ArrayList<>();
        this.items_review = new ArrayList<>();
        this.items_carwash = new ArrayList<>();
        this.items = new ArrayList<>();
        this.items_package = new ArrayList<>();
        this.total_service = 0;
        this.total_product = 0;
        this.vehicle = new Vehicle();
        this.plaque = "";
        this.service_reparation_state = new ArrayList<>();
        this.show_pack_repair = 0;
        this.show_pack_painting = 0;
        this.show_pack_review = 0;
        this.show_pack_carwash = 0;
        this.review_order_id = 0;
        this.insurance_policy = new Insurance();
        this.insurance_contact = new InsuranceContact();
        this.currency_id = 0;
        this.currency_exchange = 0D;
        this.currency_base_id = 0;
        this.symbol = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProform_number() {
        return proform_number;
    }

    public void setProform_number(int proform_number) {
        this.proform_number = proform_number;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public int getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(int employee_id) {
        this.employee_id = employee_id;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(Double total_tax) {
        this.total_tax = total_tax;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    /**
     * Reads the same boolean as isIs_active; writes go through setIs_active.
     */
    public boolean is_active() {
        return is_active;
    }

    public Date getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(Date creation_date) {
        this.creation_date = creation_date;
    }

    public Date getDue_date() {
        return due_date;
    }

    public void setDue_date(Date due_date) {
        this.due_date = due_date;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getClient_email() {
        return client_email;
    }

    public void setClient_email(String client_email) {
        this.client_email = client_email;
    }

    public String getClient_ced() {
        return client_ced;
    }

    public void setClient_ced(String client_ced) {
        this.client_ced = client_ced;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public void setClient_phone(String client_phone) {
        this.client_phone = client_phone;
    }

    public String getClient_contact() {
        return client_contact;
    }

    public void setClient_contact(String client_contact) {
        this.client_contact = client_contact;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public float getTotal_service() {
        return total_service;
    }

    public void setTotal_service(float total_service) {
        this.total_service = total_service;
    }

    public float getTotal_product() {
        return total_product;
    }

    public void setTotal_product(float total_product) {
        this.total_product = total_product;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public String getPlaque() {
        return plaque;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public ArrayList<ServiceReparationState> getService_reparation_state() {
        return service_reparation_state;
    }

    public void setService_reparation_state(ArrayList<ServiceReparationState> service_reparation_state) {
        this.service_reparation_state = service_reparation_state;
    }

    public ArrayList<ProformaItem> getItems_product() {
        return items_product;
    }

    public void setItems_product(ArrayList<ProformaItem> items_product) {
        this.items_product = items_product;
    }

    public ArrayList<ProformaItem> getItems_repair() {
        return items_repair;
    }

    public void setItems_repair(ArrayList<ProformaItem> items_repair) {
        this.items_repair = items_repair;
    }

    public ArrayList<ProformaItem> getItems_painting() {
        return items_painting;
    }

    public void setItems_painting(ArrayList<ProformaItem> items_painting) {
        this.items_painting = items_painting;
    }

    public ArrayList<ProformaItem> getItems_review() {
        return items_review;
    }

    public void setItems_review(ArrayList<ProformaItem> items_review) {
        this.items_review = items_review;
    }

    public ArrayList<ProformaItem> getItems_carwash() {
        return items_carwash;
    }

    public void setItems_carwash(ArrayList<ProformaItem> items_carwash) {
        this.items_carwash = items_carwash;
    }

    /**
     * True only when the stored int is exactly 1; 0 or any other value reads as false.
     */
    public boolean isShow_pack_repair() {
        return show_pack_repair == 1;
    }

    public boolean isShow_pack_painting() {
        return show_pack_painting == 1;
    }

    public boolean isShow_pack_review() {
        return show_pack_review == 1;
    }

    public boolean isShow_pack_carwash() {
        return show_pack_carwash == 1;
    }

    /**
     * This void overload writes show_pack_carwash, exactly as setShow_pack_carwash does; the
     * no-argument isShow_pack_carwash reads it back as a boolean.
     */
    public void isShow_pack_carwash(int show_pack_carwash) {
        this.show_pack_carwash = show_pack_carwash;
    }

    public int getShow_pack_repair() {
        return show_pack_repair;
    }

    public void setShow_pack_repair(int show_pack_repair) {
        this.show_pack_repair = show_pack_repair;
    }

    public int getShow_pack_painting() {
        return show_pack_painting;
    }

    public void setShow_pack_painting(int show_pack_painting) {
        this.show_pack_painting = show_pack_painting;
    }

    public int getShow_pack_review() {
        return show_pack_review;
    }

    public void setShow_pack_review(int show_pack_review) {
        this.show_pack_review = show_pack_review;
    }

    public int getShow_pack_carwash() {
        return show_pack_carwash;
    }

    public void setShow_pack_carwash(int show_pack_carwash) {
        this.show_pack_carwash = show_pack_carwash;
    }

    public int getReview_order_id() {
        return review_order_id;
    }

    public void setReview_order_id(int review_order_id) {
        this.review_order_id = review_order_id;
    }

    public Insurance getInsurance_policy() {
        return insurance_policy;
    }

    public void setInsurance_policy(Insurance insurance_policy) {
        this.insurance_policy = insurance_policy;
    }

    public InsuranceContact getInsurance_contact() {
        return insurance_contact;
    }

    public void setInsurance_contact(InsuranceContact insurance_contact) {
        this.insurance_contact = insurance_contact;
    }

    /**
     * Returns the stored list itself, so callers that add items change this proforma directly.
     */
    public ArrayList<PosItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PosItem> items) {
        this.items = items;
    }


    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public Double getCurrency_exchange() {
        return currency_exchange;
    }

    public void setCurrency_exchange(Double currency_exchange) {
        this.currency_exchange = currency_exchange;
    }

    public int getCurrency_base_id() {
        return currency_base_id;
    }

    public void setCurrency_base_id(int currency_base_id) {
        this.currency_base_id = currency_base_id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    /**
     * Returns null on a fresh proforma, because the constructor leaves discount_percent unset.
     */
    public Double getDiscount_percent() {
        return discount_percent;
    }

    public void setDiscount_percent(Double discount_percent) {
        this.discount_percent = discount_percent;
    }
}
