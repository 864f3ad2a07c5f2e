/*
 * Draws a ring meter whose fill is a pie-shaped mesh cut from the given texture region, with a
 * head sprite that moves around the ring as the value changes. setValue stores the value, moves
 * the head and rebuilds the mesh through generateMesh, calculateTargetPoint and addPoints, then
 * fades in the shadow. draw renders the shadow and dotted back through the sprite batch. It then
 * pauses the batch to render the mesh with the renderer's shader and draws the head on top.
 */
package com.sytera.pippop.entity;

import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.pippop.screens.GameRenderer;
import com.sytera.scene.AVMesh;
import com.sytera.scene.AVMeshPoint;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

public class PipMultiplyerCircle extends Entity {

	private AVSprite m_Back;
	private AVSprite m_Head;
	private float m_Value;
	private AVSprite m_Shadow;
	private Entity m_Top;
	private Point m_RotationPoint;
	private AVMeshPoint[] m_Coords;
	private GameRenderer m_Renderer;
	private AVMesh m_Mesh;
	private AVTextureRegion m_Region;

	public PipMultiplyerCircle(GameRenderer renderer, AVTextureRegion region) {
		this.m_Region = region;
		this.m_Renderer = renderer;
		m_Back = new AVSprite(Assets.menu.getTextureRegion("meterBonusDottedLine"));
		m_Shadow = new AVSprite(Assets.menu.getTextureRegion("hudComboMeterShadow"));

		addChild(m_Shadow);
		m_Back.setPosition(-m_Back.getWidth() / 2, -m_Back.getHeight() / 2 + 10.5f);
		addChild(m_Back);

		m_Shadow.setPosition(-m_Shadow.getWidth() / 2, m_Back.getY() - 35);
		m_Shadow.setAlpha(0);

		AVTextureRegion tr = Assets.menu.getTextureRegion("circle").copy();

		tr.setRegionX(tr.getRegionX() + 1);
		tr.setRegionWidth(tr.getRegionWidth() - 1);

		float wid = m_Region.getRegionWidth() / 2;
		float hei = m_Region.getRegionHeight() / 2;

		// Fan outline over the region's half size: centre, top middle, the four corners from
		// top-right round to top-left, then top middle again, each with texture fractions; index 6
		// repeats index 1 so the last slice closes the circle.
		m_Coords = new AVMeshPoint[] { new AVMeshPoint(0, 0, 0.5, 0.5), new AVMeshPoint(0, hei, 0.5, 1), new AVMeshPoint(wid, hei, 1, 1), new AVMeshPoint(wid, -hei, 1, 0), new AVMeshPoint(-wid, -hei, 0, 0), new AVMeshPoint(-wid, hei, 0, 1),
				new AVMeshPoint(0, hei, 0.5, 1) };

		m_Top = new Entity();

		m_Head = new AVSprite(Assets.menu.getTextureRegion("hudComboMeterHead"));
		m_RotationPoint = new Point(-19.5, 37);
		m_Top.addChild(m_Head);
		m_Head.setPosition(-9, 22);

		// A zero value places the head at its start and leaves no mesh, since generateMesh builds
		// one only for non-zero values.
		setValue(0);
	}

	@Override
	public void draw(SpriteBatch batch) {

		if (visible && scaleX != 0 && scaleY != 0) {
			boolean setTransform = false;

			if (x != 0 || y != 0 || rotation != 0 || scaleX != 1 || scaleY != 1) {
				origMatrix.set(batch.getTransformMatrix());
				myMatrix.set(batch.getTransformMatrix());
				myMatrix.translate(x, y, 0);

				if (rotation != 0) {
					myMatrix.rotate(0, 0, 1, rotation);
				}

				if (scaleX != 1 || scaleY != 1) {
					myMatrix.scale(scaleX, scaleY, 1);
				}

				batch.setTransformMatrix(myMatrix);
				setTransform = true;
			}

			for (int i = 0; i < m_Children.size(); i++) {
				m_Children.get(i).draw(batch);
			}

			// The mesh is rendered with raw GL and its own shader, so the batch is ended first and
			// begun again afterwards; the head is drawn after that so it sits above the fill.
			batch.end();
			drawMesh();
			batch.begin();

			m_Top.draw(batch);

			if (setTransform) {
				batch.setTransformMatrix(origMatrix);
			}

		}
	}

