/*
 * Routes overlay actions onto one background worker and answers queries about the current ad
 * module. The lifecycle hook configureDisplay and the public methods doneWithViewing, done and
 * setCurrentModule each wrap their request in a task object and queue it on the worker instead of
 * acting on the caller's thread. The query methods read the volatile currentModule directly and
 * return -1, null or false when no module is set.
 */
package com.WelreNex.activities.behindoverlay;

import com.WelreNex.android.configuration.AdModule;
import com.WelreNex.postitial.obfuscated.ConfigureDisplayTask;
import com.WelreNex.postitial.obfuscated.DoneTask;
import com.WelreNex.postitial.obfuscated.DoneViewingTask;
import com.WelreNex.postitial.obfuscated.Orientation;
import com.WelreNex.postitial.obfuscated.OverlayDisplay;
import com.WelreNex.postitial.obfuscated.SetModuleTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import llc.ufwa.activities.newinjecting.NewInjectableController;
import llc.ufwa.concurrency.NeverCrashingExecutor;
import llc.ufwa.concurrency.SerialExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverlayClosingController extends NewInjectableController<OverlayDisplay>{
	
	public static final Logger logger = LoggerFactory
			.getLogger(OverlayClosingController.class);
	
	/**
	 * Volatile, so callers on threads other than the worker see the latest assignment.
	 */
	public volatile AdModule currentModule;
	
	private final Executor worker; 
	
	public OverlayClosingController() {
		// Backed by a single-thread executor, so the tasks queued here run on one background
		// thread.
		this(new SerialExecutor(new NeverCrashingExecutor(Executors.newSingleThreadExecutor())));
	}

	/**
	 * The same executor goes to the superclass and is also kept here for the tasks this class
	 * queues.
	 */
	private OverlayClosingController(SerialExecutor worker) {
		super(OverlayDisplay.class, worker);
		
		this.worker = worker;
	}
	 
	@Override
	protected void createDisplay(OverlayDisplay display) {
		
	}

	@Override
	protected void configureDisplay(OverlayDisplay display) {
		logger.debug("Configuring display");
		worker.execute(new ConfigureDisplayTask(this, display));
	}
	
	@Override
	protected void onDisplayRemoved() {
		
	}
	
	public void doneWithViewing() {
		logger.debug("done fired");
		worker.execute(new DoneViewingTask(this));
	}
	
	public void doneViewing() {
		// Reading the volatile field once means the null check and the call use the same module,
		// even if another thread replaces it in between.
		AdModule cur = currentModule;
		if (cur != null) {
			cur.getAdController().doneViewing();
		}
	}

	public void done() {
		logger.debug("done fired");
		worker.execute(new DoneTask(this));
	}
	
	public int getCurrentSession() {
		AdModule cur = currentModule;
		if (cur != null) {
			return cur.getAdController().getCurrentSession();
		}
		// -1 is what callers get when no module has been set.
		return -1;
	}
	
	public Orientation getOrientation() {
		AdModule cur = currentModule;
		if (cur != null) {
			return cur.getAdController().getOrientation();
		}
		return null;
	}
	
	public boolean isShown() {
		AdModule cur = currentModule;
		if (cur != null) {
			return cur.getAdController().isShown();
		}
		return false;
	}
	
	public void setCurrentModule(final AdModule module) {
		worker.execute(new SetModuleTask(this, module));
	}
}
