/*
 * Opens a Swing window that shows the server path finder working on a world loaded or generated at
 * start. The constructor sets up files, compiles and loads DNA, initialises the server and world,
 * then schedules init on the Swing event thread. init adds two buttons, a panel that paints the
 * path finder's node grid, an EnemySoldier entity and a listener that repaints on every search
 * step. Each button calls run, which chooses endpoints and a range and searches on a new thread.
 * The search copies its path into the shared motionState, whose steps drawCollisionMap paints in
 * blue.
 */
package com.renrevex.castaway.test;

import fabrica.ge.Ge;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.core.pathfind.Step;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.math.MathUtils;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;
import com.pridanix.server.world.World;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TestPathfinder extends JFrame
{
	private static final long serialVersionUID = 1L;
	private Entity entity;
	
	/**
	 * Replaced in init by panel width / world size using integer division; a world size of 128,
	 * for instance, would give 640 / 128 = 5 pixels per cell.
	 */
	private int cellSize = 80;
	final Color[] colors = new Color[] { new Color(0, 0, .0f), new Color(0, 0, .25f), new Color(.3f, .3f, .8f), new Color(.9f, .95f, .5f), new Color(0, 1, 0), new Color(.75f, .5f, .1f) };	
	/**
	 * Six greys from black to white, indexed by node density in drawCollisionMap.
	 */
	final Color[] dc = new Color[] { new Color(0, 0, 0), new Color(.2f, .2f, .2f), new Color(.4f, .4f, .4f), new Color(.6f, .6f, .6f), new Color(.8f, .8f, .8f), new Color(1, 1, 1)  };	
	private JPanel collisionPanel;
	/**
	 * Last iteration reported by the listener; while it is 0 no search highlighting is drawn.
	 */
	private int iteration;
	/**
	 * Start cell, also where the entity is created in init; run overwrites it before each search.
	 */
	Point from = new Point(10, 100);
	Point to = new Point(20, 29);
	/**
	 * 80 for a fresh search, then 80 more for each continued search: 80, 160, 240 and so on.
	 */
	private int pathRange;
	/**
	 * Starts true so the first press of either button picks new random endpoints.
	 */
	private boolean canReach = true;
	/**
	 * Written by the search thread and read by drawCollisionMap when painting.
	 */
	private final MotionState motionState;
	
	public TestPathfinder()
	{
		setSize(800, 800);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		Ge.files = new LocalFiles();
		DnaCompiler.compileIfNeeded(new File("srv/dna"), "data/");
		DnaMap.init(true, "data/");
		S.init(new DaoUserAuthorizer());

		S.directoryInternal = "srv/";
		S.world = new World("map9", S.WORLD_SIZE);
		S.world.loadOrGenerate((byte)0);
		
		motionState = new MotionState();
		
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		// UI construction runs on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run()
			{
				init();
			}
		});
	}
	
	private void init()
	{
		// With no layout manager, each component is placed by its own setSize and setLocation.
		getContentPane().setLayout(null);
		
		JButton run = new JButton("Run!");
		run.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				run();
			}
		});
		run.setSize(100, 20);
		run.setLocation(640, 0);
		getContentPane().add(run);

		JButton runRandom = new JButton("Random!");
		runRandom.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Forcing canReach makes run pick fresh random endpoints, whereas Run! continues
				// an unreachable search.
				canReach = true;
				run();
			}
		});
		runRandom.setSize(100, 20);
		runRandom.setLocation(640, 40);
		getContentPane().add(runRandom);
		
		collisionPanel = new JPanel()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics g)
			{
				drawCollisionMap(g);
			}
		};
		collisionPanel.setLocation(0, 0);
		collisionPanel.setSize(640, 640);
		cellSize = collisionPanel.getWidth()/S.world.size;
		getContentPane().add(collisionPanel);
			
		entity = S.world.entities.create(DnaMap.get("EnemySoldier"), from.x, from.y);
		entity.applyStates();
		
		// onStep stores the iteration, requests a repaint and sleeps 10 ms, so a search of 500
		// steps takes at least 5 seconds and each step can be seen.
		S.pathFinder.listener = new PathFinder.Listener()
		{
			@Override
			public void onStep(int iteration)
			{
				TestPathfinder.this.iteration = iteration;
				collisionPanel.revalidate();
				collisionPanel.repaint();
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		};
	}
	
	private void run()
	{
		// A fresh search happens when the last one reached its goal or no path exists yet;
		// otherwise the search restarts from the last path's final destination toward the same
		// goal with a larger range.
		if(canReach || entity.path==null)
		{
			from.setLocation(MathUtils.random(10, 120), MathUtils.random(10, 120));
			to.setLocation(MathUtils.random(10, 120), MathUtils.random(10, 120));
			pathRange = 80;
		}
		else
		{
			// continue from where the last unreachable search stopped, with a wider range
			from.setLocation(entity.path.finalDestinationX, entity.path.finalDestinationY);
			pathRange+=80;
		}
		
		// Searching on a separate thread keeps the event thread free to repaint during the search.
		new Thread()
		{
			@Override
			public void run()
			{
				// Cleared first, so if no path is found the panel draws no steps.
				motionState.count = 0;
				// The result is kept in canReach to decide what the next run does.
				canReach = S.pathFinder.findPath(entity, from.x, from.y, to.x, to.y, pathRange, false, false);
				if(entity.path!=null)
				{
					entity.path.toMotionState(motionState);
					System.out.println(entity.path.finalDestinationX+":"+entity.path.finalDestinationY+" canReach="+canReach);
				}
				else
				{
					System.out.println("path not found");
				}
			}
		}.start();
	}
	
	public static void main(String[] args)
	{
		new TestPathfinder().setVisible(true);
	}
	
	private void drawCollisionMap(Graphics g)
	{
		// The grid size comes from the path finder, and nodes are indexed [y][x], so x is the
		// column and y the row.
		for (int x = 0; x < S.pathFinder.size; x++)
			for (int y = 0; y < S.pathFinder.size; y++)
			{
				Node node = S.pathFinder.nodes[y][x];
				Color color;
				if (node == null)
				{
					color = Color.red;
				}
				else
				{
					// Density 0..100 maps onto the six greys, e.g. density 50 → 0.5 * 5 = 2.5 →
					// dc[2] and 100 → dc[5]; values above 100 clamp to dc[5] and negative indices
					// become dc[1].
					int ci = (int)((node.dna.density/100f)*(dc.length-1));
					if(ci>=dc.length) ci = dc.length-1;
					if(ci<0) ci = 1;
					
					color = dc[ci];
					// Once a search has stepped, the current node is yellow, nodes opened in the
					// latest iteration magenta, and nodes closed in it orange.
					if(iteration>0)
					{
						if(node == S.pathFinder.currentNode)
							color = Color.yellow;
						else if(node.openIteration==iteration)
							color = Color.magenta;
						else if(node.closeIteration==iteration)
							color = Color.orange;
					}
				}

				g.setColor(color);
				g.fillRect(cellSize * x, cellSize * y, cellSize, cellSize);
				
				// The start and goal are drawn as circles over their cells, green for start and
				// red for goal.
				if(x==from.x && y==from.y)
				{
					g.setColor(Color.green);
					g.fillOval(cellSize * x, cellSize * y, cellSize, cellSize);				
				}

				if(x==to.x && y==to.y)
				{
					g.setColor(Color.red);
					g.fillOval(cellSize * x, cellSize * y, cellSize, cellSize);				
				}
			}
		
		// Each path step is painted as a blue cell, with its coordinates truncated to a cell
		// index.
		for(int i=0; i<motionState.count; i++)
		{
			Step step = motionState.steps[i];
			g.setColor(Color.blue);
			g.fillRect((int) step.x * cellSize, (int) step.y * cellSize, cellSize, cellSize);				
		}
	}
}
