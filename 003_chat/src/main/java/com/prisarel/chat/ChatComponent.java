/*
 * Wraps an Adventure Component together with a legacy-text copy of it, so callers can edit text,
 * color, hover, click and children fluently, write the result into a JSONObject, and send
 * components to a Bukkit Player. Each edit builds a new immutable Component, stores it through
 * setComponent and returns this; only the edits that change visible text refresh plainText. Error
 * messages, JSON keys and toString pieces come from a 23-entry string table. The static block
 * fills encodedStrings, and each decodeSite method links a call site once per slot in
 * BootstrapLinkage.cells and invokes it with a table index and a seed; decrypted entries are kept
 * in decodedStrings. Static initialization must fill both tables before DEFAULT is built, because
 * building DEFAULT already reads the table.
 */
package com.prisarel.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

public class ChatComponent implements EditableComponent, Cloneable {

    /**
     * The static int index fields and the long seed and mask fields are all set in the static
     * block, and they serve only as argument pairs for the decodeSite methods. The index picks the
     * string-table entry. The seed, XORed with its mask where one exists, is the second argument.
     * Every int mask is Integer.reverse(-1), which is -1, so ANDing an index with it leaves the
     * index unchanged.
     */
    private static long textErrorMask;
    private static int openUrlKeyIndex;
    private static long openUrlKeySeed;
    private static long toStringMiddleMask;
    private static int hoverValueErrorIndex;
    private static int hoverErrorIndexMask;
    private static long suggestErrorSeed;
    private static int commandErrorIndex;
    private static long componentsErrorSeed;
    private static int suggestErrorIndex;
    private static long childTypeErrorSeed;
    private static long hoverValueErrorSeed;
    /**
     * Holds the Base64 text of each table entry, filled once by initEncodedStrings and decrypted
     * only on first use; its length of 23 bounds every index handed to the decodeSite methods.
     */
    private static String[] encodedStrings;
    private static int clickActionErrorIndex;
    private static int showTextKeyIndexMask;
    private static long defaultTextSeed;
    private static int componentStartIndex;
    private static int hoverErrorIndex;
    private static int showItemKeyIndexMask;
    private static int childTypeErrorIndex;
    private static int childRootFlag;
    private static int complexRootFlag;
    private static long childTypeErrorMask;
    /**
     * Shared instance built last in the static block, because its text is table entry 22 and so
     * needs both tables in place.
     */
    public static final ChatComponent DEFAULT;
    private static long textKeySeed;
    /**
     * Declared with an initializer ahead of the static block, so it is set before DEFAULT is
     * constructed. The expression is a right rotation, because int shift distances are taken
     * modulo 32. 1024 >>> 138 shifts by 10 and gives 1, while 1024 << -138 shifts by 22 and pushes
     * the bit past bit 31, giving 0. So 1 | 0 is 1, the & ~0 changes nothing, and the constructor
     * passes true to ComponentFactory.fromText.
     */
    private static int constructorLegacyFlag = (1024 >>> 138 | 1024 << ~138 + 1) & ~0;
    private static int hoverActionErrorIndex;
    private static long componentsErrorMask;
    private static int componentErrorIndex;
    private static int textErrorIndex;
    private static int encodedTableSize;
    private static int runCommandKeyIndex;
    private static int commandErrorIndexMask;
    private static int decodedCacheSize;
    private static long clickValueErrorSeed;
    private static long clickActionErrorMask;
    private static int openUrlKeyIndexMask;
    private static int componentsErrorIndex;
    private static long toStringMiddleSeed;
    private static long commandErrorSeed;
    private static int suggestErrorIndexMask;
    private static long toStringSuffixMask;
    private static int showItemKeyIndex;
    private static int textKeyIndex;
    private static int defaultTextIndex;
    private static long hoverErrorSeed;
    private static long showTextKeySeed;
    private static int interactiveResultFlag;
    private static long hoverActionErrorSeed;
    private static long toStringSuffixSeed;
    /**
     * Adventure components are immutable, so edits swap a new tree into this field, and a value
     * handed out earlier by getComponent stays as it was.
     */
    private Component component;
    private static long toStringPrefixMask;
    private static int suggestCommandKeyIndex;
    private static int hoverLegacyFlag;
    private static long hoverValueErrorMask;
    private static int componentErrorIndexMask;
    private static int replacedHoverLegacyFlag;
    private static int toStringSuffixIndex;
    private static long childrenKeySeed;
    private static int toStringPrefixIndex;
    private static int clickValueErrorIndex;
    private static long urlErrorSeed;
    /**
     * Set by initEncodedStrings to a fixed value; the decryption method a has a parameter of the
     * same name, which shadows this field inside it.
     */
    private static long cipherSeed;
    private static int childStartIndex;
    private static long runCommandKeySeed;
    /**
     * Decrypted form of each table entry, null until first requested; once filled, an entry is
     * returned without decrypting again, whatever seed later calls pass.
     */
    private static String[] decodedStrings;
    private static long runCommandKeyMask;
    private static int showTextKeyIndex;
    private static long suggestCommandKeySeed;
    private static long clickValueErrorMask;
    private static int urlErrorIndex;
    private static long toStringPrefixSeed;
    private static long textErrorSeed;
    private static long defaultTextMask;
    /**
     * Legacy text of the component. It holds the colorized input after the String constructor and
     * setText, or ComponentFactory.toText output after the Component constructor and editColor.
     * The hover, click and children setters and applyToLegacyText leave it unchanged, and
     * serialize writes it as the top-level text instead of rendering the component again.
     */
    private String plainText;
    private static long showItemKeySeed;
    private static int childrenKeyIndex;
    private static long componentErrorSeed;
    private static long childrenKeyMask;
    private static int toStringMiddleIndex;
    private static long clickActionErrorSeed;
    private static int textLegacyFlag;

