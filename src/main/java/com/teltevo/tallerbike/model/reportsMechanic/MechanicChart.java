/*
 * Holds the per-category chart datasets of a mechanic report and turns them into a display list.
 * getItems(Context) walks the seven categories in a fixed order and skips any whose list is null
 * or empty. Each remaining list is wrapped in a ChartItems with a fixed id and a localized title
 * from string resources. The built list is kept in items, which the no-argument getItems then
 * returns.
 */
package com.teltevo.tallerbike.model.reportsMechanic;

import android.content.Context;

import com.teltevo.tallerbike.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MechanicChart implements Serializable {

    private ArrayList<Chart> service_time;
    private ArrayList<Chart> order_analitics;
    private ArrayList<Chart> generated_money;
    private ArrayList<Chart> count_services;
    private ArrayList<Chart> order_time;
    private ArrayList<Chart> mechanic_payment;
    /**
     * Holds the last list built by getItems(Context).
     */
    private ArrayList<ChartItems> items;
    private ArrayList<Chart> mechanic_commission;

    /**
     * Ids stay fixed whatever is skipped. For example, if only generated_money and order_time hold
     * data, the result has two entries, ids 3 then 5. Each call replaces items with a new list, so
     * lists returned earlier keep their old contents.
     */
    public ArrayList<ChartItems> getItems(Context context){
        this.items = new ArrayList<>();
        this.items.clear();
        if (!isEmpty(service_time) ){
            items.add(new ChartItems(1,context.getString(R.string.service_time),service_time));
        }
        if (!isEmpty(order_analitics)){
            items.add(new ChartItems(2,context.getString(R.string.order_analitics),order_analitics));
        }
        if (!isEmpty(generated_money)){
            items.add(new ChartItems(3,context.getString(R.string.generated_money),generated_money));
        }
        if (!isEmpty(count_services)){
            items.add(new ChartItems(4,context.getString(R.string.count_services),count_services));
        }
        if (!isEmpty(order_time)){
            items.add(new ChartItems(5,context.getString(R.string.order_time),order_time));
        }
        if (!isEmpty(mechanic_payment)){
            items.add(new ChartItems(6,context.getString(R.string.payment_of_labor_according_to_each_service),mechanic_payment));
        }
        if (!isEmpty(mechanic_commission)){
            items.add(new ChartItems(7,context.getString(R.string.payment_of_labor_according_to_commission),mechanic_commission));
        }
        return items;
    }

    public MechanicChart() {
    }

    public ArrayList<Chart> getService_time() {
        return service_time;
    }

    public void setService_time(ArrayList<Chart> service_time) {
        this.service_time = service_time;
    }

    public ArrayList<Chart> getOrder_analitics() {
        return order_analitics;
    }

    public void setOrder_analitics(ArrayList<Chart> order_analitics) {
        this.order_analitics = order_analitics;
    }

    public ArrayList<Chart> getGenerated_money() {
        return generated_money;
    }

    public void setGenerated_money(ArrayList<Chart> generated_money) {
        this.generated_money = generated_money;
    }

    public ArrayList<Chart> getCount_services() {
        return count_services;
    }

    public void setCount_services(ArrayList<Chart> count_services) {
        this.count_services = count_services;
    }

    public ArrayList<Chart> getOrder_time() {
        return order_time;
    }

    public void setOrder_time(ArrayList<Chart> order_time) {
        this.order_time = order_time;
    }

    /**
     * Returns whatever was stored last, which is null until getItems(Context) or setItems has
     * assigned it on this object.
     */
    public ArrayList<ChartItems> getItems() {
        return items;
    }

    public void setItems(ArrayList<ChartItems> items) {
        this.items = items;
    }

    /**
     * Treats null the same as an empty list, so categories absent from the data and categories
     * with no points are both left out.
     */
    private boolean isEmpty(ArrayList<Chart> items){
        return items == null || items.size() == 0;
    }

    public ArrayList<Chart> getMechanic_payment() {
        return mechanic_payment;
    }

    public void setMechanic_payment(ArrayList<Chart> mechanic_payment) {
        this.mechanic_payment = mechanic_payment;
    }

    public ArrayList<Chart> getMechanic_commission() {
        return mechanic_commission;
    }

    public void setMechanic_commission(ArrayList<Chart> mechanic_commission) {
        this.mechanic_commission = mechanic_commission;
    }
}
