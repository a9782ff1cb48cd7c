package com.teltevo.tallerbike.adapter.review;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.fragment.review.ReviewFragment;
import com.teltevo.tallerbike.model.review.Review;

/**
 * Four ReviewFragment tabs, one per review status. Tab position maps to status id through option:
 * 0 to 1 (pending), 1 to 2 (process), 2 to 3 (end), 3 to 4 (cancel).
 */
public class AdaterPagerReview extends FragmentPagerAdapter {

    private final int SIZE = 4;
    /**
     * Static, yet the constructor overwrites it, so every instance shares the keyword of the most
     * recently created adapter.
     */
    public static String KEYWORD = "";

    private final int REVIEW_PENDING = 0;
    private final int REVIEW_PROCESS = 1;
    private final int REVIEW_END = 2;
    private final int REVIEW_CANCEL = 3;

    private ReviewFragment fragmentPendign;
    private ReviewFragment fragmentProcess;
    private ReviewFragment fragmentEnd;
    private ReviewFragment fragmentCancel;

    /**
     * These arrays are indexed by tab position and must keep SIZE entries in the same order.
     */
    private int[] imageResId = {R.drawable.ic_clock_pending_white, R.drawable.ic_clock_process_white, R.drawable.ic_clock_end_white, R.drawable.ic_eye_inactive_white};
    private int[] stringResId = {R.string.pending, R.string.working, R.string.ended, R.string.cancelled};
    private int[] option = {1, 2, 3, 4};
    private Context context;
    private int optionSelect;


    public AdaterPagerReview(FragmentManager fm, Context context, int optionSelect, String KEYWORD) {
        super(fm);
        this.context = context;
        this.optionSelect = optionSelect;
        this.KEYWORD = KEYWORD;
    }

    /**
     * The fields below hold only fragments created here. They stay null until a tab's fragment is
     * created. Fragments that FragmentManager restores after recreation never pass through
     * getItem, so their fields stay null and the add, update and move methods skip them.
     */
    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        // Each fragment receives optionSelect under "OPTION" and its status id under "status".
        bundle.putInt("OPTION", optionSelect);
        bundle.putInt("status", option[position]);

        switch (position) {
            case 0:
                fragmentPendign = new ReviewFragment();
                fragmentPendign.setArguments(bundle);
                return fragmentPendign;
            case 1:
                fragmentProcess = new ReviewFragment();
                fragmentProcess.setArguments(bundle);
                return fragmentProcess;
            case 2:
                fragmentEnd = new ReviewFragment();
                fragmentEnd.setArguments(bundle);

                return fragmentEnd;
            // Covers position 3 and any other position not matched above.
            default:
                fragmentCancel = new ReviewFragment();
                fragmentCancel.setArguments(bundle);
                return fragmentCancel;
        }
    }

    /**
     * A search sets a new adapter on the same fragment manager, which hands back the tabs it holds
     * without calling getItem; they are kept here so that the moves still reach them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ReviewFragment fragment = (ReviewFragment) super.instantiateItem(container, position);
        switch (position) {
            case 0: fragmentPendign = fragment; break;
            case 1: fragmentProcess = fragment; break;
            case 2: fragmentEnd = fragment; break;
            default: fragmentCancel = fragment; break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Drawable image = context.getResources().getDrawable(imageResId[position]);
        // ImageSpan needs bounds to draw, so the icon is given its intrinsic size.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // The span on character 0 replaces the first space with the icon. The remaining two spaces
        // separate the icon from the title text.
        SpannableString sb = new SpannableString("   " + context.getString(stringResId[position]));
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }


    @Override
    public int getCount() {
        return SIZE;
    }

// Methods used for assigning review to the pendign category ---------------------------------------------------------------------------------------------------------------------

    /**
     * Method for adding a created review
     * to the pendign category
     */
    public void addItemPending(Review review) {
        // The status is set to 1 even if the pending fragment does not exist yet.
        review.setStatus_id(1);

        if (!isNullFragment(fragmentPendign))
            fragmentPendign.addItem(review);
    }


    /**
     * Method for update an existing review to the pendign category
     */
    public void updatePending(Review review, int position) {
        if (!isNullFragment(fragmentPendign))
            fragmentPendign.updateItem(review, position);
    }


    //  Methods used for moving reviews ---------------------------------------------------------------------------------------------------------------------

    /**
     * Method for moving review from pending category to process category
     */
    public void movePendingToPrecess(Review review, int position) {

        // Every move removes the review by position from the source, then adds it to the target.
        // Each side is skipped independently when its fragment is null. A review can therefore be
        // removed without being added anywhere, and the status id changes only when the target
        // exists.
        if (!isNullFragment(fragmentPendign)) {
            fragmentPendign.removeItem(position);
        }

        if (!isNullFragment(fragmentProcess)) {
            review.setStatus_id(2);
            fragmentProcess.addItem(review);
        }

    }

    /**
     * Method for moving review from pending category to end category
     */
    public void movePendingToEnd(Review review, int position) {

        if (!isNullFragment(fragmentPendign)) {
            fragmentPendign.removeItem(position);
        }

        if (!isNullFragment(fragmentEnd)) {
            review.setStatus_id(3);
            fragmentEnd.addItem(review);

        }
    }

    /**
     * Method for moving review from process category to end category
     */
    public void moveProcessToEnd(Review review, int position) {

        if (!isNullFragment(fragmentProcess)) {
            fragmentProcess.removeItem(position);
        }

        if (!isNullFragment(fragmentEnd)) {
            review.setStatus_id(3);
            fragmentEnd.addItem(review);
        }
    }


    /**
     * Method for update an existing review to the end category
     */
    public void updateEnd(Review review, int position) {
        if (!isNullFragment(fragmentEnd))
            fragmentEnd.updateItem(review, position);
    }

    /**
     * Method for moving review from pending category to cancel category
     */
    public void movePendingToCancel(Review review, int position) {

        if (!isNullFragment(fragmentPendign)) {
            fragmentPendign.removeItem(position);
        }

        if (!isNullFragment(fragmentCancel)) {
            review.setStatus_id(4);
            fragmentCancel.addItem(review);
        }

    }

    /**
     * Method for moving review from process category to cancel category
     */
    public void moveProcessToCancel(Review review, int position) {

        if (!isNullFragment(fragmentProcess)) {
            fragmentProcess.removeItem(position);
        }

        if (!isNullFragment(fragmentCancel)) {
            review.setStatus_id(4);
            fragmentCancel.addItem(review);
        }

    }

    /**
     * Method for moving review from cancel category to pending category
     */
    public void moveCancelToPending(Review review, int position) {

        if (!isNullFragment(fragmentCancel)) {
            fragmentCancel.removeItem(position);
        }

        if (!isNullFragment(fragmentPendign)) {
            review.setStatus_id(1);
            fragmentPendign.addItem(review);
        }

    }

    /**
     * Method for moving review from cancel category to process category
     */
    public void moveCancelToProcess(Review review, int position) {

        if (!isNullFragment(fragmentCancel)) {
            fragmentCancel.removeItem(position);
        }

        if (!isNullFragment(fragmentProcess)) {
            review.setStatus_id(2);
            fragmentProcess.addItem(review);
        }

    }


    /**
     * Method for validating whether a
     * review fragment is null
     */
    private boolean isNullFragment(ReviewFragment reviewFragment) {
        // True when the fragment for that tab has not been instantiated yet.
        return reviewFragment == null ? true : false;
    }


}