    static {
        // Integer.reverse moves bit 31 to bit 0, so reversing Integer.MIN_VALUE yields 1, and
        // complexComponent therefore calls hasInteractiveEvents with skipSelf true.
        complexRootFlag = Integer.reverse(Integer.MIN_VALUE);
        // Also 1, so hasInteractiveEvents returns true when it finds a hover or click event.
        interactiveResultFlag = Integer.reverse(Integer.MIN_VALUE);
        // Reversing 0 gives 0, so the null-text message is table entry 0.
        textErrorIndex = Integer.reverse(0);
        textErrorSeed = Long.reverse(-3875632061432687338L);
        textErrorMask = Long.reverse(-4179340454199820288L);
        // Also 1, so setText passes true to ComponentFactory.fromText, the same as the String
        // constructor.
        textLegacyFlag = Integer.reverse(Integer.MIN_VALUE);
        hoverErrorIndex = Integer.reverse(Integer.MIN_VALUE);
        // Reversing -1 gives -1, so hoverErrorIndex & hoverErrorIndexMask is just hoverErrorIndex,
        // which is 1.
        hoverErrorIndexMask = Integer.reverse(-1);
        hoverErrorSeed = Long.reverse(880169145070556438L);
        // Same rotation form as constructorLegacyFlag: a shift of 34 acts as 2, so 4 >>> 2 is 1
        // and 4 << 30 overflows to 0, giving 1; hoverText therefore parses with the flag set.
        hoverLegacyFlag = 4 >>> 34 | 4 << ~34 + 1;
        // A shift of 139 acts as 11 and -139 acts as 21, so 4096 >>> 11 is 2 and 4096 << 21
        // overflows to 0, making this index 2.
        suggestErrorIndex = 4096 >>> 139 | 4096 << -139;
        suggestErrorIndexMask = Integer.reverse(-1);
        suggestErrorSeed = Long.reverse(880169145070556438L);
        // 0xC0000000 reversed is 3, the index of the null-command message.
        commandErrorIndex = Integer.reverse(-1073741824);
        commandErrorIndexMask = Integer.reverse(-1);
        commandErrorSeed = Long.reverse(880169145070556438L);
        // 0x20000000 reversed is 4, the index of the null-URL message.
        urlErrorIndex = Integer.reverse(536870912);
        urlErrorSeed = Long.reverse(880169145070556438L);
        // 172 mod 32 is 12, so 20480 >>> 12 is 5 and the left shift by 20 overflows to 0; the
        // child-type message is entry 5.
        childTypeErrorIndex = 20480 >>> 172 | 20480 << ~172 + 1;
        childTypeErrorSeed = Long.reverse(-3875632061432687338L);
        childTypeErrorMask = Long.reverse(-4179340454199820288L);
        // 2^25 rotated right by 25 (153 mod 32) is 1, so applyToLegacyText parses replaced hover
        // text with the flag set.
        replacedHoverLegacyFlag = (33554432 >>> 153 | 33554432 << ~153 + 1) & ~0;
        hoverActionErrorIndex = (196608 >>> 15 | 196608 << -15) & ~0;
        hoverActionErrorSeed = Long.reverse(880169145070556438L);
        hoverValueErrorIndex = Integer.reverse(-536870912);
        hoverValueErrorSeed = Long.reverse(-3875632061432687338L);
        hoverValueErrorMask = Long.reverse(-4179340454199820288L);
        clickActionErrorIndex = 16777216 >>> 53 | 16777216 << -53;
        clickActionErrorSeed = Long.reverse(-3875632061432687338L);
        clickActionErrorMask = Long.reverse(-4179340454199820288L);
        clickValueErrorIndex = Integer.reverse(-1879048192);
        clickValueErrorSeed = Long.reverse(-3875632061432687338L);
        clickValueErrorMask = Long.reverse(-4179340454199820288L);
        // 194 mod 32 is 2, so 40 >>> 2 is 10 and 40 << 30 overflows to 0; the text key is entry
        // 10.
        textKeyIndex = (40 >>> 194 | 40 << -194) & ~0;
        textKeySeed = Long.reverse(880169145070556438L);
        openUrlKeyIndex = Integer.reverse(-805306368);
        openUrlKeyIndexMask = Integer.reverse(-1);
        openUrlKeySeed = Long.reverse(880169145070556438L);
        runCommandKeyIndex = Integer.reverse(805306368);
        runCommandKeySeed = Long.reverse(-3875632061432687338L);
        runCommandKeyMask = Long.reverse(-4179340454199820288L);
        // 64 and -64 both become 0 after masking, so both shifts leave 13, and the suggest-command
        // key is entry 13.
        suggestCommandKeyIndex = (13 >>> 64 | 13 << ~64 + 1) & ~0;
        suggestCommandKeySeed = Long.reverse(880169145070556438L);
        showTextKeyIndex = Integer.reverse(1879048192);
        showTextKeyIndexMask = Integer.reverse(-1);
        showTextKeySeed = Long.reverse(880169145070556438L);
        showItemKeyIndex = Integer.reverse(-268435456);
        showItemKeyIndexMask = Integer.reverse(-1);
        showItemKeySeed = Long.reverse(880169145070556438L);
        // Start index 0 for the children loop in writeComponentJson.
        childStartIndex = Integer.reverse(0);
        childrenKeyIndex = 33554432 >>> 149 | 33554432 << ~149 + 1;
        childrenKeySeed = Long.reverse(-3875632061432687338L);
        childrenKeyMask = Long.reverse(-4179340454199820288L);
        componentErrorIndex = (2176 >>> 135 | 2176 << ~135 + 1) & ~0;
        componentErrorIndexMask = Integer.reverse(-1);
        componentErrorSeed = Long.reverse(880169145070556438L);
        // Start index 0 for the parts loop in sendComponents.
        componentStartIndex = Integer.reverse(0);
        componentsErrorIndex = Integer.reverse(1207959552);
        componentsErrorSeed = Long.reverse(-3875632061432687338L);
        componentsErrorMask = Long.reverse(-4179340454199820288L);
        // 69 mod 32 is 5, so 608 >>> 5 is 19 and 608 << 27 overflows to 0; the toString prefix is
        // entry 19.
        toStringPrefixIndex = 608 >>> 69 | 608 << ~69 + 1;
        toStringPrefixSeed = Long.reverse(-3875632061432687338L);
        toStringPrefixMask = Long.reverse(-4179340454199820288L);
        toStringMiddleIndex = (41943040 >>> 117 | 41943040 << ~117 + 1) & ~0;
        toStringMiddleSeed = Long.reverse(-3875632061432687338L);
        toStringMiddleMask = Long.reverse(-4179340454199820288L);
        toStringSuffixIndex = Integer.reverse(-1476395008);
        toStringSuffixSeed = Long.reverse(-3875632061432687338L);
        toStringSuffixMask = Long.reverse(-4179340454199820288L);
        // Reversing 0 gives 0, so the recursion in hasInteractiveEvents checks each child's own
        // events.
        childRootFlag = Integer.reverse(0);
        // 0xE8000000 reversed is 0x17, which is 23, the same as encodedTableSize, so each table
        // index has a cache cell. Worked out the same way, the indexes set in this block come out
        // as 0 to 22, with each one used exactly once.
        decodedCacheSize = Integer.reverse(-402653184);
        encodedTableSize = Integer.reverse(-402653184);
        // 0x68000000 reversed is 22, the last table index.
        defaultTextIndex = Integer.reverse(1744830464);
        defaultTextSeed = Long.reverse(-3875632061432687338L);
        defaultTextMask = Long.reverse(-4179340454199820288L);
        // Both arrays must exist before initEncodedStrings writes into encodedStrings and before
        // any decode reads decodedStrings.
        decodedStrings = new String[decodedCacheSize];
        encodedStrings = new String[encodedTableSize];
        // Must run before DEFAULT is built, because that decode reads encodedStrings; a failure
        // here escapes the static block and the class fails to initialize.
        initEncodedStrings();
        // decodeSite0 links BootstrapLinkage slot 0 here, and through bootstrapHandle also slot 1,
        // so those links happen during class initialization.
        DEFAULT = new EncryptedChatComponent(decodeSite0(defaultTextIndex, defaultTextSeed ^ defaultTextMask));
    }