	private void generateMesh() {

		// The previous mesh is disposed before rebuilding so its buffers are released on each
		// value change.
		if (m_Mesh != null) {
			m_Mesh.dispose();
			m_Mesh = null;
		}

		if (m_Value != 0) {
			// Three vertices per slice. Slice bounds: 0, 12.5, 37.5, 62.5, 87.5, 100. For
			// example, 25 gives count 6, which is two triangles.
			int count = 3;

			if (m_Value > 12.5)
				count = 6;
			if (m_Value > 37.5)
				count = 9;
			if (m_Value > 62.5)
				count = 12;
			if (m_Value > 87.5)
				count = 15;

			float vertices[] = new float[count * 5];
			short[] inds = new short[count];

			// Every triangle starts at the centre; a completed slice ends on the next corner and
			// the current slice ends on an interpolated point. With value 25 the second triangle
			// ends at (wid, 0), halfway down the right edge.
			addPoints(vertices, 0, 1, calculateTargetPoint(1, 2, 0, 12.5f), 0);

			if (m_Value > 12.5)
				addPoints(vertices, 0, 2, calculateTargetPoint(2, 3, 12.5f, 37.5f), 1);
			if (m_Value > 37.5)
				addPoints(vertices, 0, 3, calculateTargetPoint(3, 4, 37.5f, 62.5f), 2);
			if (m_Value > 62.5)
				addPoints(vertices, 0, 4, calculateTargetPoint(4, 5, 62.5f, 87.5f), 3);
			if (m_Value > 87.5)
				addPoints(vertices, 0, 5, calculateTargetPoint(5, 6, 87.5f, 100f), 4);

			for (int i = 0; i < inds.length; i++) {
				inds[i] = (short) (i);
			}

			VertexAttribute[] ats = { new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"), new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, "a_color"),
					new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords") };

			m_Mesh = new AVMesh(true, vertices.length, inds.length, ats);
			m_Mesh.setVertices(vertices);
			m_Mesh.setIndices(inds);
		}

	}

	private AVMeshPoint calculateTargetPoint(int p1, int p2, float min, float max) {

		AVMeshPoint point;

		// Past this slice's upper bound the corner itself is returned; otherwise position and
		// texture fraction are both interpolated linearly from p1 to p2. For slice 12.5 to 37.5
		// and value 25, perc is 12.5 / 25 = 0.5.
		if (m_Value > max) {
			point = m_Coords[p2];
		} else {
			float offset = max - min;
			float perc = (m_Value - min) / offset;

			point = new AVMeshPoint(m_Coords[p1].x + (m_Coords[p2].x - m_Coords[p1].x) * perc, m_Coords[p1].y + (m_Coords[p2].y - m_Coords[p1].y) * perc, m_Coords[p1].tX + (m_Coords[p2].tX - m_Coords[p1].tX) * perc,
					m_Coords[p1].tY + (m_Coords[p2].tY - m_Coords[p1].tY) * perc);
		}

		return point;
	}

	private void addPoints(float[] vertices, int p1, int p2, AVMeshPoint point3, int pos) {

		AVMeshPoint point1 = m_Coords[p1];
		AVMeshPoint point2 = m_Coords[p2];

		float left = m_Region.getRegionX();
		float width = m_Region.getRegionWidth();
		// Vertical texture coordinates run backwards from the region's far edge, so tY 0 maps to
		// regionY + regionHeight and tY 1 maps to regionY.
		float base = m_Region.getRegionY() + m_Region.getRegionHeight();
		float height = -m_Region.getRegionHeight();
		float texWidth = m_Region.getTexture().getWidth();
		float texHeight = m_Region.getTexture().getHeight();

		// Five floats per vertex (x, y, packed colour, u, v) and fifteen per triangle, so pos 2
		// fills floats 30 to 44.
		vertices[pos * 15 + 0] = (float) point1.x;
		vertices[pos * 15 + 1] = (float) point1.y;
		vertices[pos * 15 + 2] = Color.toFloatBits(255, 255, 255, 255);
		vertices[pos * 15 + 3] = (float) (left + point1.tX * width) / texWidth;
		vertices[pos * 15 + 4] = (float) (base + point1.tY * height) / texHeight;

		vertices[pos * 15 + 5] = (float) point2.x;
		vertices[pos * 15 + 6] = (float) point2.y;
		vertices[pos * 15 + 7] = Color.toFloatBits(255, 255, 255, 255);
		vertices[pos * 15 + 8] = (float) (left + point2.tX * width) / texWidth;
		vertices[pos * 15 + 9] = (float) (base + point2.tY * height) / texHeight;

		vertices[pos * 15 + 10] = (float) point3.x;
		vertices[pos * 15 + 11] = (float) point3.y;
		vertices[pos * 15 + 12] = Color.toFloatBits(255, 255, 255, 255);
		vertices[pos * 15 + 13] = (float) (left + point3.tX * width) / texWidth;
		vertices[pos * 15 + 14] = (float) (base + point3.tY * height) / texHeight;
	}

	private void drawMesh() {
		try {
			if (m_Mesh != null) {
				Gdx.gl20.glEnable(GL20.GL_BLEND);

				// The camera matrix is copied so the translate and scale leave the shared camera
				// untouched; the mesh sits at the global position of local point (0, 5) and takes
				// the accumulated global scale.
				Matrix4 matrix = m_Renderer.getCamera().combined.cpy();

				Point global = getGlobal(new Point(0, 5));

				matrix.translate((float) global.x, (float) global.y, 0);
				matrix.scale(getGlobalScaleX(1), getGlobalScaleY(1), 1);

				m_Region.getTexture().bind();

				m_Renderer.getShader().begin();
				m_Renderer.getShader().setUniformMatrix("u_worldView", matrix);
				m_Mesh.render(m_Renderer.getShader(), GL20.GL_TRIANGLES);
				m_Renderer.getShader().end();

				Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setValue(float value) {
		m_Value = value;

		m_RotationPoint = new Point(0, 50);
		// Value works as a percentage: each unit turns the head 3.6 degrees about the centre, so
		// 100 is a full turn. At 50, the point (0, 50) turns 180 degrees to (0, -50), and the head
		// lands at (-19, -62).
		Point rotationPoint = AVMathFunctions.rotatePoint(m_RotationPoint.copy(), new Point(0, 0), -value * 3.6f);

		m_Head.setPosition((float) rotationPoint.x - 19, (float) rotationPoint.y - 12);

		generateMesh();
		// Shadow opacity follows the value; for example, 40 gives alpha 0.4.
		m_Shadow.setAlpha(m_Value / 100f);
	}

	public float getValue() {
		return m_Value;
	}

}
