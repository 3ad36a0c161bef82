/*
 * A chat element that holds one plain string, changes it through the ChatElement edit calls, and
 * wraps it in a prefix and suffix when printed. Its fixed strings are an error message, a JSON
 * key, the prefix, the suffix and the text of INSTANCE. They are stored as Base64 ciphertext, and
 * a(int, long) decrypts each one on first use and caches it in decodedStrings. Each string has its
 * own accessor, which links a MutableCallSite from the bootstrap method c once, keeps it in a
 * Linkage cell, and then invokes its target with an index and a seed. The static initializer must
 * fill encodedStrings before it builds INSTANCE, because building INSTANCE already needs a
 * decrypted string.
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
 * text is the only per-instance state, and everything else is static and shared by all instances.
 */
public class PlainComponent implements ChatElement, Cloneable {

    private String text;

    /**
     * Stores the argument exactly as given. Unlike text(String), it neither formats the value nor
     * rejects null.
     */
    public PlainComponent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public PlainComponent text(String text) {
        if (text == null) {
            // The message is decrypted entry 0, because nullTextIndex is Integer.reverse(0), which
            // is 0.
            throw new IllegalArgumentException(nullTextSite(nullTextIndex, nullTextSeed ^ nullTextMask));
        }
        // A non-null value passes through TextFormatter.format before it is stored, and returning
        // this lets calls be chained.
        this.text = TextFormatter.format(text);
        return this;
    }

    /**
     * url, hover, command and suggest all return this and change no field, so chained calls on
     * them keep working.
     */
    public PlainComponent url(String url) {
        return this;
    }

    public PlainComponent hover(String hover) {
        return this;
    }

    public PlainComponent command(String command) {
        return this;
    }

    public PlainComponent suggest(String suggest) {
        return this;
    }

    @Override
    public String toString() {
        // The prefix is entry 2. Shifting 2^27 right by 250 & 31 = 26 gives 2, and the left shift
        // by 6 overflows to 0; prefixMask is -1, so the AND keeps 2. The suffix is entry 3,
        // because Integer.reverse(0xC0000000) is 3.
        return prefixSite(prefixIndex & prefixMask, prefixSeed) + text + suffixSite(suffixIndex, suffixSeed ^ suffixMask);
    }

    @Override
    public boolean complexComponent() {
        // complexFlag is 0 >>> 28 | 0 << -188, which is 0, so this returns false.
        return complexFlag != 0;
    }

    @Override
    public String text() {
        return text;
    }

