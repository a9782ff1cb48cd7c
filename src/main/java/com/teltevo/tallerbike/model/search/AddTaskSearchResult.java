package com.teltevo.tallerbike.model.search;

import java.io.Serializable;

/** type: 0 not found, 1 an open order (result_id = order id), 2 a known vehicle (result_id = vehicle id). */
public class AddTaskSearchResult implements Serializable {

    private int type;
    private int result_id;
    private int company_id;
    private String company_name;

    public int getType() {
        return type;
    }

    public int getResult_id() {
        return result_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }
}
