/*
 * Wraps one BungeeCord BaseComponent together with a cached plain-text string, and offers fluent
 * edits of its text, color, children, hover and click events that change the wrapped component in
 * place and return this. Text and child edits keep the cached string in step, either by storing
 * normalized input or by re-deriving it through refreshPlainText. serialize walks the component
 * tree into a JSONObject, and the static send helpers push components to a Bukkit player,
 * optionally framed by a shared prefix. Error messages, JSON keys and the prefix text come from
 * linkTextN helpers that link and cache one call site per slot, backed by a DES-encrypted string
 * table filled in the static initializer.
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
 * Implementing Cloneable is what lets super.clone() in cloneComponent succeed; the copy then
 * receives its own duplicated component.
 */
public class ChatMessage implements EditableChatComponent, Cloneable {

    /**
     * The root component that all edits act on. Only setComponents assigns it on this instance;
     * cloneComponent assigns a duplicate on the copy.
     */
    private BaseComponent component;
    /**
     * Text returned by text() and written as the root's JSON text. It holds either normalized
     * input (String constructor, editText) or a value derived from the component by
     * refreshPlainText, which may append the previous suffix; editHover and the click edits leave
     * it unchanged.
     */
    private String plainText;

    /**
     * The component is placed in a fresh array and handed to setComponents, which unwraps it when
     * the array has the single-element length and otherwise wraps the array in a new
     * TextComponent. plainText is still null when refreshPlainText runs, so no earlier suffix is
     * carried over.
     */
    public ChatMessage(BaseComponent component) {
        BaseComponent[] components = new BaseComponent[componentArraySize];
        components[firstIndex] = component;
        setComponents(components);
        refreshPlainText();
    }

    /**
     * The normalized text is parsed with fromLegacyText, and the same normalized string is stored
     * directly as plainText instead of being re-derived from the parsed components, so text()
     * returns exactly what was parsed.
     */
    public ChatMessage(String text) {
        String chatMessage = TextNormalizer.normalize(text);
        setComponents(TextComponent.fromLegacyText(chatMessage));
        this.plainText = chatMessage;
    }

    /**
     * Returns a copy whose component is a duplicate() of this one, so edits to the copy's tree do
     * not reach this message; plainText is an immutable String and is shared. Because the class
     * implements Cloneable, Object.clone does not throw CloneNotSupportedException here, and the
     * catch exists only to satisfy the compiler.
     */
    @Override
    public ChatMessage cloneComponent() {
        try {
            ChatMessage copy = (ChatMessage) super.clone();
            copy.component = component.duplicate();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Routes Object.clone through cloneComponent so both paths duplicate the component rather than
     * sharing it.
     */
    @Override
    public Object clone() {
        return cloneComponent();
    }

    /**
     * Starts hasComplexComponent at the root, with its recursion flag taken from complexFlag being
     * non-zero; that method decides how hover, click and children count.
     */
    @Override
    public boolean complexComponent() {
        return hasComplexComponent(component, complexFlag != 0);
    }

    /**
     * Rewrites only the root's hover and click values through the function; its visible text,
     * color and children are untouched. A SHOW_TEXT hover is flattened with
     * ComponentTextDecoder.toLegacyText, transformed, and parsed back with fromLegacyText; other
     * hover actions are skipped. A click value of any action is passed to the function raw. The
     * component is changed in place and this is returned.
     */
    @Override
    public EditableChatComponent applyToLegacyText(Function<String, String> function) {
        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null && hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
            String hover = function.apply(ComponentTextDecoder.toLegacyText(new TextComponent(hoverEvent.getValue())));
            component.setHoverEvent(new HoverEvent(hoverEvent.getAction(), TextComponent.fromLegacyText(hover)));
        }

        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            String value = function.apply(clickEvent.getValue());
            component.setClickEvent(new ClickEvent(clickEvent.getAction(), value));
        }

        return this;
    }

    /**
     * The root is written with the cached plainText, which can differ from text derived from the
     * tree; child nodes get null and so use their own plain text.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        serializeComponent(component, plainText, jsonObject);
    }

    @Override
    public BaseComponent component() {
        return component;
    }

    @Override
    public String text() {
        return plainText;
    }

    /**
     * Replaces the root's children with the components of the given messages. An empty list
     * returns at once and leaves the existing children in place, so it cannot be used to clear
     * them. Every element is type-checked before anything changes, so a non-ChatMessage element
     * throws IllegalArgumentException, naming its class, while the component is still untouched.
     */
    @Override
    public ChatMessage editChildren(List<? extends EditableChatComponent> children) {
        if (children.isEmpty()) {
            return this;
        }

        for (EditableChatComponent editableComponent : children) {
            if (!(editableComponent instanceof ChatMessage)) {
                throw new IllegalArgumentException(linkText7(childErrorKey, childErrorMask) + ((Object) editableComponent).getClass().getCanonicalName());
            }
        }

        List<BaseComponent> innerComponents = component.getExtra();
        if (innerComponents != null) {
            innerComponents.clear();
        }
        // For a ChatMessage child, component() returns its wrapped object rather than a copy, so
        // later edits made through that child show up inside this message as well.
        component.setExtra(children.stream()
                .map(c -> (BaseComponent) c.component())
                .collect(Collectors.toList())
        );

        // The children's text now contributes to the derived text, so the cached string is
        // rebuilt; if its suffix changes, the previous suffix is appended again.
        refreshPlainText();
        return this;
    }

