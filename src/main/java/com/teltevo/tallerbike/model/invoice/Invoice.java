/*
 * Holds one invoice as a flat bean: numbering, dates, money totals, exoneration data, the client
 * and vehicle, seven InvoiceItem lists (six item groups plus recommendations), a list of repair
 * states, and free-text and signature strings. Every field has a plain getter and setter with no
 * validation and no derived values, so each holds exactly what the caller or a deserializer put
 * there. Two int flags, apply_exoneration and is_miles, also have boolean readers that treat only
 * 1 as true; nothing else reads one field to set another.
 */
package com.teltevo.tallerbike.model.invoice;

import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Java serialization of an Invoice also writes client, vehicle and every list element, so Client,
 * Vehicle and ServiceReparationState must be Serializable too, or writeObject throws
 * NotSerializableException.
 */
public class Invoice implements Serializable {

    /**
     * The int invoice_number and the two String numbers below are separate values; nothing here
     * derives one from another.
     */
    private int invoice_number;
    private String invoice_number_hacienda;
    private String key_number_hacienda;
    /**
     * This and document_type further down are two separate int codes; setting one never changes
     * the other.
     */
    private int electronic_billing_document_type;
    private int payment_type_id;
    private Date date;
    /**
     * end_date_payment_credit and date_exoneration are independent Dates; nothing here checks them
     * against date.
     */
    private Date end_date_payment_credit;
    private String symbol;
    /**
     * Money fields are boxed Doubles that start null; arithmetic such as getTotal() -
     * getInitial_payment() throws NullPointerException if either is unset.
     */
    private Double subtotal;
    private Double discount;
    private Double total_tax;
    private Double total_exonerate;
    /**
     * Stored as given; nothing here computes it from subtotal, discount, total_tax and
     * total_exonerate, so subtotal 100, tax 13 and total 0 stays 0.
     */
    private Double total;
    private Double initial_payment;
    /**
     * Kept on its own; nothing here updates it when total or initial_payment change.
     */
    private Double current_credit_balance;
    /**
     * 1 means apply; isApply_exoneration() reads only 1 as true, so 0, 2 or -1 all read false.
     */
    private int apply_exoneration;
    /**
     * Primitive double, so an unset percentage reads 0.0, unlike the nullable totals above.
     */
    private double percentage;
    private String exoneration_type;
    private String exoneration_order;
    private String exoneration_registry;
    private Date date_exoneration;
    private String company_name;
    private int document_type;
    /**
     * client and vehicle are held by reference; the getters return the same objects, so edits
     * through them change this invoice.
     */
    private Client client;
    private Vehicle vehicle;
    /**
     * Same 1-only flag rule as apply_exoneration, read by is_miles().
     */
    private int is_miles;
    /**
     * One int reading; nothing here converts it when is_miles is 1.
     */
    private int kilometers;
    /**
     * Each list starts null and the getters hand back the stored list itself, so adding to a
     * returned list changes this invoice.
     */
    private ArrayList<InvoiceItem> items_product;
    private ArrayList<InvoiceItem> items_repair;
    private ArrayList<InvoiceItem> items_painting;
    private ArrayList<InvoiceItem> items_review;
    private ArrayList<InvoiceItem> items_carwash;
    private ArrayList<InvoiceItem> items_paintingAux;
    /**
     * Uses ServiceReparationState elements, not the order package's ReparationState.
     */
    private ArrayList<ServiceReparationState> service_reparation_state;
    /**
     * Recommendations reuse InvoiceItem, so they carry the same price, quantity and tax fields as
     * billed lines.
     */
    private ArrayList<InvoiceItem> recommendations;
    /**
     * bill_to, observations, make_by and agent_name are free text with no length or null checks
     * here.
     */
    private String bill_to;
    private String observations;
    private String make_by;
    private String agent_name;
    private String hash_key_order;
    /**
     * Both signatures are plain Strings set independently; nothing here checks their content.
     */
    private String client_signature;
    private String employee_signature;

    /**
     * Leaves every object field null and every primitive 0, so a new invoice has null item lists
     * and apply_exoneration 0.
     */
    public Invoice() {
    }

    public int getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(int invoice_number) {
        this.invoice_number = invoice_number;
    }

    public String getInvoice_number_hacienda() {
        return invoice_number_hacienda;
    }

    public void setInvoice_number_hacienda(String invoice_number_hacienda) {
        this.invoice_number_hacienda = invoice_number_hacienda;
    }

    public String getKey_number_hacienda() {
        return key_number_hacienda;
    }

    public void setKey_number_hacienda(String key_number_hacienda) {
        this.key_number_hacienda = key_number_hacienda;
    }

    public int getElectronic_billing_document_type() {
        return electronic_billing_document_type;
    }

    public void setElectronic_billing_document_type(int electronic_billing_document_type) {
        this.electronic_billing_document_type = electronic_billing_document_type;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }

