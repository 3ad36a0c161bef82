/*
 * Converts chat components between the Adventure model and the BungeeCord model, using ChatMessage
 * and ChatMessage2 as the two editor types. convert walks a component tree and copies its text,
 * click action, hover and children into an editor from VersionSupport.newComponent. toChatMessage,
 * toBungeeEditor and convertComponent turn one editor type into the other's native component.
 * Error-message prefixes come from lazily linked call sites: each decodeSite method resolves a
 * MutableCallSite through bootstrap and invokes method a, which decrypts and caches a string.
 * initStrings must run first, which the static initializer ensures.
 */
package com.prisarel.chat;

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
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class ComponentConverter {

    static {
        // Runs once when the class initializes, so the index and key fields and both string arrays
        // are set before any converter method can reach an error branch.
        initStrings();
    }

    /**
     * Returns an editor for an Adventure Component or a BungeeCord BaseComponent and recurses into
     * children; any other type is rejected. The Adventure check comes first, so it wins when both
     * libraries are present.
     */
    public static ComponentEditor convert(Object object) {
        // The availability check comes before instanceof so the instanceof test is only reached
        // when the Adventure library is reported present.
        if (VersionSupport.isAdventureAvailable() && object instanceof Component) {
            Component component = (Component) object;
            // The editor starts from the component's own serialized text; click, hover and
            // children are then applied to it in that order.
            ComponentEditor editor = VersionSupport.newComponent(ComponentFormatter.serialize(component));

            ClickEvent clickEvent = component.clickEvent();
            // Only URL, run-command and suggest-command actions carry over; any other click action
            // is dropped without error.
            if (clickEvent != null) {
                ClickEvent.Action action = clickEvent.action();
                String value = clickEvent.value();
                if (action == ClickEvent.Action.OPEN_URL) {
                    editor.editUrl(value);
                } else if (action == ClickEvent.Action.RUN_COMMAND) {
                    editor.editCommand(value);
                } else if (action == ClickEvent.Action.SUGGEST_COMMAND) {
                    editor.editSuggest(value);
                }
            }

            HoverEvent<?> hoverEvent = component.hoverEvent();
            if (hoverEvent != null) {
                HoverEvent.Action<?> action = hoverEvent.action();
                // Text hovers become serialized text, which assumes a SHOW_TEXT value is a
                // Component. Other hover kinds are kept only when the editor is a ChatMessage and
                // are lost otherwise.
                if (action == HoverEvent.Action.SHOW_TEXT) {
                    editor.editHover(ComponentFormatter.serialize((Component) hoverEvent.value()));
                } else if (editor instanceof ChatMessage) {
                    ((ChatMessage) editor).setHoverEvent((HoverEvent.Action<Object>) action, hoverEvent.value());
                }
            }

            // Each child passes through convert, so nested children are converted at every depth
            // and an unsupported child throws for the whole call.
            if (!component.children().isEmpty()) {
                editor.editChildren(component.children().stream()
                        .map(ComponentConverter::convert)
                        .collect(Collectors.toList()));
            }
            return editor;
        }
        if (VersionSupport.isBungeeAvailable() && object instanceof BaseComponent) {
            BaseComponent component = (BaseComponent) object;
            // The same steps as the Adventure branch, but the base text is taken through
            // ComponentTextUtil.toLegacyTextOwn.
            ComponentEditor editor = VersionSupport.newComponent(ComponentTextUtil.toLegacyTextOwn(component));

            net.md_5.bungee.api.chat.ClickEvent clickEvent = component.getClickEvent();
            if (clickEvent != null) {
                // Mirrors the Adventure branch: only the three click actions are copied, and the
                // default case drops the rest.
                switch (clickEvent.getAction()) {
                    case OPEN_URL:
                        editor.editUrl(clickEvent.getValue());
                        break;
                    case RUN_COMMAND:
                        editor.editCommand(clickEvent.getValue());
                        break;
                    case SUGGEST_COMMAND:
                        editor.editSuggest(clickEvent.getValue());
                        break;
                    default:
                        break;
                }
            }

            net.md_5.bungee.api.chat.HoverEvent hoverEvent = component.getHoverEvent();
            if (hoverEvent != null) {
                switch (hoverEvent.getAction()) {
                    case SHOW_TEXT:
                        // The hover value is wrapped in a new TextComponent and flattened to
                        // legacy text before it is stored.
                        editor.editHover(ComponentTextUtil.toLegacyText(new TextComponent(ComponentTextUtil.hoverValue(hoverEvent))));
                        break;
                    default:
                        // A non-text hover survives only on a ChatMessage2 editor; on any other
                        // editor it is dropped.
                        if (editor instanceof ChatMessage2) {
                            ((ChatMessage2) editor).editHoverEvent(hoverEvent.getAction(), ComponentTextUtil.hoverValue(hoverEvent));
                        }
                }
            }

            // BungeeCord may return null for a component with no extra parts, hence the null check
            // before isEmpty.
            List<BaseComponent> extra = component.getExtra();
            if (extra != null && !extra.isEmpty()) {
                editor.editChildren(extra.stream()
                        .map(ComponentConverter::convert)
                        .collect(Collectors.toList()));
            }
            return editor;
        }
        // A null argument matches neither branch, so getClass here throws NullPointerException
        // instead of IllegalArgumentException.
        throw new IllegalArgumentException(decodeSite0(decodedStrings, createPlain ^ driverIndex) + object.getClass().getCanonicalName());
    }

    /**
     * Builds an Adventure-backed message from a Bungee editor. Click actions are matched by enum
     * name, so valueOf throws IllegalArgumentException when Adventure has no action of that name.
     * Only SHOW_TEXT hovers are copied.
     */
    public static ChatMessage toChatMessage(ChatMessage2 editor) {
        ChatMessage message = new ChatMessage(editor.text());

        net.md_5.bungee.api.chat.ClickEvent clickEvent = editor.component().getClickEvent();
        if (clickEvent != null) {
            message.setClickEvent(ClickEvent.Action.valueOf(clickEvent.getAction().name()), clickEvent.getValue());
        }

        net.md_5.bungee.api.chat.HoverEvent hoverEvent = editor.component().getHoverEvent();
        if (hoverEvent != null && hoverEvent.getAction() == net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT) {
            message.setHoverEvent(HoverEvent.Action.SHOW_TEXT,
                    ComponentFormatter.deserialize(ComponentTextUtil.toLegacyText(new TextComponent(ComponentTextUtil.hoverValue(hoverEvent))), maskIntC != 0));
        }
        return message;
    }

    /**
     * The reverse of toChatMessage: the text, a name-matched click action and a SHOW_TEXT hover
     * move to a new ChatMessage2.
     */
    public static ChatMessage2 toBungeeEditor(ChatMessage message) {
        ChatMessage2 bungee = new ChatMessage2(message.text());

        ClickEvent clickEvent = message.getComponent().clickEvent();
        if (clickEvent != null) {
            bungee.editClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.valueOf(clickEvent.action().name()), clickEvent.value());
        }

        HoverEvent<?> hoverEvent = message.getComponent().hoverEvent();
        if (hoverEvent != null && hoverEvent.action() == HoverEvent.Action.SHOW_TEXT) {
            // The Adventure hover component is serialized to legacy text and parsed back into
            // Bungee components with fromLegacyText.
            bungee.editHoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(ComponentFormatter.serialize((Component) hoverEvent.value())));
        }
        return bungee;
    }

    /**
     * Returns the native component of the editor's kind, built from the source component. There
     * are four supported pairs: same-kind pairs pass through, and mixed pairs go through
     * toBungeeEditor or toChatMessage. Any other source or editor type throws.
     */
    public static Object convertComponent(com.prisarel.chat.api.util.Component component, ComponentEditor editor) {
        if (component instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) component;
            if (editor instanceof ChatMessage) {
                return message.getComponent();
            }
            if (editor instanceof ChatMessage2) {
                return ComponentConverter.toBungeeEditor(message).component();
            }
            throw new IllegalArgumentException(decodeSite1(errorKeyLow, driverKey ^ baseTime) + editor.getClass().getCanonicalName());
        }
        if (component instanceof ChatMessage2) {
            ChatMessage2 bungee = (ChatMessage2) component;
            if (editor instanceof ChatMessage) {
                return ComponentConverter.toChatMessage(bungee).getComponent();
            }
            if (editor instanceof ChatMessage2) {
                // duplicate hands back a copy, so changes by the caller do not reach the source
                // editor's component.
                return bungee.component().duplicate();
            }
            throw new IllegalArgumentException(decodeSite2(driverMaskHigh, seedLongP ^ indexStep) + editor.getClass().getCanonicalName());
        }
        throw new IllegalArgumentException(decodeSite3(markerChar, decryptMask ^ maskIntF) + component.getClass().getCanonicalName());
    }

    /**
     * Set inside initStrings.
     */
    private static long keySeed;

    // Name is fixed: the bootstrap method looks this method up as "a"
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Each call site passes its own key, so every site yields a different DES key from the
        // same formula.
        long derivedKey = key ^ 22L ^ 0x938d97a6c77e57b6L;
        // A null slot means the string at this index has not been decrypted yet.
        if (create[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderF.decode("", (byte) 42, 70));
            }

            // The 64-bit key is packed big-endian: slot 0 takes bits 63 to 56, and slot i takes
            // the i-th byte from the top. For example, at i = 2 the value is shifted left 16 and
            // then unsigned right 56.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(derivedKey >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted, read as UTF-8 and stored in create, so each
            // slot is filled at most once per distinct index.
            create[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return create[index];
    }

    /**
     * Together with the int and long fields below, this is set only in initStrings. Pairs of these
     * fields are XORed at the error sites to form the index and key passed to the decodeSite
     * methods.
     */
    private static long driverIndex;

    private static int dbNameKey;

    private static int errorKeyLow;

    private static long createPlain;
    private static int markerChar;
    private static long decryptMask;

    /**
     * Holds the Base64 ciphertexts read by method a at the same index.
     */
    private static String[] encodedStrings;
    /**
     * Caches the decrypted strings. It is sized separately from encodedStrings, so an index must
     * be in range for both arrays.
     */
    private static String[] create;

    private static long driverKey;
    private static int maxPoolMask;
    private static long baseTime;
    private static long maskIntF;

    private static int driverMaskHigh;
    private static long seedLongP;
    private static long indexStep;
    private static int maskIntC;
    private static int decodedStrings;

    /**
     * Assigns every index and key field, sizes both string arrays, and fills encodedStrings. Any
     * failure is rethrown from the static initializer.
     */
    private static void initStrings() {
        // Long.reverse and Integer.reverse mirror the bit order, so these fields only matter as
        // the values they produce here.
        driverIndex = Long.reverse(7493989779944505344L);

        decodedStrings = Integer.reverse(0);

        createPlain = Long.reverse(6874680114471953500L);

        driverKey = Long.reverse(6874680114471953500L) ;
        maxPoolMask = Integer.reverse(536870912);

        baseTime = Long.reverse(7493989779944505344L);

        errorKeyLow = Integer.reverse(Integer.MIN_VALUE);

        // ~214 + 1 equals -214, so the expression is a rotation whose shift counts Java reduces
        // modulo 32. The & ~0 leaves the result unchanged.
        driverMaskHigh = (8388608 >>> 214 | 8388608 << ~214 + 1) & ~0;

        seedLongP = Long.reverse(6874680114471953500L);

        indexStep = Long.reverse(7493989779944505344L);

        markerChar= Integer.reverse(-1073741824);
        decryptMask= Long.reverse(6874680114471953500L);

        maskIntF = Long.reverse(7493989779944505344L);
        maskIntC = (1073741824 >>> 62 | 1073741824 << ~62 + 1) & ~0;

        dbNameKey= (64 >>> 68 | 64 << -68) & ~0;
        // Both arrays are sized from rotated or reversed constants instead of literal lengths.
        create = new String[maxPoolMask];
        encodedStrings = new String[dbNameKey];
        try {
            // The key is derived with the same formula as in method a, this time starting from
            // keySeed.
            keySeed = 4190408068529645306L;
            long key = keySeed ^ 0x938d97a6c77e57b6L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;

            for(int pass = 0; pass < passes; ++pass) {
                switch(pass) {
                    case 0:
                        // Slots 0 to 3 are filled from the decoder helpers, each called with an
                        // empty string, a byte and an int.
                        encodedStrings[0] = DesStringDecoder.decode("", (byte)46, 70);
                        encodedStrings[1] = DesStringDecoder.decodeAlternate("", (byte)46, 67);
                        encodedStrings[2] = MethodDescriptorDecoder.decode("", (byte)46, 68);
                        encodedStrings[3] = DesStringDecoder.decodeAlternate("", (byte)46, 67);
                        break;
                    case 1:
                        encodedStrings[0] = ByteStringDecoder.decode("", (byte)46, 66);
                        encodedStrings[1] = StringDecoderF.decode("", (byte)46, 70);
                        encodedStrings[2] = ByteStringDecoder.decodeAlternate("", (byte)46, 69);
                        encodedStrings[3] = PackedStringDecoder.decode("", (byte)46, 68);
                        break;
                    case 2:
                        encodedStrings[0] = ChunkStringDecoder.decode("", (byte)46, 67);
                        break;
                    case 4:
                        encodedStrings[0] = HexStringDecoder.decode("", (byte)46, 70);
                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable thrown) {
            // rethrow lets a checked exception leave the initializer without being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Looks up the static decoder method with the descriptor decoded here. asType adapts the
     * handle to the call site's type, and the result is wrapped in a MutableCallSite. Lookup
     * failures become a RuntimeException whose message includes name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ComponentConverter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(HexStringDecoder.decode("", (byte)43, 70), ComponentConverter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(DescriptorDecoder.decode("", (byte)43, 66) + name + ChunkStringDecoder.decodeAlternate("", (byte)43, 66) + type.toString(), e);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable is thrown unchanged
     * without being declared. The return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

    /**
     * Links call site 0 on first use and caches either the site or its LinkageError, so a failed
     * link rethrows the same error on every later call. invokeExact requires the target type to be
     * exactly (int, long) String.
     */
    private static String decodeSite0(int index, long key) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(0);
        if (s == null) {
            try {
                s = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                s = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Finds the bootstrap method once and keeps the handle or the failure in cell 1. Reflective
     * failures are first turned into a LinkageError so the cell can hold them.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage s = CallSiteLinkage.cells.get(1);
        if (s == null) {
            try {
                s = CallSiteLinkage.keep(1,
                      MethodHandles.lookup().findStatic(ComponentConverter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                s = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                s = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) s.get();
    }

    /**
     * Matches the (Lookup, String, MethodType) signature that bootstrap declares, with an Object
     * return.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type (int, long) String; site checks that the linked target has exactly this
     * type.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as decodeSite0, using cell 2.
     */
    private static String decodeSite1(int index, long key) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(2);
        if (s == null) {
            try {
                s = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                s = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme as decodeSite0, using cell 3.
     */
    private static String decodeSite2(int index, long key) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(3);
        if (s == null) {
            try {
                s = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                s = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme as decodeSite0, using cell 4.
     */
    private static String decodeSite3(int index, long key) {
        CallSiteLinkage s = CallSiteLinkage.cells.get(4);
        if (s == null) {
            try {
                s = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                s = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) s.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds one resolved value or the LinkageError from resolving it, so each outcome is computed
     * and cached once.
     */
    private static final class CallSiteLinkage {
        /**
         * Cells 0, 2, 3 and 4 hold call sites and cell 1 holds the bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet lets the first writer win, and re-reading the cell makes racing
            // threads share that one result.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }
        /**
         * Throws the stored error on each access instead of returning a null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Invokes the bootstrap with the given arguments. The result must be a CallSite whose
         * target type equals args[2], the requested MethodType. Errors propagate unchanged, and
         * any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ...args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first. Its result
         * is passed through an identity handle for the class in args[2], which casts or unboxes it
         * to that type.
         */
        static Object constant(MethodHandle bootstrap, Object ...args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Maps a reflective exception to the matching LinkageError subtype and keeps an existing
         * LinkageError cause as is. For example, NoSuchMethodException becomes NoSuchMethodError,
         * and unlisted kinds become IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            // preserve any linkage-error cause
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // The cause is the original cause when one exists, otherwise the reflective exception
            // itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }
        /**
         * Uses the same unchecked-rethrow pattern as the outer rethrow, so cached errors and
         * invocation failures leave the decodeSite methods unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
