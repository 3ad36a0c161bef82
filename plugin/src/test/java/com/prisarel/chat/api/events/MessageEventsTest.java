package com.prisarel.chat.api.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.nChatAPIHolder;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The API events a listener edits: formats split into tagged pieces, tag and message edits, spoof
 * sends and the argument rules. A test double parses "{tag}" markers in place of the plug-in's
 * format parser.
 */
class MessageEventsTest {

    @BeforeAll
    static void api() {
        nChatAPI.nChatInternal internal = new Internal();
        nChatAPIHolder.init((nChatAPI) Proxy.newProxyInstance(nChatAPI.class.getClassLoader(), new Class<?>[]{nChatAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("internal")) {
                        return internal;
                    }
                    throw new UnsupportedOperationException(method.getName());
                }));
    }

    static Player player(String name) {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getName" -> name;
                    case "hashCode" -> name.hashCode();
                    case "equals" -> proxy == args[0];
                    default -> null;
                });
    }

    static PublicChannel channel() {
        return PublicChannel.builder().name("global").format("[g] {player}: {message}").spyFormat("spy {player} {message}").build();
    }

    @Test
    void listenerEditsMessageAndTagsInBothFormats() {
        PublicMessageEvent event = new PublicMessageEvent(channel(), player("Ana"), "hello");
        assertEquals(List.of("player", "message"), event.getTags());

        event.setMessage("  bye ");
        assertEquals("bye", event.getMessage());
        assertEquals("hello", event.getOriginalMessage());
        assertEquals("bye", ((Text) event.getSenderPiece("message").orElseThrow().component()).text);
        assertEquals("bye", ((Text) event.getSpyPiece("MESSAGE").orElseThrow().component()).text);

        event.setTag("player", "Bea");
        assertEquals("Bea", ((Text) event.getSpyPiece("player").orElseThrow().component()).text);

        MessagePiece before = event.getSenderPiece("player").orElseThrow();
        event.setFormat("[g] {player}: {message}");
        assertSame(before, event.getSenderPiece("player").orElseThrow());
        event.setFormat("{message}");
        assertEquals(List.of("message"), event.getTags());
    }

    @Test
    void spoofSendKeepsOnlyTheSender() {
        PublicMessageEvent event = new PublicMessageEvent(channel(), player("Ana"), "hi");
        event.setRecipients(Set.of(player("Ana"), player("Bob")));
        event.setSpoofSend();
        assertEquals(1, event.getRecipients().size());
        assertEquals("Ana", event.getRecipients().iterator().next().getName());
        assertThrows(IllegalArgumentException.class, () -> event.setRecipients(null));
    }

    @Test
    void formatArgumentsAreChecked() {
        PublicChannel noFormat = PublicChannel.builder().name("x").build().setFormat(null);
        assertThrows(IllegalArgumentException.class, () -> new PublicMessageEvent(noFormat, player("Ana"), "hi"));
        PrivateChannel tell = PrivateChannel.builder().name("tell").senderFormat("{message}").targetFormat("{message}").spyFormat("{message}").build();
        PrivateMessageEvent event = new PrivateMessageEvent(tell, tell, player("Ana"), player("Bob"), "hi");
        assertThrows(IllegalArgumentException.class, () -> event.getFormat(PrivateMessageEvent.Type.ALL));
        event.setTag("message", "changed", PrivateMessageEvent.Type.ALL);
        assertEquals("changed", ((Text) event.getPiece("message", PrivateMessageEvent.Type.SPY).orElseThrow().component()).text);
    }

    @Test
    void proxyPrivateEventGuardsItsStages() {
        PrivateChannel tell = PrivateChannel.builder().name("tell").senderFormat("s {message}").targetFormat("t {message}").spyFormat("x {message}").build();
        String[] formats = ProxyPrivateMessageEvent.getProxyTellFormats(tell, ProxyPrivateMessageEvent.STAGE_SENDER_PREPARING_MESSAGE);
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(tell, java.util.UUID.randomUUID(), java.util.UUID.randomUUID(),
                "Ana", "Bob", "hi", null, ProxyPrivateMessageEvent.STAGE_SENDER_PREPARING_MESSAGE, formats);
        assertEquals("t {message}", event.getTargetFormat());
        assertThrows(IllegalStateException.class, event::getSenderFormat);
        assertThrows(UnsupportedOperationException.class,
                () -> ProxyPrivateMessageEvent.getProxyTellFormats(tell, ProxyPrivateMessageEvent.STAGE_TARGET_TO_SENDER));
    }

    @Test
    void pieceMapPopulatesFromItsFormat() {
        MessagePieceMap[] maps = MessagePieceMap.create("{a} and {b}");
        assertEquals(List.of("a", "b"), List.copyOf(maps[0].keySet()));
        assertEquals(2, maps[0].toMessagePiece().length);
    }

    /** Plain text component of the double. */
    static final class Text implements Component {
        String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public Component clone() {
            return new Text(text);
        }
    }

    static final class Piece implements MessagePiece {
        final String key;
        Component component;

        Piece(String key, Component component) {
            this.key = key;
            this.component = component;
        }

        public String key() {
            return key;
        }

        public Component component() {
            return component;
        }

        public MessagePiece editText(String text) {
            ((Text) component).text = text;
            return this;
        }

        public MessagePiece editComponent(Component component) {
            this.component = component;
            return this;
        }

        public MessagePiece clone() {
            return new Piece(key, component.clone());
        }
    }

    static final class Internal implements nChatAPI.nChatInternal {
        private static final Pattern TAG = Pattern.compile("\\{(\\w+)}");

        public void copyChannel(File file) {
        }

        public void processFormat(MessagePieceMap[] pieces, int index, String format) {
            pieces[index].clear();
            Matcher matcher = TAG.matcher(format);
            while (matcher.find()) {
                String tag = matcher.group(1).toLowerCase();
                pieces[index].put(tag, new Piece(tag, new Text("")));
            }
        }

        public Component createComponent(Object object) {
            return new Text(String.valueOf(object));
        }

        public <T> T convertComponent(Component component, Class<T> target) {
            return target.cast(((Text) component).text);
        }

        public Component emptyReadOnlyComponent() {
            return new Text("");
        }
    }
}
