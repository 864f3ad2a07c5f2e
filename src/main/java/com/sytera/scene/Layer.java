package com.sytera.scene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.sytera.math.Point;
import java.util.List;

public class Layer {
    public Layer() {}
    public Layer parent;
    protected List<Layer> m_Children;
    public float x;
    public float y;
    public float rotation;
    public float scaleX;
    public float scaleY;
    public boolean visible;
    protected Matrix4 myMatrix;
    protected Matrix4 origMatrix;
    public void addChild(Layer child) {}
    public void addChild(Layer child, int position) {}
    public void removeChild(Layer child) {}
    public void removeAllChildren() {}
    public int getNumChildren() {return 0;}
    public void draw(SpriteBatch batch) {}
    public float getX() {return 0;}
    public float getY() {return 0;}
    public float getWidth() {return 0;}
    public float getHeight() {return 0;}
    public float getRotation() {return 0;}
    public float getScaleX() {return 0;}
    public float getScaleY() {return 0;}
    public void setPosition(float x, float y) {}
    public void setScale(float scale) {}
    public void setScale(float scaleX, float scaleY) {}
    public void setRotation(float rotation) {}
    public void setRotationCenter(float x, float y) {}
    public void setScaleCenter(float x, float y) {}
    public void setAlpha(float alpha) {}
    public boolean contains(float x, float y) {return false;}
    public Point getLocal(Point global) {return null;}
    public Point getGlobal(Point local) {return null;}
    public float getGlobalScaleX(float scale) {return 0;}
    public float getGlobalScaleY(float scale) {return 0;}
}
