/*
 * Dispatches a text command line to the Command registered under its first word and turns any
 * failure into a CommandException. Commands are kept in a map keyed by prefix, and registering the
 * same prefix again replaces the earlier command. listCommands logs each prefix in alphabetical
 * order, with its help text when the command implements CommandHelper.
 */
package fabrica.ge.command;

import fabrica.ge.Ge;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Commander {
	private Map<String, Command> commandList;

	public Commander(){
		commandList = new HashMap<String, Command>();
	}

	public <T extends Command> void addCommand(String commandPrefix, T command){
		commandList.put(commandPrefix, command);
	}

	/**
	 * Delegate command execution
	 * @param command Command to be executed
	 * @throws CommandException if command or parameters are invalid
	 */
	public void execute(String command) throws CommandException {
		if(command == null || command.trim().length() == 0){
			return;
		}

		Command commando = null;
		// Splits on single spaces and passes the whole array on, so params[0] is the prefix
		// itself; for "move 1 2" the command reads 1 and 2 at indexes 1 and 2.
		String[] params = command.split(" ");
		String commandKey = params[0];
		try {
			commando = commandList.get(commandKey);
			if(commando == null){
				throw new CommandException("Command not found: " + command);
			}

			commando.execute(params);
		} catch(CommandException ce){
			throw ce;
		} catch(ArrayIndexOutOfBoundsException aioobe){
			if(commando != null && commando instanceof CommandHelper) {
				CommandHelper help = (CommandHelper) commando;
				throw new CommandException("Invalid parameters. Try this: " + commandKey + " " + help.getParamsHelp() + " - " + help.getUsageHelp());
			} else{
				throw new CommandException("Invalid parameters: " + command);
			}
		} catch(Throwable e){
			throw new CommandException("Invalid command: " + command + " (" + e.getClass().getSimpleName() + ")", e);
		}
	}

	public void listCommands() {
		Ge.log.s("Command list:");
		List<String> keys = new LinkedList<String>(commandList.keySet());
		Collections.sort(keys);
		for(String key: keys){
			Command cmd = commandList.get(key);
			if(cmd instanceof CommandHelper){
				CommandHelper commandHelp = (CommandHelper)cmd;
				Ge.log.s(key + " " + commandHelp.getParamsHelp() + " - " + commandHelp.getUsageHelp());
			} else {
				Ge.log.s(key + " No description");
			}
		}
	}
}
