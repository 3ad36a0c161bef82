/*
 * A chat component that holds one mutable text string, edits it in place through the
 * EditableChatComponent methods, and writes it out through serialize and toString. The constant
 * strings it needs are kept Base64-encoded in a table. These are an error message, a JSON key, the
 * text placed around toString output and the default instance's text. Each is DES-decrypted on
 * first use and then cached. Each accessor links a MutableCallSite once through the bootstrap
 * method, stores it in a CallSiteLinkage cell, and invokes its target with a table index and a
 * seed. The static block must fill both tables before any accessor runs, which is why INSTANCE is
 * built last.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The edit methods reassign content on this object and return this, so a caller who needs an
 * independent value must call copy first.
 */
public class ChatComponent implements EditableChatComponent, Cloneable {
    private static long hashSeed;
    public static final ChatComponent INSTANCE;
    private static int suffixMaskLow;
    private static int firstMaskLow;
    private static int complexFlag;
    private static String[] encryptedStrings;
    private static int suffixMask;
    private static long errorSeed;
    private static String[] decryptedStrings;
    private static int prefixMask;
    private static int firstMask;
    private static long cipherKey;
    private static long prefixSeed;
    private static int encryptedCount;
    private static long suffixSeed;
    private static int decryptedCount;
    private static long firstSeed;
    private static int zeroValue = Integer.reverse(0);
    private static int jsonKeyId;
    private String content;

    static {
        errorSeed = Long.reverse(-495298739424680286L);
        // Integer.reverse moves the top bit of Integer.MIN_VALUE to bit 0, giving 1, the table
        // slot that serialize reads its key from.
        jsonKeyId = Integer.reverse(Integer.MIN_VALUE);
        hashSeed = Long.reverse(-495298739424680286L);
        // Each shift pair is a rotation, because Java masks int shift counts to five bits. Zero
        // rotated by any amount stays zero, so complexFlag is 0 and complexComponent returns
        // false.
        complexFlag = (0 >>> 121 | 0 << -121) & ~0;
        prefixMask = 1073741824 >>> 189 | 1073741824 << ~189 + 1;
        prefixSeed = Long.reverse(-495298739424680286L);
        suffixMask = Integer.reverse(-1073741824);
        suffixMaskLow = -1 >>> 82 | -1 << -82;
        suffixSeed = Long.reverse(-495298739424680286L);
        // 83886080 is 5 << 24. The right shift by 152 & 31 = 24 gives 5, and the left shift by 8
        // pushes every bit out. The same rotation turns 80 into 5 on the next line, so both arrays
        // get five slots, matching the five entries filled in initEncryptedStrings.
        decryptedCount = 83886080 >>> 152 | 83886080 << -152;
        encryptedCount = 80 >>> 228 | 80 << -228;
        // 2^20 shifted right by 18 is 4, and the left half overflows to 0, so INSTANCE takes its
        // text from slot 4.
        firstMask = 1048576 >>> 178 | 1048576 << -178;
        firstMaskLow = Integer.reverse(-1);
        firstSeed = Long.reverse(-495298739424680286L);
        // Both arrays must exist before initEncryptedStrings writes encryptedStrings and before
        // decryptFirst caches into decryptedStrings.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        INSTANCE = new DefaultChatComponent(decryptFirst(firstMask & firstMaskLow, firstSeed));
    }

    public ChatComponent setContent(String content) {
        // The error message comes from slot zeroValue, and Integer.reverse(0) is 0.
        if (content == null) {
            throw new IllegalArgumentException(decryptError(zeroValue, errorSeed));
        }
        this.content = TextNormalizer.normalize(content);
        return this;
    }

    @Override
    public EditableChatComponent editText(String content) {
        return setContent(content);
    }

    @Override
    public boolean complexComponent() {
        return complexFlag != 0;
    }

    @Override
    public Object component() {
        return getContent();
    }

    @Override
    public EditableChatComponent editColor(String color, boolean copy) {
        // Prepends the color string to content on this instance and returns this instance.
        content = color + content;
        return this;
    }

    @Override
    public EditableChatComponent editChildren(List<? extends EditableChatComponent> components) {
        // Appends each child's text() in list order; an empty list leaves content unchanged.
        components.forEach(component -> content = content + component.text());
        return this;
    }

