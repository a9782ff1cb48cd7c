/*
 * Carries one sale or proforma line, either a product or a service. It holds ids, pricing (price,
 * price with IVA, quantity, subtotal, total, discount), display text, service price options and
 * taxes. Three of the four constructors read the maximum general discount from the GlobalContext
 * singleton's setting, so that setting must exist before they run. The copy constructor takes the
 * value from the source item instead. Int fields used as flags are read through boolean helpers
 * that count only 1 as true.
 */
package com.teltevo.tallerbike.model.pos;

import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.service.ServicePrice;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model for save sale and proform items
 */
@SuppressWarnings("serial")
public class PosItem implements Serializable {
    /**
     * Starts false; the copy constructor carries the source item's value over.
     */
    private boolean isChange = false;

    /**
     * Values for type. The product constructor always sets TYPE_PRODUCT, while the service
     * constructor takes type from its caller.
     */
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_SERVICE = 2;

    private int id = 0;
    private int product_id = 0;
    private int service_id = 0;
    private int apply_iva = 0;
    private int is_selected = 0;
    /**
     * Stays 0, matching neither TYPE constant, when the no-arg constructor is used and setType is
     * never called.
     */
    private int type = 0;
    private int company_id = 0;
    private int service_type_id = 0;
    private int is_enabled = 0;
    private int product_service_id = 0;
    /**
     * Has no initializer, so it starts at 0 like the other ints.
     */
    private int product_unit_type_id;

    /**
     * Starts at 0.0 rather than null, so a fresh item's getters return a number. The setters still
     * accept null, and unboxing a null one throws NullPointerException.
     */
    private Double price = 0.0;
    private Double price_iva = 0.0;
    private Double quantity = 0.0;
    private Double sub_total = 0.0;
    private Double total = 0.0;
    private Double discount = 0.0;

    private String name = "";
    private String code = "";
    /**
     * Has no initializer here; each constructor fills it.
     */
    private int max_discount;
    private String company_name = "";
    private String photo_url= "";
    private String name_service_type = "";

    private ArrayList<ServicePrice> prices = new ArrayList<>();
    /**
     * Starts at 1, while is_discount below starts at 0, so is_discount() reports false until set.
     */
    private int discount_type = 1;
    private int is_discount;
    private ArrayList<ItemTax> tax_list = new ArrayList<>();

    private int apply_iva_service_item = 0;

    /**
     * If getSetting() returns null, this throws NullPointerException before the item exists.
     */
    public PosItem() {
        max_discount = GlobalContext.getInstance().getSetting().getMax_general_discount();
    }

    /**
     * Copies every field through the source's getters without touching GlobalContext. prices and
     * tax_list are shared references, so adding a tax to one item's list also shows in the
     * other's. The Double and String values are immutable, so sharing them is harmless. A null
     * argument throws NullPointerException.
     */
    public PosItem(PosItem posItem) {
        isChange = posItem.isChange();
        id = posItem.getId();
        product_id = posItem.getProduct_id();
        service_id = posItem.getService_id();
        apply_iva = posItem.getApply_iva();
        is_selected = posItem.getIs_selected();
        type = posItem.getType();
        company_id = posItem.getCompany_id();
        service_type_id = posItem.getService_type_id();
        is_enabled = posItem.getIs_enabled();
        product_service_id = posItem.getProduct_service_id();

        price = posItem.getPrice();
        price_iva = posItem.getPrice_iva();
        quantity = posItem.getQuantity();
        sub_total = posItem.getSub_total();
        total = posItem.getTotal();
        discount = posItem.getDiscount();

        name = posItem.getName();
        code = posItem.getCode();
        max_discount = posItem.getMax_discount();
        company_name = posItem.getCompany_name();
        photo_url = posItem.getPhoto_url();
        name_service_type = posItem.getName_service_type();
        prices = posItem.getPrices();

        discount_type = posItem.getDiscount_type();
        tax_list = posItem.getTax_list();
        is_discount = posItem.getIs_discount();
        apply_iva_service_item = posItem.getApply_iva_service_item();
        product_unit_type_id = posItem.getProduct_unit_type_id();
    }

