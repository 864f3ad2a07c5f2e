package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

public class FacebookDialog {
    public static boolean canPresentShareDialog(Context context, FacebookDialog.ShareDialogFeature... features) {return false;}
    public FacebookDialog.PendingCall present() {return null;}
    public static class PendingCall {
    }
    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {}
        public FacebookDialog.ShareDialogBuilder setCaption(String caption) {return null;}
        public FacebookDialog.ShareDialogBuilder setName(String name) {return null;}
        public FacebookDialog.ShareDialogBuilder setDescription(String description) {return null;}
        public FacebookDialog.ShareDialogBuilder setLink(String link) {return null;}
        public FacebookDialog build() {return null;}
    }
    public enum ShareDialogFeature {
        SHARE_DIALOG;
    }
}
