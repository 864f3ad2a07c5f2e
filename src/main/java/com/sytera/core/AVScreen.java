package com.sytera.core;

import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.scene.renderer.BaseRenderer;
import com.sytera.scene.transitions.Transition;

public abstract class AVScreen {
    public AVScreen(AVGame game) {}
    protected AVGame m_Game;
    protected BaseRenderer m_Renderer;
    protected Entity m_Scene;
    public static void addTouchable(Touchable t) {}
    public static void removeTouchable(Touchable t) {}
    public static void removeTouchables() {}
    public static void addTransition(Transition t) {}
    public static void removeTransition(Transition t) {}
    public static void removeTransitions() {}
    public static void addUpdateable(Updateable u) {}
    public static void removeUpdateable(Updateable u) {}
    public static void removeUpdateables() {}
    public void checkTouches() {}
    public void updateTransitions(float deltaTime) {}
    public void updateUpdateables(float deltaTime) {}
    public void update(float deltaTime) {}
    public void present(float deltaTime) {}
    public void backPressed() {}
    public void pause() {}
    public void resume() {}
    public void dispose() {}
    public BaseRenderer getRenderer() {return null;}
}
