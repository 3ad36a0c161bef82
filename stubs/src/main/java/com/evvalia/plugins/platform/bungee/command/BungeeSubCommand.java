// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.bungee.command;

/** One sub-command ("/main name args") of a {@link BungeeCommand}. */
public abstract class BungeeSubCommand {
    private final String name;
    private final String description;
    private String permission;
    private String usage = "";
    private BungeeCommand command;
    /** Whether the console may run it. */
    protected boolean console;

    public BungeeSubCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public abstract boolean onExecute(Object sender, String label, String[] args);

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getPermission() { return permission; }

    public void setPermission(String permission) { this.permission = permission; }

    public String getUsage() { return usage; }

    public void setUsage(String usage) { this.usage = usage == null ? "" : usage; }

    /** The command this is a sub-command of. */
    public BungeeCommand getCommand() { return command; }

    void setCommand(BungeeCommand command) { this.command = command; }

    public boolean isConsole() { return console; }
}
