/*
 * One callback that passes an int option together with a Date.
 */
package com.teltevo.tallerbike.callback.schedule;

import java.util.Date;

public interface OnDialogChooseDateTime {

    void onDialogChooseDateTime(int option, Date date);

}
