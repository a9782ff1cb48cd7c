/*
 * A FrameLayout that shows an expand or collapse arrow by handing its setup and image changes to
 * one of two Impl strategies. Every constructor ends in onInit, which picks the strategy by SDK
 * level and lets it inflate its layout into this view. setExpandedState is then forwarded to that
 * strategy. Only this view's own state is saved and restored, never that of its inflated children.
 */
package com.teltevo.tallerbike.adapter.expandable;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class ExpandableItemIndicator extends FrameLayout {
    /**
     * Set during construction by onInit, so it is non-null for every later setExpandedState call.
     */
    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        super(context);
        onInit(context, null, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context, attrs, defStyleAttr);
    }

    protected void onInit(Context context, AttributeSet attrs, int defStyleAttr) {
        // SDK 16 and later get the Anim variant and older releases get NoAnim.
        if (Build.VERSION.SDK_INT >= 16) {
            mImpl = new ExpandableItemIndicatorImplAnim();
        } else {
            mImpl = new ExpandableItemIndicatorImplNoAnim();
        }

        mImpl.onInit(context, attrs, defStyleAttr, this);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezing self only skips the child image view, so its state is neither saved nor
        // restored with this view.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    public void setExpandedState(boolean expand, boolean animate) {
        mImpl.setExpandedState(expand, animate);
    }

    /**
     * Strategy contract: onInit runs once from the host's constructor with the host as self, and
     * setExpandedState is called after that.
     */
    abstract static class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator self);
        public abstract void setExpandedState(boolean expand, boolean animate);
    }
}
