/*
 * Compiles a shader pair that transforms each vertex by the u_worldView matrix and tints the
 * sampled texture with the vertex colour. The ShaderProgram is built once in the constructor and
 * handed out through getShader, and dispose releases it.
 */
package com.sytera.pippop.screens;

import com.sytera.scene.renderer.BaseRenderer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class GameRenderer extends BaseRenderer {

    /**
     * Passes colour and texture coordinates straight through to the fragment stage; the two
     * varying lines have no newline, which GLSL accepts because the statements end in semicolons.
     */
    private String vertexShader = "attribute vec4 a_position;    \n" +
	               "attribute vec4 a_color;\n" +
                   "attribute vec2 a_texCoords;\n" +
                   "uniform mat4 u_worldView;\n" +
                   "varying vec4 v_color;" +
                   "varying vec2 v_texCoords;" +
                   "void main()                  \n" +
                   "{                            \n" +
                   "   v_color = a_color; \n" +
                   "   v_texCoords = a_texCoords; \n" +
                   "   gl_Position =  u_worldView * a_position;  \n" +

                   "}                            \n";


    /**
     * The GL_ES guard declares float precision only on OpenGL ES, which requires it; desktop GLSL
     * would reject the line.
     */
    private String fragmentShader = "#ifdef GL_ES                \n" +
                   "precision mediump float;    \n" +
                   "#endif                      \n" +
                   "varying vec4 v_color;       \n" +
                   "varying vec2 v_texCoords;   \n" +
                   "uniform sampler2D u_texture;\n" +
                    "void main()                 \n" +
                   "{                           \n" +
                   "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);   \n" +

                   "}                           \n";

    private ShaderProgram m_Shader;

    public GameRenderer(){
        super();

        // libGDX compiles the program here; a compile error is reported through isCompiled and
        // getLog rather than thrown.
        m_Shader = new ShaderProgram(vertexShader, fragmentShader);
    }

    public ShaderProgram getShader() {
        return m_Shader;
    }

    @Override
    public void dispose() {
        // The shader is owned here, so any caller of getShader must stop using it once this runs.
        m_Shader.dispose();
    }

}
