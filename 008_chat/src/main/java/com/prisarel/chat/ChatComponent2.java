/*
 * Wraps an Adventure Component together with a cached plain-text form and offers chainable edits
 * for text, colour, hover, click and children, plus helpers that send components to a Bukkit
 * Player and write a component tree into a JSONObject. Each edit assigns a new component to the
 * instance field and returns this, so one object is changed in place across a chain. Exception
 * messages, JSON keys and the toString pieces come from the decryptStringN helpers. Each helper
 * links one cached call site per slot through bootstrapHandle and bootstrap to the static method
 * a. That method turns Base64 text held in encryptedStrings into a string and caches it in
 * decryptedStrings. The static initializer sets the flags, keys and both arrays and calls
 * initEncryptedStrings before EMPTY is built, because building EMPTY already goes through that
 * string path.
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

/**
 * Instances are mutable: every with/edit method replaces the component field and returns the same
 * object, so a caller that needs the old state must call duplicate before editing.
 */
public class ChatComponent2 implements EditableComponent, Cloneable {

    /**
     * Assigned as the last step of the static initializer, once the string tables exist that its
     * text is read from.
     */
    public static final ChatComponent2 EMPTY;
    /**
     * Only whether this is nonzero matters; the String constructor passes that boolean to
     * ComponentFormatter.deserialize2. Every other int flag below is used the same way.
     */
    private static int legacyFlag = 4194304 >>> 118 | 4194304 << ~118 + 1;
    private static int legacyStripFlag;
    private static int preserveFlag;
    private static int complexFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int zeroOffset;
    private static int nullMaskH;
    private static int nullMaskX;
    private static int interactiveFlag;
    private static int maskI;
    private static int nestedFlag;
    private static int tailOffset;
    private static int flagUnderline;
    private static int suggestShift;
    private static int urlMask;
    private static int rangeStartA;
    private static int suggestOffset;
    private static int clickMask;
    private static int bufferSize;
    private static int cacheSize;
    private static int hoverOffsetB;
    private static int textOffsetG;
    private static int siteOffsetJ;
    private static int jsonOffset;
    private static int siteOffsetO;
    private static int clickOffset;
    private static int loopStartF;
    private static int eventOffset;
    private static int shapeOffset;
    private static int loopStart;
    private static int hoverMask;
    private static int actionOffset;
    private static int colorMask;
    private static int colorOffset;
    private static int jsonKeyOffset;
    private static int commandOffset;
    private static int hoverMaskB;
    private static int hoverShift;
    private static int childOffsetBd;
    private static int childOffsetBb;
    /**
     * Base64 input for a, one entry per index, filled by initEncryptedStrings; a reads an entry
     * only while its matching decryptedStrings slot is still null.
     */
    private static String[] encryptedStrings;
    /**
     * The current Adventure component; edits never change it in place but assign the result of
     * Adventure's with-style methods back to this field.
     */
    private Component component;
    /**
     * Cache parallel to encryptedStrings: a null slot means index not yet decoded, a non-null slot
     * is returned as is by a.
     */
    private static String[] decryptedStrings;
    /**
     * Legacy-formatted text of the component, returned by text() and written as the top-level text
     * by serialize; only the constructors, editColor and withText refresh it, so hover, click and
     * child edits leave it unchanged.
     */
    private String plainText;
    /**
     * The long seeds below are either passed directly or XORed in pairs at the call sites to form
     * the key argument that a receives.
     */
    private static long seedLowA;
    private static long seedLowD;
    private static long seedLowM;
    private static long seedLowB;
    private static long seedLowE;
    private static long seedLowF;
    private static long seedLowC;
    private static long seedHighQ;
    private static long seedHighV;
    private static long seedHighN;
    private static long seedHighY;
    private static long seedHighBl;
    private static long seedHighF;
    private static long seedLowAb;
    private static long seedLowAg;
    private static long seedHighZ;
    private static long seedHighAk;
    private static long seedHighAh;
    private static long seedLowBh;
    private static long seedLowAs;
    private static long seedHighAn;
    private static long seedLowAz;
    private static long seedLowBc;
    private static long seedHighAt;
    private static long seedLowBe;
    private static long seedHighBi;
    private static long seedLowBp;
    private static long seedHighAc;
    private static long hoverOffset;
    private static long seedLowBk;
    private static long seedLowAq;
    private static long lateSeedHigh;
    private static long seedLowAm;
    private static long seedLowBv;
    private static long decryptKey;
    private static long seedLowAe;

    /**
     * Returns a shallow copy through duplicate, so the copy starts with the same component
     * reference and plainText, but later edits on either object only reassign that object's own
     * fields.
     */
    @Override
    public com.prisarel.chat.api.util.Component cloneComponent() {
        return duplicate();
    }

    @Override
    public EditableComponent editHover(String hover) {
        return showText(hover);
    }

