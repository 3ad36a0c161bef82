/*
 * Builds a chat language bundle: it resolves the code location, creates the settings, makes sure
 * the data and language folders exist, opens a per-language ChatOutput file, moves older entries
 * in it to newer keys and saves only if something changed. Every folder name, file suffix, key,
 * mode value and error message used here comes from a private static lookup method. Each lookup
 * links a call site once, caches it in a Linkage cell and calls it with an index and key; the
 * target decrypts one slot of encodedStrings and caches the text in decryptedCache. Both arrays
 * are created and encodedStrings is filled by the static block, so that block must finish before
 * any lookup runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;

import java.io.File;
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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

public class LanguageBundle {

    /**
     * Lombok's Getter makes a public accessor; the value is the location FileUtils reports for
     * LoaderBootstrap, set before anything else in the constructor.
     */
    @Getter
    private final File codeLocation;

    /**
     * Built from the same ChatContext as the rest of the bundle, right after the code location is
     * known and before any folder is touched.
     */
    @Getter
    private final ChatSettings2 settings;

    /**
     * Not final, because the constructor can return early when a folder cannot be created, and
     * then it stays null. Callers of getOutput must handle that case.
     */
    @Getter
    private ChatOutput output;

    // Index and key parts handed to the string lookups below
    private static int codeLocationErrorIndex = Integer.reverse(0);
    private static long codeLocationErrorSeed = Long.reverse(-8021367608759183798L);
    /**
     * Shifting right by n and left by ~n + 1 (which equals -n) rotates the value right by n mod
     * 32. The other rotated indices and masks below follow the same rule, with long shifts taken
     * mod 64.
     */
    private static int dataFolderErrorIndex = 16777216 >>> 152 | 16777216 << ~152 + 1;
    private static long dataFolderErrorSeed = Long.reverse(-239147452662966710L);
    private static long dataFolderErrorSeedMask = Long.reverse(7782220156096217088L);
    private static int languageFolderNameIndex = Integer.reverse(1073741824);
    private static long languageFolderNameSeed = Long.reverse(-239147452662966710L);
    private static long languageFolderNameSeedMask = Long.reverse(7782220156096217088L);
    private static int languageFolderErrorIndex = Integer.reverse(-1073741824);
    /**
     * Rotating -1 by any distance still gives -1, and & ~0 keeps every bit, so ANDing an index
     * with this mask leaves it unchanged. The same holds for the other masks built from -1 or
     * Integer.reverse(-1).
     */
    private static int languageFolderErrorIndexMask = (-1 >>> 123 | -1 << ~123 + 1) & ~0;
    private static long languageFolderErrorSeed = Long.reverse(-8021367608759183798L);
    private static int languageFileSuffixIndex = Integer.reverse(536870912);
    private static long languageFileSuffixSeed = Long.reverse(-239147452662966710L);
    private static long languageFileSuffixSeedMask = Long.reverse(7782220156096217088L);
    private static int firstOldKeyIndex = Integer.reverse(-1610612736);
    private static long firstOldKeySeed = Long.reverse(-239147452662966710L);
    private static long firstOldKeySeedMask = Long.reverse(7782220156096217088L);
    private static int firstNewKeyIndex = Integer.reverse(1610612736);
    private static long firstNewKeySeed = Long.reverse(-239147452662966710L);
    private static long firstNewKeySeedMask = Long.reverse(7782220156096217088L);
    private static int firstSourceKeyIndex = (469762048 >>> 154 | 469762048 << ~154 + 1) & ~0;
    private static long firstSourceKeySeed = Long.reverse(-8021367608759183798L);
    private static int firstRemovedKeyIndex = 2 >>> 222 | 2 << -222;
    private static int firstRemovedKeyIndexMask = -1 >>> 205 | -1 << -205;
    private static long firstRemovedKeySeed = Long.reverse(-8021367608759183798L);
    private static int secondOldKeyIndex = 72 >>> 131 | 72 << ~131 + 1;
    private static long secondOldKeySeed = Long.reverse(-8021367608759183798L);
    private static int secondNewKeyIndex = 1280 >>> 7 | 1280 << -7;
    private static long secondNewKeySeed = Long.reverse(-239147452662966710L);
    private static long secondNewKeySeedMask = Long.reverse(7782220156096217088L);
    private static int secondSourceKeyIndex = Integer.reverse(-805306368);
    private static long secondSourceKeySeed = Long.reverse(-239147452662966710L);
    private static long secondSourceKeySeedMask = Long.reverse(7782220156096217088L);
    private static int secondRemovedKeyIndex = (100663296 >>> 215 | 100663296 << ~215 + 1) & ~0;
    private static long secondRemovedKeySeed = Long.reverse(-8021367608759183798L);
    private static int modeKeyIndex = Integer.reverse(-1342177280);
    private static int modeKeyIndexMask = -1 >>> 223 | -1 << -223;
    private static long modeKeySeed = Long.reverse(-8021367608759183798L);
    private static int firstModeValueIndex = 917504 >>> 176 | 917504 << ~176 + 1;
    private static int firstModeValueIndexMask = Integer.reverse(-1);
    private static long firstModeValueSeed = Long.reverse(-8021367608759183798L);
    private static int secondModeValueIndex = Integer.reverse(-268435456);
    private static long secondModeValueSeed = Long.reverse(-8021367608759183798L);
    private static int firstModeKeyIndex = 131072 >>> 45 | 131072 << ~45 + 1;
    private static long firstModeKeySeed = Long.reverse(-8021367608759183798L);
    private static int secondModeKeyIndex = 69632 >>> 108 | 69632 << ~108 + 1;
    private static int secondModeKeyIndexMask = Integer.reverse(-1);
    private static long secondModeKeySeed = Long.reverse(-8021367608759183798L);
    /**
     * Both counts are static field initializers that appear before the static block, so they
     * already hold their values when the block sizes the arrays.
     */
    private static int decryptedStringCount = (36864 >>> 235 | 36864 << -235) & ~0;
    private static int encodedStringCount = Integer.reverse(1207959552);

    /**
     * Set inside loadEncodedStrings and XORed with a constant there to form the 64-bit value that
     * the key bytes are taken from.
     */
    private static long resource;

    /**
     * encodedStrings holds Base64 text per slot. decryptedCache holds the decrypted text for the
     * same slot, or null until method a first decrypts that slot.
     */
    private static String[] encodedStrings, decryptedCache;

    static {
        // Any index reaching method a must be below decryptedStringCount and encodedStringCount,
        // or the array access throws.
        decryptedCache = new String[decryptedStringCount];
        encodedStrings = new String[encodedStringCount];
        // This runs as part of class initialization. Any failure escapes through rethrow, so the
        // JVM reports it as an ExceptionInInitializerError and the class cannot be used.
        loadEncodedStrings();
    }

    // Bootstrap for the call sites that resolve the decrypting method "a"
    private static Object bootstrap(MethodHandles.Lookup mh, String name, MethodType type) {
        try {
            // asType adapts the found handle to the type the caller asked for. Wrapping it in a
            // MutableCallSite gives Linkage.site a CallSite whose target type it can compare with
            // that request.
            return new MutableCallSite(mh.findStatic(LanguageBundle.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(AlphaFragments.reveal("", (byte) 52, 68),
                            LanguageBundle.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message carries the requested name and type, and the original exception is kept
            // as the cause so the real lookup failure is not lost.
            throw new RuntimeException(BetaFragments.unwrap("", (byte) 52, 70) + name
                    + GammaFragments.reveal("", (byte) 52, 68) + type.toString(), e);
        }
    }

    /**
     * Runs its steps in a fixed order: code location, settings, the two folders, then the output
     * file and its migrations. A folder that is missing and cannot be created stops construction
     * after logging, leaving output null.
     */
    public LanguageBundle(ChatContext<?> chatContext) {
        try {
            // Any exception here is fatal and is wrapped with a looked-up message. Folder failures
            // further down are only logged.
            codeLocation = FileUtils.getCodeLocation(LoaderBootstrap.class);
        } catch (Exception e) {
            throw new RuntimeException(codeLocationError(codeLocationErrorIndex, codeLocationErrorSeed), e);
        }
        settings = new ChatSettings2(chatContext);

        // mkdirs is attempted only if the folder is missing. A false result when the folder
        // already exists would otherwise be taken as a failure.
        File dataFolder = chatContext.getDataFolder();
        if (!dataFolder.exists()) {
            if (!dataFolder.mkdirs()) {
                // Logs the looked-up message and returns. output has not been assigned yet, so the
                // instance keeps a null output and nothing is saved.
                ChatLog.i(dataFolderError(dataFolderErrorIndex, dataFolderErrorSeed ^ dataFolderErrorSeedMask));
                return;
            }
        }

        // The language folder sits inside the data folder and gets the same create-or-return
        // handling, with its own message.
        File languageFolder = new File(dataFolder,
                languageFolderName(languageFolderNameIndex, languageFolderNameSeed ^ languageFolderNameSeedMask));
        if (!languageFolder.exists()) {
            if (!languageFolder.mkdirs()) {
                ChatLog.i(languageFolderError(languageFolderErrorIndex & languageFolderErrorIndexMask,
                        languageFolderErrorSeed));
                return;
            }
        }

        String language = chatContext.getIdentifier();
        // Locale.ENGLISH keeps the lower-casing the same on every host. Under a Turkish default
        // locale, for example, "I" would lower-case to a dotless i and the file name would change.
        File file = new File(languageFolder, language.toLowerCase(Locale.ENGLISH)
                + languageFileSuffix(languageFileSuffixIndex, languageFileSuffixSeed ^ languageFileSuffixSeedMask));
        // The file is named from the identifier, but ChatOutput also receives the identifier as
        // given, not lower-cased.
        output = new ChatOutput(language, file);
        // Set by any migration that changes output, so the file is written at most once, at the
        // end, and only when needed.
        boolean save = false;

        // The first migration runs only when the old key is present. It copies the bytes stored
        // under the source key to the new key, then removes the looked-up key.
        if (output.contains(firstOldKey(firstOldKeyIndex, firstOldKeySeed ^ firstOldKeySeedMask))) {
            // The put happens before the remove, so the value is copied even when the source and
            // removed keys name the same entry.
            output.put(firstNewKey(firstNewKeyIndex, firstNewKeySeed ^ firstNewKeySeedMask),
                    output.getBytes(firstSourceKey(firstSourceKeyIndex, firstSourceKeySeed)));
            output.remove(firstRemovedKey(firstRemovedKeyIndex & firstRemovedKeyIndexMask, firstRemovedKeySeed));
            save = true;
        }

        // The second migration follows the same contains, put, remove pattern with its own set of
        // looked-up keys. It is independent of the first, so either, both or neither may run.
        if (output.contains(secondOldKey(secondOldKeyIndex, secondOldKeySeed))) {
            output.put(secondNewKey(secondNewKeyIndex, secondNewKeySeed ^ secondNewKeySeedMask),
                    output.getBytes(secondSourceKey(secondSourceKeyIndex, secondSourceKeySeed ^ secondSourceKeySeedMask)));
            output.remove(secondRemovedKey(secondRemovedKeyIndex, secondRemovedKeySeed));
            save = true;
        }

        // A null result means the entry is absent, and then the mode conversion is skipped.
        String textMode = output.getString(modeKey(modeKeyIndex & modeKeyIndexMask, modeKeySeed));
        if (textMode != null) {
            // At most one branch applies. A value that matches neither looked-up value leaves
            // output unchanged and does not set save.
            if (textMode.equals(firstModeValue(firstModeValueIndex & firstModeValueIndexMask, firstModeValueSeed))) {
                // The mode is stored as the byte value of the enum's ordinal. Reordering ChatMode
                // constants would therefore change what stored bytes mean.
                output.setByte(firstModeKey(firstModeKeyIndex, firstModeKeySeed), (byte) ChatMode.ALTERNATE.ordinal());
                save = true;
            } else if (textMode.equals(secondModeValue(secondModeValueIndex, secondModeValueSeed))) {
                output.setByte(secondModeKey(secondModeKeyIndex & secondModeKeyIndexMask, secondModeKeySeed),
                        (byte) ChatMode.EXTENDED.ordinal());
                save = true;
            }
        }

        // When no migration applied, save stays false and the file is not written.
        if (save) {
            output.save();
        }
    }

    // Decrypts and caches the encoded string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cache is keyed only by index. Once a slot is cached, later calls return it whatever
        // key they pass, and this derived value is not used.
        long derivedKey = key ^ 0x36L ^ 0x9078173a837da661L;
        // A null slot means not yet decrypted. A new Cipher and SecretKeyFactory are obtained for
        // each miss, so no cipher state is shared between calls.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The original exception from getInstance is not attached; only the looked-up
                // message is thrown.
                throw new RuntimeException(DeltaFragments.decode("", (byte) 103, 65));
            }
            // Unpacks the 64-bit value big-endian: byte 0 is the top eight bits, and byte i comes
            // from shifting left by 8·i and then right by 56. For 0x0102030405060708 the bytes are
            // 01, 02, … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            // The key bytes go through a DESKeySpec. The IV is a fresh eight-byte array, so every
            // slot is decrypted with the same IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The slot's text is Base64-decoded, run through doFinal, and the plain bytes are read
            // as UTF-8. Bad padding or block size makes doFinal throw, and the slot stays null.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        // Reads from the cache both after a fresh decryption and on a hit, so every path returns
        // the stored string.
        return decryptedCache[index];
    }

    /**
     * Sets resource, builds and initializes a cipher from it, then fills encodedStrings from the
     * Fragments calls. All failures leave through rethrow.
     */
    private static void loadEncodedStrings() {
        try {
            resource = 5938463216798954815L;
            // Uses the same XOR constant and the same byte unpacking as method a.
            long key = resource ^ 0x9078173a837da661L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int parts = 1;
            // The loop runs once for each value of part below parts, and each pass picks its
            // switch case by that part number.
            for (int part = 0; part < parts; part++) {
                switch (part) {
                    case 0:
                        // Fills slots 0 through 17, so encodedStringCount must be at least 18 or
                        // an ArrayIndexOutOfBoundsException leaves through rethrow.
                        encodedStrings[0] = EpsilonFragments.unmask("", (byte) 101, 66);
                        encodedStrings[1] = ZetaFragments.decode("", (byte) 101, 65);
                        encodedStrings[2] = EtaFragments.restore("", (byte) 101, 69);
                        encodedStrings[3] = ThetaFragments.decode("", (byte) 101, 65);
                        encodedStrings[4] = IotaFragments.decode("", (byte) 101, 65);
                        encodedStrings[5] = KappaFragments.unscramble("", (byte) 101, 67);
                        encodedStrings[6] = LambdaFragments.decode("", (byte) 101, 65);
                        encodedStrings[7] = MuFragments.unwrap("", (byte) 101, 70);
                        encodedStrings[8] = KappaFragments.unmask("", (byte) 101, 66);
                        encodedStrings[9] = GammaFragments.unwrap("", (byte) 101, 70);
                        encodedStrings[10] = KappaFragments.decode("", (byte) 101, 65);
                        encodedStrings[11] = DeltaFragments.unmask("", (byte) 101, 66);
                        encodedStrings[12] = LambdaFragments.unwrap("", (byte) 101, 70);
                        encodedStrings[13] = NuFragments.unmask("", (byte) 101, 66);
                        encodedStrings[14] = XiFragments.unscramble("", (byte) 101, 67);
                        encodedStrings[15] = EtaFragments.unscramble("", (byte) 101, 67);
                        encodedStrings[16] = ZetaFragments.unmask("", (byte) 101, 66);
                        encodedStrings[17] = OmicronFragments.decode("", (byte) 101, 65);
                        break;
                    case 1:
                        encodedStrings[0] = ThetaFragments.decode("", (byte) 101, 65);
                        encodedStrings[1] = GammaFragments.unwrap("", (byte) 101, 70);
                        encodedStrings[2] = DeltaFragments.unscramble("", (byte) 101, 67);
                        encodedStrings[3] = PiFragments.decode("", (byte) 101, 65);
                        encodedStrings[4] = RhoFragments.decode("", (byte) 101, 65);
                        encodedStrings[5] = SigmaFragments.unmask("", (byte) 101, 66);
                        encodedStrings[6] = KappaFragments.reveal("", (byte) 101, 68);
                        encodedStrings[7] = TauFragments.unscramble("", (byte) 101, 67);
                        encodedStrings[8] = NuFragments.restore("", (byte) 101, 69);
                        encodedStrings[9] = TauFragments.unwrap("", (byte) 101, 70);
                        encodedStrings[10] = UpsilonFragments.unmask("", (byte) 101, 66);
                        encodedStrings[11] = PiFragments.restore("", (byte) 101, 69);
                        encodedStrings[12] = PhiFragments.restore("", (byte) 101, 69);
                        encodedStrings[13] = BetaFragments.decode("", (byte) 101, 65);
                        encodedStrings[14] = EpsilonFragments.unwrap("", (byte) 101, 70);
                        encodedStrings[15] = EtaFragments.decode("", (byte) 101, 65);
                        encodedStrings[16] = PiFragments.restore("", (byte) 101, 69);
                        encodedStrings[17] = RhoFragments.restore("", (byte) 101, 69);
                        break;
                    case 2:
                        encodedStrings[0] = ChiFragments.unwrap("", (byte) 101, 70);
                        break;
                    case 4:
                        encodedStrings[0] = ThetaFragments.unscramble("", (byte) 101, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Written as throw rethrow(t) so the compiler sees the block end in a throw; rethrow
            // itself never returns.
            throw rethrow(t);
        }
    }

    /**
     * Generic erasure makes the cast to T unchecked, so any Throwable, including checked ones, is
     * thrown as is without being declared or wrapped. The RuntimeException return type only lets
     * callers put it after throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Each lookup method like this one owns one Linkage cell; this one uses cell 0. The first call
     * builds a call site through the handle kept in cell 1 and stores it. Later calls reuse the
     * stored site, or rethrow the stored LinkageError if linking failed.
     */
    private static String codeLocationError(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup, name and MethodType here become the bootstrap handle's three
                // arguments, so Linkage.site checks the new target against decryptType.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // Keeping the error in the cell makes every later call fail the same way without
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type to be exactly (int, long) String. The String
            // cast and the primitive argument types here match it, and any other shape would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Whatever the target throws, including checked exceptions from decryption, goes out
            // unchanged and unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle every lookup method passes to Linkage.site, so it is resolved at
     * most once and shared by cells 0 and 2 to 18.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The handle must have the type from bootstrapType, (Lookup, String, MethodType)
                // Object, the same shape as the bootstrap method.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(LanguageBundle.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError through failure, so the
                // cell only ever stores a LinkageError, as get expects.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a stored error, so a failed resolution fails every lookup that needs this
        // handle.
        return (MethodHandle) linked.get();
    }

    /**
     * The parameter order is fixed: Linkage.site reads the MethodType at argument index 2.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type shared by method a's call sites and by every lookup method's invokeExact call.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern with cell 2; the message it returns is logged when the data folder
     * cannot be created.
     */
    private static String dataFolderError(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String languageFolderName(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String languageFolderError(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String languageFileSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String firstOldKey(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String firstNewKey(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String firstSourceKey(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String firstRemovedKey(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String secondOldKey(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String secondNewKey(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String secondSourceKey(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String secondRemovedKey(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String modeKey(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String firstModeValue(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String secondModeValue(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String firstModeKey(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String secondModeKey(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    // Lazily linked call sites and method handles, one cell each
    private static final class Linkage {
        /**
         * Nineteen cells: 0 and 2 to 18 each hold one lookup method's call site, and 1 holds the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;

        /**
         * An instance holds a linked value, or a null value with the error to rethrow.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the read afterwards returns whatever
         * the cell holds. When threads race, they all end up with the first stored result, whether
         * value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call rather than returning null, so a failed link is
         * never used as a call site.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with the lookup, name and type, and accepts the result only
         * if it is a CallSite whose target type equals the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap that returns something other than a CallSite fails here with
                // ClassCastException, which the catch below wraps as BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A mismatch here would otherwise
                // surface later as a failed invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Any other Throwable, such as the bootstrap's RuntimeException, is wrapped.
                // BootstrapMethodError is a LinkageError, so the callers' catch blocks store it.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError a normal JVM link would raise. A
         * LinkageError already present as the cause is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it for access,
            // missing-method and missing-field failures, and for any other reflective type the
            // default is kept.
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
            // The cause is the reflective exception's own cause when there is one, and otherwise
            // the exception itself, so the stack of the first failure is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow. The lookup methods use it to pass the
         * target's exceptions up without wrapping them.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
