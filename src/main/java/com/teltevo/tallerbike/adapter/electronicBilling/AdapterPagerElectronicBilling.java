/*
 * Supplies three tabs of ElectroniBillingFragment for all, accepted and rejected documents, and
 * keeps a reference to the fragment it last created for each tab. Each fragment gets its filter
 * (document type, date range and state) as arguments when created. search() later pushes a new
 * filter into whichever of those fragments exist. Tab titles are built from an icon followed by a
 * label.
 */
package com.teltevo.tallerbike.adapter.electronicBilling;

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
import com.teltevo.tallerbike.fragment.ElectroniBillingFragment;

public class AdapterPagerElectronicBilling extends FragmentPagerAdapter {

    private Context context;
    private ElectroniBillingFragment fragmentAll, fragmentAccepted, fragmentRejected;
    /**
     * Set only in the constructor; getItem puts these values into every fragment it creates.
     */
    private int documentType;
    private String startDate, endDate;

    /**
     * Must match the length of the icon and label arrays, since getPageTitle indexes them by
     * position.
     */
    private final int SIZE=3;
    private int[] imageResId={R.drawable.ic_listing_option_white,R.drawable.ic_check_white,R.drawable.ic_close_white};
    private int[] stringResId={R.string.all,R.string.accepted,R.string.rejected};
    private int[] option={0,1,2};

    public AdapterPagerElectronicBilling(FragmentManager fm, Context context,int documentType, String startDate, String endDate) {
        super(fm);
        this.context = context;
        this.documentType = documentType;
        this.startDate = startDate;
        this.endDate = endDate;

    }

    // state_id: 1 = accepted, 0 = rejected, -1 = all
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("document_type_id", documentType);
        bundle.putString("start_date", startDate);
        bundle.putString("end_date", endDate);
        // Any position other than 1 or 2 falls to the default and builds the "all" tab.
        switch (position){
            case 1:
                bundle.putInt("state_id", 1);
                // The field is replaced with the new fragment, so search() later reaches the most
                // recently created accepted tab.
                fragmentAccepted = new ElectroniBillingFragment();
                fragmentAccepted.setArguments(bundle);
                return fragmentAccepted;
            case 2:
                bundle.putInt("state_id", 0);
                fragmentRejected = new ElectroniBillingFragment();
                fragmentRejected.setArguments(bundle);
                return fragmentRejected;
            default:
                bundle.putInt("state_id", -1);
                fragmentAll = new ElectroniBillingFragment();
                fragmentAll.setArguments(bundle);
                return fragmentAll;
        }
    }

    @Override
    public int getCount() {
        // Fixed at three tabs regardless of data.
        return SIZE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes both resource arrays, so it must be in the range 0 to 2.
        Drawable image = context.getResources().getDrawable(imageResId[position]);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // The leading spaces give room for the icon: the span below covers only the first
        // character, leaving two spaces between icon and label.
        SpannableString sb = new SpannableString("   " + context.getString(stringResId[position]));
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        // Replaces character 0 with the icon, aligned to the text's bottom; EXCLUSIVE_EXCLUSIVE
        // keeps the span from growing over text inserted at its edges.
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Only tabs whose fragment has been created are updated; null ones are skipped. Each tab gets
     * fresh arguments with its own state_id, and then its search is called. A tab whose view the
     * pager has destroyed searches with those arguments when its view is made again.
     */
    public void search(int documentType, String startDate, String endDate) {
        if (fragmentAccepted != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("document_type_id", documentType);
            bundle.putString("start_date", startDate);
            bundle.putString("end_date", endDate);
            // Each tab's bundle carries its own state_id, matching what getItem gave it, so only
            // the date and type filter change.
            bundle.putInt("state_id", 1);
            fragmentAccepted.setArguments(bundle);
            // search is called directly only when the fragment has a view; otherwise the new
            // arguments alone carry the filter.
            if (fragmentAccepted.getView() != null)
                fragmentAccepted.search(documentType, startDate, endDate);
        }
        if (fragmentRejected != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("document_type_id", documentType);
            bundle.putString("start_date", startDate);
            bundle.putString("end_date", endDate);
            bundle.putInt("state_id", 0);
            fragmentRejected.setArguments(bundle);
            if (fragmentRejected.getView() != null)
                fragmentRejected.search(documentType, startDate, endDate);
        }
        if (fragmentAll != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("document_type_id", documentType);
            bundle.putString("start_date", startDate);
            bundle.putString("end_date", endDate);
            bundle.putInt("state_id", -1);
            fragmentAll.setArguments(bundle);
            if (fragmentAll.getView() != null)
                fragmentAll.search(documentType, startDate, endDate);
        }
    }

}