    /**
     * Walks the tree depth first: when not nested and this node has a hover or click event, the
     * answer is interactiveFlag's nonzero-ness; otherwise the children are searched with
     * nestedFlag as the nested argument, and a leaf with no children yields false.
     */
    private boolean containsInteractive(Component component, boolean nested) {
        if (!nested && (component.hoverEvent() != null || component.clickEvent() != null)) {
            return interactiveFlag != 0;
        }
        // anyMatch stops at the first child whose subtree reports true; an empty child list gives
        // false.
        return component.children().stream().anyMatch(child -> containsInteractive(child, nestedFlag != 0));
    }

    @Override
    public String text() {
        return plainText;
    }

    /**
     * plainText is derived from the given component via ComponentFormatter.serialize, so text()
     * reflects the component's own formatting rather than any caller string.
     */
    public ChatComponent2(Component component) {
        setComponent(component);
        this.plainText = ComponentFormatter.serialize(component);
    }

    @Override
    public EditableComponent editText(String text) {
        return withText(text);
    }

    /**
     * With force false an already coloured component is left alone and returned; with force true
     * the colour is always overwritten.
     */
    @Override
    public EditableComponent editColor(String color, boolean force) {
        if (!force && component.color() != null) {
            return this;
        }
        // The colour is taken from the legacy section-sign parse of the string, so an input like a
        // section sign followed by a colour code yields that colour; the result's colour may be
        // null, which then clears the component's colour.
        component = component.color(LegacyComponentSerializer.legacySection().deserialize(color).color());
        // plainText is rebuilt here because the legacy serialized form includes colour codes.
        plainText = ComponentFormatter.serialize(component);
        return this;
    }

    @Override
    public EditableComponent editSuggest(String message) {
        return suggestCommand(message);
    }

    public Component getComponent() {
        return component;
    }

    @Override
    public Object component() {
        return getComponent();
    }

