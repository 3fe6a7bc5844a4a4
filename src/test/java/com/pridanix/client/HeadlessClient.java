/*
 * Boots the real client on LibGDX's headless backend with a proxy GL and per-run preferences, and
 * gives the game tests their shared plumbing. It starts a menu or single-player session, runs code
 * on the render thread (gl) or the server's game thread (onGame), polls conditions, finds HUD
 * actors, and turns world or actor positions into screen taps and drags through the Pointer input.
 * start must come first, since it installs Gdx.gl and the preferences directory before the
 * application is built. A listener set in startSinglePlayer decodes sent messages into sent, and
 * made collects server entity ids that SinglePlayerTest removes after each test.
 */
package com.pridanix.client;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The client started as PridanixClient starts it, on the headless backend: no window, a GL that
 * does nothing but report success, and preferences in a temporary directory. Below, what the
 * tests of a game share: its start and stop, touches on its screen and the messages it sends.
 */
class HeadlessClient extends HeadlessApplication {
	/** Set before the application starts, since create() already reads preferences. */
	private static File preferencesDirectory;
	/**
	 * One Preferences instance per name; start clears it, so a new client keeps nothing in memory
	 * from an earlier one.
	 */
	private static final Map<String, Preferences> preferences = new HashMap<String, Preferences>();
	/** The saves (external files) of the client's games. */
	static File saves;
	/**
	 * The Gdx.input of single-player games; press and drag move it before each event.
	 */
	static final Pointer pointer = new Pointer();
	/** Messages the client sent in the single-player game, decoded: { type, message }. */
	static final List<Object[]> sent = new CopyOnWriteArrayList<Object[]>();
	/** Entities the tests made, taken out after each test so the player's surroundings stay clear. */
	static final List<Integer> made = new CopyOnWriteArrayList<Integer>();

	static HeadlessClient start() throws Exception {
		PridanixClient.setUp();
		// The proxy GL is in place before the constructor starts the loop that calls create.
		Gdx.gl = Gdx.gl20 = gl();
		// A new directory on every start, so objectives and credits begin empty.
		preferencesDirectory = Files.createTempDirectory("pridanix-prefs").toFile();
		preferences.clear();
		return new HeadlessClient();
	}

	private HeadlessClient() {
		// C.game is the listener the loop creates and renders.
		super(C.game);
	}

	@Override
	public Preferences getPreferences(String name) {
		// Synchronized because the render thread and test threads can both ask for preferences.
		synchronized (preferences) {
			return preferences.computeIfAbsent(name, n -> new HeadlessPreferences(new FileHandle(new File(preferencesDirectory, n))));
		}
	}

	/** The preferences as a restarted client reads them from their file. */
	static Preferences stored(String name) {
		// A new instance rather than the cached one, so it shows only what was flushed to the
		// file.
		return new HeadlessPreferences(new FileHandle(new File(preferencesDirectory, name)));
	}

	/** Runs on the client's render thread and waits for it. */
	static void onGlThread(Runnable runnable) throws Exception {
		// get rethrows failures wrapped in ExecutionException and gives up after 10 s.
		FutureTask<Void> task = new FutureTask<Void>(runnable, null);
		Gdx.app.postRunnable(task);
		task.get(10, TimeUnit.SECONDS);
	}

