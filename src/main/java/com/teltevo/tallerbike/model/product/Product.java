/*
 * Holds one product or order line as a plain serializable record: price, discount, quantity, tax
 * amounts, stock data, photos and the mechanic responsible. Each field is read and written through
 * a getter and setter that do no checks or arithmetic. The three constructors differ in which
 * fields they fill. All three create empty tax and photo lists, set updated_by to 0 and is_active
 * to 1, and stamp created_by with whatever Config.getUserId() returns at that moment. Reference
 * fields a constructor skips stay null until their setters run.
 */
package com.teltevo.tallerbike.model.product;

import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every non-transient field, including the tax and photo lists, so their
 * element types must also be serializable for writeObject to succeed.
 */
public class Product implements Serializable {
    /**
     * These initializers give id and order_product_id the value 0 even in a constructor that never
     * assigns them, as the second constructor does with order_product_id.
     */
    private int id = 0;
    private int order_product_id = 0;
    /**
     * No constructor sets external_product_id, so it stays 0 until setExternal_product_id is
     * called.
     */
    private int external_product_id;
    private String name;
    private String code;
    /**
     * Amounts are boxed Double, so an unset one is null rather than 0, and unboxing it throws
     * NullPointerException. The no-arg constructor zeroes price, discount, quantity and
     * quantity_fragment, but the third constructor leaves discount and quantity_fragment null.
     */
    private Double price;
    private Double discount;
    /**
     * An int flag; isApply_iva treats only the value 1 as true.
     */
    private int apply_iva;
    private Double quantity;
    private Double quantity_fragment;
    private String photo_url;
    /**
     * Pins the JSON key to is_selected whatever field naming policy the Gson instance uses.
     */
    @SerializedName("is_selected")
    private boolean is_selected;
    /**
     * No constructor touches stock_min, utility, description, brand, bar_code or max_discount, so
     * all six are null until their setters run.
     */
    private Double stock_min;
    private Double utility;
    private String description;
    private String brand;
    private String bar_code;
    private Double max_discount;
    private String company_name;
    private int category_id;
    private int product_unit_type_id;
    private int company_id = 0;
    /**
     * Starts false under every constructor; only setChange alters it.
     */
    private boolean isChange;
    private int recommended;
    private Double sub_total;
    private Double total;
    private Double tax;
    private Double cost;
    private Double inventory;
    private ArrayList<ItemTax> tax_list;
    private int created_by;
    private int updated_by;
    private int is_active;
    private ArrayList<Photo> photos;
    private String unit_type_name;
    private int responsible_mechanic_id;
    private String responsible_mechanic;

    /**
     * Gives every commonly read field an empty or zero value, so a fresh product returns "" and 0
     * rather than null from those getters. If Gson builds this class, it calls this no-arg
     * constructor first, so JSON keys that are missing keep these defaults.
     */
    public Product() {
        this.id = 0;
        this.order_product_id = 0;
        this.name = "";
        this.code = "";
        this.price = 0D;
        this.discount = 0D;
        this.apply_iva = 0;
        this.quantity = 0D;
        this.quantity_fragment = 0D;
        this.photo_url = "";
        this.is_selected = false;
        this.recommended = 0;
        this.company_name = "";
        this.company_id = 0;
        this.isChange = false;
        this.sub_total = 0D;
        this.total = 0D;
        this.tax = 0D;
        this.cost = 0D;
        this.inventory = 0D;

        this.tax_list = new ArrayList<>();

        // Read once when the object is built, not when it is saved. A product therefore keeps the
        // id Config returned at construction until setCreated_by replaces it.
        this.created_by = Config.getUserId();
        this.updated_by = 0;
        this.is_active = 1;

        this.photos = new ArrayList<>();
        this.unit_type_name = "";
    }

    /**
     * Sets only the values passed in plus the zero totals and the empty lists. photo_url,
     * company_name, quantity_fragment and responsible_mechanic stay null, unlike with the no-arg
     * constructor, and order_product_id and company_id keep their initializer 0.
     */
    public Product(int id, String name, String code, Double price, Double discount, int apply_iva, Double quantity, boolean is_selected) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.price = price;
        this.discount = discount;
        this.apply_iva = apply_iva;
        this.quantity = quantity;
        this.cost = 0D;
        this.is_selected = is_selected;
        this.sub_total = 0D;
        this.total = 0D;
        this.tax = 0D;
        this.inventory = 0D;

