/*
 * Full-screen view of one image, loaded through LoadImageUtil from the path given to actionView.
 * Tapping the image finishes the screen.
 */
package com.norvivik.doyao.body.i.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.util.LoadImageUtil;

/**
 * Shows one image large; a tap closes it.
 */
public class ImageViewActivity extends BaseActivity {

    /**
     * The same key is used by actionView when writing the path and by onCreate when reading it
     * back, so the two stay in step.
     */
    private static final String EXTRA_IMAGE_PATH = "imagePath";

    public static Intent actionView(Context context, String imagePath) {
        return new Intent(context, ImageViewActivity.class).putExtra(EXTRA_IMAGE_PATH, imagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc__activity_image_view);
        initTopButton(R.string.body_uc__image_view_title, R.drawable.uc__left_back, 0);
        ImageView imageView = (ImageView) findViewById(R.id.iv_image);
        // Passes a default drawable together with the path from the extra; what is shown before or
        // instead of the download is up to LoadImageUtil.
        LoadImageUtil.downPicFromNetWork(this, imageView, R.drawable.uc__defalut_user_photo,
                getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        // The listener is on the image view, so only taps on the image close the screen.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
