package com.pridanix.server;

import com.pridanix.core.api.dna.DnaCompiler;
import com.pridanix.server.command.ServerCommander;
import com.pridanix.server.console.Console;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;

import fabrica.ge.Ge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Entry point. It reads the optional server.properties, resolves the directories and compiles DNA
 * into the data directory. With the single argument "compile" it then waits for a key; otherwise
 * it opens the console.
 */
public class CastawayServer {

	public static void main(String[] args) throws FileNotFoundException, IOException {
		Properties serverConfig = new Properties();
		File serverPropertiesFile = new File("server.properties");
		// A missing file is not an error, because every key read below has a default.
		if (serverPropertiesFile.exists()) {
			serverConfig.load(new FileInputStream(serverPropertiesFile));
		}

		init(serverConfig);

		// Only exactly one argument equal to "compile" selects compile mode.
		if (args.length == 1 && "compile".equals(args[0])) {
			System.out.println("Any key to close");
			try {
				// Blocks on input so the window stays open until a key is pressed.
				System.in.read();
			} catch (IOException e) {}
		} else {
			Console.init();
		}
	}

	/**
	 * Sets up the engine, S and the data directory from the server configuration, and compiles
	 * the DNA into the data directory.
	 */
	public static void init(Properties serverConfig) throws IOException {
		Ge.files = new LocalFiles();
		Ge.commander = new ServerCommander();

		// A missing key gives 0; a non-numeric value throws NumberFormatException and startup
		// ends.
		S.autoSaveInterval = Integer.parseInt(serverConfig.getProperty("save.interval", "0"));
		// LAN discovery announces to this address only; without it, to every site-local network.
		String broadcastAddress = serverConfig.getProperty("broadcast.address");
		S.broadcastAddress = broadcastAddress == null ? null : InetAddress.getByName(broadcastAddress);
		S.directoryInternal = "./srv/";
		S.directoryBase = serverConfig.getProperty("root", "./");
		// Example: root=${user}/castaway with home /home/a becomes /home/a/castaway.
		if (S.directoryBase.contains("${user}")) {
			S.directoryBase = S.directoryBase.replace("${user}", System.getProperty("user.home", ""));
		}
		// Canonical paths carry no trailing separator, so "/" is appended; later paths are built
		// by plain concatenation.
		S.directoryBase = new File(S.directoryBase).getCanonicalPath() + "/";
		S.directoryData = new File(S.directoryBase + "data").getCanonicalPath() + "/";

		System.out.println("Base Directory: "+S.directoryBase);
		System.out.println("Data Directory: "+S.directoryData);

		S.init(new DaoUserAuthorizer());

		File dataDir = new File(S.directoryData);
		if (dataDir.exists() == false) {
			dataDir.mkdirs();
		}
		// Compile Dna into the data directory if needed
		File dnaXmlDir = new File(S.directoryInternal + "dna");
		DnaCompiler.compileIfNeeded(dnaXmlDir, S.directoryData);
	}

}
