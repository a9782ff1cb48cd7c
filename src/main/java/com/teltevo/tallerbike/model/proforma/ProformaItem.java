/*
 * Serializable line item of a proforma, either a product or a service, carrying identifiers, name,
 * pricing, quantity, discount and totals, plus attached price options, tax entries and reparation
 * states. Three constructors fill it for different sources: a blank all-defaults item, a product
 * line built from explicit values and the current company, and a line built from stored service
 * values. The numeric flags apply_iva and apply_iva_service_item are exposed as booleans that are
 * true only for 1. Totals are stored as given; nothing here computes total or sub_total from
 * price, quantity or discount.
 */
package com.teltevo.tallerbike.model.proforma;

import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.ServicePrice;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProformaItem implements Serializable {
    /**
     * These are the values stored in type. The blank and the third constructor leave type at 0,
     * which matches neither constant, so only the product constructor assigns one of them.
     */
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_SERVICE = 2;

    /**
     * Nested items of the same class. No constructor assigns it, so it stays null until set.
     */
    private ArrayList<ProformaItem> items_products;

    private int id;
    private int proforma_id;
    private int product_id;
    private int service_id;
    private String name;
    private Double price;
    private Double price_iva;
    private int apply_iva;
    private Double quantity;
    private Double total;;
    private String name_service_type;
    private int service_type_id;
    private Double discount;
    private Double sub_total;
    /**
     * Gson reads and writes this field under the JSON key is_selected.
     */
    @SerializedName("is_selected")
    private boolean is_selected;
    private String code;
    private int type;
    private String company_name;
    private String photo_url;
    private ArrayList<ServicePrice> prices;
    private ArrayList<ServiceReparationState> reparation_states;
    private ArrayList<ItemTax> tax_list;

    /**
     * Starts false in every constructor, and only setChange alters it.
     */
    private boolean isChange;
    private int company_id;
    private int apply_iva_service_item;

    /**
     * Blank item: numbers start at 0, strings start empty, and prices and tax_list start as empty
     * lists. name_service_type, sub_total, reparation_states and items_products are left null.
     */
    public ProformaItem() {
        this.id = 0;
        this.proforma_id = 0;
        this.product_id = 0;
        this.service_id = 0;
        this.name = "";
        this.price = 0.0;
        this.price_iva = 0.0;
        this.apply_iva = 0;
        this.quantity = 0.0;
        this.total = 0.0;
        this.discount = 0.0;
        this.is_selected = false;
        this.code = "";
        this.type = 0;
        this.company_name = "";
        this.photo_url = "";
        this.prices = new ArrayList<>();
        this.tax_list = new ArrayList<>();
        this.isChange = false;
        this.company_id = 0;
        this.apply_iva_service_item = 0;
    }

    /**
     * Builds a selected product line, with type TYPE_PRODUCT and is_selected true. total is taken
     * as passed, not derived from price times quantity. company_name is read from the
     * GlobalContext singleton's current company at the moment the object is constructed.
     */
    public ProformaItem(int proforma_id, String name, Double price, Double quantity, Double total,
                        int company_id, int apply_iva) {
        this.proforma_id = proforma_id;
        this.product_id = 0;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.company_id = company_id;
        this.apply_iva = apply_iva;

        this.id = 0;
        this.price_iva = 0.0;
        this.service_id = 0;
        this.total = total;
        this.discount = 0.0;
        this.is_selected = true;
        this.code = "";
        this.type = TYPE_PRODUCT;
        this.company_name = GlobalContext.getInstance().getCompany().getName();
        this.photo_url = "";
        this.prices = new ArrayList<>();
        this.tax_list = new ArrayList<>();
        this.isChange = false;
        this.apply_iva_service_item = 0;
    }

    /**
     * Builds a line from stored service data without setting type, so it stays 0, and is_selected
     * stays false. price_iva, prices, photo_url, sub_total and items_products are left null, and
     * only tax_list is given a fresh empty list.
     */
    public ProformaItem(int proforma_id, int id, int service_id, String name, Double price,
                        Double total, int apply_iva, Double quantity, Double discount, String code, String company_name, int company_id,
                        ArrayList<ServiceReparationState> reparation_states) {
        this.id = id;
        this.proforma_id = proforma_id;
        this.service_id = service_id;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.discount = discount;
        this.code = code;
        this.total = total;
        this.company_name = company_name;
        this.company_id = company_id;
        this.apply_iva = apply_iva;
        this.reparation_states = reparation_states;
        this.tax_list = new ArrayList<>();
        this.apply_iva_service_item = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProforma_id() {
        return proforma_id;
    }

    public void setProforma_id(int proforma_id) {
        this.proforma_id = proforma_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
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

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * Reads the same field as isIs_selected, the one Gson fills.
     */
    public boolean is_selected() {
        return is_selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this item.
     */
    public ArrayList<ServicePrice> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<ServicePrice> prices) {
        this.prices = prices;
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

    public void setApply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
    }

    /**
     * The boxed result is never null. It is true only when apply_iva is exactly 1, so 0, 2 or -1
     * all yield false.
     */
    public Boolean isApply_iva() {
        return apply_iva == 1;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getName_service_type() {
        return name_service_type;
    }

    public void setName_service_type(String name_service_type) {
        this.name_service_type = name_service_type;
    }

    public int getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(int service_type_id) {
        this.service_type_id = service_type_id;
    }

    public ArrayList<ServiceReparationState> getReparation_states() {
        return reparation_states;
    }

    public void setReparation_states(ArrayList<ServiceReparationState> reparation_states) {
        this.reparation_states = reparation_states;
    }

    public ArrayList<ProformaItem> getItems_products() {
        return items_products;
    }

    public void setItems_products(ArrayList<ProformaItem> items_products) {
        this.items_products = items_products;
    }

    public Double getSub_total() {
        return sub_total;
    }

    public void setSub_total(Double sub_total) {
        this.sub_total = sub_total;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    @Override
    public String toString() {
        // Prints only name, price and the two lists; each list prints through its elements' own
        // toString.
        return "ProformaItem{" +
                "name='" + name + '\'' +
                ", price=" + price +
                ", prices=" + prices +
                ", tax_list=" + tax_list +
                '}';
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

    public void setApply_iva_service_item(int apply_iva_service_item) {
        this.apply_iva_service_item = apply_iva_service_item;
    }

    /**
     * Follows the same rule as isApply_iva, true only for 1. Every constructor sets the field to 0
     * or leaves it there, so it reads false until setApply_iva_service_item(1) is called.
     */
    public Boolean isApply_iva_service_item() {
        return apply_iva_service_item == 1;
    }

}
