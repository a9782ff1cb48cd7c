/*
 * Holds one step of a repair order, made up of its ids, a name and two int flags, as a
 * serializable bean with plain accessors.
 */
package com.teltevo.tallerbike.model.order;

import java.io.Serializable;

public class RepairOrderStep implements Serializable {

    private int id;

    private int step_id;

    private String name;

    private int show_step;

    private int is_carwash;

    /**
     * Sets every field explicitly, giving name the empty string so callers can use it without a
     * null check.
     */
    public RepairOrderStep(){
        id = 0;
        step_id = 0;
        name = "";
        show_step = 0;
        is_carwash = 0;
    }

    /**
     * Leaves id at 0 and name null, because only the three ints are passed in. Set the name
     * afterwards if it will be shown or compared.
     */
    public RepairOrderStep(int step_id, int show_step, int is_carwash){
        this.step_id = step_id;
        this.show_step = show_step;
        this.is_carwash = is_carwash;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStep_id() {
        return step_id;
    }

    public void setStep_id(int step_id) {
        this.step_id = step_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShow_step() {
        return show_step;
    }

    public void setShow_step(int show_step) {
        this.show_step = show_step;
    }

    public int getIs_carwash() {
        return is_carwash;
    }

    public void setIs_carwash(int is_carwash) {
        this.is_carwash = is_carwash;
    }
}
