// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.ResultedEvent;

/** A command is about to run on the proxy; a listener may let it run or stop it. */
public final class CommandExecuteEvent implements ResultedEvent<CommandExecuteEvent.CommandResult> {
    private final CommandSource commandSource;
    private final String command;
    private CommandResult result = CommandResult.allowed();

    public CommandExecuteEvent(CommandSource commandSource, String command) {
        this.commandSource = commandSource;
        this.command = command;
    }

    /** The command line without its leading slash. */
    public String getCommand() {
        return command;
    }

    @Override
    public CommandResult getResult() {
        return result;
    }

    @Override
    public void setResult(CommandResult result) {
        if (result == null) {
            throw new NullPointerException("result");
        }
        this.result = result;
    }

    /** Allowed: the proxy runs the command. */
    public static final class CommandResult implements ResultedEvent.Result {
        private static final CommandResult ALLOWED = new CommandResult(true);
        private final boolean status;

        private CommandResult(boolean status) {
            this.status = status;
        }

        @Override
        public boolean isAllowed() {
            return status;
        }

        public static CommandResult allowed() {
            return ALLOWED;
        }
    }
}
