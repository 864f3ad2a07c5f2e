package com.facebook.model;



public interface GraphUser {
    String getId();
    String getName();
}
