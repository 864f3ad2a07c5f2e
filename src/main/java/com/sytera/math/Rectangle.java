package com.sytera.math;



public class Rectangle {
    public Rectangle(float x, float y, float width, float height) {}
}
