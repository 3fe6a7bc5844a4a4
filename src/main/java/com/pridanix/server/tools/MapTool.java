/*
 * Command-line tool that turns bitmaps into terrain files: each pixel colour is looked up among
 * the terrain dna colours and that dna's id becomes one cell of a 32x32 chunk. main sets up
 * logging, file access and the base, data and internal directories, compiles and loads the dna
 * set, then runs setupDnas before any generateFromBitmap, and save writes the chunks to
 * maps/<name>.terrain under the internal directory.
 */
package com.pridanix.server.tools;

import fabrica.ge.Ge;
import fabrica.ge.utils.DefaultLog;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.server.S;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.world.TerrainDao;
import com.pridanix.server.world.World;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * A simple tool to create maps using a BMP file.
 * Colors should exactly match the ones on the unit Dna
 */
public class MapTool
{
	/**
	 * Keys are "#rrggbb" strings built by toHexRGB from dna colours and matched against toHexBGR
	 * of pixels; filled only by setupDnas.
	 */
	Map<String, Dna> colorToDnaMap;

	//////////////////////////////////////////////////////////////////

	private void generateFromBitmap(final World world, final File bitmap) throws IOException
	{
		final BufferedImage bufferedImage = ImageIO.read(bitmap);
		Ge.log.v("Generating terrain from " + bitmap);
		
		// Found by scanning pixels in row-major order, so it is the dna of the first matching
		// pixel; later it tracks the last matched dna in chunk order.
		Dna lastDna = null;
		// Unmatched pixels before the first match take the first matched dna.
		for (int i = 0; lastDna == null && i < bufferedImage.getWidth() * bufferedImage.getHeight(); i++)
			lastDna = colorToDnaMap.get(toHexBGR(bufferedImage.getRGB(i % bufferedImage.getWidth(), i / bufferedImage.getWidth())));
		
		// The bitmap must be at least world.chunks*32 pixels on each side, or getRGB is asked for
		// coordinates outside the image.
		for(int x=0; x < world.chunks; x++) for(int y=0; y < world.chunks; y++) 
		{
			final TerrainChunk chunk = new TerrainChunk();
			chunk.x = x;
			chunk.y = y;
			world.terrain[y][x] = chunk;
						
			for(int cx=0; cx < 32; cx++) for(int cy=0; cy < 32; cy++) 
			{
				// Chunk (x,y) covers pixels x*32..x*32+31 by y*32..y*32+31; for example chunk
				// (2,1), cell (5,3) reads pixel (69,35).
				int px = x * 32 + cx;
				int py = y * 32 + cy;
				String color = toHexBGR(bufferedImage.getRGB(px, py));
				Dna dna = colorToDnaMap.get(color);
				if(dna==null) // unknown color: reuse the last valid terrain
				{
					Ge.log.e("Invalid terrain color @ "+px+":"+py+" "+color);
					// Ids are cast to byte, so only the low 8 bits of dna.id are stored.
					chunk.data[cy][cx] = (byte) lastDna.id;
				}else{
					chunk.data[cy][cx] = (byte) dna.id;
					lastDna = dna;
				}
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////
	
	public static void main(String[] args) throws IOException
	{
		File maps = null;

		// No arguments means map "world", size 128, bitmap world.bmp.
		if(args.length==0) 
		{
			args = new String[] { "world", "128", "world.bmp" };
		}
		else 
		if (args.length == 1) 
		{
			// A single argument naming a directory builds every .bmp inside it at size 128;
			// otherwise it is taken as a map name whose bitmap is <name>.bmp.
			maps = new File(args[0]);
			
			if( maps.exists() && maps.isDirectory() ) {
				System.out.println("Building all maps from: "+maps.getCanonicalPath());
			} else {
				maps = null;
				args = new String[] { args[0], "128", args[0]+".bmp" };
			}
		}

		Ge.log = new DefaultLog();
		Ge.files = new LocalFiles();

		MapTool mapTool = new MapTool();

		Properties properties = new Properties();
		File f = new File("server.properties");
		if(f.exists()) properties.load(new FileInputStream(f));
		S.directoryInternal = "./srv/";
		S.directoryBase = properties.getProperty("root", "./");
		// Only the literal ${user} placeholder is expanded, to the user's home directory, or to an
		// empty string when that property is missing.
		if(S.directoryBase.contains("${user}")) S.directoryBase = S.directoryBase.replace("${user}", System.getProperty("user.home", ""));

		// Canonical paths with a trailing slash let later code append file names directly.
		S.directoryBase = new File(S.directoryBase).getCanonicalPath() + "/";
		S.directoryData = new File(S.directoryBase + "data").getCanonicalPath() + "/";

		System.out.println("Base Directory: " + S.directoryBase);
		System.out.println("Data Directory: " + S.directoryData);

		DnaCompiler.compileIfNeeded(new File(S.directoryInternal + "dna"), S.directoryData);
		// The dna set must be loaded before setupDnas, which reads DnaMap.listAll.
		DnaMap.init(true, S.directoryData);

		mapTool.setupDnas();
		
		if(maps != null) for(File bmp : maps.listFiles()) {
			String name = bmp.getName();
			if(name.endsWith(".bmp")) {
				// replace removes every ".bmp" in the name, so "a.bmp" becomes "a".
				name=name.replace(".bmp", "");
				World world = new World(name, 128);
				mapTool.generateFromBitmap(world, bmp);
				mapTool.save(world);
			}
		}else{
			// With three or more arguments they are name, size and bitmap path; extra arguments
			// are ignored.
			World world = new World(args[0], Integer.parseInt(args[1]));
			mapTool.generateFromBitmap(world, new File(args[2]));
			mapTool.save(world);
		}
	}
	
	//////////////////////////////////////////////////////////////////
	
	private static final String pad(final String hex) {
		// Integer.toHexString drops leading zeros, so 10 becomes "a" and is padded to "0a"; inputs
		// are masked to 0..255, so at most one zero is needed.
		return (hex.length()==1)? "0"+hex : hex;
	}
	
	//////////////////////////////////////////////////////////////////
	
	private void save(final World world) throws IOException
	{
		// Written beside the .waves files that Waves reads, under the same maps/ folder.
		final String filename = S.directoryInternal+"maps/"+world.name+".terrain"; 
		final TerrainDao dao = new TerrainDao(Ge.files.internal(filename));
		Ge.log.v("Saving world...");
		
		// Chunks are added in the same x-outer, y-inner order in which generateFromBitmap created
		// them.
		for (int x = 0; x < world.chunks; x++) for (int y = 0; y < world.chunks; y++) 
		{
			dao.add(world.terrain[y][x]);
		}
		
		dao.save();
		dao.close();
		
		Ge.log.v("World saved: "+filename);
	}

	//////////////////////////////////////////////////////////////////
	
	private void setupDnas()
	{
		colorToDnaMap = new HashMap<String, Dna>();
		
		for(Dna dna : DnaMap.listAll()) 
		{
			// Only dnas with terrainLevel -1 or above 0 become paintable colours; level 0 dnas are
			// left out, and when two dnas share a colour the later one in the list wins.
			if(dna.terrainLevel == -1 || dna.terrainLevel >0) {
				String hex = toHexRGB(dna.color);
				colorToDnaMap.put(hex, dna);
				Ge.log.v(dna.name + " = " + hex);
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////
	
	protected String toHexBGR(final int color)
	{
		// Reads bits 16, 8 and 0 of the ARGB pixel from getRGB, dropping alpha; pixel 0xFF102030
		// gives "#102030".
		return "#" 
				+ pad(Integer.toHexString((color >> 16) & 0xff)) 
				+ pad(Integer.toHexString((color >> 8) & 0xff)) 
				+ pad(Integer.toHexString(color & 0xff));
	}
	
	//////////////////////////////////////////////////////////////////
	
	protected String toHexRGB(final int color)
	{
		// Reads the bytes in the opposite order to toHexBGR, so dna colour 0x302010 also gives
		// "#102030" and matches the pixel above.
		return "#" 
				+ pad(Integer.toHexString(color & 0xff))
				+ pad(Integer.toHexString((color >> 8) & 0xff)) 
				+ pad(Integer.toHexString((color >> 16) & 0xff)); 
	}
}
