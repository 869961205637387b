/*
 * Maps a layout resource id to a binding object built around the given inflated root view, for six
 * layouts. The class keeps no state, so one instance can answer every lookup. The other three
 * methods have fixed answers: the multi-root form and BR-id naming return null, and tag lookup
 * returns 0.
 */
package android.databinding;

import android.view.View;

import com.renvotec.raven.R;
import com.renvotec.raven.databinding.DialogFragmentChannelNameBinding;
import com.renvotec.raven.databinding.FragmentAccountBinding;
import com.renvotec.raven.databinding.FragmentCallsBinding;
import com.renvotec.raven.databinding.FragmentContactsListBinding;
import com.renvotec.raven.databinding.FragmentNotificationsBinding;
import com.renvotec.raven.databinding.FragmentPrivacyBinding;

/**
 * What the data-binding build step would generate, written by hand: DataBindingUtil creates one
 * and asks it for the binding class of each inflated layout id.
 */
public class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;

    /**
     * Compares layoutId with each R.layout id in turn, since resource ids are int constants. An id
     * for fragment_privacy, for example, builds a FragmentPrivacyBinding around view. Any id not
     * in the chain falls through to null, so callers must handle a null binding.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_account) {
            return new FragmentAccountBinding(bindingComponent, view);
        } else if (layoutId == R.layout.fragment_calls) {
            return new FragmentCallsBinding(bindingComponent, view);
        } else if (layoutId == R.layout.fragment_contacts_list) {
            return new FragmentContactsListBinding(bindingComponent, view);
        } else if (layoutId == R.layout.fragment_notifications) {
            return new FragmentNotificationsBinding(bindingComponent, view);
        } else if (layoutId == R.layout.fragment_privacy) {
            return new FragmentPrivacyBinding(bindingComponent, view);
        } else if (layoutId == R.layout.dialog_fragment_channel_name) {
            return new DialogFragmentChannelNameBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * Always returns null, so none of these layouts can be bound from more than one root view.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Every tag maps to 0, so no layout can be found by its tag here.
     */
    int getLayoutId(String tag) {
        return 0;
    }

    /**
     * Every BR id maps to null here.
     */
    String convertBrIdToString(int id) {
        return null;
    }
}
