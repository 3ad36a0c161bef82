/*
 * Resolves, while the class loads, the server-internal classes, fields and methods needed to hand
 * a sound packet straight to a Bukkit player's network connection, then uses them in sendToPlayer.
 * The static initializer first fills a ciphertext table, then asks per-slot site helpers for each
 * class or member name, feeds candidate name lists to loadFirstClass or findClassOrFallback, and
 * chains the results: player getter, its return type, the connection field, an optional nested
 * field on 1.20.2 and later, and a void send method. Names are decrypted on first request by
 * a(int, long) and cached per index. Each helper's link is stored once in CallSiteLinkage.cells,
 * and a stored link failure is rethrown on every later call.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class NmsSoundSender {

    /**
     * First loadable class among two candidate names, or null when neither loads.
     */
    @Nullable
    public static final Class<?> entityClass;
    /**
     * Loaded from a single candidate name; null when that name does not load.
     */
    @Nullable
    public static final Class<?> handleClass;
    /**
     * Class that declares the player getter; when it is null, playerGetterMethod is null too and
     * getPlayerHandle returns null for every player.
     */
    @Nullable
    public static final Class<?> altClass;
    /**
     * Method named by a decrypted string and looked up on altClass; getPlayerHandle invokes it on
     * the Bukkit Player to obtain the internal player object.
     */
    @Nullable
    public static final Method playerGetterMethod;
    /**
     * Owner of the connection field: taken from three candidate names, or else from the return
     * type of playerGetterMethod.
     */
    @Nullable
    public static final Class<?> fieldOwnerClass;
    /**
     * Declared type of the connection field: taken from two candidate names, or else from the
     * first declared field type of fieldOwnerClass whose simple name contains a decrypted
     * fragment.
     */
    @Nullable
    public static final Class<?> fieldTypeClass;
    /**
     * Field of fieldOwnerClass whose type is fieldTypeClass, chosen by playerHandleFieldOrdinal;
     * sendToPlayer reads it on the player handle to get the connection object, and refuses to send
     * when it is null.
     */
    @Nullable
    public static final Field playerHandleField;
    /**
     * Set in both branches of the version check in the static initializer: a field of the
     * intermediate class inside the connection object on 1.20.2 and later, and null otherwise.
     */
    @Nullable
    public static Field nestedFieldHandle;
    /**
     * Void method on the version-dependent target class whose parameter list is built from
     * sendMethodArg; null when either the argument class or the target class did not resolve.
     */
    @Nullable
    public static final Method sendMethod;
    /**
     * Looked up on Sound by a decrypted name, with String at soundParamSlot in its parameter list;
     * findMethodOrNull may leave it null.
     */
    public static final Method playSoundMethod;

    /**
     * Plaintext per seed index, filled lazily by a(); sized by cacheSize, so any seed at or above
     * cacheSize throws ArrayIndexOutOfBoundsException.
     */
    private static String[] client_static_decryptionCache;
    /**
     * Base64 ciphertext per seed index, written by decryptStrings and read by a() on a cache miss.
     */
    private static String[] client_static_encryptedStrings;
    /**
     * Seed value assigned inside decryptStrings and mixed with a constant to build that method's
     * key bytes.
     */
    private static long client_static_S1;

    /**
     * The fields from here on are index, mask and key arguments for the site helpers, plus array
     * sizes, slots and ordinals; only the first four get their values here, the rest are set in
     * the static block, which runs after these initializers and before anything reads them.
     */
    private static int fallbackErrorIndex = Integer.reverse(0);
    private static int fallbackErrorMask = (-1 >>> 39 | -1 << ~39 + 1) & ~0;
    private static long fallbackErrorKey = Long.reverse(1599384467657461366L);
    private static int fallbackPathIndex = 524288 >>> 51 | 524288 << -51;
    /**
     * Pieces of the error message findClassOrFallback builds when a fallback finder throws.
     */
    private static long fallbackPathKey;
    private static int firstPathIndex;
    private static int noPathValue;
    private static int fallbackSuffixIndex;
    private static int fallbackSuffixMask;
    private static long fallbackSuffixKey;
    /**
     * Start positions in loadFirstClass for the placeholder pass and for the load loop, and the
     * length of the extra String array passed to classForName.
     */
    private static int replaceStart;
    private static int loadStart;
    private static int loadArgCount;
    /**
     * Length of the argument array getPlayerHandle passes to the getter; its entries are all null.
     */
    private static int handleArgCount;
    /**
     * Message arguments for the three precondition failures in sendToPlayer: null packet,
     * unresolved handle field, and unresolved nested field on newer servers.
     */
    private static int nullPacketIndex;
    private static long nullPacketKey;
    private static long nullPacketKeyMask;
    private static int missingHandleFieldIndex;
    private static long missingHandleFieldKey;
    private static long missingHandleFieldKeyMask;
    private static int missingNestedFieldIndex;
    private static long missingNestedFieldKey;
    /**
     * Size of the argument array for each send path and the slot within it that receives the
     * packet; any other slots stay null.
     */
    private static int nestedArgCount;
    private static int nestedArgSlot;
    private static int directArgCount;
    private static int directArgSlot;
    /**
     * Arguments for the name fragment fieldTypeFinder looks for in field type simple names.
     */
    private static int fieldTypeNameIndex;
    private static int fieldTypeNameMask;
    private static long fieldTypeNameKey;
    /**
     * Sizes of the plaintext cache and the ciphertext table; both arrays are allocated in the
     * static block before decryptStrings runs.
     */
    private static int cacheSize;
    private static int encryptedCount;
    /**
     * Candidate array sizes, the slots each decrypted name is written to, and the index, mask and
     * key for each name; a slot left unfilled stays null inside the array passed to
     * loadFirstClass.
     */
    private static int entityCandidateCount;
    private static int entityFirstSlot;
    private static int entityFirstIndex;
    private static long entityFirstKey;
    private static long entityFirstKeyMask;
    private static int entitySecondSlot;
    private static int entitySecondIndex;
    private static int entitySecondMask;
    private static long entitySecondKey;
    private static int handleCandidateCount;
    private static int handleSlot;
    private static int handleIndex;
    private static long handleKey;
    private static long handleKeyMask;
    private static int altCandidateCount;
    private static int altSlot;
    private static int altIndex;
    private static int altMask;
    private static long altKey;
    private static int getterNameIndex;
    private static long getterNameKey;
    private static int getterParamCount;
    private static int fieldOwnerCandidateCount;
    private static int fieldOwnerFirstSlot;
    private static int fieldOwnerFirstIndex;
    private static long fieldOwnerFirstKey;
    private static long fieldOwnerFirstKeyMask;
    private static int fieldOwnerSecondSlot;
    private static int fieldOwnerSecondIndex;
    private static long fieldOwnerSecondKey;
    private static long fieldOwnerSecondKeyMask;
    private static int fieldOwnerThirdSlot;
    private static int fieldOwnerThirdIndex;
    private static long fieldOwnerThirdKey;
    private static long fieldOwnerThirdKeyMask;
    private static int fieldTypeCandidateCount;
    private static int fieldTypeFirstSlot;
    private static int fieldTypeFirstIndex;
    private static long fieldTypeFirstKey;
    private static long fieldTypeFirstKeyMask;
    private static int fieldTypeSecondSlot;
    private static int fieldTypeSecondIndex;
    private static long fieldTypeSecondKey;
    private static long fieldTypeSecondKeyMask;
    /**
     * Ordinal passed to findFieldByTypeIndex to choose among fields of the same type in
     * fieldOwnerClass.
     */
    private static int playerHandleFieldOrdinal;
    private static int intermediateCandidateCount;
    private static int intermediateSlot;
    private static int intermediateIndex;
    private static int intermediateMask;
    private static long intermediateKey;
    /**
     * Ordinal used the same way to choose the intermediate-typed field inside fieldTypeClass.
     */
    private static int nestedFieldOrdinal;
    private static int sendArgCandidateCount;
    private static int sendArgFirstSlot;
    private static int sendArgFirstIndex;
    private static int sendArgFirstMask;
    private static long sendArgFirstKey;
    private static int sendArgSecondSlot;
    private static int sendArgSecondIndex;
    private static long sendArgSecondKey;
    private static int sendParamCount;
    private static int sendParamSlot;
    private static int soundLookupIndex;
    private static int soundLookupMask;
    private static long soundLookupKey;
    private static int soundParamCount;
    private static int soundParamSlot;

    static {
        // Every value is set before the arrays below are sized, because cacheSize and
        // encryptedCount are read right after this list.
        fallbackPathKey = Long.reverse(1599384467657461366L);
        firstPathIndex = Integer.reverse(0);
        noPathValue = Integer.reverse(0);
        fallbackSuffixIndex = Integer.reverse(1073741824);
        fallbackSuffixMask = Integer.reverse(-1);
        fallbackSuffixKey = Long.reverse(1599384467657461366L);
        replaceStart = Integer.reverse(0);
        loadStart = Integer.reverse(0);
        loadArgCount = (0 >>> 11 | 0 << -11) & ~0;
        handleArgCount = Integer.reverse(0);
        nullPacketIndex = 402653184 >>> 27 | 402653184 << -27;
        nullPacketKey = Long.reverse(7219876802615840374L);
        nullPacketKeyMask = Long.reverse(8214565720323784704L);
        missingHandleFieldIndex = 4 >>> 0 | 4 << ~0 + 1;
        missingHandleFieldKey = Long.reverse(7219876802615840374L);
        missingHandleFieldKeyMask = Long.reverse(8214565720323784704L);
        missingNestedFieldIndex = Integer.reverse(-1610612736);
        missingNestedFieldKey = Long.reverse(1599384467657461366L);
        nestedArgCount = Integer.reverse(Integer.MIN_VALUE);
        nestedArgSlot = (0 >>> 198 | 0 << -198) & ~0;
        directArgCount = Integer.reverse(Integer.MIN_VALUE);
        directArgSlot = Integer.reverse(0);
        fieldTypeNameIndex = (24576 >>> 44 | 24576 << -44) & ~0;
        fieldTypeNameMask = Integer.reverse(-1);
        fieldTypeNameKey = Long.reverse(1599384467657461366L);
        cacheSize = Integer.reverse(-1476395008);
        encryptedCount = 43008 >>> 11 | 43008 << ~11 + 1;
        entityCandidateCount = 2097152 >>> 212 | 2097152 << ~212 + 1;
        entityFirstSlot = Integer.reverse(0);
        entityFirstIndex = (57344 >>> 45 | 57344 << -45) & ~0;
        entityFirstKey = Long.reverse(7219876802615840374L);
        entityFirstKeyMask = Long.reverse(8214565720323784704L);
        entitySecondSlot = 8192 >>> 45 | 8192 << ~45 + 1;
        entitySecondIndex = 8 >>> 224 | 8 << -224;
        entitySecondMask = Integer.reverse(-1);
        entitySecondKey = Long.reverse(1599384467657461366L);
        handleCandidateCount = (134217728 >>> 91 | 134217728 << ~91 + 1) & ~0;
        handleSlot = (0 >>> 60 | 0 << ~60 + 1) & ~0;
        handleIndex = Integer.reverse(-1879048192);
        handleKey = Long.reverse(7219876802615840374L);
        handleKeyMask = Long.reverse(8214565720323784704L);
        altCandidateCount = Integer.reverse(Integer.MIN_VALUE);
        altSlot = (0 >>> 199 | 0 << -199) & ~0;
        altIndex = 1073741825 >>> 93 | 1073741825 << -93;
        altMask = Integer.reverse(-1);
        altKey = Long.reverse(1599384467657461366L);
        getterNameIndex = (11534336 >>> 52 | 11534336 << -52) & ~0;
        getterNameKey = Long.reverse(1599384467657461366L);
        getterParamCount = 0 >>> 230 | 0 << -230;
        fieldOwnerCandidateCount = (6291456 >>> 117 | 6291456 << ~117 + 1) & ~0;
        fieldOwnerFirstSlot = (0 >>> 123 | 0 << ~123 + 1) & ~0;
        fieldOwnerFirstIndex = (100663296 >>> 247 | 100663296 << -247) & ~0;
        fieldOwnerFirstKey = Long.reverse(7219876802615840374L);
        fieldOwnerFirstKeyMask = Long.reverse(8214565720323784704L);
        fieldOwnerSecondSlot = Integer.reverse(Integer.MIN_VALUE);
        fieldOwnerSecondIndex = 53248 >>> 44 | 53248 << ~44 + 1;
        fieldOwnerSecondKey = Long.reverse(7219876802615840374L);
        fieldOwnerSecondKeyMask = Long.reverse(8214565720323784704L);
        fieldOwnerThirdSlot = (134217728 >>> 154 | 134217728 << ~154 + 1) & ~0;
        fieldOwnerThirdIndex = Integer.reverse(1879048192);
        fieldOwnerThirdKey = Long.reverse(7219876802615840374L);
        fieldOwnerThirdKeyMask = Long.reverse(8214565720323784704L);
        fieldTypeCandidateCount = (1 >>> 223 | 1 << -223) & ~0;
        fieldTypeFirstSlot = 0 >>> 132 | 0 << -132;
        fieldTypeFirstIndex = (245760 >>> 110 | 245760 << -110) & ~0;
        fieldTypeFirstKey = Long.reverse(7219876802615840374L);
        fieldTypeFirstKeyMask = Long.reverse(8214565720323784704L);
        fieldTypeSecondSlot = Integer.reverse(Integer.MIN_VALUE);
        fieldTypeSecondIndex = Integer.reverse(134217728);
        fieldTypeSecondKey = Long.reverse(7219876802615840374L);
        fieldTypeSecondKeyMask = Long.reverse(8214565720323784704L);
        playerHandleFieldOrdinal = Integer.reverse(0);
        intermediateCandidateCount = (4 >>> 226 | 4 << ~226 + 1) & ~0;
        intermediateSlot = 0 >>> 36 | 0 << -36;
        intermediateIndex = Integer.reverse(-2013265920);
        intermediateMask = Integer.reverse(-1);
        intermediateKey = Long.reverse(1599384467657461366L);
        nestedFieldOrdinal = Integer.reverse(0);
        sendArgCandidateCount = (Integer.MIN_VALUE >>> 30 | Integer.MIN_VALUE << ~30 + 1) & ~0;
        sendArgFirstSlot = 0 >>> 212 | 0 << -212;
        sendArgFirstIndex = (2304 >>> 71 | 2304 << ~71 + 1) & ~0;
        sendArgFirstMask = Integer.reverse(-1);
        sendArgFirstKey = Long.reverse(1599384467657461366L);
        sendArgSecondSlot = Integer.MIN_VALUE >>> 223 | Integer.MIN_VALUE << ~223 + 1;
        sendArgSecondIndex = 805306369 >>> 124 | 805306369 << -124;
        sendArgSecondKey = Long.reverse(1599384467657461366L);
        sendParamCount = 32 >>> 37 | 32 << ~37 + 1;
        sendParamSlot = Integer.reverse(0);
        soundLookupIndex = Integer.reverse(671088640);
        soundLookupMask = Integer.reverse(-1);
        soundLookupKey = Long.reverse(1599384467657461366L);
        soundParamCount = (512 >>> 169 | 512 << -169) & ~0;
        soundParamSlot = (0 >>> 97 | 0 << ~97 + 1) & ~0;

        // Both tables must exist before decryptStrings writes ciphertexts and before any site
        // helper reaches a(), which indexes them by seed.
        client_static_decryptionCache = new String[cacheSize];
        client_static_encryptedStrings = new String[encryptedCount];

        // Runs before the first site helper call; a() Base64-decodes the entry at its seed, so an
        // entry still null would make decoding throw and class loading fail.
        decryptStrings();

        // Class discovery
        String[] entityCandidates = new String[entityCandidateCount];
        // Each name comes from its own site helper; some pairs pass the key XORed with a mask,
        // others pass the index ANDed with a mask. Both only shape the arguments. loadFirstClass
        // returns the first candidate that loads, or null.
        entityCandidates[entityFirstSlot] = findClassSite0(entityFirstIndex, entityFirstKey ^ entityFirstKeyMask);
        entityCandidates[entitySecondSlot] = findClassSite1(entitySecondIndex & entitySecondMask, entitySecondKey);
        entityClass = loadFirstClass(entityCandidates);

        // Single-candidate list, so handleClass is null whenever that one name fails to load.
        String[] handleCandidates = new String[handleCandidateCount];
        handleCandidates[handleSlot] = findClassSite2(handleIndex, handleKey ^ handleKeyMask);
        handleClass = loadFirstClass(handleCandidates);

        // Player getter method resolution
        String[] altCandidates = new String[altCandidateCount];
        altCandidates[altSlot] = findClassSite3(altIndex & altMask, altKey);
        altClass = loadFirstClass(altCandidates);

        // The getter is only looked up when altClass loaded; its parameter array has
        // getterParamCount entries.
        playerGetterMethod = altClass != null
                ? ReflectionHelper.findMethodOrNull(altClass, findMethodSite0(getterNameIndex, getterNameKey),
                        new Class[getterParamCount])
                : null;

        // Field discovery logic
        Callable<Class<?>> fieldOwnerFinder = () ->
                playerGetterMethod != null
                        ? playerGetterMethod.getReturnType()
                        : null;

        // Three candidate slots are filled before the list is handed over; loadFirstClass rewrites
        // these entries in place with placeholders replaced.
        String[] fieldOwnerCandidates = new String[fieldOwnerCandidateCount];
        fieldOwnerCandidates[fieldOwnerFirstSlot] = findClassSite4(fieldOwnerFirstIndex, fieldOwnerFirstKey ^ fieldOwnerFirstKeyMask);
        fieldOwnerCandidates[fieldOwnerSecondSlot] = findClassSite5(fieldOwnerSecondIndex, fieldOwnerSecondKey ^ fieldOwnerSecondKeyMask);
        fieldOwnerCandidates[fieldOwnerThirdSlot] = findClassSite6(fieldOwnerThirdIndex, fieldOwnerThirdKey ^ fieldOwnerThirdKeyMask);
        fieldOwnerClass = findClassOrFallback(fieldOwnerFinder, fieldOwnerCandidates);

        // Runs only when both field-type candidates fail. It scans fieldOwnerClass's declared
        // fields, whose order reflection does not specify, and returns the first type whose simple
        // name contains the fragment. The fragment helper runs once per field inspected, but after
        // the first call both its link and the plaintext are cached.
        Callable<Class<?>> fieldTypeFinder = () ->
                fieldOwnerClass != null
                        ? Arrays.stream(fieldOwnerClass.getDeclaredFields())
                        .map(Field::getType)
                        .filter(c -> c.getSimpleName().contains(findFieldSite0(fieldTypeNameIndex & fieldTypeNameMask, fieldTypeNameKey)))
                        .findFirst()
                        .orElse(null)
                        : null;

        String[] fieldTypeCandidates = new String[fieldTypeCandidateCount];
        fieldTypeCandidates[fieldTypeFirstSlot] = findClassSite7(fieldTypeFirstIndex, fieldTypeFirstKey ^ fieldTypeFirstKeyMask);
        fieldTypeCandidates[fieldTypeSecondSlot] = findClassSite8(fieldTypeSecondIndex, fieldTypeSecondKey ^ fieldTypeSecondKeyMask);
        fieldTypeClass = findClassOrFallback(fieldTypeFinder, fieldTypeCandidates);

        // Needs both classes; if either is null the field stays null and every sendToPlayer call
        // throws at the handle-field check.
        playerHandleField = (fieldOwnerClass != null && fieldTypeClass != null)
                ? ReflectionHelper.findFieldByTypeIndex(fieldOwnerClass, fieldTypeClass, playerHandleFieldOrdinal)
                : null;

        // On 1.20.2 and later the send method is looked up on an intermediate class reached
        // through one more field of the connection object; on older servers it is looked up on the
        // connection type itself. If fieldTypeClass is null on a newer server, the else branch
        // runs, so nestedFieldHandle is null and targetClass is null.
        Class<?> targetClass;
        if (ServerVersion.current().isAtLeast(ServerVersion.V1_20_2) && fieldTypeClass != null) {
            String[] intermediateCandidates = new String[intermediateCandidateCount];
            intermediateCandidates[intermediateSlot] = findClassSite9(intermediateIndex & intermediateMask, intermediateKey);
            Class<?> intermediateClass = loadFirstClass(intermediateCandidates);
            // The nested field is found by type inside fieldTypeClass, picked by
            // nestedFieldOrdinal, and sendToPlayer reads it from the connection object.
            nestedFieldHandle = ReflectionHelper.findFieldByTypeIndex(fieldTypeClass, intermediateClass, nestedFieldOrdinal);
            targetClass = intermediateClass;
        } else {
            nestedFieldHandle = null;
            targetClass = fieldTypeClass;
        }

        // The packet parameter type for the send method: first loadable of two candidate names.
        String[] sendMethodArgCandidates = new String[sendArgCandidateCount];
        sendMethodArgCandidates[sendArgFirstSlot] = findClassSite10(sendArgFirstIndex & sendArgFirstMask, sendArgFirstKey);
        sendMethodArgCandidates[sendArgSecondSlot] = findClassSite11(sendArgSecondIndex, sendArgSecondKey);
        Class<?> sendMethodArg = loadFirstClass(sendMethodArgCandidates);

        Method method;
        // Only searched when both the parameter class and the target class resolved; otherwise
        // sendMethod is null.
        if (sendMethodArg != null && targetClass != null) {
            Class<?>[] sendParams = new Class[sendParamCount];
            sendParams[sendParamSlot] = sendMethodArg;
            // Passes null in the name position and matches by a void return type and the parameter
            // list, which holds sendMethodArg at sendParamSlot.
            method = ReflectionHelper.findMethodByNameAndReturn(targetClass, null, void.class, sendParams);
        } else {
            method = null;
        }
        sendMethod = method;

        // The Sound method name is decrypted through its own site; the lookup does not depend on
        // any class resolved above.
        String soundLookupName = findMethodSite2(soundLookupIndex & soundLookupMask, soundLookupKey);
        Class<?>[] soundParams = new Class[soundParamCount];
        soundParams[soundParamSlot] = String.class;
        playSoundMethod = ReflectionHelper.findMethodOrNull(Sound.class, soundLookupName, soundParams);
    }

    // Decrypts and caches one of the encrypted strings; the call sites bind to this method by its name.
    private static String a(int seed, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives a 64-bit value from the call's key and two constants; the loop below turns it
        // into eight key bytes in big-endian order.
        long client_static_S3 = key ^ 0x4eL ^ 0x53e81449f4637543L;
        // Decryption runs only on a cache miss; later calls with the same seed return the stored
        // string without touching the cipher.
        if (client_static_decryptionCache[seed] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            // The cipher and key factory are created on each miss; if either lookup fails, the
            // error is replaced by a RuntimeException with a decoded message and the cause is
            // dropped.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(PackedStringDecoder.decode("", (byte) 109, 65));
            }
            byte[] keyBytes = new byte[8];
            // Byte 0 is the top eight bits. For byte i the shift left by i*8 moves that byte to
            // the top and the unsigned shift right by 56 brings it down; for a value
            // 0x0102030405060708, i = 1 gives 0x02 and the array ends up 01 through 08.
            keyBytes[0] = (byte) (client_static_S3 >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (client_static_S3 << i * 8 >>> 56);
            }
            // DESKeySpec reads the first eight bytes of the array, which is exactly its length
            // here. Any exception thrown by init or doFinal propagates through the declared throws
            // clause to the site helper, which rethrows it unchanged.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext for this seed, decrypts it and stores the UTF-8
            // text, so each seed maps to one ciphertext slot.
            client_static_decryptionCache[seed] = new String(cipher.doFinal(Base64.getDecoder().decode(client_static_encryptedStrings[seed])), StandardCharsets.UTF_8);
        }
        return client_static_decryptionCache[seed];
    }

    public static void noop() {
    }

    /**
     * Fills client_static_encryptedStrings with Base64 ciphertext strings produced by the decoder
     * helpers; a() later decrypts them one seed at a time.
     */
    private static void decryptStrings() {
        try {
            client_static_S1 = 7957861026054294566L;
            long keySeed = client_static_S1 ^ 0x53e81449f4637543L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Same big-endian byte extraction as in a(), applied to the seed derived from
            // client_static_S1.
            keyBytes[0] = (byte) (int) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (keySeed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Slot k receives the ciphertext later read by a() for seed k, so this
                        // order fixes which seed yields which name or message.
                        client_static_encryptedStrings[0] = StringDecoderB.unscramble("", (byte) 51, 67);
                        client_static_encryptedStrings[1] = StringDecoderI.unscramble("", (byte) 51, 67);
                        client_static_encryptedStrings[2] = ByteStringCodecTwelve.decode("", (byte) 51, 65);
                        client_static_encryptedStrings[3] = ChatTextDecoderEight.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[4] = CipherErrorTextCodec.unwrap("", (byte) 51, 69);
                        client_static_encryptedStrings[5] = ChatTextDecoderOne.unscramble("", (byte) 51, 67);
                        client_static_encryptedStrings[6] = ChatTextDecoderEight.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[7] = StringDecoderH3.restore("", (byte) 51, 70);
                        client_static_encryptedStrings[8] = StringDecoderA.unwrap("", (byte) 51, 69);
                        client_static_encryptedStrings[9] = ChatLiterals.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[10] = StringDecoderK.unwrap("", (byte) 51, 69);
                        client_static_encryptedStrings[11] = StringDecoderA.unscramble("", (byte) 51, 67);
                        client_static_encryptedStrings[12] = StringDecoderSix.unmask("", (byte) 51, 68);
                        client_static_encryptedStrings[13] = ByteStringCodecSix.restore("", (byte) 51, 70);
                        client_static_encryptedStrings[14] = StringDecoderA.restore("", (byte) 51, 70);
                        client_static_encryptedStrings[15] = StringDecoderG.decode("", (byte) 51, 65);
                        client_static_encryptedStrings[16] = StringDecoderG.unmask("", (byte) 51, 68);
                        client_static_encryptedStrings[17] = StringDecoderG.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[18] = ChatTextDecoderEight.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[19] = StringDecoder10Helper6.unwrap("", (byte) 51, 69);
                        client_static_encryptedStrings[20] = StringDecoder17Helper6.unscramble("", (byte) 51, 67);
                        break;
                    case 1:
                        client_static_encryptedStrings[0] = LiteralDecoder.decode("", (byte) 51, 65);
                        client_static_encryptedStrings[1] = StringDecoderA.decode("", (byte) 51, 65);
                        client_static_encryptedStrings[2] = ChatTextDecoderOne.unscramble("", (byte) 51, 67);
                        client_static_encryptedStrings[3] = StringDecoder17Helper6.decode("", (byte) 51, 65);
                        client_static_encryptedStrings[4] = BroadcastLiterals.unmask("", (byte) 51, 68);
                        client_static_encryptedStrings[5] = StringDecoder12Helper6.restore("", (byte) 51, 70);
                        client_static_encryptedStrings[6] = UtilStrings.unmask("", (byte) 51, 68);
                        client_static_encryptedStrings[7] = ChatTextDecoderOne.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[8] = StringDecoderSix.decode("", (byte) 51, 65);
                        client_static_encryptedStrings[9] = ByteStringCodecSix.restore("", (byte) 51, 70);
                        client_static_encryptedStrings[10] = StringDecoderA.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[11] = StringDecoderF.unwrap("", (byte) 51, 69);
                        client_static_encryptedStrings[12] = ChatTextDecoderOne.unwrap("", (byte) 51, 69);
                        client_static_encryptedStrings[13] = StringDecoderH3.decode("", (byte) 51, 65);
                        client_static_encryptedStrings[14] = StringDecoderB.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[15] = StringDecoderG.unwrap("", (byte) 51, 69);
                        client_static_encryptedStrings[16] = ChannelTextDecoder.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[17] = ByteStringCodecTwelve.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[18] = StringDecoder12Helper6.unpack("", (byte) 51, 66);
                        client_static_encryptedStrings[19] = StringDecoder12Helper6.unmask("", (byte) 51, 68);
                        client_static_encryptedStrings[20] = PackedStringDecoder.unwrap("", (byte) 51, 69);
                        break;
                    case 2:
                        client_static_encryptedStrings[0] = StringDecoderA.restore("", (byte) 51, 70);
                        break;
                    case 4:
                        client_static_encryptedStrings[0] = StringDecoder10Helper6.unwrap("", (byte) 51, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked crypto exceptions included, is rethrown as-is; since this runs
            // from the static initializer, a non-Error throwable makes class initialization fail
            // with ExceptionInInitializerError.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Sends an internal packet object to one player's connection. Preconditions are checked in
     * order, and each failure throws IllegalArgumentException with a decrypted message.
     * IllegalAccessException from reading the fields propagates to the caller.
     */
    public static void sendToPlayer(final Player player, final Object nmsSoundPacket)
            throws IllegalAccessException {
        // A null packet is rejected before any reflection happens.
        if (nmsSoundPacket == null) {
            throw new IllegalArgumentException(findFieldSite1(nullPacketIndex, nullPacketKey ^ nullPacketKeyMask));
        }
        if (playerHandleField == null) {
            throw new IllegalArgumentException(findFieldSite2(missingHandleFieldIndex, missingHandleFieldKey ^ missingHandleFieldKeyMask));
        }
        // The nested field only exists on versions that take the nested path below
        if (nestedFieldHandle == null && ServerVersion.current().isAtLeast(ServerVersion.V1_20_2)) {
            throw new IllegalArgumentException(findFieldSite3(missingNestedFieldIndex, missingNestedFieldKey));
        }

        // When getPlayerHandle yields null, for example because playerGetterMethod never resolved,
        // the packet is dropped silently instead of raising an error.
        final Object playerHandle = getPlayerHandle(player);
        if (playerHandle == null) return;

        // Reads the connection object from the internal player; everything below goes through this
        // object.
        final Object connection = playerHandleField.get(playerHandle);
        // Same version test as the precondition above, so nestedFieldHandle is known to be
        // non-null on this branch.
        if (ServerVersion.current().isAtLeast(ServerVersion.V1_20_2)) {
            final Object connectionHandle = nestedFieldHandle.get(connection);
            // Arguments are passed as an array sized by nestedArgCount, with the packet at
            // nestedArgSlot.
            Object[] nestedArgs = new Object[nestedArgCount];
            nestedArgs[nestedArgSlot] = nmsSoundPacket;
            // Sends on the object held in the nested field and returns, so the older path below
            // never runs on newer servers.
            ReflectionHelper.invokeSafe(sendMethod, connectionHandle, nestedArgs);
            return;
        }

        // Older servers: the send method is invoked directly on the connection object, with the
        // packet at directArgSlot.
        Object[] directArgs = new Object[directArgCount];
        directArgs[directArgSlot] = nmsSoundPacket;
        ReflectionHelper.invokeSafe(sendMethod, connection, directArgs);
    }

    /**
     * Invokes the resolved getter on the Bukkit player with an argument array of handleArgCount
     * nulls; returns null without calling anything when the getter did not resolve.
     */
    public static @Nullable Object getPlayerHandle(final Player player) {
        return playerGetterMethod != null
                ? ReflectionHelper.invokeSafe(playerGetterMethod, player, new Object[handleArgCount])
                : null;
    }

    /**
     * Tries the candidate names first and calls classFinder only when none of them loads. A null
     * returned by the finder is passed back as null. If the finder throws, a RuntimeException is
     * built from a prefix, then either a path label plus the first candidate name or, for an empty
     * list, the number noPathValue appended as text, then a suffix. The name shown already has
     * placeholders replaced, because loadFirstClass rewrote the array.
     */
    public static Class<?> findClassOrFallback(Callable<Class<?>> classFinder, String... paths) {
        Class<?> foundClass = loadFirstClass(paths);
        if (foundClass != null) return foundClass;

        try {
            foundClass = classFinder.call();
        } catch (Exception e) {
            throw new RuntimeException(findMethodSite3(fallbackErrorIndex & fallbackErrorMask, fallbackErrorKey)
                    + (paths.length > 0 ? findMethodSite4(fallbackPathIndex, fallbackPathKey) + paths[firstPathIndex] : noPathValue)
                    + findMethodSite5(fallbackSuffixIndex & fallbackSuffixMask, fallbackSuffixKey), e);
        }
        return foundClass;
    }

    @Nullable
    public static Class<?> loadFirstClass(String... paths) {
        // Rewrites the caller's array in place, so callers see the placeholder-replaced names
        // afterwards.
        for (int i = replaceStart; i < paths.length; i++) {
            paths[i] = PlaceholderReplacer2.replacePlaceholders(paths[i]);
        }

        String[] candidates = paths;
        int count = candidates.length;

        // Tries names in array order and returns the first class that loads; an empty array, or
        // one where nothing loads, gives null.
        for (int i = loadStart; i < count; i++) {
            String path = candidates[i];

            try {
                // The name goes through placeholder replacement a second time here, on top of the
                // in-place pass above.
                Class<?> loaded = ClassLoaderHelper.classForName(PlaceholderReplacer2.replacePlaceholders(path), new String[loadArgCount]);
                if (loaded != null) {
                    return loaded;
                }
            } catch (Throwable throwable) {
                // Every throwable, Errors such as a linkage failure included, is printed and
                // skipped so that the next candidate still gets a chance.
                throwable.printStackTrace();
            }
        }
        return null;
    }

    // Bootstrap for the string call sites: binds each one to a(int, long)
    private static Object linkStaticMethod(MethodHandles.Lookup lookup, String key, MethodType descriptor) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            NmsSoundSender.class,
                            new String(new byte[]{'a'}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(StringDecoder19Helper6.decode("", (byte) 99, 65), NmsSoundSender.class.getClassLoader())
                    ).asType(descriptor));
        } catch (Exception exception) {
            throw new RuntimeException(ChatLiterals.unscramble("", (byte) 99, 67) + key + StringDecoderH.unpack("", (byte) 99, 66) + descriptor.toString(), exception);
        }
    }

    /**
     * Throws the given throwable unchanged without declaring it; the unchecked cast is erased, so
     * no ClassCastException occurs. The RuntimeException return type only lets callers write throw
     * rethrowUnchecked(t) so the compiler sees the path end; it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Each site links its call site once and then resolves the string through it
    private static String findClassSite0(int index, long key) {
        // Cell 0 belongs to this helper alone; another helper sharing the index would reuse this
        // call site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // On first use the site is linked through the bootstrap handle with siteType; a
                // LinkageError is stored in the cell so that every later call rethrows that same
                // error instead of relinking.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long)String; the String
            // cast and the primitive argument types supply that, and changing either throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Exceptions from a(), checked ones included, reach the caller unchanged through pass.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap MethodHandle in cell 1. A reflective lookup failure is converted by
     * failure into the matching LinkageError, and that error is stored so every later caller gets
     * it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(NmsSoundSender.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The bootstrap shape: a Lookup, a name and a requested MethodType in, an Object out, the
        // same shape as linkStaticMethod.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Matches the (int, long) String signature of a(); CallSiteLinkage.site checks the linked
        // target against this type.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Linked in cell 2; supplies the second entity candidate name.
     */
    private static String findClassSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked in cell 3; supplies the only handle class candidate.
     */
    private static String findClassSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked in cell 4; supplies the candidate for altClass.
     */
    private static String findClassSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked in cell 5; supplies the name of the player getter looked up on altClass.
     */
    private static String findMethodSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 6, 7 and 8 hold the three field-owner candidate sites, starting with this one.
     */
    private static String findClassSite4(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findClassSite5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findClassSite6(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked in cell 9; called from fieldTypeFinder once for each declared field it inspects.
     */
    private static String findFieldSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 10 and 11 supply the two field-type candidate names.
     */
    private static String findClassSite7(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findClassSite8(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked in cell 12; supplies the intermediate class name used only on 1.20.2 and later.
     */
    private static String findClassSite9(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 13 and 14 supply the two send-argument candidate names.
     */
    private static String findClassSite10(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findClassSite11(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked in cell 15; supplies the method name looked up on Sound.
     */
    private static String findMethodSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 16 to 18 supply sendToPlayer's error messages, so they first link when a send fails,
     * after class loading; a link failure there is then rethrown on every such failed send.
     */
    private static String findFieldSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findFieldSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findFieldSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 19 to 21 supply the three parts of findClassOrFallback's error message and are only
     * reached when a fallback finder throws.
     */
    private static String findMethodSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findMethodSite4(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String findMethodSite5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * A one-time slot holding either a linked value or the LinkageError raised while linking; once
     * a cell is set it is never replaced.
     */
    private static final class CallSiteLinkage {

        /**
         * Twenty-two cells: index 1 holds the bootstrap handle, and 0 and 2 through 21 each belong
         * to one site helper.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when threads race the first entry wins,
         * and every caller gets back the stored entry, which may be another thread's rather than
         * the one it passed.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is rethrown as the same instance on every call, so a failed link is
            // never retried.
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with the lookup, name and type, then requires a CallSite whose
         * target type equals the requested type, the third argument. Errors pass through as-is;
         * any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A cause that is already a LinkageError is
         * returned directly; otherwise IllegalAccessException gives IllegalAccessError,
         * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
         * NoSuchFieldError, and anything else gives IncompatibleClassChangeError. For example, a
         * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) result = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) result = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) result = new NoSuchFieldError(exception.getMessage());
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        /**
         * Same unchecked rethrow as rethrowUnchecked; the site helpers use it so that checked
         * exceptions from the target reach their callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
