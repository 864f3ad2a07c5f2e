package com.sytera.core;



public interface AnalyticsControl {
    void sendScreenView(String screenName);
    void trackEvent(String category, String action, String label, long value);
}
