package com.sytera.utils;



public class AVDebug {
    public static void Log(String tag, String message) {}
}
