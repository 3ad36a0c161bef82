/*
 * Wraps an Adventure text Component in a mutable builder for chat messages, and keeps a list of
 * child builders that mirrors the component's children. Each mutator builds a new immutable
 * Component, stores it through setComponent (which rebuilds the child list), and returns the
 * builder for chaining. The edit* and other ChatComponentBuilder2 methods delegate to these
 * mutators. Error messages come from string lookups keyed by the static int and long fields. Each
 * decryptSite method links a call site on first use through a shared bootstrap handle and caches
 * it in a static Linkage cell.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import org.bukkit.entity.Player;

public class MessageBuilder implements ChatComponentBuilder2, Cloneable {
    // Keys passed to the string lookups: an index and one or two long parts per message.
    private static long clickEventKeyB;
    private static long siteKeyA;
    private static long appendTextKey;
    /**
     * Zero shifted by any count is still zero, so this evaluates to 0 | 0 = 0; a zero-length array
     * passed to toArray makes the list allocate one of the right size.
     */
    private static int emptyArrayLength = 0 >>> 178 | 0 << -178;
    private static long sendComponentKeyB;
    private static long clickEventKeyA;
    private static long siteKeyB;
    private static long sendComponentKeyA;
    /**
     * Rebuilt by setComponent from component.children(), so it holds one MessageBuilder per child
     * of the current component, in the same order; applyChainColor is the one path here that
     * changes component without rebuilding it.
     */
    private List<MessageBuilder> childList;
    private static long chainColorSuffixKeyA;
    private static long clipboardKeyB;
    private static int sendComponentKeyIndex;
    private static int chainColorSuffixKeyIndex;
    private static int chainColorNullKeyIndex;
    private static int appendTextKeyIndex;
    /**
     * Written here only by applyChainColor, which prefixes the color string and then passes the
     * combined value through ColorCodeUtil.stripColors.
     */
    private String text;
    private static long chainColorSuffixKeyB;
    /**
     * Used as a boolean: any non-zero value makes appendText pass true to deserialize2.
     */
    private static int appendFlag;
    private static String[] strings;
    private static long clipboardKeyA;
    private static int clipboardKeyIndex;
    /**
     * The current immutable Adventure component; every change produces a new instance that is
     * stored back here.
     */
    private Component component;
    private static int siteKeyIndex;
    private static int clickEventKeyIndex;
    private static long chainColorNullKey;

    /**
     * Object.clone makes a shallow copy, so the copy starts out sharing the same component, text
     * and childList objects. setComponent assigns a new list instead of editing the old one, so a
     * later mutation on either builder gives only that builder a new list. The class implements
     * Cloneable, so the catch only satisfies the checked exception.
     */
    public MessageBuilder copy() {
        try {
            return (MessageBuilder)super.clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException) {
            throw new RuntimeException(cloneNotSupportedException);
        }
    }

    @Override
    public ChatComponentBuilder2 editSuggestCommand(String string) {
        // Delegates to suggestCommand2; like the other edit* methods, it returns whatever the
        // delegate returns.
        return this.suggestCommand2(string);
    }

    /**
     * Builds a page-change click event for page n and routes it through setClickEvent, so the
     * child list is rebuilt as well.
     */
    public MessageBuilder changePage(int n) {
        return this.setClickEvent(ClickEvent.changePage(n));
    }

    @Override
    public com.prisarel.chat.api.util.Component cloneComponent() {
        return this.copy();
    }

    @Override
    public ChatComponentBuilder2 applyReplacement(Function function) {
        // Hands the replacement function to editHoverText unchanged.
        return this.editHoverText(function);
    }

    @Override
    public ChatComponentBuilder2 editRunCommand(String string) {
        return this.runCommand2(string);
    }

    @Override
    public List<ChatComponentBuilder2> children() {
        // The array is a snapshot of childList taken at call time, so later setComponent calls,
        // which assign a new list, are not reflected in the returned view.
        return ListView.of(this.childList.toArray(new ChatComponentBuilder2[emptyArrayLength]));
    }

    /**
     * Parses the legacy-formatted string with deserialize2 and appends the result as a new child
     * of the current component. The result is stored through setComponent, so childList gains a
     * builder for the appended part.
     */
    public MessageBuilder appendText(String string) {
        // Null text is rejected before any parsing, with a message from decryptSite70.
        if (string == null)
            throw new IllegalArgumentException(MessageBuilder.decryptSite70(appendTextKeyIndex, appendTextKey));
        this.setComponent(this.component.append(LegacyTextUtil.deserialize2(string, appendFlag != 0)));
        return this;
    }

    @Override
    public ChatComponentBuilder2 append(ChatComponentBuilder2 chatComponentBuilder2) {
        // Delegates to appendBuilder.
        return this.appendBuilder(chatComponentBuilder2);
    }

    /**
     * Only Adventure components are sent; any other value is rejected with a message that ends
     * with its canonical class name.
     */
    public static void sendComponent(Player player, Object object) {
        // A null object fails the instanceof test, so object.getClass() then throws
        // NullPointerException instead of IllegalArgumentException.
        if (!(object instanceof Component)) {
            throw new IllegalArgumentException(MessageBuilder.decryptSite71(sendComponentKeyIndex, sendComponentKeyA ^ sendComponentKeyB) + object.getClass().getCanonicalName());
        }
        player.sendMessage((Component)object);
    }

    /**
     * Keeps the rule that childList mirrors component.children(). Each child is wrapped in a new
     * MessageBuilder with this builder as the second argument, and the previous child builders are
     * dropped.
     */
    private void setComponent(Component component) {
        this.component = component;
        this.childList = this.component.children().stream().map(component2 -> new MessageBuilder(component2, this)).collect(Collectors.toList());
    }

    @Override
    public ChatComponentBuilder2 applyChainColor(String string) {
        if (string == null)
            throw new IllegalArgumentException(MessageBuilder.decryptSite72(chainColorNullKeyIndex, chainColorNullKey));
        // An empty string leaves this builder and all its children untouched.
        if (string.isEmpty())
            return this;
        // The string plus a suffix from decryptSite73 is parsed once, and only the color and font
        // of the result are read below.
        Component component = LegacyTextUtil.deserialize3(string + MessageBuilder.decryptSite73(chainColorSuffixKeyIndex, chainColorSuffixKeyA ^ chainColorSuffixKeyB));
        // Assigning the field directly instead of calling setComponent keeps the existing child
        // builders, which the forEach below then recolors.
        if (this.component.color() == null)
            this.component = this.component.color(component.color());
        if (this.component.font() == null)
            this.component = this.component.font(component.font());
        // Each child gets the same raw string, so the null check, the empty check and the
        // fill-only-if-null rule apply at every depth.
        this.childList.forEach(messageBuilder -> messageBuilder.applyChainColor(string));
        this.text = ColorCodeUtil.stripColors(string + this.text);
        return null;
    }

    @Override
    public ChatComponentBuilder2 editShowEntity(String string, UUID uUID, @Nullable String string2) {
        // Delegates to showEntityById with the same type string, id and optional name.
        return this.showEntityById(string, uUID, string2);
    }

    /**
     * Replaces any existing click event. Null is rejected with a message from decryptSite74, and
     * the new component goes through setComponent, so childList is rebuilt.
     */
    public MessageBuilder setClickEvent(ClickEvent clickEvent) {
        if (clickEvent == null)
            throw new IllegalArgumentException(MessageBuilder.decryptSite74(clickEventKeyIndex, clickEventKeyA ^ clickEventKeyB));
        this.setComponent(this.component.clickEvent(clickEvent));
        return this;
    }

    /**
     * There is no null check here; the source goes straight to Component.hoverEvent, and childList
     * is rebuilt afterwards.
     */
    public <T> MessageBuilder setHoverEvent(HoverEventSource<T> hoverEventSource) {
        this.setComponent(this.component.hoverEvent(hoverEventSource));
        return this;
    }

    @Override
    public ChatComponentBuilder2 editShowItem(String string, int n, @Nullable String string2, Map map) {
        // Passes the id string, count, optional string and map to showItem unchanged.
        return this.showItem(string, n, string2, map);
    }

    @Override
    public ChatComponentBuilder2 editOpenFile(String string) {
        // Delegates to openFile.
        return this.openFile(string);
    }

    @Override
    public ChatComponentBuilder2 editChangePage(int n) {
        // Delegates to changePage, which sets a change-page click event.
        return this.changePage(n);
    }

    /**
     * Null is rejected first, with a message from decryptSite75. The text then passes through
     * CommandSanitizer.replaceHashPrefix, and that returned value, not the raw argument, becomes
     * the click event's clipboard content.
     */
    public MessageBuilder copyToClipboard(String string) {
        if (string == null)
            throw new IllegalArgumentException(MessageBuilder.decryptSite75(clipboardKeyIndex, clipboardKeyA ^ clipboardKeyB));
        return this.setClickEvent(ClickEvent.copyToClipboard(CommandSanitizer.replaceHashPrefix(string)));
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does no runtime check and the original throwable propagates
        // with its own type; the RuntimeException return type lets a caller write throw
        // rethrow(x).
        throw (T) thrown;
    }

    // Each site links its call site once, caches it (or the linkage error) in its cell, then invokes it.
    private static String decryptSite0(int p0, long p1) {
        // Cell 0 belongs to this site; a null cell means nothing has been cached yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links with the bootstrap handle, this class's lookup, a one-character name and
                // the (int, long)String type. A LinkageError is cached too, so later calls do not
                // retry linking.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which is why the result is cast
            // to String right at the call; any other cast or argument type would make the call
            // throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Every throwable from the target is handed to Linkage.pass, and whatever pass returns
            // is thrown.
            throw Linkage.pass(thrown);
        }
    }

    // Looks up the static bootstrap method "c" once and caches its handle.
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is reserved for the bootstrap handle, which is why the sites after decryptSite0
        // start at cell 2.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Finds the static method c in this class with the bootstrap type and caches the
                // handle, so the reflective lookup runs at most once per successful cache.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(MessageBuilder.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are wrapped by Linkage.failure before caching, while a
                // LinkageError is cached as is.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, String and MethodType are the three leading arguments the JVM passes to a call-site
     * bootstrap method, and Object serves as the general return type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Matches the int index and long key that every lookup receives, for example
        // appendTextKeyIndex and appendTextKey in appendText.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int p0, long p1) {
        // From here on decryptSiteK uses cell K+1: site 1 uses cell 2, and site 20 uses cell 21.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // This name differs from decryptSite0's; decryptSite8, decryptSite10 and
                // decryptSite15 pass the same name as this site.
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite2(int p0, long p1) {
        // Cell 3. This site shares decryptSite0's name string but keeps its own cached call site
        // and error.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite3(int p0, long p1) {
        // Cell 4, following the same link-once, cache, invoke steps as decryptSite0.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite4(int p0, long p1) {
        // Cell 5; a cached LinkageError here affects only this site, not the others.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite5(int p0, long p1) {
        // Cell 6, linked under the same name as decryptSite0.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite6(int p0, long p1) {
        // Cell 7; changing this index to one already in use would make two sites share a cached
        // call site.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite7(int p0, long p1) {
        // Cell 8, again with decryptSite0's name.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite8(int p0, long p1) {
        // Cell 9, the first site after decryptSite1 to reuse its name.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite9(int p0, long p1) {
        // Cell 10, same name as decryptSite0.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite10(int p0, long p1) {
        // Cell 11, sharing decryptSite1's name.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite11(int p0, long p1) {
        // Cell 12; like every site, a failed link is never retried once cached.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite12(int p0, long p1) {
        // Cell 13, the last of the sites that reuse decryptSite0's name.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite13(int p0, long p1) {
        // Cell 14, linked under a name no other site here uses.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite14(int p0, long p1) {
        // Cell 15, with its own distinct name.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite15(int p0, long p1) {
        // Cell 16, the last site sharing decryptSite1's name.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite16(int p0, long p1) {
        // Cell 17, distinct name.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite17(int p0, long p1) {
        // Cell 18, distinct name.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite18(int p0, long p1) {
        // Cell 19, distinct name.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite19(int p0, long p1) {
        // Cell 20, distinct name.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite20(int p0, long p1) {
        // Cell 21 is the highest index used by these sites, one past this site's number like every
        // site after decryptSite0.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
