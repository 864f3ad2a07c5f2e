package com.sytera.scene.renderer;

/**
 * Draws a screen's scene. Kept as a type so parts that only hold on to the renderer need not know
 * which one it is.
 */
public interface Renderer
{
}
