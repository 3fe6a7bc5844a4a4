/*
 * Renders world statistics to files in the stats folder under S.directoryBase: PNG images of
 * terrain, path-finder density and entity positions, two scrolling population graphs, and an HTML
 * table of each dna's share of the entity list. generate is the entry point. When S.world is a
 * different object from the last call, it reseeds the per-dna stats from DnaMap and draws the
 * terrain once; every call then runs dnas and densityMap. The graph images persist between calls
 * and are shifted left each time, so they build a history strip. The constructor copies the
 * stats.htm and stats.css resources beside them.
 */
package com.pridanix.server.stats;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.world.WorldState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ServerStats {


    /**
     * Flipped on every dnas call so the elapsed-time label alternates between the bottom and top
     * edge of the graphs.
     */
    boolean alt;
    /**
     * World totalTime seen by the previous dnas call; it starts at 0, so the first call scrolls by
     * the whole totalTime.
     */
    long lastTime;

    /**
     * Compared by identity in generate to detect a new world.
     */
    private World lastWorld;

    private final File dnasFile = new File(S.directoryBase + "stats/dnas.htm");
    private final File densityFile = new File(S.directoryBase + "stats/density.png");
    private final File terrainFile = new File(S.directoryBase + "stats/terrain.png");
    private final File graphFile = new File(S.directoryBase + "stats/graph.png");
    private final File graphZoomFile = new File(S.directoryBase + "stats/graphZoom.png");
    private final File entitiesFile = new File(S.directoryBase + "stats/entities.png");

    private final File statsFile = new File(S.directoryBase + "stats/stats.htm");
    private final File statsCssFile = new File(S.directoryBase + "stats/stats.css");

    /**
     * Size of the square map images; Java2D clips anything drawn beyond 256 pixels.
     */
    private int mapSize = 256;
    private int graphWidth = 512;
    private int graphHeight = 1024;

    /**
     * Six gray levels, from black to white, indexed by node density in densityMap.
     */
    private final Color[] dc = new Color[]{
            new Color(0f, 0f, 0f),
            new Color(0.2f, 0.2f, 0.2f),
            new Color(0.4f, 0.4f, 0.4f),
            new Color(0.6f, 0.6f, 0.6f),
            new Color(0.8f, 0.8f, 0.8f),
            new Color(1f, 1f, 1f)
    };


    /**
     * Per-dna accumulator: amount and percent are rebuilt and zeroed on each dnas call, and
     * lastPercent keeps the previous share as the start of the next graph segment.
     */
    class Stat {
        Color color;
        Dna dna;
        int amount;
        float percent;
        public float lastPercent;

    }

    Map<Dna, Stat> map = new HashMap<Dna, Stat>();

    private final BufferedImage densityBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
    private final Graphics2D densityG = densityBI.createGraphics();

    private final BufferedImage terrainBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
    private final Graphics2D terrainG = terrainBI.createGraphics();

    private final BufferedImage entitiesBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
    private final Graphics2D entitiesG = entitiesBI.createGraphics();

    private final BufferedImage graphBI = new BufferedImage(graphWidth, graphHeight, BufferedImage.TYPE_INT_ARGB);
    private final Graphics2D graphG;

    private final BufferedImage graphZoomBI;
    private final Graphics2D graphZoomG;

    public ServerStats() {
        Font f = new Font("Arial", Font.PLAIN, 9);

        graphG = graphBI.createGraphics();
        graphG.setFont(f);

        graphZoomBI = new BufferedImage(graphWidth, graphHeight, BufferedImage.TYPE_INT_ARGB);
        graphZoomG = graphZoomBI.createGraphics();
        graphZoomG.setFont(f);

        copy("stats.htm", statsFile);
        copy("stats.css", statsCssFile);
    }


    /**
     * Loads name relative to this class's package on the classpath, creating the stats folder
     * first if needed.
     */
    private void copy(String name, File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            InputStream in = getClass().getResourceAsStream(name);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void save(BufferedImage bufferedImage, File file) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        ImageIO.write(bufferedImage, "PNG", file);
    }

    public void densityMap(PathFinder pathFinder) {
        for (int x = 0; x < pathFinder.size; x++) {
            for (int y = 0; y < S.pathFinder.size; y++) {
                // Nodes are indexed row first, so x is the column and y the row.
                Node n = pathFinder.nodes[y][x];

                Color c;

                if (n == null) {
                    c = Color.red;
                } else {
                    // Maps density 0–100 onto the six grays, for example 50 → 0.5×5 = 2.5 → index
                    // 2 (40% gray) and 100 → 5 (white); a larger value is clamped to 5 and a
                    // negative index is replaced by 1.
                    int i = (int) (n.dna.density / 100f * (dc.length - 1));
                    if (i >= dc.length) {
                        i = dc.length - 1;
                    }
                    if (i < 0) {
                        i = 1;
                    }

                    c = dc[i];
                }

                // missing nodes are drawn as a single red cell
                int bounds = n == null ? 1 : n.dna.bounds;
                // Cells are painted in column order, so a bounds-wide square can be painted over
                // by later cells.
                densityG.setColor(c);
                densityG.fillRect(x, y, bounds, bounds);
            }
        }
        try {
            save(densityBI, densityFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void dnas() {

        // The entity image is repainted from a white background on every call.
        entitiesG.setColor(Color.white);
        entitiesG.fillRect(0, 0, mapSize, mapSize);

        int disabled = 0;
        int missing = 0;

        int size = S.world.entities.size;

        for (int i = 0; i < size; i++) {
            Entity entity = S.world.entities.items[i];

            // Entities that were never created count as unused ids and inactive ones as disabled;
            // neither is counted in any dna share.
            if (!entity.created) {
                missing++;
                continue;
            }

            if (!entity.active) {
                disabled++;
                continue;
            }

            Stat stat = map.get(entity.dnaState.dna);
            // A dna that generate did not seed gets its stat created here on first sight.
            if (stat == null) {
                stat = new Stat();
                map.put(entity.dnaState.dna, stat);

                int cc = entity.dnaState.dna.color;
                // Unpacks the color with red in the low byte, then green, blue and alpha; for
                // example 0xFF0000FF gives red 255, green 0, blue 0, alpha 255.
                stat.color = new Color(cc & 0xFF, (cc >> 8) & 0xFF, (cc >> 16) & 0xFF, (cc >> 24) & 0xFF);

            }
            stat.dna = entity.dnaState.dna;
            stat.amount++;
            // The divisor is every entity slot, including unused and inactive ones, so 30 matching
            // entities out of 200 slots give 15%.
            stat.percent = stat.amount * 100f / size;

            // Entities inside a container are counted but not drawn.
            if (!entity.pickState.isInsideContainer()) {
                entitiesG.setColor(stat.color);
                entitiesG.fillRect(entity.posX, entity.posY, stat.dna.bounds, stat.dna.bounds);
            }

        }
        List<Stat> stats = new ArrayList<Stat>(map.values());
        // Sorted by descending share, so the table lists the most common dna first.
        Collections.sort(stats, new Comparator<Stat>() {
            @Override
            public int compare(Stat o1, Stat o2) {
                return Float.compare(o2.percent, o1.percent);
            }
        });

        WorldState s = S.world.worldState;

        // Elapsed world time since the last call, plus 4 so the graph always scrolls at least 4
        // pixels; 10 elapsed gives a 14-pixel shift.
        int incTime = (int) (s.totalTime - lastTime);
        lastTime = s.totalTime;

        incTime += 4;

        // The image is drawn onto itself shifted left by incTime. The strip from the new segment
        // start to the right edge is then blanked, which leaves the rightmost 100 pixels for
        // labels, with a divider line at their edge.
        graphG.drawImage(graphBI, -incTime, 0, Color.white, null);
        graphG.setColor(Color.white);
        graphG.fillRect(graphWidth - 100 - incTime, 0, graphWidth, graphHeight);
        graphG.setColor(Color.lightGray);
        graphG.drawLine(graphWidth - 101, 0, graphWidth - 101, graphHeight);

        graphZoomG.drawImage(graphZoomBI, -incTime, 0, Color.white, null);
        graphZoomG.setColor(Color.white);
        graphZoomG.fillRect(graphWidth - 100 - incTime, 0, graphWidth, graphHeight);

        graphZoomG.setColor(Color.lightGray);
        graphZoomG.drawLine(graphWidth - 101, 0, graphWidth - 101, graphHeight);

        // Counts table cells per row; a new row starts after every two dnas.
        int k = 0;
        StringBuilder sb = new StringBuilder("<div id=\"dnas\">");

        sb.append("<table>");
        sb.append("<tr>");
        for (Stat stat : stats) {
            Dna dna = stat.dna;

            sb.append("<td class=\"dna\">");
            sb.append(dna.name);
            sb.append("</td>");
            sb.append("<td>");
            sb.append(String.format("%.2f", stat.percent));
            sb.append("%</td><td>");
            sb.append(stat.amount);
            sb.append("</td>");

            k++;
            if (k >= 2) {
                sb.append("</tr>");
                sb.append("<tr>");
                k = 0;
            }

            // A segment is drawn only when a previous share exists, running from incTime pixels
            // left of the divider to the divider.
            if (stat.lastPercent > 0) {
                // The main graph uses 55 pixels per percent, so 10% sits 550 pixels above the
                // bottom.
                int y = (int) (55f * stat.lastPercent);
                int y2 = (int) (55f * stat.percent);

                graphG.setColor(stat.color);
                graphG.drawLine(graphWidth - 100 - incTime, graphHeight - y, graphWidth - 100, graphHeight - y2);
                graphG.drawString(String.format("%.2f %s", stat.percent, stat.dna.name), graphWidth - 95, graphHeight - y2);


                // The zoom graph uses 800 pixels per percent, so shares above 1.28% go past the
                // top of the 1024-pixel image.
                int yy = (int) (800f * stat.lastPercent);
                int yy2 = (int) (800f * stat.percent);
                graphZoomG.setColor(stat.color);
                graphZoomG.drawLine(graphWidth - 100 - incTime, graphHeight - yy, graphWidth - 100, graphHeight - yy2);
                graphZoomG.drawString(String.format("%.2f %s", stat.percent, stat.dna.name), graphWidth - 95, graphHeight - yy2);
            }

            // The share is kept for the next segment, and the counters are reset so the next call
            // counts from zero.
            stat.lastPercent = stat.percent;

            stat.amount = 0;
            stat.percent = 0;
        }
        sb.append("</tr>");
        sb.append("</table>");

        sb.append(String.format("<p>Total entities: %d | Inactive %d | Unused ids %d (%.2f", size, disabled, missing, missing * 100f / size) + "%)</p>");


        alt = !alt;
        int y = alt ? graphHeight - 8 : 8;
        // The label shows the raw elapsed time, without the added 4.
        String graduation = String.format("%d", incTime - 4);

        graphG.setColor(Color.gray);
        graphG.drawString(graduation, graphWidth - 100 - 8, y);

        graphZoomG.setColor(Color.gray);
        graphZoomG.drawString(graduation, graphWidth - 100 - 8, y);


        // Minutes are not zero-padded, so 9 hours and 5 minutes prints as 9:5.
        sb.append(String.format("<p>Total time in %d min | Time of the day %d:%d", s.totalTime, s.getHours(), s.getMinutes()) + "</p>");

        sb.append("</div>");

        try {
            save(graphBI, graphFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            save(graphZoomBI, graphZoomFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            save(entitiesBI, entitiesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // FileWriter replaces dnas.htm on every call; the image saves above have already made
            // the folder.
            FileWriter fileWriter = new FileWriter(dnasFile);
            fileWriter.write("<html><head><link rel=\"stylesheet\" href=\"stats.css\" type=\"text/css\" /></head><body>");
            fileWriter.write(sb.toString());
            fileWriter.write("</body></html>");
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void generate() {

        if (lastWorld != S.world) {
            map.clear();

            // Every known dna is seeded with zero counts and lastPercent 0, so its first graph
            // segment starts one call later.
            for (com.pridanix.core.api.dna.Dna dna : DnaMap.listAll()) {
                Stat stat = new Stat();
                int cc = dna.color;
                stat.color = new Color(cc & 0xFF, (cc >> 8) & 0xFF, (cc >> 16) & 0xFF, (cc >> 24) & 0xFF);
                stat.dna = dna;
                map.put(dna, stat);
            }
            lastWorld = S.world;
            terrainMap(S.world);
        }


        dnas();
        densityMap(S.pathFinder);
    }

    public void terrainMap(World world) {
        // Caches one Color per terrain byte, so each distinct byte is looked up in DnaMap only
        // once.
        Map<Object, Object> colorMap = new HashMap<Object, Object>();

        for (int x = 0; x < world.size; x++) {
            for (int y = 0; y < world.size; y++) {
                byte i = world.terrain.data[y][x];
                Object nid = colorMap.get(i);
                Color c;
                if (nid == null) {
                    int cc = DnaMap.get(i).color;
                    c = new Color(cc & 0xFF, (cc >> 8) & 0xFF, (cc >> 16) & 0xFF, (cc >> 24) & 0xFF);
                    colorMap.put(i, c);
                } else {
                    c = (Color) nid;
                }

                terrainG.setColor(c);
                terrainG.fillRect(x, y, 1, 1);
            }
        }
        try {
            save(terrainBI, terrainFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
