package com.sytera.managers;

import android.app.Activity;
import com.sytera.core.AnalyticsControl;

public class AndroidAnalytics implements AnalyticsControl {
    public AndroidAnalytics(Activity activity, String key) {}
    public void sendScreenView(String screenName) {}
    public void trackEvent(String category, String action, String label, long value) {}
    public void onStart() {}
    public void onStop() {}
}
