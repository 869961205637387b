/*
 * Binds the account screen layout, looking up its account and change-number text views once, when
 * the binding is constructed around the inflated root.
 */
package com.renvotec.raven.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.renvotec.raven.R;

public class FragmentAccountBinding extends PlainBinding {
    public final TextView tvAccount;
    public final TextView tvChangeNumber;

    public FragmentAccountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tvAccount = root.findViewById(R.id.tvAccount);
        tvChangeNumber = root.findViewById(R.id.tvChangeNumber);
    }
}
