/*
 * Supplies the two pages of a report screen: position 0 is a chart fragment and position 1 a list
 * fragment, both chosen by the report id. The constructor also stores the date range and currency
 * in static fields, which page fragments such as SeeMoreGraphicsActiveCreditFragment read when
 * they build their views instead of getting arguments. So an adapter must be built before its
 * pages create their views, and each new adapter overwrites these values for every page. Tab
 * titles are an icon followed by the page name.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.currency.Currency;

import java.util.Date;

public class SectionsPagerAdapterSeeMore extends FragmentPagerAdapter {
    /**
     * Report id, which selects the fragment pair in getItem.
     */
    private int id;
    private Context context;
    /**
     * Indexed by page position, parallel to stringResId: 0 is the chart tab and 1 the list tab.
     */
    private int[] imageResId = {
            R.drawable.ic_reports_white,
            R.drawable.ic_listing_option_white,
    };

    private int[] stringResId = {
            R.string.graphic,
            R.string.list
    };
    /**
     * Shared through static fields so page fragments can read them without constructor arguments;
     * the latest adapter's values win.
     */
    public static Date START_DATE;
    public static Date END_DATE;
    public static Currency CURRENCY;

    public SectionsPagerAdapterSeeMore(FragmentManager fm, int id, Date start_date, Date end_date, Currency currency, Context context) {
        super(fm);
        this.id = id;
        START_DATE = start_date;
        END_DATE = end_date;
        CURRENCY = currency;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Ids 6 and 15 share the minimum-stock pages; ids outside 1 to 15 give null for either
        // position.
        switch (position) {
            case 0:
                switch (id) {
                    case 1:
                        return new SeeMoreGraphicsOrdersTotalFragment();
                    case 2:
                        return new SeeMoreGraphicsSalesTotalFragment();
                    case 3:
                        return new SeeMoreGraphicsActiveCreditFragment();
                    case 4:
                        return new SeeMoreGraphicsPendingOrdersFragment();
                    case 5:
                        return new SeeMoreGraphicsOrderByInvoiceFragment();
                    case 6:
                    case 15:
                        return new SeeMoreGraphicsMinStockFragment();
                    case 7:
                        return new SeeMoreGraphicsMinStockNegativeFragment();
                    case 8:
                        return new SeeMoreGraphicsVehicleCareByDateFragment();
                    case 9:
                        return new SeeMoreGraphicsSoldProductsFragment();
                    case 10:
                        return new SeeMoreGraphicsPopularProductFragment();
                    case 11:
                        return new SeeMoreGraphicsOrdersByStepFragment();
                    case 12:
                        return new SeeMoreGraphicsFrequentServicesFragment();
                    case 13:
                        return new SeeMoreGraphicsMechanicalPerformanceFragment();
                    case 14:
                        return new SeeMoreGraphicsCreditByClientFragment();
                }
            case 1:
                switch (id) {
                    case 1:
                        return new SeeMoreListOrdersTotalFragment();
                    case 2:
                        return new SeeMoreListSalesTotalFragment();
                    case 3:
                        return new SeeMoreListActiveCreditFragment();
                    case 4:
                        return new SeeMoreListPendingOrdersFragment();
                    case 5:
                        return new SeeMoreListOrderByInvoiceFragment();
                    case 6:
                    case 15:
                        return new SeeMoreListMinStockFragment();
                    case 7:
                        return new SeeMoreListMinStockNegativeFragment();
                    case 8:
                        return new SeeMoreListVehicleCareByDateFragment();
                    case 9:
                        return new SeeMoreListSoldProductsFragment();
                    case 10:
                        return new SeeMoreListPopularProductsFragment();
                    case 11:
                        return new SeeMoreListOrdersByStepFragment();
                    case 12:
                        return new SeeMoreListFrequentServicesFragment();
                    case 13:
                        return new SeeMoreListMechanicalPerformanceFragment();
                    case 14:
                        return new SeeMoreListCreditByClientFragment();
                }
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        Drawable image = context.getResources().getDrawable(imageResId[position]);
        // An ImageSpan draws its drawable inside these bounds, so the icon's intrinsic size is set
        // here.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // The three leading spaces leave room for the icon: the span below replaces the first one
        // and the other two pad the text; position 1, for example, shows ic_listing_option_white
        // followed by the list string.
        SpannableString sb = new SpannableString("   " + context.getString(stringResId[position]));
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        // The span covers only character 0, one of the padding spaces, so no title text is hidden.
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
