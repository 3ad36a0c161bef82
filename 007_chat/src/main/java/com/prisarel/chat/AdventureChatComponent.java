/*
 * Wraps an Adventure Component together with a legacy-text string and offers fluent edits for
 * text, colour, hover, click and children, export to a JSON object, and static helpers that send
 * components to a Player. Every exception message, JSON key and toString piece is fetched at run
 * time through a linkedStringN helper. Each helper lazily builds a call site through bootstrap,
 * caches it in CallSiteLinkage.cells, and invokes static method a. That method decrypts one entry
 * of encryptedStrings with a key derived from its long argument and caches the plain text in
 * decryptedStrings. The static initializer must therefore assign the constants, size both arrays
 * and fill encryptedStrings before defaultInstance, which already needs a looked-up string, is
 * created.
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

import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

/**
 * Implements ChatComponent by holding an Adventure tree in rootComponent and a legacy-text mirror
 * in plainText. Each edit* override delegates to a fluent method, and those methods change this
 * instance in place and return it rather than building a new wrapper.
 */
public class AdventureChatComponent implements ChatComponent,
        Cloneable {
    /**
     * Static ints and longs are assigned once in the static initializer. They are read only as the
     * arguments handed to the linkedStringN helpers (a string id and a key seed), as boolean flags
     * compared with zero, or, for constInt18, as the start index of the child loop in serializeTo.
     */
    private static int constInt01;
    private static int constInt02;
    private static int constInt03;
    private static int constInt04;
    private static int constInt05;
    private static int constInt06;
    private static long constLong01;
    private static long constLong02;
    private static long constLong03;
    private static long constLong04;
    /**
     * The legacy-format text shown by text() and written as the top-level text by serialize. Only
     * the constructors, withText and editColor set it. Hover, click and child edits leave it
     * unchanged, so after addChildren the top-level text is still the earlier string while the
     * children are written under their own entries.
     */
    private String plainText;
    /**
     * Adventure components are immutable, so every edit stores the copy returned by the Adventure
     * call here; dropping that assignment would silently discard the edit.
     */
    private Component rootComponent;
    private static int constInt07;
    private static int constInt08;
    private static long constLong05;
    private static long constLong06;
    private static int constInt09;
    private static int constInt10;
    private static long constLong07;
    /**
     * Assigned in its declaration, so it is ready before the static block runs. It is read only as
     * the styling flag that the String constructor passes to LegacyTextUtil.toComponentStyled.
     */
    private static int constInt11 = Integer.reverse(Integer.MIN_VALUE);
    private static int constInt12;
    private static long constLong08;
    private static int constInt13;
    private static long constLong09;
    private static int constInt14;
    private static int constInt15;
    private static int constInt16;
    private static long constLong10;
    private static int constInt17;
    private static int constInt18;
    private static long constLong11;
    private static long constLong12;
    private static long constLong13;
    private static int constInt19;
    private static long constLong14;
    private static long constLong15;
    private static long constLong16;
    private static long constLong17;
    private static long constLong18;
    private static long constLong19;
    private static int constInt20;
    private static long constLong20;
    private static long constLong21;
    private static int constInt21;
    private static int constInt22;
    private static long constLong22;
    private static int constInt23;
    private static long constLong23;
    private static long constLong24;
    private static int constInt24;
    private static long constLong25;
    private static long constLong26;
    private static int constInt25;
    private static int constInt26;
    private static int constInt27;
    private static long constLong27;
    private static long constLong28;

    /**
     * Base64 cipher text for each string id. It is sized from constInt20 and filled by
     * initEncryptedStrings, and it must be filled before any call to a reads from it.
     */
    private static String[] encryptedStrings;

    private static int constInt28;
    private static long constLong29;
    private static long constLong30;
    private static long constLong31;
    private static int constInt29;
    private static long constLong32;
    private static int constInt30;
    private static int constInt31;
    private static int constInt32;
    private static long constLong33;
    private static int constInt33;
    private static long constLong34;
    /**
     * Like constInt11, this is set at declaration. It is read only in complexComponent, where it
     * decides whether the root's own events are examined.
     */
    private static int constInt34 = Integer.reverse(Integer.MIN_VALUE);
    private static int constInt35;
    private static int constInt36;
    private static long constLong35;
    private static int constInt37;
    private static int constInt38;
    private static int constInt39;

    /**
     * Plain-text cache indexed by the same ids as encryptedStrings. An entry stays null until a
     * decrypts it the first time, and later calls return the stored string without touching the
     * cipher again.
     */
    private static String[] decryptedStrings;

    /**
     * Written by initEncryptedStrings, which folds it with a fixed mask there; no other method in
     * the class reads it.
     */
    private static long cipherKeySeed;

    private static int constInt40;
    private static long constLong36;
    private static int constInt41;
    private static long constLong37;
    private static long constLong38;
    private static long constLong39;

    static {
        // The constants are assigned in a fixed order ahead of everything else, because the array
        // sizes and the linkedString0 call at the end of this block read them. Each value comes
        // either from Integer.reverse or Long.reverse, which mirror the bit order, or from a
        // rotate expression.
        constLong29 = Long.reverse(-4035225266123964416L);
        constLong35 = Long.reverse(-4035225266123964416L);
        constLong12 = Long.reverse(-757733466224805741L);
        constInt10 = Integer.reverse(-1476395008);
        constInt26 = Integer.reverse(0);
        constInt07 = Integer.reverse(1342177280);
        constLong26 = Long.reverse(4430413304506005651L);
        constLong21 = Long.reverse(-4035225266123964416L);
        constLong18 = Long.reverse(-757733466224805741L);
        constInt09 = Integer.reverse(-1610612736);
        constInt18 = Integer.reverse(0);
        constInt35 = Integer.reverse(-2013265920);
        // An expression of the form a >>> n | a << -n (or a << ~n + 1, which equals -n) is a right
        // rotation by n. Java masks an int shift distance to its low five bits, so a distance such
        // as 197 acts as 197 mod 32.
        constInt03 = 352 >>> 197 | 352 << -197;
        constLong27 = Long.reverse(4430413304506005651L);
        constLong33 = Long.reverse(4430413304506005651L);
        constInt19 = 5767168 >>> 18 | 5767168 << ~18 + 1;
        constLong01 = Long.reverse(-4035225266123964416L);
        constInt20 = 819200 >>> 143 | 819200 << ~143 + 1;
        constInt32 = 51200 >>> 11 | 51200 << ~11 + 1;
        constLong02 = Long.reverse(4430413304506005651L);
        constInt24 = 106496 >>> 205 | 106496 << -205;
        constLong05 = Long.reverse(4430413304506005651L);
        constInt16 = 268435456 >>> 188 | 268435456 << -188;
        constInt13 = 5120 >>> 200 | 5120 << -200;
        constInt06 = Integer.reverse(1073741824);
        constLong07 = Long.reverse(4430413304506005651L);
        constInt38 = Integer.reverse(0);
        constLong11 = Long.reverse(-757733466224805741L);
        constLong31 = Long.reverse(-757733466224805741L);
        constLong30 = Long.reverse(4430413304506005651L);
        constLong09 = Long.reverse(-4035225266123964416L);
        constLong08 = Long.reverse(4430413304506005651L);
        constInt36 = 144 >>> 132 | 144 << ~132 + 1;
        constLong13 = Long.reverse(-4035225266123964416L);
        constLong34 = Long.reverse(-757733466224805741L);
        constInt05 = Integer.reverse(-1);
        constInt12 = -1 >>> 176 | -1 << ~176 + 1;
        constLong15 = Long.reverse(4430413304506005651L);
        constInt04 = Integer.reverse(-268435456);
        constLong25 = Long.reverse(-757733466224805741L);
        constInt33 = 114688 >>> 78 | 114688 << ~78 + 1;
        constLong22 = Long.reverse(4430413304506005651L);
        constInt25 = 6 >>> 128 | 6 << -128;
        constLong32 = Long.reverse(-757733466224805741L);
        constInt21 = 4194304 >>> 178 | 4194304 << ~178 + 1;
        constInt22 = -1 >>> 73 | -1 << ~73 + 1;
        constLong23 = Long.reverse(-4035225266123964416L);
        constInt39 = 288 >>> 132 | 288 << -132;
        constInt17 = Integer.reverse(0);
        constLong19 = Long.reverse(4430413304506005651L);
        constInt08 = Integer.reverse(-2147483648);
        constLong37 = Long.reverse(-4035225266123964416L);
        constLong04 = Long.reverse(-757733466224805741L);
        constInt02 = 58720256 >>> 118 | 58720256 << -118;
        constLong16 = Long.reverse(-4035225266123964416L);
        constInt37 = -1 >>> 74 | -1 << ~74 + 1;
        constInt23 = 159383552 >>> 119 | 159383552 << -119;
        constInt15 = 524288 >>> 209 | 524288 << ~209 + 1;
        constInt27 = Integer.reverse(402653184);
        constLong38 = Long.reverse(-4035225266123964416L);
        constInt41 = 48234496 >>> 149 | 48234496 << -149;
        constLong17 = Long.reverse(4430413304506005651L);
        constInt14 = 1073741824 >>> 158 | 1073741824 << ~158 + 1;
        constInt30 = Integer.reverse(-1);
        constLong36 = Long.reverse(-4035225266123964416L);
        constInt40 = Integer.reverse(-2147483648);
        constInt01 = Integer.reverse(805306368);
        constLong03 = Long.reverse(-757733466224805741L);
        constInt28 = Integer.reverse(-2147483648);
        constInt29 = Integer.reverse(268435456);
        constLong06 = Long.reverse(-4035225266123964416L);
        constLong39 = Long.reverse(-4035225266123964416L);
        constLong10 = Long.reverse(4430413304506005651L);
        constLong14 = Long.reverse(-757733466224805741L);
        constInt31 = 786432 >>> 114 | 786432 << ~114 + 1;
        constLong20 = Long.reverse(-4035225266123964416L);
        constLong24 = Long.reverse(4430413304506005651L);
        constLong28 = Long.reverse(-757733466224805741L);

        // Both arrays must exist before initEncryptedStrings writes to one and a reads the other.
        // Any id passed to a must be below these lengths, or the array access throws
        // ArrayIndexOutOfBoundsException.
        decryptedStrings = new String[constInt32];
        encryptedStrings = new String[constInt20];
        // Must come before defaultInstance is built, because that construction already requests a
        // string through linkedString0 and a. An exception thrown here makes class initialisation
        // fail.
        initEncryptedStrings();

        // Built last, once both tables are ready. Its argument is string id constInt27 &
        // constInt12 with seed constLong25, resolved through cell 0 of CallSiteLinkage.
        defaultInstance = new EncryptedComponent(linkedString0(constInt27 & constInt12, constLong25));
    }

    /**
     * Validates every element before changing anything. A list containing any other ChatComponent
     * type throws IllegalArgumentException naming that element's class and leaves the tree
     * untouched. An empty list returns this unchanged.
     */
    public AdventureChatComponent addChildren(List<? extends ChatComponent> list) {
        if (!list.isEmpty()) {
            for (ChatComponent child : list) {
                if (!(child instanceof AdventureChatComponent)) {
                    throw new IllegalArgumentException(linkedString1(constInt09 & constInt37, constLong34) + child.getClass().getCanonicalName());
                }
            }
            // Adventure's children(List) sets the given list as the child list, so any earlier
            // children of the root are replaced, not appended. Each element's component() result
            // is cast to Component, which relies on the type check above.
            setRootComponent(rootComponent.children(list.stream().map(child -> (Component) child.component()).collect(Collectors.toList())));
        }
        return this;
    }

    /**
     * Keeps the component as given and derives plainText from it with LegacyTextUtil, so both
     * fields describe the same content from the start.
     */
    public AdventureChatComponent(Component component) {
        setRootComponent(component);
        plainText = LegacyTextUtil.toLegacyString(component);
    }

    /**
     * Normalises the input once and uses that one string for both fields, so text() returns the
     * normalised form rather than the raw argument. The styling flag passed to the parser comes
     * from constInt11.
     */
    public AdventureChatComponent(String text) {
        String normalizedText = TextNormalizer.normalize(text);
        setRootComponent(LegacyTextUtil.toComponentStyled(normalizedText, constInt11 != 0));
        plainText = normalizedText;
    }

    /**
     * Sets the hover event on the root node only; children keep their own hover events, and any
     * earlier hover on the root is replaced.
     */
    public <T> AdventureChatComponent withHoverEvent(HoverEventSource<T> source) {
        setRootComponent(rootComponent.hoverEvent(source));
        return this;
    }

    /**
     * Interface entry point that delegates to hoverText, so a null value fails there with
     * IllegalArgumentException.
     */
    @Override
    public ChatComponent editHover(String value) {
        return hoverText(value);
    }

    /**
     * Writes one node into response and then recurses. The text entry takes the given text, or the
     * component's legacy rendering when text is null. The click value is stored under a key chosen
     * by the click action, and hover data under keys chosen by the hover type. Children are
     * written as an array of nested objects built by this same method.
     */
    private void serializeTo(Component component, @Nullable String text, JSONObject response) {
        response.put(linkedString2(constInt07, constLong12), text != null ? text : LegacyTextUtil.toLegacyString(component));
        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            String value = clickEvent.value();
            // Only the open-URL, run-command and suggest-command actions produce an entry. Any
            // other click action leaves no click key in the JSON.
            switch (clickEvent.action()) {
                case OPEN_URL:
                    response.put(linkedString3(constInt03, constLong07 ^ constLong37), value);
                    break;
                case RUN_COMMAND:
                    response.put(linkedString4(constInt01, constLong24 ^ constLong39), value);
                    break;
                case SUGGEST_COMMAND:
                    response.put(linkedString5(constInt24, constLong32), value);
                    break;
            }
        }
        HoverEvent hoverEvent = component.hoverEvent();
        if (hoverEvent != null) {
            // Show-text hovers are stored as legacy text. Show-item hovers are stored as the item
            // key's value, the count and, when present, the NBT string. Any other hover action,
            // such as show-entity, writes nothing.
            HoverEvent.Action<?> action = hoverEvent.action();
            if (action == HoverEvent.Action.SHOW_TEXT) {
                response.put(linkedString6(constInt02, constLong19 ^ constLong21), LegacyTextUtil.toLegacyString((Component) hoverEvent.value()));
            } else if (action == HoverEvent.Action.SHOW_ITEM) {
                HoverEvent.ShowItem showItem = (HoverEvent.ShowItem) hoverEvent.value();
                // item() is an Adventure Key, and value() returns only its path part without the
                // namespace.
                response.put(linkedString7(constInt04, constLong28), showItem.item().value());
                response.put(linkedString8(constInt21, constLong02 ^ constLong16), showItem.count());
                BinaryTagHolder binaryTagHolder = showItem.nbt();
                if (binaryTagHolder != null) {
                    response.put(linkedString9(constInt35, constLong11), binaryTagHolder.string());
                }
            }
        }
        // Children are written only when there are any, so a leaf node has no children key at all.
        List<Component> children = component.children();
        if (!children.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            // The loop starts at constInt18. Each child is serialised with null text so that it
            // uses its own legacy rendering, and put(i, child) places it at the same index it has
            // in the component list, keeping the order.
            for (int i = constInt18; i < children.size(); ++i) {
                JSONObject child = new JSONObject();
                serializeTo(children.get(i), null, child);
                jsonArray.put(i, child);
            }
            response.put(linkedString10(constInt39, constLong15 ^ constLong35), jsonArray);
        }
    }

    /**
     * Object.clone copies both fields by reference. Because Adventure components and Strings are
     * immutable, later edits on the copy replace only the copy's references and leave the original
     * unchanged. The class implements Cloneable, so the catch exists only to wrap the checked
     * exception.
     */
    public AdventureChatComponent copy() {
        try {
            return (AdventureChatComponent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports whether the tree carries hover or click events anywhere hasInteractiveParts looks.
     * The flag derived from constInt34 decides whether the root's own events are checked or only
     * its descendants.
     */
    @Override
    public boolean complexComponent() {
        return hasInteractiveParts(rootComponent, constInt34 != 0);
    }

    @Override
    public ChatComponent editUrl(String value) {
        return openUrl(value);
    }

    /**
     * Rejects null with IllegalArgumentException. The URL then goes through
     * ChatTextFilter.convertSymbols before it is stored as an open-URL click, so the stored value
     * can differ from the argument.
     */
    public AdventureChatComponent openUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException(linkedString11(constInt15, constLong10 ^ constLong36));
        }
        url = ChatTextFilter.convertSymbols(url);
        return withClickAction(ClickEvent.Action.OPEN_URL, url);
    }

    /**
     * Single write point for the constructors and the fluent setters; editColor and
     * applyToLegacyText assign the field directly instead.
     */
    private void setRootComponent(Component component) {
        this.rootComponent = component;
    }

    @Override
    public String toString() {
        // Builds the string from three looked-up pieces placed around rootComponent and plainText.
        // Each piece has its own cached call site, so only the first toString call per piece pays
        // for linkage and decryption.
        return linkedString12(constInt10, constLong08 ^ constLong38) + rootComponent + linkedString13(constInt19, constLong22 ^ constLong20) + plainText + linkedString14(constInt41, constLong33 ^ constLong29);
    }

    // Resolved by name ("a") from bootstrap(), so this name must not change.
    private static String a(int id, long seed) throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {
        // Folds the caller's seed with two fixed masks. The eight key bytes below are then cut
        // from this value, most significant byte first.
        long mixedSeed = seed ^ 0x13L ^ 0xee55b1f5e838f072L;
        // Decryption runs only on the first request for an id; every later request returns the
        // cached entry directly.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // The cipher transformation and key-factory names are built from byte arrays at
                // run time. If either lookup fails, the checked exception is replaced by a
                // RuntimeException carrying a decoded message.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder.D(
                        "",
                        (byte) 43,
                        68));
            }

            // Big-endian split of the 64-bit value. Byte 0 holds bits 63 to 56. For i from 1 to 7,
            // shifting left by 8*i and then unsigned right by 56 isolates the next byte. For
            // example, 0x0102030405060708L yields bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedSeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedSeed << i * 8 >>> 56);
            }

            // DESKeySpec takes its key from the first eight bytes of keyBytes. The IV is the same
            // on every call, so the result depends only on the id's stored text and the seed.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Decodes the Base64 entry, decrypts it and reads the bytes as UTF-8. A seed that does
            // not match the entry typically shows up as BadPaddingException or as unreadable text.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    @Override
    public String text() {
        return plainText;
    }

    @Override
    public ChatComponent editText(String value) {
        return withText(value);
    }

    /**
     * Appends every argument in order to a starting component, which is a newline when broadcast
     * is true and empty otherwise; with broadcast a second newline is added at the end. A
     * non-Component argument throws IllegalArgumentException before anything is sent. An empty
     * array sends only the starting component.
     */
    public static void sendComponents(Player player, Object[] args, boolean broadcast) {
        Component component = broadcast ? Component.newline() : Component.empty();
        for (Object arg : args) {
            if (!(arg instanceof Component)) {
                throw new IllegalArgumentException(linkedString15(constInt13 & constInt22, constLong04) + arg.getClass().getCanonicalName());
            }
            component = component.append((Component) arg);
        }
        if (broadcast) {
            component = component.append(Component.newline());
        }
        player.sendMessage(component);
    }

    @Override
    public ChatComponent editColor(String color, boolean preferEditor) {
        if (preferEditor || rootComponent.color() == null) {
            rootComponent = rootComponent.color(LegacyComponentSerializer.legacySection().deserialize(color).color());
            plainText = LegacyTextUtil.toLegacyString(rootComponent);
        }
        return this;
    }

    /**
     * The second argument, when true, skips the event check on the current node and only searches
     * its children. When it is false, a node with a hover or click event returns the constInt14
     * flag at once without looking further.
     */
    private boolean hasInteractiveParts(Component component, boolean hasChild) {
        if (!hasChild && (component.hoverEvent() != null || component.clickEvent() != null)) {
            return constInt14 != 0;
        }
        // Depth-first search. anyMatch stops at the first child subtree that reports true, and a
        // node with no children yields false. The flag passed down to every child comes from
        // constInt38.
        return component.children().stream().anyMatch(component1 -> hasInteractiveParts(component1, constInt38 != 0));
    }

    @Override
    public ChatComponent editCommand(String value) {
        return runCommand(value);
    }

    /**
     * Sets cipherKeySeed, prepares a cipher in the same way as a, and fills encryptedStrings from
     * the helper decoders. With i equal to 0, the first branch writes ids 0 to 24, so the array
     * sized from constInt20 must hold at least 25 entries.
     */
    private static void initEncryptedStrings() {
        try {
            cipherKeySeed = -3954867550231208260L;
            long mixedSeed = cipherKeySeed ^ 0xee55b1f5e838f072L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedSeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedSeed << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = ChatStringDecoder2.C(
                                "",
                                (byte) 35,
                                67);
                        encryptedStrings[1] = StringDecoderD2.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[2] = ChatStringDecoder4.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[3] = StringDecoderF2.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[4] = ChannelTextsJ.D(
                                "",
                                (byte) 35,
                                68);
                        encryptedStrings[5] = ChatStringDecoder7.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[6] = StringDecoderF2.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[7] = StringDecoderC2.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[8] = MethodTypeDecoder.D(
                                "",
                                (byte) 35,
                                68);
                        encryptedStrings[9] = AliasStrings.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[10] = StringDecoder20.C(
                                "",
                                (byte) 35,
                                67);
                        encryptedStrings[11] = LogStrings.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[12] = ChatStringDecoder7.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[13] = AsciiStrings.C(
                                "",
                                (byte) 35,
                                67);
                        encryptedStrings[14] = ChatStrings.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[15] = StringDecoderD2.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[16] = ChatStringDecoder4.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[17] = StringDecoderC.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[18] = ChatStringDecoder4.D(
                                "",
                                (byte) 35,
                                68);
                        encryptedStrings[19] = ChatStringDecoder16.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[20] = DescriptorDecoder.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[21] = StringDecoderF2.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[22] = StringDecoderD.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[23] = StringDecoder20.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[24] = MethodTypeDecoder.C(
                                "",
                                (byte) 35,
                                67);
                        continue;
                    case 1:
                        encryptedStrings[0] = ChatStringDecoder19.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[1] = LogStrings.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[2] = StringTableDecoder.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[3] = BootstrapMessages.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[4] = ChatStringDecoder21.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[5] = BootstrapMessages.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[6] = BootstrapMessages.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[7] = StringDecoderC.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[8] = AnsiDecoder.C(
                                "",
                                (byte) 35,
                                67);
                        encryptedStrings[9] = StringDecoderF2.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[10] = BootstrapMessages.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[11] = AnsiDecoder.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[12] = StringDecoderF.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[13] = BootstrapErrorStrings.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[14] = ChatStringDecoder16.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[15] = BootstrapMessages.D(
                                "",
                                (byte) 35,
                                68);
                        encryptedStrings[16] = StringDecoderC.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[17] = DescriptorDecoder.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[18] = ChatStringDecoder4.A(
                                "",
                                (byte) 35,
                                65);
                        encryptedStrings[19] = StringDecoderF2.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[20] = ChatStringDecoder16.B(
                                "",
                                (byte) 35,
                                66);
                        encryptedStrings[21] = StringDecoderD2.E(
                                "",
                                (byte) 35,
                                69);
                        encryptedStrings[22] = ChatStringDecoder19.C(
                                "",
                                (byte) 35,
                                67);
                        encryptedStrings[23] = StringDecoder20.F(
                                "",
                                (byte) 35,
                                70);
                        encryptedStrings[24] = StringDecoderF.C(
                                "",
                                (byte) 35,
                                67);
                        continue;
                    case 2:
                        encryptedStrings[0] = BootstrapMessages.E(
                                "",
                                (byte) 35,
                                69);
                        continue;
                    case 4:
                        encryptedStrings[0] = ChatStringDecoder2.C(
                                "",
                                (byte) 35,
                                67);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including checked cryptographic exceptions, is rethrown unchanged
            // through rethrow. Because this runs from the static initializer, the JVM then fails
            // class initialisation, wrapping anything that is not an Error in
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Rejects null and normalises the text. The root is then rebuilt from that text and given the
     * old root's hover and click events. Colour, decorations and children of the old root are not
     * carried over, because the new root is parsed only from the text.
     */
    public AdventureChatComponent withText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(linkedString16(constInt26, constLong27 ^ constLong13));
        }
        String normalizedText = TextNormalizer.normalize(text);
        setRootComponent(((TextComponent)
                LegacyTextUtil.toComponentStyled(normalizedText, constInt40 != 0)
                        .hoverEvent((HoverEventSource) rootComponent.hoverEvent()))
                .clickEvent(rootComponent.clickEvent()));
        plainText = normalizedText;
        return this;
    }

    @Override
    public AdventureChatComponent clone() {
        return copy();
    }

    @Override
    public ChatComponent editChildren(List list) {
        return addChildren(list);
    }

    /**
     * Null throws IllegalArgumentException. Otherwise the text is parsed as legacy text, with the
     * styling flag taken from constInt08, and set as a show-text hover that replaces any earlier
     * hover. Unlike the URL and command setters, this path applies no convertSymbols pass.
     */
    public AdventureChatComponent hoverText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(linkedString17(constInt16, constLong18));
        }
        return withHoverAction(HoverEvent.Action.SHOW_TEXT, LegacyTextUtil.toComponentStyled(text, constInt08 != 0));
    }

    /**
     * Null throws IllegalArgumentException. The command then goes through
     * ChatTextFilter.convertSymbols before it is stored as a suggest-command click, which replaces
     * any earlier click event.
     */
    public AdventureChatComponent suggestCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(linkedString18(constInt06, constLong14));
        }
        command = ChatTextFilter.convertSymbols(command);
        return withClickAction(ClickEvent.Action.SUGGEST_COMMAND, command);
    }

    @Override
    public ChatComponent editSuggest(String value) {
        return suggestCommand(value);
    }

    /**
     * Checks action and value separately, so the exception message shows which one was null. The
     * pair is then turned into a HoverEvent and applied through withHoverEvent.
     */
    public <T> AdventureChatComponent withHoverAction(HoverEvent.Action<T> action, T value) {
        if (action == null) {
            throw new IllegalArgumentException(linkedString19(constInt25, constLong30 ^ constLong01));
        } else if (value == null) {
            throw new IllegalArgumentException(linkedString20(constInt33, constLong05 ^ constLong06));
        } else {
            return withHoverEvent(HoverEvent.hoverEvent(action, value));
        }
    }

    /**
     * Null throws IllegalArgumentException. The command then goes through
     * ChatTextFilter.convertSymbols and is stored as a run-command click, replacing any earlier
     * click event.
     */
    public AdventureChatComponent runCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(linkedString21(constInt31, constLong17 ^ constLong09));
        }
        command = ChatTextFilter.convertSymbols(command);
        return withClickAction(ClickEvent.Action.RUN_COMMAND, command);
    }

    /**
     * Replaces any click event on the root. Values arrive already converted from openUrl,
     * runCommand and suggestCommand, but direct callers pass them unchanged.
     */
    public AdventureChatComponent withClickAction(ClickEvent.Action action, String value) {
        if (action == null) {
            throw new IllegalArgumentException(linkedString22(constInt29 & constInt05, constLong31));
        }
        if (value == null) {
            throw new IllegalArgumentException(linkedString23(constInt36, constLong26 ^ constLong23));
        }
        setRootComponent(rootComponent.clickEvent(ClickEvent.clickEvent(action, value)));
        return this;
    }

    @Override
    public Object component() {
        return getComponent();
    }

    public Component getComponent() {
        return rootComponent;
    }

    // Bootstrap for the string call sites: binds them to the static method named "a".
    private static Object bootstrap(MethodHandles.Lookup lookup,
                                    String name,
                                    MethodType type) {
        try {
            // Looks up static method a using a descriptor decoded at run time and adapts it with
            // asType to the requested type. CallSiteLinkage.site later checks that the target's
            // type equals the type it passed in.
            return new MutableCallSite(lookup.findStatic(AdventureChatComponent.class,
                    new String(new byte[]{'a'}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderF.D(
                            "",
                            (byte) 42,
                            68),
                            AdventureChatComponent.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // A failed lookup or type adaptation becomes a RuntimeException whose message includes
            // the requested name and type, with the original exception attached as the cause.
            throw new RuntimeException(ChatStringDecoder16.D(
                    "",
                    (byte) 42,
                    68) + name + StringDecoderD2.F(
                    "",
                    (byte) 42,
                    70) + type.toString(), e);
        }
    }

    @Override
    public void serialize(JSONObject response) {
        serializeTo(rootComponent, plainText, response);
    }

    /**
     * Accepts Object so that callers need no Adventure types. Anything other than a Component
     * throws IllegalArgumentException naming its runtime class, and a null argument fails with
     * NullPointerException at getClass.
     */
    public static void sendComponent(Player player, Object component) {
        if (!(component instanceof Component)) {
            throw new IllegalArgumentException(linkedString24(constInt23 & constInt30, constLong03) + component.getClass().getCanonicalName());
        }
        player.sendMessage((Component) component);
    }

    @Override
    public ChatComponent applyToLegacyText(Function<String, String> function) {
        HoverEvent hoverEvent = rootComponent.hoverEvent();
        if (hoverEvent != null && hoverEvent.action() == HoverEvent.Action.SHOW_TEXT) {
            String applied = function.apply(LegacyTextUtil.toLegacyString((Component) hoverEvent.value()));
            rootComponent = rootComponent.hoverEvent(HoverEvent.showText(LegacyTextUtil.toComponentStyled(applied, constInt28 != 0)));
        }

        ClickEvent clickEvent = rootComponent.clickEvent();
        if (clickEvent != null) {
            String applied = function.apply(clickEvent.value());
            rootComponent = rootComponent.clickEvent(ClickEvent.clickEvent(clickEvent.action(), applied));
        }
        return this;
    }

    /**
     * The cast to the type variable is unchecked, so a checked Throwable can be thrown without a
     * throws clause. The RuntimeException return type only lets callers write throw rethrow(x) so
     * the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }

    /**
     * On first use, asks bootstrapHandle for the bootstrap method, builds an (int, long) to String
     * call site and caches it in cell 0. If linkage fails, the LinkageError is cached instead, so
     * every later call rethrows it. The other linkedStringN helpers follow the same pattern: cells
     * 2 to 25 belong to linkedString1 to linkedString24.
     */
    private static String linkedString0(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // keep stores an entry only if the slot is still empty. When two threads race,
                // both continue with whichever result was stored first.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static types to match the site type exactly, with int and long
            // in and String out through the cast; any other combination throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            // pass rethrows the throwable unchanged, so checked exceptions raised inside a reach
            // the caller without being wrapped.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Caches the bootstrap MethodHandle in cell 1. A reflective failure is converted by failure
     * into the matching LinkageError and cached, so later requests rethrow that same error instead
     * of retrying the lookup.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup()
                        .findStatic(AdventureChatComponent.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, which matches the signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes ={MethodHandles.Lookup.class, String.class,
                MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * (int, long) returning String, which matches the signature of a and of every call site. site
     * compares the built target's type with this value.
     */
    private static MethodType stringType() {
        Class<?>[] parameterTypes={int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Cell 2; supplies the message prefix used when addChildren meets a foreign child type.
     */
    private static String linkedString1(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 3; supplies the JSON key under which serializeTo writes a node's text.
     */
    private static String linkedString2(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 4; supplies the JSON key for open-URL click values.
     */
    private static String linkedString3(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 5; supplies the JSON key for run-command click values.
     */
    private static String linkedString4(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 6; supplies the JSON key for suggest-command click values.
     */
    private static String linkedString5(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 7; supplies the JSON key for show-text hover content.
     */
    private static String linkedString6(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 8; supplies the JSON key for a show-item hover's item key value.
     */
    private static String linkedString7(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 9; supplies the JSON key for a show-item hover's count.
     */
    private static String linkedString8(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 10; supplies the JSON key for a show-item hover's NBT string.
     */
    private static String linkedString9(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 11; supplies the JSON key for the array of serialised children.
     */
    private static String linkedString10(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 12; supplies the message thrown when openUrl receives null.
     */
    private static String linkedString11(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 13; supplies the piece of toString placed before rootComponent.
     */
    private static String linkedString12(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 14; supplies the piece of toString placed between rootComponent and plainText.
     */
    private static String linkedString13(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 15; supplies the piece of toString placed after plainText.
     */
    private static String linkedString14(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 16; supplies the message prefix when sendComponents meets an argument that is not a
     * Component.
     */
    private static String linkedString15(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 17; supplies the message thrown when withText receives null.
     */
    private static String linkedString16(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 18; supplies the message thrown when hoverText receives null.
     */
    private static String linkedString17(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 19; supplies the message thrown when suggestCommand receives null.
     */
    private static String linkedString18(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(19, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 20; supplies the message thrown when withHoverAction gets a null action.
     */
    private static String linkedString19(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 21; supplies the message thrown when withHoverAction gets a null value.
     */
    private static String linkedString20(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 22; supplies the message thrown when runCommand receives null.
     */
    private static String linkedString21(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(22, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 23; supplies the message thrown when withClickAction gets a null action.
     */
    private static String linkedString22(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 24; supplies the message thrown when withClickAction gets a null value.
     */
    private static String linkedString23(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(24, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 25; supplies the message prefix when sendComponent receives something that is not a
     * Component.
     */
    private static String linkedString24(int constA, long constB) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(25, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(constA, constB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Write-once record for one linkage slot, holding either the resolved object or the
     * LinkageError from resolving it, so a slot resolves at most once.
     */
    private static final class CallSiteLinkage {
        /**
         * 26 slots, matching indices 0 to 25: 0 for linkedString0, 1 for the bootstrap handle, 2
         * to 25 for linkedString1 to linkedString24.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored result wins. The method returns what is
         * actually in the slot, which may be another thread's entry rather than the one just
         * built.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached resolution failure is rethrown on every access; otherwise the cached value
            // is returned.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]. Errors pass through unchanged and any other throwable is wrapped in
         * BootstrapMethodError, a LinkageError, so the callers' LinkageError catch covers both the
         * type checks and bootstrap failures.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to its LinkageError counterpart, reusing an existing
         * LinkageError cause when there is one. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. The cause is set to the exception's own cause, or to the
         * exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow, so the linkedStringN helpers can
         * rethrow checked exceptions from a unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * Assigned at the end of the static initializer; code that reads it during class
     * initialisation, before that point, sees null.
     */
    public static final AdventureChatComponent defaultInstance;
}
