/*
 * Stand-in for com.github.barteksc.pdfviewer.ScrollBar (AndroidPdfViewer, not served here): a
 * plain view, since the stand-in PDFView has no pages to scroll.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScrollBar extends View {

    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
