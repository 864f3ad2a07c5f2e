/*
 * Implements NativeControl on Android. View work, such as toasts, the store page, finishing and
 * removing the preloader, is posted with runOnUiThread, while alarm, connectivity and display
 * calls run on the caller's thread. Notifications travel as alarms: addNotification packs the id,
 * title and message into a broadcast intent for NotificationReceiver, and clearNotifications finds
 * that alarm again by id. The constructor sets AVGame.m_Landscape, so it must run before
 * establishScreenSize, and createPreLoader must be called on the UI thread.
 */
package com.sytera.managers;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sytera.core.AVGame;
import com.sytera.core.NativeControl;

import java.util.Date;

/**
 * Android side of NativeControl: toasts, the online check, notifications scheduled with the
 * AlarmManager and posted by NotificationReceiver, the store page, the screen size, the start-up
 * preloader and immersive full screen. Anything that touches views runs on the UI thread, since
 * the game calls in from its GL thread and from its own threads.
 */
public class AndroidControl implements NativeControl
{
    /**
     * Store app scheme prefix; the package name is appended.
     */
    private static final String MARKET_URL = "market://details?id=";
    /**
     * Web fallback prefix, with the same package name appended.
     */
    private static final String WEB_MARKET_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Request code passed with the permission request; this class does not handle the answer.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST = 7301;

    private final Activity m_Activity;
    /**
     * Only touched on the UI thread.
     */
    private View m_Preloader;

    /**
     * @param landscape the game's orientation, which AVGame.setScreenSize needs before the first
     *                  size is set
     * @param unused    always null
     */
    public AndroidControl(Activity activity, boolean landscape, Object unused)
    {
        m_Activity = activity;
        AVGame.m_Landscape = landscape;

        // From Android 13 notifications need the player's consent, asked once at start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            // requestPermissions returns at once and the player's answer arrives later through the
            // activity, so nothing in this constructor waits for it.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void toastMessage(final String message)
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // message is final because the Runnable reads it later on the UI thread.
                Toast.makeText(m_Activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean isOnline()
    {
        // getActiveNetworkInfo returns null when no network is available, for example in airplane
        // mode, and the check below turns that into false.
        ConnectivityManager connectivity = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The alarm's PendingIntent is keyed by the id, so scheduling again under the same id replaces
     * the earlier alarm and its texts. The alarm is inexact, which needs no special permission.
     */
    @Override
    public void addNotification(Date date, String title, String message, int id)
    {
        Intent intent = new Intent(m_Activity, NotificationReceiver.class);
        intent.putExtra(NotificationReceiver.EXTRA_ID, id);
        intent.putExtra(NotificationReceiver.EXTRA_TITLE, title);
        intent.putExtra(NotificationReceiver.EXTRA_MESSAGE, message);
        // Extras do not tell PendingIntents apart, so the id passed as request code is what keeps
        // two notifications separate, and FLAG_UPDATE_CURRENT swaps in the new title and message.
        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent alarm = PendingIntent.getBroadcast(m_Activity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a date already in the
        // past fires at once.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, date.getTime(), alarm);
    }

    @Override
    public void clearNotifications(int id)
    {
        // A bare intent still matches the scheduled one because extras are ignored when matching;
        // the id used as request code is what finds it.
        Intent intent = new Intent(m_Activity, NotificationReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so clearing an id that
        // was never scheduled skips the alarm step.
        PendingIntent alarm = PendingIntent.getBroadcast(m_Activity, id, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // Whether or not an alarm was found, the shown notification with this id is cancelled
        // afterwards.
        if (alarm != null)
        {
            getAlarmManager().cancel(alarm);
            // Cancelling the PendingIntent as well removes it, so a later FLAG_NO_CREATE lookup
            // for this id returns null.
            alarm.cancel();
        }
        ((NotificationManager)m_Activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Opens this game's page in the store app, or on the web when no store app is installed.
     */
    @Override
    public void openMarketToRate()
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String packageName = m_Activity.getPackageName();
                try
                {
                    // The market scheme opens the store app directly; when no app handles it,
                    // startActivity throws ActivityNotFoundException and the web page is tried.
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName)));
                }
                catch (ActivityNotFoundException e)
                {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_MARKET_URL + packageName)));
                }
            }
        });
    }

    @Override
    public void endGame()
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // finish closes the activity; the rest of the shutdown follows the normal activity
                // lifecycle.
                m_Activity.finish();
            }
        });
    }

    /**
     * Uses the full display, bars included, because the game runs in immersive full screen.
     */
    @Override
    public void establishScreenSize()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the areas under the system bars, unlike getMetrics, so the full
        // display size is reported even while a bar is showing.
        m_Activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        AVGame.setScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Covers the game with a black screen and a spinner until removePreloader, so the player does
     * not see it build. It takes the touches meant for the game meanwhile.
     */
    public void createPreLoader()
    {
        FrameLayout preloader = new FrameLayout(m_Activity);
        preloader.setBackgroundColor(Color.BLACK);
        // A clickable view consumes touch events, which is how the preloader keeps them from the
        // game view beneath it.
        preloader.setClickable(true);
        preloader.addView(new ProgressBar(m_Activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // addContentView stacks the preloader over the existing content at full size. It must run
        // on the UI thread, and unlike removePreloader this method does not post itself there.
        m_Activity.addContentView(preloader, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept so removePreloader can find its parent and detach it.
        m_Preloader = preloader;
    }

    /**
     * Safe to call again once the preloader is gone; the game also calls it on every resume.
     */
    @Override
    public void removePreloader()
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Null after the first removal, or when createPreLoader never ran, so repeat calls
                // do nothing.
                if (m_Preloader != null)
                {
                    ((ViewGroup)m_Preloader.getParent()).removeView(m_Preloader);
                    // Cleared because a detached view has no parent, and casting and using that
                    // null parent on a second call would throw.
                    m_Preloader = null;
                }
            }
        });
    }

    /**
     * Hides the status and navigation bars; a swipe shows them for a moment. Android shows them
     * again after other windows take focus, hence the calls from onResume and
     * onWindowFocusChanged.
     */
    public void hideSystemUI()
    {
        // IMMERSIVE_STICKY lets a swipe show the bars translucently, and they hide again by
        // themselves. The LAYOUT flags lay the content out as if the bars were absent, so it does
        // not shift when they appear.
        m_Activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void onResume()
    {
        hideSystemUI();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Losing focus, for example to a dialog or the notification shade, needs no action; the
        // bars are hidden only once focus returns.
        if (hasFocus)
        {
            hideSystemUI();
        }
    }

    private AlarmManager getAlarmManager()
    {
        // Looked up on each use instead of kept in a field.
        return (AlarmManager)m_Activity.getSystemService(Context.ALARM_SERVICE);
    }
}
