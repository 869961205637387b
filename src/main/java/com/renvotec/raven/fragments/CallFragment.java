/*
 * Fetches the user's call logs from the server, stores them in the CachedData.CallLog singleton
 * and then builds the tabbed pager through setAdapter. onCreateView runs initViews, setListeners,
 * setValues (which starts the fetch) and setTranslations in that order, so the views exist before
 * the request or the translations touch them. The delete-all link asks for confirmation, calls the
 * delete endpoint and empties both cached lists before rebuilding the pager. Network failures are
 * reported by snackbars, and the retry buttons call the same request method again.
 */
package com.renvotec.raven.fragments;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.cache.CachedData;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.databinding.FragmentCallsBinding;
import com.renvotec.raven.fragments.adapters.CallsPagerAdapter;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.utils.AlertUtils;
import com.renvotec.raven.utils.JsonTranslator;
import com.renvotec.raven.utils.Utils;

import org.json.JSONObject;

public class CallFragment extends BaseFragment {

    private TextView tvDeleteAll;
    private TabLayout tblCalls;
    private ViewPager vpCalls;
    private FragmentCallsBinding binding;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding =
                DataBindingUtil
                        .inflate(inflater, R.layout.fragment_calls, container, false);
        View view = binding.getRoot();
        initViews(view);
        setListeners();
        setValues();
        setTranslations();
        return view;
    }

    public static CallFragment getInstance() {
        return new CallFragment();
    }

    @Override
    protected void initViews(View v) {
        tvDeleteAll = v.findViewById(R.id.tvDeleteAll);
        tblCalls = v.findViewById(R.id.tblCalls);
        vpCalls = v.findViewById(R.id.vpCalls);
        super.initViews(v);
    }

    @Override
    protected void setValues() {
        // The request is asynchronous; the pager stays without an adapter until a response
        // arrives.
        getCallLogs();
        super.setValues();
    }

    @Override
    protected void setListeners() {
        tvDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert();
            }
        });
        super.setListeners();
    }

    private void showAlert() {
        // Nothing is deleted until the user confirms; the listener sends the request and then
        // dismisses the dialog.
        AlertUtils.showAlert(getActivity(), "Alert !", "Do you want to delete all call logs ?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCallLogs();
                        dialogInterface.dismiss();
                    }
                });
    }

    private void deleteCallLogs() {
        // The session token is read from the "token" preference on each call, so a retry picks up
        // whatever is stored at that moment.
        String token = PrefManager.getInstance().getString("token");
        Apis.User.deleteAllLogs(getActivity(), true, token, new VolleyCallBack.JSONResponse() {
            @Override
            public void onResponse(JSONObject response, String apiName) {
                try {
                    // Both cached lists are cleared in place and the pager is rebuilt; any
                    // exception thrown here is only logged, leaving the pager as it was.
                    CachedData.CallLog.getInstance().getCallLogs().clear();
                    CachedData.CallLog.getInstance().getMissedCalls().clear();
                    setAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void isConnected(boolean isConnected, String apiName) {
                // getString needs the fragment to be attached to an activity and throws otherwise,
                // so callbacks arriving after the fragment is removed are ignored.
                if (!isAdded()) return;
                // The infinite snackbar stays until the user taps retry, which reissues the whole
                // delete request.
                Utils.SnackBarMessage
                        .showSnackBarInfinite(parentLayout, getString(R.string.no_internet),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteCallLogs();
                                    }
                                });
            }

            @Override public void onErrorMessage(String message) {
                if (!isAdded()) return;
                // Unlike the other failures this one offers no retry, and the server's message is
                // not shown.
                Utils.SnackBarMessage.showSnackBarLong(parentLayout,
                        getString(R.string.something_went_wrong));
            }

            @Override
            public void onErrorResponse(VolleyError error, String apiName) {
                if (!isAdded()) return;
                Utils.SnackBarMessage
                        .showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteCallLogs();
                                    }
                                });

            }
        });
    }

    private void getCallLogs() {
        String token = PrefManager.getInstance().getString("token");
        Apis.User.getCallLogs(getActivity(), true, token, new VolleyCallBack.JSONResponse() {
            @Override
            public void onResponse(JSONObject response, String apiName) {
                try {
                    // The raw JSON is converted to CallLogResponse; only when its success flag is
                    // true are the logs cached and the pager built, so a false flag leaves the
                    // screen without tabs.
                    CallLogResponse callLogResponse =
                            JsonTranslator.getInstance().parse(response.toString(), CallLogResponse.class);
                    if (callLogResponse.isSuccess()) {
                        CachedData.CallLog.getInstance()
                                .setCallLogs(callLogResponse.getData().getCalllogs());
                        setAdapter();
                    }
                } catch (Exception e) {
                    // If parsing or caching throws, the pager is still built, so the tabs show
                    // whatever the cache already held.
                    setAdapter();
                    e.printStackTrace();
                }
            }

            @Override
            public void isConnected(boolean isConnected, String apiName) {
                if (!isAdded()) return;
                // Reported at once, maybe before this view is attached, so the snackbar goes to
                // the activity's fragment container.
                Utils.SnackBarMessage
                        .showSnackBarInfinite(getActivity().findViewById(R.id.parentLayout), getString(R.string.no_internet),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getCallLogs();
                                    }
                                });
            }

            @Override public void onErrorMessage(String message) {
                if (!isAdded()) return;
                Utils.SnackBarMessage.showSnackBarLong(parentLayout,
                        getString(R.string.something_went_wrong));
            }

            @Override
            public void onErrorResponse(VolleyError error, String apiName) {
                if (!isAdded()) return;
                // Retry calls getCallLogs again, which reads the token afresh and repeats the full
                // fetch.
                Utils.SnackBarMessage
                        .showSnackBarInfinite(parentLayout, getString(R.string.something_went_wrong),
                                getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getCallLogs();
                                    }
                                });

            }
        });
    }

    private void setAdapter() {
        // Links the tab strip to the pager, then installs a fresh CallsPagerAdapter on each call
        // instead of updating the old one; the child fragment manager is used because the pages
        // are nested inside this fragment.
        tblCalls.setupWithViewPager(vpCalls);
        vpCalls.setAdapter(new CallsPagerAdapter(getChildFragmentManager()));
    }
    private void setTranslations() {
        // Only the delete-all label is translated; the confirmation text in showAlert is fixed
        // English.
        binding.tvDeleteAll.setText(PrefManager.getInstance().getLanguageValue(Constants.KEY_DELETE_ALL));

    }

}
