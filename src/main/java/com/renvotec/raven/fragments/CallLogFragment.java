/*
 * Lists call logs of one kind, chosen by the "type" argument, and turns row actions into calls or
 * deletions. CallsAdapter receives this fragment as its ClickCallBack and reports each action
 * through callBack(Object, int), where the int selects an audio call, a video call or, for any
 * other value, the row position to delete. Calls are started by launching VideoActivity with a
 * bundle; deletions go through a confirmation dialog and the delete endpoint before the row is
 * removed locally.
 */
package com.renvotec.raven.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.renvotec.raven.R;
import com.renvotec.raven.apis.Apis;
import com.renvotec.raven.calls.activity.VideoActivity;
import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.fragments.adapters.CallsAdapter;
import com.renvotec.raven.interfaces.ClickCallBack;
import com.renvotec.raven.interfaces.VolleyCallBack;
import com.renvotec.raven.managers.PrefManager;
import com.renvotec.raven.model.CallLogResponse;
import com.renvotec.raven.utils.AlertUtils;
import com.renvotec.raven.utils.Utils;

import org.json.JSONObject;

public class CallLogFragment extends BaseFragment implements ClickCallBack {

    private String type;
    private RecyclerView rvCalls;
    private CallsAdapter adapter;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_log, container, false);
        initViews(view);
        setValues();
        return view;
    }

    public static CallLogFragment getInstance() {
        return new CallLogFragment();
    }

    @Override
    protected void initViews(View v) {
        rvCalls = v.findViewById(R.id.rvCalls);
        setListeners();
        super.initViews(v);
    }

    @Override
    protected void setValues() {
        // getInstance sets no arguments, so whoever creates this fragment must supply a Bundle
        // with a "type" string before it is shown, or getArguments returns null here.
        type = getArguments().getString("type");
        setAdapter();
        super.setValues();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    private void setAdapter() {
        // The adapter receives the type and this fragment as its click callback, and the
        // RecyclerView lays its rows out in a vertical linear list.
        adapter = new CallsAdapter(type, this);
        rvCalls.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCalls.setAdapter(adapter);
    }

    @Override
    public void callBack() {

    }

    @Override
    public void callBack(Object object, int type) {
        // The object is cast to a call log entry; for example a value equal to
        // Constants.VIDEO_CALL starts a video call to that entry's number, while 4, if it matches
        // neither constant, asks to delete the row at position 4.
        CallLogResponse.DataBeans.CallLogs model = (CallLogResponse.DataBeans.CallLogs) object;
        if (type == Constants.AUDIO_CALL) {
            performCall(Constants.AUDIO_CALL, model);
        } else if (type == Constants.VIDEO_CALL) {
            performCall(Constants.VIDEO_CALL, model);
        } else {
            showDeleteMessageAlert(model, type);
        }
    }

    private void performCall(int type, CallLogResponse.DataBeans.CallLogs model) {
        Bundle bundle = new Bundle();
        bundle.putInt("call_type", type);
        bundle.putString("call_connect_type", "make_call");
        // The display name is derived from the number by Utils.getName, and an empty picture is
        // passed.
        bundle.putString("call_name", Utils.getName(model.getNumber()));
        bundle.putString("receiver_number", model.getNumber());
        bundle.putString("call_picture", "");
        startNewActivity(VideoActivity.class, bundle);
    }

    private void showDeleteMessageAlert(final CallLogResponse.DataBeans.CallLogs model, final int position) {
        AlertUtils.showAlert(getActivity(), "Alert !", "Do you want to delete this message ?", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteCall(model, position);
            }
        });
    }

    private void deleteCall(CallLogResponse.DataBeans.CallLogs model, final int position) {
        String token = PrefManager.getInstance().getString("token");
        Apis.User.deleteLogs(getActivity(), true, token, model.getId(), new VolleyCallBack.JSONResponse() {
            @Override public void onResponse(JSONObject response, String apiName) {
                try {
                    // The row is removed only when the response's "success" field is true; a
                    // missing field makes getBoolean throw a JSONException, which is just logged.
                    if (response.getBoolean("success")) {
                        adapter.getCallLogs().remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures and offline reports are ignored, so the row simply stays in the list.
            @Override public void onErrorResponse(VolleyError error, String apiName) {

            }

            @Override public void onErrorMessage(String message) {

            }

            @Override public void isConnected(boolean isConnected, String apiName) {

            }
        });
    }

}
