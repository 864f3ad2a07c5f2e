package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
    public static Session getActiveSession() {return null;}
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback) {return null;}
    public boolean isOpened() {return false;}
    public boolean isClosed() {return false;}
    public void openForRead(Session.OpenRequest request) {}
    public void closeAndClearTokenInformation() {}
    public void addCallback(Session.StatusCallback callback) {}
    public void removeCallback(Session.StatusCallback callback) {}
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {return false;}
    public String getAccessToken() {return null;}
    public static class OpenRequest {
        public OpenRequest(Activity activity) {}
        public Session.OpenRequest setPermissions(String... permissions) {return null;}
        public Session.OpenRequest setCallback(Session.StatusCallback callback) {return null;}
    }
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
