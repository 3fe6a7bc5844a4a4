/*
 * Holder for one route point: its position, its terrain, the length still to walk toward it and
 * its source node; toString labels the terrain as dna.
 */
package app.pathing;

import app.model2.Character;

public class PathStep
{
	public float x, y;
	public Character terrain;
	public float length;
	public PathNode node;

	@Override
	public String toString()
	{
		return "Step{" +
			"x=" + x +
			", y=" + y +
			", dna=" + terrain +
			", length=" + length +
			'}';
	}
}
