package com.sytera.scene.renderer;



public interface Renderer {
}