    /**
     * Colorizes before parsing, so the component and plainText come from the same string;
     * plainText keeps that colorized form rather than a rendering of the parsed tree.
     */
    public ChatComponent(String plainText) {
        this.plainText = ColorStrings.colorize(plainText);
        setComponent(ComponentFactory.fromText(this.plainText, constructorLegacyFlag != 0));
    }

    /**
     * plainText is rendered from the given component by ComponentFactory.toText, so the two start
     * consistent.
     */
    public ChatComponent(Component component) {
        setComponent(component);
        this.plainText = ComponentFactory.toText(component);
    }

    @Override
    public String toString() {
        // Joins table entries 19, 20 and 21 around the component's own toString and plainText; the
        // first call links three call sites.
        return decodeSite1(toStringPrefixIndex, toStringPrefixSeed ^ toStringPrefixMask) + component
                + decodeSite2(toStringMiddleIndex, toStringMiddleSeed ^ toStringMiddleMask) + plainText
                + decodeSite3(toStringSuffixIndex, toStringSuffixSeed ^ toStringSuffixMask);
    }

    @Override
    public String text() {
        // Returns the cached legacy text without rendering again, so it reflects the last
        // constructor, setText or editColor call.
        return plainText;
    }

    @Override
    public boolean complexComponent() {
        // Passes skipSelf true, so events on this component's root never count and only
        // descendants matter. For example, a root with a click event and no children gives false,
        // while a root whose child has a hover event gives true.
        return hasInteractiveEvents(component, complexRootFlag != 0);
    }

    @Override
    public Object component() {
        // Returns the Adventure Component typed as Object; setChildren casts each child's value
        // from here back to Component.
        return getComponent();
    }

