/*
 * Android activity that supplies the game-specific settings to GdxActivity: a portrait layout, a
 * new PipPopGame with its sound player, service keys, the in-app purchase list from PipPopGame and
 * a cloud-save manager. The manager is built in onCreate, returned by getCloudManager and pushed
 * in onStop.
 */
package com.sytera.pippop;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.sytera.activities.GdxActivity;
import com.sytera.billing.IAP;
import com.sytera.core.AVGame;
import com.sytera.core.CloudManager;
import com.sytera.sound.AVSoundPlayer;

@SuppressLint("HandlerLeak")
public class AVActivity extends GdxActivity {

	private PipCloudManager m_CloudManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This one instance is what getCloudManager returns and what onStop pushes through.
		m_CloudManager = new PipCloudManager();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Sends the last save string given to the manager, if any, each time the activity stops.
		m_CloudManager.pushToCloud();
	}

	@Override
	public boolean isLandscape() {
		return false;
	}

	@Override
	protected AVGame getGame() {
		// Each call builds a fresh game bound to this activity, tagged as ANDROID, with a sound
		// player on this context.
		return new PipPopGame(this, AVGame.Platform.ANDROID, new AVSoundPlayer(
				this));
	}

	@Override
	protected String getBannerKey() {
		return "";
	}

	@Override
	protected String getInterstitialKey() {
		return "";
	}

	@Override
	protected String getAnalyticsKey() {
		return "YOUR_ANALYTICS_ID";
	}

	@Override
	protected String getBase64Key() {// return pip & pops key
		return "YOUR_BASE64_PUBLIC_KEY";
	}

	@Override
	protected IAP[] getInventory() {
		return PipPopGame.getIAPs();
	}

	@Override
	protected String getFacebookID() {
		return "YOUR_FACEBOOK_APP_ID";
	}

	@Override
	public CloudManager getCloudManager() {
		return m_CloudManager;
	}

}