    /**
     * A null text throws IllegalArgumentException; otherwise the legacy text is parsed into
     * components and set as a SHOW_TEXT hover on the root, replacing any previous hover. plainText
     * is not refreshed.
     */
    @Override
    public ChatMessage editHover(String text) {
        if (text == null) {
            throw new IllegalArgumentException(linkText17(hoverKeyA & hoverKeyB, hoverMask));
        } else {
            return editHoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(text));
        }
    }

    /**
     * The command is passed through ChatTextFilter before being stored as a RUN_COMMAND click on
     * the root, replacing any earlier click; null throws IllegalArgumentException.
     */
    @Override
    public ChatMessage editCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(linkText15(commandKey, commandSalt));
        } else {
            return editClickEvent(ClickEvent.Action.RUN_COMMAND, ChatTextFilter.filter(command));
        }
    }

    /**
     * Same pattern as editCommand with SUGGEST_COMMAND; the filtered text replaces any earlier
     * click event.
     */
    @Override
    public ChatMessage editSuggest(String text) {
        if (text == null) {
            throw new IllegalArgumentException(linkText21(suggestKey, suggestSalt ^ suggestMask));
        } else {
            return editClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ChatTextFilter.filter(text));
        }
    }

    /**
     * Same pattern as editCommand with OPEN_URL; the filtered URL replaces any earlier click
     * event.
     */
    @Override
    public ChatMessage editUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException(linkText5(ChatMessage.urlErrorKey, urlErrorMask ^ urlErrorSalt));
        } else {
            return editClickEvent(ClickEvent.Action.OPEN_URL, ChatTextFilter.filter(url));
        }
    }

    /**
     * Setter behind the three click edits: after null checks on action and value it replaces the
     * root's click event. Unlike editCommand, editSuggest and editUrl it does not run
     * ChatTextFilter, so the value is stored exactly as given.
     */
    public ChatMessage editClickEvent(ClickEvent.Action action, String value) {
        if (action == null) {
            throw new IllegalArgumentException(linkText18(clickActionKeyA & clickActionKeyB, clickActionMask));
        } else if (value == null) {
            throw new IllegalArgumentException(linkText19(clickValueKey, clickValueMask));
        } else {
            component.setClickEvent(new ClickEvent(action, value));
            return this;
        }
    }

    /**
     * After null checks on both arguments, replaces the root's hover event; the array is handed
     * straight to the HoverEvent constructor.
     */
    public ChatMessage editHoverEvent(HoverEvent.Action action, BaseComponent[] components) {
        if (action == null) {
            throw new IllegalArgumentException(linkText22(hoverActionKey, hoverActionMask ^ hoverActionSalt));
        } else if (components == null) {
            throw new IllegalArgumentException(linkText23(hoverComponentsKey, hoverComponentsMask ^ hoverComponentsSalt));
        } else {
            component.setHoverEvent(new HoverEvent(action, components));
            return this;
        }
    }

    /**
     * Rebuilds the root from the normalized, parsed text. Only the old root's hover and click
     * events are carried over; its children and any color set by editColor are dropped, since the
     * new root comes straight from fromLegacyText. plainText becomes the normalized input, so no
     * suffix is appended here.
     */
    @Override
    public ChatMessage editText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(linkText24(editTextErrorKey, editTextMask ^ editTextSalt));
        } else {
            String chatMessage = TextNormalizer.normalize(text);
            // The old root has to be captured before setComponents reassigns the field, or its
            // hover and click could no longer be copied onto the new root.
            BaseComponent old = component;
            setComponents(TextComponent.fromLegacyText(chatMessage));

            component.setHoverEvent(old.getHoverEvent());
            component.setClickEvent(old.getClickEvent());

            this.plainText = chatMessage;
            return this;
        }
    }

    /**
     * Acts only when overwrite is true or the root has no color of its own (getColorRaw returns
     * null). The color is obtained by parsing the given code with a table string appended and
     * copying the raw color of the first parsed component; if parsing yields no components,
     * nothing changes and plainText keeps its value. Example: overwrite false on a root that
     * already has a color returns this unchanged.
     */
    @Override
    public EditableChatComponent editColor(String color, boolean overwrite) {
        if (overwrite || component.getColorRaw() == null) {
            BaseComponent[] components = TextComponent.fromLegacyText(color + linkText16(colorKey, colorMask ^ ChatMessage.colorSalt));
            if (components.length > 0) {
                component.setColor(components[firstColorIndex].getColorRaw());
                refreshPlainText();
            }
        }

        return this;
    }

    /**
     * Reduces a parse result to one root: an array of exactly singleLength elements yields its
     * element at singleIndex, and any other length, including an empty array, becomes the children
     * of a new TextComponent.
     */
    private void setComponents(BaseComponent... extra) {
        this.component = extra.length == singleLength ? extra[singleIndex] : new TextComponent(extra);
    }

    /**
     * Re-derives plainText from the component's legacy text and normalizes it. When an earlier
     * value existed and TextNormalizer.suffixOf gives a different suffix for the new one, the old
     * suffix is appended. Example: old text with suffix S, new text with suffix T different from
     * S, gives the new text followed by S. On the constructor's first call the old value is null
     * and nothing is appended.
     */
    private void refreshPlainText() {
        String oldPlain = this.plainText;
        this.plainText = TextNormalizer.normalize(ComponentTextDecoder.toLegacyText(component));

        if (oldPlain != null) {
            String oldSuffix = TextNormalizer.suffixOf(oldPlain);
            String newSuffix = TextNormalizer.suffixOf(this.plainText);
            if (!oldSuffix.equals(newSuffix)) {
                this.plainText += oldSuffix;
            }
        }
    }

    /**
     * With recursive false, a node carrying a hover or click event returns complexHoverDefault !=
     * 0 at once, before its children are looked at; with recursive true that check is skipped. A
     * node with no child list returns complexDefault != 0. Otherwise the result is true if any
     * child, examined with recursion taken from recursiveFlag, is complex; an empty child list
     * gives false, because anyMatch on an empty stream is false.
     */
    private boolean hasComplexComponent(BaseComponent component, boolean recursive) {
        List<BaseComponent> children = component.getExtra();
        if (!recursive && (component.getHoverEvent() != null || component.getClickEvent() != null)) {
            return complexHoverDefault != 0;
        }

        if (children == null) {
            return complexDefault != 0;
        }

        return children.stream().anyMatch(c -> hasComplexComponent(c, recursiveFlag != 0));
    }

    /**
     * Writes one node into obj: its text, at most one click entry, at most one hover entry, and a
     * nested array for its children. The root passes its cached text; child nodes pass null, so
     * ComponentTextDecoder.toPlainText is used for them. All keys come from the string table
     * through linkText8 to linkText14.
     */
    private void serializeComponent(BaseComponent component, @Nullable String text, JSONObject obj) {
        List<BaseComponent> extra = component.getExtra();
        obj.put(linkText8(textKeyA & textKeyB, textKeyValue), text != null ? text : ComponentTextDecoder.toPlainText(component));

        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            // Only RUN_COMMAND, SUGGEST_COMMAND and OPEN_URL are written, each under its own key;
            // any other click action adds no entry.
            switch (clickEvent.getAction()) {
                case RUN_COMMAND:
                    obj.put(linkText9(runCommandKeyA & runCommandKeyB, runCommandValue), clickEvent.getValue());
                    break;
                case SUGGEST_COMMAND:
                    obj.put(linkText10(suggestActionKey, suggestValueKeyA ^ suggestValueKeyB), clickEvent.getValue());
                    break;
                case OPEN_URL:
                    obj.put(linkText11(clickEventKeyA & clickEventKeyB, clickEventValue), clickEvent.getValue());
                    break;
                default:
                    break;
            }
        }

        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null) {
            // SHOW_TEXT hovers are stored as legacy text. SHOW_ITEM stores the plain text of the
            // first hover component, and only when the hover has at least one; other hover actions
            // add no entry.
            switch (hoverEvent.getAction()) {
                case SHOW_TEXT:
                    obj.put(linkText12(hoverTextKey, hoverTextMask ^ hoverTextSalt), ComponentTextDecoder.toLegacyText(new TextComponent(hoverEvent.getValue())));
                    break;
                case SHOW_ITEM: {
                    BaseComponent[] components = hoverEvent.getValue();
                    String itemJson = components.length > 0 ? components[firstHoverIndex].toPlainText() : null;
                    if (itemJson != null) {
                        obj.put(linkText13(plainTextKey, plainTextMask ^ plainTextSalt), itemJson);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Children are written only when the list exists and is non-empty, so a childless node has
        // no children key at all. Each child is serialized recursively and put into the JSON array
        // at the same index it has in the component list.
        if (extra != null && !extra.isEmpty()) {
            JSONArray extraArray = new JSONArray();
            for (int i = extraLoopStart; i < extra.size(); i++) {
                JSONObject innerObj = new JSONObject();
                serializeComponent(extra.get(i), null, innerObj);
                extraArray.put(i, innerObj);
            }
            obj.put(linkText14(extraKey, extraMask ^ extraSalt), extraArray);
        }
    }

    /**
     * Joins three fragments from the string table around the component's own toString and the
     * cached plainText.
     */
    @Override
    public String toString() {
        return linkText2(toStringPrefixKey, toStringPrefixMask ^ toStringPrefixSalt)
                + component
                + linkText3(toStringSuffixKey, toStringSuffixMask ^ toStringSuffixSalt)
                + plainText
                + linkText4(toStringEndA & toStringEndB, toStringEndValue);
    }

    /**
     * Sends the objects to the player as one Spigot message. With border true the shared prefix is
     * placed at both ends, so the same instance appears twice. Each element must be a
     * BaseComponent; otherwise IllegalArgumentException names its class, and a null element fails
     * with NullPointerException from getClass. Checking happens while the list is built and
     * sending comes after the loop, so a bad element means nothing is sent.
     */
    public static void sendComponents(Player player, Object[] components, boolean border) {
        List<BaseComponent> list = new ArrayList<>();
        if (border) {
            list.add(prefix);
        }
        for (Object component : components) {
            if (!(component instanceof BaseComponent)) {
                throw new IllegalArgumentException(linkText6(sendErrorKey, sendErrorMask ^ sendErrorSalt) + component.getClass().getCanonicalName());
            }
            list.add((BaseComponent) component);
        }
        if (border) {
            list.add(prefix);
        }
        // toArray returns a new array of the list's size whenever the array passed in is shorter
        // than the list.
        player.spigot().sendMessage(list.toArray(new BaseComponent[emptyArrayLength]));
    }

    /**
     * Sends one BaseComponent. Anything else throws IllegalArgumentException naming its class;
     * null throws NullPointerException, because instanceof is false and getClass is then called on
     * null.
     */
    public static void sendComponent(Player player, Object component) {
        if (component instanceof BaseComponent) {
            player.spigot().sendMessage((BaseComponent) component);
        } else {
            throw new IllegalArgumentException(linkText20(componentErrorKey, componentErrorMask) + component.getClass().getCanonicalName());
        }
    }

    /**
     * Frame component sent before and after the content when sendComponents is called with border
     * true; built from a table string at the end of the static block.
     */
    private static final TextComponent prefix;
    /**
     * Shared instance of ReadOnlyChatComponent, which must be ChatMessage or a subclass for this
     * assignment to compile; it is created only after the string table is ready.
     */
    public static final ChatMessage EMPTY;
    /**
     * Sizes, indexes and flags used by the instance code, computed in the static block; each flag
     * counts as true when non-zero.
     */
    private static final int componentArraySize;
    private static final int firstIndex;
    private static final int singleIndex;
    private static final int singleLength;
    private static final int complexFlag;
    private static final int complexDefault;
    private static final int complexHoverDefault;
    private static final int recursiveFlag;
    private static final int extraLoopStart;
    private static final int firstColorIndex;
    private static final int firstHoverIndex;
    private static final int emptyArrayLength;
    private static final int encodedStringCount;
    private static final int stringCacheSize;
    /**
     * Each error message, JSON key and toString fragment is fetched with an int and a long taken
     * from these fields; many call sites combine two of them with & or ^ first, so a single field
     * is not always the value passed.
     */
    private static final int hoverKeyA;
    private static final int hoverKeyB;
    private static final long hoverMask;
    private static final int suggestKey;
    private static final long suggestSalt;
    private static final long suggestMask;
    private static final int commandKey;
    private static final long commandSalt;
    private static final int urlErrorKey;
    private static final long urlErrorMask;
    private static final long urlErrorSalt;
    private static final int childErrorKey;
    private static final long childErrorMask;
    private static final int colorKey;
    private static final long colorMask;
    private static final long colorSalt;
    private static final int clickActionKeyA;
    private static final int clickActionKeyB;
    private static final long clickActionMask;
    private static final int clickValueKey;
    private static final long clickValueMask;
    private static final int hoverActionKey;
    private static final long hoverActionMask;
    private static final long hoverActionSalt;
    private static final int hoverComponentsKey;
    private static final long hoverComponentsMask;
    private static final long hoverComponentsSalt;
    private static final int editTextErrorKey;
    private static final long editTextMask;
    private static final long editTextSalt;
    private static final int textKeyA;
    private static final int textKeyB;
    private static final long textKeyValue;
    private static final int runCommandKeyA;
    private static final int runCommandKeyB;
    private static final long runCommandValue;
    private static final int suggestActionKey;
    private static final long suggestValueKeyA;
    private static final long suggestValueKeyB;
    private static final int clickEventKeyA;
    private static final int clickEventKeyB;
    private static final long clickEventValue;
    private static final int hoverTextKey;
    private static final long hoverTextMask;
    private static final long hoverTextSalt;
    private static final int plainTextKey;
    private static final long plainTextMask;
    private static final long plainTextSalt;
    private static final int extraKey;
    private static final long extraMask;
    private static final long extraSalt;
    private static final int sendErrorKey;
    private static final long sendErrorMask;
    private static final long sendErrorSalt;
    private static final int componentErrorKey;
    private static final long componentErrorMask;
    private static final int toStringPrefixKey;
    private static final long toStringPrefixMask;
    private static final long toStringPrefixSalt;
    private static final int toStringSuffixKey;
    private static final long toStringSuffixMask;
    private static final long toStringSuffixSalt;
    private static final int toStringEndA;
    private static final int toStringEndB;
    private static final long toStringEndValue;
    private static final int initTextKey;
    private static final long initTextMask;
    private static final int emptyKey;
    private static final long emptyMask;
    /**
     * Base64 ciphertexts filled by initDecodedStrings and read by index in a().
     */
    private static final String[] encodedStrings;
    /**
     * Decrypted strings, one slot per index; a null slot means that entry has not been decrypted
     * yet, and a() fills it on first use.
     */
    private static final String[] decodedStrings;
    /**
     * Assigned at the start of initDecodedStrings rather than in a declaration, which is why it is
     * not final.
     */
    private static long keySeed;

    static {
        // Fields are set in dependency order: numeric constants first, then both string arrays are
        // allocated, then initDecodedStrings fills encodedStrings, and only then are prefix and
        // EMPTY built, since they call linkText0 and linkText1, which need the table and the key
        // fields assigned above.
        componentArraySize = (131072 >>> 17 | 131072 << ~17 + 1) & ~0;
        firstIndex = Integer.reverse(0);
        complexFlag = (16 >>> 4 | 16 << ~4 + 1) & ~0;
        complexDefault = Integer.reverse(0);
        complexHoverDefault = 1 >>> 160 | 1 << -160;
        editTextErrorKey = 0 >>> 170 | 0 << -170;
        editTextMask = Long.reverse(-8626776708406401610L);
        editTextSalt = Long.reverse(4755801206503243776L);
        singleLength = 512 >>> 137 | 512 << ~137 + 1;
        singleIndex = 0 >>> 122 | 0 << ~122 + 1;
        hoverKeyA = (536870912 >>> 29 | 536870912 << -29) & ~0;
        hoverKeyB = (-1 >>> 223 | -1 << ~223 + 1) & ~0;
        hoverMask = Long.reverse(-3870975501903157834L);
        suggestKey = Integer.reverse(1073741824);
        suggestSalt = Long.reverse(-8626776708406401610L);
        suggestMask = Long.reverse(4755801206503243776L);
        commandKey = Integer.reverse(-1073741824);
        commandSalt = Long.reverse(-3870975501903157834L);
        urlErrorKey = 16384 >>> 172 | 16384 << -172;
        urlErrorMask = Long.reverse(-8626776708406401610L);
        urlErrorSalt = Long.reverse(4755801206503243776L);
        childErrorKey = (2621440 >>> 51 | 2621440 << -51) & ~0;
        childErrorMask = Long.reverse(-3870975501903157834L);
        colorKey = Integer.reverse(1610612736);
        colorMask = Long.reverse(-8626776708406401610L);
        colorSalt = Long.reverse(4755801206503243776L);
        firstColorIndex = Integer.reverse(0);
        hoverActionKey = Integer.reverse(-536870912);
        hoverActionMask = Long.reverse(-8626776708406401610L);
        hoverActionSalt = Long.reverse(4755801206503243776L);
        hoverComponentsKey = Integer.reverse(268435456);
        hoverComponentsMask = Long.reverse(-8626776708406401610L);
        hoverComponentsSalt = Long.reverse(4755801206503243776L);
        clickActionKeyA = 75497472 >>> 183 | 75497472 << -183;
        clickActionKeyB = -1 >>> 143 | -1 << -143;
        clickActionMask = Long.reverse(-3870975501903157834L);
        clickValueKey = Integer.reverse(1342177280);
        clickValueMask = Long.reverse(-3870975501903157834L);
        textKeyA = Integer.reverse(-805306368);
        textKeyB = -1 >>> 78 | -1 << -78;
        textKeyValue = Long.reverse(-3870975501903157834L);
        runCommandKeyA = (3145728 >>> 82 | 3145728 << -82) & ~0;
        runCommandKeyB = Integer.reverse(-1);
        runCommandValue = Long.reverse(-3870975501903157834L);
        suggestActionKey = Integer.reverse(-1342177280);
        suggestValueKeyA = Long.reverse(-8626776708406401610L);
        suggestValueKeyB = Long.reverse(4755801206503243776L);
        clickEventKeyA = Integer.reverse(1879048192);
        clickEventKeyB = Integer.reverse(-1);
        clickEventValue = Long.reverse(-3870975501903157834L);
        hoverTextKey = (31457280 >>> 21 | 31457280 << ~21 + 1) & ~0;
        hoverTextMask = Long.reverse(-8626776708406401610L);
        hoverTextSalt = Long.reverse(4755801206503243776L);
        firstHoverIndex = Integer.reverse(0);
        plainTextKey = 512 >>> 69 | 512 << -69;
        plainTextMask = Long.reverse(-8626776708406401610L);
        plainTextSalt = Long.reverse(4755801206503243776L);
        extraLoopStart = (0 >>> 229 | 0 << -229) & ~0;
        extraKey = (4352 >>> 72 | 4352 << -72) & ~0;
        extraMask = Long.reverse(-8626776708406401610L);
        extraSalt = Long.reverse(4755801206503243776L);
        componentErrorKey = 536870913 >>> 92 | 536870913 << ~92 + 1;
        componentErrorMask = Long.reverse(-3870975501903157834L);
        sendErrorKey = (318767104 >>> 56 | 318767104 << ~56 + 1) & ~0;
        sendErrorMask = Long.reverse(-8626776708406401610L);
        sendErrorSalt = Long.reverse(4755801206503243776L);
        emptyArrayLength = (0 >>> 251 | 0 << ~251 + 1) & ~0;
        toStringPrefixKey = Integer.reverse(671088640);
        toStringPrefixMask = Long.reverse(-8626776708406401610L);
        toStringPrefixSalt = Long.reverse(4755801206503243776L);
        toStringSuffixKey = 1344 >>> 134 | 1344 << -134;
        toStringSuffixMask = Long.reverse(-8626776708406401610L);
        toStringSuffixSalt = Long.reverse(4755801206503243776L);
        toStringEndA = Integer.reverse(1744830464);
        toStringEndB = -1 >>> 123 | -1 << -123;
        toStringEndValue = Long.reverse(-3870975501903157834L);
        recursiveFlag = 0 >>> 9 | 0 << ~9 + 1;
        stringCacheSize = 1638400 >>> 144 | 1638400 << -144;
        encodedStringCount = Integer.reverse(-1744830464);
        initTextKey = Integer.reverse(-402653184);
        initTextMask = Long.reverse(-3870975501903157834L);
        emptyKey = (192 >>> 227 | 192 << -227) & ~0;
        emptyMask = Long.reverse(-3870975501903157834L);
        decodedStrings = new String[stringCacheSize];
        encodedStrings = new String[encodedStringCount];
        initDecodedStrings();
        prefix = new TextComponent(linkText0(initTextKey, initTextMask));
        EMPTY = new ReadOnlyChatComponent(linkText1(emptyKey, emptyMask));
    }

    /**
     * Invokedynamic bootstrap callsite
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Produces a MutableCallSite targeting a static method of this class, located by a name
        // and a method descriptor built at runtime and resolved with this class's loader; asType
        // adapts the handle to the type the caller requested. Its (Lookup, String, MethodType) to
        // Object shape is the one bootstrapType describes. Any failure is rethrown as a
        // RuntimeException whose message includes the requested name and type.
        try {
            Class<?> clazz = ChatMessage.class;
            return new MutableCallSite(lookup.findStatic(clazz,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ChannelTextsJ.decrypt("", (byte) 63, 66), clazz.getClassLoader()))
                    .asType(type)
            );
        } catch (Exception e) {
            throw new RuntimeException(ErrorTextDecoder.decode("", (byte) 63, 65) + name + StringDecoderE.decipher("", (byte) 63, 67) + type.toString(), e);
        }
    }

    // Fills the encoded string table; only the first stage runs
    private static void initDecodedStrings() {
        try {
            keySeed = 7900803903867970065L;
            long key = keySeed ^ 0xdc091277d3ff16c8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        // Slot n here is the ciphertext that a() decrypts when asked for index n,
                        // so reordering these assignments changes which text every key and message
                        // resolves to.
                        encodedStrings[0] = StringDecoderA.decode("", (byte) 116, 65);
                        encodedStrings[1] = StringDecoder14.decode("", (byte) 116, 65);
                        encodedStrings[2] = ChatStringDecoder4.reveal("", (byte) 116, 70);
                        encodedStrings[3] = StringDecoder14.decrypt("", (byte) 116, 66);
                        encodedStrings[4] = StringDecoder26.reveal("", (byte) 116, 70);
                        encodedStrings[5] = AsciiStrings.unmask("", (byte) 116, 69);
                        encodedStrings[6] = LogStrings.decrypt("", (byte) 116, 66);
                        encodedStrings[7] = ConfigStrings.unmask("", (byte) 116, 69);
                        encodedStrings[8] = StringDecoderA2.decrypt("", (byte) 116, 66);
                        encodedStrings[9] = StringDecoderE.unscramble("", (byte) 116, 68);
                        encodedStrings[10] = ChatStringDecoder19.unscramble("", (byte) 116, 68);
                        encodedStrings[11] = StringDecoderF2.unmask("", (byte) 116, 69);
                        encodedStrings[12] = StringDecoder29.reveal("", (byte) 116, 70);
                        encodedStrings[13] = ErrorTextDecoder.unmask("", (byte) 116, 69);
                        encodedStrings[14] = StringDecoderA.unmask("", (byte) 116, 69);
                        encodedStrings[15] = ErrorTextDecoder.unscramble("", (byte) 116, 68);
                        encodedStrings[16] = ChatStrings.decrypt("", (byte) 116, 66);
                        encodedStrings[17] = LogStrings.decode("", (byte) 116, 65);
                        encodedStrings[18] = StringDecoderD2.decode("", (byte) 116, 65);
                        encodedStrings[19] = BootstrapMessages.reveal("", (byte) 116, 70);
                        encodedStrings[20] = ChatStrings.decrypt("", (byte) 116, 66);
                        encodedStrings[21] = ChatStringDecoder2.decode("", (byte) 116, 65);
                        encodedStrings[22] = LogStrings.unscramble("", (byte) 116, 68);
                        encodedStrings[23] = BootstrapErrorStrings.decrypt("", (byte) 116, 66);
                        encodedStrings[24] = AsciiStrings.decrypt("", (byte) 116, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder29.unscramble("", (byte) 116, 68);
                        encodedStrings[1] = StringDecoder29.decode("", (byte) 116, 65);
                        encodedStrings[2] = StringDecoderG.reveal("", (byte) 116, 70);
                        encodedStrings[3] = BootstrapMessages.reveal("", (byte) 116, 70);
                        encodedStrings[4] = FormatStringDecryptor.decrypt("", (byte) 116, 66);
                        encodedStrings[5] = HoverStringDecryptor.unscramble("", (byte) 116, 68);
                        encodedStrings[6] = ChatStringDecoder2.reveal("", (byte) 116, 70);
                        encodedStrings[7] = StringDecoderE.decipher("", (byte) 116, 67);
                        encodedStrings[8] = ChannelTextsJ.decipher("", (byte) 116, 67);
                        encodedStrings[9] = StringDecoderA.decrypt("", (byte) 116, 66);
                        encodedStrings[10] = CipherInitErrors.reveal("", (byte) 116, 70);
                        encodedStrings[11] = StringDecoderA2.decipher("", (byte) 116, 67);
                        encodedStrings[12] = ChatStringDecoder4.unscramble("", (byte) 116, 68);
                        encodedStrings[13] = StringDecoderM.decode("", (byte) 116, 65);
                        encodedStrings[14] = AsciiStrings.decipher("", (byte) 116, 67);
                        encodedStrings[15] = StringDecoderM.unscramble("", (byte) 116, 68);
                        encodedStrings[16] = StringDecoder06.decrypt("", (byte) 116, 66);
                        encodedStrings[17] = CommandStringDecryptor.reveal("", (byte) 116, 70);
                        encodedStrings[18] = ChatStringDecoder4.decipher("", (byte) 116, 67);
                        encodedStrings[19] = CipherInitErrors.decipher("", (byte) 116, 67);
                        encodedStrings[20] = ChatStringDecoder4.decrypt("", (byte) 116, 66);
                        encodedStrings[21] = StringDecoderM.decrypt("", (byte) 116, 66);
                        encodedStrings[22] = StringDecoderF2.decode("", (byte) 116, 65);
                        encodedStrings[23] = StringDecoder29.unscramble("", (byte) 116, 68);
                        encodedStrings[24] = StringDecoderA2.unscramble("", (byte) 116, 68);
                        break;
                    case 2:
                        encodedStrings[0] = ChatStrings.reveal("", (byte) 116, 70);
                        break;
                    case 4:
                        encodedStrings[0] = CommandStringDecryptor.decrypt("", (byte) 116, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves unchanged through rethrow; since this runs in
            // the static initializer, the JVM reports a non-Error failure as
            // ExceptionInInitializerError and the class is unusable afterwards.
            throw rethrow(thrown);
        }
    }

    // Target of the string call sites (looked up by name); decodes and caches one entry of the string table
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is combined with two fixed constants to form the 64-bit DES key, so
        // each index must be requested with its matching long; another long gives another key,
        // which normally fails with BadPaddingException or yields different bytes.
        long cipherKey = key ^ 0x42L ^ 0xdc091277d3ff16c8L;
        // Decryption happens only on a cache miss; after that the stored string is returned
        // without touching the cipher. The cache is keyed by index alone, so once a slot is filled
        // the long passed on later calls has no effect.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            // If the cipher or key factory cannot be obtained, a RuntimeException is thrown with a
            // message from StringDecoderA, and the caught exception is not attached as its cause.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA.reveal("", (byte) 120, 70));
            }

            // The key is split big-endian into eight bytes: byte 0 is the top eight bits, and byte
            // i is taken by shifting left 8·i bits and then right 56. Example: 0x0102030405060708
            // gives the bytes 01, 02 and so on up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (cipherKey >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (cipherKey << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, matching the DES
            // block size. The Base64 entry at this index is decoded, decrypted and read as UTF-8.
            // A null entry or bad Base64 throws before the assignment, so the slot stays null and
            // the next call tries again.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Throws its argument unchanged while letting the compiler treat it as unchecked; the
     * RuntimeException return type only lets callers write throw rethrow(e) so flow analysis sees
     * the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // indy helper
    private static String linkText0(int index, long mask) {
        // Each linkTextN helper owns one cell of CallSiteCache.cells and works the same way: on
        // first use it links a call site through the bootstrap handle, passing a fresh lookup, a
        // name and the (int, long) to String type from callSiteType, and stores it with keep. A
        // LinkageError during linking is stored too, so later calls rethrow it instead of linking
        // again. The stored site's target is then invoked with the index and long.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(0, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the call's static type to be exactly (int, long) to String; the
            // String cast and the int and long arguments give that shape, and site() has already
            // checked that the target matches. Throwables from the target, checked ones included,
            // leave through pass unchanged.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by all linkTextN helpers. A reflective lookup
        // failure is converted by failure() into the matching LinkageError and cached, so it is
        // reported the same way on every later call; get() either returns the handle or throws the
        // stored error.
        CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatMessage.class, "", ChatMessage.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = ChatMessage.CallSiteCache.keep(1, null, ChatMessage.CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) cached.get();
    }

    // indy helper
    private static MethodType bootstrapType() {
        // The (Lookup, String, MethodType) to Object shape of bootstrapCallSite, used when the
        // bootstrap handle is looked up.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // indy helper
    private static MethodType callSiteType() {
        // The type every string call site must have, (int, long) to String, which matches both the
        // arguments each linkTextN passes and the signature of a().
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    // indy helper
    private static String linkText1(int index, long mask) {
        // Cell 2; fetches the text of EMPTY while the static initializer runs.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(2, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText2(int index, long mask) {
        // Cell 3; the leading fragment of toString.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(3, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText3(int index, long mask) {
        // Cell 4; the fragment between the component and plainText in toString.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(4, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText4(int index, long mask) {
        // Cell 5; the closing fragment of toString.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(5, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText5(int index, long mask) {
        // Cell 6; the message for a null URL in editUrl.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(6, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText6(int index, long mask) {
        // Cell 7; the message prefix for a non-component element in sendComponents.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(7, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText7(int index, long mask) {
        // Cell 8; the message prefix for a child that is not a ChatMessage in editChildren.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(8, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText8(int index, long mask) {
        // Cell 9; the JSON key for a node's text in serializeComponent.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(9, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText9(int index, long mask) {
        // Cell 10; the JSON key for a RUN_COMMAND value.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(10, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText10(int index, long mask) {
        // Cell 11; the JSON key for a SUGGEST_COMMAND value.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(11, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText11(int index, long mask) {
        // Cell 12; the JSON key for an OPEN_URL value.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(12, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText12(int index, long mask) {
        // Cell 13; the JSON key for SHOW_TEXT hover text.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(13, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText13(int index, long mask) {
        // Cell 14; the JSON key for SHOW_ITEM hover content.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(14, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText14(int index, long mask) {
        // Cell 15; the JSON key for the children array.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(15, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText15(int index, long mask) {
        // Cell 16; the message for a null command in editCommand.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(16, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText16(int index, long mask) {
        // Cell 17; the string appended to the color code before parsing in editColor, so its
        // result affects which color is picked up.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(17, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText17(int index, long mask) {
        // Cell 18; the message for null hover text in editHover.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(18);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(18, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText18(int index, long mask) {
        // Cell 19; the message for a null click action in editClickEvent.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(19);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(19, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText19(int index, long mask) {
        // Cell 20; the message for a null click value in editClickEvent.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(20);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(20, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText20(int index, long mask) {
        // Cell 21; the message prefix for a non-component argument in sendComponent.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(21);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(21, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(21, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText21(int index, long mask) {
        // Cell 22; the message for null text in editSuggest.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(22);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(22, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(22, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText22(int index, long mask) {
        // Cell 23; the message for a null hover action in editHoverEvent.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(23);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(23, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText23(int index, long mask) {
        // Cell 24; the message for null hover components in editHoverEvent.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(24);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(24, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy helper
    private static String linkText24(int index, long mask) {
        // Cell 25, the last of the 26 cells; the message for null text in editText.
        ChatMessage.CallSiteCache cached = ChatMessage.CallSiteCache.cells.get(25);
        if (cached == null) {
            try {
                cached = ChatMessage.CallSiteCache.keep(25, ChatMessage.CallSiteCache.site(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.callSiteType()), null);
            } catch (LinkageError error) {
                cached = ChatMessage.CallSiteCache.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // indy callsite cache
    private static final class CallSiteCache {
        /**
         * One slot per linked item: cell 0 for linkText0, cell 1 for the bootstrap handle, and
         * cells 2 to 25 for linkText1 to linkText24. The atomic array lets concurrent first calls
         * race without locks, and keep picks the winner.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(26);
        /**
         * Holds either the linked object or the error recorded when linking failed; in every shown
         * call exactly one of the two is non-null.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Installs the entry only if the slot is still empty, then returns whatever the slot
         * holds, so when two threads link at once both continue with the first stored entry and
         * the other result is dropped. A stored failure is never replaced, so a slot that failed
         * once stays failed.
         */
        static CallSiteCache keep(int pos, Object value, LinkageError error) {
            cells.compareAndSet(pos, null, new CallSiteCache(value, error));
            return cells.get(pos);
        }

        /**
         * Rethrows the recorded LinkageError on each call, so a failed link fails the same way
         * every time; otherwise returns the linked object.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and applies the JVM's rules for a
         * linked call site: the result must be a CallSite and its target type must equal
         * params[2], the requested type. Errors pass through unchanged; any other throwable is
         * wrapped in BootstrapMethodError, which is a LinkageError and so gets cached by the
         * callers.
         */
        static Object site(MethodHandle linker, Object... params) {
            try {
                Object made = linker.invokeWithArguments(params);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(params[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle linker, Object... params) {
            try {
                if (linker.type().parameterCount() < 2 || linker.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) params[2]).invoke(linker.invokeWithArguments(params));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError. A cause that already is a
         * LinkageError is returned as is. Otherwise the default is IncompatibleClassChangeError,
         * replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching
         * exception; those exception types are unrelated, so at most one replacement applies. The
         * new error's cause is the underlying cause when there is one, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) {
                    error = new IllegalAccessError(cause.getMessage());
                }

                if (cause instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(cause.getMessage());
                }

                if (cause instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(cause.getMessage());
                }

                error.initCause(cause.getCause() == null ? cause : cause.getCause());
                return error;
            }
        }

        /**
         * The same unchecked rethrow as the outer rethrow, letting a target's checked exceptions
         * escape linkTextN helpers that declare none.
         */
        static <L extends Throwable> RuntimeException pass(Throwable error) throws L {
            throw (L) error;
        }
    }
}
