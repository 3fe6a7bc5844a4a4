package com.pridanix.server;

import com.pridanix.server.world.World;

import fabrica.ge.Ge;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Game loop on its own thread with a fixed sleep between ticks. Tasks in runQueue run on this
 * thread, so other threads hand world changes over through it.
 */
public class Game implements Runnable {
	private float autoSaveTime;
	private long interval;

	private boolean paused;
	private volatile boolean running;
	private Runnable onStop;
	private Thread thread;

	public Queue<Runnable> runQueue = new LinkedBlockingQueue<Runnable>();
	private float statsTime;
	private final World world;

	public Game(World world) {
		this.world = world;
		// 16 ms sleep per tick, on top of the tick's own work.
		setInterval(16L);
	}

	@Override
	public void run() {
		long lastTime = System.nanoTime();

		while (this.running) {
			long time = System.nanoTime();
			// Nanoseconds to seconds, e.g. 16,000,000 ns gives 0.016.
			float delta = (time - lastTime) / 1000000000.0f;
			lastTime = time;

			// While paused, queued tasks wait and the world only gets updatePaused once a second.
			// The first tick after unpausing sees a delta of about one second.
			if (this.paused) {
				this.world.updatePaused();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				continue;
			}

			try {
				while (this.runQueue.isEmpty() == false) {
					this.runQueue.poll().run();
				}

				if (S.server != null) {
					S.server.render();
				}

				this.world.update(delta);

				if (S.logic != null) {
					S.logic.update(delta);
				}

				if (S.autoSaveInterval > 0) {
					this.autoSaveTime += delta;
					// The interval is in seconds, compared against summed deltas; time beyond the
					// interval is dropped on reset.
					if (this.autoSaveTime > S.autoSaveInterval) {
						this.autoSaveTime = 0;
						this.world.save();
					}
				}

				if (S.stats != null && S.statsInterval > 0) {
					this.statsTime += delta;
					if (this.statsTime > S.statsInterval) {
						this.statsTime = 0;
						S.stats.generate();
					}
				}
			} catch (Throwable t) {
				// A failing task or message is logged and the loop goes on with the next tick.
				Ge.log.e("Game loop error", t);
			}

			try {
				Thread.sleep(this.interval);
			} catch (InterruptedException e) {}
		}

		// Reached only after stop(); the world is saved before the stop callback runs.
		Ge.log.v("Game (server) stopped");
		this.world.doSave();
		if (this.onStop != null) {
			this.onStop.run();
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		Ge.log.v("Game paused=" + paused);
	}

	public Thread start() {
		this.running = true;
		thread = new Thread(this, "GameThread");
		thread.start();
		return thread;
	}

	/**
	 * Takes effect when the current tick ends; onStop (may be null) runs on the game thread after
	 * the world is saved. Called from another thread, it waits until the loop has ended.
	 */
	public void stop(Runnable onStop) {
		this.onStop = onStop;
		this.running = false;
		if (thread != null && Thread.currentThread() != thread) {
			try {
				thread.join();
			} catch (InterruptedException e) {}
		}
	}

}
