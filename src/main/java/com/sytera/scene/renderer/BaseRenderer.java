/*
 * Renders a Layer tree each frame. It clears the screen to the stored colour, then draws the whole
 * scene inside one SpriteBatch begin/end pair using the camera's combined matrix. render resizes
 * the camera whenever AVGame's screen size differs from it, so getCamera and unproject reflect the
 * size seen at the last render. dispose frees the batch, after which render must not be called.
 */
package com.sytera.scene.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.sytera.core.AVGame;
import com.sytera.scene.AVColor;
import com.sytera.scene.Layer;

/**
 * Draws a scene with one SpriteBatch through an orthographic camera over the game space
 * (AVGame.getScreenWidth() by getScreenHeight(), centred on 0,0, y up). Makes GL objects, so it
 * must be created on the GL thread.
 */
public class BaseRenderer implements Renderer
{
    private final OrthographicCamera m_Camera;
    private final SpriteBatch m_Batch;
    private final Matrix4 m_Identity = new Matrix4();
    /**
     * Opaque black until setClearColor replaces it.
     */
    private AVColor m_ClearColor = new AVColor(0, 0, 0, 1);

    public BaseRenderer()
    {
        // Camera viewport is one game unit per camera unit; with a 480 by 800 screen size it spans
        // x -240..240 and y -400..400 once centred.
        m_Camera = new OrthographicCamera(AVGame.getScreenWidth(), AVGame.getScreenHeight());
        // Centring the camera on the origin is what puts game point 0,0 in the middle of the
        // screen.
        m_Camera.position.set(0, 0, 0);
        m_Camera.update();
        m_Batch = new SpriteBatch();
    }

    public void setClearColor(AVColor color)
    {
        // Keeps its own copy, so later changes to the caller's colour object do not change the
        // clear colour.
        m_ClearColor = color.copy();
    }

    /**
     * The camera's combined matrix maps game space to GL clip space, for things drawn outside
     * the batch.
     */
    public Camera getCamera()
    {
        return m_Camera;
    }

    /**
     * Turns a point in screen pixels (y down, as Gdx.input reports) into game space, in place.
     */
    public void unproject(Vector3 touch)
    {
        m_Camera.unproject(touch);
    }

    /**
     * Clears the screen with the clear colour and draws the scene: the batch is begun with the
     * camera's projection, an identity transform and white, and ended afterwards.
     */
    public void render(Layer scene)
    {
        // The game space is fixed when the screen size is known, which may be after this
        // renderer was made.
        if (m_Camera.viewportWidth != AVGame.getScreenWidth() || m_Camera.viewportHeight != AVGame.getScreenHeight())
        {
            // The viewport is updated before the projection is handed to the batch below, so this
            // frame already uses the new size.
            m_Camera.viewportWidth = AVGame.getScreenWidth();
            m_Camera.viewportHeight = AVGame.getScreenHeight();
            m_Camera.update();
        }
        // The clear runs before the batch begins, so everything the scene draws lands on a fresh
        // background.
        Gdx.gl.glClearColor(m_ClearColor.r, m_ClearColor.g, m_ClearColor.b, m_ClearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The projection, transform and colour are reset every frame, so a matrix or tint left on
        // the batch by drawing elsewhere cannot carry into the scene.
        m_Batch.setProjectionMatrix(m_Camera.combined);
        m_Batch.setTransformMatrix(m_Identity);
        m_Batch.setColor(1, 1, 1, 1);
        m_Batch.begin();
        // A null scene still gives a cleared screen and an empty begin/end pair.
        if (scene != null)
        {
            scene.draw(m_Batch);
        }
        m_Batch.end();
    }

    public void dispose()
    {
        // Only the batch holds GL resources; the camera is a plain object and needs no disposal.
        m_Batch.dispose();
    }
}
