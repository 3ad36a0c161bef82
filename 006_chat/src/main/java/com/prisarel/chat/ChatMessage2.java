/*
 * Wraps one BungeeCord chat component tree together with a legacy-formatted text copy, and offers
 * chainable edits, sending helpers and JSON serialization for Bukkit players. The component and
 * plainText fields must be kept in step: the constructors and editText set both, while
 * editChildren, editColor and the String-only constructor re-derive plainText through updateText.
 * Error messages, JSON keys and some fixed texts are produced at run time by the decodeTextN
 * helpers. Each helper links a call site once through bootstrapHandle and bootstrap, whose target
 * decrypts a Base64 entry of decodedStrings and memoizes it in decodeCache. The static block must
 * therefore fill decodedStrings before any decodeTextN call, which its place ahead of the newline
 * and placeholder fields guarantees.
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
 * Every edit method changes the wrapped component in place and returns this so calls chain; a
 * caller that needs the unchanged tree must call copy() first.
 */
public class ChatMessage2 implements ComponentEditor, Cloneable {

    // keys handed to the string decoder together with the cache index
    private static final long DECODE_KEY = Long.reverse(4982290042034443915L);
    /**
     * Both keys are alternated across the call sites and reach a as its key argument; a caches by
     * index only, so which key a later call passes makes no difference once the slot is filled.
     */
    private static final long DECODE_KEY_MIXED = Long.reverse(2244101468593182347L) ^ Long.reverse(6485183463413514240L);

    /**
     * One slot per entry of decodedStrings; null means the entry has not been decrypted yet, and a
     * fills the slot on first request, so valid indexes are 0 to 24.
     */
    private static final String[] decodeCache = new String[25];

    /**
     * Base64 ciphertexts filled by the static block below; a reads slot i when asked for index i.
     */
    private static final String[] decodedStrings = new String[25];

