package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.client.C;

public class JoinCommand extends Command implements CommandHelper {

	@Override public void execute(String[] args) {
		
		// The DNA map is set up before connecting.
		DnaMap.init(true, "data/");
		
		// With exactly three args, connects to localhost:9000 using args 1 and 2. Any other count
		// reads host, port and two more values from args 1 to 4.
		if(args.length == 3) {
			C.startSession("localhost", 9000, getString(args, 1), getString(args, 2));
		}
		else {
			C.startSession(getString(args, 1), getInt(args, 2), getString(args, 3), getString(args, 4));
		}
	}

	@Override
	public String getParamsHelp() {
		
		return "[host port] user password";
	}

	@Override
	public String getUsageHelp() {
		return "Host and port are optional, if used the game will try to connect to a remote host";
	}
}
