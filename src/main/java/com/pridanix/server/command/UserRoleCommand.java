/*
 * Console command that changes a stored user's role. It reads the user name from args[1] and the
 * role number from args[2], loads the user through the DAO, maps the number to a role and label,
 * logs the change, then saves and closes the DAO. The DAO must be opened before find and closed
 * once saved.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

import java.io.IOException;

public class UserRoleCommand extends Command implements CommandHelper {

	@Override
	protected void execute(String[] args) throws CommandException {
		UserDao userDao = UserDao.create(S.directoryData);
		try {
			String username = getString(args, 1);
			userDao.open();
			User user = userDao.find(username);
			if (user == null) {
				userDao.close();
				throw new CommandException("User " + username + " doesn't exists");
			}

			String newroleLabel;
			int newrole = getInt(args, 2);

			// Roles: 0 pending, 1 player, 2 moderator, 3 banned
			switch (newrole) {
			case 1:
				newroleLabel = "PLAYER";
				user.role = newrole;
				break;
			case 2:
				newroleLabel = "MODERATOR";
				user.role = newrole;
				break;
			case 3:
				newroleLabel = "BANNED";
				user.role = newrole;
				break;
			// Any number outside 1 to 3, such as 7, falls through default into case 0, so it
			// stores role 0 with the label PENDING.
			default:
			case 0:
				newroleLabel = "PENDING";
				user.role = 0;
				break;
			}

			Ge.log.s(username + " role set to " + newroleLabel);

			userDao.save();
			userDao.close();
		} catch (IOException e) {
			// Failures from open, find or save are rethrown as a CommandException that keeps the
			// cause, which the console prints.
			throw new CommandException("Unable to access users data", e);
		}

	}

	@Override
	public String getParamsHelp() {
		return "username role";
	}

	@Override
	public String getUsageHelp() {
		return "Roles [0 Pending, 1 Player, 2 Moderator, 3 Banned]";
	}
}