	/** A touch down and up in the actor's middle, as the stage delivers them. */
	static void click(Actor actor) {
		// Events are fired straight at the actor at its centre in stage coordinates, without the
		// stage's hit test.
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
		// Also stops when the main loop thread has died, so a crash in create fails at once
		// instead of after 10 s.
		while (!type.isInstance(C.game.getScreen()) && mainLoopThread.isAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Checked again because the loop may have ended on the deadline or a dead thread.
		if (!type.isInstance(C.game.getScreen())) {
			throw new AssertionError("no " + type.getSimpleName() + ", screen: " + C.game.getScreen());
		}
		return type.cast(C.game.getScreen());
	}

	void stop() throws InterruptedException {
		exit();
		// Waits at most 5 s for the loop thread to end after exit().
		mainLoopThread.join(5000);
	}

	/**
	 * The client on its main menu, on a screen of the size (0x0 as the headless backend has it), its
	 * saves in a temporary directory, discovery on loopback.
	 */
	static HeadlessClient startInMenu(final int width, final int height) throws Exception {
		// Set before the client starts, so discovery uses loopback.
		System.setProperty("broadcast.address", "127.0.0.1");
		HeadlessClient app = start();
		app.waitForScreen(MainScreen.class);
		saves = Files.createTempDirectory("pridanix-saves").toFile();
		onGlThread(() -> {
			// the game screen's light map asks the graphics for its GL
			final Graphics headless = Gdx.graphics;
			Gdx.graphics = new MockGraphics() {
				public int getWidth() { return width; }
				public int getHeight() { return height; }
				public int getBackBufferWidth() { return width; }
				public int getBackBufferHeight() { return height; }
				public float getDeltaTime() { return headless.getDeltaTime(); }
				public GL20 getGL20() { return Gdx.gl20; }
			};
			// Saves for every later game go to the temporary directory.
			Ge.files = savesIn(saves);
		});
		return app;
	}

	/** A new single-player game on a 1024x680 screen, touched through the pointer. */
	static HeadlessClient startSinglePlayer() throws Exception {
		HeadlessClient app = startInMenu(1024, 680);
		onGlThread(() -> {
			// Set before the game starts, so the game screen's input processor is stored in the
			// Pointer, where input() finds it.
			Gdx.input = pointer;
			C.gameManager.startGame();
		});
		app.waitForScreen(GameScreen.class);
		// The screen switch comes first; the player's DNA and the HUD arrive after it, so they are
		// polled for.
		waitFor(() -> C.player != null && C.player.dna != null && C.hud != null);
		final GameSerializers serializers = new GameSerializers();
		C.messenger.setListener((messenger, message) -> {
			try {
				// Decoded at the current serializer version; a decode failure is rethrown
				// unchecked inside the messenger's call.
				sent.add(new Object[] { message.dataType, serializers.get(message.dataType).deserialize(message.rawData, Serializer.CURRENT_VERSION) });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return app;
	}

	void stopSinglePlayer() throws Exception {
		// Session, game manager and server stop on the render thread, then the loop ends, and only
		// then is the saves directory deleted.
		gl(() -> {
			C.stopSession(false);
			C.gameManager.stop();
			S.stopServer();
			return null;
		});
		stop();
		delete(saves);
	}

	static void delete(File directory) throws Exception {
		// Reverse order puts children before their parents, so each directory is empty when
		// deleted.
		Files.walk(directory.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	/**
	 * The tests of a class share a single-player game; each starts with no window, no selection and
	 * nothing sent, and what it made is taken out after it.
	 */
	public abstract static class SinglePlayerTest {
		static HeadlessClient app;

		@BeforeClass
		public static void startSinglePlayerGame() throws Exception {
			app = startSinglePlayer();
		}

		@AfterClass
		public static void stopSinglePlayerGame() throws Exception {
			app.stopSinglePlayer();
		}

		@Before
		public void clearHud() throws Exception {
			gl(() -> {
				C.hud.setWindowState(Hud.WindowState.NONE);
				C.selected = null;
				return null;
			});
			sent.clear();
		}

		@After
		public void removeMade() throws Exception {
			// With no server game there is no thread to run the removal on.
			if (S.game == null) return;
			onGame(() -> {
				// Ids the server no longer knows give null and are skipped.
				for (int id : made) if (S.entity(id) != null) S.entity(id).remove();
				return null;
			});
			made.clear();
		}
	}

	static int made(int id) {
		made.add(id);
		return id;
	}

	/** Runs on the GL thread and waits for it. */
	static <T> T gl(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		// 10 s limit; an exception from call comes back as ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Runs on the server's game thread, between ticks. */
	static <T> T onGame(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		// Drained by the game thread between ticks; 5 s limit.
		S.game.runQueue.add(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/** Waits up to 5 s for the condition, checked on the GL thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(5000, condition);
	}

	static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Each check is posted to the GL thread and blocks on it, so the condition reads client
		// state between frames; rechecked every 20 ms.
		while (!gl(condition)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** A new entity on a free tile that far from the player, once the client knows it. */
	static Entity put(final String name, int away) throws Exception {
		// The tile is found in one game-thread task, and the entity is created in a second one.
		final int[] at = freeTile(away);
		final int id = made(onGame(() -> S.world.entities.create(DnaMap.get(name), at[0], at[1]).id));
		// Returned only when both the entity and its DNA are on the client.
		waitFor(() -> C.entities.get(id) != null && C.entities.get(id).dna != null);
		return gl(() -> C.entities.get(id));
	}

	/** A walkable tile near the player, at least that many tiles away, with nothing else within a tile and a half. */
	static int[] freeTile(final int away) throws Exception {
		return onGame(() -> {
			com.pridanix.server.entity.Entity p = S.entity(C.playerId);
			// Tries rings from away to away + 3: for away 2 it checks rings 2, 3, 4 and 5, each
			// the border of a (2r + 1) square around the player, nearest ring first.
			for (int r = away; r < away + 4; r++) {
				for (int x = p.posX - r; x <= p.posX + r; x++) {
					for (int y = p.posY - r; y <= p.posY + r; y++) {
						if (Math.max(Math.abs(x - p.posX), Math.abs(y - p.posY)) == r && S.pathFinder.isValidLocation(p, x, y) && nothingNear(x, y)) return new int[] { x, y };
					}
				}
			}
			throw new AssertionError("no free tile");
		});
	}

	static boolean nothingNear(int x, int y) {
		for (int i = 0; i < S.world.entities.size; i++) {
			com.pridanix.server.entity.Entity e = S.world.entities.items[i];
			// The player and items inside containers are ignored; any other active entity in the
			// 3x3 block around the tile rejects it.
			if (e != null && e.active && e.id != C.playerId && !e.pickState.isInsideContainer() && Math.abs(e.posX - x) <= 1 && Math.abs(e.posY - y) <= 1) return false;
		}
		return true;
	}

	/**
	 * Taps the action panel's button for the action, once it has slid in; in one step, since the
	 * panel may be rebuilt meanwhile (an achievement's helper), which leaves the old button detached.
	 */
	static void tapAction(PlayerAction action) throws Exception {
		waitFor(() -> {
			// Looked up on every round, since the panel may have replaced the button; a button
			// still running actions is not tapped yet.
			Actor button = (Actor) C.hud.actionWindow.actionMap.get(action);
			if (button == null || button.hasActions()) return false;
			// The press happens in the same GL task as the lookup, so the button cannot be swapped
			// in between.
			press(C.hud.stage.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2))));
			return true;
		});
	}

	static <T extends Actor> T find(Class<T> type) throws Exception {
		return find(type, null);
	}

	/** The first actor of the type (and name) on the stage. */
	static <T extends Actor> T find(final Class<T> type, final String name) throws Exception {
		// Searches the whole stage tree, parents before children; the first match wins.
		return gl(() -> {
			Array<Actor> all = new Array<Actor>();
			collect(C.hud.stage.getRoot(), all);
			for (Actor a : all) {
				if (type.isInstance(a) && (name == null || name.equals(a.getName()))) return type.cast(a);
			}
			throw new AssertionError("no " + type.getSimpleName());
		});
	}

	static void collect(Actor a, Array<Actor> all) {
		all.add(a);
		// Pre-order: the actor first, then each child of a Group, recursively.
		if (a instanceof Group) for (Actor child : ((Group) a).getChildren()) collect(child, all);
	}

	/** A shown label with the text, or null (on the GL thread). */
	static Label label(String text) {
		Array<Actor> all = new Array<Actor>();
		collect(C.hud.stage.getRoot(), all);
		for (Actor a : all) {
			// Must be on a stage with all ancestors visible; the text must match exactly.
			if (a instanceof Label && a.ascendantsVisible() && a.getStage() != null && text.equals(((Label) a).getText().toString())) return (Label) a;
		}
		return null;
	}

	static Vector2 screenOf(final float x, final float y) throws Exception {
		return gl(() -> projected(x, y));
	}

	/** Where the world point is on the screen (y down), as the camera stands. */
	static Vector2 projected(float x, float y) {
		// World x and y map to the camera's x and z at height 0; project returns y up, so it is
		// flipped: on a 680-high screen a projected y of 100 becomes 580.
		Vector3 v = C.hud.camera.project(new Vector3(x, 0, y));
		return new Vector2(v.x, Gdx.graphics.getHeight() - v.y);
	}

	static Vector2 screenOf(final Entity e) throws Exception {
		return screenOf(e.pos.x, e.pos.y);
	}

	static Vector2 screenOf(final Actor a) throws Exception {
		return gl(() -> C.hud.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2))));
	}

	static InputProcessor input() {
		return Gdx.input.getInputProcessor();
	}

	/** A tap on the world point, 0.4 s after the last one so it is no double tap. */
	static void tapWorld(float x, float y) throws Exception {
		// The HUD's last click is also cleared, so this tap never counts as part of a double tap.
		Thread.sleep(410);
		gl(() -> {
			C.hud.inputActions.clearLastClicked();
			return press(projected(x, y));
		});
	}

	static void tapWorld(Entity e) throws Exception {
		tapWorld(e.pos.x, e.pos.y);
	}

	static void tap(Vector2 at) throws Exception {
		gl(() -> press(at));
	}

	static Object press(Vector2 at) {
		// The pointer moves first, so getX and getY agree with the event while it is handled.
		pointer.set(at);
		input().touchDown((int) at.x, (int) at.y, 0, 0);
		return input().touchUp((int) at.x, (int) at.y, 0, 0);
	}

	static void drag(Vector2 from, Vector2 to) throws Exception {
		gl(() -> {
			// Each of the three steps runs in its own GL task, and isTouched reports true between
			// down and up.
			pointer.set(from);
			pointer.touched = true;
			return input().touchDown((int) from.x, (int) from.y, 0, 0);
		});
		gl(() -> {
			pointer.set(to);
			return input().touchDragged((int) to.x, (int) to.y, 0);
		});
		gl(() -> {
			pointer.touched = false;
			return input().touchUp((int) to.x, (int) to.y, 0, 0);
		});
	}

	/** The last message of the type the client sent, or null. */
	@SuppressWarnings("unchecked")
	static <T> T sentOf(int type) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			// Newest first; the unchecked cast means a wrong type fails only where the caller uses
			// the result.
			if ((Integer) sent.get(i)[0] == type) return (T) sent.get(i)[1];
		}
		return null;
	}

	/** The saves (external files) go to the directory. */
	static fabrica.ge.files.Files savesIn(final File dir) {
		// Captured before the replacement is installed, so internal lookups keep using the earlier
		// Files.
		final fabrica.ge.files.Files internal = Ge.files;
		return new fabrica.ge.files.Files() {
			public fabrica.ge.files.File external(String path) {
				// Each external path becomes an absolute FileHandle under dir, and every file
				// operation is delegated to it.
				final FileHandle f = Gdx.files.absolute(new File(dir, path).getPath());
				return new fabrica.ge.files.File() {
					public boolean delete() { return f.delete(); }
					public boolean exists() { return f.exists(); }
					public long lastModified() { return f.lastModified(); }
					public InputStream read() { return f.read(); }
					public OutputStream write(boolean append) { return f.write(append); }
				};
			}

			public fabrica.ge.files.File internal(String path) {
				return internal.internal(path);
			}
		};
	}

	/** The mouse: where it is and whether a button is down. */
	static class Pointer extends MockInput {
		/**
		 * Screen coordinates, y down, as press and drag set them.
		 */
		int x, y;
		boolean touched;
		InputProcessor processor;

		void set(Vector2 at) {
			x = (int) at.x;
			y = (int) at.y;
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public boolean isTouched() { return touched; }
		/**
		 * Keeps the processor the game installs, since MockInput would otherwise not hold it.
		 */
		public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		public InputProcessor getInputProcessor() { return processor; }
	}

	/** Shaders compile, programs link, frame buffers are complete; everything else answers 0. */
	private static GL20 gl() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			String name = method.getName();
			// Compile and link status read back as 1 and any other shader or program query as 0,
			// written into the caller's buffer.
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int what = (Integer) args[1];
				((IntBuffer) args[2]).put(0, what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) {
				// Framebuffer status is always complete, and glGen* and glCreate* return 1 so
				// every handle is nonzero; other int calls return 0.
				if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
				return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
			}
			// Other calls return false, 0f, an empty string, or null for objects and void.
			if (type == boolean.class) return false;
			if (type == float.class) return 0f;
			if (type == String.class) return "";
			return null;
		});
	}
}
