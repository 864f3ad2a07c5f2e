/*
 * Scene-graph node that each frame draws its own content and then its children, depth first, on a
 * shared SpriteBatch. Colour is pushed down by multiplying into the batch colour and put back
 * afterwards, while position, rotation, scale and pivot become an Affine2 from the layer's own
 * space to its parent's. Leaves hand that transform to drawSelf; layers with children set a
 * combined matrix on the batch instead. Hit tests and coordinate mapping rebuild the world
 * transform by walking the parent chain up to the root, which has no parent.
 */
package com.sytera.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.sytera.math.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the scene graph. A layer sits at (x, y) in its parent's space (game space centred on
 * 0,0 with y up for the scene root), is scaled and rotated (degrees, counter-clockwise) about its
 * pivot, and draws its children in order on top of its own content, so later children cover
 * earlier ones. Its colour (alpha here, a full tint on Entity) is multiplied into everything it
 * draws, children included.
 * <p>
 * For a sprite or text the position is the bottom-left corner of its frame, and the pivot is in
 * its own unscaled units measured from that corner (0,0 unless set).
 */
public class Layer
{
    /**
     * Transform temporaries for drawing; drawing happens on the GL thread only.
     */
    private static final Affine2 s_Transform = new Affine2();
    /**
     * Reset with idt() before each use, so no earlier caller can leave a stale value behind.
     */
    private static final Affine2 s_Identity = new Affine2();
    private static final Matrix4 s_Matrix = new Matrix4();

    /**
     * Set by addChild and cleared by removal only while it still points at this layer.
     */
    public Layer parent;
    /**
     * List order is drawing order: index 0 is drawn first and so lies at the back.
     */
    protected List<Layer> m_Children = new ArrayList<Layer>();
    public float x;
    public float y;
    public float rotation;
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * When false the layer and its whole subtree are neither drawn nor hit.
     */
    public boolean visible = true;
    /**
     * While a layer with children draws, myMatrix is its world transform (set on the batch) and
     * origMatrix the batch transform it replaced, put back afterwards.
     */
    protected Matrix4 myMatrix = new Matrix4();
    protected Matrix4 origMatrix = new Matrix4();
    /**
     * Tint multiplied into everything drawn below this layer. A plain layer changes only alpha.
     */
    protected float m_Red = 1;
    protected float m_Green = 1;
    protected float m_Blue = 1;
    protected float m_Alpha = 1;
    /**
     * Pivot for both rotation and scale, in unscaled local units.
     */
    private float m_PivotX;
    private float m_PivotY;

    public Layer()
    {
    }

    /**
     * Appends the child, so it draws on top of the others. A child already here is moved to the
     * top rather than held twice.
     */
    public void addChild(Layer child)
    {
        addChild(child, m_Children.size());
    }

    /**
     * Inserts the child at the given drawing position (0 draws first, at the back).
     */
    public void addChild(Layer child, int position)
    {
        if (child == null)
        {
            return;
        }
        // Removing first moves an existing child instead of duplicating it; the clamp then applies
        // to the shortened list, so with [A,B,C], addChild(A, 3) gives [B,C] and then [B,C,A].
        m_Children.remove(child);
        m_Children.add(Math.max(0, Math.min(position, m_Children.size())), child);
        // Only the parent field changes here; an entry the child may have in another layer's list
        // is not touched.
        child.parent = this;
    }

    public void removeChild(Layer child)
    {
        // The parent is cleared only if it still names this layer, so a child that has meanwhile
        // been added elsewhere keeps its new parent.
        if (m_Children.remove(child) && child.parent == this)
        {
            child.parent = null;
        }
    }

    public void removeAllChildren()
    {
        for (int i = 0; i < m_Children.size(); i++)
        {
            if (m_Children.get(i).parent == this)
            {
                m_Children.get(i).parent = null;
            }
        }
        m_Children.clear();
    }

    public int getNumChildren()
    {
        return m_Children.size();
    }

