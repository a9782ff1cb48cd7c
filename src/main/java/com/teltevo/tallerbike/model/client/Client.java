/*
 * Holds a client's identity, contact details, credit limit, phones and a location chain of zone,
 * country, province, canton and district, each stored as both a display name and an id. The
 * no-argument constructor sets the text fields to empty strings rather than null, sets
 * credit_limit to 0.0 and creates an empty phone list. Phone, the photo fields, civil_status and
 * the location names stay null. Flags are mixed: is_exempt is an int that isExempt tests against
 * 1, while is_regular and is_electronic_invoice are booleans.
 */
package com.teltevo.tallerbike.model.client;

import java.io.Serializable;
import java.util.ArrayList;

public class Client implements Serializable {

    private int id;
    private String name;
    private String identification;
    private String email;
    private String address;
    private String whatsapp_number;
    private String phone;
    private String photo_url;
    private String photo;
    private String image_hash;
    private String hash_key;
    /**
     * Boxed Double set to 0.0 by the constructor; setCredit_limit(null) makes getCredit_limit
     * return null.
     */
    private Double credit_limit;
    private int company_id;
    private ArrayList<Phone> phones;
    private int is_exempt;
    private boolean is_regular;
    private boolean is_electronic_invoice;
    /**
     * Each setter updates only the side of a name and id pair that it names; nothing keeps the two
     * in step, so for example setCountry_id(5) leaves country unchanged.
     */
    private String civil_status;
    private int id_civil_status;
    private String zone;
    private int zone_id;
    private String country;
    private int country_id;
    private String province;
    private int province_id;
    private String canton;
    private int canton_id;
    private String district;
    private int district_id;
    private String identification_type_name;
    private int identification_type_id;

    /**
     * Empty strings let callers read or join these fields without a null check; phone, photo and
     * location names are not covered.
     */
    public Client() {
        this.name = "";
        this.identification = "";
        this.email = "";
        this.address = "";
        this.whatsapp_number = "";
        this.credit_limit = 0.0;
        this.phones = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWhatsapp_number() {
        return whatsapp_number;
    }

    public void setWhatsapp_number(String whatsapp_number) {
        this.whatsapp_number = whatsapp_number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getPhoto() {
        return photo;
    }

    public void setImage_hash(String image_hash) {
        this.image_hash = image_hash;
    }

    public void setHash_key(String hash_key) {
        this.hash_key = hash_key;
    }

    public Double getCredit_limit() {
        return credit_limit;
    }

    public void setCredit_limit(Double credit_limit) {
        this.credit_limit = credit_limit;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    /**
     * Returns the stored list itself, so adding to it changes this client's phones.
     */
    public ArrayList<Phone> getPhones() {
        return phones;
    }

    /**
     * Replaces the list reference; passing null replaces the empty list made by the constructor,
     * and getPhones then returns null.
     */
    public void setPhones(ArrayList<Phone> phones) {
        this.phones = phones;
    }

    public int getIs_exempt() {
        return is_exempt;
    }

    public void setIs_exempt(int is_exempt) {
        this.is_exempt = is_exempt;
    }

    public String getCivil_status() {
        return civil_status;
    }

    public void setId_civil_status(int id_civil_status) {
        this.id_civil_status = id_civil_status;
    }

    public String getZone() {
        return zone;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public String getCountry() {
        return country;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getCanton() {
        return canton;
    }

    public void setCanton(String canton) {
        this.canton = canton;
    }

    public int getCanton_id() {
        return canton_id;
    }

    public void setCanton_id(int canton_id) {
        this.canton_id = canton_id;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public String getIdentification_type_name() {
        return identification_type_name;
    }

    public int getIdentification_type_id() {
        return identification_type_id;
    }

    public void setIdentification_type_id(int identification_type_id) {
        this.identification_type_id = identification_type_id;
    }

    /**
     * Exempt only when is_exempt is exactly 1; any other value, such as 0 or 2, reads as not
     * exempt.
     */
    public boolean isExempt() {
        return is_exempt == 1;
    }

    /**
     * is_regular and is_electronic_invoice have getters but no setters here, so they stay false
     * unless filled elsewhere.
     */
    public boolean getIsRegular() {
        return is_regular;
    }

    public boolean isElectronicInvoice() {
        return is_electronic_invoice;
    }

    /**
     * Returns the name, which the constructor sets to empty, so a new client prints as an empty
     * string.
     */
    @Override
    public String toString() {
        return name;
    }
}
