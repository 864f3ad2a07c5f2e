package com.facebook;



public enum SessionState {
    ;
}
