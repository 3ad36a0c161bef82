package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.waterfallmc.waterfall.event.ProxyDefineCommandsEvent;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import org.junit.jupiter.api.Test;

/** Command filter on Waterfall: the command list sent to a player loses the hidden commands. */
class ProxyCommandListFilterTest {

    @Test
    void hiddenCommandsAreTakenOffAPlayersList() {
        Map<String, Command> commands = new HashMap<>();
        for (String name : new String[] {"secret", "g"}) {
            commands.put(name, new Command(name) {
                @Override
                public void execute(CommandSender sender, String[] args) {
                }
            });
        }
        ProxiedPlayer player = (ProxiedPlayer) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ProxiedPlayer.class}, (proxy, method, args) -> null);

        new ProxyCommandFilter(Set.of("secret")).onDefineCommands(new ProxyDefineCommandsEvent(null, player, commands));

        assertEquals(Set.of("g"), commands.keySet());
    }

    @Test
    void aListSentToTheConsoleIsLeftAsItIs() {
        Map<String, Command> commands = new HashMap<>();
        commands.put("secret", new Command("secret") {
            @Override
            public void execute(CommandSender sender, String[] args) {
            }
        });

        new ProxyCommandFilter(Set.of("secret")).onDefineCommands(new ProxyDefineCommandsEvent(null, null, commands));

        assertEquals(Set.of("secret"), commands.keySet());
    }
}
