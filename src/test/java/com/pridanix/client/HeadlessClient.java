package com.pridanix.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The client started as PridanixClient starts it, on the headless backend: no window, a GL that
 * does nothing but report success, and preferences in a temporary directory.
 */
class HeadlessClient extends HeadlessApplication {
	/** Set before the application starts, since create() already reads preferences. */
	private static File preferencesDirectory;
	private static final Map<String, Preferences> preferences = new HashMap<String, Preferences>();

	static HeadlessClient start() throws Exception {
		PridanixClient.setUp();
		Gdx.gl = Gdx.gl20 = gl();
		preferencesDirectory = Files.createTempDirectory("pridanix-prefs").toFile();
		preferences.clear();
		return new HeadlessClient();
	}

	private HeadlessClient() {
		super(C.game);
	}

	@Override
	public Preferences getPreferences(String name) {
		synchronized (preferences) {
			return preferences.computeIfAbsent(name, n -> new HeadlessPreferences(new FileHandle(new File(preferencesDirectory, n))));
		}
	}

	/** The preferences as a restarted client reads them from their file. */
	static Preferences stored(String name) {
		return new HeadlessPreferences(new FileHandle(new File(preferencesDirectory, name)));
	}

	/** Runs on the client's render thread and waits for it. */
	static void onGlThread(Runnable runnable) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(runnable, null);
		Gdx.app.postRunnable(task);
		task.get(10, TimeUnit.SECONDS);
	}

	/** A touch down and up in the actor's middle, as the stage delivers them. */
	static void click(Actor actor) {
		Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStage(actor.getStage());
			event.setStageX(middle.x);
			event.setStageY(middle.y);
			actor.fire(event);
		}
	}

	/** Waits up to 10 s for the game to show a screen of the given type. */
	<T extends Screen> T waitForScreen(Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!type.isInstance(C.game.getScreen()) && mainLoopThread.isAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (!type.isInstance(C.game.getScreen())) {
			throw new AssertionError("no " + type.getSimpleName() + ", screen: " + C.game.getScreen());
		}
		return type.cast(C.game.getScreen());
	}

	void stop() throws InterruptedException {
		exit();
		mainLoopThread.join(5000);
	}

	/** Shaders compile, programs link, frame buffers are complete; everything else answers 0. */
	private static GL20 gl() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int what = (Integer) args[1];
				((IntBuffer) args[2]).put(0, what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) {
				if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
				return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
			}
			if (type == boolean.class) return false;
			if (type == float.class) return 0f;
			if (type == String.class) return "";
			return null;
		});
	}
}
