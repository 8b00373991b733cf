/*
 * Fetches a campaign description over HTTP on a worker thread, saves its banner to a temp file in
 * the activity's cache directory and reports the outcome to the Listener. show() then starts
 * PromotionActivity with the saved banner path and package name as extras. The listener must be
 * set before loadCampaign, because the thread calls it without a null check. The listener is also
 * called on that worker thread, not the main thread.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads a campaign, {"package": ..., "image": banner URL} or empty for none, and shows it. */
public class Promotion {

	public interface Listener {
		void onPromotionLoaded(Promotion promotion);

		void onPromotionFailedToLoad(Promotion promotion, int errorCode);
	}

	private final Activity activity;
	private Listener listener;
	private String packageName;
	private String tmpImagePath;

	public Promotion(Activity activity) {
		this.activity = activity;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadCampaign(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				try {
					status = fetch(url);
				} catch (Exception e) {
					Log.w("Promotion", url, e);
					// -1 stands for any exception, such as a network error, malformed JSON or a
					// missing key, so it never collides with an HTTP code.
					status = -1;
				}
				if (status == 200)
					listener.onPromotionLoaded(Promotion.this);
				else
					listener.onPromotionFailedToLoad(Promotion.this, status);
			}
		}).start();
	}

	/** Returns the HTTP status, having downloaded any banner on 200. */
	private int fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A non-200 code returns without reading the body, and the fields keep the values from any
		// earlier load.
		if (connection.getResponseCode() != 200)
			return connection.getResponseCode();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		copy(connection.getInputStream(), answer);
		String text = answer.toString("UTF-8").trim();
		// An empty or blank body still returns 200 but sets nothing, so on a fresh instance
		// hasPromotion stays false.
		if (text.length() > 0) {
			JSONObject campaign = new JSONObject(text);
			File image = File.createTempFile("promotion", ".png", activity.getCacheDir());
			copy(new URL(campaign.getString("image")).openStream(), new FileOutputStream(image));
			tmpImagePath = image.getPath();
			// The package is stored only after the banner was fully written, so a failed image
			// copy leaves it unchanged.
			packageName = campaign.getString("package");
		}
		return 200;
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} finally {
			// Both streams are closed even when reading fails, so callers never close them.
			in.close();
			out.close();
		}
	}

	public boolean hasPromotion() {
		return packageName != null;
	}

	public void show() {
		Intent intent = new Intent(activity, PromotionActivity.class);
		intent.putExtra("com.veldanix.EXTRA_TMP_IMAGE_PATH", tmpImagePath);
		intent.putExtra("com.veldanix.EXTRA_PACKAGE_NAME", packageName);
		activity.startActivity(intent);
	}
}
