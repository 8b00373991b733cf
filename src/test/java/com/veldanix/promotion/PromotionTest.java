/*
 * Robolectric tests for loading campaigns from stub URLs, the layout and buttons of the banner
 * screen, and the store and social links opened from a host activity. Started intents are read in
 * order with getNextStartedActivity, so each check takes the intent that the previous step
 * launched. The expected banner bytes come from stubs/campaign/banner.png, read relative to the
 * working directory.
 */
package com.veldanix.promotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout.LayoutParams;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void showAdsShowsTheCampaignBanner() throws Exception {
		PromoActivity promo = PromoActivity.instance();
		promo.setContext(activity);
		promo.showAds();
		// Polls up to 200 times at 50 ms each, about 10 s in total, and idles the main looper so
		// posted work runs. It stops early once _promotion is null.
		for (int i = 0; i < 200 && promo._promotion != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PromotionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.example.runner", started.getStringExtra("com.veldanix.EXTRA_PACKAGE_NAME"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/campaign/banner.png")),
				Files.readAllBytes(Paths.get(started.getStringExtra("com.veldanix.EXTRA_TMP_IMAGE_PATH"))));
	}

	/**
	 * Blocks until the listener reports a code or 10 s pass. On timeout poll returns null, and
	 * unboxing that to int throws, which fails the test.
	 */
	private int load(Promotion promotion, String path) throws Exception {
		final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		promotion.setListener(new Promotion.Listener() {
			public void onPromotionLoaded(Promotion promotion) {
				codes.add(200);
			}

			public void onPromotionFailedToLoad(Promotion promotion, int errorCode) {
				codes.add(errorCode);
			}
		});
		promotion.loadCampaign("http://promo.example/" + path);
		return codes.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void loadReportsEmptyAnswersAsNoPromotionAndFailuresByCode() throws Exception {
		Promotion promotion = new Promotion(activity);
		// The instance is reused across loads. 'none' must give 200 with no promotion, 'missing' a
		// 404, and 'banner.png' -1, the code loadCampaign reports when fetch throws.
		assertEquals(200, load(promotion, "none"));
		assertFalse(promotion.hasPromotion());
		assertEquals(404, load(promotion, "missing"));
		assertEquals(-1, load(promotion, "banner.png"));
	}

	/**
	 * Each call builds a fresh screen with the same extras that Promotion.show puts on its intent.
	 */
	private PromotionActivity screen() {
		return Robolectric.buildActivity(PromotionActivity.class, new Intent()
				.putExtra("com.veldanix.EXTRA_TMP_IMAGE_PATH", "stubs/campaign/banner.png")
				.putExtra("com.veldanix.EXTRA_PACKAGE_NAME", "com.example.runner")).setup().get();
	}

	private static String place(Activity screen, int id) {
		LayoutParams p = (LayoutParams) screen.findViewById(id).getLayoutParams();
		// Packs size, gravity and the left, top, right and bottom margins into one string, so one
		// assertion checks them all.
		return p.width + "x" + p.height + " " + p.gravity + " " + p.leftMargin + "," + p.topMargin + "," + p.rightMargin + "," + p.bottomMargin;
	}

	@Test
	public void bannerFitsNinetyPercentOfTheScreenWithButtonsOnItsBottomCorners() {
		// Robolectric's screen is 320x470: the 320x160 banner becomes 288x144, centred
		PromotionActivity screen = screen();
		// 288 is 90% of 320, and 144 keeps the 2:1 ratio. The margins are (320-288)/2=16 and
		// (470-144)/2=163, and each button reuses 16 and 163 to sit on a lower corner of the
		// banner.
		assertEquals("288x144 " + Gravity.TOP + " 16,163,0,0", place(screen, R.id.banner));
		assertEquals("36x36 " + Gravity.BOTTOM + " 16,0,0,163", place(screen, R.id.closeBtn));
		assertEquals("36x36 " + (Gravity.BOTTOM | Gravity.RIGHT) + " 0,0,16,163", place(screen, R.id.validateBtn));
	}

	@Test
	public void closeAndBackFadeOutAndValidateOpensTheStore() {
		PromotionActivity closed = screen(), left = screen(), validated = screen();
		closed.findViewById(R.id.closeBtn).performClick();
		left.onBackPressed();
		validated.findViewById(R.id.validateBtn).performClick();
		// All three actions must finish the screen, but only close and back are checked for the
		// fade_out exit animation.
		assertTrue(closed.isFinishing() && left.isFinishing() && validated.isFinishing());
		assertEquals(R.anim.fade_out, shadowOf(closed).getPendingTransitionExitAnimationResourceId());
		assertEquals(R.anim.fade_out, shadowOf(left).getPendingTransitionExitAnimationResourceId());
		// Getting the market URI means the first store attempt succeeded, so the web fallback was
		// not used.
		assertEquals("market://details?id=com.example.runner", opened());
	}

	private String opened() {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void showFacebookOpensTheAppOrElseTheBrowser() {
		PromoActivity.instance().setContext(activity);
		PromoActivity.instance().showFacebook();
		// Without activity checking, every start is recorded, so the app link is the intent that
		// was started.
		assertEquals("fb://page/000000000000000", opened());
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplegames"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
		// With checking on, starting an intent that has no resolved activity throws, so the app
		// link fails and showFacebook falls back to the browser URL registered just above.
		shadowOf(activity.getApplication()).checkActivities(true);
		PromoActivity.instance().showFacebook();
		assertEquals("http://www.facebook.com/examplegames", opened());
	}
}
