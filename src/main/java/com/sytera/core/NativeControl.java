/*
 * Groups the platform services that the shared game code calls, so that code needs no Android
 * types. Notification times travel as java.util.Date, and a notification id is a plain int that
 * ties an addNotification call to a later clearNotifications call.
 */
package com.sytera.core;

import java.util.Date;

/**
 * Device services the shared game code needs from the platform: messages, connectivity, scheduled
 * notifications, the store page, the screen size and the start-up preloader.
 */
public interface NativeControl
{
    /**
     * Cancels the notification with this id, whether it is still scheduled or already shown.
     */
    public void clearNotifications(int id);

    public void endGame();

    /**
     * Schedules a notification for the given time. A later call with the same id replaces it.
     */
    public void addNotification(Date date, String title, String message, int id);

    /**
     * Hands the display's pixel size to AVGame.setScreenSize.
     */
    public void establishScreenSize();

    public boolean isOnline();

    public void openMarketToRate();

    public void removePreloader();

    public void toastMessage(String message);
}
