/*
 * Robolectric shadow that answers GLES20 without a GPU: shader, program, texture and buffer names
 * all come from one counter that Robolectric resets between tests, where real GL numbers each
 * object kind separately, and info logs are always empty.
 */
package com.sytera.device;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the GL device (tests only): answers the GLES20 calls libGDX needs to build shaders,
 * textures, meshes and sprite batches (names, version string, compile and link status). Every other
 * GL call does nothing. Registered with shadows= in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGLES20
{
    private static int s_NextName = 1;

    @Resetter
    public static void reset()
    {
        s_NextName = 1;
    }

    @Implementation
    protected static String glGetString(int name)
    {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "stand-in";
    }

    @Implementation
    protected static int glCreateShader(int type)
    {
        return s_NextName++;
    }

    @Implementation
    protected static int glCreateProgram()
    {
        return s_NextName++;
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures)
    {
        fill(n, textures);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset)
    {
        fill(n, IntBuffer.wrap(textures, offset, n));
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers)
    {
        fill(n, buffers);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset)
    {
        fill(n, IntBuffer.wrap(buffers, offset, n));
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer buffers)
    {
        fill(n, buffers);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] buffers, int offset)
    {
        fill(n, IntBuffer.wrap(buffers, offset, n));
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, IntBuffer buffers)
    {
        fill(n, buffers);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] buffers, int offset)
    {
        fill(n, IntBuffer.wrap(buffers, offset, n));
    }

    /** Compile and link status are reported as success; other queries answer 0. */
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params)
    {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params)
    {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader)
    {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program)
    {
        return "";
    }

    private static void fill(int n, IntBuffer names)
    {
        for (int i = 0; i < n; i++)
        {
            names.put(names.position() + i, s_NextName++);
        }
    }
}
