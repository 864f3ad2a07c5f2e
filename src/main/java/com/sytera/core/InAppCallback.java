package com.sytera.core;



public interface InAppCallback {
    void handleNewPurchases();
}
