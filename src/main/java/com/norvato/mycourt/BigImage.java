/*
 * Shows the bitmap held in the static pendingBitmap in a zoomable, pannable
 * SubsamplingScaleImageView, with a back button that closes the screen.
 */
package com.norvato.mycourt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class BigImage extends AppCompatActivity {
ImageView backButton;
/**
 * Read only once, in onCreate. If it is null when the screen opens, the image view stays empty.
 */
public static Bitmap pendingBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_image);

        SubsamplingScaleImageView imageView =  findViewById(R.id.bigImage);
        backButton = findViewById(R.id.imgBack);
        // Keeps the back button drawn above the full-screen image view so it can still be tapped.
        backButton.bringToFront();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (pendingBitmap != null) {
            imageView.setImage(ImageSource.bitmap(pendingBitmap));
        }
    }
}
