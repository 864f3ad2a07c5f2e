package com.sytera.core;

import com.sytera.billing.IAP;

public interface BillingControl {
    int getAmountPurchased(IAP iap);
    void requestPurchase(IAP iap);
    void setInAppHandler(InAppCallback handler);
}
