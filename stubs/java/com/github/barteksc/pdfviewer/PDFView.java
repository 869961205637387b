/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer, not served here; it renders
 * pages with a native PDF library): load() opens the asset and the view shows the document's name
 * in place of its pages. The display options are accepted and ignored.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private static final String TAG = "PDFView";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String documentName = "";

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public void setScrollBar(ScrollBar scrollBar) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(documentName, getPaddingLeft() + paint.getTextSize(), getPaddingTop() + 2 * paint.getTextSize(), paint);
    }

    public class Configurator {

        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public void load() {
            // Opening the asset only checks that it exists; the stream is closed unread, whereas
            // the library decodes and renders the PDF.
            try (InputStream in = getContext().getAssets().open(assetName)) {
                documentName = assetName;
            } catch (IOException e) {
                Log.e(TAG, "load pdf error", e);
            }
            invalidate();
        }
    }
}