    /**
     * Draws this layer's own content, then its children, with its transform and colour. A layer
     * with children puts its world transform on the batch for them (see myMatrix); a leaf passes
     * its transform straight to its content so the batch is not flushed for every sprite.
     */
    public void draw(SpriteBatch batch)
    {
        // A zero scale shows nothing and has no inverse, so the subtree is skipped.
        if (!visible || scaleX == 0 || scaleY == 0)
        {
            return;
        }
        // libGDX returns the batch's own Color object, which setColor overwrites, so its
        // components are copied to locals for restoring later.
        Color color = batch.getColor();
        float r = color.r;
        float g = color.g;
        float b = color.b;
        float a = color.a;
        // A fully transparent layer skips its whole subtree, since every child's alpha would be
        // multiplied by 0.
        if (a * m_Alpha <= 0)
        {
            return;
        }
        // Tints stack: a child at alpha 0.5 under a parent at alpha 0.5 draws at 0.25.
        batch.setColor(r * m_Red, g * m_Green, b * m_Blue, a * m_Alpha);

        if (m_Children.isEmpty())
        {
            // A leaf uses the shared s_Transform straight away, before any other layer can
            // overwrite it.
            drawSelf(batch, getLocalTransform(s_Transform));
        }
        else
        {
            // With default position, rotation and scale the local transform is the identity
            // whatever the pivot, so the matrix change and the batch flush it causes are skipped.
            boolean moved = x != 0 || y != 0 || rotation != 0 || scaleX != 1 || scaleY != 1;
            if (moved)
            {
                // Saved in this layer's own field, not a static one, so nested layers each keep
                // the matrix they must put back.
                origMatrix.set(batch.getTransformMatrix());
                // The parent's matrix is post-multiplied, so this layer's transform applies first
                // and then the parent's; s_Transform is finished with before any child reuses it.
                myMatrix.set(origMatrix).mul(s_Matrix.set(getLocalTransform(s_Transform)));
                batch.setTransformMatrix(myMatrix);
            }
            // The batch matrix already holds this layer's transform, so its own content gets the
            // identity instead of applying it twice.
            drawSelf(batch, s_Identity.idt());
            // Indexed, so a child removed while drawing does not break the loop.
            for (int i = 0; i < m_Children.size(); i++)
            {
                m_Children.get(i).draw(batch);
            }
            if (moved)
            {
                // Put back so siblings drawn next are not moved by this layer's transform.
                batch.setTransformMatrix(origMatrix);
            }
        }
        // Restoring the colour keeps this layer's tint from leaking into later siblings.
        batch.setColor(r, g, b, a);
    }

    /**
     * Draws this layer's own content (none for a plain layer) with the given transform from its
     * own space to the batch's current space. The batch colour already holds the tint.
     */
    protected void drawSelf(SpriteBatch batch, Affine2 transform)
    {
    }

