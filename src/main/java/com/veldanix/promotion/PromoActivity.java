/*
 * Keeps one shared object that, given an Android context, either opens a social page or loads a
 * promotion campaign and shows it if one is available. setContext must be called before
 * showFacebook or showAds, and showAds needs that context to be an Activity. The _promotion field
 * holds the Promotion while it loads and is cleared once loading succeeds or fails.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PromoActivity {

	private static PromoActivity instance = null;
	
	Promotion _promotion;
	
	public PromoActivity()
	{
		// Each construction replaces the shared reference, so instance() returns the most recently
		// built object.
		instance = this;
	}
	
	public static PromoActivity instance()
	{
		if (instance==null)
			instance = new PromoActivity();
			
		return instance;
	}
	
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void showFacebook()
	{
		// open the page in the fb app, fall back to the browser
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplegames")));
        }
	}
	
	public void showAds()
	{
		// The cast throws ClassCastException if setContext was given a non-Activity context.
		final Activity act = (Activity)context;
		
		_promotion = new Promotion(act);
		
		_promotion.setListener(new Promotion.Listener() {
			
			@Override
			public void onPromotionLoaded(final Promotion promotion) {
				
				// Showing is posted to the activity's UI thread because view work must run there.
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (promotion.hasPromotion()) {
							//show promotion if there is
							promotion.show();
						}
						
						// The reference is dropped after the check, whether or not anything was
						// shown.
						_promotion = null;
					}
				});
			}
			
			@Override
			public void onPromotionFailedToLoad(Promotion promotion, int errorCode) {
				
				_promotion = null;
				
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
		});
		
		//finally call loadCampaign with the campaign url
		_promotion.loadCampaign("http://promo.example/iphone/pushnotification/interstitiel_android.php?app=spikerun");
	}
}
