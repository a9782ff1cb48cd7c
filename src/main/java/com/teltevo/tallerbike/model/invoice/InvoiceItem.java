/*
 * Describes one invoice line: code, description, boxed price, quantity, total and discount, a tax
 * list, int flags and repair states. Values are only stored and returned; the class computes
 * nothing, so total is not derived from price, quantity or discount. Two flags, apply_iva and
 * is_external, have boolean readers that accept only 1.
 */
package com.teltevo.tallerbike.model.invoice;

import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.straighteningPainting.ServiceReparationState;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing an item also writes the tax_list and reparation_state elements, so ItemTax and
 * ServiceReparationState must be Serializable too.
 */
public class InvoiceItem implements Serializable {

    private int id;
    private String code;
    private String description;
    /**
     * Boxed amounts start null; getPrice() * getQuantity() throws NullPointerException if either
     * is unset.
     */
    private Double price;
    private Double quantity;
    /**
     * Not computed here: price 10, quantity 3 and total 0 stays 0.
     */
    private Double total;
    private Double discount;
    private int apply_iva;
    private ArrayList<ItemTax> tax_list;
    /**
     * isService and isProduct have no boolean readers and are independent, so both can be 1 or
     * both 0.
     */
    private int isService;
    private int isProduct;
    /**
     * external_product_id is stored apart from is_external; nothing ties a nonzero id to the flag.
     */
    private int external_product_id;
    private int is_external;
    private ArrayList<ServiceReparationState> reparation_state;

    public InvoiceItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getApply_iva() {
        return apply_iva;
    }

    public void setApply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
    }

    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    public int getIsService() {
        return isService;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public int getIsProduct() {
        return isProduct;
    }

    public void setIsProduct(int isProduct) {
        this.isProduct = isProduct;
    }

    public int getExternal_product_id() {
        return external_product_id;
    }

    public void setExternal_product_id(int external_product_id) {
        this.external_product_id = external_product_id;
    }

    public int getIs_external() {
        return is_external;
    }

    public void setIs_external(int is_external) {
        this.is_external = is_external;
    }

    public ArrayList<ServiceReparationState> getReparation_state() {
        return reparation_state;
    }

    public void setReparation_state(ArrayList<ServiceReparationState> reparation_state) {
        this.reparation_state = reparation_state;
    }

    /**
     * True only for exactly 1; the raw int stays available through getApply_iva().
     */
    public boolean isApply_iva() {
        return apply_iva == 1;
    }

    /**
     * Shares the is_external field name, legal in Java; 1 gives true, any other value false.
     */
    public boolean is_external() {
        return is_external == 1;
    }
}
