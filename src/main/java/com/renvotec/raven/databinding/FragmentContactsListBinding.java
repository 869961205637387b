/*
 * Binds the contacts list layout: the search field and the invite-friends label are found by id
 * once, when the binding is constructed, and stay fixed afterwards.
 */
package com.renvotec.raven.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvotec.raven.R;

public class FragmentContactsListBinding extends PlainBinding {
    public final EditText etSearch;
    public final TextView tvInviteFriends;

    public FragmentContactsListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        etSearch = root.findViewById(R.id.etSearch);
        tvInviteFriends = root.findViewById(R.id.tvInviteFriends);
    }
}
