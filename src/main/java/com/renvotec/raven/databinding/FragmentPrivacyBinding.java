/*
 * Binds the privacy layout; its single privacy text view is found by id once, in the constructor,
 * and held in a final field.
 */
package com.renvotec.raven.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.renvotec.raven.R;

public class FragmentPrivacyBinding extends PlainBinding {
    public final TextView tvPrivacy;

    public FragmentPrivacyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tvPrivacy = root.findViewById(R.id.tvPrivacy);
    }
}
