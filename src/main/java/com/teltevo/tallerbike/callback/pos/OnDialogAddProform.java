/*
 * The callback passes a confirmed flag plus title, name and price, all three as Strings.
 */
package com.teltevo.tallerbike.callback.pos;

public interface OnDialogAddProform {

    void onDialogAddProform(boolean confirmed, String title, String name, String price);

}
