/*
 * Binds the channel-name dialog layout by looking up its title, group-name input, and done and
 * cancel labels once, in the constructor. The fields are final, so they keep those views for the
 * binding's lifetime; findViewById gives null for any id the layout lacks.
 */
package com.renvotec.raven.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvotec.raven.R;

public class DialogFragmentChannelNameBinding extends PlainBinding {
    public final TextView tvTitle;
    public final EditText etGroupName;
    public final TextView tvDone;
    public final TextView tvCancel;

    public DialogFragmentChannelNameBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tvTitle = root.findViewById(R.id.tvTitle);
        etGroupName = root.findViewById(R.id.etGroupName);
        tvDone = root.findViewById(R.id.tvDone);
        tvCancel = root.findViewById(R.id.tvCancel);
    }
}
