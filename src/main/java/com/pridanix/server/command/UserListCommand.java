/*
 * Prints each stored user as id, token and role name, or a notice when there are none. The store
 * is opened for the read and closed afterwards, and an IOException becomes a CommandException.
 */
package com.pridanix.server.command;

import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;

import java.io.IOException;
import java.util.List;

public class UserListCommand extends Command {

	@Override
	protected void execute(String[] args) throws CommandException {
		// A new DAO is created on each call, so nothing is kept between commands.
		UserDao userDao = UserDao.create(S.directoryData);
		try {
			userDao.open();
			List<User> users = userDao.listAll();
			if (users.isEmpty()) {
				Ge.log.s("No users registered");
			} else {
				for (User user : users) {
					Ge.log.s(user.id + " " + user.token + " [" + User.getRoleString(user.role) + "]");
				}
			}
			userDao.close();
		} catch (IOException e) {
			throw new CommandException("Unable to access users data", e);
		}
	}
}
