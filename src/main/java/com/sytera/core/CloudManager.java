/*
 * The cloud save works in three steps: stage with setSaveData, send with pushToCloud, and read
 * back through the callback given to getCloudData.
 */
package com.sytera.core;

import com.sytera.scene.transitions.StringDelayedCode;

/**
 * Cloud save service: stages the latest save payload, sends it, and fetches the stored one.
 */
public interface CloudManager
{
    /**
     * Only stages the payload; nothing is sent until pushToCloud.
     */
    public void setSaveData(String data);

    public void getCloudData(StringDelayedCode sdc);

    public void pushToCloud();
}
