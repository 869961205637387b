/*
 * Shows a bottom sheet with copy and delete buttons for one item. The caller sets model and
 * position before showing it. A click passes the button's name, the model and the position to the
 * hosting context, then closes the sheet. The host context must implement MessageDialogListener,
 * or onAttach throws.
 */
package com.renvotec.raven.calls.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvotec.raven.R;

public class MessageBottomDialog extends BottomSheetDialogFragment {
    Button btnCopy, btnDelete;
    /**
     * Set by the caller before showing, and passed back unchanged on a click.
     */
    public int position;
    public Object model;
    /**
     * Assigned in onAttach, which runs before onCreateView, so it is set before either button can
     * be clicked.
     */
    private MessageDialogListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        btnCopy = (Button) v.findViewById(R.id.btnCopy);
        btnDelete = (Button) v.findViewById(R.id.btnDelete);

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button name strings "btnCopy" and "btnDelete" are what the listener must
                // match on.
                mListener.callBack("btnCopy", model, position);
                dismiss();
            }
        });


        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.callBack("btnDelete", model, position);
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (MessageDialogListener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message that names the context that lacks the interface.
            throw new ClassCastException(context.toString() + "Message Dialog Listener must be implemented");
        }
    }

    public interface MessageDialogListener {
        void callBack(String btnName, Object model, int position);
    }
}
