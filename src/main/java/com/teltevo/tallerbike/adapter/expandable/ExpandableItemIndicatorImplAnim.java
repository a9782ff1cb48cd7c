/*
 * Inflates the indicator layout into the host and switches its image between an expanded and a
 * collapsed drawable. The animate flag is not read, so the image changes at once.
 */
package com.teltevo.tallerbike.adapter.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.teltevo.tallerbike.R;

public class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator self) {
        // set content view
        View root = LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, self, true);
        // inflate with attachToRoot true returns the host itself, so this lookup searches the
        // host's whole subtree.
        mImageView = root.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expand, boolean animate) {
        // change image
        int image = (expand) ? R.drawable.ic_arrow_top_white : R.drawable.ic_expand_more_gray;
        // Any exception from setting the image is printed and ignored, so the call never throws to
        // the caller.
        try {
            mImageView.setImageResource(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
