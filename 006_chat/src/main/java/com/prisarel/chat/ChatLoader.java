/*
 * Sets up a plugin's loader state and moves older settings entries to newer keys. The constructor
 * finds the file that holds LoaderBootstrap, creates a ConfigStore, makes sure a data folder and a
 * storage folder inside it exist, and opens a SettingsStore. It then moves two stored byte entries
 * and one mode string to their new keys, and saves at most once. Every text value the constructor
 * uses comes from a decodeSiteN method called with an int id and a long key. Each of those methods
 * links a call site on first use, keeps the result in a shared CallSiteLinkage cell, and calls the
 * site's target. The static initializer fills the id, key and string-table fields before any
 * constructor can run, and a(index, key) decrypts table entries and caches them by index.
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

/**
 * Lombok getters expose the three instance fields. Everything static below exists so the
 * constructor can resolve its strings.
 */
public class ChatLoader {

    /**
     * Assigned on every path that gets past the location lookup, before any folder check, so it is
     * non-null whenever the constructor returns.
     */
    @Getter
    private final ConfigStore configStore;
    /**
     * Result of FileUtils.getClassLocation for LoaderBootstrap. It is assigned first, and if the
     * lookup fails no instance is created.
     */
    @Getter
    private final File loaderLocation;
    /**
     * Not final because the constructor can return before assigning it. It stays null when either
     * folder cannot be created, and the getter then returns null.
     */
    @Getter
    private SettingsStore settingsFile;

    /**
     * Steps run in a fixed order: locate, create the config store, create the folders, open the
     * settings, migrate, save. The plugin supplies the data folder and the name used for the
     * settings file.
     */
    public ChatLoader(PluginFacade<?> plugin) {
        try {
            loaderLocation = FileUtils.getClassLocation(LoaderBootstrap.class);
        } catch (Exception e) {
            // Any exception from the location lookup becomes a RuntimeException that keeps the
            // original as its cause. The message is resolved through decodeSite0.
            throw new RuntimeException(ChatLoader.decodeSite0(locationErrorId, locationErrorKey ^ locationErrorKeyMask), e);
        }

        // A final field must be assigned on every path that completes normally, so this has to
        // happen before the early returns below.
        configStore = new ConfigStore(plugin);

        File dataFolder = plugin.getDataFolder();
        // mkdirs runs only when the folder is missing. If creating it fails, the constructor logs
        // and returns with settingsFile still null and nothing saved.
        if (!dataFolder.exists() && !dataFolder.mkdirs()) {
            DebugLog.log(ChatLoader.decodeSite1(dataFolderErrorId & dataFolderErrorIdMask, dataFolderErrorKey));
            return;
        }

        // The storage folder sits inside the data folder and follows the same create-or-return
        // rule.
        File fileFolder = new File(dataFolder, ChatLoader.decodeSite2(storageFolderId, storageFolderKey ^ storageFolderKeyMask));
        if (!fileFolder.exists() && !fileFolder.mkdirs()) {
            DebugLog.log(ChatLoader.decodeSite3(storageFolderErrorId, storageFolderErrorKey));
            return;
        }

        String pluginName = plugin.getName2();
        // Locale.ENGLISH keeps the lower-casing independent of the JVM default locale, where a
        // Turkish locale would turn "I" into a dotless i. For example, a name "MyChat" gives
        // "mychat" followed by the resolved suffix.
        File settingsFile = new File(fileFolder, pluginName.toLowerCase(Locale.ENGLISH) + ChatLoader.decodeSite4(settingsSuffixId, settingsSuffixKey));
        this.settingsFile = new SettingsStore(pluginName, settingsFile);

        // Records whether any step below changed the store, so the file is written only once, at
        // the end.
        boolean save = false;
        // When the checked key is present, the byte value read from the source key is written
        // under the target key, the removed key is dropped, and a save is requested. The check,
        // source, target and removed keys are each resolved through their own call site.
        if (this.settingsFile.hasKey(ChatLoader.decodeSite5(firstLegacyPathId & firstLegacyPathIdMask, firstLegacyPathKey))) {
            this.settingsFile.putBytes(ChatLoader.decodeSite6(firstTargetPathId, firstTargetPathKey ^ firstTargetPathKeyMask), this.settingsFile.getBytes(ChatLoader.decodeSite7(firstSourcePathId, firstSourcePathKey ^ firstSourcePathKeyMask)));
            this.settingsFile.remove(ChatLoader.decodeSite8(firstRemovedPathId, firstRemovedPathKey ^ firstRemovedPathKeyMask));
            save = true;
        }

        // Second migration, using the same copy-then-remove pattern with its own four resolved
        // keys.
        if (this.settingsFile.hasKey(ChatLoader.decodeSite9(secondLegacyPathId & secondLegacyPathIdMask, secondLegacyPathKey))) {
            this.settingsFile.putBytes(ChatLoader.decodeSite10(secondTargetPathId, secondTargetPathKey ^ secondTargetPathKeyMask), this.settingsFile.getBytes(ChatLoader.decodeSite11(secondSourcePathId, secondSourcePathKey ^ secondSourcePathKeyMask)));
            this.settingsFile.remove(ChatLoader.decodeSite12(secondRemovedPathId, secondRemovedPathKey ^ secondRemovedPathKeyMask));
            save = true;
        }

        // A missing mode entry returns null and skips the whole mode block, leaving save as the
        // migrations set it.
        String mode = this.settingsFile.getString(ChatLoader.decodeSite13(modePathId, modePathKey ^ modePathKeyMask));
        if (mode != null) {
            // match the stored mode by hash first, then by value
            int modeCase = noModeCase;
            // Matching on the hash first and then calling equals works like a string switch.
            // equals is needed because different strings can share a hash. A value that matches
            // neither case leaves modeCase at noModeCase.
            switch (mode.hashCode()) {
                case -892499141:
                    if (mode.equals(ChatLoader.decodeSite14(firstModeValueId & firstModeValueIdMask, firstModeValueKey))) {
                        modeCase = firstModeCase;
                    }
                    break;
                case -224813765:
                    if (mode.equals(ChatLoader.decodeSite15(secondModeValueId, secondModeValueKey))) {
                        modeCase = secondModeCase;
                    }
                    break;
                default:
                    break;
            }
            // Only the labels 0 and 1 write anything. Each writes a ConfigMode ordinal, so the
            // stored byte depends on the order of the enum constants, and reordering ConfigMode
            // would change what existing files mean.
            switch (modeCase) {
                case 0:
                    // The byte cast keeps the ordinal exactly as long as ConfigMode has fewer than
                    // 128 constants.
                    this.settingsFile.putByte(ChatLoader.decodeSite16(firstModeTargetId, firstModeTargetKey ^ firstModeTargetKeyMask), (byte) ConfigMode.PRIMARY.ordinal());
                    save = true;
                    break;
                case 1:
                    this.settingsFile.putByte(ChatLoader.decodeSite17(secondModeTargetId, secondModeTargetKey ^ secondModeTargetKeyMask), (byte) ConfigMode.SECONDARY.ordinal());
                    save = true;
                    break;
                default:
                    break;
            }
        }

        // A file with nothing to migrate is not rewritten.
        if (save) {
            this.settingsFile.save();
        }
    }

