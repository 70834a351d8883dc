/*
 * A node whose transform starts from its parent's, or from identity without a parent, then applies
 * position, rotation and scale in that order and gives the result to the renderer. Its other hooks
 * do nothing, so subclasses supply drawing and child updates.
 */
package com.dorrevo.engine.d;

import com.dorrevo.engine.b.Renderer;

public class Transformable extends AbstractNode 
{
	public Transformable(Renderer g, Node parent)
	{
		super(g, parent);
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
		
		this.transform.translate(position.x, position.y, 0.0f);
		this.transform.rotate(rotation, 0.0f, 0.0f, 1.0f);
		this.transform.scale(scale.x, scale.y, 1.0f);
		
		this.renderer.setTransform(this.transform);
	}
}
