package com.teltevo.tallerbike.model.printer;

import java.io.Serializable;

/**
 * One line of a printed sale (Invoice.sale_product_list), filled by Gson. Like the sale fields of
 * Invoice, the amounts are kept as the text that is printed. Nothing reads the fields yet, so they
 * have no accessors.
 */
public class Items implements Serializable {

    private String code;
    private String description;
    private String quantity;
    private String price;
    private String discount;
    private String total;
    private int apply_iva; // 1 - taxed; 0 - exempt
}
