/*
 * Models a service with its service items, several integer counters, a selection flag, its type,
 * the companies it belongs to and related service titles. The two constructors leave the object in
 * different states. The no-argument one starts an empty item list and a company list holding the
 * id returned by Config.getCompanyId(). The three-argument one takes the caller's item list and
 * leaves companies null. Both set value to an empty string, and company_items, service_items and
 * service_titles stay null until their setters run.
 */
package com.teltevo.tallerbike.model.service;

import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.review.ServiceTitle;

import java.io.Serializable;
import java.util.ArrayList;

public class Service implements Serializable {
    private int id;
    private String name;
    /**
     * items and service_items are two separate lists of ServiceItem; neither setter copies into or
     * syncs the other.
     */
    private ArrayList<ServiceItem> items;
    private int total_to_repair;
    private int total_end;
    private int total_observations;
    private boolean is_selected;
    private int service_type_id;
    private String name_service_type;
    private int total_review;
    private ArrayList<Integer> companies;
    private ArrayList<Company> company_items;
    private ArrayList<ServiceItem> service_items;
    private String value;
    /**
     * Unlike the other fields, this one has package access, so classes in this package can read or
     * assign it directly without the setter.
     */
    ArrayList<ServiceTitle> service_titles;
    private int service_title_id ;
    private String service_title ;

    public Service() {
        this.id = 0;
        this.items = new ArrayList<>();
        this.companies = new ArrayList<>();
        // The company id is read once, at construction; a Service created earlier keeps the old id
        // until setCompanies replaces the list.
        this.companies.add(Config.getCompanyId());
        this.value = "";
    }

    public Service(int id, String name, ArrayList<ServiceItem> items) {
        this.id = id;
        this.name = name;
        // The list is stored as given, not copied, so later changes by the caller show up here. A
        // null argument leaves getItems returning null.
        this.items = items;
        this.value = "";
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

    public ArrayList<ServiceItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ServiceItem> items) {
        this.items = items;
    }

    public int getTotal_to_repair() {
        return total_to_repair;
    }

    public void setTotal_to_repair(int total_to_repair) {
        this.total_to_repair = total_to_repair;
    }

    public int getTotal_end() {
        return total_end;
    }

    public void setTotal_end(int total_end) {
        this.total_end = total_end;
    }

    public int getTotal_observations() {
        return total_observations;
    }

    public void setTotal_observations(int total_observations) {
        this.total_observations = total_observations;
    }

    /**
     * The getter is named after the field rather than isIs_selected. The flag defaults to false
     * because no constructor sets it.
     */
    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public int getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(int service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getName_service_type() {
        return name_service_type;
    }

    public void setName_service_type(String name_service_type) {
        this.name_service_type = name_service_type;
    }

    public int getTotal_review() {
        return total_review;
    }

    public void setTotal_review(int total_review) {
        this.total_review = total_review;
    }

    public ArrayList<Integer> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<Integer> companies) {
        this.companies = companies;
    }

    public ArrayList<Company> getCompany_items() {
        return company_items;
    }

    public void setCompany_items(ArrayList<Company> company_items) {
        this.company_items = company_items;
    }

    public ArrayList<ServiceItem> getService_items() {
        return service_items;
    }

    public void setService_items(ArrayList<ServiceItem> service_items) {
        this.service_items = service_items;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<ServiceTitle> getService_titles() {
        return service_titles;
    }

    public void setService_titles(ArrayList<ServiceTitle> service_titles) {
        this.service_titles = service_titles;
    }

    public int getService_title_id() {
        return service_title_id;
    }

    public void setService_title_id(int service_title_id) {
        this.service_title_id = service_title_id;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    /**
     * Prints id, name and value. For example, id 3 named Brakes with an empty value gives "id=3,
     * name='Brakes, value='".
     */
    @Override
    public String toString() {
        return "id=" + id + ", name='" + name + ", value='" + value;
    }
}
