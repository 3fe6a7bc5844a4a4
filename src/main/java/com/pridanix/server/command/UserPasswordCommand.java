/*
 * Console command that replaces a stored user's password: it opens the user store under
 * S.directoryData, finds the user named by args[1] and stores MD5.digest of args[2] as the new
 * hash. An unknown user and any IOException both end as a CommandException.
 */
package com.pridanix.server.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;
import fabrica.ge.utils.MD5;
import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import java.io.IOException;

public class UserPasswordCommand extends Command implements CommandHelper {

	@Override protected void execute(String[] args) throws CommandException {
		UserDao dao = new UserDao(S.directoryData);

		try {
			String username = getString(args, 1);
			dao.open();
			User user = dao.find(username);
			if ( user == null ) {
				// The store is closed here because the throw below leaves the method before the
				// close further down.
				dao.close();
				throw new CommandException("User "+username+" doesn't exists");
			}
			user.passwordHash = MD5.digest(getString(args, 2));
			// The new hash is only written by save, so it must come before close.
			dao.save();
			Ge.log.s(user.username+"'s password changed");
			dao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data", e);
		}
	}

	@Override public String getParamsHelp() {
		return "username <new password>";
	}

	@Override public String getUsageHelp() {
		return "Change user's password";
	}

}
