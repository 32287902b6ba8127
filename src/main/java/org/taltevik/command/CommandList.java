package org.taltevik.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands of one import in the order they were added.
 */
public class CommandList {

	private final List<Command> commands = new ArrayList<Command>();

	public void add(Command command) {
		commands.add(command);
	}

	public List<Command> getCommands() {
		// Returns the backing list, in the order the commands were added.
		return commands;
	}

}
