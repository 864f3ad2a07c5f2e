package com.sytera.billing;



public class IAP {
    public IAP(String a, String b, String c, String d, String e, boolean isManaged, int value) {}
    public String googleID;
    public String defaultPrice;
    public boolean isManaged;
    public int value;
}
