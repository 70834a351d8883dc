package com.dorrevo.engine.d;

import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Matrix4;
import com.dorrevo.engine.b.Renderer;
import com.dorrevo.engine.b.Texture;
import java.util.ArrayList;

/**
 * Base node. update applies the transform, prepares, updates children, then renders, and only
 * while visible.
 */
abstract class AbstractNode implements Node
{
	protected Texture texture;
	protected ArrayList<Node>  children = new ArrayList<Node>();
	protected Node             parent   = null;
	protected Vector2          size     = new Vector2();
	protected Vector2          position = new Vector2();
	protected Vector2          scale    = new Vector2(1.0f, 1.0f);
	protected float            rotation = 0.0f;
	protected Matrix4          transform = new Matrix4();
	protected boolean		   visible   = true;
	protected Renderer         renderer  = null;
	
	protected AbstractNode(Renderer g, Node parent)
	{
		// Registers with the parent before the renderer is set. setParent touches only parent and
		// child links.
		this.setParent(parent);
		this.renderer = g;
	}
	
	/**
	 * Adds a child to this node
	 * @param child Child
	 */
	public final void addChild(Node child)
	{
		// Null and already-present children are ignored, so a child appears at most once.
		if(child != null)
			if(!children.contains(child))
				children.add(child);
	}
	
	/**
	 * Removes a child of this node
	 * @param child Child
	 */
	public final void removeChild(Node child)
	{
		if(child != null)
			if(children.contains(child))
				children.remove(child);
	}
	
	/**
	 * Sets the parent of this node
	 * @param parent Parent of this node. 
	 */
	public final void setParent(Node parent)
	{
		// Detaches from the old parent first, so a node is listed under one parent at most.
		// Setting the same parent again moves the node to the end of that parent's list.
		if(this.parent != null)
			this.parent.removeChild(this);
		
		this.parent = parent;
		
		if(parent != null)
			parent.addChild(this);
	}
	
	/**
	 * Sets the size of this node 
	 * @param size Size of the node
	 */
	public final void setSize(Vector2 size)
	{
		// Null leaves the current size unchanged. The same applies to position and scale.
		if(size != null)
			this.size.set(size);
	}
	

	/**
	 * Gets the size of the node
	 * @return Node size
	 */
	public final Vector2 getSize()
	{
		// Returns the node's own vector, so changing it resizes the node.
		return this.size;
	}
	
	/**
	 * Sets the position of the node
	 * @param position Node Position
	 */
	public final void setPosition(Vector2 position)
	{
		if(position != null)
			this.position.set(position);
	}
	
	/**
	 * Sets the scale of the node
	 * @param scale Node Scale
	 */
	public final void setScale(Vector2 scale)
	{
		if(scale != null)
			this.scale.set(scale);
	}
	
	/**
	 * Sets rotation of node
	 * @param rotation Rotation angle
	 */
	public final void setRotation(float rotation)
	{
		this.rotation = rotation;
	}
	
	/**
	 * Sets whether this node is visible or not
	 * @param visible True if visible, false otherwise
	 */
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	/**
	 * Sets the currently active texture of the node
	 * @param texture Texture
	 */
	public final void setTexture(Texture texture)
	{
		this.texture = texture;
	}
	
	/**
	 * Gets the transformed representation of this node
	 * @return Transformation of this node
	 */
	public final Matrix4 getTransform()
	{
		// Returns the live matrix. Children start their own transform from it.
		return this.transform;
	}

	/**
	 * Releases any resources being used up by this node.
	 */
	public void release()
	{
		// Does not detach from the parent's child list. Setters and update need these fields, so
		// they are not usable after release.
		this.renderer = null;
		this.children = null;
		this.parent   = null;
		this.size     = null;
		this.position = null;
		this.scale    = null;
		this.transform   = null;
		this.texture  = null;
	}

	
	/**
	 * Applies the transformation to the node
	 */
	protected abstract void applyTransform();
	
	/**
	 * Prepares the node for rendering
	 */
	protected abstract void prepare();
	
	/**
	 * Processes the node's children 
	 */
	protected abstract void updateChildren();
	
	/**
	 * Renders the node
	 */
	protected abstract void renderContent();

	public void update() 
	{
		// Invisible nodes skip everything, including their children.
		if(visible)
		{
			applyTransform();
			prepare();
			updateChildren();
			renderContent();
		}
	}
}