        this.tax_list = new ArrayList<>();

        this.created_by = Config.getUserId();
        this.updated_by = 0;
        this.is_active = 1;

        this.photos = new ArrayList<>();
        this.unit_type_name = "";
    }

    /**
     * Builds a product from name, price, quantity, company and tax flag, with id and
     * order_product_id 0 and an empty responsible_mechanic. code, discount, photo_url and
     * quantity_fragment are left null, so getDiscount returns null here, not 0.
     */
    public Product(String name, Double price, Double quantity, int company_id, int apply_iva) {
        this.id = 0;
        this.order_product_id = 0;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.company_id = company_id;
        this.apply_iva = apply_iva;
        this.cost = 0D;
        this.sub_total = 0D;
        this.total = 0D;
        this.tax = 0D;
        this.inventory = 0D;
        this.responsible_mechanic = "";
        this.responsible_mechanic_id = 0;
        this.recommended = 0;

        this.tax_list = new ArrayList<>();

        this.created_by = Config.getUserId();
        this.updated_by = 0;
        this.is_active = 1;

        this.photos = new ArrayList<>();
        this.unit_type_name = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder_product_id() {
        return order_product_id;
    }

    public void setOrder_product_id(int order_product_id) {
        this.order_product_id = order_product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public int getApply_iva() {
        return apply_iva;
    }

    /**
     * True only when apply_iva == 1; values such as 0, 2 or -1 all give false.
     */
    public boolean isApply_iva() {
        return apply_iva == 1;
    }

    public void setApply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    /**
     * Reads the same field as isIs_selected; both return the flag that setIs_selected writes.
     */
    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public int getRecommended() {
        return recommended;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }


    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public Double getSub_total() {
        return sub_total;
    }

    public void setSub_total(Double sub_total) {
        this.sub_total = sub_total;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getQuantity_fragment() {
        return quantity_fragment;
    }

    public void setQuantity_fragment(Double quantity_fragment) {
        this.quantity_fragment = quantity_fragment;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getInventory() {
        return inventory;
    }

    public void setInventory(Double inventory) {
        this.inventory = inventory;
    }

    public int getExternal_product_id() {
        return external_product_id;
    }

    public void setExternal_product_id(int external_product_id) {
        this.external_product_id = external_product_id;
    }

    public int getResponsible_mechanic_id() {
        return responsible_mechanic_id;
    }

    public void setResponsible_mechanic_id(int responsible_mechanic_id) {
        this.responsible_mechanic_id = responsible_mechanic_id;
    }

    public String getResponsible_mechanic() {
        return responsible_mechanic;
    }

    public void setResponsible_mechanic(String responsible_mechanic) {
        this.responsible_mechanic = responsible_mechanic;
    }

    /**
     * Returns the stored list itself, so adding to it changes this product's tax list. setTax_list
     * only swaps the reference and accepts null.
     */
    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    public Double getStock_min() {
        return stock_min;
    }

    public Double getUtility() {
        return utility;
    }

    public String getBrand() {
        return brand;
    }

    public String getBar_code() {
        return bar_code;
    }

    public Double getMax_discount() {
        return max_discount;
    }

    /**
     * Returns the same description field as getDescription.
     */
    public String gesDescription() {
        return description;
    }

    public void setStock_min(Double stock_min) {
        this.stock_min = stock_min;
    }

    public void setUtility(Double utility) {
        this.utility = utility;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public void setMax_discount(Double max_discount) {
        this.max_discount = max_discount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setProduct_unit_type_id(int product_unit_type_id) {
        this.product_unit_type_id = product_unit_type_id;
    }

    public int getProduct_unit_type_id() {
        return product_unit_type_id;
    }

    public void setCreated_by(int created_by) {
        this.created_by = created_by;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public int getCreated_by() {
        return created_by;
    }

    public int getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(int updated_by) {
        this.updated_by = updated_by;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    /**
     * Like getTax_list, this hands out the live list, not a copy.
     */
    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public String getUnit_type_name() {
        return unit_type_name;
    }

    public void setUnit_type_name(String unit_type_name) {
        this.unit_type_name = unit_type_name;
    }
}
