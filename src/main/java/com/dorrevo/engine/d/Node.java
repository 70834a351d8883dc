package com.dorrevo.engine.d;

import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Matrix4;

/**
 * Scene graph element. Children build their transform on the parent's getTransform, so a parent's
 * transform must be applied before its children update.
 */
public interface Node 
{
    /**
     * Adds a child to this node
     */
    public void addChild(Node child);

    /**
	 * Removes a child of this node
	 * @param child Child
	 */
	public void removeChild(Node child);

	/**
	 * Sets the parent of this node
	 * @param parent Parent of this node. 
	 */
	public void setParent(Node parent);

	/**
	 * Sets the size of this node 
	 * @param size Size of the node
	 */
	public void setSize(Vector2 size);

	/**
	 * Gets the size of the node
	 * @return Node size
	 */
	public Vector2 getSize();
	
	/**
	 * Sets the position of the node
	 * @param position Node Position
	 */
	public void setPosition(Vector2 position);

	/**
	 * Sets the scale of the node
	 * @param scale Vector2 containing the X and Y dimensions to scale to
	 */
	public void setScale(Vector2 scale);
	
	/**
	 * Sets the visibility of the node
	 * @param visible Visibility of the node
	 */
	public void setVisible(boolean visible);

	/**
	 * Gets the transformed representation of this node
	 * @return Transformation of this node
	 */
	public Matrix4 getTransform();

	/**
	 * Releases any resources being used up by this node.
	 */
	public void release();

	/**
	 * Prepares and renders any node
	 */
	public void update();

}