    /**
     * Builds a product line: type is fixed to TYPE_PRODUCT, discount to 0.0, and the ids, code and
     * lists keep their defaults. price_iva is the last parameter, after name, unlike in the
     * service constructor. Swapping two Double arguments compiles silently.
     */
    public PosItem(int apply_iva, int company_id, Double price, Double quantity, Double sub_total, Double total, String name, Double price_iva) {
        this.apply_iva = apply_iva;
        this.company_id = company_id;
        this.type = TYPE_PRODUCT;

        this.price = price;
        this.price_iva = price_iva;
        this.quantity = quantity;
        this.sub_total = sub_total;
        this.total = total;
        this.discount = 0.0;

        this.name = name;
        this.max_discount = GlobalContext.getInstance().getSetting().getMax_general_discount();
    }

    /**
     * Builds a service line with quantity fixed to 1.0 and discount to 0.0. The caller's prices
     * and tax_list are stored by reference, not copied. Here price_iva comes before name.
     */
    public PosItem(int service_id, int apply_iva, int type, int company_id, Double price, Double sub_total, Double total, Double price_iva, String name, int is_discount, ArrayList<ServicePrice> prices, ArrayList<ItemTax> tax_list) {
        this.service_id = service_id;
        this.apply_iva = apply_iva;
        this.type = type;
        this.company_id = company_id;

        this.price = price;
        this.price_iva = price_iva;
        this.quantity = 1.0;
        this.sub_total = sub_total;
        this.total = total;
        this.discount = 0.0;

        this.name = name;
        this.is_discount = is_discount;
        this.max_discount = GlobalContext.getInstance().getSetting().getMax_general_discount();

        this.prices = prices;
        this.tax_list = tax_list;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getApply_iva() {
        return apply_iva;
    }

    public void setApply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
    }

    /**
     * True only for 1; any other value, such as 0, 2 or -1, gives false.
     */
    public boolean is_apply_iva() {
        return this.apply_iva == 1;
    }

    public int getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }

    /**
     * Same rule as is_apply_iva: only 1 counts as selected.
     */
    public boolean is_selected(){
        return this.is_selected == 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(int service_type_id) {
        this.service_type_id = service_type_id;
    }

    public int getIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(int is_enabled) {
        this.is_enabled = is_enabled;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPrice_iva() {
        return price_iva;
    }

    public void setPrice_iva(Double price_iva) {
        this.price_iva = price_iva;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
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

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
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

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo) {
        this.photo_url = photo;
    }

    public String getName_service_type() {
        return name_service_type;
    }

    public void setName_service_type(String name_service_type) {
        this.name_service_type = name_service_type;
    }

    public ArrayList<ServicePrice> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<ServicePrice> prices) {
        this.prices = prices;
    }

    public int getProduct_service_id() {
        return product_service_id;
    }

    public void setProduct_service_id(int product_service_id) {
        this.product_service_id = product_service_id;
    }

    public int getMax_discount() {
        return max_discount;
    }

    public void setMax_discount(int max_discount) {
        this.max_discount = max_discount;
    }

    public int getIs_discount() {
        return is_discount;
    }

    public void setIs_discount(int is_discount) {
        this.is_discount = is_discount;
    }

    /**
     * Only 1 counts as a discount being allowed; the default 0 gives false.
     */
    public boolean is_discount() {
        return this.is_discount == 1;
    }

    public int getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    public int getProduct_unit_type_id() {
        return product_unit_type_id;
    }

    public void setProduct_unit_type_id(int product_unit_type_id) {
        this.product_unit_type_id = product_unit_type_id;
    }

    public int getApply_iva_service_item() {
        return apply_iva_service_item;
    }

    public void setApply_iva_service_item(int apply_iva_service_item) {
        this.apply_iva_service_item = apply_iva_service_item;
    }

    /**
     * Returns a boxed Boolean, unlike the primitive boolean helpers, but never null since it wraps
     * a comparison.
     */
    public Boolean isApply_iva_service_item() {
        return this.apply_iva_service_item == 1;
    }

    @Override
    public String toString() {
        return "PosItem{" +
                "apply_iva=" + apply_iva +
                ", price=" + price +
                ", price_iva=" + price_iva +
                ", name='" + name + '\'' +
                ", tax_list=" + tax_list +
                '}';
    }
}
