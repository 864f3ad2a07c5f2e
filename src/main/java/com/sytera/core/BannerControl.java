package com.sytera.core;



public interface BannerControl {
}