    /**
     * True when the point, in this layer's own unscaled space, lies on its own content.
     */
    protected boolean containsLocal(double localX, double localY)
    {
        return false;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    /**
     * For a plain layer: the width of the box round its children (each child from its x to x plus
     * its width), times this layer's scale; 0 without children.
     */
    public float getWidth()
    {
        return childSpan(true) * scaleX;
    }

    /**
     * For a plain layer: the height of the box round its children, times this layer's scale.
     */
    public float getHeight()
    {
        return childSpan(false) * scaleY;
    }

    /**
     * Extent of the box round the children along one axis, unscaled; 0 without children.
     */
    private float childSpan(boolean horizontal)
    {
        if (m_Children.isEmpty())
        {
            return 0;
        }
        // Starting at the extreme float values lets the first child set both bounds.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < m_Children.size(); i++)
        {
            Layer child = m_Children.get(i);
            float start = horizontal ? child.getX() : child.getY();
            float end = start + (horizontal ? child.getWidth() : child.getHeight());
            // Both ends are compared, so a mirrored child with negative width still counts: x=10
            // with width -4 covers 6 to 10.
            min = Math.min(min, Math.min(start, end));
            max = Math.max(max, Math.max(start, end));
        }
        // Children at x=0 with width 10 and at x=20 with width 5 give a span of 25.
        return max - min;
    }

    public float getRotation()
    {
        return rotation;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public void setScale(float scale)
    {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    /**
     * Sets the pivot, in this layer's own unscaled units from its position. Rotation and scale
     * share one pivot: callers set either and expect both to turn about it (a radial whose scale
     * centre was set spins in place, one whose rotation centre was set grows about its middle).
     */
    public void setRotationCenter(float x, float y)
    {
        // Taken into account only through getLocalTransform, so changing it moves the drawn layer
        // without changing x and y.
        m_PivotX = x;
        m_PivotY = y;
    }

    /**
     * Same pivot as setRotationCenter.
     */
    public void setScaleCenter(float x, float y)
    {
        setRotationCenter(x, y);
    }

    public void setAlpha(float alpha)
    {
        m_Alpha = alpha;
    }

    /**
     * Hit test with a point in global game coordinates: true when this layer is visible and the
     * point lies on its own content or on any child.
     */
    public boolean contains(float x, float y)
    {
        // Returning early also keeps a hidden layer's children from being hit.
        if (!visible)
        {
            return false;
        }
        // The world transform is rebuilt from the root on every call, so hit tests follow the
        // latest positions of all parents.
        Point local = getLocal(new Point(x, y));
        if (containsLocal(local.x, local.y))
        {
            return true;
        }
        for (int i = 0; i < m_Children.size(); i++)
        {
            // Children get the global point, since each maps it into its own space.
            if (m_Children.get(i).contains(x, y))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a global game point into this layer's own space, through every parent. When a scale
     * on the way is 0 the mapping has no inverse and both coordinates are NaN, which no hit
     * test accepts.
     */
    public Point getLocal(Point global)
    {
        Affine2 world = getWorldTransform(new Affine2());
        // A zero scale anywhere up the chain makes the product singular.
        if (world.det() == 0)
        {
            return new Point(Double.NaN, Double.NaN);
        }
        // Vector2 works in float, so very large coordinates lose precision here.
        Vector2 v = new Vector2((float) global.x, (float) global.y);
        // inv() inverts the matrix in place, which is harmless because world is a fresh instance.
        world.inv().applyTo(v);
        return new Point(v.x, v.y);
    }

    /**
     * Maps a point in this layer's own space to global game coordinates.
     */
    public Point getGlobal(Point local)
    {
        Vector2 v = new Vector2((float) local.x, (float) local.y);
        getWorldTransform(new Affine2()).applyTo(v);
        return new Point(v.x, v.y);
    }

    /**
     * The given scale times the horizontal scale of this layer and all its parents.
     */
    public float getGlobalScaleX(float scale)
    {
        // Includes this layer and the root; with scales 2 and 0.5 up the chain, getGlobalScaleX(3)
        // gives 3.
        for (Layer l = this; l != null; l = l.parent)
        {
            scale *= l.scaleX;
        }
        return scale;
    }

    public float getGlobalScaleY(float scale)
    {
        for (Layer l = this; l != null; l = l.parent)
        {
            scale *= l.scaleY;
        }
        return scale;
    }

    /**
     * Own space to parent space: translate to (x, y), then rotate and scale about the pivot.
     */
    private Affine2 getLocalTransform(Affine2 out)
    {
        // Built as translate to position plus pivot, rotate, scale, then translate back by the
        // pivot, so the pivot stays fixed: pivot (10,0) at x=0, rotation 90 sends (20,0) to
        // (10,10).
        out.setToTranslation(x + m_PivotX, y + m_PivotY);
        // Skipping a zero rotation saves the trig in the common case.
        if (rotation != 0)
        {
            out.rotate(rotation);
        }
        return out.scale(scaleX, scaleY).translate(-m_PivotX, -m_PivotY);
    }

    private Affine2 getWorldTransform(Affine2 out)
    {
        // A root's world space is the game space itself.
        if (parent == null)
        {
            out.idt();
        }
        else
        {
            parent.getWorldTransform(out);
        }
        // Post-multiplying means a point goes through this layer's transform first and then each
        // parent's in turn.
        return out.mul(getLocalTransform(new Affine2()));
    }
}
