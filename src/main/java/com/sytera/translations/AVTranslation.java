package com.sytera.translations;



public class AVTranslation {
    public static String getTranslation(String key) {return null;}
    public static String getTranslation(String key, String arg) {return null;}
    public static String getTranslation(String key, String[] args) {return null;}
    public static void loadLanguages(String file) {}
    public static void setLanguage(String language) {}
}
