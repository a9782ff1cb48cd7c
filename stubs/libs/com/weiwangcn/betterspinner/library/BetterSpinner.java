// Stand-in for the BetterSpinner library (com.weiwangcn.betterspinner), which no registry here
// serves: a drop-down AutoCompleteTextView that shows its whole list on a tap and is not typed in.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setThreshold(0);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /** The shown text never narrows the list: the drop-down always offers every item. */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showDropDown();
        }
        return super.onTouchEvent(event);
    }
}
