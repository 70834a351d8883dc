/*
 * Fills the sprite's width with one row of square tiles, drawn without the colour effect, from the
 * left edge rightward and upward from y = 0, ignoring size.y. Its transform applies scale, then
 * rotation, then position, the reverse of Transformable's order.
 */
package com.dorrevo.engine.d;

import android.annotation.SuppressLint;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Renderer;
import com.dorrevo.engine.b.Texture;

@SuppressLint("FloatMath")
public class TiledSprite extends Sprite 
{
	protected Vector2 tileCount     = new Vector2();
	protected float      tileSize      = 0;
	protected float      tileScale     = 0;

	public TiledSprite(Renderer g, 
	                   Node parent, 
			           Vector2 position, 
				       Vector2 size,
				       float angle,
				       Texture texture,
				       float tileScale)
	{
		super(g, parent, position, size, angle, texture);
		this.tileScale = tileScale;
	}
	
	@Override
	protected void applyTransform() 
	{
		if(parent == null)
			this.transform.setIdentity();
		else
			this.transform.set(parent.getTransform());
		
		this.transform.scale(scale.x, scale.y, 1.0f);
	    this.transform.rotate(rotation, 0.0f, 0.0f, 1.0f);
	    this.transform.translate(position.x, position.y, 0.0f);
		
		this.renderer.setTransform(this.transform);
	}
	
	@Override
	protected void prepare()
	{		
		// The tile edge is twice the texture's height-to-width ratio times tileScale, and the step
		// between tiles multiplies by tileScale again. A 64x32 texture with tileScale 1 gives 1,
		// so a width of 3.5 needs ceil(3.5) = 4 tiles spanning -1.75 to 2.25, the last overhanging
		// by 0.5.
		tileSize= this.texture.getHeight() * 2.0f / this.texture.getWidth() * tileScale;
		float scaledRowHeight = tileSize * this.tileScale;
		float scaledColWidth = tileSize;
		
		tileCount.x = (float)Math.ceil(size.x / scaledRowHeight);
		tileCount.y = 1.0f;
		
		float startOffset = this.size.x / 2.0f;
				
		for(int x = 0; x < tileCount.x; x++)
		{
			this.bounds.left  = -startOffset + x * scaledRowHeight;
			this.bounds.right = -startOffset + (x + 1) * scaledRowHeight;
			
			for(int y = 0; y < tileCount.y; y++)
			{
				this.bounds.bottom = y * scaledColWidth;
				this.bounds.top = (y + 1) * scaledColWidth;
				
				renderer.drawRect(this.bounds, this.texture);
			}
		}
	}
}
