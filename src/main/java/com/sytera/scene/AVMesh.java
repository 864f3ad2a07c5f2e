package com.sytera.scene;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class AVMesh {
    public AVMesh(boolean isStatic, int maxVertices, int maxIndices, VertexAttribute[] attributes) {}
    public void setVertices(float[] vertices) {}
    public void setIndices(short[] indices) {}
    public void render(ShaderProgram shader, int primitiveType) {}
    public void dispose() {}
}
