package com.teltevo.tallerbike.model.printer;

import java.io.Serializable;

/**
 * One line of a printed sale (Invoice.sale_product_list). Nothing reads a line's fields, so it
 * declares none.
 */
public class Items implements Serializable {
}
