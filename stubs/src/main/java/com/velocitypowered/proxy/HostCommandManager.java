// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/** Commands by lower-case alias; SimpleCommands get their arguments split on spaces. */
final class HostCommandManager implements CommandManager {
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, CommandMeta> metas = new ConcurrentHashMap<>();

    private static final class Meta implements CommandMeta {
        private final List<String> aliases;
        private final Object plugin;

        Meta(List<String> aliases, Object plugin) {
            this.aliases = aliases;
            this.plugin = plugin;
        }

        @Override
        public Collection<String> getAliases() {
            return Collections.unmodifiableList(aliases);
        }

        @Override
        public Object getPlugin() {
            return plugin;
        }
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        List<String> aliases = new ArrayList<>(Collections.singletonList(alias.toLowerCase(Locale.ROOT)));
        Object[] plugin = new Object[1];
        return new CommandMeta.Builder() {
            @Override
            public CommandMeta.Builder aliases(String... more) {
                for (String a : more) {
                    aliases.add(a.toLowerCase(Locale.ROOT));
                }
                return this;
            }

            @Override
            public CommandMeta.Builder plugin(Object owner) {
                plugin[0] = owner;
                return this;
            }

            @Override
            public CommandMeta build() {
                return new Meta(aliases, plugin[0]);
            }
        };
    }

    @Override
    public void register(String alias, Command command, String... otherAliases) {
        register(metaBuilder(alias).aliases(otherAliases).build(), command);
    }

    @Override
    public void register(CommandMeta meta, Command command) {
        for (String alias : meta.getAliases()) {
            commands.put(alias, command);
            metas.put(alias, meta);
        }
    }

    @Override
    public void unregister(String alias) {
        String key = alias.toLowerCase(Locale.ROOT);
        commands.remove(key);
        metas.remove(key);
    }

    @Override
    public void unregister(CommandMeta meta) {
        for (String alias : meta.getAliases()) {
            unregister(alias);
        }
    }

    @Override
    public CommandMeta getCommandMeta(String alias) {
        return metas.get(alias.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean hasCommand(String alias) {
        return commands.containsKey(alias.toLowerCase(Locale.ROOT));
    }

    @Override
    public CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine) {
        return CompletableFuture.supplyAsync(() -> execute(source, cmdLine));
    }

    @Override
    public CompletableFuture<Boolean> executeImmediatelyAsync(CommandSource source, String cmdLine) {
        return CompletableFuture.completedFuture(execute(source, cmdLine));
    }

    private boolean execute(CommandSource source, String cmdLine) {
        String line = cmdLine.strip();
        int space = line.indexOf(' ');
        String alias = (space == -1 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        Command command = commands.get(alias);
        if (command == null) {
            return false;
        }
        String rest = space == -1 ? "" : line.substring(space + 1).strip();
        String[] args = rest.isEmpty() ? new String[0] : rest.split(" +");
        if (command instanceof SimpleCommand) {
            SimpleCommand simple = (SimpleCommand) command;
            SimpleCommand.Invocation invocation = new SimpleCommand.Invocation() {
                @Override
                public CommandSource source() {
                    return source;
                }

                @Override
                public String alias() {
                    return alias;
                }

                @Override
                public String[] arguments() {
                    return args;
                }

                @Override
                public String toString() {
                    return "/" + alias + " " + Arrays.toString(args);
                }
            };
            if (!simple.hasPermission(invocation)) {
                source.sendMessage(Component.text("You do not have permission to run this command.", NamedTextColor.RED));
                return true;
            }
            try {
                simple.execute(invocation);
            } catch (Throwable t) {
                source.sendMessage(Component.text("An error occurred while running this command.", NamedTextColor.RED));
                org.slf4j.LoggerFactory.getLogger(HostCommandManager.class).error("Exception in command /{}", alias, t);
            }
            return true;
        }
        throw new UnsupportedOperationException("the host runs SimpleCommands only, not " + command.getClass().getName());
    }
}
