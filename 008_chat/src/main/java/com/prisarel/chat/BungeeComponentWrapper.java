/*
 * Wraps a BungeeCord chat component tree together with a cached legacy-text form, and edits both
 * in place: text, color, children, and click and hover events. Each editor changes the root
 * component and returns the same wrapper, so calls can be chained; copy() is the way to edit
 * without touching a shared instance. serialize walks the tree into a JSONObject, and two static
 * helpers send components to a Bukkit player. Exception messages, JSON keys and toString pieces
 * come from a string table that the static initializer fills first. Each lookupStringN method
 * lazily links a cached call site, through the bootstrap c, to a(), which decrypts an entry once
 * and caches it.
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
import java.util.ArrayList;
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

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Instances hold two pieces of state: the root component and plainText. Every editor mutates the
 * root and returns this, so callers that share one wrapper see each other's edits unless they call
 * copy() first. clone() is routed to copy(), so it also gives an independent component tree.
 */
public class BungeeComponentWrapper implements EditableComponent, Cloneable {

    /**
     * One instance shared by every sendComponents call, placed at both ends of the message when
     * requested. Any mutation of it would show up in all later messages.
     */
    private static final TextComponent newline;

    /**
     * Legacy-text form of the tree, kept in step by the constructors, editText, editColor and
     * editChildren. applyToLegacyText and the click and hover editors leave it as is. serialize
     * writes it as the root's text.
     */
    private String plainText;
    /**
     * Root of the component tree. When built from a BaseComponent this is the caller's own object,
     * not a copy, so edits made here reach the caller as well.
     */
    private BaseComponent component;

    public BungeeComponentWrapper(String message) {
        // Normalizing first means the parsed tree and the stored plainText both come from the same
        // string.
        message = ColorCodeStripper.normalize(message);
        BaseComponent[] components = TextComponent.fromLegacyText(message);
        this.setComponents(components);
        // plainText is the normalized input itself rather than text regenerated from the parsed
        // tree, so it keeps the message as given.
        this.plainText = message;
    }

    public BungeeComponentWrapper(BaseComponent baseComponent) {
        // setComponents with a single argument stores this exact object as the root.
        this.setComponents(baseComponent);
        // plainText is still null at this point, so refreshPlainText skips its trailing-color step
        // and just stores the normalized legacy text of the tree.
        this.refreshPlainText();
    }

    @Override
    public String text() {
        return plainText;
    }

    @Override
    public BungeeComponentWrapper editText(String text) {
        // Null is rejected before any state changes, so a failed call leaves the wrapper as it
        // was.
        if (text == null) {
            throw new IllegalArgumentException(lookupString23(hoverFlagIndex & hoverFlagMask, keyH));
        }

        text = ColorCodeStripper.normalize(text);
        // The old root is held only to carry its events over to the new root.
        BaseComponent old = this.component;
        BaseComponent[] newComps = TextComponent.fromLegacyText(text);
        // The whole root is replaced. The old root's color and other styling, and any events on
        // its children, are not carried over; only the root's hover and click events are copied
        // back below.
        this.setComponents(newComps);
        // The same HoverEvent object is reused, so the old and new roots share it.
        if (old.getHoverEvent() != null) {
            this.component.setHoverEvent(old.getHoverEvent());
        }
        if (old.getClickEvent() != null) {
            this.component.setClickEvent(old.getClickEvent());
        }
        // plainText takes the normalized argument directly, which matches how the String
        // constructor sets it.
        this.plainText = text;
        return this;
    }

    @Override
    public EditableComponent applyToLegacyText(Function<String, String> applicator) {
        // Only the root's own events are rewritten; children keep theirs. plainText is not
        // refreshed because the component's text is not touched here.
        HoverEvent hoverEvent = this.component.getHoverEvent();
        if (hoverEvent != null && hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
            // The hover content is flattened to one legacy string, so the applicator sees a single
            // string. The result is parsed back into components in the next steps.
            String text = ComponentText.toLegacyText(new TextComponent(hoverEvent.getValue()));
            String result = applicator.apply(text);
            // A new HoverEvent with the same SHOW_TEXT action replaces the old one. Other hover
            // actions, such as SHOW_ITEM, are left unchanged because they fail the check above.
            this.component.setHoverEvent(new HoverEvent(hoverEvent.getAction(), TextComponent.fromLegacyText(result)));
        }
        ClickEvent clickEvent = this.component.getClickEvent();
        // Every click action goes through the applicator. For example, an applicator that swaps a
        // placeholder inside a RUN_COMMAND value yields a new ClickEvent with the same action and
        // the swapped string.
        if (clickEvent != null) {
            String value = applicator.apply(clickEvent.getValue());
            this.component.setClickEvent(new ClickEvent(clickEvent.getAction(), value));
        }
        return this;
    }

    @Override
    public EditableComponent editColor(String color, boolean overwrite) { // from bukkit color to bungee color format
        // With overwrite false, a color is only filled in when the root has no raw color. For
        // example, editColor(code, false) on an already colored root changes nothing and returns
        // this.
        if (overwrite || this.component.getColorRaw() == null) {
            // The color code is put in front of a looked-up string so that the legacy parser
            // yields a component carrying that color. Only the color of the first parsed component
            // is used.
            BaseComponent[] comps = TextComponent.fromLegacyText(color + lookupString12(colorIndex, colorMaskA));
            // If parsing gives no components, the root keeps its color and plainText is not
            // recomputed.
            if (comps.length > 0) {
                this.component.setColor(comps[0].getColorRaw());
                // Recomputed from the tree because the legacy form carries the color, and the
                // trailing-color rule in refreshPlainText applies.
                this.refreshPlainText();
            }
        }
        return this;
    }

    @Override
    public boolean complexComponent() {
        // The root's own events do not count. A root with a hover but plain children gives false;
        // a root with no events but a grandchild with a click gives true.
        return this.hasEvents(this.component, true);
    }