    public PlainComponent copy() {
        try {
            // Object.clone makes a shallow copy. It does not throw here because the class
            // implements Cloneable. Sharing the String is harmless, since a later reassignment of
            // text on either copy does not affect the other.
            return (PlainComponent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ChatElement editText(String text) {
        // Goes through text(String), so the same null check and formatting apply.
        return text(text);
    }

    @Override
    public ChatElement editUrl(String url) {
        return url(url);
    }

    @Override
    public ChatElement editColor(String color, boolean mergeColors) {
        // Prepends the color to the current text as it stands; the result is not run through
        // TextFormatter.
        text = color + text;
        return this;
    }

    @Override
    public ChatElement editHover(String hover) {
        return hover(hover);
    }

    @Override
    public ChatElement editCommand(String command) {
        return command(command);
    }

    @Override
    public ChatElement editSuggest(String suggest) {
        return suggest(suggest);
    }

    @Override
    public ChatElement editChildren(List<? extends ChatElement> children) {
        // Appends each child's text() in list order. The children themselves are not kept, so
        // later changes to them do not reach this element, and a null list throws
        // NullPointerException.
        children.forEach(e -> text += e.text());
        return this;
    }

    @Override
    public ChatElement applyToLegacyText(Function<String, String> formatter) {
        // The formatter's result replaces text directly, without the null check or the
        // TextFormatter step that text(String) applies.
        text = formatter.apply(text);
        return this;
    }

    @Override
    public Component cloneComponent() {
        // Like clone(), this returns a new copy from copy(), so edits to the copy leave this
        // element unchanged.
        return copy();
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public Object component() {
        return getText();
    }

    @Override
    public void serialize(JSONObject json) {
        // The key is decrypted entry 1. serializeKeyIndex is 4 >>> 2 = 1 ORed with 4 << 30, which
        // overflows to 0, so the key index is 1.
        json.put(serializeKeySite(serializeKeyIndex, serializeKeySeed), text);
    }

    /**
     * Assigned last in the static initializer; it holds an EncryptedComponent, which must
     * therefore be a subclass of PlainComponent.
     */
    public static final PlainComponent INSTANCE;

    /**
     * Works out to 5. 0x80000002 >>> 31 gives 1, and 0x80000002 << 1 overflows to 4, so 1 | 4 = 5,
     * one slot for each of the indexes 0 to 4.
     */
    private static int cacheSize;

    /**
     * Also 5. 640 >>> (231 & 31 = 7) is 5, and 640 << 25 equals 5 * 2^32, which wraps to 0.
     */
    private static int tableSize;

    /**
     * Holds plaintext by index; a null slot means that entry has not been decrypted yet.
     */
    private static String[] decodedStrings;

    /**
     * Holds the Base64 ciphertext by index, which a(int, long) reads. It is filled once by
     * initEncodedStrings.
     */
    private static String[] encodedStrings;

    /**
     * Each accessor takes an index into these tables and a seed from which a(int, long) derives
     * its key, so a seed must stay paired with the ciphertext it unlocks.
     */
    private static int nullTextIndex = Integer.reverse(0);
    private static long nullTextSeed = Long.reverse(3289204128307911297L);
    private static long nullTextMask;
    private static long cipherKey;
    private static int serializeKeyIndex;
    private static long serializeKeySeed;
    private static int complexFlag;
    private static int prefixIndex;
    private static int prefixMask;
    private static long prefixSeed;
    private static int suffixIndex;
    private static long suffixSeed;
    private static long suffixMask;
    /**
     * Set to Integer.reverse(0x20000000), which moves bit 29 to bit 2, giving 4.
     */
    private static int instanceTextIndex;
    private static long instanceTextSeed;
    private static long instanceTextMask;

    static {
        nullTextMask = Long.reverse(7493989779944505344L);
        serializeKeyIndex = 4 >>> 2 | 4 << -2;
        serializeKeySeed = Long.reverse(5018586385218181761L);
        complexFlag = 0 >>> 188 | 0 << ~188 + 1;
        prefixIndex = (134217728 >>> 250 | 134217728 << -250) & ~0;
        prefixMask = (-1 >>> 96 | -1 << -96) & ~0;
        prefixSeed = Long.reverse(5018586385218181761L);
        suffixIndex = Integer.reverse(-1073741824);
        suffixSeed = Long.reverse(3289204128307911297L);
        suffixMask = Long.reverse(7493989779944505344L);
        cacheSize = (-2147483646 >>> 223 | -2147483646 << ~223 + 1) & ~0;
        tableSize = 640 >>> 231 | 640 << -231;
        instanceTextIndex = Integer.reverse(536870912);
        instanceTextSeed = Long.reverse(3289204128307911297L);
        instanceTextMask = Long.reverse(7493989779944505344L);
        // Both arrays must exist before initEncodedStrings runs, because it writes into
        // encodedStrings and later lookups read decodedStrings.
        decodedStrings = new String[cacheSize];
        encodedStrings = new String[tableSize];
        initEncodedStrings();
        // Comes after initEncodedStrings, because the constructor argument is decrypted entry 4.
        INSTANCE = new EncryptedComponent(instanceTextSite(instanceTextIndex, instanceTextSeed ^ instanceTextMask));
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = -9126173343373220428L;
            long key = cipherKey ^ 0x3d07c245c6d98dc8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (28 + 40), (byte) (45 + 24),
                    (byte) (19 + 64), (byte) (31 + 16), (byte) (2 + 65), (byte) (25 + 41), (byte) (56 + 11),
                    (byte) (45 + 2), (byte) (37 + 43), (byte) (21 + 54), (byte) (62 + 5), (byte) (44 + 39),
                    (byte) (19 + 34), (byte) (71 + 9), 97, (byte) (89 + 11), (byte) (11 + 89), (byte) (98 + 7),
                    (byte) (40 + 70), 103}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (29 + 54)},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count at 1 the loop runs once for index 0, and case 0 fills entries 0 to 4,
            // which are the five indexes the accessors ask for.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        // Each decoder receives a literal and two numbers, and its result is the
                        // Base64 text that a(int, long) later decodes and decrypts.
                        encodedStrings[0] = LiteralDecoder.unscramble("\u015a\u0129\u011c\u0127\u0157\u0153\u013c\u0150\u0137\u015c\u014d\u0145\u015b\u012f\u0166\u015e\u0137\u0155\u0157\u0126\u014f\u0157\u015c\u012e\u014c\u0163\u015c\u0170\u015e\u016c\u0135\u0134",
                                (byte) 49, 66);
                        encodedStrings[1] = AltEncodedFirstEntry.decode("\u0547\u0562\u055f\u053c\u0565\u055f\u0547\u0567\u0557\u055e\u0540\u0535",
                                (byte) 49, 70);
                        encodedStrings[2] = SymbolDecoder.unshift("\u0496\u0478\u048f\u04c5\u04b0\u047f\u04bd\u04b4\u0492\u049e\u04c2\u04ab\u04a7\u04ad\u04bb\u049e\u0491\u04ca\u04ae\u04cf\u0495\u04c4\u04b6\u04c3\u04c8\u04ab\u04ba\u04a6\u04c9\u04ac\u04bf\u04db",
                                (byte) 49, 67);
                        encodedStrings[3] = TokenDecoder.unwrap("\u04b9\u0478\u04ab\u048e\u04bb\u049a\u0497\u04bc\u04b8\u04a8\u04bd\u0490",
                                (byte) 49, 68);
                        encodedStrings[4] = PhraseDecoder.unmask("\u0137\u0137\u013b\u012f\u0151\u0154\u013b\u012e\u0131\u0131\u0156\u0129",
                                (byte) 49, 65);
                        break;
                    case 1:
                        encodedStrings[0] = AltEncodedFirstEntry.decode("\u0566\u0535\u0528\u0533\u0563\u055f\u0548\u055c\u0543\u0568\u0559\u0551\u0567\u053b\u0572\u056a\u0543\u0561\u0563\u0532\u055b\u0557\u0539\u0547\u055c\u0560\u0557\u0571\u054d\u056f\u055d\u0556\u0545\u0576\u055d\u0571\u0561\u0555\u0544\u057f\u054e\u058b\u057e\u0555",
                                (byte) 49, 70);
                        encodedStrings[1] = LiteralDecoder.unpack("\u0536\u0546\u0545\u053d\u0536\u0555\u0540\u0527\u0566\u0561\u056e\u0535",
                                (byte) 49, 69);
                        encodedStrings[2] = LabelDecoder.unwrap("\u0496\u0478\u048f\u04c5\u04b0\u047f\u04bd\u04b4\u0492\u049e\u04c2\u04ab\u04a7\u04ad\u04bb\u049e\u0491\u04ca\u04ae\u04cf\u0495\u04c5\u0490\u04ad\u04b0\u04cb\u04ae\u04ad\u04b8\u04cf\u04b5\u04b3\u04d7\u04ae\u04c4\u049c\u04b6\u04d7\u04ba\u04be\u04e4\u04e8\u04b3\u04b0",
                                (byte) 49, 68);
                        encodedStrings[3] = BetaFragments.unwrap("\u04bc\u0479\u0493\u047e\u04bc\u0490\u0492\u049b\u04a9\u048a\u04c1\u0490",
                                (byte) 49, 68);
                        encodedStrings[4] = ConstantDecoder.unscramble("\u0129\u0157\u0154\u0118\u0130\u0129\u015a\u0141\u011c\u0142\u011f\u0129",
                                (byte) 49, 66);
                        break;
                    case 2:
                        encodedStrings[0] = AltEncodedFirstEntry.decode("\u053d\u0523\u053f\u0565\u052a\u0565\u0534\u0528\u0561\u053b\u056e\u0541\u0568\u0531\u053f\u0541\u0553\u0544\u0566\u0541\u0531\u0553\u0540\u0541",
                                (byte) 49, 70);
                        break;
                    case 4:
                        encodedStrings[0] = TokenDecoder.unscramble("\u0111\u011a\u010e\u0114\u012b\u011f\u0153\u0155\u0155\u012b\u0139\u0156\u013e\u0143\u013e\u0168\u0140\u0145\u012c\u0127\u0129\u0137\u0134\u0135",
                                (byte) 49, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow passes the original Throwable on unchanged, even a checked one. Leaving the
            // static initializer, any exception that is not an Error is reported as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the encoded string at the given index; bound by name from the bootstrap method c.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Combines the caller's seed with two fixed constants into the 64-bit value that becomes
        // the key bytes.
        long key = seed ^ 0x16L ^ 0x3d07c245c6d98dc8L;
        // Decrypts an entry only the first time; later calls return the cached plaintext.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (43 + 25), (byte) (44 + 25),
                        (byte) (56 + 27), (byte) (24 + 23), (byte) (63 + 4), (byte) (51 + 15), (byte) (58 + 9), 47,
                        (byte) (59 + 21), (byte) (65 + 10), (byte) (35 + 32), (byte) (60 + 23), (byte) (18 + 35),
                        (byte) (52 + 28), 97, (byte) (75 + 25), (byte) (84 + 16), (byte) (64 + 41), (byte) (47 + 63),
                        (byte) (7 + 96)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (36 + 33), (byte) (27 + 56)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to create the cipher or the key factory is wrapped as a
                // RuntimeException with a decrypted message.
                throw new RuntimeException(PhraseDecoder.unshift("\u0442\u044f\u044e\u0411\u0451\u044d\u0448\u0451\u045c\u044b\u0418\u044d\u0453\u044d\u0461\u041d\u07b8\u07ab\u078c\u07af\u07b4\u07ae\u07ac\u079c\u07ae\u07aa\u07af",
                        (byte) 14, 67));
            }
            byte[] keyBytes = new byte[8];
            // Writes the key in big-endian order, with the top byte first. Each later byte i is
            // kept by shifting left 8*i and then right 56; for 0x0102030405060708 the bytes are 01
            // to 08.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the key goes through DESKeySpec with a fixed
            // eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, reads the bytes as UTF-8 and caches
            // the result at the same index.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // Bootstrap method: links each call site to the string decoder a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the type the caller requested, and the
            // MutableCallSite wraps it. The name argument appears only in the failure message.
            return new MutableCallSite(lookup.findStatic(PlainComponent.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(AltEncodedFirstEntry.decode("\u0510\u0532\u0534\u0514\u0538\u0557\u054f\u0565\u0551\u0520\u055e\u0554\u0562\u055c\u0525\u054a\u056c\u056b\u0563\u0569\u0563\u0538",
                    (byte) 44, 70), PlainComponent.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BackupLabelStrings.unmask("\u013a\u0147\u0146\u0109\u0149\u0145\u0140\u0149\u0154\u0143\u0110\u0145\u014b\u0145\u0159\u0115\u04b0\u04a3\u0484\u04a7\u04ac\u04a6\u04a4\u0494\u04a6\u04a2\u04a7\u012c",
                    (byte) 44, 65) + name + CharlieStrings.unpack("\u0522", (byte) 44, 69)
                    + type.toString(), e);
        }
    }

    /**
     * Keeps the handle to c in Linkage cell 1. A reflective failure is stored as a LinkageError,
     * so every later call throws that same error instead of trying the lookup again.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                cached = Linkage.keep(1, MethodHandles.lookup().findStatic(PlainComponent.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cached = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Matches c's signature, (Lookup, String, MethodType) returning Object; findStatic fails if
     * the two differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] arguments = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, arguments);
    }

    /**
     * (int, long) returning String, which matches a(int, long) and the invokeExact calls in the
     * accessors. invokeExact requires the static types at the call to match this type exactly.
     */
    private static MethodType decodeType() {
        Class<?>[] arguments = {int.class, long.class};
        return MethodType.methodType(String.class, arguments);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Stores either a computed value or the LinkageError raised while computing it. The cells are
     * 0 for the INSTANCE text, 1 for the bootstrap handle, 2 for the JSON key, 3 for the null-text
     * message, 4 for the prefix and 5 for the suffix.
     */
    private static final class Linkage {

        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);

        private final Object value;

        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static Linkage keep(int cell, Object value, LinkageError error) {
            // Under compareAndSet the first stored entry wins, and a thread that loses the race
            // returns the winner's entry, so every caller sees one result per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        private Object get() {
            // Re-throws a stored linking failure each time the cell is read.
            if (error != null) {
                throw error;
            }
            return value;
        }

        private static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // arguments[2] is the requested MethodType. The result is accepted only if it is a
                // CallSite whose target has exactly that type; otherwise a ClassCastException or
                // WrongMethodTypeException is raised.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) made).getTarget().type().equals(arguments[2]))) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        private static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the default is
            // IncompatibleClassChangeError, and the later checks replace it with the matching
            // subclass for access, method and field lookups.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the original cause when one exists, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Links cell 0 on first use and then calls the target with the given index and seed. The four
     * accessors below follow the same pattern with cells 2 to 5.
     */
    private static String instanceTextSite(int index, long seed) {
        Linkage cached = Linkage.cells.get(0);
        if (cached == null) {
            try {
                cached = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast to String together with the int and long arguments must match decodeType()
            // exactly, or invokeExact throws WrongMethodTypeException.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String serializeKeySite(int index, long seed) {
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                cached = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nullTextSite(int index, long seed) {
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                cached = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String prefixSite(int index, long seed) {
        Linkage cached = Linkage.cells.get(4);
        if (cached == null) {
            try {
                cached = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String suffixSite(int index, long seed) {
        Linkage cached = Linkage.cells.get(5);
        if (cached == null) {
            try {
                // The name passed here differs from the other accessors, but c uses the name only
                // in its failure message, so this links to the same target.
                cached = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
            } catch (LinkageError error) {
                cached = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
