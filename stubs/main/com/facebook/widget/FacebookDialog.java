/*
 * Stand-in for com.facebook.widget.FacebookDialog of the Facebook Android SDK 3.x (no registry
 * serves that SDK). Only the members AndroidFacebook calls.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Session;

/**
 * The native share dialog of the Facebook app. That app is not installed on this device, so
 * canPresentShareDialog says no and AndroidFacebook falls back to the web feed dialog. A dialog
 * presented anyway completes at once and is recorded in Session.getPosted() with action "share".
 */
public class FacebookDialog
{
    private final Bundle m_Parameters;

    private FacebookDialog(Bundle parameters)
    {
        m_Parameters = parameters;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
    {
        return false;
    }

    public PendingCall present()
    {
        Bundle posted = new Bundle(m_Parameters);
        posted.putString("action", "share");
        Session.getPosted().add(posted);
        return new PendingCall();
    }

    /**
     * A call waiting for the Facebook app's answer; the stand-in has none to wait for.
     */
    public static class PendingCall
    {
    }

    public static class ShareDialogBuilder
    {
        private final Bundle m_Parameters = new Bundle();

        /**
         * The activity is ignored and present() launches nothing, whereas the SDK's present()
         * starts the Facebook app's share activity for a result.
         */
        public ShareDialogBuilder(Activity activity)
        {
        }

        public ShareDialogBuilder setCaption(String caption)
        {
            m_Parameters.putString("caption", caption);
            return this;
        }

        public ShareDialogBuilder setName(String name)
        {
            m_Parameters.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setDescription(String description)
        {
            m_Parameters.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setLink(String link)
        {
            m_Parameters.putString("link", link);
            return this;
        }

        public FacebookDialog build()
        {
            return new FacebookDialog(m_Parameters);
        }
    }

    public enum ShareDialogFeature
    {
        SHARE_DIALOG
    }
}
