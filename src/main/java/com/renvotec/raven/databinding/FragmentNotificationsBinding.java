/*
 * Binds the notifications settings layout, looking up its accounts and notifications text views by
 * id once in the constructor and exposing them as final fields.
 */
package com.renvotec.raven.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.renvotec.raven.R;

public class FragmentNotificationsBinding extends PlainBinding {
    public final TextView tvAccounts;
    public final TextView tvNotifications;

    public FragmentNotificationsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tvAccounts = root.findViewById(R.id.tvAccounts);
        tvNotifications = root.findViewById(R.id.tvNotifications);
    }
}
