package com.sytera.pippop.engine;



public class Capsule {
    public Capsule() {}
    public Capsule(String top, String base) {}
    public String top;
    public String base;
    public static String getCapsuleColor(String[] exclude) {return null;}
}
