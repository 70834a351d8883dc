/*
 * A node that draws nothing and does not update its children. It only builds a transform from its
 * parent's, or from identity, applying scale, then negated rotation, then negated position. This
 * is the reverse order, with flipped signs, of Transformable, and the result goes to the renderer.
 */
package com.dorrevo.engine.d;

import com.dorrevo.engine.b.Renderer;

public class PlainNode extends AbstractNode 
{
	public PlainNode(Renderer g, Node pent)
	{
		super(g, pent);
	}
	
	@Override
	protected void renderContent() 
	{	
	}

	@Override
	protected void updateChildren() 
	{
		
	}

	@Override
	protected void prepare() 
	{
		
	}

	@Override
	protected void applyTransform() 
	{
		if(parent == null)
			this.transform.setIdentity();
		else
			this.transform.set(parent.getTransform());
		
		this.transform.scale(scale.x, scale.y, 1.0f);
		this.transform.rotate(-rotation, 0.0f, 0.0f, 1.0f);
		this.transform.translate(-position.x, -position.y, 0.0f);
		
		this.renderer.setTransform(this.transform);
	}
}
