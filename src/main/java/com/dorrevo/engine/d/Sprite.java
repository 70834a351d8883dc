/*
 * Draws a textured rectangle, with an optional colour effect, centred on its own origin under the
 * transform Transformable sets. It then updates each child in list order.
 */
package com.dorrevo.engine.d;

import android.graphics.RectF;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Color;
import com.dorrevo.engine.b.Renderer;
import com.dorrevo.engine.b.Texture;

public class Sprite extends Transformable 
{
	protected RectF bounds   = new RectF();
	protected Color effect	 = null;

	public Sprite(Renderer g, 
				  Node parent, 
				  Vector2 position, 
				  Vector2 size,
				  float angle,
				  Texture texture)
	{
		super(g, parent);

		this.position.set(position);
		this.size.set(size);
		this.rotation = angle;
		this.texture  = texture;
	}

	public void setEffect(Color p)
	{
		this.effect = p;
	}

	@Override
	protected void prepare()
	{
		// Size (4,2) gives left -2, right 2, top 1 and bottom -1, so top is the positive-y edge.
		float halfWidth = size.x / 2.0f;
		float halfHeight = size.y/2.0f;
		this.bounds.left  = -halfWidth;
		this.bounds.right = halfWidth;
		this.bounds.top = halfHeight;
		this.bounds.bottom = -halfHeight;

		renderer.drawRect(bounds, texture, effect);
	}

	@Override
	protected void updateChildren() 
	{
		if(children != null)
		{
			if(children.size() > 0)
			{
				// Children update after this sprite's rectangle is drawn, and each child's
				// applyTransform starts from this sprite's transform.
				for(Node child : children)
				{
					child.update();
				}
			}
		}
	}
}
