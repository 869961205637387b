/*
 * Fills a spinner with country entries. Both the closed spinner and its drop-down rows show only
 * each entry's name, from a newly inflated row layout.
 */
package com.renvotec.raven.activities.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotec.raven.R;
import com.renvotec.raven.model.CountryCodes;

import java.util.List;

public class CountryCodesAdapter extends ArrayAdapter<CountryCodes> {

    /**
     * The same list that is passed to the ArrayAdapter superclass is read here by position.
     */
    private List<CountryCodes> countryCodes;

    public CountryCodesAdapter(@NonNull Context context, int resource, @NonNull List<CountryCodes> countryCodes) {
        super(context, resource, countryCodes);
        this.countryCodes = countryCodes;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                @NonNull ViewGroup parent) {
        // Drop-down rows and the closed spinner use one layout built by getCustomView.
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView,
                               ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // convertView is not reused, so every call inflates a new row.
        View row = inflater.inflate(R.layout.spinner_country_codes, parent, false);
        TextView tvCountry = (TextView) row.findViewById(R.id.tvCountry);
        tvCountry.setText(countryCodes.get(position).getName());
        return row;
    }
}
