package com.sytera.network;



public class WebAccess {
    public static String postRequest(WebData[] data, String url) {return null;}
}
