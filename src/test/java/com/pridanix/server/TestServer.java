/*
 * Starts a CastawayServer in a temporary root and gives tests ways to drive it. init configures
 * the server and captures its log lines, run sends console commands, onGame and put act on the
 * game thread, waitFor polls a condition, and Client joins over TCP and collects replies. init
 * must come before any Client is made, since a Client reads the static port when it is
 * constructed. shutdown deletes the root, so it comes last. All state is static, so one server is
 * set up at a time per JVM.
 */
package com.pridanix.server;

import static org.junit.Assert.fail;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;
import fabrica.ge.messenger.MessageReceived;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.TCPClient;
import fabrica.ge.messenger.TCPListener;
import fabrica.ge.utils.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The server set up as CastawayServer does, on the shipped data, with its root in a temporary
 * directory and discovery on loopback; clients speak to it over TCP on 127.0.0.1.
 */
class TestServer {
	/**
	 * Temporary directory made by init and deleted with its contents by shutdown.
	 */
	static File root;
	static int port;
	/** Status lines the console would print. */
	static final List<String> out = new CopyOnWriteArrayList<String>();

	static void init(int saveInterval) throws IOException {
		root = Files.createTempDirectory("castaway").toFile();
		Properties config = new Properties();
		config.setProperty("root", root.getPath());
		config.setProperty("save.interval", "" + saveInterval);
		config.setProperty("broadcast.address", "127.0.0.1");
		CastawayServer.init(config);
		// Info and status lines go to out, where tests can check them; errors go to stderr and
		// verbose lines are dropped.
		Ge.log = new Log() {
			public void e(String m) { System.err.println(m); }
			public void e(String m, Throwable t) { System.err.println(m); t.printStackTrace(); }
			public void i(String m) { out.add(m); }
			public void s(String m) { out.add(m); }
			public void v(String m) { }
		};
		// Binding to port 0 lets the OS pick an unused loopback port; the socket closes at once,
		// so the port is left free for use.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
	}

	static void run(String command) throws CommandException {
		Ge.commander.execute(command);
	}

	static void shutdown() throws Exception {
		run("exit");
		Ge.running = true;
		// Reverse order sorts each path after its children, so files and subdirectories are
		// deleted before the directory that holds them, which must be empty to delete.
		Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	/** Runs on the game thread, between ticks, and waits for the result. */
	static <T> T onGame(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		// The task runs when the game loop drains runQueue; get throws TimeoutException after 5 s,
		// and an exception thrown by call comes back wrapped in ExecutionException.
		S.game.runQueue.add(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/** Creates an entity on the player's tile, or on a free tile next to it when it is dense. */
	static int put(int playerId, String name) throws Exception {
		return onGame(() -> {
			Entity p = S.entity(playerId);
			Dna dna = DnaMap.get(name);
			int x = p.posX, y = p.posY;
			// Only dense entities look for another tile. The nine candidates walk the 3×3 block
			// row by row: i=0 gives (posX-1, posY-1), i=4 is the player's own tile and is skipped,
			// and i=8 gives (posX+1, posY+1). If no candidate is valid, the loop ends on that last
			// one.
			for (int i = 0; dna.density > 0 && i < 9; i++) {
				x = p.posX + i % 3 - 1;
				y = p.posY + i / 3 - 1;
				if ((x != p.posX || y != p.posY) && S.pathFinder.isValidLocation(p, x, y)) break;
			}
			return S.world.entities.create(dna, x, y).id;
		});
	}

	/** Waits up to 5 s for the condition. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Checks every 20 ms; fail throws an AssertionError once 5 s have passed.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	static class Client implements TCPListener {
		final Messenger messenger = new Messenger();
		final TCPClient tcp;
		/**
		 * Messages in arrival order; awaits scan it by index from the mark, and the list allows
		 * reads while the listener adds to it.
		 */
		final List<MessageReceived> got = new CopyOnWriteArrayList<MessageReceived>();
		int from, charId;

		Client() {
			messenger.setSerializers(new GameSerializers());
			tcp = new TCPClient(messenger, "127.0.0.1", port);
			tcp.setListener(this);
			tcp.start();
		}

		JoinResponse join(String token) throws Exception {
			// Marking before the request is sent means the response is taken only from messages
			// that arrive after it.
			mark();
			JoinRequest request = new JoinRequest();
			request.token = token;
			send(1, request);
			// The request goes out as type 1, and the first type 3 message after the mark is taken
			// as the response, whatever its content.
			JoinResponse response = await(3, r -> true);
			charId = response.charId;
			return response;
		}

		void send(int type, Object message) {
			messenger.send(type, message);
		}

		/** Later awaits look only at messages that arrive from now on. */
		void mark() {
			from = got.size();
		}

		/** The first message of that type since the mark that passes the test. */
		@SuppressWarnings("unchecked")
		<T> T await(int type, Predicate<T> test) throws Exception {
			long end = System.currentTimeMillis() + 5000;
			// Each message is examined once, in order; the loop sleeps 10 ms when it has caught up
			// and fails after 5 s, naming the type it waited for.
			for (int i = from; ; ) {
				if (i < got.size()) {
					MessageReceived m = got.get(i++);
					if (m.dataType == type && test.test((T) m.data)) return (T) m.data;
				} else if (System.currentTimeMillis() > end) {
					fail("no message " + type);
				} else Thread.sleep(10);
			}
		}

		void close() {
			tcp.stop();
		}

		public void onClientConnect(Messenger messenger) { }
		public void onClientDisconnect(Messenger messenger) { }
		public void onMessageReceived(MessageReceived message) {
			got.add(message);
		}
	}
}
