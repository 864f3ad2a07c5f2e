/*
 * Base layer for effects advanced each frame by a boolean-returning update.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.scene.Layer;

public abstract class Splatter extends Layer{
	public abstract boolean update(float deltaTime);
}
