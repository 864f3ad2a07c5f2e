/*
 * Thin wrapper that owns one libGDX Mesh and passes vertex data, index data, drawing and disposal
 * straight through to it. Vertices and indices are uploaded first, then render draws them with a
 * shader the caller has begun.
 */
package com.sytera.scene;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A libGDX Mesh for shapes drawn outside the sprite batch with their own shader. It allocates GL
 * buffers, so it must be made on the GL thread and disposed when replaced.
 */
public class AVMesh
{
    private final Mesh m_Mesh;

    public AVMesh(boolean isStatic, int maxVertices, int maxIndices, VertexAttribute[] attributes)
    {
        // The vertex attributes fix how many floats make up one vertex; maxVertices and maxIndices
        // cap what setVertices and setIndices may later supply.
        m_Mesh = new Mesh(isStatic, maxVertices, maxIndices, attributes);
    }

    public void setVertices(float[] vertices)
    {
        // The array holds the attributes of each vertex interleaved in the order given to the
        // constructor.
        m_Mesh.setVertices(vertices);
    }

    public void setIndices(short[] indices)
    {
        m_Mesh.setIndices(indices);
    }

    /**
     * The shader must be begun by the caller.
     */
    public void render(ShaderProgram shader, int primitiveType)
    {
        // primitiveType is a GL constant such as GL20.GL_TRIANGLES, telling how the indices or
        // vertices are grouped.
        m_Mesh.render(shader, primitiveType);
    }

    public void dispose()
    {
        m_Mesh.dispose();
    }
}
