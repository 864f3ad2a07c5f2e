package com.sytera.core;



public interface InterstitialInterface {
}
