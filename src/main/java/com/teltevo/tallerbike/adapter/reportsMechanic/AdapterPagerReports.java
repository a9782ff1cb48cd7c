/*
 * Supplies a two-page pager for a mechanic's reports. Position 0 is always the graphic fragment,
 * and position 1 is a list fragment chosen by option. getItem gives every page a Bundle with the
 * date range, mechanic id, option and Currency, and stores each new fragment in its own field.
 * update later walks those fields, checking each for null, and calls getMechanicChart on whichever
 * were created, so a new range reaches pages already built. Tab titles are spans that draw an icon
 * before the label text.
 */
package com.teltevo.tallerbike.adapter.reportsMechanic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.fragment.reportsMechanic.GeneratedMoneyListFragment;
import com.teltevo.tallerbike.fragment.reportsMechanic.MechanciPaymentFragment;
import com.teltevo.tallerbike.fragment.reportsMechanic.MechanicCommissionFragment;
import com.teltevo.tallerbike.fragment.reportsMechanic.OrderTimeListFragment;
import com.teltevo.tallerbike.fragment.reportsMechanic.ReportsMechanicGraphicFragment;
import com.teltevo.tallerbike.fragment.reportsMechanic.ReportsMechanicListFragment;
import com.teltevo.tallerbike.fragment.reportsMechanic.ServiceTimeListFragment;
import com.teltevo.tallerbike.model.currency.Currency;

/**
 * Adaptador para crear dos pestañas de reportes
 */

public class AdapterPagerReports extends FragmentPagerAdapter {

    /**
     * Range put into each page's bundle. update receives its own dates and does not write them
     * here, so a fragment built after an update still gets the constructor's range.
     */
    private String startDate, endDate;
    /**
     * REVIEW_PENDING is 0 and only offsets the case labels in getItem, so REVIEW_PENDING + 0 is
     * position 0.
     */
    private final int SIZE = 2, REVIEW_PENDING = 0;
    /**
     * option decides both which list fragment getItem builds for page 1 and which branch of update
     * runs. Options 1, 3, 5, 6 and 7 have their own fragments, and anything else falls to
     * ReportsMechanicListFragment.
     */
    private int mechanicId, option;

    private Context context;
    private Currency currency;

    //method get count
    @Override
    public int getCount() {
        return SIZE;
    }

    /**
     * Icon and label arrays are indexed by tab position in getPageTitle, so each needs SIZE
     * entries.
     */
    private int[] imageResId = {R.drawable.ic_reports_white,R.drawable.ic_listing_option_white};
    private int[] stringResId = {R.string.graphic, R.string.list};
    private int[] optionVec = {REVIEW_PENDING +1,REVIEW_PENDING +2};

    /**
     * Last fragment created for each slot. All start null, and update refreshes only the ones
     * getItem actually built.
     */
    private ReportsMechanicGraphicFragment reportsMechanicGraphicFragment;
    private ReportsMechanicListFragment reportsMechanicListFragment;
    private MechanicCommissionFragment mechanicCommissionFragment;
    private MechanciPaymentFragment mechanciPaymentFragment;
    private OrderTimeListFragment orderTimeListFragment;
    private GeneratedMoneyListFragment generatedMoneyListFragment;
    private ServiceTimeListFragment serviceTimeListFragment;

    /**
     * context is kept for getPageTitle, which loads drawables and strings from it.
     */
    public AdapterPagerReports(FragmentManager fm, String start_date,
                               String end_date, int mechanicId, int option, Currency currency,
                               Context context) {
        super(fm);
        this.startDate = start_date;
        this.endDate = end_date;
        this.mechanicId = mechanicId;
        this.option = option;
        this.currency = currency;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The same keys go to every page; "currency_id" carries the whole serialized Currency
        // object rather than a number.
        Bundle bundle = new Bundle();
        bundle.putString("start_date", startDate);
        bundle.putString("end_date", endDate);
        bundle.putInt("mechanic_id", mechanicId);
        bundle.putInt("OPTION",option);
        bundle.putSerializable("currency_id", currency);
        switch (position){
            case REVIEW_PENDING +0:
                reportsMechanicGraphicFragment = new ReportsMechanicGraphicFragment();
                reportsMechanicGraphicFragment.setArguments(bundle);
                return reportsMechanicGraphicFragment;

            // Any position other than 0 lands here, and with getCount returning 2 that is only
            // position 1. For example, option 5 yields OrderTimeListFragment, while option 2 or 4
            // reaches the inner default.
            default:
                switch (option) {
                    case 1:
                        serviceTimeListFragment = new ServiceTimeListFragment();
                        serviceTimeListFragment.setArguments(bundle);
                        return serviceTimeListFragment;
                    case 5:
                        orderTimeListFragment = new OrderTimeListFragment();
                        orderTimeListFragment.setArguments(bundle);
                        return orderTimeListFragment;
                    case 3:
                        generatedMoneyListFragment = new GeneratedMoneyListFragment();
                        generatedMoneyListFragment.setArguments(bundle);
                        return generatedMoneyListFragment;
                    case 6:
                        mechanciPaymentFragment = new MechanciPaymentFragment();
                        mechanciPaymentFragment.setArguments(bundle);
                        return mechanciPaymentFragment;
                    case 7:
                        mechanicCommissionFragment = new MechanicCommissionFragment();
                        mechanicCommissionFragment.setArguments(bundle);
                        return mechanicCommissionFragment;
                    default:
                        reportsMechanicListFragment = new ReportsMechanicListFragment();
                        reportsMechanicListFragment.setArguments(bundle);
                        return reportsMechanicListFragment;
                }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image = context.getResources().getDrawable(imageResId[position]);
        // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic size;
        // unset bounds would leave the icon with no area.
        image.setBounds(0,0,image.getIntrinsicWidth(),image.getIntrinsicHeight());
        // Three leading spaces: the icon span below covers the first character, and the other two
        // separate the icon from the label.
        SpannableString sb = new SpannableString("   " + context.getString(stringResId[position]));
        ImageSpan imageSpan = new ImageSpan(image,ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan,0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
    //method update
    public void update(String start_date, String end_date) {
        // The graphic page is refreshed for every option.
        if (reportsMechanicGraphicFragment != null) {
            reportsMechanicGraphicFragment.getMechanicChart(start_date, end_date);
        }

        // each case falls through to the ones below it
        switch (option) {
            // Trace: option 6 enters here and falls through every later case, so the payment,
            // service time, money, order time, commission and general list slots are all checked.
            // Option 7 checks only commission and the general list. getItem builds just the one
            // list fragment that matches option, so the other slots stay null and their calls are
            // skipped.
            case 6:
                if (mechanciPaymentFragment != null) {
                    mechanciPaymentFragment.getMechanicChart(start_date, end_date);
                }
            case 1:
                if (serviceTimeListFragment != null) {
                    serviceTimeListFragment.getMechanicChart(start_date, end_date);
                }
            case 3:
                if (generatedMoneyListFragment != null) {
                    generatedMoneyListFragment.getMechanicChart(start_date, end_date);
                }
            case 5:
                if (orderTimeListFragment != null) {
                    orderTimeListFragment.getMechanicChart(start_date, end_date);
                }
            case 7:
                if (mechanicCommissionFragment != null) {
                    mechanicCommissionFragment.getMechanicChart(start_date, end_date);
                }

            // Every option ends here. The general list fragment is non-null only when option was
            // none of 1, 3, 5, 6 or 7.
            default:
                if (reportsMechanicListFragment != null) {
                    reportsMechanicListFragment.getMechanicChart(start_date, end_date);
                }
                break;
        }
    }
}