    /**
     * Sets a SUGGEST_COMMAND click event; the command is passed through EventValueEncoder.encode
     * before being stored, and null is rejected before any change.
     */
    public ChatComponent2 suggestCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(decryptString8(suggestShift, seedLowM ^ seedHighN));
        }
        return withClickEvent(ClickEvent.Action.SUGGEST_COMMAND, EventValueEncoder.encode(command));
    }

    /**
     * Strips the text with ColorCodeStripper first, then parses the stripped text; plainText keeps
     * the stripped string, not a re-serialization of the parsed component.
     */
    public ChatComponent2(String text) {
        String clean = ColorCodeStripper.strip(text);
        setComponent(ComponentFormatter.deserialize2(clean, legacyFlag != 0));
        plainText = clean;
    }

    @Override
    public EditableComponent editCommand(String command) {
        return runCommand(command);
    }

    private void setComponent(Component component) {
        this.component = component;
    }

    /**
     * Same as suggestCommand but with RUN_COMMAND; null is rejected before the component is
     * touched.
     */
    public ChatComponent2 runCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(decryptString20(rangeStartA, seedLowB ^ seedHighQ));
        }
        return withClickEvent(ClickEvent.Action.RUN_COMMAND, EventValueEncoder.encode(command));
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    /**
     * Writes this component's tree into the given object, using the cached plainText as the
     * top-level text.
     */
    @Override
    public void serialize(JSONObject object) {
        serializeComponent(component, plainText, object);
    }

    /**
     * Runs the function over the hover text and the click value only; the main text and plainText
     * stay as they were, and a hover of any action other than SHOW_TEXT is left unchanged.
     */
    @Override
    public EditableComponent applyToLegacyText(Function<String, String> function) {
        HoverEvent hoverEvent = component.hoverEvent();
        if (hoverEvent != null && hoverEvent.action() == HoverEvent.Action.SHOW_TEXT) {
            // The hover component is turned into legacy text for the function and parsed back
            // afterwards, so the function sees and returns legacy-formatted strings.
            String result = function.apply(ComponentFormatter.serialize((Component) hoverEvent.value()));
            component = component.hoverEvent(HoverEvent.showText(ComponentFormatter.deserialize2(result, legacyStripFlag != 0)));
        }
        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            // Any click action keeps its action type; only its value string is replaced by the
            // function's result.
            String result = function.apply(clickEvent.value());
            component = component.clickEvent(ClickEvent.clickEvent(clickEvent.action(), result));
        }
        return this;
    }

    /**
     * Replaces any existing hover event with the given source and returns this.
     */
    public <T> ChatComponent2 withHoverEvent(HoverEventSource<T> source) {
        setComponent(component.hoverEvent(source));
        return this;
    }

    @Override
    public String toString() {
        // Joins three fetched fixed strings around the component and plainText; the first call of
        // each helper also links its call site.
        return decryptString1(siteOffsetJ, seedLowBk ^ seedHighBl) + component + decryptString2(jsonOffset, seedLowF) + plainText + decryptString3(siteOffsetO, seedLowBp ^ lateSeedHigh);
    }

    /**
     * The catch exists only because Object.clone declares the checked exception; since this class
     * implements Cloneable, super.clone does not throw it here.
     */
    public ChatComponent2 duplicate() {
        try {
            return (ChatComponent2) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Both arguments are checked before the component changes, so a failing call leaves this
     * object as it was.
     */
    public ChatComponent2 withClickEvent(ClickEvent.Action action, String value) {
        if (action == null) {
            throw new IllegalArgumentException(decryptString6(clickOffset, seedLowAe));
        }
        if (value == null) {
            throw new IllegalArgumentException(decryptString7(eventOffset, seedLowAg ^ seedHighAh));
        }
        setComponent(component.clickEvent(ClickEvent.clickEvent(action, value)));
        return this;
    }

    /**
     * Replaces the child list with exactly the given components rather than adding to existing
     * children; an empty list returns early and keeps the current children.
     */
    public ChatComponent2 appendChildren(List<? extends EditableComponent> children) {
        if (children.isEmpty()) {
            return this;
        }
        // All entries are checked before any change, so one foreign EditableComponent type makes
        // the call throw with its class name and leaves the component untouched.
        for (EditableComponent child : children) {
            if (!(child instanceof ChatComponent2)) {
                throw new IllegalArgumentException(decryptString9(urlMask & clickMask, seedHighV) + child.getClass().getCanonicalName());
            }
        }
        // Each child contributes its wrapped Adventure component through component(), so later
        // edits to a child object do not reach this parent's stored list.
        setComponent(component.children(children.stream().map(child -> (Component) child.component()).collect(Collectors.toList())));
        return this;
    }

    @Override
    public EditableComponent editUrl(String url) {
        return openUrl(url);
    }

    /**
     * Builds a fresh component from the stripped text and copies only the old hover and click
     * events onto it, so old children and other styling are dropped.
     */
    public ChatComponent2 withText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptString22(zeroOffset, seedLowE ^ seedHighF));
        }
        String clean = ColorCodeStripper.strip(text);
        // The nonzero-ness of preserveFlag is the boolean given to the parser, as in the String
        // constructor.
        Component newComponent = ComponentFormatter.deserialize2(clean, preserveFlag != 0);
        if (component.hoverEvent() != null) {
            newComponent = newComponent.hoverEvent(component.hoverEvent());
        }
        if (component.clickEvent() != null) {
            newComponent = newComponent.clickEvent(component.clickEvent());
        }
        setComponent(newComponent);
        // plainText becomes the stripped input, matching the String constructor's rule.
        plainText = clean;
        return this;
    }

    /**
     * Concatenates the array into one message; for example newline true with components A and B
     * sends newline, A, B, newline, while newline false sends just A then B after an empty start.
     */
    public static void sendComponents(Player player, Object[] objects, boolean newline) {
        Component result = newline ? Component.newline() : Component.empty();
        // loopStartF is Integer.reverse(0), which is 0, so every element is visited.
        for (int index = loopStartF; index < objects.length; index++) {
            Object object = objects[index];
            if (!(object instanceof Component)) {
                // A null element also fails here, with a NullPointerException from getClass, and
                // nothing is sent because the send happens after the loop.
                throw new IllegalArgumentException(decryptString5(textOffsetG, seedLowBh ^ seedHighBi) + object.getClass().getCanonicalName());
            }
            result = result.append((Component) object);
        }
        if (newline) {
            result = result.append(Component.newline());
        }
        player.sendMessage(result);
    }

    @Override
    public EditableComponent editChildren(List list) {
        return appendChildren(list);
    }

    static {
        // Order matters in this block: every flag and key used later must be set before
        // initEncryptedStrings runs and before EMPTY is constructed.
        interactiveFlag = Integer.reverse(Integer.MIN_VALUE);
        zeroOffset = (0 >>> 38 | 0 << ~38 + 1) & ~0;
        seedLowE = Long.reverse(7822964497319470538L);
        seedHighF = Long.reverse(5476377146882523136L);
        preserveFlag = 2097152 >>> 53 | 2097152 << ~53 + 1;
        nullMaskH = 1024 >>> 234 | 1024 << -234;
        maskI = -1 >>> 63 | -1 << -63;
        seedLowA = Long.reverse(2346587350436947402L);
        flagUnderline = Integer.reverse(Integer.MIN_VALUE);
        suggestShift = 512 >>> 168 | 512 << -168;
        seedLowM = Long.reverse(7822964497319470538L);
        seedHighN = Long.reverse(5476377146882523136L);
        rangeStartA = (12582912 >>> 22 | 12582912 << ~22 + 1) & ~0;
        seedLowB = Long.reverse(7822964497319470538L);
        seedHighQ = Long.reverse(5476377146882523136L);
        suggestOffset = (2 >>> 191 | 2 << -191) & ~0;
        seedLowD = Long.reverse(2346587350436947402L);
        urlMask = (5242880 >>> 84 | 5242880 << ~84 + 1) & ~0;
        clickMask = Integer.reverse(-1);
        seedHighV = Long.reverse(2346587350436947402L);
        legacyStripFlag = (1024 >>> 234 | 1024 << ~234 + 1) & ~0;
        nullMaskX = (786432 >>> 49 | 786432 << -49) & ~0;
        seedHighY = Long.reverse(7822964497319470538L);
        seedHighZ = Long.reverse(5476377146882523136L);
        hoverShift = Integer.reverse(-536870912);
        seedLowAb = Long.reverse(7822964497319470538L);
        seedHighAc = Long.reverse(5476377146882523136L);
        clickOffset = 134217728 >>> 88 | 134217728 << -88;
        seedLowAe = Long.reverse(2346587350436947402L);
        eventOffset = (1179648 >>> 81 | 1179648 << -81) & ~0;
        seedLowAg = Long.reverse(7822964497319470538L);
        seedHighAh = Long.reverse(5476377146882523136L);
        jsonKeyOffset = Integer.reverse(1342177280);
        seedLowC = Long.reverse(7822964497319470538L);
        seedHighAk = Long.reverse(5476377146882523136L);
        actionOffset = 88 >>> 35 | 88 << ~35 + 1;
        seedLowAm = Long.reverse(7822964497319470538L);
        seedHighAn = Long.reverse(5476377146882523136L);
        colorOffset = 201326592 >>> 88 | 201326592 << -88;
        colorMask = Integer.reverse(-1);
        seedLowAq = Long.reverse(2346587350436947402L);
        commandOffset = Integer.reverse(-1342177280);
        seedLowAs = Long.reverse(7822964497319470538L);
        seedHighAt = Long.reverse(5476377146882523136L);
        hoverOffsetB = Integer.reverse(1879048192);
        hoverMaskB = Integer.reverse(-1);
        hoverOffset = Long.reverse(2346587350436947402L);
        shapeOffset = 480 >>> 229 | 480 << ~229 + 1;
        hoverMask = Integer.reverse(-1);
        seedLowAz = Long.reverse(2346587350436947402L);
        loopStart = Integer.reverse(0);
        childOffsetBb = Integer.reverse(134217728);
        seedLowBc = Long.reverse(2346587350436947402L);
        childOffsetBd = -2147483640 >>> 159 | -2147483640 << -159;
        seedLowBe = Long.reverse(2346587350436947402L);
        loopStartF = Integer.reverse(0);
        textOffsetG = Integer.reverse(1207959552);
        seedLowBh = Long.reverse(7822964497319470538L);
        seedHighBi = Long.reverse(5476377146882523136L);
        siteOffsetJ = -1744830464 >>> 59 | -1744830464 << ~59 + 1;
        seedLowBk = Long.reverse(7822964497319470538L);
        seedHighBl = Long.reverse(5476377146882523136L);
        jsonOffset = Integer.reverse(671088640);
        seedLowF = Long.reverse(2346587350436947402L);
        siteOffsetO = 1342177281 >>> 124 | 1342177281 << -124;
        seedLowBp = Long.reverse(7822964497319470538L);
        lateSeedHigh = Long.reverse(5476377146882523136L);
        nestedFlag = Integer.reverse(0);
        cacheSize = Integer.reverse(-402653184);
        bufferSize = Integer.reverse(-402653184);
        tailOffset = 369098752 >>> 120 | 369098752 << ~120 + 1;
        seedLowBv = Long.reverse(2346587350436947402L);
        // Both arrays must hold at least 23 entries, because initEncryptedStrings writes indices 0
        // through 22; a smaller size would fail the class initialization.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[bufferSize];
        // Fills encryptedStrings; any failure is rethrown unchecked and so aborts class
        // initialization.
        initEncryptedStrings();
        // Runs decryptString0 during class initialization, so slot 0 of the call-site cache and
        // the bootstrap handle in slot 1 are linked here first.
        EMPTY = new CipherTextComponent(decryptString0(tailOffset, seedLowBv));
    }

    // Looked up by name from the bootstrap method; decrypts and caches a string by index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key passed in is mixed with two constants before use; on a cache hit this value is
        // computed but unused, so a second call for the same index returns the first result
        // whatever key it passes.
        long key2 = key ^ 0x32L ^ 0xd18558ae4fa6c123L;
        // Only the first request per index runs the cipher; later requests return the cached
        // string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoderG3.recover("", (byte) 92, 70));
            }
            // Splits key2 into 8 bytes, most significant first; for example key2 =
            // 0x0102030405060708 gives bytes 01, 02, 03, 04, 05, 06, 07, 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key2 >>> 56));
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 and then right by 56 isolates byte i counted from the top,
                // and the cast keeps just those 8 bits.
                keyBytes[i] = (byte) ((int) (key2 << i * 8 >>> 56));
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key is built through DESKeySpec from the 8 bytes
            // above, with an 8-byte IV.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 decodes the stored entry, runs the cipher and reads the result as UTF-8; a
            // wrong key or corrupt entry surfaces as BadPaddingException or
            // IllegalBlockSizeException from doFinal.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Prepares a cipher from decryptKey in the same way as a, then stores the 23 Base64 entries
     * that a later decodes on demand.
     */
    private static void initEncryptedStrings() {
        try {
            decryptKey = 6026973592221321526L;
            // Same mixing constant as in a, but without the extra 0x32 term.
            long key = decryptKey ^ 0xd18558ae4fa6c123L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // constant is 1, so the loop body runs once, with index 0, and the switch takes case
            // 0, which fills slots 0 through 22.
            int constant = 1;
            int index = 0;
            while (index < constant) {
                switch (index) {
                    case 0: {
                        encryptedStrings[0] = DescriptorStrings.resolve("", (byte) 26, 67);
                        encryptedStrings[1] = DescriptorStrings.unpack("", (byte) 26, 66);
                        encryptedStrings[2] = StringDecoderG.restore("", (byte) 26, 69);
                        encryptedStrings[3] = StringDecoder02.decode("", (byte) 26, 65);
                        encryptedStrings[4] = StringDecoderD.recover("", (byte) 26, 70);
                        encryptedStrings[5] = StringDecoderH.decode("", (byte) 26, 65);
                        encryptedStrings[6] = StringDecoderE3.resolve("", (byte) 26, 67);
                        encryptedStrings[7] = StringDecoderB.recover("", (byte) 26, 70);
                        encryptedStrings[8] = StringDecoderC4.recover("", (byte) 26, 70);
                        encryptedStrings[9] = AltEncodedFirstEntry.decode("", (byte) 26, 65);
                        encryptedStrings[10] = StringDecoderD3.unpack("", (byte) 26, 66);
                        encryptedStrings[11] = DescriptorStrings.unpack("", (byte) 26, 66);
                        encryptedStrings[12] = StringDecoder14.unpack("", (byte) 26, 66);
                        encryptedStrings[13] = StringDecoderA.expand("", (byte) 26, 68);
                        encryptedStrings[14] = StringDecoderD.recover("", (byte) 26, 70);
                        encryptedStrings[15] = StringDecoderG.unpack("", (byte) 26, 66);
                        encryptedStrings[16] = StringDecoderC.expand("", (byte) 26, 68);
                        encryptedStrings[17] = StringDecoderD2.recover("", (byte) 26, 70);
                        encryptedStrings[18] = StringDecoderD4.decode("", (byte) 26, 65);
                        encryptedStrings[19] = DescriptorStrings.resolve("", (byte) 26, 67);
                        encryptedStrings[20] = StringDecoderB3.resolve("", (byte) 26, 67);
                        encryptedStrings[21] = StringCache.recover("", (byte) 26, 70);
                        encryptedStrings[22] = StringDecoderH.recover("", (byte) 26, 70);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoderC2.decode("", (byte) 26, 65);
                        encryptedStrings[1] = StringDecoderD.unpack("", (byte) 26, 66);
                        encryptedStrings[2] = StringDecoderD3.unpack("", (byte) 26, 66);
                        encryptedStrings[3] = StringDecoderA.decode("", (byte) 26, 65);
                        encryptedStrings[4] = StringDecoderB3.decode("", (byte) 26, 65);
                        encryptedStrings[5] = StringDecoderB2.recover("", (byte) 26, 70);
                        encryptedStrings[6] = StringDecoderD4.recover("", (byte) 26, 70);
                        encryptedStrings[7] = StringDecoderG.expand("", (byte) 26, 68);
                        encryptedStrings[8] = BirchStrings.expand("", (byte) 26, 68);
                        encryptedStrings[9] = StringDecoder02.decode("", (byte) 26, 65);
                        encryptedStrings[10] = StringDecoderF.unpack("", (byte) 26, 66);
                        encryptedStrings[11] = CharlieStrings.unpack("", (byte) 26, 66);
                        encryptedStrings[12] = StringDecoderD.restore("", (byte) 26, 69);
                        encryptedStrings[13] = StringDecoderA.recover("", (byte) 26, 70);
                        encryptedStrings[14] = StringDecoder02.decode("", (byte) 26, 65);
                        encryptedStrings[15] = BirchStrings.restore("", (byte) 26, 69);
                        encryptedStrings[16] = StringDecoderH.resolve("", (byte) 26, 67);
                        encryptedStrings[17] = StringDecoderA.expand("", (byte) 26, 68);
                        encryptedStrings[18] = StringDecoderA2.recover("", (byte) 26, 70);
                        encryptedStrings[19] = StringDecoderF2.resolve("", (byte) 26, 67);
                        encryptedStrings[20] = StringDecoderB3.restore("", (byte) 26, 69);
                        encryptedStrings[21] = StringDecoderD4.expand("", (byte) 26, 68);
                        encryptedStrings[22] = DescriptorStrings.unpack("", (byte) 26, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoder02.restore("", (byte) 26, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderE2.resolve("", (byte) 26, 67);
                        break;
                    }
                }
                ++index;
            }
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves unchanged through rethrow, so callers see the
            // original exception type.
            throw rethrow(t);
        }
    }

    /**
     * Throws the given Throwable unchecked by casting to an inferred type variable; the
     * RuntimeException return type only lets callers write throw rethrow(t) so the compiler treats
     * the path as ended.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Checks action and value before building the HoverEvent, then replaces any current hover
     * through withHoverEvent.
     */
    public <T> ChatComponent2 withHoverAction(HoverEvent.Action<T> action, T value) {
        if (action == null) {
            throw new IllegalArgumentException(decryptString10(nullMaskX, seedHighY ^ seedHighZ));
        }
        if (value == null) {
            throw new IllegalArgumentException(decryptString11(hoverShift, seedLowAb ^ seedHighAc));
        }
        return withHoverEvent(HoverEvent.hoverEvent(action, value));
    }

    /**
     * Parses the text with ComponentFormatter.deserialize2, using flagUnderline's nonzero-ness as
     * its boolean, and sets it as a SHOW_TEXT hover; null is rejected first.
     */
    public ChatComponent2 showText(String text) {
        if (text == null) {
            throw new IllegalArgumentException(decryptString4(nullMaskH & maskI, seedLowA));
        }
        return withHoverAction(HoverEvent.Action.SHOW_TEXT, ComponentFormatter.deserialize2(text, flagUnderline != 0));
    }

    /**
     * Sets an OPEN_URL click event after passing the url through EventValueEncoder.encode; null is
     * rejected first.
     */
    public ChatComponent2 openUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException(decryptString21(suggestOffset, seedLowD));
        }
        return withClickEvent(ClickEvent.Action.OPEN_URL, EventValueEncoder.encode(url));
    }

    /**
     * Recursive worker for serialize: the top level receives plainText, while children receive
     * null and so get their text from ComponentFormatter.serialize of their own component.
     */
    private void serializeComponent(Component component, @Nullable String text, JSONObject object) {
        object.put(decryptString12(jsonKeyOffset, seedLowC ^ seedHighAk), text != null ? text : ComponentFormatter.serialize(component));
        ClickEvent clickEvent = component.clickEvent();
        if (clickEvent != null) {
            String value = clickEvent.value();
            // Only OPEN_URL, RUN_COMMAND and SUGGEST_COMMAND are written, each under its own key;
            // other click actions add nothing to the object.
            switch (clickEvent.action()) {
                case OPEN_URL: {
                    object.put(decryptString13(actionOffset, seedLowAm ^ seedHighAn), value);
                    break;
                }
                case RUN_COMMAND: {
                    object.put(decryptString14(colorOffset & colorMask, seedLowAq), value);
                    break;
                }
                case SUGGEST_COMMAND: {
                    object.put(decryptString15(commandOffset, seedLowAs ^ seedHighAt), value);
                    break;
                }
            }
        }
        HoverEvent hoverEvent = component.hoverEvent();
        if (hoverEvent != null) {
            HoverEvent.Action action = hoverEvent.action();
            // SHOW_TEXT hovers are written as legacy text, while SHOW_ITEM writes the Gson JSON of
            // the whole component, not just the hover value; other hover actions are skipped.
            if (action == HoverEvent.Action.SHOW_TEXT) {
                object.put(decryptString16(hoverOffsetB & hoverMaskB, hoverOffset), ComponentFormatter.serialize((Component) hoverEvent.value()));
            } else if (action == HoverEvent.Action.SHOW_ITEM) {
                object.put(decryptString17(shapeOffset & hoverMask, seedLowAz), (Object) GsonComponentSerializer.gson().serialize(component));
            }
        }
        List<Component> children = component.children();
        // The children key is added only when there are children, so a leaf's object has no such
        // key.
        if (!children.isEmpty()) {
            JSONArray child = new JSONArray();
            // loopStart is Integer.reverse(0), which is 0; each child gets its own JSONObject
            // placed at the same index in the array, so order is kept.
            for (int i = loopStart; i < children.size(); ++i) {
                JSONObject subChild = new JSONObject();
                this.serializeComponent(children.get(i), null, subChild);
                child.put(i, subChild);
            }
            object.put(decryptString18(childOffsetBb, seedLowBc), child);
        }
    }

    /**
     * Sends a single Adventure component; anything else throws with its class name, and null
     * throws a NullPointerException from getClass.
     */
    public static void sendComponent(Player player, Object object) {
        if (object instanceof Component) {
            player.sendMessage((Component) object);
        } else {
            throw new IllegalArgumentException(decryptString19(childOffsetBd, seedLowBe) + object.getClass().getCanonicalName());
        }
    }

    /**
     * Builds a MutableCallSite around a static method of this class found by name, whose type is
     * parsed from a descriptor string and then adapted with asType to the type the caller
     * requested.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatComponent2.class, new String(new byte[]{ 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderC2.decode("", (byte) 52, 65), ChatComponent2.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // Failures are wrapped with the requested name and type in the message and the
            // original exception kept as the cause.
            throw new RuntimeException(StringDecoder02.resolve("",(byte) 52, 67) + name + StringDecoderE2.unpack("",(byte) 52, 66) + methodType.toString(), e);
        }
    }

    /**
     * Reports whether the tree holds hover or click events according to containsInteractive, with
     * complexFlag's nonzero-ness as the starting nested argument.
     */
    @Override
    public boolean complexComponent() {
        return containsInteractive(component, complexFlag != 0);
    }

    /**
     * Holds the outcome of one linking attempt, either a value or a LinkageError, in a shared
     * slot, so each slot is linked at most once and a failure is replayed on every later use.
     */
    private static final class CallSiteLinkage {
        /**
         * 24 slots: slot 1 holds the bootstrap handle, slot 0 and slots 2 to 23 hold the call
         * sites for decryptString0 to decryptString22.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells;
        private final Object value;
        private final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored result wins; a thread that loses a race
         * reads back and uses the winner's entry.
         */
        static CallSiteLinkage keep(int point, Object value, LinkageError error) {
            cells.compareAndSet(point, null, new CallSiteLinkage(value, error));
            return cells.get(point);
        }

        /**
         * Rethrows a stored error on every call instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type in args[2]; Errors propagate as they are and any other
         * Throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a handle of at least two parameters whose first is a Lookup, runs it, and
         * passes the result through an identity handle of the class in args[2], which casts it to
         * that class.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error: an existing LinkageError cause
         * is reused, otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError is picked
         * by exception type, with IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError)source.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(source.getMessage());
            if (source instanceof IllegalAccessException) {
                error = new IllegalAccessError(source.getMessage());
            }
            if (source instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(source.getMessage());
            }
            if (source instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(source.getMessage());
            }
            // The cause is the original exception's own cause when present, else the exception
            // itself, so the stack of the lookup failure is kept.
            error.initCause(source.getCause() == null ? (Throwable)source : source.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the decryptStringN helpers so invokeExact's
         * Throwable needs no declaration.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            cells = new AtomicReferenceArray<>(24);
        }
    }

    /**
     * Looks up the bootstrap method of type bootstrapType once and caches the handle or the
     * failure in slot 1; every decryptStringN link goes through this handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatComponent2.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exc) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exc));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the same shape as bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class[3];
        parameterTypes[0] = MethodHandles.Lookup.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * (int, long) returning String, the same shape as a; invokeExact in the helpers requires their
     * call type to match this exactly.
     */
    private static MethodType siteType() {
        Class<?>[] parameterTypes = new Class[2];
        parameterTypes[0] = Integer.TYPE;
        parameterTypes[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Links slot 0 on first use via the bootstrap handle, then calls the site's target with the
     * index and key; used only to build EMPTY's text.
     */
    private static String decryptString0(int p0, long lk1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e2) {
                linkage = CallSiteLinkage.keep(0, null, e2);
            }
        }
        try {
            // The String cast and the (int, long) arguments give invokeExact the call type
            // (int,long)String, which matches the asType done in bootstrap; any mismatch would
            // throw WrongMethodTypeException.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk1);
        }
        catch (Throwable e2) {
            throw CallSiteLinkage.pass(e2);
        }
    }

    /**
     * Slot 2; supplies the first fixed piece of toString.
     */
    private static String decryptString1(int p0, long lk2) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e3) {
                linkage = CallSiteLinkage.keep(2, null, e3);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk2);
        }
        catch (Throwable e3) {
            throw CallSiteLinkage.pass(e3);
        }
    }

    /**
     * Slot 3; supplies the middle piece of toString, placed between the component and plainText.
     */
    private static String decryptString2(int p0, long lk3) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e4) {
                linkage = CallSiteLinkage.keep(3, null, e4);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk3);
        }
        catch (Throwable e4) {
            throw CallSiteLinkage.pass(e4);
        }
    }

    /**
     * Slot 4; supplies the closing piece of toString.
     */
    private static String decryptString3(int p0, long lk4) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e5) {
                linkage = CallSiteLinkage.keep(4, null, e5);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk4);
        }
        catch (Throwable e5) {
            throw CallSiteLinkage.pass(e5);
        }
    }

    /**
     * Slot 5; message for a null argument to showText.
     */
    private static String decryptString4(int p0, long lk5) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e6) {
                linkage = CallSiteLinkage.keep(5, null, e6);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk5);
        }
        catch (Throwable e6) {
            throw CallSiteLinkage.pass(e6);
        }
    }

    /**
     * Slot 6; message prefix for a non-Component element in sendComponents.
     */
    private static String decryptString5(int p0, long lk6) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e7) {
                linkage = CallSiteLinkage.keep(6, null, e7);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk6);
        }
        catch (Throwable e7) {
            throw CallSiteLinkage.pass(e7);
        }
    }

    /**
     * Slot 7; message for a null action in withClickEvent.
     */
    private static String decryptString6(int p0, long lk7) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e8) {
                linkage = CallSiteLinkage.keep(7, null, e8);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk7);
        }
        catch (Throwable e8) {
            throw CallSiteLinkage.pass(e8);
        }
    }

    /**
     * Slot 8; message for a null value in withClickEvent.
     */
    private static String decryptString7(int p0, long lk8) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e9) {
                linkage = CallSiteLinkage.keep(8, null, e9);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk8);
        }
        catch (Throwable e9) {
            throw CallSiteLinkage.pass(e9);
        }
    }

    /**
     * Slot 9; message for a null command in suggestCommand.
     */
    private static String decryptString8(int p0, long lk9) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e10) {
                linkage = CallSiteLinkage.keep(9, null, e10);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk9);
        }
        catch (Throwable e10) {
            throw CallSiteLinkage.pass(e10);
        }
    }

    /**
     * Slot 10; message prefix for a child of another type in appendChildren.
     */
    private static String decryptString9(int p0, long lk10) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e11) {
                linkage = CallSiteLinkage.keep(10, null, e11);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk10);
        }
        catch (Throwable e11) {
            throw CallSiteLinkage.pass(e11);
        }
    }

    /**
     * Slot 11; message for a null action in withHoverAction.
     */
    private static String decryptString10(int p0, long lk11) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e12) {
                linkage = CallSiteLinkage.keep(11, null, e12);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk11);
        }
        catch (Throwable e12) {
            throw CallSiteLinkage.pass(e12);
        }
    }

    /**
     * Slot 12; message for a null value in withHoverAction.
     */
    private static String decryptString11(int p0, long lk12) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e13) {
                linkage = CallSiteLinkage.keep(12, null, e13);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk12);
        }
        catch (Throwable e13) {
            throw CallSiteLinkage.pass(e13);
        }
    }

    /**
     * Slot 13; JSON key for the text entry written by serializeComponent.
     */
    private static String decryptString12(int p0, long lk13) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e14) {
                linkage = CallSiteLinkage.keep(13, null, e14);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk13);
        }
        catch (Throwable e14) {
            throw CallSiteLinkage.pass(e14);
        }
    }

    /**
     * Slot 14; JSON key for OPEN_URL click values.
     */
    private static String decryptString13(int p0, long lk14) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e15) {
                linkage = CallSiteLinkage.keep(14, null, e15);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk14);
        }
        catch (Throwable e15) {
            throw CallSiteLinkage.pass(e15);
        }
    }

    /**
     * Slot 15; JSON key for RUN_COMMAND click values.
     */
    private static String decryptString14(int p0, long lk15) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e16) {
                linkage = CallSiteLinkage.keep(15, null, e16);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk15);
        }
        catch (Throwable e16) {
            throw CallSiteLinkage.pass(e16);
        }
    }

    /**
     * Slot 16; JSON key for SUGGEST_COMMAND click values.
     */
    private static String decryptString15(int p0, long lk16) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e17) {
                linkage = CallSiteLinkage.keep(16, null, e17);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk16);
        }
        catch (Throwable e17) {
            throw CallSiteLinkage.pass(e17);
        }
    }

    /**
     * Slot 17; JSON key for SHOW_TEXT hover text.
     */
    private static String decryptString16(int p0, long lk17) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e18) {
                linkage = CallSiteLinkage.keep(17, null, e18);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk17);
        }
        catch (Throwable e18) {
            throw CallSiteLinkage.pass(e18);
        }
    }

    /**
     * Slot 18; JSON key for the SHOW_ITEM entry.
     */
    private static String decryptString17(int p0, long lk18) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e19) {
                linkage = CallSiteLinkage.keep(18, null, e19);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk18);
        }
        catch (Throwable e19) {
            throw CallSiteLinkage.pass(e19);
        }
    }

    /**
     * Slot 19; JSON key for the children array.
     */
    private static String decryptString18(int p0, long lk19) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e20) {
                linkage = CallSiteLinkage.keep(19, null, e20);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk19);
        }
        catch (Throwable e20) {
            throw CallSiteLinkage.pass(e20);
        }
    }

    /**
     * Slot 20; message prefix for a non-Component argument in sendComponent.
     */
    private static String decryptString19(int p0, long lk20) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e21) {
                linkage = CallSiteLinkage.keep(20, null, e21);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk20);
        }
        catch (Throwable e21) {
            throw CallSiteLinkage.pass(e21);
        }
    }

    /**
     * Slot 21; message for a null command in runCommand.
     */
    private static String decryptString20(int p0, long lk21) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e22) {
                linkage = CallSiteLinkage.keep(21, null, e22);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk21);
        }
        catch (Throwable e22) {
            throw CallSiteLinkage.pass(e22);
        }
    }

    /**
     * Slot 22; message for a null url in openUrl.
     */
    private static String decryptString21(int p0, long lk22) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e23) {
                linkage = CallSiteLinkage.keep(22, null, e23);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk22);
        }
        catch (Throwable e23) {
            throw CallSiteLinkage.pass(e23);
        }
    }

    /**
     * Slot 23, the last of the 24 cells; message for null text in withText.
     */
    private static String decryptString22(int p0, long lk23) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError e24) {
                linkage = CallSiteLinkage.keep(23, null, e24);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, lk23);
        }
        catch (Throwable e24) {
            throw CallSiteLinkage.pass(e24);
        }
    }
}