    public void setPayment_type_id(int payment_type_id) {
        this.payment_type_id = payment_type_id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getEnd_date_payment_credit() {
        return end_date_payment_credit;
    }

    public void setEnd_date_payment_credit(Date end_date_payment_credit) {
        this.end_date_payment_credit = end_date_payment_credit;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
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

    public Double getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(Double total_tax) {
        this.total_tax = total_tax;
    }

    public Double getTotal_exonerate() {
        return total_exonerate;
    }

    public void setTotal_exonerate(Double total_exonerate) {
        this.total_exonerate = total_exonerate;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getInitial_payment() {
        return initial_payment;
    }

    public void setInitial_payment(Double initial_payment) {
        this.initial_payment = initial_payment;
    }

    public Double getCurrent_credit_balance() {
        return current_credit_balance;
    }

    public void setCurrent_credit_balance(Double current_credit_balance) {
        this.current_credit_balance = current_credit_balance;
    }

    /**
     * Returns the raw int; isApply_exoneration() gives the 1-only boolean reading.
     */
    public int getApply_exoneration() {
        return apply_exoneration;
    }

    public void setApply_exoneration(int apply_exoneration) {
        this.apply_exoneration = apply_exoneration;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public String getExoneration_type() {
        return exoneration_type;
    }

    public void setExoneration_type(String exoneration_type) {
        this.exoneration_type = exoneration_type;
    }

    public String getExoneration_order() {
        return exoneration_order;
    }

    public void setExoneration_order(String exoneration_order) {
        this.exoneration_order = exoneration_order;
    }

    public String getExoneration_registry() {
        return exoneration_registry;
    }

    public void setExoneration_registry(String exoneration_registry) {
        this.exoneration_registry = exoneration_registry;
    }

    public Date getDate_exoneration() {
        return date_exoneration;
    }

    public void setDate_exoneration(Date date_exoneration) {
        this.date_exoneration = date_exoneration;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getDocument_type() {
        return document_type;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Raw int flag; is_miles() gives the boolean reading.
     */
    public int getIs_miles() {
        return is_miles;
    }

    public void setIs_miles(int is_miles) {
        this.is_miles = is_miles;
    }

    public int getKilometers() {
        return kilometers;
    }

    public void setKilometers(int kilometers) {
        this.kilometers = kilometers;
    }

    public ArrayList<InvoiceItem> getItems_product() {
        return items_product;
    }

    public void setItems_product(ArrayList<InvoiceItem> items_product) {
        this.items_product = items_product;
    }

    public ArrayList<InvoiceItem> getItems_repair() {
        return items_repair;
    }

    public void setItems_repair(ArrayList<InvoiceItem> items_repair) {
        this.items_repair = items_repair;
    }

    public ArrayList<InvoiceItem> getItems_painting() {
        return items_painting;
    }

    public void setItems_painting(ArrayList<InvoiceItem> items_painting) {
        this.items_painting = items_painting;
    }

    public ArrayList<InvoiceItem> getItems_review() {
        return items_review;
    }

    public void setItems_review(ArrayList<InvoiceItem> items_review) {
        this.items_review = items_review;
    }

    public ArrayList<InvoiceItem> getItems_carwash() {
        return items_carwash;
    }

    public void setItems_carwash(ArrayList<InvoiceItem> items_carwash) {
        this.items_carwash = items_carwash;
    }

    public ArrayList<InvoiceItem> getItems_paintingAux() {
        return items_paintingAux;
    }

    public void setItems_paintingAux(ArrayList<InvoiceItem> items_paintingAux) {
        this.items_paintingAux = items_paintingAux;
    }

    public ArrayList<ServiceReparationState> getService_reparation_state() {
        return service_reparation_state;
    }

    public void setService_reparation_state(ArrayList<ServiceReparationState> service_reparation_state) {
        this.service_reparation_state = service_reparation_state;
    }

    public ArrayList<InvoiceItem> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(ArrayList<InvoiceItem> recommendations) {
        this.recommendations = recommendations;
    }

    public String getBill_to() {
        return bill_to;
    }

    public void setBill_to(String bill_to) {
        this.bill_to = bill_to;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getMake_by() {
        return make_by;
    }

    public void setMake_by(String make_by) {
        this.make_by = make_by;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public String getHash_key_order() {
        return hash_key_order;
    }

    public void setHash_key_order(String hash_key_order) {
        this.hash_key_order = hash_key_order;
    }

    public String getClient_signature() {
        return client_signature;
    }

    public void setClient_signature(String client_signature) {
        this.client_signature = client_signature;
    }

    public String getEmployee_signature() {
        return employee_signature;
    }

    public void setEmployee_signature(String employee_signature) {
        this.employee_signature = employee_signature;
    }

    /**
     * True only when the flag is exactly 1: 1 gives true, 0 and 2 give false.
     */
    public boolean isApply_exoneration() {
        return apply_exoneration == 1;
    }

    /**
     * Shares its name with the is_miles field, which Java allows since fields and methods are
     * looked up separately; true only when the flag is 1.
     */
    public boolean is_miles() {
        return is_miles == 1;
    }
}
