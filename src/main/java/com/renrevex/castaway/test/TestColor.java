/*
 * Prints a channel-wise libGDX color sum beside the plain sum of the two colors' packed float
 * encodings.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.graphics.Color;

public class TestColor {

	public static void main(String[] args) {
		Color a = new Color(0.5f,0.1f,0.4f,1);
		Color b = new Color(0.1f,0.1f,0.1f,1);
		
		// add changes a in place and returns it, so f1 below packs the summed color.
		Color op = a.add(b);
		
		System.out.println(op.toString() + " " + op.toFloatBits());
		
		float f1 = a.toFloatBits();
		float f2 = b.toFloatBits();
		
		float op2 = f1 + f2;
		
		System.out.println("float op " + op2);
	}

}
