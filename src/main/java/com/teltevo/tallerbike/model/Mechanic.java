/*
 * Serializable mechanic record that Gson can fill from JSON. It carries ids that tie the mechanic
 * to a repair order, a service item and a user, plus a photo URL, gender, a list of Status
 * entries, duration, payment, hours, minutes and two flags. Both isSelected/setSelected and
 * is_selected/setIs_selected read and write the same selection field.
 */
package com.teltevo.tallerbike.model;

import com.teltevo.tallerbike.model.order.Status;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Mechanic implements Serializable{

    private int id ;
    private String name;
    /**
     * The serialized key is pinned to "is_selected", so renaming the field does not change the
     * JSON key.
     */
    @SerializedName("is_selected")
    private boolean is_selected;
    private int order_mechanic_id;
    private String photo_url;
    private int gender;
    private int repair_order_service_item_id;
    private int repair_order_mechanic_id;
    private int user_id;
    private ArrayList<Status> array_status;
    private String duration;
    private Double payment;
    private int hours;
    private int minutes;
    private boolean is_change;


    /**
     * Every field gets a non-null default here. Because Gson uses a no-argument constructor when
     * one exists, JSON that lacks a key keeps these defaults.
     */
    public Mechanic(){
        this.id = 0;
        this.name = "";
        this.is_selected = false;
        this.order_mechanic_id = 0;
        this.photo_url = "";
        this.gender = 0;
        this.repair_order_service_item_id = 0;
        this.repair_order_mechanic_id = 0;
        this.user_id = 0;
        this.array_status = new ArrayList<>();
        this.duration = "";
        this.payment = 0.0;
        this.hours = 0;
        this.minutes = 0;
        this.is_change = false;
    }

    /**
     * Only id, name, selection and the status list are set here. The String fields and payment
     * stay null, unlike with the no-argument constructor.
     */
    public Mechanic(int id, String name, boolean is_selected){
        this.id = id;
        this.name = name;
        this.is_selected = is_selected;
        this.array_status = new ArrayList<>();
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

    /**
     * Same value as is_selected().
     */
    public boolean isSelected() {
        return is_selected;
    }

    /**
     * Writes the same field as setIs_selected.
     */
    public void setSelected(boolean selected) {
        is_selected = selected;
    }

    public int getOrder_mechanic_id() {
        return order_mechanic_id;
    }

    public void setOrder_mechanic_id(int order_mechanic_id) {
        this.order_mechanic_id = order_mechanic_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public int getRepair_order_service_item_id() {
        return repair_order_service_item_id;
    }

    public void setRepair_order_service_item_id(int repair_order_service_item_id) {
        this.repair_order_service_item_id = repair_order_service_item_id;
    }

    public int getRepair_order_mechanic_id() {
        return repair_order_mechanic_id;
    }

    public void setRepair_order_mechanic_id(int repair_order_mechanic_id) {
        this.repair_order_mechanic_id = repair_order_mechanic_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this mechanic.
     */
    public ArrayList<Status> getArray_status() {
        return array_status;
    }

    public void setArray_status(ArrayList<Status> array_status) {
        this.array_status = array_status;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Payment is a boxed Double. It is null after the three-argument constructor, so unboxing it
     * there throws.
     */
    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    /**
     * False unless setIs_change sets it. The no-argument constructor sets it explicitly.
     */
    public boolean is_change() {
        return is_change;
    }

    public void setIs_change(boolean is_change) {
        this.is_change = is_change;
    }
}
