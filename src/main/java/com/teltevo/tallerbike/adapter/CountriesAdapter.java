/*
 * Shows countries in a spinner, using the platform's simple dropdown row for both the closed
 * spinner and its open list, with the text the base adapter sets replaced by the country's name.
 */
package com.teltevo.tallerbike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltevo.tallerbike.model.country.Country;

import java.util.List;

/**
 * Spinner adapter over the country list: each row shows the country's name.
 */
public class CountriesAdapter extends ArrayAdapter<Country> {

    public CountriesAdapter(Context context, List<Country> countries) {
        super(context, android.R.layout.simple_spinner_dropdown_item, countries);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class inflates or reuses the row; the cast holds because that platform row is a
        // CheckedTextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The open list's rows get the same name text as the closed view.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
