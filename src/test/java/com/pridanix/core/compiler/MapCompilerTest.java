/*
 * Checks the two offline build steps end to end. DNA XML files are compiled into dna.dat and read
 * back by DnaMap. A bitmap is turned into a terrain file by MapCompiler, run as its own java
 * process, and that file is loaded by SharedAssets. Every file is written into a JUnit temporary
 * folder. Ge.files is pointed at that folder through under() only after the compile, so the
 * loaders' relative paths land on what was just written.
 */
package com.pridanix.core.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;
import fabrica.ge.files.Files;
import fabrica.ge.files.StandardFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapCompilerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Internal and external paths under base, as the game resolves them under its working directory. */
	static Files under(final File base) {
		return new Files() {
			public fabrica.ge.files.File internal(String path) {
				return new StandardFile(new File(base, path));
			}

			public fabrica.ge.files.File external(String path) {
				return internal(path);
			}
		};
	}

	static void write(File file, String text) throws IOException {
		// Missing parent folders are created first, as sub/Totem.xml needs, so the compile is also
		// shown finding XML in a subfolder.
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void dnaXmlCompilesToDnaDatThatDnaMapLoads() throws IOException {
		File dir = tmp.newFolder("dna");
		write(new File(dir, "Wood.xml"), "<dna id=\"6\" name=\"Wood\"/>");
		write(new File(dir, "sub/Totem.xml"), "<dna id=\"5\" name=\"Totem\" color=\"#102030FF\" terrainLevel=\"2\">"
				+ "<heal>3</heal><level>2</level><expire>9</expire><wave>1</wave><spawnWave>true</spawnWave>"
				+ "<container stash=\"true\">4</container><recipe>2 Wood</recipe></dna>");
		// The output folder carries a trailing slash, and dna.dat lands directly in the temporary
		// root, where the checks further down look for it.
		DnaCompiler.compileIfNeeded(dir, tmp.getRoot() + "/");

		// Set only after the compile, so that DnaMap.init reads the dna.dat written just above.
		Ge.files = under(tmp.getRoot());
		DnaMap.init(true, "");
		Dna totem = DnaMap.get("totem");
		assertEquals(5, totem.id);
		// The RGBA text #102030FF reads back as 0xFF302010, so the four bytes come out in reverse
		// order.
		assertEquals(0xFF302010, totem.color);
		assertEquals(2, totem.terrainLevel);
		assertEquals(3, totem.heal);
		assertEquals(2, totem.level);
		assertEquals(9, totem.expire);
		assertEquals(1, totem.wave);
		assertTrue(totem.spawnWave);
		assertEquals(4, totem.container.size);
		assertTrue(totem.container.stash);
		// The recipe text 2 Wood becomes ingredients {2, 6}: the count, then Wood's id 6. The
		// recipe's price is also 2.
		assertArrayEquals(new short[] { 2, 6 }, totem.recipes[0].ingredients);
		assertEquals(2, totem.recipes[0].price);
		assertEquals(0, totem.createWith.length);
		assertTrue(DnaMap.getRecipes().contains(totem));
		assertEquals("Wood", DnaMap.get(6).name);

		// A DNA that names an unknown one fails the compile, and no dna.dat is written.
		write(new File(dir, "Bad.xml"), "<dna id=\"7\" name=\"Bad\"><recipe>1 Nothing</recipe></dna>");
		// Deleted first, so its absence afterwards shows that the failing compile wrote nothing,
		// rather than the earlier file being left in place.
		new File(tmp.getRoot(), "dna.dat").delete();
		DnaCompiler.compileIfNeeded(dir, tmp.getRoot() + "/");
		assertFalse(new File(tmp.getRoot(), "dna.dat").exists());
		// So does one that a parse error stops, such as a spawn without its range.
		write(new File(dir, "Bad.xml"), "<dna id=\"7\" name=\"Bad\"><spawn>Wood</spawn></dna>");
		// No delete is needed here, because the failed compile above left no dna.dat.
		DnaCompiler.compileIfNeeded(dir, tmp.getRoot() + "/");
		assertFalse(new File(tmp.getRoot(), "dna.dat").exists());
	}

	@Test(timeout = 60000)
	public void mapCompilerTurnsTheBitmapIntoTheTerrainSharedAssetsLoads() throws Exception {
		File root = tmp.getRoot();
		write(new File(root, "srv/dna/Sea.xml"), "<dna id=\"1\" name=\"Sea\" color=\"#1E5AB4FF\" terrainLevel=\"1\"/>");
		write(new File(root, "srv/dna/Grass.xml"), "<dna id=\"3\" name=\"Grass\" color=\"#4B9B3CFF\" terrainLevel=\"3\"/>");
		new File(root, "srv/maps").mkdirs();
		new File(root, "data/maps").mkdirs();
		// A 3 by 3 map, all in Grass's colour except Sea at (2,0) and (1,1). The RGB values match
		// the DNA colours above without their alpha byte.
		BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				image.setRGB(x, y, 0x4B9B3C);
			}
		}
		image.setRGB(2, 0, 0x1E5AB4);
		image.setRGB(1, 1, 0x1E5AB4);
		// No DNA has red: the pixel takes the one above it, the last matched down the column.
		image.setRGB(1, 2, 0xFF0000);
		// Before any match, the first matched DNA of the scan: the Grass below it.
		image.setRGB(0, 0, 0xFF0000);
		ImageIO.write(image, "bmp", new File(root, "srv/maps/map.bmp"));

		// Runs MapCompiler's main in a separate JVM on this classpath, with the temporary root as
		// its working directory so its relative srv and data paths resolve there. Stderr is
		// merged, so any failure text shows in the assertion message.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), MapCompiler.class.getName())
				.directory(root).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child never blocks on a full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		assertTrue(output, output.contains("World saved: data/maps/map.terrain"));

		Ge.files = under(root);
		SharedAssets.create();
		Terrain terrain = SharedAssets.terrains.get("map");
		assertEquals(3, terrain.size);
		// Each data row is one image row y, indexed by x. Row 0 is the red (0,0) taking Grass 3
		// from (0,1) below it, then Grass 3, then Sea 1 at (2,0). Row 2 has the red (1,2) taking
		// Sea 1 from (1,1) above it. Sea and Grass have equal id and terrainLevel, so either could
		// be the stored value.
		assertArrayEquals(new byte[] { 3, 3, 1 }, terrain.data[0]);
		assertArrayEquals(new byte[] { 3, 1, 3 }, terrain.data[1]);
		assertArrayEquals(new byte[] { 3, 1, 3 }, terrain.data[2]);
		assertEquals("Grass", DnaMap.get(3).name);
	}
}
