package com.renvotec.raven;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.renvotec.raven.activities.adapter.ChatAdapter;

/**
 * Offers the app's two languages as translation targets for one message; a choice translates it
 * into the holder's text and closes the sheet.
 */
public class LanguagesBottomSheet extends BottomSheetDialog {

    private final String text;
    private final ChatAdapter.Holder holder;
    private final ChatAdapter adapter;

    public LanguagesBottomSheet(Context context, String text, ChatAdapter.Holder holder, ChatAdapter adapter) {
        super(context);
        this.text = text;
        this.holder = holder;
        this.adapter = adapter;
        setContentView(R.layout.bottom_sheet_languages);
        setListener(R.id.tvEnglish, "en");
        setListener(R.id.tvGreek, "el");
    }

    private void setListener(int viewId, final String code) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.translate(text, code, holder);
                dismiss();
            }
        });
    }
}
