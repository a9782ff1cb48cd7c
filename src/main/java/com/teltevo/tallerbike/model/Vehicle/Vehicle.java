/*
 * Serializable vehicle record holding a plate, brand, model and style ids and names, year, colour,
 * chassis, fuel and transmission objects, oil data, and insurance fields with deductible and
 * demerit values. The constructor fills only part of these; the rest keep Java defaults. toString
 * returns the plate alone, so anything that renders the object through toString shows just the
 * plate.
 */
package com.teltevo.tallerbike.model.Vehicle;

import java.io.Serializable;

/**
 * Model of Vehicle
 * It is the representation of each object vehicle
 */
public class Vehicle implements Serializable {

    /**
     * id is reachable through two accessor pairs: getVehicle_id/setVehicle_id and getId/setId.
     */
    private int id, result;
    /**
     * The constructor sets plaque, style_name, style_photo_url, model_name, brand_name, chassis,
     * oil_type and oil_filter to "". code_color, the insurance names, policy, fleet and
     * notice_number stay null until they are set.
     */
    private String plaque, style_name, style_photo_url, model_name, brand_name, chassis, code_color, oil_type, oil_filter,
            insurance_policy_name, name_insure, policy, insurance_contact_name, fleet, notice_number;
    /**
     * Both start at 0.0f. They are stored separately from the is_deductible and is_demerito flags,
     * and nothing keeps the two in step.
     */
    private float deductible, demerito;
    /**
     * is_deductible and is_demerito are int flags. Their boolean readers treat only 1 as true.
     */
    private int brand_id, model_id, style_id, year, color, insurance_contact_id, insurance_policy_id, is_deductible,
            is_demerito;

    /**
     * The constructor gives each of these a placeholder built from 0 and "", so their getters
     * return non-null unless a setter replaces them with null.
     */
    private VehicleFuel vehicle_fuel;
    private VehicleTransmission vehicle_transmission;

    /**
     * result, the insurance ids, the flags and the float amounts are not set here; they keep Java
     * defaults of 0 or 0.0f.
     */
    public Vehicle(){
        this.id = 0;
        this.plaque = "";
        this.style_name = "";
        this.brand_id = 0;
        this.model_id = 0;
        this.style_id = 0;
        this.style_photo_url = "";
        this.year = 0;
        this.color = 0;
        this.model_name = "";
        this.brand_name = "";
        this.chassis = "";
        this.vehicle_fuel = new VehicleFuel(0, "");
        this.vehicle_transmission = new VehicleTransmission(0, "");
        this.oil_type = "";
        this.oil_filter = "";
    }

    /* Getter and setters */

    public int getVehicle_id() {
        return id;
    }

    public void setVehicle_id(int id) {
        this.id = id;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getPlaque() {
        return plaque;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public int getModel_id() {
        return model_id;
    }

    public void setModel_id(int model_id) {
        this.model_id = model_id;
    }

    public int getStyle_id() {
        return style_id;
    }

    public void setStyle_id(int style_id) {
        this.style_id = style_id;
    }

    public String getStyle_photo_url() {
        return style_photo_url;
    }

    public void setStyle_photo_url(String style_photo_url) {
        this.style_photo_url = style_photo_url;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getChassis() {
        return chassis;
    }

    public void setChassis(String chassis) {
        this.chassis = chassis;
    }

    public VehicleFuel getVehicle_fuel() {
        return vehicle_fuel;
    }

    public void setVehicle_fuel(VehicleFuel vehicle_fuel) {
        this.vehicle_fuel = vehicle_fuel;
    }

    public VehicleTransmission getVehicle_transmission() {
        return vehicle_transmission;
    }

    public void setVehicle_transmission(VehicleTransmission vehicle_transmission) {
        this.vehicle_transmission = vehicle_transmission;
    }

    /**
     * Reads the same field as getOil_type. There is no camel-case setter, so write through
     * setOil_type.
     */
    public String getOilType() {
        return oil_type;
    }

    /**
     * Reads the same field as getOil_filter, which setOil_filter writes.
     */
    public String getOilFilter(){
        return oil_filter;
    }

    public String getCode_color() {
        return code_color;
    }

    public void setCode_color(String code_color) {
        this.code_color = code_color;
    }

    @Override
    public String toString() {
        // Two vehicles with the same plate print identically, whatever their other fields.
        return plaque ;
    }

    public int getInsurance_policy_id() {
        return insurance_policy_id;
    }

    public void setInsurance_policy_id(int insurance_policy_id) {
        this.insurance_policy_id = insurance_policy_id;
    }

    public String getInsurance_policy_name() {
        return insurance_policy_name;
    }

    public void setInsurance_policy_name(String insurance_policy_name) {
        this.insurance_policy_name = insurance_policy_name;
    }

    public String getName_insure() {
        return name_insure;
    }

    public void setName_insure(String name_insure) {
        this.name_insure = name_insure;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    /**
     * Returns the raw int. is_deductible() converts it, with only 1 giving true.
     */
    public int getIs_deductible() {
        return is_deductible;
    }

    public void setIs_deductible(int is_deductible) {
        this.is_deductible = is_deductible;
    }

    /**
     * A value of 2 or -1 reads as false here even though it is nonzero.
     */
    public boolean is_deductible() {
        return is_deductible == 1;
    }

    public int getIs_demerito() {
        return is_demerito;
    }

    public void setIs_demerito(int is_demerito) {
        this.is_demerito = is_demerito;
    }

    /**
     * As with is_deductible(), only exactly 1 gives true.
     */
    public boolean is_demerito() {
        return is_demerito == 1;
    }

    public float getDeductible() {
        return deductible;
    }

    public void setDeductible(float deductible) {
        this.deductible = deductible;
    }

    public float getDemerito() {
        return demerito;
    }

    public void setDemerito(float demerito) {
        this.demerito = demerito;
    }

    public int getInsurance_contact_id() {
        return insurance_contact_id;
    }

    public void setInsurance_contact_id(int insurance_contact_id) {
        this.insurance_contact_id = insurance_contact_id;
    }

    public String getInsurance_contact_name() {
        return insurance_contact_name;
    }

    public void setInsurance_contact_name(String insurance_contact_name) {
        this.insurance_contact_name = insurance_contact_name;
    }

    public String getFleet() {
        return fleet;
    }

    public void setFleet(String fleet) {
        this.fleet = fleet;
    }

    /**
     * Same field as getVehicle_id.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOil_type() {
        return oil_type;
    }

    public void setOil_type(String oil_type) {
        this.oil_type = oil_type;
    }

    public String getOil_filter() {
        return oil_filter;
    }

    public void setOil_filter(String oil_filter) {
        this.oil_filter = oil_filter;
    }

    public String getNotice_number() {
        return notice_number;
    }

    public void setNotice_number(String notice_number) {
        this.notice_number = notice_number;
    }
}
