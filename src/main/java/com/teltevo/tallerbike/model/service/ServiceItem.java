/*
 * Models one service line: its price and quantity, integer IVA flags, repair, observation and
 * review booleans, work status and timing. It also holds the products, mechanics, prices,
 * reparation states and taxes attached to the line. The four constructors produce objects of very
 * different completeness. The no-argument and service_id ones set every field except tax_list,
 * while the (id, name) and copy constructors fill only a few and leave the other references null.
 * Fields are reached through getters and setters, plus two helpers that turn the integer IVA flags
 * into booleans.
 */
package com.teltevo.tallerbike.model.service;

import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.Price;
import com.teltevo.tallerbike.model.order.ReparationState;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ServiceItem implements Serializable {

    /**
     * Status codes for a service item. Both full constructors set status to 0, so a fresh item
     * matches none of these until setStatus is called.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_WORKING = 2;
    public static final int STATUS_END = 3;

    private int id;
    private int order_number;
    private int service_id;
    private String name;
    private int order_item_id;
    private int proform_item_id;
    private int price_id;
    private Double price;
    private Double price_iva;
    private int apply_iva;
    private Double quantity;
    /**
     * Gson reads and writes these three fields under the JSON keys given in the annotations, so a
     * field can be renamed without changing the key.
     */
    @SerializedName("is_repair") private boolean is_repair;
    @SerializedName("is_observation")private boolean is_observation;
    @SerializedName("is_review")private boolean is_review;
    private ArrayList<Product> products;
    private ArrayList<ReparationState> reparation;
    private int status;
    private int total_mechanics;
    private int total_products;
    private int service_item_id;
    private String notes;
    private Double total;
    private int user_id;
    private int service_type_id;
    private String status_name;
    private Date created_at;
    private Date start_date;
    private Date end_date;
    private String duration;
    private ArrayList<ServiceReparationState> reparation_states;
    /**
     * service_item_price is a plain list of Double, kept apart from prices, which holds Price
     * objects; nothing links the two.
     */
    private ArrayList<Double> service_item_price;
    private ArrayList<Price> prices ;
    private ArrayList<Mechanic> mechanics ;
    private Double mechanic_payment ;
    private int is_select;
    private String value;
    private String name_service;
    /**
     * No constructor sets tax_list, so it stays null until setTax_list runs, and callers iterating
     * getTax_list() must handle null.
     */
    private ArrayList<ItemTax> tax_list;
    private int apply_iva_service_item;


    /**
     * Full default: numbers are zero, strings empty, lists empty and dates set at construction.
     * apply_iva starts at 0 while is_select and apply_iva_service_item start at 1, the reverse of
     * the service_id constructor.
     */
    public ServiceItem() {
        this.id = 0;
        this.order_number = 0;
        this.service_id = 0;
        this.name = "";
        this.order_item_id = 0;
        this.proform_item_id = 0;
        this.price_id = 0;
        this.price = 0.00;
        this.price_iva = 0.00;
        this.apply_iva = 0;
        this.quantity = 0.00;
        this.is_repair = false;
        this.is_observation = false;
        this.is_review = false;
        this.products = new ArrayList<>();
        this.reparation = new ArrayList<>();
        this.status = 0;
        this.total_mechanics = 0;
        this.total_products = 0;
        this.service_item_id = 0;
        this.notes = "";
        this.total = 0.00;
        this.user_id = 0;
        this.service_type_id = 0;
        this.status_name = "";
        // Each Date is a separate new Date(), so the three values can differ by milliseconds. They
        // hold construction time until the setters replace them.
        this.created_at = new Date();
        this.start_date = new Date();
        this.end_date = new Date();
        this.duration = "";
        this.reparation_states = new ArrayList<>();
        this.service_item_price = new ArrayList<>();
        this.prices = new ArrayList<>();
        this.mechanics = new ArrayList<>();
        this.mechanic_payment = 0.00;
        this.is_select = 1;
        this.value = "";
        this.name_service = "";
        this.apply_iva_service_item = 1;
    }

    /**
     * Same defaults as the no-argument constructor except for service_id and three flipped flags:
     * apply_iva is 1, is_select 0 and apply_iva_service_item 0. Picking one constructor over the
     * other also picks these flag values.
     */
    public ServiceItem(int service_id) {
        this.id = 0;
        this.order_number = 0;
        this.service_id = service_id;
        this.name = "";
        this.order_item_id = 0;
        this.proform_item_id = 0;
        this.price_id = 0;
        this.price = 0.00;
        this.price_iva = 0.00;
        this.apply_iva = 1;
        this.quantity = 0.00;
        this.is_repair = false;
        this.is_observation = false;
        this.is_review = false;
        this.products = new ArrayList<>();
        this.reparation = new ArrayList<>();
        this.status = 0;
        this.total_mechanics = 0;
        this.total_products = 0;
        this.service_item_id = 0;
        this.notes = "";
        this.total = 0.00;
        this.user_id = 0;
        this.service_type_id = 0;
        this.status_name = "";
        this.created_at = new Date();
        this.start_date = new Date();
        this.end_date = new Date();
        this.duration = "";
        this.reparation_states = new ArrayList<>();
        this.service_item_price = new ArrayList<>();
        this.prices = new ArrayList<>();
        this.mechanics = new ArrayList<>();
        this.mechanic_payment = 0.00;
        this.is_select = 0;
        this.value = "";
        this.name_service = "";
        this.apply_iva_service_item = 0;
    }

    /**
     * Light constructor that sets only id, name, four lists and the service-item IVA flag. price,
     * price_iva, quantity, total and mechanic_payment stay null, so unboxing getPrice() into a
     * double throws NullPointerException. mechanics, service_item_price, the dates and the strings
     * other than name are null as well, and the ints default to 0.
     */
    public ServiceItem(int id, String name) {
        this.id = id;
        this.name = name;
        this.products = new ArrayList<>();
        this.reparation = new ArrayList<>();
        this.prices = new ArrayList<>();
        this.reparation_states = new ArrayList<>();
        this.apply_iva_service_item = 0;
    }

    /**
     * Copies only id and name from item. Every list, string other than name, date and boxed number
     * is left null, and apply_iva_service_item is set to 0 even if the source held 1. A null item
     * throws NullPointerException at the first getter call.
     */
    public ServiceItem(ServiceItem item) {
        this.id = item.getId();
        this.name = item.getName();
        this.apply_iva_service_item = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder_item_id() {
        return order_item_id;
    }

    public void setOrder_item_id(int order_item_id) {
        this.order_item_id = order_item_id;
    }

    public int getPrice_id() {
        return price_id;
    }

    public void setPrice_id(int price_id) {
        this.price_id = price_id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public boolean is_repair() {
        return is_repair;
    }

    public void setIs_repair(boolean is_repair) {
        this.is_repair = is_repair;
    }

    public boolean is_observation() {
        return is_observation;
    }

    public void setIs_observation(boolean is_observation) {
        this.is_observation = is_observation;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal_mechanics() {
        return total_mechanics;
    }

    public void setTotal_mechanics(int total_mechanics) {
        this.total_mechanics = total_mechanics;
    }

    public int getTotal_products() {
        return total_products;
    }

    public void setTotal_products(int total_products) {
        this.total_products = total_products;
    }

    public ArrayList<ReparationState> getReparation() {
        return reparation;
    }

    public void setReparation(ArrayList<ReparationState> reparation) {
        this.reparation = reparation;
    }

    public int getService_item_id() {
        return service_item_id;
    }

    public void setService_item_id(int service_item_id) {
        this.service_item_id = service_item_id;
    }

    public Double getPrice_iva() {
        return price_iva;
    }

    public void setPrice_iva(Double price_iva) {
        this.price_iva = price_iva;
    }

    public int getApply_iva() {
        return apply_iva;
    }

    /**
     * True only for exactly 1: apply_iva of 0, 2 or -1 all give false.
     */
    public boolean isApply_iva(){
        return apply_iva == 1;
    }

    public void setApply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(int service_type_id) {
        this.service_type_id = service_type_id;
    }

    public boolean is_review() {
        return is_review;
    }

    public void setIs_review(boolean is_review) {
        this.is_review = is_review;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getProform_item_id() {
        return proform_item_id;
    }

    public void setProform_item_id(int proform_item_id) {
        this.proform_item_id = proform_item_id;
    }

    public ArrayList<ServiceReparationState> getReparation_states() {
        return reparation_states;
    }

    public void setReparation_states(ArrayList<ServiceReparationState> reparation_states) {
        this.reparation_states = reparation_states;
    }

    public ArrayList<Double> getService_item_price() {
        return service_item_price;
    }

    public void setService_item_price(ArrayList<Double> service_item_price) {
        this.service_item_price = service_item_price;
    }

    public Double getMechanic_payment() {
        return mechanic_payment;
    }

    public void setMechanic_payment(Double mechanic_payment) {
        this.mechanic_payment = mechanic_payment;
    }

    public ArrayList<Price> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<Price> prices) {
        this.prices = prices;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName_service() {
        return name_service;
    }

    public void setName_service(String name_service) {
        this.name_service = name_service;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public ArrayList<Mechanic> getMechanics() {
        return mechanics;
    }

    public void setMechanics(ArrayList<Mechanic> mechanics) {
        this.mechanics = mechanics;
    }

    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    public int getApply_iva_service_item() {
        return apply_iva_service_item;
    }

    /**
     * Same rule as isApply_iva but applied to apply_iva_service_item. The two flags are
     * independent, and nothing here keeps them in step.
     */
    public boolean isApply_iva_service_item(){
        return apply_iva_service_item == 1;
    }

    public void setApply_iva_service_item(int apply_iva_service_item) {
        this.apply_iva_service_item = apply_iva_service_item;
    }

    /**
     * Prints name, price, apply_iva and tax_list, with each ItemTax shown by its percent. For
     * example, name Brakes, price 10.0, apply_iva 1 and one 21% tax give
     * "ServiceItem{name='Brakes', price=10.0, apply_iva=1, tax_list=[{ percent: 21.0%}]}". The
     * list prints as null when it was never set.
     */
    @Override
    public String toString() {
        return "ServiceItem{" +
                "name='" + name + '\'' +
                ", price=" + price +
                ", apply_iva=" + apply_iva +
                ", tax_list=" + tax_list +
                '}';
    }
}
