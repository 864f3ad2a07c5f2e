/*
 * A plain-Java EGL context whose getGL returns null, where android-all's context returns its
 * GLImpl.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the GL device (tests only): a plain-Java EGL context in place of android-all's, whose
 * GLImpl needs JNI. Compiled as a test class so it comes before android-all on the class path.
 */
public class EGLContextImpl extends EGLContext
{
    long mEGLContext;

    public EGLContextImpl(long context)
    {
        mEGLContext = context;
    }

    @Override
    public GL getGL()
    {
        return null;
    }
}
