package com.sytera.core;



public interface Updateable {
    void update(float deltaTime);
}
