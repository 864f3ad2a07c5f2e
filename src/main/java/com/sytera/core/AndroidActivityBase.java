/*
 * Lists the services a host activity supplies to the game core: user language, package name and
 * managers for analytics, billing, native controls, interstitials, banners, cloud, Facebook and
 * Google Play.
 */
package com.sytera.core;

import com.sytera.facebook.FacebookInterface;
import com.sytera.googleplay.GooglePlayInterface;

public interface AndroidActivityBase
{
	public String getUserLanguage();
	public String getPackageName();
	public AnalyticsControl getAnalyticsManager();
    public BillingControl getBillingManager();
    public NativeControl getNativeControlManager();
    public InterstitialInterface getInterstitialManager();
    public BannerControl getBannerManager();
    public CloudManager getCloudManager();
    public FacebookInterface getFacebookManager();
    public GooglePlayInterface getGooglePlayManager();
}
