/*
 * Parses data/game.xml with libGDX's XmlReader, then walks the direct children of its first items
 * element, telling dynamic children from static ones by element name.
 */
package com.renrevex.castaway.test;

import com.badlogic.gdx.utils.XmlReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestXmlMapper {

	public static void main(String[] args) throws FileNotFoundException, IOException {
		new TestXmlMapper().test();
	}

	void test() throws FileNotFoundException, IOException {
		XmlReader reader = new XmlReader();
		FileInputStream fileInputStream = new FileInputStream("data/game.xml");
		// No charset is given, so the platform default decodes the file.
		XmlReader.Element root = reader.parse(new InputStreamReader(fileInputStream));
		fileInputStream.close();
		
		// The root must hold an items child, or the loop below fails.
		XmlReader.Element items = root.getChildByName("items");
		for (int i = 0; i < items.getChildCount(); i++) {
			XmlReader.Element child = items.getChild(i);
			if ("dynamic".equals(child.getName())) {
			}
			else if ("static".equals(child.getName())) {
				
			}
		}
	}
	
}
