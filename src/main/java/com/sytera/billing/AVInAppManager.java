package com.sytera.billing;

import android.app.Activity;
import android.content.Intent;
import com.sytera.core.BillingControl;
import com.sytera.core.InAppCallback;

public class AVInAppManager implements BillingControl {
    public AVInAppManager(Activity activity, String base64Key, IAP[] inventory) {}
    public int getAmountPurchased(IAP iap) {return 0;}
    public void requestPurchase(IAP iap) {}
    public void setInAppHandler(InAppCallback handler) {}
    public void onDestroy() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
