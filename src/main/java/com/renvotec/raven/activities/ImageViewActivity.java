/*
 * Shows one local image file: setValues reads the path extra and Picasso loads the file, scaled to
 * fit the view. Back just finishes.
 */
package com.renvotec.raven.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.renvotec.raven.R;
import com.renvotec.raven.constants.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the downloaded chat picture named by the "path" extra.
 */
public class ImageViewActivity extends BaseActivity {

    private ImageView ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        initViews();
        setValues();
    }

    @Override
    protected void initViews() {
        ivImage = findViewById(R.id.ivImage);
        super.initViews();
    }

    @Override
    protected void setValues() {
        // fit() makes Picasso wait until the view has been measured, and centerInside keeps the
        // whole image visible. A missing extra passes null to new File, which throws.
        Picasso.get().load(new File(getIntent().getStringExtra(Constants.Bundle.PATH))).fit().centerInside().into(ivImage);
        super.setValues();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
