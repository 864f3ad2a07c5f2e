package com.sytera.googleplay;



public interface GooglePlayInterface {
    void onStart();
    void onStop();
}