    @Override
    public EditableComponent editText(String text) {
        // The edit methods delegate to the typed setters and return this same instance, so chained
        // edits all act on one object.
        return setText(text);
    }

    @Override
    public EditableComponent editHover(String hoverText) {
        return hoverText(hoverText);
    }

    @Override
    public EditableComponent editUrl(String url) {
        return openUrl(url);
    }

    @Override
    public EditableComponent editCommand(String command) {
        return runCommand(command);
    }

    @Override
    public EditableComponent editSuggest(String command) {
        return suggestCommand(command);
    }

    @Override
    public EditableComponent editChildren(List<? extends EditableComponent> components) {
        return setChildren(components);
    }

    @Override
    public EditableComponent editColor(String color, boolean override) {
        // Without override, a color already set on the component is kept; with override, the
        // parsed color replaces it.
        if (override || component.color() == null) {
            // The string is parsed with section-sign legacy codes and only the resulting
            // component's color is taken; if the parse yields no color, null is passed to color.
            component = component.color(LegacyComponentSerializer.legacySection().deserialize(color).color());
            // Rendered again so the color change also reaches plainText.
            plainText = ComponentFactory.toText(component);
        }
        return this;
    }

    @Override
    public EditableComponent applyToLegacyText(Function<String, String> function) {
        // Only the root's hover and click are rewritten; the main text, plainText and children are
        // left as they were.
        HoverEvent<?> hoverEvent = component.hoverEvent();
        if (hoverEvent != null && hoverEvent.action() == HoverEvent.Action.SHOW_TEXT) {
            // The hover component is flattened to legacy text, passed through the function and
            // parsed again, so hover styling survives only as far as the legacy form carries it.
            String replaced = function.apply(ComponentFactory.toText((Component) hoverEvent.value()));
            // Other hover actions are skipped, since only SHOW_TEXT carries a Component value that
            // can be cast here.
            component = component.hoverEvent(HoverEvent.showText(ComponentFactory.fromText(replaced, replacedHoverLegacyFlag != 0)));
        }

        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            String replaced = function.apply(clickEvent.value());
            // The click action is kept and only its value is replaced, whatever the action is.
            component = component.clickEvent(ClickEvent.clickEvent(clickEvent.action(), replaced));
        }

