/*
 * Shows the bundled GDPR PDF from the app's assets in a vertically swiping viewer with an attached
 * scroll bar, and moves on to WelcomeActivity when Continue is tapped.
 */
package com.renvotec.raven.activities;

import android.os.Bundle;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.ScrollBar;
import com.renvotec.raven.R;
import com.renvotec.raven.utils.Utils;

public class GDPRActivity extends BaseActivity {

    /**
     * Asset file name opened by fromAsset in setValues; it must be present in the app's assets.
     */
    public static final String GDPR_FILE="gdpr.pdf";
    
    private PDFView pdfView;
    private ScrollBar scrollBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_gdpr);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void initViews() {
        pdfView=findViewById(R.id.pdfView);
        scrollBar=findViewById(R.id.scrollBar);
        pdfView.setScrollBar(scrollBar);
        super.initViews();
    }

    @Override
    protected void setValues() {
        // Pages swipe vertically, the minimap is hidden, and annotations inside the PDF are drawn.
        pdfView.fromAsset(GDPR_FILE).swipeVertical(true).showMinimap(false).enableAnnotationRendering(true).load();
        super.setValues();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the close, so the start below still runs, and back from
                // WelcomeActivity does not return here.
                finish();
                startNewActivity(WelcomeActivity.class);
            }
        });
        super.setListeners();
    }
}
