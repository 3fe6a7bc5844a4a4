/*
 * Tests Group.match with int values where every asserted match is a pair sharing a set bit,
 * covering single-bit, single-to-multi-bit and multi-bit pairs.
 */
package com.renrevex.castaway.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.types.Group;

import org.junit.Test;

public class TestGroupMatching {

	@Test
	public void testOneToOne() {
		int a = 2;
		int b = 4;
		int c = 2;
		
		assertFalse(Group.match(a, b));
		assertFalse(Group.match(b, c));
		assertTrue(Group.match(a, c));
	}
	
	@Test
	public void testOneToMany() {
		int a = 2;
		int b = 4;
		// 10 has bits 8 and 2, so it overlaps 2 but not 4.
		int c = 10;
		
		assertFalse(Group.match(a, b));
		assertFalse(Group.match(b, c));
		assertTrue(Group.match(a, c));
		assertTrue(Group.match(c, a));
	}
	
	@Test
	public void testManyToMany() {
		int a = 67; //a and b can match
		int b = 68;
		int c = 14; //b and c
		// 67, 68 and 14 each share a bit with one another, while 32 shares none with them.
		int d = 32;
		
		assertTrue(Group.match(a, b));
		assertTrue(Group.match(b, c));
		assertTrue(Group.match(c, b));
		assertTrue(Group.match(a, c));
		assertTrue(Group.match(c, a));
		assertFalse(Group.match(d, a));
		assertFalse(Group.match(d, b));
		assertFalse(Group.match(d, c));
		assertTrue(Group.match(d, d));
	}
}
