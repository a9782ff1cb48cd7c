/*
 * Carries one row of mechanic report data, covering order, vehicle, client, service, mechanic,
 * time, date parts, money and tax fields, with is_apply_iva() turning the int flag into a boolean.
 * Fields are only stored and returned. No value is computed from another, so totals, dates and tax
 * data must be filled consistently by whoever builds the row.
 */
package com.teltevo.tallerbike.model.reportsMechanic;

import com.teltevo.tallerbike.model.service.ItemTax;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Chart implements Serializable {

    /**
     * A String, unlike the int ids elsewhere, so non-numeric keys fit here.
     */
    private String id;
    /**
     * order_id and order_number are separate ints, and nothing links one to the other.
     */
    private int order_id;
    private int order_number;
    private String plaque;
    private String brand;
    private String model;
    private String client;
    private String name;
    private String service;
    private String service_name;
    private String mechanic;
    /**
     * duration and acumulated_time are stored as text, so nothing here adds or compares them as
     * numbers.
     */
    private String duration;
    private String acumulated_time;
    /**
     * date and created_at are independent Date objects, each null until set. The getters return
     * the same objects, so changing a returned Date changes this row.
     */
    private Date date;
    private Date created_at;
    /**
     * Year, month and day are kept as separate strings rather than derived from date, so they can
     * disagree with it if set apart.
     */
    private String year;
    private String month;
    private String day;
    /**
     * Orders, services and money are strings, so any count or amount here is text to show, not a
     * number to add.
     */
    private String orders;
    private String services;
    private String money;
    /**
     * These amounts are boxed Doubles and stay null until set. Unboxing one into a double while
     * null throws NullPointerException.
     */
    private Double quantity;
    private Double price;
    private Double payment;
    private Double total;
    private Double commission;
    /**
     * Int flag read by is_apply_iva(). It defaults to 0, which reads as false.
     */
    private int is_apply_iva;
    /**
     * Null until setTax_list is called, because the constructor creates no list.
     */
    private ArrayList<ItemTax> tax_list;

    public Chart() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public String getPlaque() {
        return plaque;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getMechanic() {
        return mechanic;
    }

    public void setMechanic(String mechanic) {
        this.mechanic = mechanic;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAcumulated_time() {
        return acumulated_time;
    }

    public void setAcumulated_time(String acumulated_time) {
        this.acumulated_time = acumulated_time;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getCommission() {
        return commission;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public int getIs_apply_iva() {
        return is_apply_iva;
    }

    public void setIs_apply_iva(int is_apply_iva) {
        this.is_apply_iva = is_apply_iva;
    }

    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    /**
     * Only the value 1 gives true. For example, 0 or 2 both give false.
     */
    public boolean is_apply_iva() {
        return is_apply_iva == 1;
    }
}
