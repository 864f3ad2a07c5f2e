package com.facebook;



public enum HttpMethod {
    POST, DELETE;
}
