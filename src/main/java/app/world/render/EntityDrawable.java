/*
 * Holds one sprite's draw state: position, depth offset, scale, rotation, two colours, a frame, an
 * offset, a light value and the object it came from. The renderer fills these records, copies them
 * to stack layers with copyFrom, and restores the field defaults with reset before reuse.
 */
package app.world.render;

import app.render.SpriteFrame;

import d1.b_2;

public class EntityDrawable
{
	public float posX;
	public float posY;

	public float posZ;
	public float scaleX = 1f;
	public float scaleY = 1f;
	public float rotation;

	public final b_2 colorMul = new b_2();
	public final b_2 colorAdd = new b_2();

	public SpriteFrame sprite;

	public float offsetX = 0f;
	public float offsetY = 0f;

	public float light;

	public Object source;

	/**
	 * Copies every field, so a layered copy starts at the same spot, scale, light and source as
	 * other. The sprite and source references are shared, not cloned.
	 */
	public void copyFrom(EntityDrawable other)
	{
		this.posX = other.posX;
		this.posY = other.posY;
		this.posZ = other.posZ;
		this.offsetX = other.offsetX;
		this.offsetY = other.offsetY;
		this.scaleX = other.scaleX;
		this.scaleY = other.scaleY;
		this.rotation = other.rotation;

		this.colorMul.i(other.colorMul);
		this.colorAdd.i(other.colorAdd);
		this.sprite = other.sprite;
		this.light = other.light;
		this.source = other.source;
	}

	/**
	 * Matches the field initialisers: scale returns to 1 and everything else to zero or null. Each
	 * colour is set from a b_2 constant.
	 */
	public void reset()
	{
		this.posX = 0f;
		this.posY = 0f;
		this.posZ = 0f;
		this.scaleX = 1f;
		this.scaleY = 1f;
		this.rotation = 0f;
		this.colorMul.i(b_2.e);
		this.colorAdd.i(b_2.i);
		this.sprite = null;
		this.offsetX = 0f;
		this.offsetY = 0f;
		this.light = 0;
		this.source = null;
	}

	@Override
	public String toString()
	{
		return "EntityDrawable{" + "x=" + posX + ", y=" + posY + ", sprite=" + sprite + ", source=" + source + "}";
	}
}
