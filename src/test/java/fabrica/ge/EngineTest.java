/*
 * These tests run several engine parts end to end, each on its own objects. The TCP test and the
 * Dao test share TextSerializer: the TCP test registers it under data type 7 for a client and
 * server talking over loopback, and the Dao test uses it to write records to a temp file and read
 * them back. Other tests check Translate lookups by language suffix, Commander parsing, and a
 * DiscoveryClient finding a DiscoveryServer on a fixed port.
 */
package fabrica.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.Commander;
import fabrica.ge.data.Dao;
import fabrica.ge.data.Serializer;
import fabrica.ge.data.Serializers;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import fabrica.ge.discovery.DiscoveryClient;
import fabrica.ge.discovery.DiscoveryServer;
import fabrica.ge.discovery.ServerInfo;
import fabrica.ge.files.StandardFile;
import fabrica.ge.i18n.Translate;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.MessageReceived;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.TCPClient;
import fabrica.ge.messenger.TCPListener;
import fabrica.ge.messenger.TCPServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EngineTest {

	/** Writes a string as one record; the records of the tests. */
	static class TextSerializer extends Serializer<String[]> {
		@Override
		protected int size() {
			// Returns DYNAMIC rather than a fixed size, since a string record's length depends on
			// its text.
			return DYNAMIC;
		}

		@Override
		protected void writeContent(String[] data, MessageOutputStream content) throws IOException {
			content.writeString(data[0]);
		}

		@Override
		protected void readContent(String[] data, MessageInputStream stream, int version) throws IOException {
			// The version argument is ignored, so every stored version is read the same way.
			data[0] = stream.readString();
		}

		@Override
		public String[] alloc() {
			// The one-slot array returned here is the one readContent fills in slot 0.
			return new String[1];
		}

		@Override
		public void free(String[] o) {
		}
	}

	/**
	 * Binding to port 0 lets the system pick an unused port; the socket is closed before
	 * returning, so the server can bind that number itself.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void tcpClientMessageIsDispatchedByTheServer() throws Exception {
		Serializers serializers = new Serializers();
		// Key 7 ties this serializer to the dispatcher below and to the type passed to send.
		serializers.add(7, new TextSerializer());
		// With capacity 1 and poll's 10-second limit, a message that never arrives gives null and
		// a failed assert instead of a hung test.
		BlockingQueue<String> dispatched = new ArrayBlockingQueue<String>(1);
		final Dispatchers dispatchers = new Dispatchers();
		dispatchers.add(7, (Messenger messenger, int dataType, String[] data) -> dispatched.add(data[0]));

		int port = freePort();
		TCPServer server = new TCPServer(port);
		server.setListener(new TCPListener() {
			public void onClientConnect(Messenger messenger) {
				// Each accepted connection gets its own Messenger, which needs these serializers
				// to decode type 7.
				messenger.setSerializers(serializers);
			}

			public void onClientDisconnect(Messenger messenger) {
			}

			public void onMessageReceived(MessageReceived m) {
				// The handler is looked up by the received data type, so only type 7 has one.
				dispatchers.get(m.dataType).dispatch(m.messenger, m.dataType, m.data);
			}
		});
		server.start();
		Messenger messenger = new Messenger();
		messenger.setSerializers(serializers);
		TCPClient client = new TCPClient(messenger, "127.0.0.1", port);
		try {
			client.start();
			messenger.send(7, new String[] { "hello" });
			assertEquals("hello", dispatched.poll(10, TimeUnit.SECONDS));
		} finally {
			// Stopping both in finally releases the port and threads even when the assert fails.
			client.stop();
			server.stop();
		}
	}

	@Test
	public void daoSavesAndReopensRecordsLargerThan16K() throws IOException {
		File file = Files.createTempFile("dao", ".dat").toFile();
		StringBuilder big = new StringBuilder();
		while (big.length() < 20000) big.append("terrain ");
		Dao<String[]> dao = new Dao<String[]>(new StandardFile(file), new TextSerializer());
		dao.add(new String[] { "small" });
		dao.add(new String[] { big.toString() });
		dao.save();

		Dao<String[]> reopened = new Dao<String[]>(new StandardFile(file), new TextSerializer());
		// The new Dao must be opened before listAll; records come back in the order they were
		// added.
		reopened.open();
		List<String[]> all = reopened.listAll();
		assertEquals(2, all.size());
		assertEquals("small", all.get(0)[0]);
		assertEquals(big.toString(), all.get(1)[0]);
		// a file that can't be opened for writing (its folder is a file) is an IOException
		try {
			// The path sits under a regular file, so it can't be created.
			new Dao<String[]>(new StandardFile(new File(file, "users.data")), new TextSerializer()).save();
			fail("saved");
		} catch (IOException expected) {
		}
		file.delete();
	}

	@Test
	public void translateKeepsTheWholeKeyBeforeTheLanguageSuffix() throws IOException {
		File file = Files.createTempFile("translation", ".properties").toFile();
		// Only keys ending in .en are loaded for English, with that suffix removed; a missing key
		// comes back in brackets.
		Files.write(file.toPath(), ("dna.enemy.en=Enemy\ndna.entrance.es=Entrada\nx.en=Ex\n").getBytes(StandardCharsets.UTF_8));
		Translate translate = new Translate("en");
		translate.loadFromFile(new StandardFile(file));
		assertEquals("Enemy", translate.get("dna.enemy"));
		assertEquals("Ex", translate.get("x"));
		assertEquals("[dna]", translate.get("dna"));
		assertEquals("[dna.entrance]", translate.get("dna.entrance"));
		file.delete();
	}

	@Test
	public void commanderRunsRegisteredCommandsAndRejectsUnknownOnes() throws CommandException {
		final List<String> ran = new ArrayList<String>();
		Commander commander = new Commander();
		commander.addCommand("say", new Command() {
			@Override
			protected void execute(String[] params) {
				// Index 1 is the first word after the command name, here "hi".
				ran.add(getString(params, 1));
			}
		});
		commander.execute("say hi");
		assertEquals("hi", ran.get(0));
		try {
			commander.execute("nothing here");
			fail();
		} catch (CommandException e) {
			assertTrue(e.getMessage().startsWith("Command not found"));
		}
	}

	@Test
	public void discoveryClientListsAServerAnnouncingToLoopback() throws Exception {
		// Client and server must use the same port; this test uses a fixed one.
		int port = 9999;
		DiscoveryClient client = new DiscoveryClient();
		client.init(port);
		Thread thread = new Thread(client);
		thread.start();
		DiscoveryServer server = new DiscoveryServer(port, "island", InetAddress.getLoopbackAddress());
		server.startServer();
		try {
			ServerInfo found = null;
			for (int i = 0; i < 100 && found == null; i++) {
				Thread.sleep(100);
				for (ServerInfo info : client.getServers()) {
					if (info.level.equals("island")) found = info;
				}
			}
			assertEquals("127.0.0.1", found.address);
		} finally {
			server.stopServer();
			client.stop();
		}

		// Stopped before its thread runs, the client still ends.
		DiscoveryClient stopped = new DiscoveryClient();
		stopped.init(port);
		stopped.stop();
		Thread second = new Thread(stopped);
		second.start();
		// The two-second join limit keeps the test from hanging if the thread doesn't end.
		second.join(2000);
		assertFalse(second.isAlive());
	}
}