        return this;
    }

    @Override
    public void serialize(JSONObject object) {
        // Passes plainText, so the root's text is written as cached while children are rendered
        // afresh.
        writeComponentJson(component, plainText, object);
    }

    @Override
    public com.prisarel.chat.api.util.Component clone() {
        // Delegates to cloneSelf, which returns the narrower ChatComponent type.
        return cloneSelf();
    }

    /**
     * Shallow copy: the copy shares the same Component and plainText references. This does not tie
     * the two objects together, because edits replace those fields instead of changing the objects
     * they point to.
     */
    public ChatComponent cloneSelf() {
        try {
            return (ChatComponent) super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone does not throw here; the catch
            // exists only for the checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Adventure components are immutable, so callers cannot change this object's tree through the
     * returned value.
     */
    public Component getComponent() {
        return component;
    }

    public ChatComponent setText(String text) {
        // Null is rejected before any change, with table entry 0 as the message.
        if (text == null) {
            throw new IllegalArgumentException(decodeSite12(textErrorIndex, textErrorSeed ^ textErrorMask));
        }
        // Colorized once, then reused for both the parse and plainText.
        String colored = ColorStrings.colorize(text);
        // Only the hover and click events are copied from the old component; children and other
        // style are not, so calling setText after setChildren drops the children.
        setComponent(ComponentFactory.fromText(colored, textLegacyFlag != 0)
                .hoverEvent(component.hoverEvent()).clickEvent(component.clickEvent()));
        // Assigned after the component, so both reflect the new text.
        plainText = colored;
        return this;
    }

    public ChatComponent hoverText(String hoverText) {
        // Null gives table entry 1. Unlike setText, the hover text is not colorized before
        // parsing, and plainText stays the same.
        if (hoverText == null) {
            throw new IllegalArgumentException(decodeSite14(hoverErrorIndex & hoverErrorIndexMask, hoverErrorSeed));
        }
        return setHoverEvent(HoverEvent.Action.SHOW_TEXT, ComponentFactory.fromText(hoverText, hoverLegacyFlag != 0));
    }

    public ChatComponent openUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException(decodeSite15(urlErrorIndex, urlErrorSeed));
        }
        // The URL goes through ClickValues.format before it becomes the click value; a null URL
        // gives entry 4. A component holds one click event, so a later call to any click setter
        // replaces this one.
        return setClickEvent(ClickEvent.Action.OPEN_URL, ClickValues.format(url));
    }

    public ChatComponent runCommand(String command) {
        // Same path as openUrl with RUN_COMMAND; a null command gives entry 3.
        if (command == null) {
            throw new IllegalArgumentException(decodeSite18(commandErrorIndex & commandErrorIndexMask, commandErrorSeed));
        }
        return setClickEvent(ClickEvent.Action.RUN_COMMAND, ClickValues.format(command));
    }

    public ChatComponent suggestCommand(String command) {
        // Same path as openUrl with SUGGEST_COMMAND; a null command gives entry 2.
        if (command == null) {
            throw new IllegalArgumentException(decodeSite11(suggestErrorIndex & suggestErrorIndexMask, suggestErrorSeed));
        }
        return setClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ClickValues.format(command));
    }

    /**
     * Both arguments are checked before the component changes, action first, with entries 8 and 9
     * as the messages.
     */
    public ChatComponent setClickEvent(ClickEvent.Action action, String value) {
        if (action == null) {
            throw new IllegalArgumentException(decodeSite16(clickActionErrorIndex, clickActionErrorSeed ^ clickActionErrorMask));
        }
        if (value == null) {
            throw new IllegalArgumentException(decodeSite17(clickValueErrorIndex, clickValueErrorSeed ^ clickValueErrorMask));
        }
        // Replaces any existing click event; the text, hover and children stay.
        setComponent(component.clickEvent(ClickEvent.clickEvent(action, value)));
        return this;
    }

    /**
     * The type parameter ties value to action, for example SHOW_TEXT with a Component; a null
     * action gives entry 6 and a null value gives entry 7.
     */
    public <T> ChatComponent setHoverEvent(HoverEvent.Action<T> action, T value) {
        if (action == null) {
            throw new IllegalArgumentException(decodeSite19(hoverActionErrorIndex, hoverActionErrorSeed));
        }
        if (value == null) {
            throw new IllegalArgumentException(decodeSite20(hoverValueErrorIndex, hoverValueErrorSeed ^ hoverValueErrorMask));
        }
        // The HoverEvent built here is itself a HoverEventSource, so it can go straight to
        // setHoverSource.
        return setHoverSource(HoverEvent.hoverEvent(action, value));
    }

    /**
     * Has no null check, unlike setHoverEvent; the source is handed straight to
     * Component.hoverEvent.
     */
    public <T> ChatComponent setHoverSource(HoverEventSource<T> source) {
        setComponent(component.hoverEvent(source));
        return this;
    }

    public ChatComponent setChildren(List<? extends EditableComponent> children) {
        // An empty list leaves the existing children in place rather than clearing them.
        if (children.isEmpty()) {
            return this;
        }
        // Every element is checked before the component changes, so one bad element leaves this
        // object untouched. The message is entry 5 followed by the element's class name, and a
        // null element fails on getClass instead.
        for (EditableComponent child : children) {
            if (!(child instanceof ChatComponent)) {
                throw new IllegalArgumentException(decodeSite21(childTypeErrorIndex, childTypeErrorSeed ^ childTypeErrorMask)
                        + child.getClass().getCanonicalName());
            }
        }
        // The new list replaces all existing children. Each child's Component is taken at this
        // moment, so later edits to a child object do not reach this tree.
        setComponent(component.children(children.stream()
                .map(child -> (Component) child.component())
                .collect(Collectors.toList())));
        return this;
    }

    // With skipSelf set, only the children are checked for click or hover events
    private boolean hasInteractiveEvents(Component component, boolean skipSelf) {
        // A hover or a click event on the node is enough; the node's children are not visited in
        // that case.
        if (!skipSelf && (component.hoverEvent() != null || component.clickEvent() != null)) {
            return interactiveResultFlag != 0;
        }
        // Depth-first and short-circuiting: anyMatch stops at the first child subtree with an
        // event, and the recursion goes as deep as the tree.
        return component.children().stream().anyMatch(child -> hasInteractiveEvents(child, childRootFlag != 0));
    }

    /**
     * text is the cached plainText for the root and null for children; for null, the node is
     * rendered with ComponentFactory.toText. Keys are table entries 10 to 16.
     */
    private void writeComponentJson(Component component, @Nullable String text, JSONObject object) {
        object.put(decodeSite4(textKeyIndex, textKeySeed), text != null ? text : ComponentFactory.toText(component));
        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            String value = clickEvent.value();
            // At most one click key is written, chosen by the action; other click actions add no
            // key.
            switch (clickEvent.action()) {
                case OPEN_URL: {
                    object.put(decodeSite5(openUrlKeyIndex & openUrlKeyIndexMask, openUrlKeySeed), value);
                    break;
                }
                case RUN_COMMAND: {
                    object.put(decodeSite6(runCommandKeyIndex, runCommandKeySeed ^ runCommandKeyMask), value);
                    break;
                }
                case SUGGEST_COMMAND: {
                    object.put(decodeSite7(suggestCommandKeyIndex, suggestCommandKeySeed), value);
                    break;
                }
                default:
                    break;
            }
        }
        HoverEvent<?> hoverEvent = component.hoverEvent();
        if (hoverEvent != null) {
            HoverEvent.Action<?> action = hoverEvent.action();
            // SHOW_TEXT writes the hover's legacy text and SHOW_ITEM uses the Gson serializer; any
            // other hover action writes no hover key.
            if (action == HoverEvent.Action.SHOW_TEXT) {
                object.put(decodeSite8(showTextKeyIndex & showTextKeyIndexMask, showTextKeySeed),
                        ComponentFactory.toText((Component) hoverEvent.value()));
            } else if (action == HoverEvent.Action.SHOW_ITEM) {
                object.put(decodeSite9(showItemKeyIndex & showItemKeyIndexMask, showItemKeySeed),
                        GsonComponentSerializer.gson().serialize(component));
            }
        }
        List<Component> children = component.children();
        // The children key is written only for a non-empty list, so readers must treat a missing
        // key as no children.
        if (!children.isEmpty()) {
            JSONArray array = new JSONArray();
            // Each child is written into a fresh JSONObject by this same method, so grandchildren
            // become nested arrays.
            for (int index = childStartIndex; index < children.size(); index++) {
                JSONObject childObject = new JSONObject();
                writeComponentJson(children.get(index), null, childObject);
                // put(index, value) stores at that position; index counts up from 0, so the array
                // keeps the child order.
                array.put(index, childObject);
            }
            object.put(decodeSite10(childrenKeyIndex, childrenKeySeed ^ childrenKeyMask), array);
        }
    }

    /**
     * Parts are checked and appended in array order. A non-Component part throws with entry 18 and
     * its class name before anything is sent, and a null part fails on getClass.
     */
    public static void sendComponents(Player player, Object[] components, boolean surround) {
        // With surround, the message starts and ends with a newline: for parts a and b it is
        // newline, a, b, newline. Without surround it is just a followed by b.
        Component message = surround ? Component.newline() : Component.empty();
        Object[] parts = components;
        int length = parts.length;
        for (int index = componentStartIndex; index < length; index++) {
            Object part = parts[index];
            if (!(part instanceof Component)) {
                throw new IllegalArgumentException(decodeSite13(componentsErrorIndex, componentsErrorSeed ^ componentsErrorMask)
                        + part.getClass().getCanonicalName());
            }
            message = message.append((Component) part);
        }
        // The trailing newline is added only with surround, to match the leading one.
        if (surround) {
            message = message.append(Component.newline());
        }
        // The whole joined message goes out in one sendMessage call.
        player.sendMessage(message);
    }

    /**
     * Sends a single Component. Anything else throws with entry 17 and the class name, and null
     * fails on getClass.
     */
    public static void sendComponent(Player player, Object message) {
        if (message instanceof Component) {
            player.sendMessage((Component) message);
            return;
        }
        throw new IllegalArgumentException(decodeSite22(componentErrorIndex & componentErrorIndexMask, componentErrorSeed)
                + message.getClass().getCanonicalName());
    }

    /**
     * Runs once from the static block and fills encodedStrings, whose entries a decrypts later on
     * demand; any Throwable is rethrown unchanged through rethrow.
     */
    private static void initEncodedStrings() {
        try {
            cipherSeed = 7541572559565712467L;
            // The key seed is the field XORed with a constant; its eight bytes become the key,
            // most significant byte first.
            long keySeed = cipherSeed ^ 0xb173f69b4600a21L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Byte i is (seed << 8i) >>> 56, that is, the i-th byte counting from the top; for a
            // seed of 0x0102030405060708 the array is 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keySeed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Fills slots 0 to 22 in order, one per table index.
                        encodedStrings[0] = StringPoolAmber.decodeDelta("", (byte) 7, 68);
                        encodedStrings[1] = StringPoolBirch.decodeBravo("", (byte) 7, 66);
                        encodedStrings[2] = StringPoolCedar.decodeBravo("", (byte) 7, 66);
                        encodedStrings[3] = StringPoolDaisy.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[4] = StringPoolElm.decodeBravo("", (byte) 7, 66);
                        encodedStrings[5] = StringPoolBirch.decodeEcho("", (byte) 7, 69);
                        encodedStrings[6] = StringPoolFern.decodeEcho("", (byte) 7, 69);
                        encodedStrings[7] = StringPoolFern.decodeEcho("", (byte) 7, 69);
                        encodedStrings[8] = StringPoolGinger.decodeDelta("", (byte) 7, 68);
                        encodedStrings[9] = StringPoolHazel.decodeAlpha("", (byte) 7, 65);
                        encodedStrings[10] = StringPoolIvy.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[11] = StringPoolDaisy.decodeEcho("", (byte) 7, 69);
                        encodedStrings[12] = StringPoolAmber.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[13] = StringPoolJuniper.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[14] = StringPoolKale.decodeEcho("", (byte) 7, 69);
                        encodedStrings[15] = StringPoolLaurel.decodeDelta("", (byte) 7, 68);
                        encodedStrings[16] = StringPoolMaple.decodeDelta("", (byte) 7, 68);
                        encodedStrings[17] = StringPoolHazel.decodeEcho("", (byte) 7, 69);
                        encodedStrings[18] = StringPoolNettle.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[19] = StringPoolOak.decodeEcho("", (byte) 7, 69);
                        encodedStrings[20] = StringPoolPine.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[21] = StringPoolQuince.decodeAlpha("", (byte) 7, 65);
                        encodedStrings[22] = StringPoolReed.decodeFoxtrot("", (byte) 7, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringPoolJuniper.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[1] = StringPoolJuniper.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[2] = StringPoolSage.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[3] = StringPoolElm.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[4] = StringPoolThyme.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[5] = StringPoolFern.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[6] = StringPoolIvy.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[7] = StringPoolUmber.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[8] = StringPoolLaurel.decodeEcho("", (byte) 7, 69);
                        encodedStrings[9] = StringPoolDaisy.decodeAlpha("", (byte) 7, 65);
                        encodedStrings[10] = StringPoolOak.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[11] = StringPoolViolet.decodeDelta("", (byte) 7, 68);
                        encodedStrings[12] = StringPoolWillow.decodeEcho("", (byte) 7, 69);
                        encodedStrings[13] = StringPoolMaple.decodeDelta("", (byte) 7, 68);
                        encodedStrings[14] = StringPoolWillow.decodeAlpha("", (byte) 7, 65);
                        encodedStrings[15] = StringPoolUmber.decodeAlpha("", (byte) 7, 65);
                        encodedStrings[16] = StringPoolIvy.decodeEcho("", (byte) 7, 69);
                        encodedStrings[17] = StringPoolYarrow.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[18] = StringPoolZinnia.decodeFoxtrot("", (byte) 7, 70);
                        encodedStrings[19] = StringPoolViolet.decodeDelta("", (byte) 7, 68);
                        encodedStrings[20] = StringPoolAspen.decodeCharlie("", (byte) 7, 67);
                        encodedStrings[21] = StringPoolThyme.decodeEcho("", (byte) 7, 69);
                        encodedStrings[22] = StringPoolDaisy.decodeDelta("", (byte) 7, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringPoolFern.decodeEcho("", (byte) 7, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringPoolFern.decodeFoxtrot("", (byte) 7, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave without a throws clause; in a static
            // initializer, the JVM then reports any non-Error throwable as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Looked up by name from the bootstrap; decrypts and caches one string table entry
    private static String a(int arrayIndex, long cipherSeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The parameter shadows the static cipherSeed, so the key depends only on the argument,
        // XORed with 0x63 and with the same constant used in initEncodedStrings.
        long keySeed = cipherSeed ^ 0x63L ^ 0xb173f69b4600a21L;
        // Because of this cache check, the cipher is set up only on the first request for an
        // index; the index must be 0 to 22, or the array access throws.
        if (decodedStrings[arrayIndex] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Failure to obtain the cipher objects becomes an unchecked exception without the
                // original cause.
                throw new RuntimeException(StringPoolOak.decodeBravo("", (byte) 48, 66));
            }

            // Same byte split as in initEncodedStrings, most significant byte first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keySeed >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keySeed << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted in one doFinal and read as UTF-8; a wrong key
            // or bad text throws out of a, and the decodeSite wrapper passes that on.
            decodedStrings[arrayIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[arrayIndex])), StandardCharsets.UTF_8);
        }
        // Returns the cached string, including on later calls that pass a different seed.
        return decodedStrings[arrayIndex];
    }

    /**
     * Has the shape of a bootstrap method: it takes a Lookup, a name and a MethodType, and returns
     * a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup mh, String className, MethodType mt) {
        try {
            // The target is a static method of this class, found through mh by a name built from a
            // byte array and a descriptor from StringPoolViolet. It is then adapted with asType to
            // mt, so the site has exactly the type the caller asked for.
            CallSite site = new MutableCallSite(mh.findStatic(ChatComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringPoolViolet.decodeDelta("", (byte) 71, 68), ChatComponent.class.getClassLoader())).asType(mt));
            return site;
        } catch (Exception ex) {
            // Any failure, including asType rejecting the types, becomes a RuntimeException naming
            // className and mt, with the original as cause; when invoked through
            // BootstrapLinkage.site it is wrapped again as a BootstrapMethodError.
            throw new RuntimeException(StringPoolKale.decodeDelta("", (byte) 71, 68) + className + StringPoolAspen.decodeAlpha("", (byte) 71, 65) + mt.toString(), ex);
        }
    }

    /**
     * The type Lookup, String, MethodType to Object; bootstrapHandle searches for a method of this
     * type, and site supplies arguments in the same order.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Finds the bootstrap handle once and keeps it, or the failure, in slot 1; every decodeSite
     * method shares this slot.
     */
    private static MethodHandle bootstrapHandle() {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(1);
        if (result == null) {
            try {
                MethodHandles.Lookup provider = MethodHandles.lookup();
                // Uses this class's own Lookup, so private static methods are visible to the
                // search.
                MethodHandle handle = provider.findStatic(ChatComponent.class, "", bootstrapType());
                result = BootstrapLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                // failure turns a reflective exception into the matching LinkageError before it is
                // cached, so later calls rethrow that same error.
                result = BootstrapLinkage.keep(1, null, BootstrapLinkage.failure(e));
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(1, null, e);
            }
        }
        // get rethrows a cached error, so a failed lookup fails every later call in the same way.
        return (MethodHandle) result.get();
    }

    /**
     * Type of every decode site, (int, long) to String; it must match the invokeExact calls
     * exactly.
     */
    private static MethodType siteType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Links the call site for slot 0 on first use, then invokes its target with page and
     * bootstrapSeed; only DEFAULT's text, entry 22, comes through here.
     */
    private static String decodeSite0(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(0);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                // site calls the bootstrap handle with caller, a name and siteType, and checks
                // that the returned site has exactly that type.
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                // keep installs only the first linkage per slot, so two threads linking at once
                // both end up using the same call site.
                result = BootstrapLinkage.keep(0, linked, null);
            } catch (LinkageError e) {
                // A linking error is cached in this slot too, including one rethrown from slot 1,
                // so later calls fail without trying again.
                result = BootstrapLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) String; the
            // String cast and the int and long arguments provide that.
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Every edit goes through this method to replace the component.
     */
    private void setComponent(Component component) {
        this.component = component;
    }

    /**
     * Same as decodeSite0, but cached in slot 2; supplies the toString prefix, entry 19.
     */
    private static String decodeSite1(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(2);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(2, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 3; supplies the toString middle, entry 20.
     */
    private static String decodeSite2(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(3);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(3, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 4; supplies the toString suffix, entry 21.
     */
    private static String decodeSite3(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(4);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(4, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 5; supplies the JSON text key, entry 10.
     */
    private static String decodeSite4(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(5);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(5, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 6; supplies the open-URL key, entry 11.
     */
    private static String decodeSite5(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(6);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(6, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 7; supplies the run-command key, entry 12.
     */
    private static String decodeSite6(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(7);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(7, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 8; supplies the suggest-command key, entry 13.
     */
    private static String decodeSite7(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(8);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(8, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 9; supplies the show-text key, entry 14.
     */
    private static String decodeSite8(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(9);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(9, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 10; supplies the show-item key, entry 15.
     */
    private static String decodeSite9(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(10);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(10, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 11; supplies the children key, entry 16.
     */
    private static String decodeSite10(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(11);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(11, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 12; supplies the suggestCommand null message, entry
     * 2.
     */
    private static String decodeSite11(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(12);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(12, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 13; supplies the setText null message, entry 0.
     */
    private static String decodeSite12(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(13);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(13, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 14; supplies the sendComponents type message, entry
     * 18.
     */
    private static String decodeSite13(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(14);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(14, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 15; supplies the hoverText null message, entry 1.
     */
    private static String decodeSite14(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(15);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(15, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 16; supplies the openUrl null message, entry 4.
     */
    private static String decodeSite15(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(16);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(16, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 17; supplies the click action null message, entry 8.
     */
    private static String decodeSite16(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(17);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(17, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 18; supplies the click value null message, entry 9.
     */
    private static String decodeSite17(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(18);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(18, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 19; supplies the runCommand null message, entry 3.
     */
    private static String decodeSite18(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(19);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(19, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(19, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 20; supplies the hover action null message, entry 6.
     */
    private static String decodeSite19(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(20);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(20, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 21; supplies the hover value null message, entry 7.
     */
    private static String decodeSite20(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(21);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(21, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 22; supplies the setChildren type message, entry 5.
     */
    private static String decodeSite21(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(22);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(22, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(22, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Same as decodeSite0, but cached in slot 23; supplies the sendComponent type message, entry
     * 17.
     */
    private static String decodeSite22(int page, long bootstrapSeed) {
        AtomicReferenceArray<BootstrapLinkage> cache = BootstrapLinkage.cells;
        BootstrapLinkage result = cache.get(23);
        if (result == null) {
            try {
                MethodHandle bsm = bootstrapHandle();
                MethodHandles.Lookup caller = MethodHandles.lookup();
                Object linked = BootstrapLinkage.site(bsm, caller, "", siteType());
                result = BootstrapLinkage.keep(23, linked, null);
            } catch (LinkageError e) {
                result = BootstrapLinkage.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(page, bootstrapSeed);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type variable is erased, so the throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(x), so the compiler treats
        // that path as ending.
        throw (T) thrown;
    }

    // Caches each linked call site, or the error raised while linking it, per slot
    private static final class BootstrapLinkage {

        /**
         * 24 slots: slot 0 for decodeSite0, slot 1 for the bootstrap handle, and slots 2 to 23 for
         * decodeSite1 to decodeSite22.
         */
        static final AtomicReferenceArray<BootstrapLinkage> cells = new AtomicReferenceArray<>(24);
        /**
         * The linked object, a MethodHandle in slot 1 and a CallSite in the others; null when
         * error is set.
         */
        final Object value;
        final LinkageError error;

        BootstrapLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the cached error instead of returning, so callers see the same failure every
         * time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * compareAndSet installs only into an empty slot, and reading the slot back returns
         * whichever linkage won, so the one built here may be discarded.
         */
        static BootstrapLinkage keep(int slot, Object value, LinkageError error) {
            BootstrapLinkage linkage = new BootstrapLinkage(value, error);
            cells.compareAndSet(slot, null, linkage);
            return cells.get(slot);
        }

        /**
         * Prefers a LinkageError already given as the cause; otherwise it maps the exception type
         * to the matching error, falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            Throwable cached = cause.getCause();
            if (cached instanceof LinkageError) {
                return (LinkageError) cached;
            }
            LinkageError failure = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                failure = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the exception's own cause if it has one, otherwise the
            // exception itself; initCause works because the error was created without a cause.
            failure.initCause(cause.getCause() == null ? cause : cause.getCause());
            return failure;
        }

        /**
         * Invokes the bootstrap handle with the arguments; args[2] must be the MethodType that the
         * returned site has to match.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object value = bsm.invokeWithArguments(args);
                // A result that is not a CallSite fails with ClassCastException, which the catch
                // below turns into a BootstrapMethodError.
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested type exactly, since callers invoke it
                // with invokeExact.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                // Errors pass through unwrapped, so a LinkageError from the bootstrap keeps its
                // own type.
                throw e;
            } catch (Throwable t) {
                // Anything else becomes a BootstrapMethodError, which is a LinkageError, so the
                // decodeSite methods cache it.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> expected = (Class<?>) args[2];
                Object value = bsm.invokeWithArguments(args);
                return MethodHandles.identity(expected).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Same unchecked rethrow as rethrow: it passes the target's throwable on without wrapping
         * or declaring it.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
