/*
 * Wraps an Adventure Component together with its legacy section-coded text, and lets callers
 * change color, text, click and hover events and children in place, with each edit returning the
 * same object so calls can be chained. serialize walks the component tree into a JSONObject, and
 * static helpers send components to a Bukkit Player. Every message and JSON key comes from a
 * 23-entry string table. initStrings fills that table during class initialization. Each lookup
 * goes through a per-site wrapper that lazily links a MutableCallSite via c, caches it in
 * Linkage.cells, and invokes a(int, long), which decrypts an entry once and caches the result. The
 * table must be filled before INSTANCE is built, because INSTANCE's text is read from entry 22.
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

public class ChatMessage implements ComponentEditor, Cloneable {

    // Keys handed to the string table lookups; every entry is read with one of these two
    private static final long PAIR_KEY = Long.reverse(-2033186770658308398L) ^ Long.reverse(-2738188573441261568L);
    private static final long SINGLE_KEY = Long.reverse(4163766316603494098L);
    /**
     * Cache of decoded table entries, keyed by index alone; a null slot means that index has not
     * been read yet.
     */
    private static String[] decryptedStrings = new String[23];
    /**
     * Base64 input for a(), filled by initStrings; its length of 23 matches the 23 distinct
     * indices (0 to 22) that the callers in this class pass.
     */
    private static String[] encryptedStrings = new String[23];
    /**
     * Set only inside initStrings, which derives the table key from it.
     */
    private static long stringKeySeed;

    /**
     * Built in the static block after initStrings, so it can only be read once the string table
     * exists.
     */
    public static final ChatMessage INSTANCE;
    /**
     * Legacy text for the root component, used by text(), by toString and as the root "text" value
     * in serialize; only the constructors, editColor and setText refresh it.
     */
    private String plainText;
    /**
     * Adventure components are immutable, so every edit replaces this reference instead of
     * changing the object it points to.
     */
    private Component component;

    static {
        // The two static arrays and both key fields are initialized before this block runs,
        // because they appear earlier in the source; initStrings has to fill encryptedStrings
        // before any lookup, including the one that builds INSTANCE below.
        initStrings();
        // Table entry 22, read with PAIR_KEY, supplies the text; this is also the first call that
        // links a call site, stored in Linkage cell 0.
        INSTANCE = new EncryptedTextComponent(instanceText(22, PAIR_KEY));
    }

    /**
     * plainText is derived from the component, so the two fields start out consistent.
     */
    public ChatMessage(Component component) {
        setComponent(component);
        this.plainText = ComponentFormatter.serialize(component);
    }

    /**
     * Colorizes first so that plainText and the parsed component both come from the same
     * section-coded string.
     */
    public ChatMessage(String text) {
        text = ChatFormatter2.colorize(text);
        setComponent(ComponentFormatter.deserialize(text, true));
        this.plainText = text;
    }

    public Component getComponent() {
        return component;
    }

    private void setComponent(Component component) {
        this.component = component;
    }

    @Override
    public ComponentEditor editChildren(List<? extends ComponentEditor> children) {
        return appendChildren(children);
    }

    @Override
    public ComponentEditor editColor(String colorTag, boolean force) {
        // Without force, an existing color wins and the call does nothing; with force, the new
        // color always replaces the old one.
        if (!force && component.color() != null) {
            return this;
        }
        // The tag is parsed as section-coded legacy text only to pull out its color; any text in
        // the tag is thrown away.
        component = component.color(LegacyComponentSerializer.legacySection().deserialize(colorTag).color());
        // plainText is re-serialized here so that text() and serialize() show the new color.
        plainText = ComponentFormatter.serialize(component);
        return this;
    }

    @Override
    public ComponentEditor editCommand(String command) {
        return runCommand(command);
    }

    @Override
    public ComponentEditor editHover(String hoverTextOrTag) {
        return showText(hoverTextOrTag);
    }

    @Override
    public ComponentEditor editSuggest(String command) {
        return suggestCommand(command);
    }

    @Override
    public ComponentEditor editText(String newText) {
        return setText(newText);
    }

    @Override
    public ComponentEditor editUrl(String url) {
        return openUrl(url);
    }

    /**
     * Adventure's children(List) replaces the current child list, so a non-empty list overwrites
     * the existing children instead of adding to them.
     */
    public ChatMessage appendChildren(List<? extends ComponentEditor> children) {
        // An empty list returns early and keeps the existing children, whereas a non-empty list
        // replaces them.
        if (children.isEmpty()) {
            return this;
        }
        // Every child is checked before anything changes, so one bad element throws and leaves the
        // component untouched.
        for (ComponentEditor child : children) {
            if (!(child instanceof ChatMessage)) {
                // The message prefix comes from table entry 5 and is followed by the offending
                // class name.
                throw new IllegalArgumentException(childTypeMessage(5, PAIR_KEY) + child.getClass().getCanonicalName());
            }
        }
        // Each child's component() returns its wrapped Adventure Component, which makes the cast
        // hold for the ChatMessage instances checked above; plainText is not refreshed here.
        setComponent(component.children(children.stream().map(c -> (Component) c.component()).collect(Collectors.toList())));
        return this;
    }

    @Override
    public ComponentEditor applyToLegacyText(Function<String, String> replacer) {
        HoverEvent hoverEvent = component.hoverEvent();
        // Only SHOW_TEXT hovers are rewritten: their Component value is turned into legacy text,
        // passed through the replacer, and parsed back into a component.
        if (hoverEvent != null && hoverEvent.action() == HoverEvent.Action.SHOW_TEXT) {
            String text = ComponentFormatter.serialize((Component) hoverEvent.value());
            String edited = replacer.apply(text);
            component = component.hoverEvent(HoverEvent.showText(ComponentFormatter.deserialize(edited, true)));
        }
        ClickEvent clickEvent = component.clickEvent();
        // Any click action is kept, and only its string value goes through the replacer, e.g. a
        // RUN_COMMAND of "/spawn" mapped by a replacer that upper-cases stays RUN_COMMAND with
        // "/SPAWN".
        if (clickEvent != null) {
            String edited = replacer.apply(clickEvent.value());
            component = component.clickEvent(ClickEvent.clickEvent(clickEvent.action(), edited));
        }
        return this;
    }

    /**
     * Object.clone copies the two fields shallowly; because the component is immutable and every
     * edit reassigns the field, later edits to the copy do not reach the original.
     */
    public ChatMessage copy() {
        try {
            return (ChatMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while this class implements Cloneable; the wrap only satisfies the
            // checked signature.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean complexComponent() {
        return hasInteractiveEvent(component, true);
    }

    private boolean hasInteractiveEvent(Component comp, boolean ignoreRoot) {
        // Example: a root with a click event and plain children gives false, while a root whose
        // grandchild has a hover event gives true.
        if (!ignoreRoot && (comp.hoverEvent() != null || comp.clickEvent() != null)) {
            return true;
        }
        // Recursion passes false, so from the first level of children down, the node's own hover
        // or click is checked before its children.
        return comp.children().stream().anyMatch(child -> hasInteractiveEvent(child, false));
    }

    /**
     * Null is rejected with a message from table entry 4; section codes in the URL are translated
     * before it is stored.
     */
    public ChatMessage openUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException(nullUrlMessage(4, SINGLE_KEY));
        }
        return setClickEvent(ClickEvent.Action.OPEN_URL, ChatTextFormatter.translateSectionCodes(url));
    }

    /**
     * Same pattern as openUrl, with the message from table entry 3 and the RUN_COMMAND action.
     */
    public ChatMessage runCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(nullCommandMessage(3, SINGLE_KEY));
        }
        return setClickEvent(ClickEvent.Action.RUN_COMMAND, ChatTextFormatter.translateSectionCodes(command));
    }

    /**
     * Same pattern with the SUGGEST_COMMAND action; the null message is table entry 2, read with
     * PAIR_KEY.
     */
    public ChatMessage suggestCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(nullSuggestMessage(2, PAIR_KEY));
        }
        return setClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ChatTextFormatter.translateSectionCodes(command));
    }

    /**
     * The type parameter ties the value to the action, so a SHOW_TEXT action must be given a
     * Component.
     */
    public <T> ChatMessage setHoverEvent(HoverEvent.Action<T> action, T value) {
        if (action == null) {
            throw new IllegalArgumentException(nullHoverActionMessage(6, SINGLE_KEY));
        }
        if (value == null) {
            throw new IllegalArgumentException(nullHoverValueMessage(7, PAIR_KEY));
        }
        // Null checks happen here rather than in setHoverSource, which does no checking of its
        // own.
        return setHoverSource(HoverEvent.hoverEvent(action, value));
    }

    public <T> ChatMessage setHoverSource(HoverEventSource<T> hoverEvent) {
        setComponent(component.hoverEvent(hoverEvent));
        return this;
    }

    /**
     * Takes the value as given, with no section-code translation; the open, run and suggest
     * helpers translate first and then call this.
     */
    public ChatMessage setClickEvent(ClickEvent.Action action, String rawValue) {
        if (action == null) {
            throw new IllegalArgumentException(nullClickActionMessage(8, SINGLE_KEY));
        }
        if (rawValue == null) {
            throw new IllegalArgumentException(nullClickValueMessage(9, PAIR_KEY));
        }
        // Replaces any earlier click event, because a component holds only one.
        setComponent(component.clickEvent(ClickEvent.clickEvent(action, rawValue)));
        return this;
    }

    /**
     * The hover text is parsed with the same legacy deserializer used for the main text, so
     * section codes in it become styling.
     */
    public ChatMessage showText(String hover) {
        if (hover == null) {
            throw new IllegalArgumentException(nullHoverTextMessage(1, SINGLE_KEY));
        }
        return setHoverEvent(HoverEvent.Action.SHOW_TEXT, ComponentFormatter.deserialize(hover, true));
    }

    @Override
    public void serialize(JSONObject target) {
        serializeComponent(component, plainText, target);
    }

    private void serializeComponent(Component comp, @Nullable String legacyText, JSONObject target) {
        // A null legacyText, which is what child calls pass, makes the text value get recomputed
        // from the component.
        target.put(textKey(10, SINGLE_KEY), legacyText != null ? legacyText : ComponentFormatter.serialize(comp));
        ClickEvent clickEvent = comp.clickEvent();
        if (clickEvent != null) {
            String value = clickEvent.value();
            // Each of the three supported click actions writes its value under its own key, taken
            // from table entries 11, 12 and 13.
            switch (clickEvent.action()) {
                case OPEN_URL: {
                    target.put(openUrlKey(11, SINGLE_KEY), value);
                    break;
                }
                case RUN_COMMAND: {
                    target.put(runCommandKey(12, SINGLE_KEY), value);
                    break;
                }
                case SUGGEST_COMMAND: {
                    target.put(suggestCommandKey(13, SINGLE_KEY), value);
                    break;
                }
                // Other click actions, such as copy to clipboard or change page, are left out of
                // the JSON.
                default: {
                    break;
                }
            }
        }
        HoverEvent hoverEvent = comp.hoverEvent();
        if (hoverEvent != null) {
            HoverEvent.Action action = hoverEvent.action();
            // SHOW_TEXT stores the hover component as legacy text under the key from entry 14.
            if (action == HoverEvent.Action.SHOW_TEXT) {
                target.put(hoverTextKey(14, SINGLE_KEY), ComponentFormatter.serialize((Component) hoverEvent.value()));
            } else if (action == HoverEvent.Action.SHOW_ITEM) {
                target.put(hoverItemKey(15, PAIR_KEY), GsonComponentSerializer.gson().serialize(comp));
            }
        }
        List<Component> children = comp.children();
        // The children key is written only when there is at least one child, so leaf nodes carry
        // no empty array.
        if (!children.isEmpty()) {
            JSONArray childArray = new JSONArray();
            for (int i = 0; i < children.size(); ++i) {
                Component child = children.get(i);
                JSONObject tag = new JSONObject();
                // Each child gets a fresh JSONObject filled by the same method, so nesting of any
                // depth maps to nested arrays.
                serializeComponent(child, null, tag);
                childArray.put(i, tag);
            }
            target.put(childrenKey(16, SINGLE_KEY), childArray);
        }
    }

    /**
     * Only Adventure Components can be sent; anything else throws with a message from table entry
     * 17. A null argument fails inside getClass with a NullPointerException instead.
     */
    public static void sendComponent(Player player, Object component) {
        if (component instanceof Component) {
            player.sendMessage((Component) component);
            return;
        }
        throw new IllegalArgumentException(componentTypeMessage(17, PAIR_KEY) + component.getClass().getCanonicalName());
    }

    /**
     * Concatenates all arguments into one message, so the player receives a single send.
     */
    public static void sendComponents(Player player, Object[] components, boolean newLine) {
        // With newLine true the message starts and ends with a newline: for components A and B it
        // is newline, A, B, newline; with false it is just A and B appended to an empty component.
        Component comp = newLine ? Component.newline() : Component.empty();
        for (Object obj : components) {
            if (obj instanceof Component) {
                comp = comp.append((Component) obj);
                continue;
            }
            // A non-Component element throws before anything is sent, so a bad element anywhere
            // blocks the whole message.
            throw new IllegalArgumentException(componentsTypeMessage(18, PAIR_KEY) + obj.getClass().getCanonicalName());
        }
        if (newLine) {
            comp = comp.append(Component.newline());
        }
        player.sendMessage(comp);
    }

    /**
     * Null is rejected with table entry 0, read with PAIR_KEY.
     */
    public ChatMessage setText(String newText) {
        if (newText == null) {
            throw new IllegalArgumentException(nullTextMessage(0, PAIR_KEY));
        }
        // The new text is colorized before parsing, matching the String constructor.
        String legacyText = ChatFormatter2.colorize(newText);
        Component newComp = ComponentFormatter.deserialize(legacyText, true);
        // Only the hover and click events carry over from the old component; its children and any
        // style not in the new text are dropped.
        if (component.hoverEvent() != null) {
            newComp = newComp.hoverEvent(component.hoverEvent());
        }
        if (component.clickEvent() != null) {
            newComp = newComp.clickEvent(component.clickEvent());
        }
        // plainText is set to the colorized input so text() matches what was parsed.
        setComponent(newComp);
        this.plainText = legacyText;
        return this;
    }

    @Override
    public String toString() {
        // Builds the result from three table entries (19, 20, 21) placed around the component's
        // own toString and plainText.
        return toStringStart(19, SINGLE_KEY) + component + toStringMiddle(20, PAIR_KEY) + plainText + toStringEnd(21, SINGLE_KEY);
    }

    @Override
    public String text() {
        // Reflects the most recent constructor, editColor or setText call, but not appendChildren
        // or applyToLegacyText.
        return plainText;
    }

    @Override
    public Object component() {
        // Returns the same reference as getComponent, typed as Object to satisfy the interface.
        return getComponent();
    }

    @Override
    public com.prisarel.chat.api.util.Component clone() {
        // Gives a shallow copy with the covariant return type that the interface expects.
        return copy();
    }

    // Decrypts the table entry at the given index on first use and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is folded with two fixed values before it becomes cipher key material.
        long mixedKey = key ^ 0x5bL ^ 0xa10869b44e91aa7bL;
        // The cache is keyed by index only, so the key matters only on the first call for an
        // index; later calls return the cached string whatever key they pass.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Both factory lookups sit in one try, so a failure in either becomes the same
                // RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (36 + 33), (byte) (60 + 23),
                        (byte) (40 + 7), (byte) (43 + 24), (byte) (63 + 3), (byte) (60 + 7), (byte) (43 + 4),
                        (byte) (2 + 78), (byte) (39 + 36), (byte) (20 + 47), (byte) (30 + 53), (byte) (47 + 6),
                        (byte) (60 + 20), (byte) (4 + 93), (byte) (69 + 31), (byte) (49 + 51), (byte) (36 + 69),
                        (byte) (38 + 72), 103}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (23 + 45), 69, (byte) (7 + 76)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(AlphaDecoder.decode("\u0158\u0165\u0164\u0127\u0167\u0163\u015e\u0167\u0172\u0161\u012e\u0163\u0169\u0163\u0177\u0133\u04ad\u04ba\u04af\u04c6\u04c7\u04c9\u04c1\u04c1\u04b3\u04c3\u04d1\u04cd\u04c5\u04d4",
                        (byte) 59, 66));
            }
            // Splits the 64-bit value big-endian into eight bytes; for 0x0102030405060708L the
            // array would be 1, 2, 3, 4, 5, 6, 7, 8.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned-right by 56 isolates byte i counting from
                // the most significant end.
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key is built from the eight bytes through
            // DESKeySpec and the key factory.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8; a missing entry or a
            // bad key throws here and leaves the slot null, so the next call tries again.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        // Later calls for the same index skip all cipher work.
        return decryptedStrings[index];
    }

    // Bootstrap that links each string call site to a(int, long)
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The name and type passed in are used only for the asType conversion and the error
            // message; the target method is looked up by its fixed name and descriptor.
            return new MutableCallSite(lookup.findStatic(ChatMessage.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BetaDecoder.unscramble("\u04b2\u04d4\u04d6\u04b6\u04da\u04f9\u04f1\u0507\u04f3\u04c2\u0500\u04f6\u0504\u04fe\u04c7\u04ec\u050e\u050d\u0505\u050b\u0505\u04da",
                    (byte) 71, 67), ChatMessage.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup failure becomes a RuntimeException whose message includes the requested
            // name and type, with the original cause attached.
            throw new RuntimeException(GammaDecoder.reveal("\u0566\u0573\u0572\u0535\u0575\u0571\u056c\u0575\u0580\u056f\u053c\u0571\u0577\u0571\u0585\u0541\u08bb\u08c8\u08bd\u08d4\u08d5\u08d7\u08cf\u08cf\u08c1\u08d1\u08df\u08db\u08d3\u08e2\u055b",
                    (byte) 71, 69) + name
                    + DeltaDecoder.decode("\u0147", (byte) 71, 66)
                    + type.toString(), e);
        }
    }

    // Fills the encrypted string table
    private static void initStrings() {
        try {
            // stringKeySeed is assigned here rather than at its declaration, so it holds its value
            // only after initStrings has run.
            stringKeySeed = 5436626648610182087L;
            // The table key uses only the seed and one constant, unlike a(), which also folds in a
            // second value.
            long key = stringKeySeed ^ 0xa10869b44e91aa7bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (62 + 6), (byte) (44 + 25), 83, 47,
                    (byte) (23 + 44), (byte) (6 + 60), (byte) (52 + 15), (byte) (29 + 18), (byte) (40 + 40),
                    (byte) (30 + 45), (byte) (31 + 36), (byte) (5 + 78), (byte) (21 + 32), (byte) (49 + 31),
                    (byte) (27 + 70), (byte) (83 + 17), (byte) (96 + 4), (byte) (100 + 5), (byte) (93 + 17),
                    (byte) (29 + 74)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (44 + 39)},
                    StandardCharsets.UTF_8));
            // Same big-endian split as in a().
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The switch picks which block of table assignments runs based on the round counter.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Each assignment stores a decoder's result in a fixed slot; a() later
                        // reads that slot as Base64, so each stored string must be valid Base64
                        // for its index.
                        encryptedStrings[0] = EpsilonDecoder.restore("\u0546\u052e\u0525\u0531\u0533\u054a\u0522\u0559\u055b\u0516\u055e\u054b\u0534\u0519\u0533\u0563\u053a\u0564\u053b\u0558\u0558\u0561\u0555\u0521\u0546\u0554\u0561\u0556\u0546\u0550\u0550\u0543",
                                (byte) 30, 70);
                        encryptedStrings[1] = ZetaDecoder.unscramble("\u047b\u0463\u045a\u0466\u0468\u047f\u0457\u048e\u0490\u044b\u0493\u0480\u0469\u044e\u0468\u0498\u046f\u0499\u0470\u048d\u048d\u0496\u048a\u0456\u047b\u0489\u0496\u048b\u047b\u0485\u0485\u0478",
                                (byte) 30, 67);
                        encryptedStrings[2] = EtaDecoder.unscramble("\u047b\u0463\u045a\u0466\u0468\u047f\u0457\u048e\u0490\u044b\u0493\u0480\u0469\u044e\u0468\u0498\u046f\u0499\u0470\u048d\u048d\u0496\u048a\u0456\u047b\u0489\u0496\u048b\u047b\u0485\u0485\u0478",
                                (byte) 30, 67);
                        encryptedStrings[3] = ThetaDecoder.unwrap("\u0456\u0489\u046a\u0455\u0485\u0460\u0482\u0460\u0450\u0466\u0466\u046b\u0452\u0494\u0496\u0491\u0485\u0459\u0491\u047c\u0479\u049d\u0472\u048a\u048d\u0470\u047e\u049e\u0497\u0460\u0477\u0495",
                                (byte) 30, 68);
                        encryptedStrings[4] = IotaDecoder.unwrap("\u0487\u0476\u045d\u0447\u0457\u045c\u048d\u047e\u046a\u0450\u048a\u048f\u0467\u048a\u0448\u046c\u0483\u0454\u0452\u049c\u0467\u047a\u049c\u0494\u0495\u047f\u046f\u045e\u046f\u0482\u0480\u0464",
                                (byte) 30, 68);
                        encryptedStrings[5] = KappaDecoder.unmask("\u00ff\u0106\u0130\u0116\u012e\u0102\u012f\u010d\u00f7\u0112\u0129\u012a\u010f\u012f\u0134\u0100\u013b\u011d\u0133\u0135\u0107\u0139\u0143\u0109\u0117\u00ff\u0121\u0121\u0138\u013d\u014e\u014b\u0145\u0150\u0115\u0125\u0112\u0135\u013a\u0118\u0154\u0135\u013b\u0116\u0117\u0158\u0118\u014f\u015e\u0131\u012f\u013b\u015c\u0135\u013e\u016b\u013e\u0162\u014f\u015c\u0149\u0139\u0163\u013b\u0175\u013e\u0170\u0155\u0170\u0153\u0150\u0168\u0169\u0145\u0173\u0168\u015e\u015d\u0142\u0158\u015f\u017d\u016f\u0173\u0179\u017b\u0181\u0157\u0169\u017c\u015d\u0185\u0180\u016f\u0173\u018c",
                                (byte) 30, 65);
                        encryptedStrings[6] = LambdaDecoder.decode("\u0111\u0122\u0101\u00ef\u0109\u0128\u00f8\u0129\u00f6\u010b\u013e\u0131\u0140\u0135\u010d\u0116\u010e\u0113\u0136\u0122\u0126\u0131\u013d\u0143\u010b\u0117\u014d\u0146\u010f\u0122\u010d\u0153\u012f\u0144\u0124\u012d\u0128\u0128\u0135\u012e\u013d\u0118\u012e\u0123",
                                (byte) 30, 66);
                        encryptedStrings[7] = MuDecoder.restore("\u0524\u054c\u0530\u0520\u0515\u0517\u0548\u051a\u0529\u0515\u0535\u0553\u0527\u054c\u0533\u0557\u0553\u0553\u0562\u0562\u053f\u0520\u055b\u0532\u0535\u0539\u0536\u0558\u054b\u053e\u055e\u053b\u0550\u054d\u0546\u052e\u0529\u0576\u0575\u0538\u0544\u054c\u0538\u0542",
                                (byte) 30, 70);
                        encryptedStrings[8] = NuDecoder.restore("\u051f\u054f\u0547\u050c\u054c\u0557\u0528\u0557\u0543\u0529\u0559\u051b\u0535\u0520\u055e\u0541\u054b\u0563\u051e\u0565\u0531\u055c\u055d\u0536\u0543\u0568\u054a\u0527\u055b\u056c\u0527\u056e\u0547\u055e\u0572\u0551\u0550\u054a\u0545\u054a\u056c\u0578\u0567\u0542",
                                (byte) 30, 70);
                        encryptedStrings[9] = GammaDecoder.unscramble("\u0479\u0474\u0486\u0484\u0442\u0466\u0464\u047f\u0481\u044b\u047e\u0486\u048d\u0476\u0483\u047f\u0495\u0489\u048f\u0476\u0498\u0472\u048a\u0475\u0481\u0459\u0493\u045f\u046f\u0495\u045f\u0466\u0460\u0499\u0493\u0473\u0484\u0486\u04aa\u049c\u0466\u049b\u047a\u0477",
                                (byte) 30, 67);
                        encryptedStrings[10] = GammaDecoder.decode("\u0131\u011f\u0131\u0108\u0117\u0126\u010e\u0139\u012b\u0111\u0116\u0103",
                                (byte) 30, 66);
                        encryptedStrings[11] = EtaDecoder.decode("\u010f\u0131\u0103\u012d\u0106\u012c\u0132\u010c\u00f3\u011e\u010a\u0103",
                                (byte) 30, 66);
                        encryptedStrings[12] = XiDecoder.unscramble("\u047b\u047f\u0485\u0469\u044c\u0486\u048f\u0470\u044f\u0485\u048c\u0457",
                                (byte) 30, 67);
                        encryptedStrings[13] = OmicronDecoder.decode("\u0114\u0129\u00ee\u0115\u00ee\u0106\u0135\u00f2\u0125\u010f\u0128\u0103",
                                (byte) 30, 66);
                        encryptedStrings[14] = MuDecoder.reveal("\u0545\u0549\u0525\u0508\u0516\u0542\u0554\u0519\u055c\u0556\u0539\u0522",
                                (byte) 30, 69);
                        encryptedStrings[15] = PiDecoder.decode("\u00fd\u0115\u0130\u00f3\u0118\u0122\u0134\u0103\u00f8\u0128\u011b\u0111\u0138\u010f\u0116\u0142\u012c\u0112\u012e\u0113\u0149\u0111\u010e\u010f",
                                (byte) 30, 66);
                        encryptedStrings[16] = RhoDecoder.unmask("\u0120\u00eb\u00ff\u0125\u0122\u0103\u013b\u0133\u0134\u0111\u0111\u0116\u0108\u0134\u0131\u013e\u0136\u013c\u0105\u0121\u0140\u0111\u010e\u010f",
                                (byte) 30, 65);
                        encryptedStrings[17] = ZetaDecoder.decode("\u011f\u011e\u012e\u0132\u0109\u00f3\u00fa\u010e\u0138\u0108\u0113\u010b\u00fd\u0122\u0101\u0103\u0114\u011d\u0120\u0138\u011a\u0136\u0100\u0102\u0125\u0136\u010e\u0101\u0141\u014c\u0150\u0140\u011d\u0151\u0128\u012a\u0138\u0145\u0113\u0134\u0156\u014a\u0115\u0123",
                                (byte) 30, 66);
                        encryptedStrings[18] = EpsilonDecoder.unscramble("\u0473\u0472\u0482\u0486\u045d\u0447\u044e\u0462\u048c\u045c\u0467\u045f\u0451\u0476\u0455\u0457\u0468\u0471\u0474\u048c\u046e\u048a\u0454\u0456\u0479\u048a\u0462\u0455\u0495\u04a0\u04a4\u0494\u0471\u04a5\u047c\u047e\u048c\u0499\u0467\u0488\u04aa\u049e\u0469\u0477",
                                (byte) 30, 67);
                        encryptedStrings[19] = MuDecoder.restore("\u0525\u052b\u0522\u0526\u0537\u0542\u0524\u0529\u0553\u0536\u0519\u054d\u0553\u052c\u0556\u054e\u0550\u0553\u0559\u0547\u0546\u0540\u053c\u0535\u0558\u053d\u053c\u056e\u054b\u0561\u055b\u0568\u054c\u0562\u052f\u0531\u0554\u0530\u054e\u0535\u0573\u0568\u0534\u0542",
                                (byte) 30, 70);
                        encryptedStrings[20] = SigmaDecoder.restore("\u0533\u0510\u0535\u0528\u054d\u0534\u0526\u0532\u055a\u051a\u0547\u0535\u0554\u051e\u0519\u0540\u052d\u0531\u0538\u0534\u0536\u0530\u052d\u052e",
                                (byte) 30, 70);
                        encryptedStrings[21] = PiDecoder.restore("\u050c\u054b\u0528\u0546\u0533\u052a\u0526\u0522\u055b\u0550\u0525\u0522",
                                (byte) 30, 70);
                        encryptedStrings[22] = SigmaDecoder.unmask("\u0120\u00f4\u0100\u010d\u0133\u0128\u0118\u010c\u010e\u0114\u013c\u0103",
                                (byte) 30, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = RhoDecoder.unscramble("\u047b\u0463\u045a\u0466\u0468\u047f\u0457\u048e\u0490\u044b\u0493\u0480\u0469\u044e\u0468\u0498\u046f\u0499\u0470\u048d\u048d\u0497\u0454\u0458\u049e\u0472\u0458\u0496\u0494\u0462\u0493\u0470\u04a9\u04a7\u0492\u04a2\u0499\u049f\u046e\u0478\u0483\u046e\u0486\u0477",
                                (byte) 30, 67);
                        encryptedStrings[1] = LambdaDecoder.unwrap("\u047b\u0463\u045a\u0466\u0468\u047f\u0457\u048e\u0490\u044b\u0493\u0480\u0469\u044e\u0468\u0498\u046f\u0499\u0470\u048d\u048d\u0497\u045a\u045f\u048e\u0480\u049a\u0455\u045c\u0498\u0484\u047a\u0476\u0465\u047c\u04a6\u0462\u0465\u0469\u047c\u04a5\u04ad\u04a4\u0477",
                                (byte) 30, 68);
                        encryptedStrings[2] = EpsilonDecoder.unscramble("\u047b\u0463\u045a\u0466\u0468\u047f\u0457\u048e\u0490\u044b\u0493\u0480\u0469\u044e\u0468\u0498\u046f\u0499\u0470\u048d\u048d\u0491\u0495\u045a\u0457\u0499\u04a1\u046e\u049a\u046f\u04a7\u047f\u047f\u0462\u0495\u0485\u047e\u0484\u048e\u049a\u0491\u0483\u0486\u0477",
                                (byte) 30, 67);
                        encryptedStrings[3] = PiDecoder.decode("\u0102\u0135\u0116\u0101\u0131\u010c\u012e\u010c\u00fc\u0112\u0112\u0117\u00fe\u0140\u0142\u013d\u0131\u0105\u013d\u0128\u0125\u0107\u0114\u012a\u0146\u0121\u0106\u011f\u0109\u013e\u014b\u0147\u0143\u0120\u012d\u0148\u0116\u0133\u0133\u0112\u0135\u0148\u0119\u0123",
                                (byte) 30, 66);
                        encryptedStrings[4] = PiDecoder.reveal("\u0552\u0541\u0528\u0512\u0522\u0527\u0558\u0549\u0535\u051b\u0555\u055a\u0532\u0555\u0513\u0537\u054e\u051f\u051d\u0567\u0532\u0543\u0549\u0546\u0563\u0555\u056c\u056f\u0548\u0542\u055f\u0528",
                                (byte) 30, 69);
                        encryptedStrings[5] = TauDecoder.unwrap("\u0453\u045a\u0484\u046a\u0482\u0456\u0483\u0461\u044b\u0466\u047d\u047e\u0463\u0483\u0488\u0454\u048f\u0471\u0487\u0489\u045b\u048d\u0497\u045d\u046b\u0453\u0475\u0475\u048c\u0491\u04a2\u049f\u0499\u04a4\u0469\u0479\u0466\u0489\u048e\u046c\u04a8\u0489\u048f\u046a\u046b\u04ac\u046c\u04a3\u04b2\u0485\u0483\u048f\u04b0\u0489\u0492\u04bf\u0492\u04b6\u04a3\u04b0\u049d\u048d\u04b7\u048f\u04c9\u0492\u04c4\u04a9\u04c4\u04a7\u04a4\u04bc\u04bd\u0499\u04c7\u04bc\u04b2\u04b1\u0496\u04ac\u04b3\u04d1\u04c3\u04c7\u04cd\u04d0\u04db\u04b6\u049f\u04d5\u04d3\u04b5\u04b7\u04db\u04e4\u04a3",
                                (byte) 30, 68);
                        encryptedStrings[6] = UpsilonDecoder.unscramble("\u0465\u0476\u0455\u0443\u045d\u047c\u044c\u047d\u044a\u045f\u0492\u0485\u0494\u0489\u0461\u046a\u0462\u0467\u048a\u0476\u047a\u0485\u0491\u0497\u045f\u046b\u04a1\u049a\u0463\u0476\u0461\u04a7\u0460\u0494\u0476\u0486\u0485\u049c\u048c\u04af\u0488\u049a\u0486\u0477",
                                (byte) 30, 67);
                        encryptedStrings[7] = ThetaDecoder.reveal("\u0524\u054c\u0530\u0520\u0515\u0517\u0548\u051a\u0529\u0515\u0535\u0553\u0527\u054c\u0533\u0557\u0553\u0553\u0562\u0562\u053f\u0520\u055b\u0532\u0535\u0539\u0536\u0558\u054b\u053e\u055e\u053b\u0571\u0552\u0554\u0570\u052d\u0576\u0550\u0543\u0567\u0547\u057b\u0542",
                                (byte) 30, 69);
                        encryptedStrings[8] = RhoDecoder.unwrap("\u0454\u0484\u047c\u0441\u0481\u048c\u045d\u048c\u0478\u045e\u048e\u0450\u046a\u0455\u0493\u0476\u0480\u0498\u0453\u049a\u0466\u0491\u0492\u046b\u0478\u049d\u047f\u045c\u0490\u04a1\u045c\u04a3\u04a3\u0474\u04a1\u0495\u048a\u047b\u048e\u046c\u0468\u048b\u0482\u0477",
                                (byte) 30, 68);
                        encryptedStrings[9] = PhiDecoder.unmask("\u0125\u0120\u0132\u0130\u00ee\u0112\u0110\u012b\u012d\u00f7\u012a\u0132\u0139\u0122\u012f\u012b\u0141\u0135\u013b\u0122\u0144\u011e\u0136\u0121\u012d\u0105\u013f\u010b\u011b\u0141\u010b\u0112\u0131\u0124\u010d\u0157\u0127\u014e\u0139\u0124\u013c\u0115\u0119\u0123",
                                (byte) 30, 65);
                        encryptedStrings[10] = BetaDecoder.reveal("\u053d\u053d\u0522\u052e\u0509\u0552\u0543\u0510\u052c\u0516\u0557\u0522",
                                (byte) 30, 69);
                        encryptedStrings[11] = ChiDecoder.unscramble("\u0482\u0489\u0446\u0467\u047b\u047c\u046b\u048b\u0465\u0467\u047c\u0457",
                                (byte) 30, 67);
                        encryptedStrings[12] = SigmaDecoder.reveal("\u052a\u050f\u0546\u0542\u0527\u0525\u0513\u0514\u0529\u0538\u0514\u0546\u0533\u054d\u052c\u0560\u053e\u0551\u053c\u0524\u053c\u0556\u052d\u052e",
                                (byte) 30, 69);
                        encryptedStrings[13] = EpsilonDecoder.unwrap("\u0454\u0440\u0466\u0478\u0484\u044c\u048f\u0468\u045c\u0450\u047a\u0465\u0470\u0476\u0471\u0495\u048e\u049a\u0466\u0469\u0455\u048b\u0462\u0463",
                                (byte) 30, 68);
                        encryptedStrings[14] = PsiDecoder.unwrap("\u0482\u0445\u0481\u0464\u0448\u0479\u0463\u045f\u045c\u0448\u0482\u0492\u048d\u0470\u047e\u0497\u044f\u0462\u044c\u0459\u049a\u0465\u0462\u0463",
                                (byte) 30, 68);
                        encryptedStrings[15] = DeltaDecoder.decode("\u00fd\u0115\u0130\u00f3\u0118\u0122\u0134\u0103\u00f8\u0128\u011b\u011b\u0141\u0115\u010b\u013d\u012e\u010d\u011f\u0146\u011b\u0147\u010e\u010f",
                                (byte) 30, 66);
                        encryptedStrings[16] = XiDecoder.decode("\u0120\u00eb\u00ff\u0125\u0122\u0103\u013b\u0133\u0134\u0111\u010e\u00fb\u00f7\u012f\u00f4\u00f9\u011d\u0133\u0112\u013b\u0137\u0121\u010e\u010f",
                                (byte) 30, 66);
                        encryptedStrings[17] = SigmaDecoder.reveal("\u053e\u053d\u054d\u0551\u0528\u0512\u0519\u052d\u0557\u0527\u0532\u052a\u051c\u0541\u0520\u0522\u0533\u053c\u053f\u0557\u0539\u0555\u051f\u0521\u0544\u0555\u052d\u0520\u0560\u056b\u056f\u055f\u0532\u0567\u0553\u0533\u0563\u0559\u0549\u0567\u054e\u056c\u0545\u0542",
                                (byte) 30, 69);
                        encryptedStrings[18] = ChiDecoder.unmask("\u011f\u011e\u012e\u0132\u0109\u00f3\u00fa\u010e\u0138\u0108\u0113\u010b\u00fd\u0122\u0101\u0103\u0114\u011d\u0120\u0138\u011a\u0136\u0100\u0102\u0125\u0136\u010e\u0101\u0141\u014c\u0150\u0140\u010f\u0146\u0114\u0116\u0112\u0147\u0159\u015c\u0133\u0116\u011d\u0123",
                                (byte) 30, 65);
                        encryptedStrings[19] = KappaDecoder.restore("\u0525\u052b\u0522\u0526\u0537\u0542\u0524\u0529\u0553\u0536\u0519\u054d\u0553\u052c\u0556\u054e\u0550\u0553\u0559\u0547\u0546\u0540\u053c\u0535\u0558\u053d\u053c\u056e\u054b\u0561\u055b\u0568\u056d\u052f\u053e\u0546\u0576\u0578\u0554\u0550\u0536\u054b\u054b\u0547\u054c\u057b\u0582\u0572\u054d\u0584\u053f\u0573\u0576\u0576\u054d\u054e",
                                (byte) 30, 70);
                        encryptedStrings[20] = AlphaDecoder.reveal("\u0533\u0510\u0535\u0528\u054d\u0534\u0526\u0532\u055a\u051a\u054a\u0556\u051d\u054b\u053f\u0540\u055b\u0531\u0556\u0518\u0564\u053f\u0561\u0525\u0566\u0559\u054c\u053a\u0564\u052c\u0564\u053d",
                                (byte) 30, 69);
                        encryptedStrings[21] = OmegaDecoder.decode("\u0101\u0127\u0134\u0118\u0139\u00f9\u0114\u00ed\u0111\u010d\u00f9\u0103",
                                (byte) 30, 66);
                        encryptedStrings[22] = ThetaDecoder.restore("\u0540\u052d\u051f\u0547\u0529\u0537\u0524\u0547\u0538\u0517\u052d\u0522",
                                (byte) 30, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = PsiDecoder.decode("\u00f0\u0124\u0114\u00ef\u010f\u0128\u0107\u00fb\u0104\u00ef\u0111\u0111\u011c\u00f7\u0118\u0141\u00fd\u0112\u0118\u013f\u0143\u0121\u010e\u010f",
                                (byte) 30, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = ThetaDecoder.unscramble("\u0475\u0464\u0443\u0441\u047f\u0444\u044d\u0449\u0468\u0480\u0481\u0480\u0466\u0465\u044d\u044f\u0465\u044b\u0464\u0465\u0484\u0465\u0462\u0463",
                                (byte) 30, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is thrown on unchanged through rethrow, so class
            // initialization fails with the original exception wrapped by the JVM in
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Type erasure makes the cast to T unchecked, so a checked Throwable escapes without being
     * declared; the RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String instanceText(int index, long key) {
        // Cell 0 holds this site's call site; after the first successful link, later calls skip
        // bootstrapping.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site runs the bootstrap with a lookup, a name and the (int, long) String
                // type, and checks that the returned call site's target has exactly that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                // A link failure is stored too, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to be (int, long) String exactly; the cast and the
            // argument types give that shape, and site has already checked the target against it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Exceptions from a(), including checked cipher exceptions, pass through unchanged via
            // pass.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c, shared by every call-site wrapper.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The handle's type must match bootstrapType, which is (Lookup, String,
                // MethodType) Object, the shape c declares.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatMessage.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted to the matching LinkageError so it can be
                // stored and rethrown like other link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error when lookup failed, so every wrapper fails the same way.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The parameter list matches c's signature, so findStatic resolves it.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // The type of a(int, long); site compares each call site's target against it, and
        // invokeExact relies on that match.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2; its only caller passes table index 5, the prefix for a rejected child type.
     */
    private static String childTypeMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; appendChildren's sibling suggestCommand calls it with index 2.
     */
    private static String nullSuggestMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; sendComponents calls it with index 18.
     */
    private static String componentsTypeMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; setHoverEvent calls it with index 6 when the action is null.
     */
    private static String nullHoverActionMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; setHoverEvent calls it with index 7 when the value is null.
     */
    private static String nullHoverValueMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; setText calls it with index 0.
     */
    private static String nullTextMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; openUrl calls it with index 4.
     */
    private static String nullUrlMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; runCommand calls it with index 3.
     */
    private static String nullCommandMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; showText calls it with index 1.
     */
    private static String nullHoverTextMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; serializeComponent uses index 10 as the JSON key for the text.
     */
    private static String textKey(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; index 11, the key for OPEN_URL values.
     */
    private static String openUrlKey(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; index 12, the key for RUN_COMMAND values.
     */
    private static String runCommandKey(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; index 13, the key for SUGGEST_COMMAND values.
     */
    private static String suggestCommandKey(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; index 14, the key for SHOW_TEXT hover text.
     */
    private static String hoverTextKey(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; index 15, the key for SHOW_ITEM hover JSON.
     */
    private static String hoverItemKey(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; index 16, the key for the children array.
     */
    private static String childrenKey(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; toString passes index 19 for the text before the component.
     */
    private static String toStringStart(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; toString passes index 20 for the text between component and plainText.
     */
    private static String toStringMiddle(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; toString passes index 21 for the closing text.
     */
    private static String toStringEnd(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; setClickEvent calls it with index 8 when the action is null.
     */
    private static String nullClickActionMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; setClickEvent calls it with index 9 when the value is null.
     */
    private static String nullClickValueMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; sendComponent calls it with index 17.
     */
    private static String componentTypeMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call site or handle, together with the error if linking failed
    private static final class Linkage {
        /**
         * Twenty-four slots: cell 1 holds the bootstrap handle, and cells 0 and 2 to 23 each hold
         * one lookup method's call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(24);
        final Object value;
        final LinkageError error;

        /**
         * Exactly one of value or error is meaningful: a stored error makes get() throw regardless
         * of value.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored; a thread that loses a race gets the
            // winner's entry from the read that follows.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Throwing the cached error keeps a failed link failing the same way on every call.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and type, so arguments[2] is the MethodType that the
         * target must match.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap result that is not a CallSite is rejected; the ClassCastException is
                // then wrapped as a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requires exact type equality, so a target that would only fit after conversion
                // still fails here.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two parameters with a Lookup first before invoking the
                // bootstrap.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Calls the bootstrap, then passes the result through an identity handle typed to
                // the class in arguments[2], which casts it to that class.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already sitting in the cause is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError, replaced below for the three reflective
            // exceptions that have a direct error counterpart.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause if it has one, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so failures from a() reach callers with
         * their original type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
