/*
 * Adds a user to the store in the data directory. The username becomes the token, the id comes
 * from nextId() and the role is always 1. The DAO is opened before the lookup, add and save, and
 * closed afterwards.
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

public class UserAddCommand extends Command implements CommandHelper {
	@Override
	protected void execute(String[] args) throws CommandException {
		UserDao userDao = UserDao.create(S.directoryData);
		try {
			String username = getString(args, 1);
			userDao.open();

			User duplicate = userDao.find(username);
			// The DAO is closed before throwing, so a duplicate name leaves the store unchanged.
			if (duplicate != null) {
				userDao.close();
				throw new CommandException("User " + username + " already exists");
			}

			User user = new User();
			user.id = userDao.nextId();
			user.role = 1;
			user.token = username;

			userDao.add(user);
			userDao.save();
			Ge.log.s("User added: " + username);
			userDao.close();

		} catch (IOException e) {
			throw new CommandException("Unable to access users data", e);
		}
	}

	@Override
	public String getUsageHelp() {
		return "Add a new user";
	}

	@Override
	public String getParamsHelp() {
		return "username";
	}
}