    /**
     * Runs once, as the last step of the static initializer, after both string arrays exist. It
     * sets stringKeySeed, builds an eight-byte key from the derived long, initialises a cipher in
     * decrypt mode, and then fills encryptedStrings slots 0 to 17 from the helper classes' static
     * calls. Each slot i is later read as Base64 text by a(i, key).
     */
    private static void initEncryptedStrings() {
        try {
            stringKeySeed = -3774832033554755530L;
            long desKey = stringKeySeed ^ 0x4D59D5005CEA44FEL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Bytes are taken most significant first. Shifting left by i*8 drops the top i bytes,
            // and the unsigned shift by 56 brings the next byte to the bottom. For
            // 0x0102030405060708, i = 1 gives 0x0203040506070800 >>> 56 = 0x02, and the array
            // becomes 01, 02, …, 08.
            keyBytes[0] = (byte) (desKey >>> 0x38);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (desKey << i * 8 >>> 0x38);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = TextCrate.decipher("", (byte) 82, 69);
                        encryptedStrings[1] = TextShelf.unmask("", (byte) 82, 66);
                        encryptedStrings[2] = TextBin.unscramble("", (byte) 82, 67);
                        encryptedStrings[3] = TextStash.unmask("", (byte) 82, 66);
                        encryptedStrings[4] = TextChest.restore("", (byte) 82, 65);
                        encryptedStrings[5] = TextCellar.unwrap("", (byte) 82, 70);
                        encryptedStrings[6] = TextVault.decode("", (byte) 82, 68);
                        encryptedStrings[7] = TextLocker.unscramble("", (byte) 82, 67);
                        encryptedStrings[8] = TextSafe.unscramble("", (byte) 82, 67);
                        encryptedStrings[9] = TextDepot.decipher("", (byte) 82, 69);
                        encryptedStrings[10] = TextPantry.decipher("", (byte) 82, 69);
                        encryptedStrings[11] = TextHoard.unmask("", (byte) 82, 66);
                        encryptedStrings[12] = TextReserve.unmask("", (byte) 82, 66);
                        encryptedStrings[13] = TextArchive.unwrap("", (byte) 82, 70);
                        encryptedStrings[14] = TextCache.unscramble("", (byte) 82, 67);
                        encryptedStrings[15] = TextStore.decode("", (byte) 82, 68);
                        encryptedStrings[16] = TextDepot.unmask("", (byte) 82, 66);
                        encryptedStrings[17] = TextRepository.unmask("", (byte) 82, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = TextStore.unscramble("", (byte) 82, 67);
                        encryptedStrings[1] = TextStash.decode("", (byte) 82, 68);
                        encryptedStrings[2] = TextBin.decipher("", (byte) 82, 69);
                        encryptedStrings[3] = TextBundle.decipher("", (byte) 82, 69);
                        encryptedStrings[4] = TextPool.decipher("", (byte) 82, 69);
                        encryptedStrings[5] = TextReserve.decipher("", (byte) 82, 69);
                        encryptedStrings[6] = TextCrate.decode("", (byte) 82, 68);
                        encryptedStrings[7] = TextCrate.decipher("", (byte) 82, 69);
                        encryptedStrings[8] = TextDepot.unscramble("", (byte) 82, 67);
                        encryptedStrings[9] = TextHoard.decode("", (byte) 82, 68);
                        encryptedStrings[10] = TextBundle.unwrap("", (byte) 82, 70);
                        encryptedStrings[11] = TextBin.unmask("", (byte) 82, 66);
                        encryptedStrings[12] = TextPantry.decode("", (byte) 82, 68);
                        encryptedStrings[13] = TextStash.unwrap("", (byte) 82, 70);
                        encryptedStrings[14] = TextHoard.unwrap("", (byte) 82, 70);
                        encryptedStrings[15] = TextRepository.restore("", (byte) 82, 65);
                        encryptedStrings[16] = TextCellar.decipher("", (byte) 82, 69);
                        encryptedStrings[17] = TextCollection.unwrap("", (byte) 82, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = TextCrate.decode("", (byte) 82, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = TextStore.unwrap("", (byte) 82, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow passes the original throwable on unwrapped. Thrown from the static
            // initializer, it ends class initialization for ChatLoader, so every later use of the
            // class fails as well.
            throw rethrow(thrown);
        }
    }

    // looked up by name from createCallSite
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x7A and then with the same constant used in
        // initEncryptedStrings to form the 64-bit key material.
        long desKey = (key ^ 0x7AL) ^ 0x4D59D5005CEA44FEL;
        // A slot is decrypted only while its cache entry is null. Once cached, later calls with
        // the same index return the stored string and ignore the key they pass.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or the key factory cannot be obtained, the failure surfaces as a
                // RuntimeException whose message comes from a TextDepot helper.
                throw new RuntimeException(TextDepot.decode("", (byte) 94, 68));
            }
            byte[] keyBytes = new byte[8];
            // Same most-significant-first byte layout as in initEncryptedStrings.
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8. A wrong key or
            // corrupt data reaches the caller as the declared BadPaddingException or
            // IllegalBlockSizeException, and nothing is cached in that case.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Has the same shape as bootstrapType: Lookup, String and MethodType in, Object out. It finds
     * a static method of ChatLoader whose descriptor is resolved with ChatLoader's class loader,
     * adapts the handle to the requested type with asType, and returns it as the target of a
     * MutableCallSite. Lookup or adaptation failures become a RuntimeException naming methodName
     * and methodType, with the original as its cause.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatLoader.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextVault.unwrap("", (byte) 92, 70), ChatLoader.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(TextLedger.decipher("", (byte) 92, 69) + methodName + TextArchive.decode("", (byte) 92, 68) + methodType.toString(), e);
        }
    }

    /**
     * Generic erasure turns the cast into a no-op, so any throwable, checked or not, propagates
     * unchanged. The RuntimeException return type only lets callers write throw rethrow(t); the
     * method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Keeps, for one cell, either a linked value or the LinkageError raised while linking it. The
     * static cells array is shared by handleBootstrap and all the decodeSite methods.
     */
    private static final class CallSiteLinkage {

        /**
         * Cell 0 serves decodeSite0, cell 1 the bootstrap handle, and cells 2 to 18 serve
         * decodeSite1 to decodeSite17. Each index is read and written by exactly one method.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(19);

        /**
         * Every keep call supplies either a value with a null error or a null value with an error.
         */
        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so the first writer wins. A thread that
         * loses the race gets the winner's entry back, so all threads use one linkage even if
         * linking ran more than once.
         */
        private static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a failed link keeps failing the same
         * way instead of retrying.
         */
        private Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are expected as lookup, name and type. The result must be a CallSite whose target
         * type equals args[2]; that check is what lets the later invokeExact calls succeed. Every
         * other Throwable, including the ClassCastException and WrongMethodTypeException thrown
         * here, becomes a BootstrapMethodError. That is a LinkageError, which the decodeSite
         * callers catch and keep in the cell.
         */
        private static Object site(MethodHandle bsm, Object... args) {
            try {
                Object value = bsm.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The handle must take at least two parameters, the first a Lookup. Its result is passed
         * through an identity handle for the class in args[2], which converts the value to that
         * type or fails. Non-Error failures are wrapped in BootstrapMethodError.
         */
        private static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A ReflectiveOperationException that already wraps a LinkageError yields that error.
         * Otherwise the type is chosen by the exception: IllegalAccessError, NoSuchMethodError,
         * NoSuchFieldError, or IncompatibleClassChangeError for anything else. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError with that exception as
         * its cause.
         */
        private static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // initCause is allowed here because these errors were built with a message only, which
            // leaves their cause unset.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same unchecked pass-through as rethrow. The decodeSite methods use it so that whatever
         * the target throws, including a's checked exceptions, reaches their callers unchanged.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Reads cell 0 and, when it is empty, links it. It gets the memoized bootstrap handle, invokes
     * it through CallSiteLinkage.site with this class's lookup and decodeSiteType, and keeps the
     * site or the LinkageError. A failure inside handleBootstrap is also a LinkageError, so it
     * ends up stored in cell 0 as well.
     */
    private static String decodeSite0(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(0, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact needs the call to be typed exactly int, long to String, which the cast
            // and argument types give. site already checked that the target has that type.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * The bootstrap handle is looked up once and kept in cell 1. Reflective failures are turned
     * into a LinkageError by failure, and a stored error is thrown to every later caller.
     */
    private static MethodHandle handleBootstrap() {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ChatLoader.class, "", ChatLoader.bootstrapType());
                site = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException err) {
                site = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(err));
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(1, null, err);
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * Lookup, String, MethodType returning Object: the same parameter list and return type as
     * createCallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterType = new Class<?>[3];
        parameterType[0] = MethodHandles.Lookup.class;
        parameterType[1] = String.class;
        parameterType[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameterType);
    }

    /**
     * int, long returning String: matches the decodeSite parameters and a's int and long
     * parameters with their String result.
     */
    private static MethodType decodeSiteType() {
        Class<?>[] parameterType = new Class<?>[2];
        parameterType[0] = int.class;
        parameterType[1] = long.class;
        return MethodType.methodType(String.class, parameterType);
    }

    /**
     * Same linking as decodeSite0, backed by cell 2. The constructor uses it for the message
     * logged when the data folder cannot be created.
     */
    private static String decodeSite1(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(2, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 3. It resolves the name of the storage folder created inside the data folder.
     */
    private static String decodeSite2(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(3, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 4. It resolves the message logged when the storage folder cannot be created.
     */
    private static String decodeSite3(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(4, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 5. It resolves the text appended to the lower-cased plugin name to form the
     * settings file name.
     */
    private static String decodeSite4(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(5, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 6. It resolves the key whose presence starts the first migration.
     */
    private static String decodeSite5(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(6, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 7. It resolves the key the first migration writes to.
     */
    private static String decodeSite6(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(7, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 8. It resolves the key the first migration reads its bytes from.
     */
    private static String decodeSite7(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(8, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 9. It resolves the key the first migration removes.
     */
    private static String decodeSite8(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(9, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 10. It resolves the key whose presence starts the second migration.
     */
    private static String decodeSite9(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(10, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(10, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 11. It resolves the key the second migration writes to.
     */
    private static String decodeSite10(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(11, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(11, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 12. It resolves the key the second migration reads its bytes from.
     */
    private static String decodeSite11(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(12, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(12, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 13. It resolves the key the second migration removes.
     */
    private static String decodeSite12(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(13, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(13, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 14. It resolves the key the mode string is read from.
     */
    private static String decodeSite13(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(14, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(14, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 15. It resolves the first mode value compared after the hash match.
     */
    private static String decodeSite14(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(15, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(15, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 16. It resolves the second mode value compared after the hash match.
     */
    private static String decodeSite15(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(16, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(16, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 17. It resolves the key that receives the PRIMARY ordinal.
     */
    private static String decodeSite16(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(17, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(17, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Backed by cell 18. It resolves the key that receives the SECONDARY ordinal.
     */
    private static String decodeSite17(int id, long key) {
        CallSiteLinkage site;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage != null) {
            site = linkage;
        } else {
            try {
                MethodHandle bsm = ChatLoader.handleBootstrap();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                site = CallSiteLinkage.keep(18, CallSiteLinkage.site(bsm, lookup, "", ChatLoader.decodeSiteType()), null);
            } catch (LinkageError err) {
                site = CallSiteLinkage.keep(18, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thr) {
            throw CallSiteLinkage.pass(thr);
        }
    }

    /**
     * Each id is passed as the int argument of one decodeSite call. Some are combined at the call
     * site with their Mask field using &.
     */
    private static int locationErrorId;
    private static int dataFolderErrorId;
    private static int dataFolderErrorIdMask;
    private static int storageFolderId;
    private static int storageFolderErrorId;
    private static int settingsSuffixId;
    private static int firstLegacyPathId;
    private static int firstLegacyPathIdMask;
    private static int firstTargetPathId;
    private static int firstSourcePathId;
    private static int firstRemovedPathId;
    private static int secondLegacyPathId;
    private static int secondLegacyPathIdMask;
    private static int secondTargetPathId;
    private static int secondSourcePathId;
    private static int secondRemovedPathId;
    private static int modePathId;
    /**
     * noModeCase, firstModeCase and secondModeCase are the values compared against the case labels
     * 0 and 1 in the constructor's mode switch.
     */
    private static int noModeCase;
    private static int firstModeValueId;
    private static int firstModeValueIdMask;
    private static int firstModeCase;
    private static int secondModeValueId;
    private static int secondModeCase;
    private static int firstModeTargetId;
    private static int secondModeTargetId;
    /**
     * These counts size the two string arrays before initEncryptedStrings fills the encrypted one.
     */
    private static int decryptedCount;
    private static int encryptedCount;
    /**
     * Lazily filled cache, indexed the same way as encryptedStrings; a null slot means not yet
     * decrypted.
     */
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    /**
     * Assigned only inside initEncryptedStrings.
     */
    private static long stringKeySeed;
    /**
     * Each key is the long argument of one decodeSite call. Some are XORed at the call site with
     * their Mask field.
     */
    private static long locationErrorKey;
    private static long locationErrorKeyMask;
    private static long dataFolderErrorKey;
    private static long storageFolderKey;
    private static long storageFolderKeyMask;
    private static long storageFolderErrorKey;
    private static long settingsSuffixKey;
    private static long firstLegacyPathKey;
    private static long firstTargetPathKey;
    private static long firstTargetPathKeyMask;
    private static long firstSourcePathKey;
    private static long firstSourcePathKeyMask;
    private static long firstRemovedPathKey;
    private static long firstRemovedPathKeyMask;
    private static long secondLegacyPathKey;
    private static long secondTargetPathKey;
    private static long secondTargetPathKeyMask;
    private static long secondSourcePathKey;
    private static long secondSourcePathKeyMask;
    private static long secondRemovedPathKey;
    private static long secondRemovedPathKeyMask;
    private static long modePathKey;
    private static long modePathKeyMask;
    private static long firstModeValueKey;
    private static long secondModeValueKey;
    private static long firstModeTargetKey;
    private static long firstModeTargetKeyMask;
    private static long secondModeTargetKey;
    private static long secondModeTargetKeyMask;

    static {
        // The expressions below use fixed bit idioms. x >>> n | x << -n rotates an int right by n
        // mod 32, like Integer.rotateRight. ~n + 1 equals -n in two's complement, and & ~0 leaves
        // a value unchanged. For example, 16 rotated right by 36 is a rotation by 4, which gives
        // 1.
        locationErrorId = Integer.reverse(0);
        locationErrorKey = Long.reverse(7784520951862442451L);
        locationErrorKeyMask = Long.reverse(6773413839565225984L);
        dataFolderErrorId = (256 >>> 72 | 256 << -72) & ~0;
        dataFolderErrorIdMask = (-1 >>> 106 | -1 << ~106 + 1) & ~0;
        dataFolderErrorKey = Long.reverse(3605180497662622163L);
        storageFolderId = Integer.reverse(1073741824);
        storageFolderKey = Long.reverse(7784520951862442451L);
        storageFolderKeyMask = Long.reverse(6773413839565225984L);
        storageFolderErrorId = 201326592 >>> 58 | 201326592 << ~58 + 1;
        storageFolderErrorKey = Long.reverse(3605180497662622163L);
        settingsSuffixId = 67108864 >>> 56 | 67108864 << ~56 + 1;
        settingsSuffixKey = Long.reverse(3605180497662622163L);
        firstLegacyPathId = (41943040 >>> 23 | 41943040 << -23) & ~0;
        firstLegacyPathIdMask = (-1 >>> 209 | -1 << ~209 + 1) & ~0;
        firstLegacyPathKey = Long.reverse(3605180497662622163L);
        firstTargetPathId = 24576 >>> 204 | 24576 << -204;
        firstTargetPathKey = Long.reverse(7784520951862442451L);
        firstTargetPathKeyMask = Long.reverse(6773413839565225984L);
        firstSourcePathId = Integer.reverse(-536870912);
        firstSourcePathKey = Long.reverse(7784520951862442451L);
        firstSourcePathKeyMask = Long.reverse(6773413839565225984L);
        firstRemovedPathId = 33554432 >>> 86 | 33554432 << -86;
        firstRemovedPathKey = Long.reverse(7784520951862442451L);
        firstRemovedPathKeyMask = Long.reverse(6773413839565225984L);
        secondLegacyPathId = 1207959552 >>> 123 | 1207959552 << ~123 + 1;
        secondLegacyPathIdMask = (-1 >>> 133 | -1 << ~133 + 1) & ~0;
        secondLegacyPathKey = Long.reverse(3605180497662622163L);
        secondTargetPathId = 40 >>> 226 | 40 << -226;
        secondTargetPathKey = Long.reverse(7784520951862442451L);
        secondTargetPathKeyMask = Long.reverse(6773413839565225984L);
        secondSourcePathId = Integer.reverse(-805306368);
        secondSourcePathKey = Long.reverse(7784520951862442451L);
        secondSourcePathKeyMask = Long.reverse(6773413839565225984L);
        secondRemovedPathId = (12582912 >>> 244 | 12582912 << -244) & ~0;
        secondRemovedPathKey = Long.reverse(7784520951862442451L);
        secondRemovedPathKeyMask = Long.reverse(6773413839565225984L);
        modePathId = 1664 >>> 199 | 1664 << -199;
        modePathKey = Long.reverse(7784520951862442451L);
        modePathKeyMask = Long.reverse(6773413839565225984L);
        noModeCase = Integer.reverse(-1);
        firstModeValueId = (14336 >>> 234 | 14336 << ~234 + 1) & ~0;
        firstModeValueIdMask = (-1 >>> 138 | -1 << -138) & ~0;
        firstModeValueKey = Long.reverse(3605180497662622163L);
        firstModeCase = Integer.reverse(0);
        secondModeValueId = (-268435456 >>> 156 | -268435456 << -156) & ~0;
        secondModeValueKey = Long.reverse(3605180497662622163L);
        secondModeCase = Integer.reverse(Integer.MIN_VALUE);
        firstModeTargetId = Integer.reverse(134217728);
        firstModeTargetKey = Long.reverse(7784520951862442451L);
        firstModeTargetKeyMask = Long.reverse(6773413839565225984L);
        secondModeTargetId = 1088 >>> 166 | 1088 << ~166 + 1;
        secondModeTargetKey = Long.reverse(7784520951862442451L);
        secondModeTargetKeyMask = Long.reverse(6773413839565225984L);
        // The order matters. The counts are set before the arrays are allocated, and the arrays
        // exist before initEncryptedStrings writes into encryptedStrings. Calling it earlier would
        // index a null array. Class initialization finishes before any constructor runs, so every
        // id and key is set when decodeSite is first called.
        decryptedCount = Integer.reverse(1207959552);
        encryptedCount = Integer.reverse(1207959552);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }
}