    @Override
    public EditableChatComponent applyToLegacyText(Function<String, String> function) {
        // Whatever the function returns becomes content, including null.
        this.content = function.apply(this.content);
        return this;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Object.clone makes a shallow copy. Content is an immutable String and edits reassign the
     * field, so later edits to either object do not show in the other.
     */
    public ChatComponent copy() {
        try {
            return (ChatComponent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void serialize(JSONObject json) {
        // With org.json, putting a null value removes the key, so a component whose content is
        // null writes no entry.
        json.put(decryptJsonKey(jsonKeyId, hashSeed), content);
    }

    @Override
    public Component cloneComponent() {
        return copy();
    }

    public String getContent() {
        return content;
    }

    /**
     * Unlike setContent, the constructor stores content as given, with no null check and no
     * normalization.
     */
    public ChatComponent(String content) {
        this.content = content;
    }

    /**
     * The with methods keep no state and return this, so values given to editHover, editUrl,
     * editSuggest and editCommand are dropped.
     */
    public ChatComponent withSuggest(String str) {
		return this;
	}

    public ChatComponent withHover(String str) {
		return this;
	}

    public ChatComponent withUrl(String str) {
		return this;
	}

    public ChatComponent withCommand(String str) {
		return this;
	}

    @Override
    public String text() {
        return content;
    }

    @Override
    public EditableChatComponent editHover(String value) {
        return withHover(value);
    }

    @Override
    public EditableChatComponent editUrl(String value) {
        return withUrl(value);
    }

    @Override
    public EditableChatComponent editSuggest(String value) {
        return withSuggest(value);
    }

    @Override
    public EditableChatComponent editCommand(String value) {
        return withCommand(value);
    }

    // Decodes and caches the encrypted string at the given index; looked up by name from the bootstrap method.
    private static String a(int idx, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The 64-bit key material is the seed XORed with two fixed constants.
        long key = seed ^ 0x5AL ^ 0xfdc9f96841642407L;
        // Decrypts only on the first request for a slot; later calls return the cached String.
        if (decryptedStrings[idx] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder.decodeSixth("", (byte) 116, 70));
            }

            // Splits key into eight bytes, most significant first. (key << 8i) >>> 56 brings byte
            // i to the bottom, so 0x0102030405060708L gives 01 02 03 04 05 06 07 08, the eight
            // bytes DESKeySpec reads.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < keyBytes.length; i++) {
                keyBytes[i] = (byte)((key << i * 8) >>> 56);
            }

            // The IV is eight zero bytes, the same for every slot, so the output depends only on
            // key and ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Base64-decodes the table entry, decrypts it, and reads the plaintext as UTF-8.
            decryptedStrings[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[idx])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[idx];
    }

    private static void initEncryptedStrings() {
        try {
            cipherKey = 5000446176522798277L;
            long key = cipherKey ^ 0xfdc9f96841642407L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)((key << i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // caseCount is 1, so the loop body runs once and only case 0 executes, filling
            // encryptedStrings slots 0 to 4.
            int caseCount = 1;
            for (int step = 0; step < caseCount; step++) {
                switch (step) {
                    case 0:
                        encryptedStrings[0] = TextDecoder.decodeFifth("", (byte) 112, 69);
                        encryptedStrings[1] = EntryDecoder.decodeSecond("", (byte) 112, 66);
                        encryptedStrings[2] = StringDecoder.decodeFifth("", (byte) 112, 69);
                        encryptedStrings[3] = KeyDecoder.decodeFirst("", (byte) 112, 65);
                        encryptedStrings[4] = PayloadDecoder.decodeFirst("", (byte) 112, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = RecordDecoder.decodeFirst("", (byte) 112, 65);
                        encryptedStrings[1] = ValueDecoder.decodeFirst("", (byte) 112, 65);
                        encryptedStrings[2] = StringDecoder.decodeThird("", (byte) 112, 67);
                        encryptedStrings[3] = SegmentDecoder.decodeThird("", (byte) 112, 67);
                        encryptedStrings[4] = FieldDecoder.decodeFifth("", (byte) 112, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = EntryDecoder.decodeFifth("", (byte) 112, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = ErrorTextDecoder.decodeSecond("", (byte) 112, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Any failure, checked or not, is rethrown unchanged; from the static block it reaches
            // callers as ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    @Override
    public String toString() {
        // Wraps content between slots 2 and 3. prefixMask rotates 2^30 right by 29 to get 2.
        // Integer.reverse(0xC0000000) is 3, and ANDing with the all-ones suffixMaskLow keeps 3.
        return decryptPrefix(prefixMask, prefixSeed) + content + decryptSuffix(suffixMask & suffixMaskLow, suffixSeed);
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable leaves without being declared. The
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees that
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links a call site to the string decoder above.
    private static Object bootstrap(
            MethodHandles.Lookup caller,
            String name,
            MethodType type) {
        // asType adapts the found method to the requested call-site type. Any failure is wrapped
        // with a message that includes the requested name and type.
        try {
            return new MutableCallSite(caller.findStatic(ChatComponent.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decodeFirst("", (byte) 123, 65),
                            ChatComponent.class.getClassLoader())).asType(type));
        } catch (Exception t) {
            throw new RuntimeException(
                    ErrorTextDecoder.decodeFourth("", (byte) 123, 68) + name + ErrorTextDecoder.decodeSixth("", (byte) 123, 70)
                            + type.toString(), t);
        }
    }

    private static String decryptFirst(int idx, long seed) {
        // Uses cell 0; cells 2 to 5 serve the other accessors and cell 1 holds the bootstrap
        // handle. A LinkageError during linking is stored, so later calls rethrow it instead of
        // linking again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkError) {
                linked = CallSiteLinkage.keep(0, null, linkError);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long)String, hence the
            // primitive arguments and the String cast.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap handle in cell 1. Reflective failures are first converted to the
     * matching LinkageError by failure, then stored.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup()
                        .findStatic(ChatComponent.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException linkError) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(linkError));
            } catch (LinkageError linkError) {
                linked = CallSiteLinkage.keep(1, null, linkError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap signature: Lookup, String and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * The type every decrypting call site must have; site checks the linked target against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameterTypes = {int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same linking and invocation as decryptFirst, using cell 2.
     */
    private static String decryptPrefix(int idx, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkError) {
                linked = CallSiteLinkage.keep(2, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String decryptSuffix(int idx, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkError) {
                linked = CallSiteLinkage.keep(3, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 4.
     */
    private static String decryptJsonKey(int idx, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkError) {
                linked = CallSiteLinkage.keep(4, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5.
     */
    private static String decryptError(int idx, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkError) {
                linked = CallSiteLinkage.keep(5, null, linkError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(idx, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches linked call sites and handles, or the error raised while linking them.
    private static final class CallSiteLinkage {
        /**
         * Six cells, one for each of the five accessors plus one for the bootstrap handle; each
         * cell is written at most once.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only while the cell is null. When threads race, the first stored
         * result wins and every caller gets that same object back from cells.get.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored linking error on every call, so a failed link stays failed for the
         * life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and type, so arguments[2] is the requested MethodType. A
         * result that is not a CallSite, or whose target has another type, is rejected. Errors
         * pass through unchanged; other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being Lookup. Its result
         * passes through the identity handle for the class in arguments[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectionError) {
            if (reflectionError.getCause() instanceof LinkageError) {
                return (LinkageError) reflectionError.getCause();
            }
            LinkageError badBytecode = new IncompatibleClassChangeError(reflectionError.getMessage());
            if (reflectionError instanceof IllegalAccessException) {
                badBytecode = new IllegalAccessError(reflectionError.getMessage());
            }
            if (reflectionError instanceof NoSuchMethodException) {
                badBytecode = new NoSuchMethodError(reflectionError.getMessage());
            }
            if (reflectionError instanceof NoSuchFieldException) {
                badBytecode = new NoSuchFieldError(reflectionError.getMessage());
            }
            // Keeps the original cause, or the exception itself when it has no cause.
            badBytecode.initCause(reflectionError.getCause() == null ? reflectionError : reflectionError.getCause());
            return badBytecode;
        }

        /**
         * The same unchecked rethrow as rethrow; the accessors use it so the target's own
         * exceptions come out unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
