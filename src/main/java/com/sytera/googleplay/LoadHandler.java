package com.sytera.googleplay;



public interface LoadHandler {
    void onLoad(String data);
}
