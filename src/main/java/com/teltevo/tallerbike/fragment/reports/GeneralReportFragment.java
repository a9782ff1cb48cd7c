/*
 * Hosts a two-tab report screen for one report type, date range and currency. Arguments carry the
 * report option, the start and end dates as strings, and a Currency object, and onCreate reads
 * them. onCreateView parses the dates with the MySQL pattern and hands everything to a
 * SectionsPagerAdapterSeeMore, whose pages are wired to a ViewPager and a TabLayout.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

public class GeneralReportFragment extends Fragment {
    private int option;
    private String startDate, endDate;
    private Currency currency;

    private ViewPager mViewPager;
    private SectionsPagerAdapterSeeMore pagerAdapterSeeMore;
    private TabLayout tabLayout;
    private Date start_date;
    private Date end_date;

    public static GeneralReportFragment newInstance(int OPTION, String start_date, String end_date, Currency currency) {
        Bundle args = new Bundle();
        args.putInt("OPTION", OPTION);
        args.putString("start_date", start_date);
        args.putString("end_date", end_date);
        // The key "currency_id" holds the whole serialized Currency object, and onCreate reads it
        // back under the same key.
        args.putSerializable("currency_id", currency);
        GeneralReportFragment fragment = new GeneralReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            option = getArguments().getInt("OPTION");
            startDate = getArguments().getString("start_date");
            endDate = getArguments().getString("end_date");
            currency = (Currency) getArguments().getSerializable("currency_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_report, container, false);

        // The strings are parsed on every view creation so the pager always receives Date objects;
        // the pages format them back into strings for their requests.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate);

        // The child fragment manager is used because the report pages live inside this fragment.
        pagerAdapterSeeMore = new SectionsPagerAdapterSeeMore(getChildFragmentManager(), option, start_date, end_date, currency, getContext());
        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.setAdapter(pagerAdapterSeeMore);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs1);
        // Tabs are created from the pager's pages and take their icon-and-text titles from
        // getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }
}
