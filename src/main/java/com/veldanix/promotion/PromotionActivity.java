/*
 * Full-screen screen that shows a promotion image from a temporary file path passed in the intent.
 * The image is scaled to fit within 90% of the display, keeps its aspect ratio and is centred.
 * Tapping the image or the validate button opens the store for the package name from the intent
 * and finishes the activity. The close button and the back key finish it with a fade-out. Both
 * buttons are square, an eighth of the fitted width, and sit at the bottom-left and bottom-right
 * corners of the image area.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PromotionActivity extends Activity {
	
	private String packageName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		
		String tmpImagePath = getIntent().getStringExtra("com.veldanix.EXTRA_TMP_IMAGE_PATH");
		packageName = getIntent().getStringExtra("com.veldanix.EXTRA_PACKAGE_NAME");
		assert(tmpImagePath != null && packageName != null);
		
		ImageView banner = findViewById(R.id.banner);
		
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        
        // image should fit 90% of screen
        double fitRatio = 0.9;
        int bestFitWidth = (int)(width * fitRatio);
        int bestFitHeight = (int)(height * fitRatio);
        
        Log.d("Test", "path: "+tmpImagePath);
		Bitmap bitmap = Utils.getBitmap(tmpImagePath);
		if(bitmap != null) {
			banner.setImageBitmap(bitmap);

            // keep aspect ratio and fit our screen

	        // image ratio is higher than device screen
			if((float)bestFitWidth * bitmap.getHeight() / bitmap.getWidth() < bestFitHeight) {
                bestFitHeight = (int)((float)bestFitWidth * bitmap.getHeight() / bitmap.getWidth());
	        }
			else {
	        	bestFitWidth = (int)((float)bestFitHeight * bitmap.getWidth() / bitmap.getHeight());
	        }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bestFitWidth, bestFitHeight);
            layoutParams.gravity = Gravity.TOP;
            // Half the leftover space on each axis centres the image; the TOP gravity makes
            // topMargin count from the top edge.
            layoutParams.leftMargin = (width - bestFitWidth) / 2;
	        layoutParams.topMargin = (height - bestFitHeight) / 2;
			banner.setLayoutParams(layoutParams);
		}
		
		OnClickListener onClickOpenStore = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openStore();				
			}
		};
		
		banner.setOnClickListener(onClickOpenStore);

        // Close button
        ImageView imgView = findViewById(R.id.closeBtn);
        // When no bitmap was decoded, the buttons are placed against the unadjusted 90% box.
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(bestFitWidth / 8, bestFitWidth / 8);
        buttonLayoutParams.gravity = Gravity.BOTTOM;
        buttonLayoutParams.leftMargin = (width - bestFitWidth) / 2;
        // With BOTTOM gravity this margin lines the button up with the lower edge of the image.
        buttonLayoutParams.bottomMargin = (height - bestFitHeight) / 2;
        imgView.setLayoutParams(buttonLayoutParams);

        // Close Button
        OnClickListener onClickClose = new OnClickListener() {
            public void onClick(View v) {
                back();
            }
        };
        imgView.setOnClickListener(onClickClose);


        // Validate Button
        imgView = findViewById(R.id.validateBtn);
        buttonLayoutParams = new FrameLayout.LayoutParams(bestFitWidth / 8, bestFitWidth / 8);
        buttonLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        buttonLayoutParams.rightMargin = (width - bestFitWidth) / 2;
        buttonLayoutParams.bottomMargin = (height - bestFitHeight) / 2;
        imgView.setLayoutParams(buttonLayoutParams);

        // Validate Button
        OnClickListener onClickValidate = new OnClickListener() {
            public void onClick(View v) {
                openStore();
            }
        };
        imgView.setOnClickListener(onClickValidate);

	}
	
	private void openStore() {
		Utils.openStore(this, packageName);
		// Finishing after launching the store removes the promotion from the back stack.
		finish();
	}
	
	private void back() {
		finish();
		// Called right after finish: 0 gives the next screen no entering animation, while this
		// screen fades out.
		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.fade_out);
	}
}
