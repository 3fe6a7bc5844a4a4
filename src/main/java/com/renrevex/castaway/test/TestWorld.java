/*
 * Opens a Swing window that generates a server World and draws two top-down pixel maps: terrain
 * colours on the left and path-finder node density at x 300. The constructor compiles and loads
 * DNA, sets up S, generates the world, schedules the panels on the event thread and starts an
 * update thread. That thread advances the world in fixed steps and repaints the collision map.
 * Closing the window ends the loop through a shared running flag.
 */
package com.renrevex.castaway.test;

import fabrica.ge.Ge;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.core.pathfind.Node;
import com.pridanix.server.S;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;
import com.pridanix.server.world.World;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TestWorld extends JFrame {
	private static final long serialVersionUID = 1L;

	public static void main(String[] args) {
		new TestWorld().setVisible(true);
	}

	private World world;
	private JPanel collisionPanel;

	public TestWorld() {
		this.setSize(800,520);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Ge.files = new LocalFiles();
		
		// DNA sources in src/dna are compiled into data/ when needed, before DnaMap reads that
		// same directory.
		DnaCompiler.compileIfNeeded(new File("src/dna"), "data/");
		
		DnaMap.init(true, "data/");
		S.init(new DaoUserAuthorizer());

		// The world is kept both in S.world and in the field read by drawing and the update loop.
		S.world = world = new World("world", S.WORLD_SIZE);
		world.generate((byte) 0);
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The panels are built on the Swing event thread, and init sizes the collision panel from
		// S.pathFinder.size.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});

		final Game game = new Game();
		game.setInterval(10);
		game.start();
		
	    WindowListener exitListener = new WindowAdapter() {
	        @Override
	        public void windowClosing(WindowEvent e) {
	            // Closing the window clears the running flag, so the loop ends after its current
	            // sleep.
	            game.stop(null);
	        }
	    };
	    this.addWindowListener(exitListener);
	}

	private void init() {
		this.getContentPane().setLayout(null);
	
		JPanel worldPanel = new JPanel() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void paint(Graphics g) {
				drawWorld(g);
			}
		};
		
		worldPanel.setLocation(0, 0);
		worldPanel.setSize(S.WORLD_SIZE, S.WORLD_SIZE);
		this.getContentPane().add(worldPanel);
		
		collisionPanel = new JPanel() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void paint(Graphics g) {
				drawCollisionMap(g);
			}
		};
		
		collisionPanel.setLocation(300, 0);
		collisionPanel.setSize(S.pathFinder.size, S.pathFinder.size);
		this.getContentPane().add(collisionPanel);
	}

	private void drawWorld(Graphics g) {
		// The cache lasts for one paint, so each DNA id's colour is unpacked once per repaint.
		Map<Byte, Color> colors = new HashMap<>();
		
		for (int x=0;x<world.chunks;x++) {
			for (int y=0;y<world.chunks;y++) {
				TerrainChunk chunk = world.terrain[y][x];
				for (int cx=0;cx<32;cx++) {
					for (int cy=0;cy<32;cy++) {
						int wx = x * 32 + cx;
						int wy = y * 32 + cy;
						
						byte dnaId = chunk.data[cy][cx];
						Color color = colors.get(dnaId);
						if (color == null) {
							int rgba = DnaMap.get(dnaId).color;
							// The colour int holds alpha in the top byte and red in the lowest. So
							// 0xFF0000FF unpacks to opaque red, and 0x80FF0000 to half-transparent
							// blue.
							int alpha = rgba >> 24 & 0xff;
							int blue = rgba >> 16 & 0xff;
							int green = rgba >> 8 & 0xff;
							int red = rgba & 0xff;

							color = new Color(red, green, blue, alpha);
							
							colors.put(dnaId, color);
						}
						
						g.setColor(color);
						// Each tile is one pixel, with world y as the horizontal coordinate and
						// world x as the vertical one.
						g.drawLine(wy, wx, wy, wx);
					}
				}
			}
		}
	}

	final Color[] colors = {
		new Color(0, 0, 0),
		new Color(0, 0, 0.25f),
		new Color(0.3f, 0.3f, 0.8f),
		new Color(0.9f, 0.95f, 0.5f),
		new Color(0f, 1f, 0),
		new Color(0.75f, 0.5f, 0.1f),
	};

	/**
	 * Six greys from black to white, picked by scaled node density.
	 */
	final Color[] dc = {
		new Color(0, 0, 0),
		new Color(0.2f, 0.2f, 0.2f),
		new Color(0.4f, 0.4f, 0.4f),
		new Color(0.6f, 0.6f, 0.6f),
		new Color(0.8f, 0.8f, 0.8f),
		new Color(1f, 1f, 1f),		
	};

	private void drawCollisionMap(Graphics g) {
		for (int x=0;x<S.pathFinder.size;x++) {
			for (int y=0;y<S.pathFinder.size;y++) {
				Node node = S.pathFinder.nodes[y][x];
				Color color;
				// Grid cells with no node are painted red.
				if (node == null) {
					color = Color.red;
				} else {
					// Density is scaled to 0 to 5 and truncated. Density 50 gives 2.5, which is
					// index 2, a 0.4 grey. Density 120 or more gives 6 or more and is clamped to
					// 5.
					int ci = (int) ((node.dna.density / 100f) * (dc.length - 1));
					if (ci >= dc.length)
						ci = dc.length - 1;
					if (ci < 0)
						ci = 1;

					color = dc[ci];
				}

				g.setColor(color);
				// The axes are swapped here in the same way as on the world map.
				g.drawLine(y, x, y, x);
			}
		}
	}

	/**
	 * Updates the world at a fixed interval and repaints the collision map.
	 */
	class Game implements Runnable {
		/**
		 * run sets running and stop clears it. interval is the sleep in milliseconds, and
		 * deltaTime is that same span in seconds, passed to every world.update.
		 */
		private boolean running;
		private long interval;
		private float deltaTime;

		public void setInterval(long millis) {
			interval = millis;
			// 10 ms gives a deltaTime of 0.01. This fixed step is used however long the update and
			// the sleep really took.
			deltaTime = millis / 1000f;
		}

		public Thread start() {
			Thread thread = new Thread(this);
			thread.start();
			return thread;
		}

		public void stop(Runnable runnable) {
			running = false;
		}

		@Override
		public void run() {
			running = true;
			
			float t = 0;
			while (running) {
				world.update(deltaTime);
				
				t += deltaTime;
				// t is never reset, so after about 200 ticks (2 simulated seconds) every later
				// tick repaints the collision panel.
				if (t > 2) {					
					collisionPanel.repaint();
				}

				try {
					Thread.sleep(interval);
				} catch (InterruptedException ignored) { }
			}
		}
	}
}
