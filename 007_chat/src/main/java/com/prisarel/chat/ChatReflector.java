/*
 * Resolves, by reflection during class initialization, the server-internal classes, fields and
 * methods needed to hand a packet object to a Bukkit player, then uses them in sendPacket. The
 * static initializer sets numeric settings, fills the string tables, and resolves each class from
 * candidate names through lookupClass, falling back through resolveClass to a callback where one
 * is given. sendPacket walks player, getHandle result, handleField and, on servers at least
 * ServerVersion.requiredVersion, innerField, then invokes sendMethod on the object reached. Every
 * name and message comes from a decryptSiteN method, which links a call site once into a shared
 * CallSiteLinkage cell; the existing comment on a ties that bootstrap to a. Any resolved member
 * can end up null, and sendPacket checks only some of them before use.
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

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class ChatReflector {
    
    /**
     * Set once from two candidate names. lookupClass returns the first candidate that resolves, or
     * null when none does.
     */
    @Nullable
    public static final Class<?> playerClassAlt;
    /**
     * Resolved from one candidate name by lookupClass, with no fallback, so it stays null if that
     * name does not resolve.
     */
    @Nullable
    public static final Class<?> entityClass;
    /**
     * The type searched for getHandleMethod. When it is null, getHandleMethod is null too, and
     * getHandle then returns null for every player.
     */
    @Nullable
    public static final Class<?> playerClass;
    
    /**
     * Found on playerClass with a parameter-type array of getHandleParamCount entries. Its return
     * type also serves as the fallback for holderClass.
     */
    @Nullable
    public static final Method getHandleMethod;
    
    /**
     * Resolved from three candidate names. If none resolves, it falls back to the return type of
     * getHandleMethod, which is null when that method is missing.
     */
    @Nullable
    public static final Class<?> holderClass;
    /**
     * Resolved from two candidate names. If neither resolves, it falls back to the first declared
     * field type of holderClass whose simple name contains a decrypted fragment.
     */
    @Nullable
    public static final Class<?> handleClass;
    
    /**
     * The field of holderClass typed handleClass, picked at position handleFieldIndex. It stays
     * null unless both classes resolved, and sendPacket refuses to run while it is null.
     */
    @Nullable
    public static final Field handleField;
    /**
     * Not final because the static block assigns it on one of two branches. It is looked up only
     * on servers at least ServerVersion.requiredVersion and is null on older ones.
     */
    @Nullable
    public static Field innerField;
    
    /**
     * A void method of innerHandleClass whose parameters are the packet class. It is null when
     * either class is missing.
     */
    @Nullable
    public static final Method sendMethod;
    
    /**
     * Plaintext cache indexed by string id, filled lazily by a. Its length is stringCacheSize, so
     * ids must fall in 0 to stringCacheSize minus 1.
     */
    private static String[] stringCache;
    /**
     * Base64 cipher texts, indexed like stringCache and filled by initEncryptedStrings before any
     * string is decrypted.
     */
    private static String[] encryptedStrings;
    /**
     * Written by initEncryptedStrings and then combined with a constant to derive that method's
     * local key.
     */
    private static long cipherKey;
    
    /**
     * These three field initializers run before the static block because they appear earlier in
     * the source. The error message in resolveClass reads them.
     */
    private static int resolveErrorPrefixId = 0 >>> 151 | 0 << ~151 + 1;
    private static int resolveErrorPrefixIdMask = Integer.reverse(-1);
    private static long resolveErrorPrefixKey = Long.reverse(-2514164912099244493L);
    /**
     * The remaining settings up to sendParamIndex are assigned in the static block. Each must be
     * assigned before the code that reads it, so the assignment order there matters.
     */
    private static int resolveErrorNameId;
    private static long resolveErrorNameKey;
    private static long resolveErrorNameKeyMask;
    private static int resolveErrorSuffixId;
    private static int resolveErrorSuffixIdMask;
    private static long resolveErrorSuffixKey;
    /**
     * Length of the extra argument array that lookupClass passes to ReflectProbe.findClass.
     */
    private static int lookupExtraArgCount;
    /**
     * Length of the argument array passed when getHandleMethod is invoked.
     */
    private static int getHandleArgCount;
    private static int nullPacketErrorId;
    private static int nullPacketErrorIdMask;
    private static long nullPacketErrorKey;
    private static int missingHandleFieldErrorId;
    private static long missingHandleFieldErrorKey;
    private static int missingInnerFieldErrorId;
    private static long missingInnerFieldErrorKey;
    /**
     * Array lengths and packet slots for the two sendMethod call shapes in sendPacket. The newer
     * pair is used when the server is at least ServerVersion.requiredVersion.
     */
    private static int newerSendArgCount;
    private static int newerSendArgIndex;
    private static int olderSendArgCount;
    private static int olderSendArgIndex;
    private static int fieldTypeFilterId;
    private static long fieldTypeFilterKey;
    private static long fieldTypeFilterKeyMask;
    /**
     * The two table sizes. They must agree, since a indexes both tables with the same id.
     */
    private static int stringCacheSize;
    private static int encryptedStringCount;
    /**
     * Each name group has an array length, the slot indexes to fill, and an id and key pair passed
     * to the matching decryptSite method. Slots never filled stay null.
     */
    private static int playerAltNameCount;
    private static int playerAltFirstIndex;
    private static int playerAltFirstNameId;
    private static long playerAltFirstNameKey;
    private static int playerAltSecondIndex;
    private static int playerAltSecondNameId;
    private static long playerAltSecondNameKey;
    private static int entityNameCount;
    private static int entityNameIndex;
    private static int entityNameId;
    private static long entityNameKey;
    private static long entityNameKeyMask;
    private static int playerNameCount;
    private static int playerNameIndex;
    private static int playerNameId;
    private static long playerNameKey;
    private static long playerNameKeyMask;
    private static int getHandleNameId;
    private static long getHandleNameKey;
    private static long getHandleNameKeyMask;
    private static int getHandleParamCount;
    private static int holderNameCount;
    private static int holderFirstIndex;
    private static int holderFirstNameId;
    private static int holderFirstNameIdMask;
    private static long holderFirstNameKey;
    private static int holderSecondIndex;
    private static int holderSecondNameId;
    private static int holderSecondNameIdMask;
    private static long holderSecondNameKey;
    private static int holderThirdIndex;
    private static int holderThirdNameId;
    private static int holderThirdNameIdMask;
    private static long holderThirdNameKey;
    private static int handleNameCount;
    private static int handleFirstIndex;
    private static int handleFirstNameId;
    private static long handleFirstNameKey;
    private static int handleSecondIndex;
    private static int handleSecondNameId;
    private static long handleSecondNameKey;
    private static long handleSecondNameKeyMask;
    private static int handleFieldIndex;
    private static int innerNameCount;
    private static int innerNameIndex;
    private static int innerNameId;
    private static long innerNameKey;
    private static long innerNameKeyMask;
    private static int innerFieldIndex;
    private static int packetNameCount;
    private static int packetFirstIndex;
    private static int packetFirstNameId;
    private static long packetFirstNameKey;
    private static long packetFirstNameKeyMask;
    private static int packetSecondIndex;
    private static int packetSecondNameId;
    private static long packetSecondNameKey;
    /**
     * Length and packet slot of the parameter-type array used to find sendMethod.
     */
    private static int sendParamCount;
    private static int sendParamIndex;
    
    /**
     * The checks run in a fixed order: a null packet first, then a missing handleField, then a
     * missing innerField, which counts only on newer servers. These guards make the reflective
     * reads below run only when the needed field exists.
     */
    public static void sendPacket(Player player, Object packet) throws IllegalAccessException {
        if (packet == null) {
            throw new IllegalArgumentException(decryptSite14(nullPacketErrorId & nullPacketErrorIdMask, nullPacketErrorKey));
        } else if (handleField == null) {
            throw new IllegalArgumentException(decryptSite15(missingHandleFieldErrorId, missingHandleFieldErrorKey));
        } else if (innerField == null && ServerVersion.getCurrent().isAtLeast(ServerVersion.requiredVersion)) {
            throw new IllegalArgumentException(decryptSite16(missingInnerFieldErrorId, missingInnerFieldErrorKey));
        }
        // A null handle happens when getHandleMethod did not resolve. The method then returns
        // quietly instead of failing.
        Object handle = getHandle(player);
        if (handle == null) {
            return;
        }
        // IllegalAccessException from this read, or from the innerField read, propagates to the
        // caller, as the throws clause declares.
        Object inner = handleField.get(handle);
        // The version test repeats the one in the guard. The branch decides whether the send
        // target is one field deeper, matching how innerHandleClass was chosen when sendMethod was
        // searched.
        if (ServerVersion.getCurrent().isAtLeast(ServerVersion.requiredVersion)) {
            Object justInner = innerField.get(inner);
            // An array of newerSendArgCount entries with only the packet slot filled. Any other
            // slots stay null.
            Object[] arguments = new Object[newerSendArgCount];
            arguments[newerSendArgIndex] = packet;
            ReflectionUtil.invoke(sendMethod, justInner, arguments);
        } else {
            // The older path invokes sendMethod directly on the object read from handleField. On
            // older servers innerHandleClass was set to handleClass, so sendMethod was searched on
            // that type.
            Object[] arguments = new Object[olderSendArgCount];
            arguments[olderSendArgIndex] = packet;
            ReflectionUtil.invoke(sendMethod, inner, arguments);
        }
    }
    
    /**
     * Tries the names first, so the callback runs only when lookupClass finds nothing. A callback
     * that returns null makes this method return null; only an exception from the callback turns
     * into a failure.
     */
    public static Class<?> resolveClass(Callable<Class<?>> callback, String... names) {
        // lookupClass rewrites the entries of names in place, so the caller's array holds the
        // placeholder-replaced names afterwards.
        Class<?> result = lookupClass(names);
        if (result != null) {
            return result;
        }
        try {
            // Any checked or unchecked exception from the callback is wrapped in a
            // RuntimeException. The message is built from three decrypted parts, and the first
            // candidate name is added when names is not empty. The original exception is kept as
            // the cause.
            return callback.call();
        } catch (Exception e) {
            throw new RuntimeException(
                    decryptSite17(resolveErrorPrefixId & resolveErrorPrefixIdMask, resolveErrorPrefixKey)
                            + (names.length > 0
                            ? decryptSite18(resolveErrorNameId, resolveErrorNameKey ^ resolveErrorNameKeyMask) + names[0]
                            : 0) + decryptSite19(resolveErrorSuffixId & resolveErrorSuffixIdMask, resolveErrorSuffixKey), e);
        }
    }
    
    static {
        // Assigned first in the block because resolveClass reads these settings when it builds its
        // error message, and resolveClass runs further down during this same initialization.
        resolveErrorNameId = Integer.reverse(Integer.MIN_VALUE);
        resolveErrorNameKey = Long.reverse(-8711117999361046989L);
        resolveErrorNameKeyMask = Long.reverse(6485183463413514240L);
        resolveErrorSuffixId = Integer.reverse(1073741824);
        resolveErrorSuffixIdMask = -1 >>> 144 | -1 << ~144 + 1;
        resolveErrorSuffixKey = Long.reverse(-2514164912099244493L);
        lookupExtraArgCount = 0 >>> 175 | 0 << ~175 + 1;
        getHandleArgCount = Integer.reverse(0);
        nullPacketErrorId = Integer.reverse(-1073741824);
        nullPacketErrorIdMask = -1 >>> 95 | -1 << -95;
        nullPacketErrorKey = Long.reverse(-2514164912099244493L);
        missingHandleFieldErrorId = (16 >>> 2 | 16 << -2) & ~0;
        missingHandleFieldErrorKey = Long.reverse(-2514164912099244493L);
        missingInnerFieldErrorId = 5120 >>> 138 | 5120 << -138;
        missingInnerFieldErrorKey = Long.reverse(-2514164912099244493L);
        newerSendArgCount = 1048576 >>> 84 | 1048576 << -84;
        newerSendArgIndex = 0 >>> 27 | 0 << -27;
        olderSendArgCount = (67108864 >>> 26 | 67108864 << -26) & ~0;
        olderSendArgIndex = (0 >>> 224 | 0 << ~224 + 1) & ~0;
        fieldTypeFilterId = Integer.reverse(1610612736);
        fieldTypeFilterKey = Long.reverse(-8711117999361046989L);
        fieldTypeFilterKeyMask = Long.reverse(6485183463413514240L);
        stringCacheSize = Integer.reverse(671088640);
        encryptedStringCount = Integer.reverse(671088640);
        playerAltNameCount = 1073741824 >>> 189 | 1073741824 << -189;
        playerAltFirstIndex = (0 >>> 122 | 0 << ~122 + 1) & ~0;
        playerAltFirstNameId = Integer.reverse(-536870912);
        playerAltFirstNameKey = Long.reverse(-2514164912099244493L);
        playerAltSecondIndex = Integer.reverse(Integer.MIN_VALUE);
        playerAltSecondNameId = Integer.reverse(268435456);
        playerAltSecondNameKey = Long.reverse(-2514164912099244493L);
        entityNameCount = 16384 >>> 142 | 16384 << -142;
        entityNameIndex = 0 >>> 143 | 0 << -143;
        entityNameId = 18432 >>> 171 | 18432 << ~171 + 1;
        entityNameKey = Long.reverse(-8711117999361046989L);
        entityNameKeyMask = Long.reverse(6485183463413514240L);
        playerNameCount = Integer.reverse(Integer.MIN_VALUE);
        playerNameIndex = Integer.reverse(0);
        playerNameId = (5120 >>> 233 | 5120 << ~233 + 1) & ~0;
        playerNameKey = Long.reverse(-8711117999361046989L);
        playerNameKeyMask = Long.reverse(6485183463413514240L);
        getHandleNameId = 11264 >>> 234 | 11264 << -234;
        getHandleNameKey = Long.reverse(-8711117999361046989L);
        getHandleNameKeyMask = Long.reverse(6485183463413514240L);
        getHandleParamCount = (0 >>> 176 | 0 << ~176 + 1) & ~0;
        holderNameCount = (393216 >>> 241 | 393216 << -241) & ~0;
        holderFirstIndex = Integer.reverse(0);
        holderFirstNameId = Integer.reverse(805306368);
        holderFirstNameIdMask = -1 >>> 131 | -1 << -131;
        holderFirstNameKey = Long.reverse(-2514164912099244493L);
        holderSecondIndex = (16777216 >>> 56 | 16777216 << -56) & ~0;
        holderSecondNameId = 6656 >>> 201 | 6656 << ~201 + 1;
        holderSecondNameIdMask = Integer.reverse(-1);
        holderSecondNameKey = Long.reverse(-2514164912099244493L);
        holderThirdIndex = (8192 >>> 108 | 8192 << ~108 + 1) & ~0;
        holderThirdNameId = -2147483645 >>> 126 | -2147483645 << -126;
        holderThirdNameIdMask = Integer.reverse(-1);
        holderThirdNameKey = Long.reverse(-2514164912099244493L);
        handleNameCount = (4194304 >>> 245 | 4194304 << -245) & ~0;
        handleFirstIndex = 0 >>> 174 | 0 << ~174 + 1;
        handleFirstNameId = Integer.reverse(-268435456);
        handleFirstNameKey = Long.reverse(-2514164912099244493L);
        handleSecondIndex = (4 >>> 194 | 4 << ~194 + 1) & ~0;
        handleSecondNameId = Integer.reverse(134217728);
        handleSecondNameKey = Long.reverse(-8711117999361046989L);
        handleSecondNameKeyMask = Long.reverse(6485183463413514240L);
        handleFieldIndex = (0 >>> 32 | 0 << -32) & ~0;
        innerNameCount = Integer.reverse(Integer.MIN_VALUE);
        innerNameIndex = Integer.reverse(0);
        innerNameId = Integer.reverse(-2013265920);
        innerNameKey = Long.reverse(-8711117999361046989L);
        innerNameKeyMask = Long.reverse(6485183463413514240L);
        innerFieldIndex = Integer.reverse(0);
        packetNameCount = (134217728 >>> 58 | 134217728 << -58) & ~0;
        packetFirstIndex = (0 >>> 40 | 0 << ~40 + 1) & ~0;
        packetFirstNameId = Integer.reverse(1207959552);
        packetFirstNameKey = Long.reverse(-8711117999361046989L);
        packetFirstNameKeyMask = Long.reverse(6485183463413514240L);
        packetSecondIndex = Integer.reverse(Integer.MIN_VALUE);
        packetSecondNameId = Integer.reverse(-939524096);
        packetSecondNameKey = Long.reverse(-2514164912099244493L);
        sendParamCount = (33554432 >>> 217 | 33554432 << ~217 + 1) & ~0;
        sendParamIndex = Integer.reverse(0);
        // Both tables must exist and be filled before the first decryptSite call below, because a
        // reads encryptedStrings[id] and writes stringCache[id].
        stringCache = new String[stringCacheSize];
        encryptedStrings = new String[encryptedStringCount];
        initEncryptedStrings();
        // Each name group fills a fresh array. Slots not listed stay null until lookupClass
        // processes them.
        String[] playerAltNames = new String[playerAltNameCount];
        playerAltNames[playerAltFirstIndex] = decryptSite0(playerAltFirstNameId, playerAltFirstNameKey);
        playerAltNames[playerAltSecondIndex] = decryptSite1(playerAltSecondNameId, playerAltSecondNameKey);
        playerClassAlt = lookupClass(playerAltNames);
        String[] entityNames = new String[entityNameCount];
        entityNames[entityNameIndex] = decryptSite2(entityNameId, entityNameKey ^ entityNameKeyMask);
        entityClass = lookupClass(entityNames);
        String[] playerNames = new String[playerNameCount];
        playerNames[playerNameIndex] = decryptSite3(playerNameId, playerNameKey ^ playerNameKeyMask);
        playerClass = lookupClass(playerNames);
        // Evaluated before the holder fallback is defined. The fallback lambda reads
        // getHandleMethod only when it is called.
        getHandleMethod = playerClass != null
                ? ReflectionUtil.findMethod(playerClass,
                decryptSite4(getHandleNameId, getHandleNameKey ^ getHandleNameKeyMask),
                new Class<?>[getHandleParamCount])
                : null;
        // Runs only when none of the three holder names resolves. It then takes the return type of
        // the accessor found above, or yields null when that accessor is missing.
        Callable<Class<?>> holderFallback = () -> getHandleMethod != null
                ? getHandleMethod.getReturnType()
                : null;
        String[] holderNames = new String[holderNameCount];
        holderNames[holderFirstIndex] = decryptSite5(holderFirstNameId & holderFirstNameIdMask, holderFirstNameKey);
        holderNames[holderSecondIndex] = decryptSite6(holderSecondNameId & holderSecondNameIdMask, holderSecondNameKey);
        holderNames[holderThirdIndex] = decryptSite7(holderThirdNameId & holderThirdNameIdMask, holderThirdNameKey);
        // May throw a RuntimeException out of class initialization if the fallback itself throws;
        // a null fallback result just leaves holderClass null.
        holderClass = resolveClass(holderFallback, holderNames);
        // Falls back to the first declared field type of the holder whose simple name matches
        Callable<Class<?>> handleFallback = () -> holderClass != null
                ? Arrays.stream(holderClass.getDeclaredFields())
                .map(Field::getType)
                .filter(clazz -> clazz.getSimpleName().contains(
                        decryptSite8(fieldTypeFilterId, fieldTypeFilterKey ^ fieldTypeFilterKeyMask)))
                .findFirst()
                .orElse(null)
                : null;
        // Resolution depends on holderClass, which must already be set, because the fallback
        // lambda above reads it.
        String[] handleNames = new String[handleNameCount];
        handleNames[handleFirstIndex] = decryptSite9(handleFirstNameId, handleFirstNameKey);
        handleNames[handleSecondIndex] = decryptSite10(handleSecondNameId, handleSecondNameKey ^ handleSecondNameKeyMask);
        handleClass = resolveClass(handleFallback, handleNames);
        // findField takes the owner, the wanted field type and handleFieldIndex. This field is
        // null if either class is missing.
        handleField = holderClass != null && handleClass != null
                ? ReflectionUtil.findField(holderClass, handleClass, handleFieldIndex)
                : null;
        // The class that owns sendMethod: the inner handle type on newer servers, or handleClass
        // itself on older ones.
        Class<?> innerHandleClass;
        // On a newer server whose handleClass is null, this takes the else branch. innerField is
        // then null, and sendPacket rejects every call on that server.
        if (ServerVersion.getCurrent().isAtLeast(ServerVersion.requiredVersion) && handleClass != null) {
            String[] innerNames = new String[innerNameCount];
            innerNames[innerNameIndex] = decryptSite11(innerNameId, innerNameKey ^ innerNameKeyMask);
            innerHandleClass = lookupClass(innerNames);
            // Reads innerFieldIndex to pick among matching fields of handleClass, the same way
            // handleField is chosen.
            innerField = ReflectionUtil.findField(handleClass, innerHandleClass, innerFieldIndex);
        } else {
            innerField = null;
            innerHandleClass = handleClass;
        }
        String[] packetNames = new String[packetNameCount];
        packetNames[packetFirstIndex] = decryptSite12(packetFirstNameId, packetFirstNameKey ^ packetFirstNameKeyMask);
        packetNames[packetSecondIndex] = decryptSite13(packetSecondNameId, packetSecondNameKey);
        // Both candidate names go through lookupClass, so the first that resolves wins.
        Class<?> packetClass = lookupClass(packetNames);
        
        Method method;
        // sendMethod is searched only when both the packet class and the owner class resolved.
        // Otherwise it becomes null.
        if (packetClass != null && innerHandleClass != null) {
            Class<?>[] parameterTypes = new Class<?>[sendParamCount];
            parameterTypes[sendParamIndex] = packetClass;
            // Looks for a method on innerHandleClass that returns void and takes exactly the
            // parameter types built above, here the packet class alone.
            method = ReflectionUtil.findMethodTyped(innerHandleClass, null, void.class, parameterTypes);
        } else {
            method = null;
        }
        sendMethod = method;
    }
    
    /**
     * Builds a static method handle on this class from a type descriptor and a name held in byte
     * arrays. It adapts the handle with asType to the requested call-site type and wraps it in a
     * MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodType actual = MethodType.fromMethodDescriptorString(
                    StringDecoderQ.reveal("", (byte) 57, 70),
                    ChatReflector.class.getClassLoader()
            );
            MethodHandle source = caller.findStatic(
                    ChatReflector.class,
                    new String(new byte[]{97}, java.nio.charset.StandardCharsets.UTF_8),
                    actual
            );
            // asType fails here if the found method cannot be adapted to the requested type.
            // CallSiteLinkage.site also requires the resulting target type to equal the requested
            // one.
            return new MutableCallSite(source.asType(type));
        } catch (Exception err) {
            // Lookup or adaptation failures become a RuntimeException whose message contains the
            // requested name and type, with the original error as the cause.
            throw new RuntimeException(
                    StringDecoderD.decipher("", (byte) 57, 67)
                            + name
                            + ErrorTextDecoder.decipher("", (byte) 57, 67)
                            + type.toString(), err);
        }
    }
    
    /**
     * Returns null instead of throwing when getHandleMethod did not resolve. Otherwise it invokes
     * the accessor on the player with getHandleArgCount null arguments.
     */
    @Nullable
    public static Object getHandle(Player player) {
        return getHandleMethod != null
                ? ReflectionUtil.invoke(getHandleMethod, player, new Object[getHandleArgCount])
                : null;
    }
    
    /**
     * Runs once from the static block and fills encryptedStrings. Any Throwable is rethrown
     * unchanged through sneakyThrow. A non-Error thrown from class initialization reaches callers
     * wrapped in ExceptionInInitializerError.
     */
    private static void initEncryptedStrings() {
        try {
            cipherKey = (-3719047766850676511l);
            // The local shadows the static field. The key comes from the stored value combined by
            // XOR with a fixed constant.
            long cipherKey = ChatReflector.cipherKey ^ (0xaea2a439be1ab75el);
            Cipher decipher = Cipher.getInstance(
                    new String(
                            new byte[]{},
                            java.nio.charset.StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(
                    new String(
                            new byte[]{},
                            java.nio.charset.StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first. Shifting left by 8·i
            // and then right by 56 isolates byte i: for the key 0x0102030405060708, i = 3 gives
            // 0x04.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (cipherKey << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // Uses an all-zero eight-byte initialization vector, the same one a uses.
            decipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            int branch = 1;
            // Runs stages from 0 up to, but not including, branch, and picks the matching case for
            // each stage.
            for (int stage = 0; stage < branch; stage++) {
                switch (stage) {
                    case 4:
                        encryptedStrings[0] = StringDecoder29.decrypt("", (byte) 18, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = FormatStringDecryptor.unmask("", (byte) 18, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderD.decode("", (byte) 18, 65);
                        encryptedStrings[1] = StringDecoder23.decipher("", (byte) 18, 67);
                        encryptedStrings[2] = CipherInitErrors.unscramble("", (byte) 18, 68);
                        encryptedStrings[3] = DefaultKeys.unmask("", (byte) 18, 69);
                        encryptedStrings[4] = StringDecoder07.unscramble("", (byte) 18, 68);
                        encryptedStrings[5] = StringDecoderG.unscramble("", (byte) 18, 68);
                        encryptedStrings[6] = ClickStringDecryptor.reveal("", (byte) 18, 70);
                        encryptedStrings[7] = CommandStringDecryptor.decipher("", (byte) 18, 67);
                        encryptedStrings[8] = StringDecoderD.decrypt("", (byte) 18, 66);
                        encryptedStrings[9] = FormatStringDecryptor.reveal("", (byte) 18, 70);
                        encryptedStrings[10] = StringDecoderG.unmask("", (byte) 18, 69);
                        encryptedStrings[11] = StringDecoder12.unmask("", (byte) 18, 69);
                        encryptedStrings[12] = StringDecoder.unmask("", (byte) 18, 69);
                        encryptedStrings[13] = StringDecoderA.decrypt("", (byte) 18, 66);
                        encryptedStrings[14] = StringDecoder.decode("", (byte) 18, 65);
                        encryptedStrings[15] = HoverStringDecryptor.unscramble("", (byte) 18, 68);
                        encryptedStrings[16] = StringDecodeException.decrypt("", (byte) 18, 66);
                        encryptedStrings[17] = LabelStringDecryptor.decipher("", (byte) 18, 67);
                        encryptedStrings[18] = StringDecoder12.unscramble("", (byte) 18, 68);
                        encryptedStrings[19] = StringDecoder.decrypt("", (byte) 18, 66);
                        break;
                    case 0:
                        // Each slot receives the text returned by a separate helper, keyed by a
                        // byte and an int. Later, the id a call passes to a selects one of these
                        // slots.
                        encryptedStrings[0] = LabelStringDecryptor.decrypt("", (byte) 18, 66);
                        encryptedStrings[1] = StringDecoder29.decipher("", (byte) 18, 67);
                        encryptedStrings[2] = StringDecoder14.decipher("", (byte) 18, 67);
                        encryptedStrings[3] = StringDecoder19.decode("", (byte) 18, 65);
                        encryptedStrings[4] = StringDecoderG.reveal("", (byte) 18, 70);
                        encryptedStrings[5] = LabelStringDecryptor.reveal("", (byte) 18, 70);
                        encryptedStrings[6] = StringDecoder07.decipher("", (byte) 18, 67);
                        encryptedStrings[7] = MessageDecryptor.decode("", (byte) 18, 65);
                        encryptedStrings[8] = KeyDecoder.reveal("", (byte) 18, 70);
                        encryptedStrings[9] = ConfigCipher.decrypt("", (byte) 18, 66);
                        encryptedStrings[10] = FormatStringDecryptor.decipher("", (byte) 18, 67);
                        encryptedStrings[11] = StringDecodeException.reveal("", (byte) 18, 70);
                        encryptedStrings[12] = StringDecoder12.decode("", (byte) 18, 65);
                        encryptedStrings[13] = MethodTypeDecoder.reveal("", (byte) 18, 70);
                        encryptedStrings[14] = StringDecoder12.decode("", (byte) 18, 65);
                        encryptedStrings[15] = StringDecoder19.decode("", (byte) 18, 65);
                        encryptedStrings[16] = MessageDecryptor.unscramble("", (byte) 18, 68);
                        encryptedStrings[17] = CommandStringDecryptor.decode("", (byte) 18, 65);
                        encryptedStrings[18] = StringDecoder12.unscramble("", (byte) 18, 68);
                        encryptedStrings[19] = StringDecoder28.decrypt("", (byte) 18, 66);
                        break;
                }
            }
        } catch (Throwable enigmaError) {
            // The generic cast lets the Throwable escape without being declared. The throw keyword
            // makes the compiler treat this line as ending the method.
            throw ChatReflector.sneakyThrow(enigmaError);
        }
    }
    
    // Decrypts and caches string {@code id}; the call-site bootstrap looks this method up by its name.
    private static String a(int id, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key comes from mask combined by XOR with two constants. The cache is keyed by id
        // alone, so the first call for an id fixes its string, and later calls ignore whatever
        // mask they pass.
        long key = mask ^ (0x5al) ^ (0xaea2a439be1ab75el);
        // On a cache miss the table entry is decrypted. Two threads missing at the same time both
        // decrypt and store; because the inputs are the same, the stored text is the same.
        if (stringCache[id] == null) {
            Cipher decipher;
            SecretKeyFactory secretKeyFactory;
            try {
                decipher = Cipher.getInstance(
                        new String(
                                new byte[]{},
                                java.nio.charset.StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(
                        new String(
                                new byte[]{},
                                java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to create the cipher or key factory ends as a RuntimeException with a
                // decoded message and without the original cause.
                throw new RuntimeException(
                        StringDecoder14.decrypt("", (byte) 78, 66));
            }
            // The parameter is reused to hold the derived key. The bytes are then split out most
            // significant first, exactly as in initEncryptedStrings.
            mask = key;
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mask >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (mask << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            decipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // Base64-decodes the table entry, decrypts it, and reads the result as UTF-8. Bad
            // Base64 throws IllegalArgumentException, and padding or block-size problems throw the
            // declared checked exceptions.
            stringCache[id] = new String(decipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])),
                    StandardCharsets.UTF_8);
        }
        return stringCache[id];
    }
    
    @Nullable
    public static Class<?> lookupClass(String... ids) {
        // Rewrites each entry of the caller's array in place with placeholders replaced.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = PlaceholderReplacer.replacePlaceholders(ids[i]);
        }
        // Returns the first candidate that ReflectProbe.findClass resolves to a non-null class. A
        // candidate that throws is printed and skipped. When ids is empty or nothing matches, the
        // result is null.
        for (String id : ids) {
            try {
                id = PlaceholderReplacer.replacePlaceholders(id);
                // Passes an array of lookupExtraArgCount null entries as the second argument.
                Class<?> found = ReflectProbe.findClass(id, new String[lookupExtraArgCount]);
                if (found != null) {
                    return found;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }
    
    public static void doNothing() {
    }
    
    /**
     * The same unchecked-cast throw as CallSiteLinkage.pass. The RuntimeException return type lets
     * callers write throw sneakyThrow(e) so the compiler sees the statement end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }
    
    /**
     * Uses cell 0 of CallSiteLinkage.cells. On the first call it builds a call site through
     * bootstrapHandle and stores it; later calls reuse the stored site. It then invokes the site's
     * target with the id and key and returns the String result.
     */
    private static String decryptSite0(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        // Two threads may both find the cell empty and both link a site. keep lets only the first
        // stored result stay, and both threads continue with that one.
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(0, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(0, null, skippedError);
            }
        }
        try {
            // invokeExact needs the (int, long) String shape exactly. The cast and argument types
            // here match decryptSiteType, and CallSiteLinkage.site has already checked the target
            // type against it.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            // Rethrows whatever the target threw, checked exceptions included, without wrapping
            // them.
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cell 1 holds the shared bootstrap handle. That is why decryptSite0 uses cell 0 and
     * decryptSiteN uses cell N plus 1 for N from 1 to 19, which fills all 21 cells.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // Looks up a static method of this class with the bootstrapType shape, which is
                // the same shape as bootstrap above.
                Object value = MethodHandles.lookup().findStatic(
                        ChatReflector.class,
                        "",
                        bootstrapType());
                linkage = CallSiteLinkage.keep(1, value, null);
            } catch (ReflectiveOperationException skippedError) {
                // Reflective failures are turned into the matching LinkageError and cached, so
                // every later call throws that same error.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(skippedError));
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(1, null, skippedError);
            }
        }
        // get rethrows a cached error. So a failed lookup fails every decryptSite call that still
        // needs to link.
        return (MethodHandle) linkage.get();
    }
    
    /**
     * The bootstrap shape (Lookup, String, MethodType) Object, which CallSiteLinkage.site relies
     * on when it reads the requested type from args[2].
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[3];
        args[0] = MethodHandles.Lookup.class;
        args[1] = String.class;
        args[2] = MethodType.class;
        return MethodType.methodType(Object.class, args);
    }
    
    /**
     * The (int, long) String shape that every decryptSite target must have. site compares the
     * linked target against it.
     */
    private static MethodType decryptSiteType() {
        Class<?>[] args = new Class<?>[2];
        args[0] = int.class;
        args[1] = long.class;
        return MethodType.methodType(String.class, args);
    }
    
    /**
     * Uses cell 2 because cell 1 is taken by bootstrapHandle. The linking and invocation steps are
     * the same as in decryptSite0.
     */
    private static String decryptSite1(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(2, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(2, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Used only for the entity class name, in cell 3. Like the other name sites, it links during
     * class initialization.
     */
    private static String decryptSite2(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(3, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(3, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Used for the player class name, in cell 4. If it fails, so do the getHandleMethod and
     * holderClass fallback that depend on it.
     */
    private static String decryptSite3(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(4, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(4, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Used for the accessor name searched on playerClass, in cell 5. It runs only when playerClass
     * resolved.
     */
    private static String decryptSite4(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(5, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(5, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cells 6, 7 and 8 serve the three holder-class candidates in order.
     */
    private static String decryptSite5(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(6, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(6, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite6(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(7, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(7, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite7(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(8, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(8, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cell 9 is linked only when the handle-class fallback actually runs, and it runs again for
     * every declared field it tests.
     */
    private static String decryptSite8(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(9, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(9, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cells 10 and 11 serve the two handle-class candidates.
     */
    private static String decryptSite9(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(10, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(10, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite10(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(11, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(11, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cell 12 serves the inner class name and is linked only on servers at least
     * ServerVersion.requiredVersion whose handleClass resolved.
     */
    private static String decryptSite11(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(12, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(12, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cells 13 and 14 serve the two packet-class candidates.
     */
    private static String decryptSite12(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(13, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(13, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite13(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(14, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(14, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cells 15, 16 and 17 build the three sendPacket rejection messages. They are linked on the
     * first call that hits the matching check, after class initialization.
     */
    private static String decryptSite14(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(15, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(15, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite15(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(16, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(16, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite16(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(17, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(17, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * Cells 18, 19 and 20 build the three parts of the resolveClass failure message. They link
     * only when a fallback callback throws.
     */
    private static String decryptSite17(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(18, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(18, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite18(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(19, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(19, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    private static String decryptSite19(int cellSlot, long seedValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                Object value = CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptSiteType());
                linkage = CallSiteLinkage.keep(20, value, null);
            } catch (LinkageError skippedError) {
                linkage = CallSiteLinkage.keep(20, null, skippedError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cellSlot, seedValue);
        } catch (Throwable skippedError) {
            throw CallSiteLinkage.pass(skippedError);
        }
    }
    
    /**
     * An immutable record of one linking attempt: the produced value or the LinkageError.
     * Instances live in the shared cells array and are never replaced once stored.
     */
    private static final class CallSiteLinkage {
        
        /**
         * One slot for each call site plus the bootstrap handle. Its 21 entries match the highest
         * index in use, 20.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(21);
        
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet from null means the first stored record wins. The record read back is
         * returned, so a thread that lost the race gets the winner's value or error.
         */
        static CallSiteLinkage keep(int cellSlot, Object value, LinkageError error) {
            cells.compareAndSet(cellSlot, null, new CallSiteLinkage(value, error));
            return cells.get(cellSlot);
        }
        
        /**
         * Throws the stored error every time it is asked. So a site that failed to link keeps
         * failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        
        /**
         * Invokes the bootstrap with (lookup, name, type). It accepts the result only if it is a
         * CallSite whose target type equals args[2]. Errors pass through unchanged, and any other
         * Throwable is wrapped in BootstrapMethodError, a LinkageError the callers can cache.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The exact-type comparison keeps the later invokeExact in the decryptSite methods
                // from failing with a type mismatch.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error skippedError) {
                throw skippedError;
            } catch (Throwable skippedError) {
                throw new BootstrapMethodError(skippedError);
            }
        }
        
        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. It invokes the
         * bootstrap and passes the result through an identity handle of the class in args[2],
         * which converts the result to that type or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error skippedError) {
                throw skippedError;
            } catch (Throwable skippedError) {
                throw new BootstrapMethodError(skippedError);
            }
        }
        
        /**
         * Converts a reflective exception into the LinkageError that linking would raise. A cause
         * that is already a LinkageError is returned as is. Otherwise the default
         * IncompatibleClassChangeError is replaced by the error matching the exception:
         * IllegalAccess, NoSuchMethod or NoSuchField.
         */
        static LinkageError failure(ReflectiveOperationException throwable) {
            if (throwable.getCause() instanceof LinkageError) {
                return (LinkageError) throwable.getCause();
            }
            // The three exception types tested below are separate subclasses, so at most one
            // replacement applies. A ClassNotFoundException, for example, stays an
            // IncompatibleClassChangeError.
            LinkageError mapped = new IncompatibleClassChangeError(throwable.getMessage());
            if (throwable instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(throwable.getMessage());
            }
            if (throwable instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(throwable.getMessage());
            }
            if (throwable instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(throwable.getMessage());
            }
            // Keeps the deepest known cause: the exception's own cause when there is one,
            // otherwise the exception itself.
            mapped.initCause(throwable.getCause() != null ? throwable.getCause() : throwable);
            return mapped;
        }
        
        /**
         * Rethrows any Throwable, checked or not, without declaring it. The return type lets
         * callers write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable skippedError) throws T {
            throw (T) skippedError;
        }
    }
}