    @Override
    public BungeeComponentWrapper copy() {
        try {
            // Object.clone copies fields shallowly. plainText is shared, which is harmless for an
            // immutable String; component is replaced on the next step.
            BungeeComponentWrapper copy = (BungeeComponentWrapper) super.clone();
            // duplicate() gives a separate tree, so later edits to the copy do not reach this
            // wrapper's component.
            copy.component = this.component.duplicate();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the catch only
            // satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public BaseComponent component() {
        // Returns the live root, so changes made through it bypass plainText and are not reflected
        // there.
        return this.component;
    }

    @Override
    public void serialize(JSONObject json) {
        // The root is written with the cached plainText; descendants get text computed from their
        // own components.
        this.serializeComponent(this.component, this.plainText, json);
    }

    @Override
    public String toString() {
        // Three looked-up pieces surround the component and plainText. The first toString call may
        // trigger decryption and call-site linking for those lookups.
        return lookupString5(toStringIndex, toStringMask) + this.component
                + lookupString6(toStringIndexA & toStringIndexB, toStringMaskA) + this.plainText
                + lookupString7(toStringIndexC, toStringMaskB);
    }

    @Override
    public BungeeComponentWrapper editChildren(List<? extends EditableComponent> children) {
        // An empty list is a no-op that keeps the current children, so this method cannot be used
        // to remove all children.
        if (children.isEmpty()) {
            return this;
        }

        // Every element is checked before anything is changed, so one wrong type leaves the tree
        // untouched. A null element fails instanceof and then hits getClass(), which throws
        // NullPointerException.
        for (EditableComponent child : children) {
            if (!(child instanceof BungeeComponentWrapper)) {
                throw new IllegalArgumentException(lookupString8(legacyIndex & legacyMask, sequenceSeedA) + child.getClass().getCanonicalName());
            }
        }

        // The old list is emptied in place before it is replaced, so any other holder of that same
        // list also sees it empty.
        List<BaseComponent> extra = this.component.getExtra();
        if (extra != null) {
            extra.clear();
        }

        // Each child's own root object is inserted, not duplicated. Later edits made through those
        // child wrappers therefore show up inside this tree.
        this.component.setExtra(children.stream().map(c -> (BaseComponent) c.component()).collect(Collectors.toList()));
        // Children contribute to the legacy text, so plainText is recomputed after they change.
        this.refreshPlainText();
        return this;
    }

    @Override
    public BungeeComponentWrapper editUrl(String url) {
        // Null is rejected here because the value would otherwise reach EventValueEncoder.encode.
        if (url == null) {
            throw new IllegalArgumentException(lookupString2(sizeIndex, textMaskA ^ textMaskB));
        }
        // A component holds one click event, so this replaces any command or suggestion set
        // earlier on the root.
        return this.editClickEvent(ClickEvent.Action.OPEN_URL, EventValueEncoder.encode(url));
    }

    @Override
    public BungeeComponentWrapper editCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(lookupString11(commandIndex, commandMaskA));
        }
        // Same flow as editUrl with RUN_COMMAND: the encoded value replaces whatever click event
        // the root had.
        return this.editClickEvent(ClickEvent.Action.RUN_COMMAND, EventValueEncoder.encode(command));
    }

    @Override
    public BungeeComponentWrapper editSuggest(String suggest) {
        if (suggest == null) {
            throw new IllegalArgumentException(lookupString22(suggestIndex, suggestMaskA ^ suggestMaskB));
        }
        // Same flow as editUrl with SUGGEST_COMMAND; the last of editUrl, editCommand and
        // editSuggest to run wins.
        return this.editClickEvent(ClickEvent.Action.SUGGEST_COMMAND, EventValueEncoder.encode(suggest));
    }

    @Override
    public BungeeComponentWrapper editHover(String hover) {
        if (hover == null) {
            throw new IllegalArgumentException(lookupString13(hoverIndex, hoverMaskA ^ hoverMaskB));
        }
        // The hover string is parsed from legacy codes into components. Unlike the click editors,
        // no EventValueEncoder step is applied.
        return this.editHoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(hover));
    }

    /**
     * A public entry that takes the action and value as given, with no encoding. The URL, command
     * and suggest editors encode their value before calling this.
     */
    public BungeeComponentWrapper editClickEvent(ClickEvent.Action action, String value) {
        if (action == null) {
            throw new IllegalArgumentException(lookupString9(clickActionIndex, clickActionMaskA ^ clickActionMaskB));
        }
        if (value == null) {
            throw new IllegalArgumentException(lookupString10(clickValueIndex, clickValueMask));
        }
        // Only the root gets the event; children keep any click events of their own.
        this.component.setClickEvent(new ClickEvent(action, value));
        return this;
    }

    /**
     * A public entry for any hover action. The array is handed to HoverEvent as given, so the
     * caller should not reuse it.
     */
    public BungeeComponentWrapper editHoverEvent(HoverEvent.Action action, BaseComponent[] baseComponents) {
        if (action == null) {
            throw new IllegalArgumentException(lookupString3(hoverActionIndex, hoverActionMaskA ^ hoverActionMaskB));
        }
        if (baseComponents == null) {
            throw new IllegalArgumentException(lookupString4(hoverComponentsIndex, hoverComponentsMaskA ^ hoverComponentsMaskB));
        }
        // Replaces any earlier hover on the root, including one set through editHover.
        this.component.setHoverEvent(new HoverEvent(action, baseComponents));
        return this;
    }

    // The root's own events are ignored; every other component's events count.
    private boolean hasEvents(BaseComponent base, boolean root) {
        // A node's own events are checked before its extra list, so a child without children of
        // its own still counts.
        List<BaseComponent> children = base.getExtra();
        if (!root && (base.getHoverEvent() != null || base.getClickEvent() != null)) {
            return true;
        }

        if (children == null) {
            return false;
        }
        // anyMatch stops at the first hit. For example, with children [A without events or
        // children, B with a click], A returns false from its null extra list and B returns true,
        // so the result is true.
        return children.stream().anyMatch(child -> this.hasEvents(child, false));
    }

    /**
     * Recursive writer for one node. The root call passes plainText; child calls pass null so
     * their text is computed from the component.
     */
    private void serializeComponent(BaseComponent base, @Nullable String text, JSONObject json) {
        List<BaseComponent> children = base.getExtra();
        // The text key is always written, even when the other keys are absent.
        json.put(lookupString15(textKeyIndex, textKeyMaskA ^ textKeyMaskB), text != null ? text : ComponentText.toText(base));

        ClickEvent clickEvent = base.getClickEvent();
        if (clickEvent != null) {
            // Only three click actions map to keys, each with its own key; any other action writes
            // nothing for the click event.
            switch (clickEvent.getAction()) {
                case OPEN_URL:
                    json.put(lookupString16(openUrlIndex, openUrlMaskA ^ openUrlMaskB), clickEvent.getValue());
                    break;
                case RUN_COMMAND:
                    json.put(lookupString17(runCommandIndex, runCommandMaskA ^ runCommandMaskB), clickEvent.getValue());
                    break;
                case SUGGEST_COMMAND:
                    json.put(lookupString18(suggestCommandIndex, suggestCommandMask), clickEvent.getValue());
                    break;
                default:
                    break;
            }
        }

        HoverEvent hoverEvent = base.getHoverEvent();
        if (hoverEvent != null) {
            switch (hoverEvent.getAction()) {
                case SHOW_TEXT:
                    // The hover components are wrapped in one TextComponent and written as a
                    // single legacy string.
                    json.put(lookupString19(hoverTextIndex, hoverTextMaskA ^ hoverTextMaskB),
                            ComponentText.toLegacyText(new TextComponent(hoverEvent.getValue())));
                    break;
                case SHOW_ITEM:
                    BaseComponent[] value = hoverEvent.getValue();
                    // Only the first value component's plain text is used. An empty value array
                    // writes no item key at all.
                    String item = value.length > 0 ? value[0].toPlainText() : null;
                    if (item != null) {
                        json.put(lookupString20(hoverItemIndex, hoverItemMask), item);
                    }
                    break;
                default:
                    break;
            }
        }

        // The children key is written only when there is at least one child, so a node without it
        // has no extra list or an empty one.
        if (children != null && !children.isEmpty()) {
            JSONArray extra = new JSONArray();
            for (int i = 0; i < children.size(); i++) {
                JSONObject childJson = new JSONObject();
                BaseComponent child = children.get(i);
                // The recursion goes as deep as the tree. Children get null text, so
                // ComponentText.toText supplies theirs.
                this.serializeComponent(child, null, childJson);
                // Indexed put keeps the child order of the extra list in the JSON array.
                extra.put(i, childJson);
            }
            // The array is attached after all children are built, so the key appears only with a
            // complete list.
            json.put(lookupString21(childrenIndex, childrenMaskA ^ childrenMaskB), extra);
        }
    }

    private void setComponents(BaseComponent... base) {
        // One parsed component becomes the root itself. Two components, for example one per color
        // span, become extras of a new TextComponent. An empty array is also wrapped, in a
        // TextComponent with no extras.
        this.component = base.length == 1 ? base[0] : new TextComponent(base);
    }

    private void refreshPlainText() {
        // The previous value is kept so its trailing colors can be compared with those of the new
        // text.
        String oldText = this.plainText;
        // Normalized the same way as the String constructor, so both paths store plainText in one
        // form.
        String newText = ColorCodeStripper.normalize(ComponentText.toLegacyText(this.component));
        this.plainText = newText;
        // Null only on the first call, from the BaseComponent constructor, where there is nothing
        // to carry over.
        if (oldText != null) {
            String oldColors = ColorCodeStripper.lastColors(oldText);
            String newColors = ColorCodeStripper.lastColors(newText);
            // If lastColors gives X for the old text and Y for the new text, and X is not equal to
            // Y, the result is newText followed by X, so the old trailing colors are kept at the
            // end.
            if (!oldColors.equals(newColors)) {
                this.plainText = newText + oldColors;
            }
        }
    }

    /**
     * Sends all components as one message. Elements are typed Object, so the type check happens at
     * run time.
     */
    public static void sendComponents(Player player, Object[] components, boolean newline) {
        List<BaseComponent> list = new ArrayList<>();
        // The same shared newline instance is added at both ends when newline is true.
        if (newline) {
            list.add(BungeeComponentWrapper.newline);
        }
        for (Object component : components) {
            // Validation happens while the list is built, but nothing is sent until the loop ends,
            // so one bad element means no message at all. A null element throws
            // NullPointerException from getClass().
            if (!(component instanceof BaseComponent)) {
                throw new IllegalArgumentException(lookupString14(sendComponentsIndex, sendComponentsMask) + component.getClass().getCanonicalName());
            }
            list.add((BaseComponent) component);
        }
        if (newline) {
            list.add(BungeeComponentWrapper.newline);
        }
        // The list becomes one array so the player receives a single sendMessage call.
        BaseComponent[] base = list.toArray(new BaseComponent[0]);
        player.spigot().sendMessage(base);
    }

    public static void sendComponent(Player player, Object component) {
        // Anything other than a BaseComponent throws. A null argument reaches getClass() and
        // throws NullPointerException instead.
        if (component instanceof BaseComponent) {
            player.spigot().sendMessage((BaseComponent) component);
        } else {
            throw new IllegalArgumentException(lookupString24(sendComponentIndex & sendComponentMaskA, sendComponentMask) + component.getClass().getCanonicalName());
        }
    }

        // Index/key pairs for the encrypted string table.
        private static int hoverFlagIndex;
        private static int hoverFlagMask;
        private static long keyH;
        private static int hoverIndex;
        private static long hoverMaskA;
        private static long hoverMaskB;
        private static int suggestIndex;
        private static long suggestMaskA;
        private static long suggestMaskB;
        private static int commandIndex;
        private static long commandMaskA;
        private static int sizeIndex;
        private static long textMaskA;
        private static long textMaskB;
        private static int legacyIndex;
        private static int legacyMask;
        private static long sequenceSeedA;
        /**
         * A shared public instance built last in the static initializer from a looked-up string.
         * It exists only after initStrings has filled the table.
         */
        public static final BungeeComponentWrapper EMPTY;
        private static int colorIndex;
        private static long colorMaskA;
        private static int hoverActionIndex;
        private static long hoverActionMaskA;
        private static long hoverActionMaskB;
        private static int hoverComponentsIndex;
        private static long hoverComponentsMaskA;
        private static long hoverComponentsMaskB;
        private static int clickActionIndex;
        private static long clickActionMaskA;
        private static long clickActionMaskB;
        private static int clickValueIndex;
        private static long clickValueMask;
        private static int textKeyIndex;
        private static long textKeyMaskA;
        private static long textKeyMaskB;
        private static int openUrlIndex;
        private static long openUrlMaskA;
        private static long openUrlMaskB;
        private static int runCommandIndex;
        private static long runCommandMaskA;
        private static long runCommandMaskB;
        private static int suggestCommandIndex;
        private static long suggestCommandMask;
        private static int hoverTextIndex;
        private static long hoverTextMaskA;
        private static long hoverTextMaskB;
        private static int hoverItemIndex;
        private static long hoverItemMask;
        private static int sendComponentIndex;
        private static int sendComponentMaskA;
        private static long sendComponentMask;
        private static int childrenIndex;
        private static long childrenMaskA;
        private static long childrenMaskB;
        private static int sendComponentsIndex;
        private static long sendComponentsMask;
        private static int toStringIndex;
        private static long toStringMask;
        private static int toStringIndexA;
        private static int toStringIndexB;
        private static long toStringMaskA;
        private static int toStringIndexC;
        private static long toStringMaskB;
        /**
         * Length of encodedStrings, fixed before initStrings writes into it.
         */
        private static int encodedCount;
        /**
         * Length of decodedStrings, the cache that a() fills on demand.
         */
        private static int decodedCount;
        /**
         * Table id used by the static initializer to look up the text of the newline component.
         */
        private static int newlineIndex;
        private static long seedValueB;
        /**
         * Table id, paired with bootMask, used to look up the string that EMPTY is built from.
         */
        private static int bootFlag;
        private static long bootMask;
        /**
         * Per-id cache of decrypted strings. An entry stays null until a() first handles that id,
         * then it is reused.
         */
        private static String[] decodedStrings;
        /**
         * Base64 input for a(), filled by initStrings. Lookups read it, so it must be filled
         * before any lookup runs.
         */
        private static String[] encodedStrings;
        /**
         * Assigned in initStrings and XORed with a constant there to form that method's key.
         */
        private static long seedValue;

        static {
                // Each initial value is either a rotation of a literal (x >>> n | x << -n, with
                // shift distances taken mod 32 for int and mod 64 for long) or
                // Integer/Long.reverse of a literal. All of them are evaluated once, at class
                // initialization.
                hoverFlagIndex = 0 >>> 102 | 0 << -102;
                // Integer.reverse reverses the bit order, so the field holds the mirrored bit
                // pattern of the literal.
                hoverFlagMask = Integer.reverse(-1);
                keyH = Long.reverse(2836191833459841922L);
                hoverIndex = (262144 >>> 18 | 262144 << -18) & ~0;
                hoverMaskA = Long.reverse(-3072530877650248830L);
                hoverMaskB = Long.reverse(-1008806316530991104L);
                suggestIndex = Integer.reverse(1073741824);
                suggestMaskA = Long.reverse(-3072530877650248830L);
                suggestMaskB = Long.reverse(-1008806316530991104L);
                commandIndex = Integer.reverse(-1073741824);
                commandMaskA = Long.reverse(2836191833459841922L);
                sizeIndex = Integer.reverse(536870912);
                textMaskA = Long.reverse(-3072530877650248830L);
                textMaskB = Long.reverse(-1008806316530991104L);
                legacyIndex = Integer.reverse(-1610612736);
                legacyMask = -1 >>> 209 | -1 << -209;
                sequenceSeedA = Long.reverse(2836191833459841922L);
                colorIndex = (196608 >>> 175 | 196608 << -175) & ~0;
                colorMaskA = Long.reverse(2836191833459841922L);
                hoverActionIndex = 224 >>> 133 | 224 << -133;
                hoverActionMaskA = Long.reverse(-3072530877650248830L);
                hoverActionMaskB = Long.reverse(-1008806316530991104L);
                hoverComponentsIndex = Integer.reverse(268435456);
                hoverComponentsMaskA = Long.reverse(-3072530877650248830L);
                hoverComponentsMaskB = Long.reverse(-1008806316530991104L);
                clickActionIndex = Integer.reverse(-1879048192);
                clickActionMaskA = Long.reverse(-3072530877650248830L);
                clickActionMaskB = Long.reverse(-1008806316530991104L);
                clickValueIndex = Integer.reverse(1342177280);
                clickValueMask = Long.reverse(2836191833459841922L);
                textKeyIndex = Integer.reverse(-805306368);
                textKeyMaskA = Long.reverse(-3072530877650248830L);
                textKeyMaskB = Long.reverse(-1008806316530991104L);
                openUrlIndex = Integer.reverse(805306368);
                openUrlMaskA = Long.reverse(-3072530877650248830L);
                openUrlMaskB = Long.reverse(-1008806316530991104L);
                // ~n + 1 equals -n in two's complement, so this is the same rotation form as the
                // lines above. The trailing & ~0 leaves the value unchanged.
                runCommandIndex = 109051904 >>> 151 | 109051904 << ~151 + 1;
                runCommandMaskA = Long.reverse(-3072530877650248830L);
                runCommandMaskB = Long.reverse(-1008806316530991104L);
                suggestCommandIndex = (28672 >>> 235 | 28672 << ~235 + 1) & ~0;
                suggestCommandMask = Long.reverse(2836191833459841922L);
                hoverTextIndex = (245760 >>> 206 | 245760 << ~206 + 1) & ~0;
                hoverTextMaskA = Long.reverse(-3072530877650248830L);
                hoverTextMaskB = Long.reverse(-1008806316530991104L);
                hoverItemIndex = (524288 >>> 47 | 524288 << -47) & ~0;
                hoverItemMask = Long.reverse(2836191833459841922L);
                childrenIndex = Integer.reverse(-2013265920);
                childrenMaskA = Long.reverse(-3072530877650248830L);
                childrenMaskB = Long.reverse(-1008806316530991104L);
                sendComponentIndex = Integer.reverse(1207959552);
                sendComponentMaskA = (-1 >>> 194 | -1 << -194) & ~0;
                sendComponentMask = Long.reverse(2836191833459841922L);
                sendComponentsIndex = 19922944 >>> 20 | 19922944 << ~20 + 1;
                sendComponentsMask = Long.reverse(2836191833459841922L);
                toStringIndex = (167772160 >>> 247 | 167772160 << ~247 + 1) & ~0;
                toStringMask = Long.reverse(2836191833459841922L);
                toStringIndexA = (5376 >>> 168 | 5376 << ~168 + 1) & ~0;
                toStringIndexB = -1 >>> 137 | -1 << ~137 + 1;
                toStringMaskA = Long.reverse(2836191833459841922L);
                toStringIndexC = 23068672 >>> 84 | 23068672 << ~84 + 1;
                toStringMaskB = Long.reverse(2836191833459841922L);
                decodedCount = (200 >>> 99 | 200 << ~99 + 1) & ~0;
                encodedCount = (6400 >>> 104 | 6400 << -104) & ~0;
                newlineIndex = (368 >>> 196 | 368 << ~196 + 1) & ~0;
                seedValueB = Long.reverse(2836191833459841922L);
                bootFlag = Integer.reverse(402653184);
                bootMask = Long.reverse(2836191833459841922L);
                // The arrays must exist before initStrings runs, because it writes into
                // encodedStrings by index.
                decodedStrings = new String[decodedCount];
                encodedStrings = new String[encodedCount];
                // Must come before the two lookups below, since a() decrypts from encodedStrings.
                // Any failure in initStrings stops class initialization.
                initStrings();
                // The first lookup fills call-site cell 0, and through bootstrapHandle also cell
                // 1.
                newline = new TextComponent(lookupString0(newlineIndex, seedValueB));
                // Built after newline, so the cells and table are already in place for this
                // lookup.
                EMPTY = new EncryptedComponent2(lookupString1(bootFlag, bootMask));
        }

        /**
         * Runs once from the static initializer and fills encodedStrings with the strings that a()
         * later Base64-decodes and decrypts by id. It also sets seedValue and builds a cipher from
         * it.
         */
        private static void initStrings() {
                try {
                        seedValue = 4745452844901218987L;
                        // The key is seedValue XORed with the same constant that a() XORs into its
                        // own key.
                        long key = seedValue ^ 0xDF2E75CEFD3970C7L;
                        Cipher cipher = Cipher.getInstance(new String(new byte[]{0x44, 0x45, 0x53, 0x2F, 0x43, 0x42, 0x43, 0x2F, 0x50, 0x4B, 0x43, 0x53, 0x35, 0x50, 0x61, 0x64, 0x64, 0x69, 0x6E, 0x67}, StandardCharsets.UTF_8));
                        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{0x44, 0x45, 0x53}, StandardCharsets.UTF_8));
                        // A DESKeySpec reads eight key bytes, so the long is spread across an
                        // 8-byte array.
                        byte[] keyBytes = new byte[8];
                        keyBytes[0] = (byte) (key >>> 56);
                        for (int i = 1; i < keyBytes.length; i++) {
                                // Byte i is taken from the top after shifting left by 8*i, giving
                                // big-endian order. For example, key 0x0102030405060708 yields
                                // bytes 01, 02, 03, 04, 05, 06, 07, 08.
                                keyBytes[i] = (byte) ((key << i * Byte.SIZE) >>> 56);
                        }
                        // Decrypt mode with an all-zero eight-byte IV, the same setup a() uses.
                        cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                        // Only the first entry set is ever loaded.
                        int count = 1;
                        for (int index = 0; index < count; index++) {
                                switch (index) {
                                        case 0:
                                                // Case 0 fills entries 0 through 24 by calling a
                                                // decoder helper per entry with a string and two
                                                // numbers. These ids match those used by the
                                                // lookupStringN callers.
                                                encodedStrings[0] = StringDecoderAlpha.C("\u042f\u0431\u0454\u0438\u0453\u0441\u0466\u043c\u0431\u0434\u0440\u041e\u0435\u044e\u042c\u0469\u0446\u043e\u045b\u0465\u0430\u0462\u044d\u0434\u0455\u0472\u0444\u045a\u0473\u045c\u045f\u047b",
                                                        (byte) 17, 67);
                                                encodedStrings[1] = StringDecoderBeta.F("\u0514\u0516\u0539\u051d\u0538\u0526\u054b\u0521\u0516\u0519\u0525\u0503\u051a\u0533\u0511\u054e\u052b\u0523\u0540\u054a\u0515\u0547\u0532\u0519\u053a\u0557\u0529\u053f\u0558\u0541\u0544\u0560",
                                                        (byte) 17, 70);
                                                encodedStrings[2] = StringDecoderGamma.E("\u0514\u0516\u0539\u051d\u0538\u0526\u054b\u0521\u0516\u0519\u0525\u0503\u051a\u0533\u0511\u054e\u052b\u0523\u0540\u054a\u0515\u0547\u0532\u0519\u053a\u0557\u0529\u053f\u0558\u0541\u0544\u0560",
                                                        (byte) 17, 69);
                                                encodedStrings[3] = StringDecoderDelta.D("\u041a\u0440\u0462\u0456\u0459\u043d\u0452\u0461\u0439\u0448\u0466\u044b\u0469\u0462\u0463\u0449\u043a\u046b\u0466\u042e\u045e\u0446\u0456\u0476\u0442\u0449\u0454\u045b\u0452\u0438\u047b\u0471",
                                                        (byte) 17, 68);
                                                encodedStrings[4] = StringDecoderEpsilon.E("\u0539\u050f\u0505\u053b\u051f\u0533\u053c\u054c\u0548\u052e\u0510\u0542\u051a\u052c\u0548\u0511\u054c\u0509\u0510\u0543\u0528\u0513\u0556\u0515\u055f\u0540\u0559\u052c\u0556\u0552\u0561\u052e",
                                                        (byte) 17, 69);
                                                encodedStrings[5] = StringDecoder7.F("\u050e\u053a\u0537\u051e\u0547\u053a\u0526\u0549\u0529\u050f\u0528\u054b\u0504\u0533\u051f\u0533\u0533\u054a\u0534\u0522\u051a\u051a\u052f\u0514\u0538\u052c\u053c\u0518\u0537\u051d\u053b\u055d\u052f\u0552\u051f\u0524\u0541\u0545\u0555\u0528\u0540\u0529\u0560\u0572\u0564\u054b\u055e\u0568\u052d\u056b\u0553\u0542\u0542\u0550\u0578\u0553\u056a\u0576\u0555\u0577\u057e\u057a\u0551\u057b\u055b\u0585\u0561\u057c\u055f\u056b\u054a\u0580\u054a\u0566\u0582\u0555",
                                                        (byte) 17, 70);
                                                encodedStrings[6] = StringDecoderZeta.A("\u00ee\u0112\u00f6\u00d3\u0112\u00de\u00e9\u00dc\u00f2\u0124\u0122\u00e9",
                                                        (byte) 17, 65);
                                                encodedStrings[7] = StringDecoderEta.A("\u0119\u0103\u010c\u00ea\u010f\u00de\u0110\u00f1\u00e1\u00f1\u0121\u00e3\u0126\u010f\u0112\u00fb\u0104\u0107\u0124\u0117\u0109\u0125\u011e\u0128\u0109\u00f2\u0122\u0106\u012b\u00f5\u00ee\u010e\u010c\u010b\u011a\u013d\u013d\u010b\u0119\u011b\u00ff\u00ff\u011c\u0109",
                                                        (byte) 17, 65);
                                                encodedStrings[8] = StringDecoderTheta.F("\u0530\u0505\u0544\u0542\u054b\u0518\u0534\u0535\u050b\u054d\u0522\u0507\u0545\u054f\u0549\u054e\u0546\u0520\u0534\u052c\u0522\u051a\u0526\u0513\u0554\u0539\u0519\u0540\u052b\u054c\u0539\u0561\u051e\u0541\u0537\u0540\u054a\u0528\u056b\u0539\u0539\u052c\u0527\u0535",
                                                        (byte) 17, 70);
                                                encodedStrings[9] = StringDecoderIota.D("\u0433\u0442\u045e\u0459\u0459\u0439\u045f\u043e\u0464\u044b\u0447\u0468\u044e\u0463\u043e\u0449\u0443\u042c\u0463\u0460\u0453\u0468\u0476\u0437\u0448\u046e\u0465\u0455\u0435\u0455\u043b\u0474\u043b\u0441\u0443\u0444\u045c\u0443\u0446\u045c\u0457\u045d\u0489\u0450",
                                                        (byte) 17, 68);
                                                encodedStrings[10] = StringDecoderKappa.B("\u011b\u0105\u0117\u00d5\u0114\u0114\u00f5\u00fd\u0118\u00e0\u00fc\u00f4\u00f4\u011f\u0104\u011d\u0116\u0113\u0105\u0115\u0106\u00fb\u011a\u00e7\u012e\u0110\u012c\u0106\u0101\u0123\u00f4\u012f\u0105\u012a\u011b\u00fb\u011a\u0108\u011f\u0112\u012e\u0134\u010c\u0109",
                                                        (byte) 17, 66);
                                                encodedStrings[11] = StringDecoderG2.A("\u00e6\u0105\u00d6\u0108\u0113\u00df\u00dd\u010d\u00fa\u0111\u010e\u00e9",
                                                        (byte) 17, 65);
                                                encodedStrings[12] = StringDecoderEpsilon.D("\u0441\u0436\u044f\u0439\u045c\u0421\u044f\u0421\u043e\u0423\u0459\u0430",
                                                        (byte) 17, 68);
                                                encodedStrings[13] = StringDecoderLambda.B("\u0109\u010b\u0107\u00e8\u00db\u00f8\u00eb\u00fc\u00d8\u00d5\u0104\u00e9",
                                                        (byte) 17, 66);
                                                encodedStrings[14] = StringDecoderEpsilon.A("\u00f8\u00f4\u0111\u00e5\u010f\u011b\u00f9\u011b\u00ee\u011f\u011e\u00e9",
                                                        (byte) 17, 65);
                                                encodedStrings[15] = StringDecoderMu.F("\u053f\u0536\u0535\u053f\u0502\u0504\u0518\u0544\u050d\u0518\u050f\u0515",
                                                        (byte) 17, 70);
                                                encodedStrings[16] = StringDecoderNu.B("\u0118\u0113\u00f5\u00f0\u00ea\u010d\u00d2\u0119\u00de\u011f\u0112\u00e9",
                                                        (byte) 17, 66);
                                                encodedStrings[17] = StringDecoderXi.D("\u045d\u045a\u0460\u043d\u0450\u043a\u0431\u043e\u0421\u0428\u0463\u043f\u044e\u0459\u0464\u046d\u043a\u0424\u045b\u0462\u044b\u043e\u043b\u043c",
                                                        (byte) 17, 68);
                                                encodedStrings[18] = StringDecoderTheta.C("\u0453\u0422\u0462\u0463\u0446\u0464\u043e\u0428\u0454\u045e\u043b\u0424\u043c\u045b\u045f\u0471\u043c\u043e\u045d\u045f\u0447\u046b\u046d\u0448\u0442\u0448\u0455\u0475\u0435\u0466\u044d\u0448\u0473\u0479\u0482\u044d\u045b\u0463\u0480\u0455\u043f\u0445\u0479\u0450",
                                                        (byte) 17, 67);
                                                encodedStrings[19] = StringDecoderDelta.A("\u010c\u00db\u011b\u011c\u00ff\u011d\u00f7\u00e1\u010d\u0117\u00f4\u00dd\u00f5\u0114\u0118\u012a\u00f5\u00f7\u0116\u0118\u0100\u0124\u0126\u0101\u00fb\u0101\u010e\u012e\u00ee\u011f\u0106\u0101\u012c\u0132\u013b\u0106\u0114\u011c\u0139\u010e\u00f8\u00fe\u0132\u0109",
                                                        (byte) 17, 65);
                                                encodedStrings[20] = StringDecoderOmicron.E("\u0522\u0500\u0543\u0527\u0506\u0538\u0528\u050c\u052f\u0519\u0510\u0510\u052e\u0525\u052d\u0520\u0514\u0546\u0539\u0512\u053a\u0523\u0547\u054c\u0534\u0548\u055f\u0534\u0532\u055d\u0552\u055c\u054e\u0552\u0533\u0538\u0547\u0549\u0556\u054e\u053a\u056c\u0527\u0535",
                                                        (byte) 17, 69);
                                                encodedStrings[21] = StringDecoderAlpha.A("\u00f3\u010d\u0104\u0118\u00f3\u00e8\u011c\u00f0\u0115\u00fe\u00db\u010d\u00e3\u0107\u0128\u0107\u00f6\u00e1\u00fd\u0107\u00ff\u011d\u00f4\u00f5",
                                                        (byte) 17, 65);
                                                encodedStrings[22] = StringDecoderIota.C("\u043d\u0431\u0439\u045f\u0456\u044e\u0458\u045b\u0460\u041c\u0465\u0430",
                                                        (byte) 17, 67);
                                                encodedStrings[23] = StringDecoderZeta.E("\u0536\u0522\u053e\u051f\u053d\u053c\u0504\u0545\u0508\u050d\u050f\u0515",
                                                        (byte) 17, 69);
                                                encodedStrings[24] = StringDecoderTheta.E("\u051f\u053f\u0524\u0506\u051a\u0537\u0535\u0509\u0537\u0543\u0530\u0515",
                                                        (byte) 17, 69);
                                                // Ends case 0; with a single pass of the loop, this
                                                // is the last write into the table.
                                                break;
                                        case 1:
                                                encodedStrings[0] = StringDecoderKappa.C("\u042f\u0431\u0454\u0438\u0453\u0441\u0466\u043c\u0431\u0434\u0440\u041e\u0435\u044e\u042c\u0469\u0446\u043e\u045b\u0465\u0430\u0450\u046e\u0447\u042f\u0459\u0446\u0473\u045b\u044e\u045d\u0478\u047c\u0482\u0457\u0483\u0471\u045d\u0482\u047a\u0475\u0486\u0489\u0450",
                                                        (byte) 17, 67);
                                                encodedStrings[1] = StringDecoder02.A("\u00e8\u00ea\u010d\u00f1\u010c\u00fa\u011f\u00f5\u00ea\u00ed\u00f9\u00d7\u00ee\u0107\u00e5\u0122\u00ff\u00f7\u0114\u011e\u00e9\u0109\u0127\u0100\u00e8\u0112\u00ff\u012c\u0114\u0107\u0116\u0131\u00f1\u0106\u010f\u0131\u010d\u0135\u0140\u00f9\u0101\u0136\u010c\u0109",
                                                        (byte) 17, 65);
                                                encodedStrings[2] = StringDecoderLambda.F("\u0514\u0516\u0539\u051d\u0538\u0526\u054b\u0521\u0516\u0519\u0525\u0503\u051a\u0533\u0511\u054e\u052b\u0523\u0540\u054a\u0515\u0535\u0539\u053c\u052e\u054c\u0557\u0559\u055d\u0557\u0541\u054d\u051c\u0532\u0556\u0543\u0520\u0527\u0546\u0564\u0540\u056e\u052b\u0535",
                                                        (byte) 17, 70);
                                                encodedStrings[3] = StringDecoderMu.C("\u041a\u0440\u0462\u0456\u0459\u043d\u0452\u0461\u0439\u0448\u0466\u044b\u0469\u0462\u0463\u0449\u043a\u046b\u0466\u042e\u045e\u0442\u0442\u0477\u0446\u046a\u0455\u0433\u043b\u044f\u045a\u0470\u0462\u045a\u0450\u0461\u045e\u0465\u0441\u045f\u0481\u0469\u0453\u0450",
                                                        (byte) 17, 67);
                                                encodedStrings[4] = StringDecoderAlpha.D("\u0454\u042a\u0420\u0456\u043a\u044e\u0457\u0467\u0463\u0449\u042b\u045d\u0435\u0447\u0463\u042c\u0467\u0424\u042b\u045e\u0443\u0475\u0454\u0442\u044a\u046a\u044f\u0455\u044d\u045b\u043d\u043e",
                                                        (byte) 17, 68);
                                                encodedStrings[5] = StringDecoderXi.B("\u00e2\u010e\u010b\u00f2\u011b\u010e\u00fa\u011d\u00fd\u00e3\u00fc\u011f\u00d8\u0107\u00f3\u0107\u0107\u011e\u0108\u00f6\u00ee\u00ee\u0103\u00e8\u010c\u0100\u0110\u00ec\u010b\u00f1\u010f\u0131\u0103\u0126\u00f3\u00f8\u0115\u0119\u0129\u00fc\u0114\u00fd\u0134\u0146\u0138\u011f\u0132\u013c\u0101\u013f\u0127\u0116\u0116\u0124\u014c\u0127\u013e\u014a\u0129\u014b\u0152\u014e\u0125\u014f\u012c\u014b\u0147\u0132\u011b\u0147\u012b\u013f\u015f\u0140\u0165\u0166\u0147\u0144\u015a\u0147\u0161\u0157\u0135\u0155\u012c\u016d\u0134\u0135",
                                                        (byte) 17, 66);
                                                encodedStrings[6] = StringDecoderKappa.F("\u050f\u0530\u0525\u0522\u0506\u0528\u0509\u052e\u0525\u051e\u050d\u0508\u0527\u052d\u0514\u0531\u054c\u0530\u0518\u052c\u0534\u0523\u0520\u0521",
                                                        (byte) 17, 70);
                                                encodedStrings[7] = StringDecoderPi.C("\u0460\u044a\u0453\u0431\u0456\u0425\u0457\u0438\u0428\u0438\u0468\u042a\u046d\u0456\u0459\u0442\u044b\u044e\u046b\u045e\u0450\u046c\u0465\u046f\u0450\u0439\u0469\u044d\u0472\u043c\u0435\u0455\u045c\u044b\u043e\u043d\u044e\u0438\u0444\u0464\u045a\u0452\u0447\u045e\u0479\u0465\u047e\u0460\u0490\u0489\u0473\u0481\u045f\u046e\u045b\u045c",
                                                        (byte) 17, 67);
                                                encodedStrings[8] = StringDecoderLambda.E("\u0530\u0505\u0544\u0542\u054b\u0518\u0534\u0535\u050b\u054d\u0522\u0507\u0545\u054f\u0549\u054e\u0546\u0520\u0534\u052c\u0522\u051a\u0526\u0513\u0554\u0539\u0519\u0540\u052b\u054c\u0539\u0561\u055b\u0522\u0530\u0556\u053e\u0546\u053c\u0544\u0569\u0562\u052b\u0568\u052f\u0561\u0551\u0532\u0548\u052d\u056c\u0576\u0543\u0553\u0540\u0541",
                                                        (byte) 17, 69);
                                                encodedStrings[9] = StringDecoder7.A("\u00ec\u00fb\u0117\u0112\u0112\u00f2\u0118\u00f7\u011d\u0104\u0100\u0121\u0107\u011c\u00f7\u0102\u00fc\u00e5\u011c\u0119\u010c\u0121\u012f\u00f0\u0101\u0127\u011e\u010e\u00ee\u010e\u00f4\u012d\u0116\u010f\u0117\u013b\u0119\u00f7\u0133\u011c\u010e\u0132\u00fa\u0132\u00fc\u0112\u0146\u0113\u0117\u0135\u010a\u011e\u0117\u0127\u0114\u0115",
                                                        (byte) 17, 65);
                                                encodedStrings[10] = StringDecoderDelta.A("\u011b\u0105\u0117\u00d5\u0114\u0114\u00f5\u00fd\u0118\u00e0\u00fc\u00f4\u00f4\u011f\u0104\u011d\u0116\u0113\u0105\u0115\u0106\u00fb\u011a\u00e7\u012e\u0110\u012c\u0106\u0101\u0123\u00f4\u012f\u012f\u011a\u0116\u00f7\u013e\u012d\u011b\u0116\u0131\u0136\u00ff\u0109",
                                                        (byte) 17, 65);
                                                encodedStrings[11] = StringDecoderRho.C("\u0437\u0419\u042d\u0432\u041b\u0447\u0438\u0451\u045c\u0421\u0447\u0430",
                                                        (byte) 17, 67);
                                                encodedStrings[12] = StringDecoderSigma.F("\u0536\u051f\u0508\u051f\u0542\u0536\u050a\u0517\u054b\u053e\u0507\u0515",
                                                        (byte) 17, 70);
                                                encodedStrings[13] = StringDecoderEta.B("\u00cc\u0105\u00d7\u0113\u00f2\u0114\u00df\u0117\u0120\u00df\u0102\u00dd\u0116\u00df\u0129\u011c\u011e\u00e2\u011c\u0101\u00e5\u012d\u00f4\u00f5",
                                                        (byte) 17, 66);
                                                encodedStrings[14] = StringDecoderEta.A("\u00d0\u00ea\u00f2\u00fe\u00f6\u00f5\u00ee\u0110\u011e\u0124\u0124\u011d\u011f\u0101\u00f1\u0100\u0113\u011c\u0124\u011a\u0116\u012d\u00f4\u00f5",
                                                        (byte) 17, 65);
                                                encodedStrings[15] = StringDecoderEta.E("\u0510\u0535\u0538\u0529\u0540\u0508\u0538\u0523\u0540\u0525\u0540\u053a\u053e\u0530\u053f\u0528\u0536\u0556\u0557\u052e\u0550\u0549\u0520\u0521",
                                                        (byte) 17, 69);
                                                encodedStrings[16] = StringDecoderIota.D("\u045e\u044e\u0431\u0422\u042d\u0464\u0466\u0427\u0458\u0453\u042a\u0430",
                                                        (byte) 17, 68);
                                                encodedStrings[17] = StringDecoderG2.C("\u045d\u045a\u0460\u043d\u0450\u043a\u0431\u043e\u0421\u0428\u0464\u0448\u0441\u045b\u043c\u046b\u046b\u043e\u046c\u0441\u0445\u044e\u043b\u043c",
                                                        (byte) 17, 67);
                                                encodedStrings[18] = StringDecoderTau.B("\u010c\u00db\u011b\u011c\u00ff\u011d\u00f7\u00e1\u010d\u0117\u00f4\u00dd\u00f5\u0114\u0118\u012a\u00f5\u00f7\u0116\u0118\u0100\u0124\u0126\u0101\u00fb\u0101\u010e\u012e\u00ee\u011f\u0106\u0101\u0115\u0114\u0108\u0128\u00f0\u0133\u00fe\u013d\u011e\u011d\u0130\u0111\u013e\u0119\u011b\u0134\u0127\u0121\u0144\u0122\u012d\u013d\u0114\u0115",
                                                        (byte) 17, 66);
                                                encodedStrings[19] = StringDecoderUpsilon.D("\u0453\u0422\u0462\u0463\u0446\u0464\u043e\u0428\u0454\u045e\u043b\u0424\u043c\u045b\u045f\u0471\u043c\u043e\u045d\u045f\u0447\u046b\u046d\u0448\u0442\u0448\u0455\u0475\u0435\u0466\u044d\u0448\u044a\u047e\u0440\u0460\u0454\u0485\u043d\u0468\u0489\u047b\u045b\u0464\u048e\u0463\u046d\u046d\u046d\u0490\u0472\u044d\u044d\u0484\u045b\u045c",
                                                        (byte) 17, 68);
                                                encodedStrings[20] = StringDecoderBeta.F("\u0522\u0500\u0543\u0527\u0506\u0538\u0528\u050c\u052f\u0519\u0510\u0510\u052e\u0525\u052d\u0520\u0514\u0546\u0539\u0512\u053a\u0523\u0547\u054c\u0534\u0548\u055f\u0534\u0532\u055d\u0552\u055c\u0555\u0521\u0556\u0536\u0527\u0523\u0561\u0526\u053e\u0557\u052f\u0535",
                                                        (byte) 17, 70);
                                                encodedStrings[21] = StringDecoderXi.E("\u051f\u0539\u0530\u0544\u051f\u0514\u0548\u051c\u0541\u052a\u0508\u0546\u0532\u053b\u0549\u0532\u0524\u052c\u0533\u0528\u0550\u0523\u0520\u0521",
                                                        (byte) 17, 69);
                                                encodedStrings[22] = StringDecoderGamma.E("\u04fc\u051b\u053d\u0504\u0540\u0544\u0536\u0544\u052f\u054f\u051c\u0515",
                                                        (byte) 17, 69);
                                                encodedStrings[23] = StringDecoderPhi.D("\u044d\u0451\u041f\u0452\u044d\u045c\u0447\u0442\u0444\u045f\u0422\u0430",
                                                        (byte) 17, 68);
                                                encodedStrings[24] = StringDecoderPhi.E("\u051a\u0516\u053d\u0534\u0508\u0526\u0502\u050a\u051e\u052e\u0542\u0515",
                                                        (byte) 17, 69);
                                                break;
                                        case 2:
                                                encodedStrings[0] = StringDecoderChi.E("\u0544\u0538\u0536\u0516\u0505\u051f\u0518\u051e\u0524\u0508\u0541\u051f\u050e\u0523\u053f\u0547\u0523\u0549\u0537\u0533\u0517\u0532\u0537\u051d\u0546\u054f\u052b\u0552\u0551\u054c\u0520\u051f",
                                                        (byte) 17, 69);
                                                break;
                                        case 4:
                                                encodedStrings[0] = StringDecoderPsi.E("\u053a\u0507\u0517\u0534\u0539\u051a\u0505\u0544\u0541\u0505\u0543\u051a\u052c\u0554\u0545\u053d\u0536\u0524\u0536\u0536\u0510\u0549\u0520\u0521",
                                                        (byte) 17, 69);
                                                break;
                                        default:
                                                break;
                                }
                        }
                } catch (Throwable throwable) {
                        // Any throwable, checked or not, is rethrown unchanged. Because this runs
                        // inside the static initializer, a non-Error reaches callers as
                        // ExceptionInInitializerError and the class becomes unusable.
                        throw rethrow(throwable);
                }
        }

        @Override
        public Object clone(){
        return copy();}

        /**
         * Throws t as it is, with no wrapping. The unchecked generic cast lets checked exceptions
         * pass without being declared. The RuntimeException return type only lets callers write
         * throw rethrow(t).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{throw (T) t;}

        // Decrypts a table entry on first use and caches it; linked by name from c(...).
        private static String a(int stringId, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
                // The key mixes the caller's seed with 79 and the same constant used in
                // initStrings, so the result depends on the seed each lookup passes.
                long key = seed ^ 79L ^ 0xDF2E75CEFD3970C7L;
                // Decryption runs only when the cache slot is empty; later calls for the same id
                // return the cached string.
                if (decodedStrings[stringId] == null) {
                        Cipher cipher;
                        SecretKeyFactory secretKeyFactory;
                        try {
                                cipher = Cipher.getInstance(new String(new byte[]{0x44, 0x45, 0x53, 0x2F, 0x43, 0x42, 0x43, 0x2F, 0x50, 0x4B, 0x43, 0x53, 0x35, 0x50, 0x61, 0x64, 0x64, 0x69, 0x6E, 0x67}, StandardCharsets.UTF_8));
                                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{0x44, 0x45, 0x53}, StandardCharsets.UTF_8));
                        } catch (Exception e) {
                                // A missing cipher or key factory is reported as a
                                // RuntimeException, so a() never returns null for a failed setup.
                                throw new RuntimeException(StringDecoder02.A("\u0186\u0193\u0192\u0155\u0195\u0191\u018c\u0195\u01a0\u018f\u015c\u0191\u0197\u0191\u01a5\u0161\u04ef\u04ec\u04ef\u04e8\u04d7\u04fd\u04f7\u0503\u04ef\u04dc\u04dd\u04f1",
                                        (byte) 82, 65));
                        }
                        byte[] keyBytes = new byte[8];
                        keyBytes[0] = (byte) (key >>> 56);
                        for (int i = 1; i < keyBytes.length; i++) {
                                // Same big-endian spread of the key into eight bytes as in
                                // initStrings.
                                keyBytes[i] = (byte) ((key << i * Byte.SIZE) >>> 56);
                        }
                        cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                        // Base64 decoding, then decryption, then UTF-8. This is not synchronized,
                        // so two threads may both decrypt one id; the work is deterministic, so
                        // both write the same string.
                        decodedStrings[stringId] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringId])), StandardCharsets.UTF_8);
                }
                return decodedStrings[stringId];
        }

    /**
     * Every lookupStringN follows this pattern. It reads its own cell, links a call site on first
     * use, caches either the site or the LinkageError, then invokes the site's target with the id
     * and seed.
     */
    private static String lookupString0(int id, long seed) {
        // Cell 0 belongs to this method; cell 1 holds the bootstrap handle shared by all lookups.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // The bootstrap receives this class's Lookup, a name string and the (int, long)
                // String type, and must return a CallSite whose target has exactly that type.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // instead of retrying.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static call type to match the target exactly. The int and
            // long arguments and the String cast match lookupStringType, which site() already
            // checked.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            // Anything the target throws, including checked exceptions from a(), is rethrown
            // unchanged.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the static method c once and caches its handle in cell 1 for every lookupStringN.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // The bootstrap type must match c's declared signature, or findStatic throws
                // NoSuchMethodException.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BungeeComponentWrapper.class, "c", BungeeComponentWrapper.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // The reflective exception is mapped to the matching LinkageError so that it can
                // be cached like the other linkage failures.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the cached error if resolution failed, so every lookup fails the same way.
        return (MethodHandle) linkage.get();
    }

    /**
     * Same pattern as lookupString0 on cell 2; the static initializer uses it to build EMPTY.
     */
    private static String lookupString1(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern on cell 3; used for the message editUrl throws when given null.
     */
    private static String lookupString2(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 4; gives the message editHoverEvent throws for a null action.
     */
    private static String lookupString3(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 5; gives the message editHoverEvent throws for a null component array.
     */
    private static String lookupString4(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 6; gives the first of the three toString pieces.
     */
    private static String lookupString5(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 7; gives the middle toString piece, placed between the component and plainText.
     */
    private static String lookupString6(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 8; gives the last toString piece.
     */
    private static String lookupString7(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e86", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 9; gives the prefix for editChildren's wrong-type message, followed by the class name.
     */
    private static String lookupString8(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 10; gives editClickEvent's null-action message.
     */
    private static String lookupString9(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 11; gives editClickEvent's null-value message.
     */
    private static String lookupString10(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 12; gives editCommand's null message.
     */
    private static String lookupString11(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 13; gives the string that editColor appends after the color code before parsing.
     */
    private static String lookupString12(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 14; gives editHover's null message.
     */
    private static String lookupString13(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 15; gives the prefix for sendComponents' wrong-type message.
     */
    private static String lookupString14(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 16; gives the JSON key under which serializeComponent writes each node's text.
     */
    private static String lookupString15(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 17; gives the JSON key for OPEN_URL click values.
     */
    private static String lookupString16(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 18; gives the JSON key for RUN_COMMAND click values.
     */
    private static String lookupString17(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e86", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 19; gives the JSON key for SUGGEST_COMMAND click values.
     */
    private static String lookupString18(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e89", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 20; gives the JSON key for SHOW_TEXT hover content.
     */
    private static String lookupString19(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 21; gives the JSON key for the SHOW_ITEM plain text.
     */
    private static String lookupString20(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 22; gives the JSON key for the children array.
     */
    private static String lookupString21(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e92", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 23; gives editSuggest's null message.
     */
    private static String lookupString22(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 24; gives editText's null message.
     */
    private static String lookupString23(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 25, the last cell; gives the prefix for sendComponent's wrong-type message.
     */
    private static String lookupString24(int id, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(BungeeComponentWrapper.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", BungeeComponentWrapper.lookupStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // Bootstrap for the string lookup call sites; links them to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The name argument is used only in the error message below; every call site links to the
        // same target.
        try {
            final Class<BungeeComponentWrapper> owner = BungeeComponentWrapper.class;
            // The target is found by name and by a descriptor resolved with this class's loader.
            // asType adapts it to the requested type, and the handle is wrapped in a
            // MutableCallSite whose target site() checks.
            return new MutableCallSite(lookup.findStatic(owner, new String(new byte[]{0x61}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderG2.C("\u04c1\u04e3\u04e5\u04c5\u04e9\u0508\u0500\u0516\u0502\u04d1\u050f\u0505\u0513\u050d\u04d6\u04fb\u051d\u051c\u0514\u051a\u0514\u04e9", (byte) 76, 67), owner.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The error text includes the requested name and type, so a failed link shows which
            // site could not be bound.
            throw new RuntimeException(StringDecoder02.F("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08d4\u08d1\u08d4\u08cd\u08bc\u08e2\u08dc\u08e8\u08d4\u08c1\u08c2\u08d6\u055e", (byte) 76, 70) + name + StringDecoder7.C("\u04d3", (byte) 76, 67) + type.toString(), e);
        }
    }

    private static MethodType bootstrapType() {
        // Matches c's parameters (Lookup, String, MethodType) so that findStatic can resolve it.
        final java.lang.Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * The exact type every lookupStringN invokes, and the type site() requires of each target.
     */
    private static MethodType lookupStringType() {
        final java.lang.Class<?>[] parameterTypes = {int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Holds one linking result per cell, either the linked object or the LinkageError from the
     * attempt, never retried once stored.
     */
    private static final class CallSiteLinkage {

        final Object value;
        final LinkageError error;
        /**
         * 26 cells: cell 1 holds the bootstrap handle, and cells 0 and 2 through 25 hold the call
         * sites of the 25 lookup methods.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell, so if two threads race the first
            // result wins, and both callers get that stored entry back.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown on every call, so one failed link keeps failing the same
            // way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are (Lookup, name, MethodType), as passed by the lookup methods, so args[2]
                // below is the requested type.
                Object created = bootstrap.invokeWithArguments(args);
                // A bootstrap result that is not a CallSite is rejected before anything uses it.
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type, because the callers use
                // invokeExact.
                if (!((CallSite) created).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap needs at least two parameters with a Lookup first; otherwise it
                // fails with BootstrapMethodError before being invoked.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle for the class in
                // args[2]. invoke converts it to that type, and a value of the wrong type ends in
                // a wrapped ClassCastException.
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflection) {
            // A cause that is already a LinkageError is returned as it is, without a new wrapper.
            if (reflection.getCause() instanceof LinkageError) {
                return (LinkageError) reflection.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it for access,
            // method and field lookups, matching the JVM's own resolution errors.
            LinkageError error = new IncompatibleClassChangeError(reflection.getMessage());
            if (reflection instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflection.getMessage());
            }
            if (reflection instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflection.getMessage());
            }
            if (reflection instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflection.getMessage());
            }
            // The cause is the original cause if there is one, or else the reflective exception
            // itself, so the trail back to it is kept.
            error.initCause(reflection.getCause() == null ? reflection : reflection.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Same unchecked rethrow as rethrow(): any throwable, including a checked one, leaves
            // unwrapped, and callers write throw pass(t) to satisfy the compiler.
            throw (T) t;
        }
    }
}
