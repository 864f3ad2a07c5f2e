/*
 * Hosts a libGDX game inside a LinearLayout and wires up the platform services: analytics, native
 * controls, billing, Google Play games and Facebook. Subclasses supply orientation, keys,
 * inventory and the game through abstract getters. onCreate builds every manager, so the lifecycle
 * and result callbacks that use them depend on it having run first. It also installs a Copier into
 * DynamicAdLoader, so downloaded ad files are written into the app's private file storage.
 */
package com.sytera.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sytera.ads.Copier;
import com.sytera.ads.DynamicAdLoader;
import com.sytera.billing.AVInAppManager;
import com.sytera.billing.IAP;
import com.sytera.core.AVGame;
import com.sytera.core.AnalyticsControl;
import com.sytera.core.AndroidActivityBase;
import com.sytera.core.BannerControl;
import com.sytera.core.BillingControl;
import com.sytera.core.InterstitialInterface;
import com.sytera.core.NativeControl;
import com.sytera.facebook.AndroidFacebook;
import com.sytera.facebook.FacebookInterface;
import com.sytera.googleplay.AVGoogleGameService;
import com.sytera.googleplay.GooglePlayInterface;
import com.sytera.managers.AndroidAnalytics;
import com.sytera.managers.AndroidControl;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public abstract class GdxActivity extends AndroidApplication implements AndroidActivityBase {


	/**
	 * Root view of the activity; onCreate adds the libGDX render view to it.
	 */
	protected LinearLayout m_MainView;

	protected View gameView;
	protected AndroidAnalytics analyticsManager;
	protected AndroidControl nativeManager;
	protected AVInAppManager billingManager;
	protected AndroidFacebook facebookManager;
	protected AVGoogleGameService playManager;
	protected AVGame game;
	/**
	 * Refers to the same object as playManager once onCreate assigns it; lifecycle forwarding goes
	 * through this reference and is skipped while it is null.
	 */
	private GooglePlayInterface googleGameService;

	public abstract boolean isLandscape();

	protected abstract String getAnalyticsKey();

	protected abstract String getFacebookID();

	protected abstract String getBase64Key();

	protected abstract String getInterstitialKey();

	protected abstract String getBannerKey();

	protected abstract IAP[] getInventory();

	@Override
	public AnalyticsControl getAnalyticsManager() {
		return analyticsManager;
	}

	@Override
	public NativeControl getNativeControlManager() {
		return nativeManager;
	}

	@Override
	public BannerControl getBannerManager() {
		return null;
		
	}

	@Override
	public BillingControl getBillingManager() {
		return billingManager;
	}

	@Override
	public FacebookInterface getFacebookManager() {
		return facebookManager;
	}

	@Override
	public GooglePlayInterface getGooglePlayManager() {
		return playManager;
	}

	@Override
	public InterstitialInterface getInterstitialManager() {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Unlike the Google Play and Facebook managers, analyticsManager is called without a null
		// check, so it must have been created in onCreate.
		analyticsManager.onStart();
		if (googleGameService != null)
			googleGameService.onStart();
		if (facebookManager != null) {
			facebookManager.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		analyticsManager.onStop();
		if (googleGameService != null)
			googleGameService.onStop();
		if (facebookManager != null) {
			facebookManager.onStop();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Billing is released after the base class has torn down the activity.
		billingManager.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		nativeManager.onResume();
	
		if (facebookManager != null) {
			facebookManager.onResume();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		


		// openFileOutput takes a name inside the app's private files directory, so localLocation
		// must be such a name rather than an absolute path.
		DynamicAdLoader.setCopier(new Copier() {
			@Override
			public void copyFile(String serverLocation, String localLocation) throws Exception {

				try {
					URL copyurl = new URL(serverLocation);
					InputStream input = copyurl.openStream();
					FileOutputStream out = openFileOutput(localLocation,
							MODE_PRIVATE);

					int c;
					// Copies one byte at a time until read returns -1 at end of stream.
					while ((c = input.read()) != -1) {
						out.write(c);
					}
					input.close();
					out.close();
				} catch (Exception e) {

					e.printStackTrace();
					// Rethrows after logging, so the caller skips the texture step for this
					// download.
					throw e;
				}

			}
		});
		if (isLandscape())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_MainView = new LinearLayout(this);

		setContentView(m_MainView);		

		analyticsManager = new AndroidAnalytics(this, getAnalyticsKey());		
		nativeManager = new AndroidControl(this, isLandscape(), null);

		billingManager = new AVInAppManager(this, getBase64Key(), getInventory());
		playManager = new AVGoogleGameService(this);
		googleGameService = playManager;
		// The preloader, hidden system UI and screen size are set up before the game is obtained
		// and its view is created.
		nativeManager.createPreLoader();
		nativeManager.hideSystemUI();
		nativeManager.establishScreenSize();
		game = getGame();

		facebookManager = new AndroidFacebook(this, getFacebookID(),
				savedInstanceState, game);
		
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Asks libGDX for a multisampled surface with 5 samples and turns on accelerometer input.
		config.numSamples = 5;
		config.useAccelerometer = true;		
		gameView = initializeForView(game, config);

		m_MainView.addView(gameView);
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (facebookManager != null) {
			facebookManager.onPause();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Lets the native control react each time the window gains or loses focus.
		nativeManager.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to billing first, then to Google Play games and Facebook when they
		// exist; each manager decides whether the request code is its own.
		billingManager.onActivityResult(requestCode, resultCode, data);

		if (googleGameService != null
				&& googleGameService instanceof AVGoogleGameService)
			((AVGoogleGameService) googleGameService).onActivityResult(
					requestCode, resultCode, data);
		if (facebookManager != null) {
			facebookManager.onActivityResult(requestCode, resultCode, data);
		}

	}

	protected abstract AVGame getGame();

	@Override
	public String getUserLanguage() {
		// Always reports English, whatever the device locale is.
		return "English";
	}

}
