/*
 * Does the same inflation and image switch as the animated variant and is used below SDK 16. The
 * animate flag is ignored, and an exception from setting the image reaches the caller.
 */
package com.teltevo.tallerbike.adapter.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.teltevo.tallerbike.R;

public class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator self) {
        // set content view
        View root = LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, self, true);
        // The host is returned because attachToRoot is true, so the image view is found among the
        // host's new children.
        mImageView = root.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expand, boolean animate) {
        // change image
        int image = (expand) ? R.drawable.ic_arrow_top_white : R.drawable.ic_expand_more_gray;
        // expand true shows ic_arrow_top_white and false shows ic_expand_more_gray.
        mImageView.setImageResource(image);
    }
}
