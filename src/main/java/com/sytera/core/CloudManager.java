package com.sytera.core;

import com.sytera.scene.transitions.StringDelayedCode;

public interface CloudManager {
    void setSaveData(String data);
    void getCloudData(StringDelayedCode sdc);
    void pushToCloud();
}
