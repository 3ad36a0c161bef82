/*
 * Flattens BungeeCord chat components into legacy formatting-code strings and turns hover contents
 * into component arrays. Legacy conversion writes each component's format codes and then its text.
 * A component with no color of its own takes one from its parent, read through a reflected parent
 * field. That field is resolved in the static initializer from a name in the string table. Table
 * lookups go through cached call sites held in CallSiteCell, which lead to the method a; a
 * decrypts a slot the first time it is asked for and keeps the result. resolveColor relies on
 * parentField, so class initialization must have succeeded first.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class ComponentTextUtil {

    /**
     * BaseComponent's parent link, found by the name held in table slot 1; resolveColor reads it
     * to walk up the tree.
     */
    private static final Field parentField;
    /**
     * Base64 ciphertexts, indexed by the same slot number that a receives.
     */
    private static String[] encryptedStrings;
    /**
     * Plaintext cache that runs parallel to encryptedStrings; a null slot means the entry has not
     * been decrypted yet.
     */
    private static String[] decryptedStrings;

    /**
     * Renders the whole tree: this component, then every nested extra in pre-order, each with its
     * own codes followed by its text.
     */
    public static String toLegacyText(BaseComponent component) {
        StringBuilder sb = new StringBuilder();
        appendLegacyText(component, sb);
        return sb.toString();
    }

    /**
     * Renders this component alone and ignores its extras; a component that is not a TextComponent
     * yields only its format codes.
     */
    public static String toLegacyTextOwn(BaseComponent component) {
        StringBuilder sb = new StringBuilder();
        appendFormatCodes(component, sb);
        if (component instanceof TextComponent) {
            sb.append(((TextComponent) component).getText());
        }
        return sb.toString();
    }

    /**
     * The hover's contents as components: BungeeCord 1.16+ keeps a hover as contents, a text's
     * value (components or a string) or an item's id.
     */
    public static BaseComponent[] hoverValue(HoverEvent hoverEvent) {
        List<BaseComponent> parts = new java.util.ArrayList<>();
        for (net.md_5.bungee.api.chat.hover.content.Content content : hoverEvent.getContents()) {
            if (content instanceof net.md_5.bungee.api.chat.hover.content.Text) {
                Object value = ((net.md_5.bungee.api.chat.hover.content.Text) content).getValue();
                // A Text value that is a component array is flattened in order. Any other value
                // goes through String.valueOf, so a null value becomes the literal text "null".
                if (value instanceof BaseComponent[]) {
                    java.util.Collections.addAll(parts, (BaseComponent[]) value);
                } else {
                    parts.add(new TextComponent(String.valueOf(value)));
                }
            } else if (content instanceof net.md_5.bungee.api.chat.hover.content.Item) {
                // Item content adds only its id as plain text. Other content kinds add nothing, so
                // a hover made only of those returns an empty array.
                parts.add(new TextComponent(((net.md_5.bungee.api.chat.hover.content.Item) content).getId()));
            }
        }
        return parts.toArray(new BaseComponent[0]);
    }

    private static void appendLegacyText(BaseComponent component, StringBuilder builder) {
        // Codes are written again for every component, so no piece depends on codes carried over
        // from the text before it.
        appendFormatCodes(component, builder);
        if (component instanceof TextComponent) {
            builder.append(((TextComponent) component).getText());
        }
        List<BaseComponent> extras = component.getExtra();
        // getExtra is null when there are no children, so the null check ends the recursion.
        if (extras != null) {
            extras.forEach((extra) -> appendLegacyText(extra, builder));
        }
    }

    // Loads the encrypted strings, then resolves the parent field of BaseComponent.
    static {
        // Both arrays hold two slots, indexed by the slot numbers that decryptMethod and
        // decryptErrorMessage pass.
        decryptedStrings = new String[2];
        encryptedStrings = new String[2];
        // k is built by XOR with the same constant that a mixes into its key.
        long k = 6954827907405602277L ^ 0xa258fab79a43b369L;
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (53 + 15), (byte) (14 + 55),
                    (byte) (54 + 29), (byte) (12 + 35), (byte) (7 + 60), (byte) (27 + 39), (byte) (15 + 52),
                    (byte) (44 + 3), 80, (byte) (25 + 50), (byte) (43 + 24), (byte) (32 + 51), (byte) (43 + 10),
                    (byte) (52 + 28), 97, (byte) (73 + 27), (byte) (5 + 95), (byte) (78 + 27), (byte) (102 + 8),
                    (byte) (22 + 81)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (36 + 32), 69,
                    (byte) (58 + 25)}, StandardCharsets.UTF_8));
            // Unpacks k big-endian into eight bytes. Byte 0 is the top 8 bits. For byte i,
            // shifting left by i*8 and then right by 56 without sign keeps only that byte; i = 7
            // shifts by 56 and so takes the lowest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }
            // DESKeySpec takes the first eight bytes of the array as the key.
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            int count = 1;
            // count is 1, so the loop runs once with i = 0, and only case 0 fills slots 0 and 1.
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = TextDecoderHelper6.decode("\u00c8\u010e\u00c9\u00ea\u00d0\u00cf\u00f1\u00db\u00de\u00e3\u00c8\u010e\u00e9\u0118\u00fa\u00eb\u011d\u0108\u010e\u00df\u00eb\u00e0\u0100\u00dc\u00da\u011d\u00f2\u0125\u0128\u00fa\u0121\u0129\u0103\u0123\u0102\u0128\u010d\u00f9\u00e4\u010e\u0133\u010f\u012d\u010c\u012d\u0110\u00f1\u0138\u00f4\u0114\u00f5\u013e\u0131\u012b\u0142\u013b\u0103\u0120\u0103\u0115\u0104\u0120\u0115\u0149",
                                (byte) 10, 65);
                        encryptedStrings[1] = SymbolDecoder.decode("\u044c\u0449\u040d\u040b\u0420\u044f\u0452\u0442\u040b\u0410\u0426\u041b",
                                (byte) 10, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = StringUnmasker.decode("\u00c8\u010e\u00c9\u00ea\u00d0\u00cf\u00f1\u00db\u00de\u00e3\u00c8\u010e\u00e9\u0118\u00fa\u00eb\u011d\u0108\u010e\u00df\u00eb\u00e0\u0100\u00dc\u00da\u011d\u00f2\u0125\u0128\u00fa\u0121\u0129\u0103\u0123\u0102\u0128\u010d\u00f9\u00e4\u010e\u0133\u010f\u012d\u010c\u012d\u0110\u00f1\u0138\u00f4\u0114\u00f5\u013e\u0131\u0121\u0114\u013a\u011c\u00fb\u0119\u00f9\u0137\u011f\u010a\u0102\u010c\u0115\u0106\u012c\u010f\u0110\u014a\u011c\u0133\u0127\u012a\u011b",
                                (byte) 10, 65);
                        encryptedStrings[1] = TextUnscrambler.decode("\u00c5\u00fd\u0107\u010f\u0100\u00fc\u00e4\u00db\u00ec\u00cf\u00e7\u010f\u00f9\u0101\u00e6\u00e4\u0109\u00e6\u010b\u00f8\u0111\u010f\u00e6\u00e7",
                                (byte) 10, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDescrambler.decode("\u0103\u0105\u010a\u00c1\u00dd\u00ff\u00d1\u00cd\u0111\u00f1\u0109\u0112\u0119\u0109\u00d3\u00d6\u010a\u00fb\u0113\u011b\u010c\u010f\u00e6\u00e7",
                                (byte) 10, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringUnmasker.decodeAlternate("\u051c\u0519\u0521\u04f4\u053f\u053f\u0521\u0527\u0503\u0513\u0512\u0544\u0548\u0515\u0515\u054f\u054f\u0519\u0509\u0540\u0550\u051c\u0519\u051a",
                                (byte) 10, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Rethrows any checked exception from the setup without wrapping. An exception that is
            // not an Error aborts class initialization as an ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
        String[] strs = new String[1];
        // Fetches slot 1 as the single candidate field name. This must come after the table is
        // filled, because a reads encryptedStrings[1].
        strs[0] = decryptMethod(1, Long.reverse(-3190158821343289082L));
        parentField = ReflectionHelper.findFieldByNames(BaseComponent.class, strs);
    }

    /**
     * The (Lookup, String, MethodType) -> Object signature, which matches c's parameters.
     */
    private static MethodType bootstrapType() {
        Class<?>[] ptypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, ptypes);
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c. After the first call, every caller gets the same handle,
        // or the same cached error.
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell != null) {
            return (MethodHandle) cell.get();
        }
        try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandle handle = lookup.findStatic(ComponentTextUtil.class, "c", bootstrapType());
            cell = CallSiteCell.keep(1, handle, null);
        } catch (ReflectiveOperationException failure) {
            // Turns the reflective exception into the matching LinkageError, so the cell only ever
            // stores LinkageErrors.
            LinkageError failure2 = CallSiteCell.failure(failure);
            cell = CallSiteCell.keep(1, null, failure2);
        } catch (LinkageError failure) {
            cell = CallSiteCell.keep(1, null, failure);
        }
        return (MethodHandle) cell.get();
    }

    // Bootstrap method; looked up by name, links a call site to the string decryptor "a".
    private static Object c(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            // Resolves the target from a descriptor decoded at call time. asType then adapts it to
            // the requested type, so the caller's invokeExact matches exactly.
            MethodHandle mh = lookup.findStatic(ComponentTextUtil.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder12Helper6.decode("\u0513\u0535\u0537\u0517\u053b\u055a\u0552\u0568\u0554\u0523\u0561\u0557\u0565\u055f\u0528\u054d\u056f\u056e\u0566\u056c\u0566\u053b",
                            (byte) '/', 70), ComponentTextUtil.class.getClassLoader()));
            mh = mh.asType(methodType);
            return new MutableCallSite(mh);
        } catch (Exception ex) {
            throw new RuntimeException(UtilStrings.decode("\u0140\u014d\u014c\u010f\u014f\u014b\u0146\u014f\u015a\u0149\u0116\u014b\u0151\u014b\u015f\u011b\u04a5\u04a0\u04b4\u04b3\u04ba\u04b8\u04ac\u04af\u04b9\u04b6\u04be\u048b\u04b5\u0134",
                    (byte) '/', 66) + methodName + StringDecryptorE.decode("\u047c", (byte) '/', 68) + methodType.toString(), ex);
        }
    }

    /**
     * Fast path: if cell 0 already holds a call site, its target is called directly with (n, k).
     * Otherwise the first caller builds the site through c and stores it. keep uses compareAndSet,
     * so when threads race, all of them use whichever cell was stored first.
     */
    private static String decryptMethod(int n, long k) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell != null) {
            try {
                return (String) ((CallSite) cell.get()).getTarget().invokeExact(n, k);
            } catch (Throwable t) {
                // Target exceptions, including the checked cipher exceptions of a, are rethrown
                // unchanged.
                throw CallSiteCell.pass(t);
            }
        }
        try {
            MethodHandle handle = bootstrapHandle();
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            String methodName = "\u3e80";
            Class<?>[] pTypes = new Class<?>[]{int.class, long.class};
            MethodType methodType = MethodType.methodType(String.class, pTypes);
            cell = CallSiteCell.keep(0, CallSiteCell.site(handle, lookup, methodName, methodType), null);
        } catch (LinkageError failure) {
            // The linkage failure is cached, so later calls fail with the same error instead of
            // linking again.
            cell = CallSiteCell.keep(0, null, failure);
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(n, k);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Works like decryptMethod but keeps its own call site in cell 2. resolveColor uses it to
     * fetch its error message from slot 0.
     */
    private static String decryptErrorMessage(int n, long k) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell != null) {
            try {
                return (String) ((CallSite) cell.get()).getTarget().invokeExact(n, k);
            } catch (Throwable t) {
                throw CallSiteCell.pass(t);
            }
        }
        try {
            MethodHandle handle = bootstrapHandle();
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            String methodName = "\u3e80";
            Class<?>[] pTypes = new Class<?>[]{int.class, long.class};
            MethodType methodType = MethodType.methodType(String.class, pTypes);
            cell = CallSiteCell.keep(2, CallSiteCell.site(handle, lookup, methodName, methodType), null);
        } catch (LinkageError failure) {
            cell = CallSiteCell.keep(2, null, failure);
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(n, k);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    // Decrypts the encrypted string at the given index once and caches the result.
    private static String a(int n, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Removes the same masks that the caller's k carries, which yields the 64-bit key whose
        // bytes are unpacked below.
        long key = k ^ 0x2eL ^ 0xa258fab79a43b369L;
        if (decryptedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (34 + 35), (byte) (65 + 18),
                        (byte) (19 + 28), (byte) (25 + 42), (byte) (25 + 41), (byte) (32 + 35), (byte) (10 + 37),
                        (byte) (37 + 43), (byte) (52 + 23), (byte) (53 + 14), (byte) (17 + 66), (byte) (16 + 37),
                        (byte) (34 + 46), (byte) (76 + 21), (byte) (15 + 85), (byte) (25 + 75), (byte) (94 + 11), 110,
                        (byte) (35 + 68)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (41 + 42)},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoderSix.decode("\u011e\u012b\u012a\u00ed\u012d\u0129\u0124\u012d\u0138\u0127\u00f4\u0129\u012f\u0129\u013d\u00f9\u0483\u047e\u0492\u0491\u0498\u0496\u048a\u048d\u0497\u0494\u049c\u0469\u0493",
                        (byte) 30, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot, decrypts it, and reads the bytes as UTF-8. Later calls for
            // the same n return the cached string.
            decryptedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[n];
    }

    private static void appendFormatCodes(BaseComponent component, StringBuilder builder) {
        // Color comes first because, in legacy text, a color code clears any formatting codes
        // written before it.
        ChatColor color = resolveColor(component);
        if (color != null) {
            builder.append(color);
        }
        if (component.isBold()) {
            builder.append(ChatColor.BOLD);
        }
        if (component.isItalic()) {
            builder.append(ChatColor.ITALIC);
        }
        if (component.isUnderlined()) {
            builder.append(ChatColor.UNDERLINE);
        }
        if (component.isStrikethrough()) {
            builder.append(ChatColor.STRIKETHROUGH);
        }
        if (component.isObfuscated()) {
            builder.append(ChatColor.MAGIC);
        }
    }

    @Nullable
    public static ChatColor resolveColor(BaseComponent component) {
        // Walks the parent chain recursively and returns the first raw color it finds. For
        // example, an uncolored child under a RED parent yields RED. It returns null only when no
        // ancestor has a color.
        ChatColor color = component.getColorRaw();
        if (color != null) {
            return color;
        }
        BaseComponent parent;
        try {
            parent = (BaseComponent) parentField.get(component);
        } catch (Exception e) {
            // A reflective read failure is wrapped with a message taken from slot 0.
            throw new RuntimeException(decryptErrorMessage(0, Long.reverse(-3190158821343289082L)), e);
        }
        return parent != null ? resolveColor(parent) : null;
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, leaves unchanged. The
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Holds one lazily filled slot per linkage. Cell 0 is decryptMethod's call site, cell 1 is the
     * handle to c, and cell 2 is decryptErrorMessage's call site. Each cell stores either a value
     * or the LinkageError that stopped it from being built.
     */
    private static final class CallSiteCell {

        /**
         * Three slots, which match indexes 0 to 2.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(3);

        final Object value;

        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores the cell only if the slot is still empty and returns whatever the slot then
         * holds. This makes the first writer win and keeps every caller on one shared result.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access rather than returned.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type); arguments[2] is that MethodType.
         * The result must be a CallSite whose target type equals it. Otherwise the
         * WrongMethodTypeException or ClassCastException is wrapped in a BootstrapMethodError,
         * while Errors pass through as they are.
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object object = handle.invokeWithArguments(arguments);
                if (object instanceof CallSite) {
                    CallSite site = (CallSite) object;
                    if (site.getTarget().type().equals(arguments[2])) {
                        return site;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                // The handle must take a Lookup first and have at least two parameters. identity
                // of the class in arguments[2] then casts the bootstrap result to that type.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }

            LinkageError failure = new IncompatibleClassChangeError(error.getMessage());

            if (error instanceof IllegalAccessException) {
                failure = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(error.getMessage());
            }

            // The new error's cause is the original cause when there is one, and the exception
            // itself otherwise.
            failure.initCause(error.getCause() == null ? error : error.getCause());

            return failure;
        }

        /**
         * Uses the same erased cast as sneakyThrow to rethrow target throwables without declaring
         * them.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}
