/*
 * Serializable bean for a named service linked to a reparation state id, with is_select kept as an
 * int rather than a boolean. The empty constructor leaves the ids and is_select at 0 and name
 * null.
 */
package com.teltevo.tallerbike.model.straighteningPainting;

import java.io.Serializable;

public class ServiceReparationState implements Serializable {
    private int id;
    private String name;
    private int reparation_state_id;
    private int is_select;
    public ServiceReparationState() {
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

    public int getReparation_state_id() {
        return reparation_state_id;
    }

    public void setReparation_state_id(int reparation_state_id) {
        this.reparation_state_id = reparation_state_id;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    /**
     * Produces text such as ServiceReparationState{id:3, name:'Paint', reparation_state_id:1,
     * is_select:0}; a null name shows as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ServiceReparationState{" +
                "id:" + id +
                ", name:'" + name + '\'' +
                ", reparation_state_id:" + reparation_state_id +
                ", is_select:" + is_select +
                '}';
    }
}
