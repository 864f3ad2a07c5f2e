package com.sytera.network;



public class WebData {
    public WebData(String key, String value) {}
}
