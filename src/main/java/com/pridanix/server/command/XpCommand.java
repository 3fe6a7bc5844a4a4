/*
 * Server command that stores the integer at index 1 of the request as the world state's xp, then
 * broadcasts the whole state to the sessions.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class XpCommand extends Command implements CommandHelper {
  @Override
  public void execute(String[] request) {
    S.world.worldState.xp = getInt(request, 1);
    // send the updated world state to all sessions
    S.sessions.broadcast(16, S.world.worldState);
  }

  @Override
  public String getParamsHelp() {
    return "[time] in minutes";
  }

  @Override
  public String getUsageHelp() {
    return "Set world time in minutes";
  }
}
