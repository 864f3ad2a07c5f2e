package com.facebook.model;



public interface GraphObject {
    Object getProperty(String propertyName);
}
