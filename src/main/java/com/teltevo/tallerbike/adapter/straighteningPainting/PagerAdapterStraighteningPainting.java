/*
 * Provides three tabs for one repair order to a ViewPager: observations, selected items and
 * details. The RepairOrder given to the constructor is the only state the tabs share. getItem
 * builds a new fragment for each position and passes it either the order's id or the whole order.
 * getPageTitle and getCount describe the same three positions in the same order.
 */
package com.teltevo.tallerbike.adapter.straighteningPainting;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.fragment.straighteningPainting.ItemSeleccionadosTabsFragment;
import com.teltevo.tallerbike.fragment.straighteningPainting.ObservationHistoryCarFragment;
import com.teltevo.tallerbike.fragment.straighteningPainting.RepairOrderFragment;
import com.teltevo.tallerbike.model.order.RepairOrder;

public class PagerAdapterStraighteningPainting extends FragmentPagerAdapter {
    private RepairOrder repairOrder;
    private Bundle bundle;

    /**
     * repairOrder must not be null when position 1 or 2 is built, because getItem reads it there.
     */
    public PagerAdapterStraighteningPainting(@NonNull FragmentManager fm, RepairOrder repairOrder) {
        super(fm);
        this.repairOrder = repairOrder;
        bundle=new Bundle();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position yet, so every call creates a new instance.
        switch (position) {
            case 0:
                return new ObservationHistoryCarFragment();
            case 1:
                //obtenemos el order_id y lo mandamos al fragment de items selecionados
                bundle=new Bundle();
                // Only the int id is sent under the key "order". Position 2 sends the whole
                // Serializable order under the same key, so each fragment must read that key as
                // its own type.
                bundle.putInt("order", repairOrder.getId());
                ItemSeleccionadosTabsFragment itemSeleccionadosTabsFragmentFactoring=new ItemSeleccionadosTabsFragment();
                itemSeleccionadosTabsFragmentFactoring.setArguments(bundle);
                return itemSeleccionadosTabsFragmentFactoring;
            case 2:
                bundle=new Bundle();
                bundle.putSerializable("order", repairOrder);
                RepairOrderFragment repairOrderFragmentFactoring=new RepairOrderFragment();
                repairOrderFragmentFactoring.setArguments(bundle);
                return repairOrderFragmentFactoring;
        }
        // Reached only for positions outside 0 to 2, and getCount returning 3 keeps those from
        // being requested.
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                // Titles follow the same position order as getItem. They are read through the
                // GlobalContext instance rather than through a context passed in.
                return GlobalContext.getInstance().getResources().getString(R.string.observations);
            case 1:
                return GlobalContext.getInstance().getResources().getString(R.string.selected_items);
            case 2:
                return GlobalContext.getInstance().getResources().getString(R.string.details);
        }
        return null;

    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem and getPageTitle.
        return 3;
    }
}
