package com.sytera.core;

import java.util.Date;

public interface NativeControl {
    void clearNotifications(int id);
    void endGame();
    void addNotification(Date date, String title, String message, int id);
    void establishScreenSize();
    boolean isOnline();
    void openMarketToRate();
    void removePreloader();
    void toastMessage(String message);
}
