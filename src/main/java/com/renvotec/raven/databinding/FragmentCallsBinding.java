/*
 * Binds the calls screen layout; its only looked-up view is the delete-all label, found by id once
 * in the constructor.
 */
package com.renvotec.raven.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.renvotec.raven.R;

public class FragmentCallsBinding extends PlainBinding {
    public final TextView tvDeleteAll;

    public FragmentCallsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tvDeleteAll = root.findViewById(R.id.tvDeleteAll);
    }
}
