package com.sytera.managers;

import android.app.Activity;
import com.sytera.core.NativeControl;
import java.util.Date;

public class AndroidControl implements NativeControl {
    public AndroidControl(Activity activity, boolean landscape, Object unused) {}
    public void clearNotifications(int id) {}
    public void endGame() {}
    public void addNotification(Date date, String title, String message, int id) {}
    public void establishScreenSize() {}
    public boolean isOnline() {return false;}
    public void openMarketToRate() {}
    public void removePreloader() {}
    public void toastMessage(String message) {}
    public void createPreLoader() {}
    public void hideSystemUI() {}
    public void onResume() {}
    public void onWindowFocusChanged(boolean hasFocus) {}
}
