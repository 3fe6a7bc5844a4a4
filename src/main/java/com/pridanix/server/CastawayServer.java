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
import java.util.Properties;

/**
 * Entry point. It reads the optional server.properties and resolves the directories. With the
 * single argument "compile" it compiles DNA and waits for a key; otherwise it initialises and
 * opens the console.
 */
public class CastawayServer {

	public static void main(String[] args) throws FileNotFoundException, IOException {
		Ge.files = new LocalFiles();
		Ge.commander = new ServerCommander();

		Properties serverConfig = new Properties();
		File serverPropertiesFile = new File("server.properties");
		// A missing file is not an error, because every key read below has a default.
		if (serverPropertiesFile.exists()) {
			serverConfig.load(new FileInputStream(serverPropertiesFile));
		}

		// A missing key gives 0; a non-numeric value throws NumberFormatException and startup
		// ends.
		S.autoSaveInterval = Integer.parseInt(serverConfig.getProperty("save.interval", "0"));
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

		File dnaLuaDir = new File(S.directoryInternal + "dna");
		// Only exactly one argument equal to "compile" selects compile mode.
		if (args.length == 1 && "compile".equals(args[0])) {
			DnaCompiler.compileIfNeeded(dnaLuaDir, S.directoryBase);

			System.out.println("Any key to close");
			try {
				// Blocks on input so the window stays open until a key is pressed.
				System.in.read();
			} catch (IOException e) {}
		} else {
			S.init(new DaoUserAuthorizer());

			File dataDir = new File("data");
			if (dataDir.exists() == false) {
				dataDir.mkdirs();
			}
			// Compile Dna into the data directory if needed
			DnaCompiler.compileIfNeeded(dnaLuaDir, S.directoryData);
			Console.init();
		}
	}

}
