/*
 * Renders chat components as legacy color-coded text, and finds each component's effective color
 * by climbing its parent chain. The parent link is read through a reflected field of
 * BaseComponent. The name of that field, like the message used when the read fails, is stored
 * Base64-encoded and encrypted under a key built with DESKeySpec, and is decrypted on first use.
 * Decryption goes through method handles that are linked lazily into LinkageCell slots: a
 * bootstrap method builds a MutableCallSite targeting a, and the helper methods invoke its target
 * exactly. The static initializer must finish this setup before any rendering method runs.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class ComponentTextDecoder {

    private static int keyIndex;
    private static int cacheSize;
    private static int encryptedCount;
    private static int siteCount;
    private static int slotIndex;
    private static int seedOffset;
    private static long desKeySeed;
    private static long errorKeySeed;
    private static long seedHigh;
    private static long seedLow;

    /**
     * Reflected field that resolveColor reads as the parent link; its name is the string decrypted
     * into sites before ReflectionUtil.findField is called.
     */
    private static final Field parentField;
    /**
     * Cache that uses the same indexes as encryptedStrings; a null slot means that entry has not
     * been decrypted yet.
     */
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    static {
        cacheSize = 2;
        keyIndex = 0;
        errorKeySeed = Long.reverse(-8338091507668419412L);
        encryptedCount = 2;
        siteCount = 1;
        slotIndex = 0;
        seedOffset = 1;
        seedHigh = Long.reverse(2326432409944915116L);
        seedLow = Long.reverse(-6052837899185946624L);

        // Both arrays must exist before initStrings fills encryptedStrings and before any
        // decryption writes into decryptedStrings.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();

        String[] sites = new String[siteCount];
        // Runs after initStrings because the decryptor reads encryptedStrings; the seed passed is
        // seedHigh XOR seedLow, and slot 0 of sites receives the plain string handed to findField.
        sites[slotIndex] = decryptCallSite(seedOffset, seedHigh ^ (seedLow));
        parentField = ReflectionUtil.findField(BaseComponent.class, sites);
    }

    @Nullable
    public static ChatColor resolveColor(BaseComponent component) {
        ChatColor color = component.getColorRaw();
        if (color != null) {
            return color;
        }

        BaseComponent parent;
        try {
            parent = (BaseComponent) parentField.get(component);
        } catch (Exception e) {
            // The message comes from encryptedStrings slot keyIndex, decrypted through the
            // separately linked call site with errorKeySeed.
            throw new RuntimeException(decryptLinkedAlt(keyIndex, errorKeySeed), e);
        }
        // A null parent marks the top of the chain and ends the recursion.
        if (parent != null) {
            return resolveColor(parent);
        }
        return null;
    }

    /**
     * Flattens the whole tree depth-first, each parent before its children, into one string; every
     * child writes its own resolved color and style codes again.
     */
    public static String toLegacyText(BaseComponent component) {
        StringBuilder builder = new StringBuilder();
        appendComponent(component, builder);
        return builder.toString();
    }

    /**
     * Writes codes and text for this component, then recurses into each extra child in list order;
     * a null extra list ends the branch, and a non-text component adds only formatting codes.
     */
    private static void appendComponent(BaseComponent component, StringBuilder builder) {
        appendFormatting(component, builder);
        if (component instanceof TextComponent) {
            builder.append(((TextComponent) component).getText());
        }
        List<BaseComponent> extra = component.getExtra();
        if (extra != null) {
            extra.forEach((BaseComponent b) -> appendComponent(b, builder));
        }
    }

    /**
     * Fills encryptedStrings once, from the static initializer; any throwable, checked or not,
     * leaves this method unchanged through rethrow.
     */
    private static void initStrings() {
        Cipher cipher0;
        SecretKeyFactory factory0;
        long desKeyMask;
        int stringIndex;
        try {
            desKeySeed = 3836817528792060420L;
            // The key material is the fixed seed XORed with the same mask constant that a uses, so
            // seed s here gives the same key as a call to a with seed s ^ 0x35.
            desKeyMask = desKeySeed ^ (0x2D629841DBA8C139L);
            cipher0 = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            factory0 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] desKeyBytes = new byte[8];
            // Splits the 64-bit mask big-endian into eight bytes, byte i being bits 63-8i down to
            // 56-8i; a mask of 0x0102030405060708 yields the bytes 01 through 08.
            desKeyBytes[0] = (byte) (desKeyMask >>> 56);
            int i = 1;
            while (i < 8) {
                desKeyBytes[i] = (byte) (desKeyMask << (i * 8) >>> 56);
                ++i;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher0.init(2, factory0.generateSecret(new DESKeySpec(desKeyBytes)), new IvParameterSpec(new byte[8]));
            // With stringIndex set to 1 the loop runs only for j = 0, which fills both slots of
            // encryptedStrings.
            stringIndex = 1;
            for (int j = 0; j < stringIndex; ++j) {
                switch (j) {
                    case 0:
                        encryptedStrings[0] = StringDecoderG.decode("", (byte) 62, 67);
                        encryptedStrings[1] = MethodTypeDecoder.decode("", (byte) 62, 66);
                        continue;
                    case 1:
                        encryptedStrings[0] = StringDecoder14.decode("", (byte) 62, 68);
                        encryptedStrings[1] = ConfigCipher.decode("", (byte) 62, 70);
                        continue;
                    case 2:
                        encryptedStrings[0] = StringDecoderM.decode("", (byte) 62, 70);
                        continue;
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        continue;
                    case 4:
                        encryptedStrings[0] = StringDecodeException.decode("", (byte) 62, 66);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Like toLegacyText for a single component: its formatting codes plus its own text, with extra
     * children left out.
     */
    public static String toOwnText(BaseComponent component) {
        StringBuilder builder = new StringBuilder();
        appendFormatting(component, builder);
        if (component instanceof TextComponent) {
            builder.append(((TextComponent) component).getText());
        }
        return builder.toString();
    }

    /**
     * Appends the inherited color first, then the style codes in the fixed order bold, italic,
     * underline, strikethrough, magic, each only when its flag is set; if no component in the
     * chain has a color, only style codes are written.
     */
    private static void appendFormatting(BaseComponent component, StringBuilder builder) {
        ChatColor color = resolveColor(component);
        if (color != null) {
            builder.append(color);
        }
        if (component.isBold())
            builder.append(ChatColor.BOLD);
        if (component.isItalic())
            builder.append(ChatColor.ITALIC);
        if (component.isUnderlined())
            builder.append(ChatColor.UNDERLINE);
        if (component.isStrikethrough())
            builder.append(ChatColor.STRIKETHROUGH);
        if (component.isObfuscated()) {
            builder.append(ChatColor.MAGIC);
        }
    }

    // Looked up by the name "a" from bootstrap(), so the name must stay.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher0;
        SecretKeyFactory factory0;
        long desKeyMask;
        // Builds the same eight-byte key derivation as initStrings, from seed ^ 0x35 ^ mask.
        desKeyMask = seed ^ 0x35L ^ (0x2D629841DBA8C139L);
        // Once a slot is filled, later calls return it whatever seed is passed.
        if (decryptedStrings[index] != null) return decryptedStrings[index];
        try {
            cipher0 = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            factory0 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // If the cipher or key factory cannot be obtained, a RuntimeException with a decoded
            // message and no cause is thrown.
            throw new RuntimeException(StringDecoder06.decode("", (byte) 87, 69));
        }
        byte[] desKeyBytes = new byte[8];
        desKeyBytes[0] = (byte) (desKeyMask >>> 56);
        int i = 1;
        while (i < 8) {
            desKeyBytes[i] = (byte) (desKeyMask << (i * 8) >>> 56);
            ++i;
        }
        cipher0.init(2, factory0.generateSecret(new DESKeySpec(desKeyBytes)), new IvParameterSpec(new byte[8]));
        String encryptedString = encryptedStrings[index];
        // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8, then caches
        // the result before returning it; a bad key or bad padding surfaces as the declared
        // checked exceptions.
        decryptedStrings[index] = new String(cipher0.doFinal(Base64.getDecoder().decode(encryptedString)), StandardCharsets.UTF_8);
        return decryptedStrings[index];
    }

    /**
     * Serves as the bootstrap: finds static method a of this class with the type parsed from a
     * decoded descriptor, and wraps it in a MutableCallSite. Any failure becomes a
     * RuntimeException carrying the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String str, MethodType type) {
        try {
            Class<?> clazz = ComponentTextDecoder.class;
            String methodName = new String(new byte[]{97}, StandardCharsets.UTF_8);
            MethodType bootstrapType = MethodType.fromMethodDescriptorString(CommandStringDecryptor.decode("", (byte) 60, 66), ComponentTextDecoder.class.getClassLoader());
            // asType adapts the handle to the requested type, so the later check in
            // LinkageCell.site that the target type equals that type passes.
            return new MutableCallSite(caller.findStatic(clazz, methodName, bootstrapType).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessages.decode("", (byte) 60, 69) + str + KeyDecoder.decode("", (byte) 60, 67) + type.toString(), e);
        }
    }

    /**
     * Throws t unchanged, checked or not, because the cast to T is unchecked; the RuntimeException
     * return type only lets callers write throw rethrow(...), and nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links call site slot 0 on first use, then invokes its target with (n, l); invokeExact needs
     * the target type to be exactly (int,long)String.
     */
    private static String decryptCallSite(int n, long l) {
        LinkageCell ex = LinkageCell.cells.get(0);
        if (ex == null) {
            try {
                // A LinkageError raised while linking is cached too, so every later call rethrows
                // that same error instead of linking again.
                ex = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                ex = LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            // Any throwable from the target, including the checked ones a declares, passes through
            // unchanged via LinkageCell.pass.
            return (String) ((CallSite) ex.get()).getTarget().invokeExact(n, l);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Caches the bootstrap method handle in slot 1, shared by both call sites; a reflective lookup
     * failure is turned into a matching LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell ex = LinkageCell.cells.get(1);
        if (ex == null) {
            try {
                ex = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ComponentTextDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                ex = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError linkageError2) {
                ex = LinkageCell.keep(1, null, linkageError2);
            }
        }
        return (MethodHandle) ex.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    /**
     * Same as decryptCallSite, but links its own call site in slot 2, so the two callers hold
     * separate MutableCallSite instances.
     */
    private static String decryptLinkedAlt(int n, long l) {
        LinkageCell ex = LinkageCell.cells.get(2);
        if (ex == null) {
            try {
                ex = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                ex = LinkageCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) ex.get()).getTarget().invokeExact(n, l);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Holds one linked value or one linkage failure per slot of a three-slot array: slots 0 and 2
     * for the two decryption call sites, slot 1 for the bootstrap handle.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<LinkageCell>(3);
        }

        LinkageCell(Object o, LinkageError ex) {
            this.value = o;
            this.error = ex;
        }

        /**
         * compareAndSet lets only the first writer fill slot n; a thread that loses the race gets
         * the winner's cell, so every caller sees the same value.
         */
        static LinkageCell keep(int n, Object o, LinkageError ex) {
            cells.compareAndSet(n, null, new LinkageCell(o, ex));
            return cells.get(n);
        }

        /**
         * Rethrows a cached linkage error on every access instead of returning a value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the type in args[2]; an Error passes through, and any other throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a handle that takes at least two parameters with a Lookup first. It invokes the
         * handle with args and passes the result through the identity of the class in args[2],
         * which casts it to that type.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke((Object) handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as is,
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException get their
         * matching errors, and any other type gets IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original exception's cause when it has one, else the
            // original exception itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Uses the same unchecked-cast trick as rethrow, so exceptions from invokeExact reach
         * callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
