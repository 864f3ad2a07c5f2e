package com.sytera.core;

/**
 * Banner-ad service. This game shows no banners, so the activity returns none and no member is
 * needed.
 */
public interface BannerControl
{
}
