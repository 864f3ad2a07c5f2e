package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
    public void show() {}
    public static class FeedDialogBuilder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {}
        public WebDialog build() {return null;}
    }
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }
    public static class RequestsDialogBuilder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {}
        public WebDialog.RequestsDialogBuilder setOnCompleteListener(WebDialog.OnCompleteListener listener) {return null;}
        public WebDialog build() {return null;}
    }
}
