/*
 * A text view that loads its typeface from a bundled font asset, chosen by the layout's
 * android:fontFamily attribute.
 */
package com.renvotec.raven.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MessageTextView extends TextView {
    private static final String androidNS="http://schemas.android.com/apk/res/android";
    public MessageTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        // Reads the raw attribute string, so a value of "Roboto" loads fonts/Roboto.ttf; without
        // the attribute, AlegreyaSans-Light is used.
        String mCustomFont = attrs.getAttributeValue(androidNS, "fontFamily");
        if(mCustomFont==null)
            mCustomFont = "AlegreyaSans-Light";
        // Each instance creates a new Typeface from assets, and a name with no matching file makes
        // createFromAsset throw.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + mCustomFont + ".ttf"));
    }
}
