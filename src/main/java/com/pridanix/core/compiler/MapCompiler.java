/*
 * Converts a bitmap into a square grid of DNA ids and saves it as a terrain file. main compiles
 * and loads the DNA definitions, and setupDnas builds a table from each kept DNA's color, as a hex
 * string, to that DNA. generateFromBitmap looks every pixel up in that table, and save writes the
 * resulting Terrain through TerrainDao. setupDnas must run before generateFromBitmap, which reads
 * colorToDnaMap.
 */
package com.pridanix.core.compiler;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.world.TerrainDao;

import fabrica.ge.Ge;
import fabrica.ge.utils.DefaultLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class MapCompiler {
    
    /**
     * Keys are lowercase six-digit hex strings with a leading #, built by toHexRGB from each DNA
     * color; filled by setupDnas.
     */
    Map<String, Dna> colorToDnaMap;
    
    private Terrain generateFromBitmap(File file) throws IOException {
        Ge.log.v("Source map file: " + file.getCanonicalPath());
        BufferedImage source = ImageIO.read(file);
        
        source.getWidth();
        Terrain terrain = new Terrain();
        // Only the width is read and the grid is square, so the image height must be at least its
        // width for every getRGB call to stay in range.
        terrain.size = source.getWidth();
        terrain.data = new byte[terrain.size][terrain.size];
        
        // The name is the file name up to its first dot, so map.bmp gives map; a name without a
        // dot makes indexOf return -1 and substring throw.
        String name = file.getName().substring(0, file.getName().indexOf("."));
        Ge.log.v("Generating terrain " + name + " " + terrain.size + " from " + file);
        
        Dna oldDna = null;
        // Unmatched pixels before the first match take the first matched dna of the scan.
        for (int i = 0; oldDna == null && i < terrain.size * terrain.size; i++) {
            // The scan goes column by column (x = i / size, y = i % size), matching the order of
            // the main loop, so oldDna is the first matched pixel that loop would meet; if no
            // pixel matches, oldDna stays null.
            oldDna = colorToDnaMap.get(toHexBGR(source.getRGB(i / terrain.size, i % terrain.size)));
        }
        // getRGB takes (x, y) while the grid is stored row first as data[y][x].
        for (int x = 0; x < terrain.size; x++) {
            for (int y = 0; y < terrain.size; y++) {
                int rgb = source.getRGB(x, y);

                
                // Pixels use toHexBGR and DNA colors use toHexRGB, so the image's red byte is
                // compared with the lowest byte of dna.color: pixel 0xFF102030 and color 0x302010
                // both give #102030.
                String sourceHexColor = toHexBGR(rgb);
                Dna dna = colorToDnaMap.get(sourceHexColor);
                if (dna == null) {
                    Ge.log.e("Invalid terrain color @ " + x + ":" + y + " " + sourceHexColor);
                    // An unmatched color is logged and reuses the last matched DNA, so it takes
                    // the terrain of the pixel before it in scan order.
                    terrain.data[y][x] = (byte) oldDna.id;
                } else {
                    // The id is narrowed to a byte, so ids above 127 are stored as negative
                    // values.
                    terrain.data[y][x] = (byte) dna.id;
                    oldDna = dna;
                }
            }
        }
        
        return terrain;
    }
    
    /**
     * Puts a leading zero before numbers 0 to F.
     */
    private static final String pad(String s) {
        return s.length() == 1 ? "0" + s : s;
    }
    
    private void save(String name, Terrain terrain) throws IOException {
        String filePath = "data/maps/" + name + ".terrain";
        TerrainDao dao = new TerrainDao(Ge.files.internal(filePath));
        Ge.log.v("Saving world...");
        dao.add(terrain);
        dao.save();
        dao.close();
        Ge.log.v("World saved: " + filePath);
    }
    
    private void setupDnas() {
        colorToDnaMap = new HashMap<String, Dna>();
        
        for (Dna dna : DnaMap.listAll()) {
            // Keeps DNAs whose terrainLevel is -1 or above 0 and skips 0 and other negatives; a
            // later DNA with the same color replaces an earlier one in the table.
            if (dna.terrainLevel != -1 && dna.terrainLevel <= 0) continue;

            String hexColor = toHexRGB(dna.color);
            colorToDnaMap.put(hexColor, dna);
            Ge.log.v(dna.name + " = " + hexColor);
        }
    }
    
    /**
     * Dnas are compiled (srv/dna -> data/dna.dat) and loaded before setupDnas so the color table is
     * current, then srv/maps/map.bmp is converted and saved as data/maps/map.terrain. Paths are
     * relative to the working directory.
     */
    public static void main(String[] args) throws IOException {
        // Logging and file access must be set before anything below calls Ge.log or Ge.files.
        Ge.log = new DefaultLog();
        Ge.files = new LocalFiles();
        
        MapCompiler compiler = new MapCompiler();
        DnaCompiler.compileIfNeeded(new File("srv/dna/"), "./data/");
        DnaMap.init(true, "./data/");
        compiler.setupDnas();
        
        Terrain terrain = compiler.generateFromBitmap(new File("srv/maps/map.bmp"));
        compiler.save("map", terrain);
    }
    
    /**
     * BGR -> Hex
     */
    protected String toHexBGR(int color) {
        // Takes bits 16-23, 8-15 and 0-7 in that order, each padded to two hex digits; the alpha
        // byte is dropped.
        return "#"
            + pad(Integer.toHexString((color >> 16) & 0xFF))
            + pad(Integer.toHexString((color >> 8) & 0xFF))
            + pad(Integer.toHexString(color & 0xFF));
    }
    
    /**
     * RGB -> Hex
     */
    protected String toHexRGB(int color) {
        // Emits the same three bytes in reverse order, lowest byte first, so 0x302010 gives
        // #102030.
        return "#"
            + pad(Integer.toHexString(color & 0xFF))
            + pad(Integer.toHexString((color >> 8) & 0xFF))
            + pad(Integer.toHexString((color >> 16) & 0xFF));
    }

}
