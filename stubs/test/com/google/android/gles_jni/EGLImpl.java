/*
 * Every call reports success and hands back the same display, context and surface, where a real
 * EGL creates fresh ones and can fail.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the GL device (tests only): a plain-Java EGL in place of android-all's JNI one. There is
 * one display with one config; libGDX's AndroidGraphics.checkGL20 only needs a config to be reported.
 */
public class EGLImpl implements EGL10
{
    private final EGLDisplay m_Display = new EGLDisplay() {};
    private final EGLContext m_Context = new EGLContextImpl(1);
    private final EGLSurface m_Surface = new EGLSurface() {};

    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count)
    {
        if (configs != null && size > 0)
        {
            configs[0] = new EGLConfig() {};
        }
        if (count != null)
        {
            count[0] = 1;
        }
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return m_Context; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return m_Surface; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return m_Surface; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return m_Surface; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    /**
     * Every attribute reads as 0, where a real EGL reports the config's actual bit depths and
     * sizes.
     */
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { value[0] = 0; return true; }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return eglChooseConfig(display, null, configs, size, count); }
    public EGLContext eglGetCurrentContext() { return m_Context; }
    public EGLDisplay eglGetCurrentDisplay() { return m_Display; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return m_Surface; }
    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return m_Display; }
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglInitialize(EGLDisplay display, int[] version) { return true; }
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
    /**
     * Empty for every name, where a real EGL reports its vendor, version and extensions.
     */
    public String eglQueryString(EGLDisplay display, int name) { return ""; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
