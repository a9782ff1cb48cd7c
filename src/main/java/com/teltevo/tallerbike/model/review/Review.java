/*
 * Serializable record of a vehicle review, tying together a company, its creator, a client and
 * vehicle, a status, a review package and a list of ReviewService entries, with fuel level,
 * kilometers and an observation. The two constructors serve different starts. One seeds a new
 * review from creator, company, plaque and client id; the other builds a review around a known id
 * with every field defaulted. The integer flags is_active and is_miles are exposed as booleans
 * that are true only when they equal 1.
 */
package com.teltevo.tallerbike.model.review;

import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Review implements Serializable {
    private int id;
    private int company_id;
    private int created_by;
    private int status_id;
    private int review_package_id;
    private String review_package;
    private Date created_at;
    private String status_name;
    private int fuel_level;
    private int is_active;
    private Client client;
    private Vehicle vehicle;
    private String observation;
    private ArrayList<ReviewService> services;
    private int kilometers;
    private int is_miles;
    private int review_number;

    /**
     * plaque and client_id are set only by the first constructor or their setters; the id
     * constructor leaves them null and 0.
     */
    private String plaque;
    private int client_id;

    /**
     * Fields this constructor does not touch keep Java defaults. services, observation,
     * created_at, status_name and review_package stay null. is_active is 0, so is_active() reports
     * false until setIs_active(1) is called. Client and Vehicle start as fresh empty objects.
     */
    public Review(int created_by, int company_id, String plaque, int client_id) {
        this.created_by = created_by;
        this.company_id = company_id;
        this.client = new Client();
        this.vehicle = new Vehicle();
        this.plaque = plaque;
        this.client_id = client_id;
        review_number = 0;
    }

    /**
     * Unlike the other constructor, this one marks the review active with is_active set to 1. It
     * gives empty strings and an empty services list instead of nulls, and stamps created_at with
     * the time of construction.
     */
    public Review(int id) {
        this.id = id;
        this.company_id = 0;
        this.created_by = 0;
        this.status_id = 0;
        this.review_package_id = 0;
        this.review_package = "";
        this.created_at = new Date();
        this.status_name = "";
        this.fuel_level = 0;
        this.is_active = 1;
        this.client = new Client();
        this.vehicle = new Vehicle();
        this.observation = "";
        this.services = new ArrayList<>();
        this.kilometers = 0;
        this.is_miles = 0;
        this.review_number = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getCreated_by() {
        return created_by;
    }

    public void setCreated_by(int created_by) {
        this.created_by = created_by;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public int getFuel_level() {
        return fuel_level;
    }

    public void setFuel_level(int fuel_level) {
        this.fuel_level = fuel_level;
    }

    /**
     * True only for exactly 1; 0 or any other number reads as inactive.
     */
    public boolean is_active() {
        return is_active == 1;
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
     * Returns the stored list itself, which is null for a review built with the first constructor.
     */
    public ArrayList<ReviewService> getServices() {
        return services;
    }

    public void setServices(ArrayList<ReviewService> services) {
        this.services = services;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public int getReview_package_id() {
        return review_package_id;
    }

    public void setReview_package_id(int review_package_id) {
        this.review_package_id = review_package_id;
    }

    public String getReview_package() {
        return review_package;
    }

    public void setReview_package(String review_package) {
        this.review_package = review_package;
    }

    public int getKilometers() {
        return kilometers;
    }

    public void setKilometers(int kilometers) {
        this.kilometers = kilometers;
    }

    public int getIs_miles() {
        return is_miles;
    }

    public void setIs_miles(int is_miles) {
        this.is_miles = is_miles;
    }

    /**
     * Gives a boolean view of is_miles by the same rule, where only 1 counts as true. Both
     * constructors leave it at 0, so it reads false until setIs_miles(1) is called.
     */
    public boolean is_miles() {
        return is_miles == 1;
    }

    public String getPlaque() {
        return plaque;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public int getReview_number() {
        return review_number;
    }

    public void setReview_number(int review_number) {
        this.review_number = review_number;
    }
}
