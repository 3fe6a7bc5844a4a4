package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;

public class Step
{
	/* dna of the node at this step */
	public Dna dna;
	
	/* length of this step */
	public float length;
	
	/* node of step */
	public Node node;

	/* location of step */
	public float x;
	public float y;
	
	/**
	 * Returns true only once per dna change, because the new dna is cached. A step with no node
	 * never reports a change.
	 */
	public boolean checkForDensityChange()
	{
		boolean isChanged = false;
		
		if (node != null && node.dna != dna)
		{
			dna = node.dna;
			
			isChanged = true;
		}
		
		return isChanged;
	}
	
	public void copy(Step step)
	{
		x = step.x;
		y = step.y;
		dna = step.dna;
		node = step.node;
		length = step.length;
	}
}