    static {
        // Any Throwable, checked or not, is passed on unchanged through rethrow, so a failure here
        // surfaces as an error while the class initializes.
        try {
            long key = -3356388047063800584L;
            // a derives its key bytes from the same XOR constant, with an extra XOR of its key
            // argument against 0x5a.
            long flipKey = key ^ 0x80879205ce621fb5L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the long into eight bytes, most significant first: for 0x0102030405060708, i
            // = 1 shifts left 8 bits to 0x0203040506070800 and the unsigned shift right by 56
            // leaves 0x02, giving bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(flipKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(flipKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs stage values from 0 up to count - 1, so with count at 1 only stage 0
            // runs, and it assigns all 25 slots.
            int count = 1;
            for (int stage = 0; stage < count; stage++) {
   switch (stage) {
   case 0:
 // Slot i filled here is the ciphertext that a(i, key) later decrypts, so the slot order must
 // match the index arguments passed to the decodeTextN helpers.
 decodedStrings[0]=ChatTextDecoderOne.decode("",(byte)68,65);
 decodedStrings[1]=ModeStrings.decipher("",(byte)68,66);
 decodedStrings[2]=StringDecoderH2.unmask("",(byte)68,68);
 decodedStrings[3]=StringDecoderA.reveal("",(byte)68,70);
 decodedStrings[4]=ChannelTextDecoder.unmask("",(byte)68,68);
 decodedStrings[5]=EncodedTextReader.reveal("",(byte)68,70);
 decodedStrings[6]=LiteralVault.reveal("",(byte)68,70);
 decodedStrings[7]=StringDecoderA.decipher("",(byte)68,66);
 decodedStrings[8]=ScrambledStrings.reveal("",(byte)68,70);
 decodedStrings[9]=HiddenText.reveal("",(byte)68,70);
 decodedStrings[10]=MaskedStrings.reveal("",(byte)68,70);
 decodedStrings[11]=MaskedStrings.decipher("",(byte)68,66);
 decodedStrings[12]=CipherTextSource.decipher("",(byte)68,66);
 decodedStrings[13]=PackedStrings.restore("",(byte)68,69);
 decodedStrings[14]=ModeStrings.unmask("",(byte)68,68);
 decodedStrings[15]=ChannelTextDecoder.restore("",(byte)68,69);
 decodedStrings[16]=ObscuredText.restore("",(byte)68,69);
 decodedStrings[17]=StringDecoderA.decipher("",(byte)68,66);
 decodedStrings[18]=StringDecoderH2.decipher("",(byte)68,66);
 decodedStrings[19]=StringDecoderA.restore("",(byte)68,69);
 decodedStrings[20]=EncodedTextReader.unscramble("",(byte)68,67);
 decodedStrings[21]=StringDecoderC.decode("",(byte)68,65);
 decodedStrings[22]=EncodedLiterals.unmask("",(byte)68,68);
 decodedStrings[23]=StringUnpacker.unmask("",(byte)68,68);
 decodedStrings[24]=TextUnscrambler.reveal("",(byte)68,70);
 break;
   case 1:
 decodedStrings[0]=ChatTextDecoderTen.decode("",(byte)68,65);
 decodedStrings[1]=StringDecoderF.decipher("",(byte)68,66);
 decodedStrings[2]=ChatTextDecoderOne.restore("",(byte)68,69);
 decodedStrings[3]=ChatTextDecoderOne.unscramble("",(byte)68,67);
 decodedStrings[4]=ChatLiterals.restore("",(byte)68,69);
 decodedStrings[5]=LiteralDecoder.restore("",(byte)68,69);
 decodedStrings[6]=StringDecoderC.decipher("",(byte)68,66);
 decodedStrings[7]=MessageVault.unscramble("",(byte)68,67);
 decodedStrings[8]=ProtectedText.decipher("",(byte)68,66);
 decodedStrings[9]=MessageVault.reveal("",(byte)68,70);
 decodedStrings[10]=MaskedStrings.restore("",(byte)68,69);
 decodedStrings[11]=ChannelTextDecoder.decipher("",(byte)68,66);
 decodedStrings[12]=ObscuredText.decipher("",(byte)68,66);
 decodedStrings[13]=GuardedStrings.restore("",(byte)68,69);
 decodedStrings[14]=TextUnscrambler.reveal("",(byte)68,70);
 decodedStrings[15]=ChatTextDecoderTen.unmask("",(byte)68,68);
 decodedStrings[16]=GuardedStrings.restore("",(byte)68,69);
 decodedStrings[17]=LiteralDecoder.decipher("",(byte)68,66);
 decodedStrings[18]=ChatLiterals.reveal("",(byte)68,70);
 decodedStrings[19]=TextUnscrambler.unmask("",(byte)68,68);
 decodedStrings[20]=WrappedText.reveal("",(byte)68,70);
 decodedStrings[21]=ObscuredText.unscramble("",(byte)68,67);
 decodedStrings[22]=StringDecoderH2.decipher("",(byte)68,66);
 decodedStrings[23]=ModeStrings.reveal("",(byte)68,70);
 decodedStrings[24]=HiddenText.unscramble("",(byte)68,67);
 break;
   case 2:
 decodedStrings[0]=StringDecoderC.unscramble("",(byte)68,67);
 break;
   case 4:
 decodedStrings[0]=SealedStrings.decode("",(byte)68,65);
 break;
   default:
 break;
   }}} catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Always one root; setComponents wraps several parsed components in a single TextComponent.
     */
    private BaseComponent component;
    /**
     * Legacy-formatted mirror of the component, returned by text() and written as the root's
     * content by serialize.
     */
    private String plainText;

    // constructors
    public ChatMessage2(String plain) {
        // Colorizing before parsing lets fromLegacyText see the translated color codes, and
        // plainText keeps that same colorized string, so text() returns exactly what was parsed.
        plain = ChatFormatter2.colorize(plain);
        setComponents(TextComponent.fromLegacyText(plain));
        plainText = plain;
    }

    /**
     * plainText is still null here, so updateText only computes the text and skips its
     * trailing-color step.
     */
    public ChatMessage2(BaseComponent component) {
        setComponents(new BaseComponent[]{component});
        updateText();
    }

    // public api
    private static final net.md_5.bungee.api.chat.TextComponent newline = new net.md_5.bungee.api.chat.TextComponent(decodeText0(23, DECODE_KEY));
    /**
     * A single shared instance, created when the class initializes.
     */
    public static final ChatMessage2 placeholder = new ReadOnlyTextComponent(decodeText1(24, DECODE_KEY_MIXED));

    /**
     * Every element must be a BaseComponent; elements are checked in order and nothing is sent if
     * any check fails, and a null element reaches text.getClass() and throws NullPointerException.
     */
    public static void sendComponents(Player player, Object[] texts, boolean
        newline) {
        List<BaseComponent> components = new ArrayList<>();
        // With newline set, the list is framed by the shared newline component, so two texts
        // become four components.
        if (newline) components.add(ChatMessage2.newline);
        for (Object text : texts) {
            if (text instanceof BaseComponent) components.add((BaseComponent) text);
            else throw new IllegalArgumentException(decodeText21(19, DECODE_KEY_MIXED) + text.getClass().getCanonicalName());
        }
        if (newline) components.add(ChatMessage2.newline);
        // All components go out in one sendMessage call rather than one call per element.
        player.spigot().sendMessage(components.toArray(new BaseComponent[0]));
    }

    /**
     * Same type rule as sendComponents for a single object; a null text also ends in
     * NullPointerException from getClass().
     */
    public static void sendComponent(Player player, Object text) {
        if (text instanceof BaseComponent) {
            player.spigot().sendMessage((BaseComponent) text);
        } else throw new IllegalArgumentException(decodeText23(18, DECODE_KEY) + text.getClass().getCanonicalName());
    }

    @Override
    public BaseComponent component() {
        return component;
    }

    @Override
    public String text() {
        return plainText;
    }

    @Override
    public ComponentEditor applyToLegacyText(Function<String, String> function) {
        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null && hoverEvent.getAction() ==
            HoverEvent.Action.SHOW_TEXT) {
            // The hover value array is wrapped in one TextComponent so toLegacyText flattens it
            // into a single string for the function, and the result is parsed back into
            // components.
            String plainHoverText = ComponentTextUtil.toLegacyText(new net.md_5.bungee.api.chat
                .TextComponent(ComponentTextUtil.hoverValue(hoverEvent)));
            String newText = function.apply(plainHoverText);
            component.setHoverEvent(new HoverEvent(hoverEvent.getAction(), TextComponent.fromLegacyText(newText)));
        }
        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            String legacyText = clickEvent.getValue();
            String newText = function.apply(legacyText);
            component.setClickEvent(new ClickEvent(clickEvent.getAction(), newText));
        }
        return this;
    }

    @Override
    public boolean complexComponent() {
        // Passing true skips the root's own events, so this is true only when some descendant has
        // a hover or click event: a root with a click event and plain children gives false, a
        // child with a hover gives true.
        return hasComplexChild(component, true);
    }

    /**
     * super.clone copies both fields as they are, which is enough for the immutable String; the
     * component reference is replaced with component.duplicate() so the copy does not share the
     * root object.
     */
    public ChatMessage2 copy() {
        try {
            ChatMessage2 copy = (ChatMessage2) super.clone();
            copy.component = component.duplicate();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; the catch only satisfies the
            // checked exception of clone.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ChatMessage2 editChildren(List<? extends ComponentEditor> children) {
        // An empty list leaves the current children in place rather than removing them.
        if (children.isEmpty()) return this;
        // All children are checked before anything changes, so a wrong type leaves the tree
        // untouched.
        for (ComponentEditor child : children) {
            if (!(child instanceof ChatMessage2)) {
                throw new IllegalArgumentException(decodeText12(5, DECODE_KEY) + child.getClass().getCanonicalName());
            }
        }
        List<BaseComponent> extras = component.getExtra();
        if (extras != null) extras.clear();
        // The children's own component objects are attached, not copies, so a later edit on a
        // child editor also shows in this tree.
        component.setExtra(children.stream().map(c -> (BaseComponent) c.component()).collect(Collectors.toList()));
        // plainText is recomputed because the children's text is now part of the legacy output.
        updateText();
        return this;
    }

    @Override
    public ChatMessage2 editText(String newText) {
        // The root is rebuilt from the new text and only the old root's hover and click events are
        // carried over; the old children are dropped.
        if (newText == null) throw new IllegalArgumentException(decodeText2(0, DECODE_KEY));
        newText = ChatFormatter2.colorize(newText);
        BaseComponent prev = component;
        setComponents(TextComponent.fromLegacyText(newText));
        if (prev.getHoverEvent() != null) {
            component.setHoverEvent(prev.getHoverEvent());
        }
        if (prev.getClickEvent() != null) {
            component.setClickEvent(prev.getClickEvent());
        }
        // Set directly rather than through updateText, so the trailing colors of the old text are
        // not kept here.
        plainText = newText;
        return this;
    }

    @Override
    public ComponentEditor editColor(String primary, boolean override) {
        // Without override the color is only set when the root has no raw color of its own.
        if (override || component.getColorRaw() == null) {
            // lets extract the default legacy color from the primary color
            BaseComponent[] components = TextComponent.fromLegacyText(primary + decodeText24(6, DECODE_KEY_MIXED));
            if (components.length > 0) {
                // copy the color from the "generated" component
                component.setColor(components[0].getColorRaw());
                // Refreshes plainText so it carries the new color.
                updateText();
            }
        }
        return this;
    }

    /**
     * Replaces any click event on the root only; children keep their own events.
     */
    public ChatMessage2 editClickEvent(ClickEvent.Action action, String value) {
        if (action == null) throw new IllegalArgumentException(decodeText6(9, DECODE_KEY_MIXED));
        if (value == null) throw new IllegalArgumentException(decodeText7(10, DECODE_KEY));
        component.setClickEvent(new ClickEvent(action, value));
        return this;
    }

    /**
     * Same rule as editClickEvent, for the root's hover event.
     */
    public ChatMessage2 editHoverEvent(HoverEvent.Action action, BaseComponent[] value) {
        if (action == null) throw new IllegalArgumentException(decodeText8(7, DECODE_KEY_MIXED));
        if (value == null) throw new IllegalArgumentException(decodeText9(8, DECODE_KEY));
        component.setHoverEvent(new HoverEvent(action, value));
        return this;
    }

    @Override
    public ChatMessage2 editCommand(String command) {
        if (command == null) throw new IllegalArgumentException(decodeText20(3, DECODE_KEY));
        return editClickEvent(ClickEvent.Action.RUN_COMMAND, ChatTextFormatter.translateSectionCodes(command));
    }

    @Override
    public ChatMessage2 editSuggest(String suggest) {
        // Same path as editCommand with SUGGEST_COMMAND as the action.
        if (suggest == null) throw new IllegalArgumentException(decodeText10(2, DECODE_KEY_MIXED));
        return editClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ChatTextFormatter.translateSectionCodes(suggest));
    }

    @Override
    public ChatMessage2 editUrl(String url) {
        // Same path as editCommand with OPEN_URL as the action.
        if (url == null) throw new IllegalArgumentException(decodeText22(4, DECODE_KEY));
        return editClickEvent(ClickEvent.Action.OPEN_URL, ChatTextFormatter.translateSectionCodes(url));
    }

    @Override
    public ChatMessage2 editHover(String hover) {
        // The hover text is parsed as given, without the colorize step that editText and the
        // constructor apply.
        if (hover == null) throw new IllegalArgumentException(decodeText11(1, DECODE_KEY));
        return editHoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(hover));
    }

    @Override
    public void serialize(JSONObject json) {
        // Only the root uses plainText as its content; every child is written from its own
        // component text.
        serializeComponent(component, plainText, json);
    }

    // private api
    private void setComponents(BaseComponent... components) {
        // For example, text with two color sections parses into two components, which become the
        // extras of a new TextComponent; a single parsed component is used as it is.
        this.component = components.length == 1 ? components[0] : new TextComponent(components);
    }

    /**
     * The root call passes true to ignore its own events, and every recursive call passes false;
     * anyMatch stops at the first descendant found with an event, and null extras give false.
     */
    private boolean hasComplexChild(BaseComponent component, boolean
        checkedHoverClickEvents) {
        List<BaseComponent> extras = component.getExtra();
        if (!checkedHoverClickEvents && (component.getHoverEvent() != null || component.getClickEvent() != null)) return true;
        if (extras == null) return false;
        return extras.stream().anyMatch(child -> hasComplexChild(child, false));
    }


    /**
     * plainText is always rebuilt from the whole tree; the old value is only consulted for its
     * trailing colors.
     */
    private void updateText() {
        String oldPlainText = plainText;
        plainText = ChatFormatter2.colorize(ComponentTextUtil.toLegacyText(component));
        if (oldPlainText != null) {
            // keep the trailing colors of the previous text
            String currentPlainText = plainText;
            String lastColor = ChatFormatter2.lastColorsOf(oldPlainText);
            // If the old and new texts end in different colors, the old trailing colors are
            // appended; if they match, plainText stays as recomputed.
            if (!lastColor.equals(ChatFormatter2.lastColorsOf(currentPlainText))) {
                plainText = currentPlainText + lastColor;
            }
        }
    }


    /**
     * Writes the content under one key, at most one click key and at most one hover key chosen by
     * action, and a child array when extras exist; actions other than those listed add no key.
     */
    private void serializeComponent(BaseComponent component, @Nullable String textOverride, JSONObject json) {
        // content
        List<BaseComponent> extras = component.getExtra();
        // A null override, as every child gets, falls back to ComponentTextUtil.toLegacyTextOwn.
        json.put(decodeText13(11, DECODE_KEY_MIXED), textOverride != null ? textOverride : ComponentTextUtil.toLegacyTextOwn(component));

        // click events
        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            switch (clickEvent.getAction()) {
                case OPEN_URL:
                    json.put(decodeText14(12, DECODE_KEY), clickEvent.getValue());
                    break;
                case RUN_COMMAND:
                    json.put(decodeText15(13, DECODE_KEY), clickEvent.getValue());
                    break;
                case SUGGEST_COMMAND:
                    json.put(decodeText16(14, DECODE_KEY_MIXED), clickEvent.getValue());
                    break;
                default:
                    break;
            }
        }

        // hover events
        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null) {
            switch (hoverEvent.getAction()) {
                case SHOW_TEXT:
                    // The hover value is flattened to one legacy string the same way
                    // applyToLegacyText reads it.
                    json.put(decodeText17(15, DECODE_KEY_MIXED),
                        ComponentTextUtil.toLegacyText(new net.md_5.bungee.api.chat
                        .TextComponent(ComponentTextUtil.hoverValue(hoverEvent))));
                    break;
                case SHOW_ITEM:
                    BaseComponent[] values = ComponentTextUtil.hoverValue(hoverEvent);
                    // Only the first hover value is written, as plain text; an empty value array
                    // writes no key.
                    String itemValue = values.length > 0 ? values[0].toPlainText() : null;
                    if (itemValue != null) json.put(decodeText18(16, DECODE_KEY), itemValue);
                    break;
                default:
                    break;
            }
        }

        // child components
        if (extras != null && !extras.isEmpty()) {
            // Absent or empty extras write no array key at all.
            JSONArray childsArray = new JSONArray();
            for (int i = 0; i < extras.size(); i++) {
                JSONObject childObject = new JSONObject();
                serializeComponent(extras.get(i), null, childObject);
                // Indexed puts keep the JSON order the same as the extras list.
                childsArray.put(i, childObject);
            }
            json.put(decodeText19(17, DECODE_KEY_MIXED), childsArray);
        }
    }

    @Override
    public com.prisarel.chat.api.util.Component clone() {
        return copy();
    }

    @Override
    public String toString() {
        // The component and plainText are joined between three fragments returned by decodeText3,
        // decodeText4 and decodeText5.
        return decodeText3(20, DECODE_KEY_MIXED) + component + decodeText4(21, DECODE_KEY) + plainText + decodeText5(22, DECODE_KEY);
    }

    // links a call site to the string decoder a(int, long)
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatMessage2.class, new String(new byte[]{ (byte) 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(LiteralDecoder.unmask("", (byte) 23, 68),  ChatMessage2.class.getClassLoader())).asType(type));
        } catch (final Exception ex) {
            throw new RuntimeException(StringDecoderC.reveal("", (byte) 23, 70) + name + ChatTextDecoderOne.unmask("", (byte) 23, 68) + type.toString(), ex);
        }
    }

    // decrypts and caches the string at the given index; looked up by name from the bootstrap
    private static String a(int index, long key) throws
        InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The 0x5a mask fits in the lowest 8 bits, so for the same key argument only the last of
        // the eight key bytes differs from what the static block's derivation would give.
        long flipKey = key ^ 0x5aL ^ 0x80879205ce621fb5L;
        // The result is kept per index alone, so only the first call for an index decrypts and
        // later calls return the cached string whatever key they pass.
        if (decodeCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoderF.reveal("", (byte) 117, 70));
            }
            byte[] keyBytes = new byte[8];
            // Same most-significant-first byte split as in the static block.
            keyBytes[0] = (byte)(flipKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(flipKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot's text is Base64-decoded, decrypted and read as UTF-8; an index outside 0
            // to 24 throws ArrayIndexOutOfBoundsException.
            decodeCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(decodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodeCache[index];
    }

    /**
     * Throws t under an inferred unchecked type, so checked exceptions escape without being
     * declared; it never returns, and the RuntimeException return type only lets callers write
     * throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Memoizes per slot either a linked value or the LinkageError linking produced; cell 0 belongs
     * to decodeText0, cell 1 to bootstrapHandle, and cells 2 to 25 to decodeText1 through
     * decodeText24, which is why there are 26 cells.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored entry, and get(index) returns whatever
            // won, so racing threads all use the same entry; a stored failure is never retried.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }
        Object get() {
            // A remembered linkage failure is thrown again on every later use of that slot.
            if (error != null) throw error;
            return value;
        }
        /**
         * The bootstrap is called with lookup, name and type; the result must be a CallSite whose
         * target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                // These exceptions are not Errors, so the catch below wraps them in
                // BootstrapMethodError.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                // Errors, including the BootstrapMethodError thrown in this method, pass through
                // unwrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Only bootstraps taking at least two parameters with a Lookup first are accepted.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                MethodHandle converter = MethodHandles.identity((Class<?>) arguments[2]);
                // Invoking the identity handle for the class in arguments[2] converts the
                // bootstrap result to that type, so a mismatch fails as a ClassCastException and
                // is wrapped below.
                return converter.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * A LinkageError cause is returned as it is; otherwise the exception is mapped to the
         * matching linkage error, with IncompatibleClassChangeError for any other kind.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) return (LinkageError) failure.getCause();
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }
        /**
         * Same unchecked rethrow as rethrow, used for whatever the call site target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * The first call links a call site in cell 0 and later calls reuse it; a linking failure is
     * stored in the cell and rethrown by entry.get().
     */
    private static String decodeText0(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(0);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type (int, long) to String, which the int and
            // long parameters and the String cast provide; changing any of them would throw
            // WrongMethodTypeException.
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by all decodeTextN helpers through cell 1, so the bootstrap method is looked up at
     * most once; reflective failures are turned into LinkageErrors by failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(1);
        if (entry == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup(). findStatic(ChatMessage2.class, "", bootstrapType());
                entry = CallSiteLinkage.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException failure) {
                entry = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) entry.get();
    }

    /**
     * Matches the bootstrap parameters: Lookup, String name, MethodType, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every linked call site must have, and the type site checks the target against.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Each decodeTextN uses its own cell, N + 1, so each links a separate call site; the index it
     * decodes comes from the caller, and this helper is called with 24.
     */
    private static String decodeText1(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(2);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3; the null-text message in editText calls it with index 0.
     */
    private static String decodeText2(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(3);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 4; toString calls it with index 20.
     */
    private static String decodeText3(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(4);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText4(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(5);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText5(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(6);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 7; editClickEvent calls it with index 9 for a null action.
     */
    private static String decodeText6(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(7);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText7(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(8);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText8(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(9);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText9(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(10);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText10(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(11);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText11(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(12);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText12(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(13);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 14; serializeComponent calls it with index 11 for the content key.
     */
    private static String decodeText13(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(14);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText14(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(15);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText15(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(16);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText16(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(17);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText17(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(18);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText18(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(19);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 20; serializeComponent calls it with index 17 for the child array key.
     */
    private static String decodeText19(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(20);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText20(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(21);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 22; sendComponents calls it with index 19 for its type error.
     */
    private static String decodeText21(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(22);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeText22(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(23);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 24; sendComponent calls it with index 18 for its type error.
     */
    private static String decodeText23(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(24);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 25, the last of the 26; editColor calls it with index 6 for the suffix it parses after
     * the primary color.
     */
    private static String decodeText24(int index, long key) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(25);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) entry.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

}
