/*
 * Wraps a Bukkit Player as a ChatPlayer and forwards identity, permission, chat, title,
 * plugin-message, command and kick calls to the player, to the server, or to the plugin's listener
 * and sender singletons. A static initializer probes the running server once. It stores reflective
 * Fields, Methods and Classes, each of which stays null when it cannot be found, and
 * sendComponent, getVersion, getServerName and isEnabled choose their path by which of them exist.
 * All text used for those lookups and for error messages comes from decoder wrappers. Each wrapper
 * links a call site lazily, keeps the outcome in a Linkage cell, and reads from two 22-entry
 * string arrays that are filled before any lookup.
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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Equality and hashing both depend only on the wrapped Player, so two wrappers around equal
 * Players behave the same as map keys or set members. connection is the only per-instance state
 * that changes after construction.
 */
public class BukkitPlayer implements ChatPlayer {
    /**
     * The static block assigns all of the ids, masks and key halves below. Each decoder call
     * passes an id together with either a single long key or the XOR of a KeyA/KeyB pair, so
     * changing any of these fields changes the arguments that the decoder call site receives.
     */
    private static long pingFailureSuffixKeyA;
    /**
     * Server-side player handle class, or null when ClassResolver cannot find it. When it is null,
     * getHandleMethod and sendComponentMethod are never looked up, and the BaseComponent branch of
     * sendComponent always throws.
     */
    private static final Class<?> playerHandleClass;
    private static long baseComponentClassNameKeyB;
    private static int pingFailurePrefixMask;
    private static int pingFailurePrefixId;
    private static int pingErrorValue;
    private static int missingHandleId;
    private static int componentClassAltCount;
    private static int baseComponentClassNameId;
    private static long pluginTagErrorKeyA;
    private static int handleArgCount;
    private static int sendArgCount;
    private static int decodedStringCount;
    private static int componentArgIndex;
    private static long unsupportedPlayerPrefixKeyB;
    private static int localeErrorId;
    private static long missingLocaleFieldKeyA;
    private static int baseComponentClassAltCount;
    private static long audienceClassNameKeyA;
    private static int handleClassAltCount;
    private static int getHandleNameId;
    private static int rewriteFlag;
    /**
     * Per-index cache filled lazily by a(). An entry stays null until its first decode and is then
     * returned unchanged on every later call with the same index.
     */
    private static String[] decodedStrings;
    private static long baseComponentClassNameKeyA;
    private static long localeErrorKeyB;
    private static int localeFieldNameIndex;
    private static long cipherSeed;
    private static int hashArrayIndex;
    private static int sendComponentParamIndex;
    private static int legacyStyleFlag;
    private static int unsupportedPlayerTypeId;
    private static long unsupportedPlayerPrefixKeyA;
    /**
     * Reflective send method that takes componentClass. It is only looked up when the audience
     * type is a supertype of Player. Its presence enables both component branches in sendComponent
     * and makes isEnabled return true.
     */
    private static Method sendMessageMethod;
    private static int getHandleParamCount;
    private static int unsupportedMessagePrefixId;
    private static int pingFieldNameCount;
    private static int subtitleFlag;
    private static int sendMessageNameId;
    /**
     * Field that getVersion reads from the player handle. It is null when
     * ChatReflector.handleClass is null or no field with the decoded name exists, and in that case
     * getVersion returns 0 without fetching the handle.
     */
    private static final Field pingField;
    private static long pluginTagErrorKeyB;
    private static int sendComponentNameId;
    /**
     * Wrapped player, set once in the constructor and read by every instance method, including
     * equals and hashCode.
     */
    final Player player;
    private static int titleFlag;
    private static long unsupportedPlayerTypeKey;
    private static long messageFailureKeyB;
    private static int pingFieldMissing;
    private static int pingHandleMissing;
    private static long nullTypeNameKeyA;
    private static long sendComponentNameKeyA;
    private static long pingFailureSuffixKeyB;
    /**
     * Pending-connection wrapper, created on the first getPendingConnection call and returned
     * again on each later call.
     */
    private ConnectionHandle connection;
    private static int sendMessageParamIndex;
    private static int matchedOnlineFlag;
    private static int pingFieldNameId;
    private static long sendComponentNameKeyB;
    private static int sendMessageParamCount;
    private static long messageFailureKeyA;
    private static int pingFieldNameIndex;
    private static long sendMessageNameKey;
    private static int enabledWhenNoMethod;
    private static int handleClassNameId;
    private static long missingHandleKey;
    private static int textArgIndex;
    private static long unsupportedMessagePrefixKeyA;
    private static int prefixMinLength;
    private static long unsupportedMessageTypeKeyB;
    private static long audienceClassNameKeyB;
    private static long nullTypeNameKeyB;
    private static int unsupportedPlayerPrefixId;
    private static int componentArgCount;
    private static int messageFlag;
    private static int prefixChar;
    private static int prefixIndex;
    private static int unsupportedMessageTypeId;
    private static int asyncFlag;
    private static int nullTypeNameId;
    private static int unmatchedOnlineFlag;
    private static long localeFieldNameKey;
    private static int componentClassNameId;
    private static int equalsOtherResult;
    /**
     * Encoded text for ids 0 through 21, filled by initStrings. a() Base64-decodes and decrypts
     * entry index the first time that index is asked for.
     */
    private static String[] encodedStrings;
    private static int messageFailureId;
    /**
     * Player method that returns the server-side handle, looked up with an empty parameter-type
     * array.
     */
    private static Method getHandleMethod;
    private static int hashArraySize;
    private static int missingLocaleFieldId;
    private static long componentClassNameKeyA;
    /**
     * Field that getServerName reads from the player handle, resolved the same way as pingField
     * but with its own decoded name.
     */
    private static final Field localeField;
    private static final Class<?> componentClass;
    private static long handleClassNameKey;
    private static int serverNameProbeId;
    private static int prefixOffset;
    private static int pingFailureSuffixId;
    private final Server server;
    private static int sendComponentParamCount;
    private static long missingLocaleFieldKeyB;
    private static int handleClassNameMask;
    private static int localeFieldNameCount;
    private static long localeErrorKeyA;
    private static int encodedStringCount;
    /**
     * Player-to-wrapper map read by forPlayer. forObject never passes it a null key, because a
     * null argument matches neither instanceof test and goes to the error branch.
     */
    static final Map<Player, BukkitPlayer> instances;
    private static long serverNameProbeKey;
    private static int audienceClassAltCount;
    private static long getHandleNameKeyB;
    private static int pluginTagErrorId;
    private static int unsupportedPlayerTypeMask;
    /**
     * Handle method that takes a single BaseComponent argument. It is looked up only when both
     * playerHandleClass and the BaseComponent class resolve.
     */
    private static Method sendComponentMethod;
    private static long unsupportedMessagePrefixKeyB;
    private static int audienceClassNameId;
    private static int localeFieldNameId;
    private static int sendArgIndex;
    /**
     * Evaluates to 1. Since 203 & 31 = 11, 2048 >>> 11 = 1. Since ~203 + 1 = -203 and -203 & 31 =
     * 21, 2048 << 21 = 2^32, which overflows int to 0. So 1 | 0 = 1. The static block uses this
     * same rotate pattern throughout.
     */
    private static int enabledWhenMethodSet = 2048 >>> 203 | 2048 << ~203 + 1;
    private static long pingFieldNameKey;
    private static long getHandleNameKeyA;
    private static int equalsSelfResult;
    private static long unsupportedMessageTypeKeyA;
    private static long componentClassNameKeyB;
    private static int textArgCount;
    private static long pingFailurePrefixKey;

    static {
        // Int shifts use only the low five bits of the distance, so each x >>> n | x << -n pair is
        // a rotate. Rotating 0 leaves 0, which makes isEnabled false whenever sendMessageMethod is
        // null.
        enabledWhenNoMethod = 0 >>> 166 | 0 << ~166 + 1;
        // 2097152 is 2^21 and 181 & 31 = 21, so the right shift gives 1 and the left shift by 11
        // overflows to 0. The flag is therefore 1, so isOnline returns true for a matching player.
        matchedOnlineFlag = 2097152 >>> 181 | 2097152 << -181;
        // Integer.reverse(0) is 0, so isOnline returns false when no player or a different player
        // is online under that name.
        unmatchedOnlineFlag = Integer.reverse(0);
        // Integer.reverse mirrors the bit order: reverse(MIN_VALUE) is 1, reverse(1073741824) is 2
        // and reverse(-1073741824) is 3. Traced through the whole block, the ids passed to the
        // decoder wrappers cover 0 through 21 with no repeats, one per slot of the 22-entry string
        // arrays.
        serverNameProbeId = Integer.reverse(0);
        serverNameProbeKey = Long.reverse(-5178081384639629608L);
        missingLocaleFieldId = Integer.reverse(Integer.MIN_VALUE);
        missingLocaleFieldKeyA = Long.reverse(-2584007999274223912L);
        missingLocaleFieldKeyB = Long.reverse(7205759403792793600L);
        missingHandleId = Integer.reverse(1073741824);
        missingHandleKey = Long.reverse(-5178081384639629608L);
        localeErrorId = Integer.reverse(-1073741824);
        localeErrorKeyA = Long.reverse(-2584007999274223912L);
        localeErrorKeyB = Long.reverse(7205759403792793600L);
        // textArgCount and componentArgCount are 1 and their indexes are 0, so sendComponent
        // builds one-element argument arrays. legacyStyleFlag and rewriteFlag are 1, so the text
        // converters receive true.
        textArgCount = Integer.reverse(Integer.MIN_VALUE);
        textArgIndex = Integer.reverse(0);
        legacyStyleFlag = Integer.reverse(Integer.MIN_VALUE);
        rewriteFlag = Integer.reverse(Integer.MIN_VALUE);
        componentArgCount = Integer.reverse(Integer.MIN_VALUE);
        componentArgIndex = 0 >>> 6 | 0 << -6;
        // handleArgCount is 0, so getHandleMethod is invoked with an empty argument array, which
        // matches its zero-parameter lookup. sendArgCount is 1, because 235 & 31 = 11 gives 2048
        // >>> 11 = 1 and the left shift by 21 overflows to 0.
        handleArgCount = Integer.reverse(0);
        sendArgCount = (2048 >>> 235 | 2048 << ~235 + 1) & ~0;
        sendArgIndex = Integer.reverse(0);
        // 1048576 is 2^20. Since 210 & 31 = 18, 2^20 >>> 18 = 4, and the left shift by 14
        // overflows to 0, so messageFailureId is 4.
        messageFailureId = 1048576 >>> 210 | 1048576 << -210;
        messageFailureKeyA = Long.reverse(-2584007999274223912L);
        messageFailureKeyB = Long.reverse(7205759403792793600L);
        // Reversing 0xA0000000 sets bits 0 and 2, giving 5. The next id, the reverse of
        // 0x60000000, sets bits 1 and 2, giving 6.
        unsupportedMessagePrefixId = Integer.reverse(-1610612736);
        unsupportedMessagePrefixKeyA = Long.reverse(-2584007999274223912L);
        unsupportedMessagePrefixKeyB = Long.reverse(7205759403792793600L);
        unsupportedMessageTypeId = Integer.reverse(1610612736);
        unsupportedMessageTypeKeyA = Long.reverse(-2584007999274223912L);
        unsupportedMessageTypeKeyB = Long.reverse(7205759403792793600L);
        // MIN_VALUE >>> 31 is 1 and MIN_VALUE << 1 is 0, so messageFlag is 1 and setPermission
        // passes true to rewriteGroups. asyncFlag rotates 2^27 by 27 and is also 1.
        messageFlag = Integer.MIN_VALUE >>> 63 | Integer.MIN_VALUE << ~63 + 1;
        asyncFlag = (134217728 >>> 251 | 134217728 << -251) & ~0;
        // Both values are 0. pingErrorValue is also 0, so a caller of getVersion cannot tell a
        // missing field, a missing handle and a failed read apart by the result alone.
        pingFieldMissing = 0 >>> 109 | 0 << -109;
        pingHandleMissing = 0 >>> 131 | 0 << -131;
        // 130 & 31 = 2, so 28 >>> 2 is 7, and 28 << 30 pushes every set bit past bit 31. The id is
        // therefore 7. The mask is 0x000FFFFF | 0xFFF00000 = -1, so the & leaves 7 unchanged.
        pingFailurePrefixId = 28 >>> 130 | 28 << ~130 + 1;
        pingFailurePrefixMask = -1 >>> 204 | -1 << ~204 + 1;
        pingFailurePrefixKey = Long.reverse(-5178081384639629608L);
        pingFailureSuffixId = Integer.reverse(268435456);
        pingFailureSuffixKeyA = Long.reverse(-2584007999274223912L);
        pingFailureSuffixKeyB = Long.reverse(7205759403792793600L);
        pingErrorValue = 0 >>> 1 | 0 << -1;
        // Reversing 0x90000000 sets bits 0 and 3, giving 9. This is the id of the text thrown by
        // sendPluginMessage for a non-String tag.
        pluginTagErrorId = Integer.reverse(-1879048192);
        pluginTagErrorKeyA = Long.reverse(-2584007999274223912L);
        pluginTagErrorKeyB = Long.reverse(7205759403792793600L);
        // prefixMinLength is 1024 >>> 9 = 2, prefixIndex is 0, and prefixOffset below is 65536 >>>
        // 16 = 1. So connectTo removes a single leading character, and only from strings of two or
        // more characters that begin with prefixChar.
        prefixMinLength = (1024 >>> 169 | 1024 << ~169 + 1) & ~0;
        prefixIndex = 0 >>> 52 | 0 << ~52 + 1;
        prefixChar = Integer.reverse(-201326592);
        prefixOffset = (65536 >>> 240 | 65536 << ~240 + 1) & ~0;
        // titleFlag, subtitleFlag and equalsSelfResult are all 1. equalsOtherResult below is 0.
        titleFlag = Integer.reverse(Integer.MIN_VALUE);
        subtitleFlag = Integer.reverse(Integer.MIN_VALUE);
        equalsSelfResult = Integer.reverse(Integer.MIN_VALUE);
        equalsOtherResult = (0 >>> 233 | 0 << -233) & ~0;
        // 536870912 is 2^29 and 253 & 31 = 29, so hashArraySize is 1. hashCode therefore hashes a
        // one-element array with the player at index 0.
        hashArraySize = 536870912 >>> 253 | 536870912 << ~253 + 1;
        hashArrayIndex = 0 >>> 127 | 0 << ~127 + 1;
        // Reversing 0x50000000 gives 10 and reversing 0xD0000000 gives 11. -1 >>> 26 | -1 << 6
        // sets every bit, so 11 & mask stays 11.
        unsupportedPlayerPrefixId = Integer.reverse(1342177280);
        unsupportedPlayerPrefixKeyA = Long.reverse(-2584007999274223912L);
        unsupportedPlayerPrefixKeyB = Long.reverse(7205759403792793600L);
        unsupportedPlayerTypeId = Integer.reverse(-805306368);
        unsupportedPlayerTypeMask = -1 >>> 186 | -1 << -186;
        unsupportedPlayerTypeKey = Long.reverse(-5178081384639629608L);
        nullTypeNameId = Integer.reverse(805306368);
        nullTypeNameKeyA = Long.reverse(-2584007999274223912L);
        nullTypeNameKeyB = Long.reverse(7205759403792793600L);
        // Reversing 0x68000000 sets bits 1, 2 and 4, giving 22. encodedStringCount is 44 >>> 1 =
        // 22, with the left part overflowing to 0, so both string arrays have 22 slots.
        decodedStringCount = Integer.reverse(1744830464);
        encodedStringCount = 44 >>> 193 | 44 << -193;
        // pingFieldNameCount and localeFieldNameCount are 1 with index 0, so each field lookup
        // tries exactly one candidate name. pingFieldNameId is 13 and localeFieldNameId is 14.
        pingFieldNameCount = (1048576 >>> 148 | 1048576 << -148) & ~0;
        pingFieldNameIndex = Integer.reverse(0);
        pingFieldNameId = Integer.reverse(-1342177280);
        pingFieldNameKey = Long.reverse(-5178081384639629608L);
        localeFieldNameCount = Integer.reverse(Integer.MIN_VALUE);
        localeFieldNameIndex = 0 >>> 34 | 0 << ~34 + 1;
        localeFieldNameId = Integer.reverse(1879048192);
        localeFieldNameKey = Long.reverse(-5178081384639629608L);
        // 31457280 is 15 * 2^21, so the right shift by 21 gives 15 and the left shift by 11
        // overflows to 0. With the -1 mask, the handle class id stays 15.
        handleClassNameId = (31457280 >>> 117 | 31457280 << -117) & ~0;
        handleClassNameMask = Integer.reverse(-1);
        handleClassNameKey = Long.reverse(-5178081384639629608L);
        // Every AltCount value is 0, so each ClassResolver.findClass call receives an empty array
        // of alternative names.
        handleClassAltCount = Integer.reverse(0);
        getHandleNameId = Integer.reverse(134217728);
        getHandleNameKeyA = Long.reverse(-2584007999274223912L);
        getHandleNameKeyB = Long.reverse(7205759403792793600L);
        // getHandleParamCount is 0, so the getHandle lookup asks for a method without parameters.
        // The getHandle name id is reverse(2^27) = 16.
        getHandleParamCount = (0 >>> 216 | 0 << -216) & ~0;
        // 272 >>> 4 is 17. 272 << 28 pushes bits 4 and 8 past bit 31, leaving 0.
        baseComponentClassNameId = 272 >>> 36 | 272 << -36;
        baseComponentClassNameKeyA = Long.reverse(-2584007999274223912L);
        baseComponentClassNameKeyB = Long.reverse(7205759403792793600L);
        baseComponentClassAltCount = Integer.reverse(0);
        sendComponentNameId = Integer.reverse(1207959552);
        sendComponentNameKeyA = Long.reverse(-2584007999274223912L);
        sendComponentNameKeyB = Long.reverse(7205759403792793600L);
        // sendComponentParamCount is 1 with index 0, so sendComponentMethod must take exactly one
        // parameter of the BaseComponent class. Its name id is reverse(0x48000000) = 18.
        sendComponentParamCount = (2048 >>> 107 | 2048 << ~107 + 1) & ~0;
        sendComponentParamIndex = (0 >>> 47 | 0 << -47) & ~0;
        // Reversing 0xC8000000 sets bits 0, 1 and 4, giving 19. The audience class id below is
        // 2621440 >>> 17 = 20, since 2621440 is 5 * 2^19.
        componentClassNameId = Integer.reverse(-939524096);
        componentClassNameKeyA = Long.reverse(-2584007999274223912L);
        componentClassNameKeyB = Long.reverse(7205759403792793600L);
        componentClassAltCount = 0 >>> 15 | 0 << -15;
        audienceClassNameId = (2621440 >>> 49 | 2621440 << ~49 + 1) & ~0;
        audienceClassNameKeyA = Long.reverse(-2584007999274223912L);
        audienceClassNameKeyB = Long.reverse(7205759403792793600L);
        audienceClassAltCount = Integer.reverse(0);
        // 1344 is 21 * 2^6, and 230 & 31 = 6, so sendMessageNameId is 21, the last slot of the
        // string arrays.
        sendMessageNameId = (1344 >>> 230 | 1344 << ~230 + 1) & ~0;
        sendMessageNameKey = Long.reverse(-5178081384639629608L);
        sendMessageParamCount = Integer.reverse(Integer.MIN_VALUE);
        sendMessageParamIndex = Integer.reverse(0);
        // Both arrays are sized from the counts above, and initStrings fills encodedStrings. This
        // must happen before the first decoder wrapper call below. Any exception from initStrings
        // aborts class initialization, after which any later use of the class fails.
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        initStrings();
        Field field;
        // Both field lookups need ChatReflector.handleClass. When it is null, pingField and
        // localeField stay null and their names are never decoded.
        if (ChatReflector.handleClass != null) {
            Class<?> handleClass = ChatReflector.handleClass;
            String[] names = new String[pingFieldNameCount];
            // Decodes id 13 into the single candidate name that ReflectionUtil.findField searches
            // for on the handle class.
            names[pingFieldNameIndex] = pingFieldName(pingFieldNameId, pingFieldNameKey);
            field = ReflectionUtil.findField(handleClass, names);
        } else {
            field = null;
        }
        pingField = field;
        Field field1;
        if (ChatReflector.handleClass != null) {
            Class<?> handleClass = ChatReflector.handleClass;
            String[] names = new String[localeFieldNameCount];
            // Same scheme as pingField, using id 14.
            names[localeFieldNameIndex] = localeFieldName(localeFieldNameId, localeFieldNameKey);
            field1 = ReflectionUtil.findField(handleClass, names);
        } else {
            field1 = null;
        }
        localeField = field1;
        // Id 15, masked with all bits set, names the handle class. No alternative names are
        // supplied.
        playerHandleClass = ClassResolver.findClass(handleClassName(handleClassNameId & handleClassNameMask,
                handleClassNameKey), new String[handleClassAltCount]);
        // Both handle-side lookups depend on the handle class. If it is absent, getHandleMethod
        // and sendComponentMethod keep their default null.
        if (playerHandleClass != null) {
            // Looked up on the Player interface with name id 16 and an XOR key.
            getHandleMethod = ReflectionUtil.findMethod(Player.class,
                    getHandleName(getHandleNameId, getHandleNameKeyA ^ getHandleNameKeyB),
                    new Class<?>[getHandleParamCount]);
            Class<?> baseComponentClass = ClassResolver.findClass(baseComponentClassName(baseComponentClassNameId,
                    baseComponentClassNameKeyA ^ baseComponentClassNameKeyB), new String[baseComponentClassAltCount]);
            // sendComponentMethod is resolved only when the BaseComponent class loads (id 17).
            // Otherwise it stays null, and the third branch of sendComponent always throws.
            if (baseComponentClass != null) {
                Class<?> handleType = playerHandleClass;
                String name = sendComponentName(sendComponentNameId, sendComponentNameKeyA ^ sendComponentNameKeyB);
                Class<?>[] parameters = new Class<?>[sendComponentParamCount];
                parameters[sendComponentParamIndex] = baseComponentClass;
                sendComponentMethod = ReflectionUtil.findMethod(handleType, name, parameters);
            }
        }
        // componentClass and audienceClass are resolved independently of the handle class. So the
        // component path can exist on a server without a handle class, and the other way round.
        componentClass = ClassResolver.findClass(componentClassName(componentClassNameId,
                componentClassNameKeyA ^ componentClassNameKeyB), new String[componentClassAltCount]);
        Class<?> audienceClass = ClassResolver.findClass(audienceClassName(audienceClassNameId,
                audienceClassNameKeyA ^ audienceClassNameKeyB), new String[audienceClassAltCount]);
        // isAssignableFrom(Player.class) requires Player to be the audience type or a subtype of
        // it. That is what allows sendComponent to invoke sendMessageMethod directly on the
        // wrapped player.
        if (componentClass != null && audienceClass != null && audienceClass.isAssignableFrom(Player.class)) {
            String name = sendMessageName(sendMessageNameId, sendMessageNameKey);
            Class<?>[] parameters = new Class<?>[sendMessageParamCount];
            parameters[sendMessageParamIndex] = componentClass;
            sendMessageMethod = ReflectionUtil.findMethod(audienceClass, name, parameters);
        }
        // Assigned last in the block. forPlayer reads this map, and nothing earlier in the block
        // calls it.
        instances = new ConcurrentHashMap<>();
    }

    /**
     * Derives a key from cipherSeed and prepares a decrypt cipher with it, then fills
     * encodedStrings through the helper decoders. Any Throwable, checked or not, leaves through
     * sneakyThrow without being wrapped.
     */
    private static void initStrings() {
        try {
            cipherSeed = 1977007987923076155L;
            // The working key is cipherSeed XORed with a fixed mask. a() applies the same mask to
            // its per-call key.
            long key = cipherSeed ^ 0xbb4069b707295e63L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (25 + 43), (byte) (34 + 35),
                    (byte) (35 + 48), (byte) (28 + 19), (byte) (22 + 45), (byte) (10 + 56), (byte) (45 + 22), 47,
                    (byte) (23 + 57), (byte) (16 + 59), (byte) (33 + 34), (byte) (27 + 56), (byte) (30 + 23),
                    (byte) (41 + 39), (byte) (40 + 57), (byte) (85 + 15), (byte) (33 + 67), 105, (byte) (38 + 72),
                    (byte) (85 + 18)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (64 + 4),
                    (byte) (16 + 53), 83}, StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first. Byte i is (key <<
            // 8i) >>> 56, so for 0x0102030405060708 the array is 01, 02, and so on up to 08.
            // DESKeySpec takes its key from the first eight bytes of this array.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The loop runs once, with variant 0, and that branch assigns every slot from 0
            // through 21 of encodedStrings.
            int variants = 1;
            for (int variant = 0; variant < variants; variant++) {
                switch (variant) {
                    case 0:
                        // Each slot is produced by a helper decoder from a literal, a shared byte
                        // argument and a selector int. a() later reads these slots by index, so
                        // moving an assignment changes which text an id yields.
                        encodedStrings[0] = TextVault.unseal("\u042b\u0474\u046e\u046c\u044f\u046e\u044e\u0479\u046b\u0437\u0434\u0442",
                                (byte) 23, 67);
                        encodedStrings[1] = TextLocker.unlock("\u0504\u054d\u0547\u0545\u0528\u0547\u0527\u0552\u0544\u0510\u050d\u051b",
                                (byte) 23, 69);
                        encodedStrings[2] = TextSafe.unlock("\u0504\u054d\u0547\u0545\u0528\u0547\u0527\u0552\u0544\u0510\u050d\u051b",
                                (byte) 23, 69);
                        encodedStrings[3] = TextCrate.unveil("\u0504\u054d\u0547\u0545\u0528\u0547\u0527\u0552\u0544\u0510\u050d\u051b",
                                (byte) 23, 70);
                        encodedStrings[4] = TextStore.unseal("\u046d\u042d\u0443\u044b\u042e\u0469\u044e\u0438\u047a\u0467\u046c\u044e\u043b\u046e\u0462\u046e\u0473\u044d\u0442\u0453\u047c\u0453\u045c\u0459\u0445\u0446\u0476\u048c\u0464\u045b\u0480\u0481\u047c\u0491\u0483\u048e\u0464\u046a\u0469\u0470\u0468\u0457\u047d\u0462",
                                (byte) 23, 67);
                        encodedStrings[5] = TextShelf.unlock("\u0508\u052d\u0549\u0524\u0510\u0541\u0543\u0554\u0532\u052e\u0533\u0555\u0551\u054a\u0552\u0530\u0526\u0547\u052c\u0517\u0549\u051c\u054a\u051f\u053a\u0539\u052e\u0541\u055c\u0563\u0564\u0545\u053d\u056c\u0557\u0550\u053e\u0563\u0569\u0572\u054b\u0547\u0546\u053b",
                                (byte) 23, 69);
                        encodedStrings[6] = TextChest.unveil("\u052a\u052b\u051b\u0509\u0549\u050b\u051e\u0529\u054b\u0510\u0511\u051b",
                                (byte) 23, 70);
                        encodedStrings[7] = TextDepot.unpack("\u0469\u0461\u046e\u0475\u0460\u0478\u0477\u0450\u0471\u0458\u0454\u043e\u0459\u047a\u0482\u047b\u045b\u045f\u043c\u045d\u0471\u0477\u0486\u048b\u048a\u0443\u046a\u046c\u0460\u044e\u0469\u0481",
                                (byte) 23, 68);
                        encodedStrings[8] = TextArchive.unseal("\u045c\u0471\u0469\u0462\u0460\u044b\u0448\u0457\u0453\u0477\u0473\u0442",
                                (byte) 23, 67);
                        encodedStrings[9] = TextLedger.unlock("\u0517\u051b\u0548\u0542\u052a\u050b\u053d\u053f\u052d\u050d\u052a\u0522\u054b\u0551\u0551\u0543\u0536\u0525\u0553\u054a\u0520\u055b\u052e\u052d\u054e\u0551\u0520\u0555\u0544\u0563\u0569\u054b\u0554\u052b\u0544\u0521\u054e\u0544\u0566\u0542\u055d\u0575\u0546\u053b",
                                (byte) 23, 69);
                        encodedStrings[10] = TextPool.unpack("\u042f\u0454\u0470\u044b\u0437\u0468\u046a\u047b\u0459\u0455\u0459\u0448\u0457\u0436\u0472\u0450\u046f\u047d\u047d\u0467\u0477\u0482\u048a\u0455\u044a\u045f\u0488\u0464\u0457\u0462\u0492\u0471\u0452\u045f\u048e\u044e\u0477\u044f\u0487\u0479\u048e\u0452\u046d\u0462",
                                (byte) 23, 68);
                        encodedStrings[11] = TextBank.unwrap("\u0104\u0105\u00f5\u00e3\u0123\u00e5\u00f8\u0103\u0125\u00ea\u00eb\u00f5",
                                (byte) 23, 66);
                        encodedStrings[12] = TextLedger.unmask("\u00f0\u00ef\u0106\u00e6\u0126\u00f9\u00f5\u00eb\u00ed\u0123\u012e\u00f5",
                                (byte) 23, 65);
                        encodedStrings[13] = TextHoard.unveil("\u0542\u0543\u0522\u0508\u0548\u053d\u0542\u051e\u0530\u0554\u0544\u051b",
                                (byte) 23, 70);
                        encodedStrings[14] = TextReserve.unpack("\u0450\u0448\u0447\u0466\u0434\u0477\u0461\u046e\u0452\u0476\u0449\u0442",
                                (byte) 23, 68);
                        encodedStrings[15] = TextArchive.unwrap("\u00f1\u0108\u011b\u00f3\u00fe\u00ea\u0100\u00fb\u012d\u011b\u00eb\u00ee\u00fc\u012a\u0123\u00eb\u0123\u00f1\u010f\u0130\u0130\u00f2\u0131\u0138\u0139\u011c\u0100\u0101\u011d\u013b\u011b\u0146\u0139\u0147\u013f\u0149\u0117\u0120\u010b\u010b\u010e\u0117\u014e\u0115",
                                (byte) 23, 66);
                        encodedStrings[16] = TextStash.unveil("\u0544\u0536\u0525\u0522\u0522\u0510\u0548\u054e\u050e\u0512\u0532\u051b",
                                (byte) 23, 70);
                        encodedStrings[17] = TextCellar.unmask("\u0101\u0110\u00fe\u0100\u0125\u0100\u0102\u0119\u00ea\u0128\u010d\u00fa\u012f\u0120\u0132\u010d\u0125\u010e\u0112\u0130\u011b\u012d\u010a\u010f\u0109\u010a\u013c\u0137\u013c\u0103\u0124\u0100\u012e\u0128\u0115\u0116\u0142\u0106\u0137\u0116\u013b\u0108\u0119\u0145\u0111\u011f\u0125\u0143\u0125\u0135\u0140\u0147\u012d\u0159\u0120\u0121",
                                (byte) 23, 65);
                        encodedStrings[18] = TextDepot.unveil("\u053a\u0519\u0545\u0517\u0549\u052e\u0521\u053d\u051d\u0525\u052a\u0527\u0532\u0516\u050c\u0516\u0534\u0551\u0514\u054f\u053f\u0529\u0526\u0527",
                                (byte) 23, 70);
                        encodedStrings[19] = TextCabinet.unpack("\u0462\u046e\u0433\u046f\u0471\u0463\u0438\u045b\u0452\u0473\u046f\u0448\u0470\u0474\u045b\u0471\u0462\u046e\u0457\u0451\u047b\u043f\u0485\u047b\u046c\u0458\u0445\u046b\u046c\u0491\u044f\u0466\u0460\u0472\u047d\u0448\u0449\u046a\u046b\u0483\u049a\u049c\u049a\u0474\u047a\u045b\u0499\u0462\u0498\u047b\u0493\u048e\u0497\u0470\u046d\u046e",
                                (byte) 23, 68);
                        encodedStrings[20] = TextLedger.unlock("\u053b\u0547\u050c\u0548\u054a\u053c\u0511\u0534\u052b\u054c\u0548\u0521\u0549\u054d\u0534\u054a\u053b\u0547\u0530\u052a\u0554\u0562\u052e\u055a\u0562\u053c\u0518\u055f\u0540\u0554\u053c\u054a\u0539\u0564\u0542\u0540\u0566\u053a\u0571\u052e\u056a\u0531\u0554\u0535\u0575\u0547\u0564\u0549\u057c\u0555\u0535\u056b\u056b\u0549\u0546\u0547",
                                (byte) 23, 69);
                        encodedStrings[21] = TextDrawer.unlock("\u053a\u0519\u0545\u0517\u0549\u052e\u0521\u053d\u051d\u0525\u052a\u0527\u0532\u0516\u050c\u0516\u0534\u0551\u0514\u054f\u053f\u0529\u0526\u0527",
                                (byte) 23, 69);
                        break;
                    case 1:
                        encodedStrings[0] = TextFolder.unpack("\u045e\u0453\u044d\u0441\u0430\u0436\u0459\u044a\u0444\u0438\u043d\u043d\u0469\u0453\u045f\u0474\u0443\u043b\u0445\u0463\u0483\u0486\u044d\u044e",
                                (byte) 23, 68);
                        encodedStrings[1] = TextStash.unseal("\u044a\u0470\u045f\u0468\u0445\u0445\u0431\u0471\u047c\u0453\u0446\u0474\u0448\u044c\u0457\u044e\u0453\u047f\u047a\u0445\u0477\u0460\u044d\u044e",
                                (byte) 23, 67);
                        encodedStrings[2] = TextLedger.unpack("\u045e\u0475\u046f\u0463\u0460\u0434\u0462\u0464\u0478\u0471\u043c\u0456\u0472\u0438\u043b\u0477\u045a\u047a\u0445\u0467\u0485\u0486\u044d\u044e",
                                (byte) 23, 68);
                        encodedStrings[3] = TextCabinet.unwrap("\u00f4\u0108\u00e3\u011b\u00fa\u0114\u00e2\u00f8\u00ec\u00fa\u0109\u010f\u0129\u0102\u00fc\u011e\u012d\u00f5\u0125\u00f3\u0133\u0129\u0100\u0101",
                                (byte) 23, 66);
                        encodedStrings[4] = TextPool.unpack("\u046d\u042d\u0443\u044b\u042e\u0469\u044e\u0438\u047a\u0467\u046c\u044e\u043b\u046e\u0462\u046e\u0473\u044d\u0442\u0453\u047c\u0453\u045c\u0459\u0445\u0446\u0476\u048c\u0464\u045b\u0480\u0481\u046a\u045c\u045e\u0492\u0453\u0493\u046e\u048f\u0491\u0468\u0458\u0462",
                                (byte) 23, 68);
                        encodedStrings[5] = TextBundle.unpack("\u042f\u0454\u0470\u044b\u0437\u0468\u046a\u047b\u0459\u0455\u045a\u047c\u0478\u0471\u0479\u0457\u044d\u046e\u0453\u043e\u0470\u0443\u0471\u0446\u0461\u0460\u0455\u0468\u0483\u048a\u048b\u046c\u0464\u0446\u0472\u0481\u0491\u0494\u0456\u0499\u046b\u044e\u049b\u0462",
                                (byte) 23, 68);
                        encodedStrings[6] = TextCabinet.unwrap("\u00dc\u00f2\u011c\u0100\u0101\u012b\u00eb\u011b\u0126\u010e\u0122\u00f5",
                                (byte) 23, 66);
                        encodedStrings[7] = TextVault.unlock("\u0542\u053a\u0547\u054e\u0539\u0551\u0550\u0529\u054a\u0531\u052d\u0517\u0532\u0553\u055b\u0554\u0534\u0538\u0515\u0536\u054a\u0559\u055e\u0563\u0541\u0550\u0556\u0559\u0560\u0528\u0547\u052b",
                                (byte) 23, 69);
                        encodedStrings[8] = TextArchive.unmask("\u0116\u00f5\u00e3\u0117\u0108\u0105\u00e3\u00e9\u0106\u0129\u0126\u00f5",
                                (byte) 23, 65);
                        encodedStrings[9] = TextCache.unlock("\u0517\u051b\u0548\u0542\u052a\u050b\u053d\u053f\u052d\u050d\u052a\u0522\u054b\u0551\u0551\u0543\u0536\u0525\u0553\u054a\u0520\u055b\u052e\u052d\u054e\u0551\u0520\u0555\u0544\u0563\u0569\u054b\u056c\u0539\u0559\u054f\u0550\u052d\u0545\u055c\u052e\u0549\u0542\u053b",
                                (byte) 23, 69);
                        encodedStrings[10] = TextCrate.unseal("\u042f\u0454\u0470\u044b\u0437\u0468\u046a\u047b\u0459\u0455\u0459\u0448\u0457\u0436\u0472\u0450\u046f\u047d\u047d\u0467\u0477\u0482\u048a\u0455\u044a\u045f\u0488\u0464\u0457\u0462\u0492\u0471\u048f\u0474\u0476\u0495\u0466\u0453\u0455\u045a\u0463\u049a\u0493\u0462",
                                (byte) 23, 67);
                        encodedStrings[11] = TextCrate.unseal("\u0472\u0466\u0442\u0453\u044a\u0440\u0455\u046e\u046f\u043a\u0477\u0442",
                                (byte) 23, 67);
                        encodedStrings[12] = TextBin.unwrap("\u00f9\u0127\u00fa\u00e8\u0127\u012b\u0117\u00df\u010a\u0118\u011e\u00f5",
                                (byte) 23, 66);
                        encodedStrings[13] = TextStore.unmask("\u010e\u00f8\u0103\u00f2\u00f5\u00f6\u00e5\u00e5\u0119\u0120\u00f8\u00f5",
                                (byte) 23, 65);
                        encodedStrings[14] = TextStore.unveil("\u0517\u0503\u052f\u0537\u051d\u052c\u050c\u0527\u0543\u050c\u0542\u054e\u054b\u0543\u0526\u053a\u054a\u0529\u0517\u053e\u051e\u0539\u0526\u0527",
                                (byte) 23, 70);
                        encodedStrings[15] = TextShelf.unwrap("\u00f1\u0108\u011b\u00f3\u00fe\u00ea\u0100\u00fb\u012d\u011b\u00eb\u00ee\u00fc\u012a\u0123\u00eb\u0123\u00f1\u010f\u0130\u0130\u00f2\u0131\u0138\u0139\u011c\u0100\u0101\u011d\u013b\u011b\u0146\u0145\u00fe\u0142\u00fb\u0117\u011e\u0137\u010d\u013d\u0150\u0143\u010c\u0120\u0122\u010a\u0127\u0114\u0113\u014a\u0142\u014d\u0159\u0120\u0121",
                                (byte) 23, 66);
                        encodedStrings[16] = TextStore.unveil("\u053a\u0520\u051c\u0517\u054d\u0509\u0546\u0545\u0545\u0510\u052f\u0544\u0557\u0514\u050c\u0556\u0555\u055d\u0530\u052a\u0556\u0529\u0526\u0527",
                                (byte) 23, 70);
                        encodedStrings[17] = TextLedger.unlock("\u0527\u0536\u0524\u0526\u054b\u0526\u0528\u053f\u0510\u054e\u0533\u0520\u0555\u0546\u0558\u0533\u054b\u0534\u0538\u0556\u0541\u0553\u0530\u0535\u052f\u0530\u0562\u055d\u0562\u0529\u054a\u0526\u0554\u054e\u053b\u053c\u0568\u052c\u055d\u053c\u0561\u052e\u053f\u054b\u0563\u0562\u0579\u0557\u055a\u0539\u054b\u0567\u0573\u0575\u0563\u057f\u056d\u0581\u057b\u0541\u0551\u053f\u0567\u0543",
                                (byte) 23, 69);
                        encodedStrings[18] = TextHoard.unveil("\u053a\u0519\u0545\u0517\u0549\u052e\u0521\u053d\u051d\u0525\u052b\u050d\u0514\u050f\u052e\u052b\u0514\u054d\u0550\u0549\u053f\u0539\u0526\u0527",
                                (byte) 23, 70);
                        encodedStrings[19] = TextSafe.unseal("\u0462\u046e\u0433\u046f\u0471\u0463\u0438\u045b\u0452\u0473\u046f\u0448\u0470\u0474\u045b\u0471\u0462\u046e\u0457\u0451\u047b\u043f\u0485\u047b\u046c\u0458\u0445\u046b\u046c\u0491\u044f\u0466\u0460\u0472\u047d\u0448\u0449\u046a\u046b\u0483\u049a\u049c\u049a\u0477\u046f\u048c\u04a1\u048f\u0482\u0481\u04a1\u045e\u04a3\u0496\u046d\u046e",
                                (byte) 23, 67);
                        encodedStrings[20] = TextBank.unveil("\u053b\u0547\u050c\u0548\u054a\u053c\u0511\u0534\u052b\u054c\u0548\u0521\u0549\u054d\u0534\u054a\u053b\u0547\u0530\u052a\u0554\u0562\u052e\u055a\u0562\u053c\u0518\u055f\u0540\u0554\u053c\u054a\u0539\u0564\u0542\u0540\u0566\u053a\u0571\u052e\u056a\u0531\u0554\u054a\u0532\u0559\u054b\u0570\u0565\u0565\u057b\u056a\u056b\u056f\u0546\u0547",
                                (byte) 23, 70);
                        encodedStrings[21] = TextBundle.unwrap("\u0114\u00f3\u011f\u00f1\u0123\u0108\u00fb\u0117\u00f7\u00ff\u0107\u011f\u010b\u010f\u0106\u0134\u00f4\u0125\u0129\u0101\u0131\u0113\u0100\u0101",
                                (byte) 23, 66);
                        break;
                    case 2:
                        encodedStrings[0] = TextArchive.unlock("\u0516\u0506\u053a\u050c\u0538\u052f\u053b\u0526\u051f\u051f\u0522\u051b",
                                (byte) 23, 69);
                        break;
                    case 4:
                        encodedStrings[0] = TextStore.unpack("\u0425\u0474\u0435\u0476\u0464\u046b\u046b\u042c\u0444\u0435\u0465\u0448\u0438\u0453\u044d\u047d\u045a\u0451\u047f\u0464\u0476\u0476\u044d\u044e",
                                (byte) 23, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable unchanged. Inside the static initializer, this makes
            // loading of the class fail.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unchecked cast: the caller's type argument decides T. A wrong choice fails with
     * ClassCastException at the caller's assignment, not inside this method.
     */
    @Override
    public <T> T getPlayer() {
        return (T) player;
    }

    @Override
    public void connectTo(String server) {
        // Removes one leading prefixChar, then dispatches the remaining text as a command run by
        // this player. For example, a five-character string starting with prefixChar becomes its
        // last four characters, while a one-character string is passed through unchanged because
        // it is shorter than prefixMinLength. A null argument throws at length().
        if (server.length() >= prefixMinLength && server.charAt(prefixIndex) == prefixChar) {
            server = server.substring(prefixOffset);
        }
        this.server.dispatchCommand(this.player, server);
    }

    /**
     * Delegates directly to the Bukkit permission check on the wrapped player.
     */
    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    /**
     * The UUID comes straight from the wrapped player, so it stays stable as long as the Player
     * object does.
     */
    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    /**
     * Title and subtitle each pass through ChatTextFilter.rewriteGroups with true, because
     * titleFlag and subtitleFlag are 1, before ChatListener shows them. The three timing values
     * are forwarded unchanged.
     */
    @Override
    public void showTitle(String title, String subtitle, int fadein, int duration, int fadeout) {
        ChatListener.getInstance().showTitle(
                player,
                ChatTextFilter.rewriteGroups(title, titleFlag != 0),
                ChatTextFilter.rewriteGroups(subtitle, subtitleFlag != 0),
                fadein,
                duration,
                fadeout
        );
    }

    /**
     * Sets the player's display name, which is the same value getDisplayName reads back.
     */
    @Override
    public void setServerName(String serverName) {
        player.setDisplayName(serverName);
    }

    /**
     * Delegates to ChatListener.clear for the wrapped player.
     */
    @Override
    public void disconnect() {
        ChatListener.getInstance().clear(this.player);
    }

    /**
     * Returns whatever display name the player currently has, including one set through
     * setServerName.
     */
    @Override
    public String getDisplayName() {
        return player.getDisplayName();
    }

    /**
     * Sends the argument to the player through the MessageSender singleton, after rewriteGroups
     * with true (messageFlag is 1).
     */
    @Override
    public void setPermission(String permission) {
        MessageSender.getInstance().send(this.player, ChatTextFilter.rewriteGroups(permission, messageFlag != 0));
    }

    /**
     * Objects.hash over a one-element array gives 31 + player.hashCode(). For example, a player
     * hash of 10 gives 41. It uses the same single field that equals compares, which keeps the two
     * consistent.
     */
    @Override
    public int hashCode() {
        Object[] values = new Object[hashArraySize];
        values[hashArrayIndex] = player;
        return Objects.hash(values);
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time. getOrDefault evaluates
     * create(server, player) before the lookup, so a new wrapper is built on every call. That new
     * wrapper is returned only when instances holds no entry for the player; otherwise the stored
     * one is returned.
     */
    private static synchronized BukkitPlayer forPlayer(Server server, Player player) {
        return instances.getOrDefault(player, create(server, player));
    }

    // Decrypts the encoded string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is XORed with 0x26 and with the mask initStrings uses. Only the first
        // call for an index reaches the cipher; later calls skip straight to the cached value.
        long keyValue = key ^ 0x26L ^ 0xbb4069b707295e63L;
        // A null slot means the entry has not been decoded yet. Concurrent first calls may both
        // decode, and the last write stays in the slot.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // A new Cipher and key factory are created for each first-time decode. If either
                // lookup fails, a RuntimeException with a fixed message replaces the original
                // exception.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (55 + 13), (byte) (46 + 23),
                        (byte) (11 + 72), (byte) (7 + 40), (byte) (56 + 11), (byte) (10 + 56), (byte) (47 + 20),
                        (byte) (19 + 28), 80, (byte) (59 + 16), (byte) (51 + 16), (byte) (72 + 11), (byte) (17 + 36),
                        (byte) (74 + 6), 97, (byte) (30 + 70), (byte) (75 + 25), (byte) (86 + 19), (byte) (83 + 27),
                        (byte) (44 + 59)}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (64 + 4), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextDepot.unmask("\u016c\u0179\u0178\u013b\u017b\u0177\u0172\u017b\u0186\u0175\u0142\u0177\u017d\u0177\u018b\u0147\u04e1\u04d9\u04df\u04c2\u04ce\u04d4\u04c5\u04df\u04d8",
                        (byte) 69, 65));
            }
            // Same most-significant-first byte split as in initStrings, applied to keyValue.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8. Padding or
            // block-length problems surface as the declared BadPaddingException or
            // IllegalBlockSizeException, and the slot stays null.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Only String tags are accepted. The channel's plugin object is cast to a Bukkit Plugin, so a
     * channel whose plugin is anything else fails with ClassCastException before sending. Any
     * other tag, null included, raises IllegalArgumentException with the id 9 text.
     */
    @Override
    public void sendPluginMessage(Channel<?> channel, ChannelTarget target, Object tag, byte[] data) {
        if (tag instanceof String) {
            player.sendPluginMessage((Plugin) channel.getPlugin(), (String) tag, data);
        } else {
            throw new IllegalArgumentException(pluginTagError(pluginTagErrorId, pluginTagErrorKeyA ^ pluginTagErrorKeyB));
        }
    }

    /**
     * Looks the player up again by exact name and compares the result with equals. It returns true
     * only when the server currently has a player under this name who equals the wrapped one; the
     * two flags reduce to 1 and 0.
     */
    @Override
    public boolean isOnline() {
        Player currentPlayer = server.getPlayerExact(player.getName());
        return currentPlayer != null && currentPlayer.equals(this.player) ? (matchedOnlineFlag & 1) != 0
                : (unmatchedOnlineFlag & 1) != 0;
    }

    /**
     * Private constructor; wrappers are made through create, which forPlayer calls.
     */
    private BukkitPlayer(Player player, Server server) {
        this.player = player;
        this.server = server;
    }

    /**
     * The same reference returns true, and null or a different runtime class returns false
     * (equalsSelfResult is 1, equalsOtherResult is 0). In every other case the wrapped Players
     * decide.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return equalsSelfResult != 0;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return equalsOtherResult != 0;
        }

        BukkitPlayer playerRaw = (BukkitPlayer) obj;
        return this.player.equals(playerRaw.player);
    }

    /**
     * Name comes straight from the wrapped player. isOnline uses this same value for its
     * exact-name lookup.
     */
    @Override
    public String getName() {
        return player.getName();
    }

    /**
     * Creates one BukkitPendingConnection that is bound to this wrapper, and returns the same
     * object on later calls.
     */
    @Override
    public ConnectionHandle getPendingConnection() {
        if (connection == null) {
            connection = new BukkitPendingConnection(this);
        }
        return connection;
    }

    /**
     * Returns the address as Bukkit reports it. The method is annotated nullable, so callers must
     * handle null.
     */
    @Override
    @Nullable
    public InetSocketAddress getSocketAddress() {
        return player.getAddress();
    }

    /**
     * Dispatches on the argument's type in a fixed order: String first, then a Component when
     * sendMessageMethod exists, and finally a BaseComponent through the server-side handle. A
     * Component on a server without sendMessageMethod falls through to the last branch, which
     * accepts only BaseComponent.
     */
    @Override
    public void sendComponent(Object componentObject) {
        if (componentObject instanceof String) {
            // When the reflective send exists, legacy text is converted to a component with
            // styling on and sent through it. The one-element params array matches the method's
            // single parameter.
            if (sendMessageMethod != null) {
                Method method = sendMessageMethod;
                Player playerHolder = this.player;
                Object[] params = new Object[textArgCount];
                params[textArgIndex] = LegacyTextUtil.toComponentStyled((String) componentObject, legacyStyleFlag != 0);
                ReflectionUtil.invoke(method, playerHolder, params);
            } else {
                // Fallback used without the component API: the text goes through rewriteGroups
                // with true and then the plain Bukkit sendMessage.
                this.player.sendMessage(ChatTextFilter.rewriteGroups((String) componentObject, rewriteFlag != 0));
            }
        } else if (sendMessageMethod != null && componentObject instanceof Component) {
            Method method = sendMessageMethod;
            Player playerHolder = this.player;
            Object[] params = new Object[componentArgCount];
            params[componentArgIndex] = componentObject;
            ReflectionUtil.invoke(method, playerHolder, params);
        } else {
            // This branch needs all three reflective members and a BaseComponent argument.
            // Otherwise the exception message is built from the id 5 text, the object, the id 6
            // text and the object's canonical class name.
            if (playerHandleClass == null || getHandleMethod == null || sendComponentMethod == null
                    || !(componentObject instanceof BaseComponent)) {
                throw new IllegalArgumentException(unsupportedMessagePrefix(unsupportedMessagePrefixId,
                        unsupportedMessagePrefixKeyA ^ unsupportedMessagePrefixKeyB) + componentObject
                        + unsupportedMessageType(unsupportedMessageTypeId,
                        unsupportedMessageTypeKeyA ^ unsupportedMessageTypeKeyB)
                        + componentObject.getClass().getCanonicalName());
            }
            try {
                // Fetches the server-side handle with no arguments, then calls the send method on
                // that handle with the component as its only argument. Reflective failures,
                // including an exception thrown inside the target, are wrapped with the id 4 text
                // followed by the player name.
                Object playerHandle = getHandleMethod.invoke(this.player, new Object[handleArgCount]);
                Method method = sendComponentMethod;
                Object[] params = new Object[sendArgCount];
                params[sendArgIndex] = componentObject;
                method.invoke(playerHandle, params);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(messageFailure(messageFailureId, messageFailureKeyA ^ messageFailureKeyB)
                        + getName(), e);
            }
        }
    }

    /**
     * Returns true exactly when sendMessageMethod was found. enabledWhenMethodSet is 1 and
     * enabledWhenNoMethod is 0, so (1 & 1) != 0 gives true and (0 & 1) != 0 gives false.
     */
    public static boolean isEnabled() {
        return sendMessageMethod != null ? (enabledWhenMethodSet & 1) != 0 : (enabledWhenNoMethod & 1) != 0;
    }

    /**
     * Kicks the player through ServerUtils.kickPlayerAsync, using the argument after rewriteGroups
     * with true as the kick text. The returned future comes from that helper.
     */
    @Override
    public CompletableFuture<Void> transferTo(String message) {
        return ServerUtils.kickPlayerAsync(this.player, ChatTextFilter.rewriteGroups(message, asyncFlag != 0));
    }

    /**
     * Reads an Integer from pingField on the server handle. It returns 0 when the field or the
     * handle is absent. A read failure, a non-Integer value failing the cast, or a null value
     * failing unboxing all happen inside the try, so each is logged and turned into 0.
     */
    @Override
    public int getVersion() {
        if (pingField == null) {
            return pingFieldMissing;
        }

        // The handle comes from ChatReflector.getHandle rather than from getHandleMethod.
        // getServerName fetches it the same way.
        Object handle = ChatReflector.getHandle(player);
        if (handle == null) {
            return pingHandleMissing;
        }

        try {
            return (Integer) pingField.get(handle);
        } catch (Exception e) {
            // The log line is the id 7 text, then this wrapper's default toString, then the id 8
            // text, with the exception attached.
            ChatLogger.log(pingFailurePrefix(pingFailurePrefixId & pingFailurePrefixMask, pingFailurePrefixKey) + this
                    + pingFailureSuffix(pingFailureSuffixId, pingFailureSuffixKeyA ^ pingFailureSuffixKeyB), e);
            return pingErrorValue;
        }
    }

    /**
     * Strings are lowercased with Locale.ENGLISH, so the result does not depend on the JVM default
     * locale, and then matched exactly; an unknown name returns null instead of throwing. A Player
     * goes straight to forPlayer. Anything else, null included, raises IllegalArgumentException
     * whose message combines the id 10 and id 11 texts, the object, and either its canonical class
     * name or, for null, the id 12 text.
     */
    public static BukkitPlayer forObject(Server server, Object playerObject) {
        if (playerObject instanceof String) {
            String playerName = ((String) playerObject).toLowerCase(Locale.ENGLISH);
            Player player = server.getPlayerExact(playerName);
            if (player == null) {
                return null;
            }
            return forPlayer(server, player);
        } else if (playerObject instanceof Player) {
            return forPlayer(server, (Player) playerObject);
        } else {
            throw new IllegalArgumentException(unsupportedPlayerPrefix(unsupportedPlayerPrefixId,
                    unsupportedPlayerPrefixKeyA ^ unsupportedPlayerPrefixKeyB)
                    + playerObject + unsupportedPlayerType(unsupportedPlayerTypeId & unsupportedPlayerTypeMask,
                    unsupportedPlayerTypeKey)
                    + (playerObject != null ? playerObject.getClass().getCanonicalName()
                    : nullTypeName(nullTypeNameId, nullTypeNameKeyA ^ nullTypeNameKeyB)));
        }
    }

    /**
     * Returns the String held in localeField on the server handle. The first decoder call's result
     * is discarded, but it still links cell 19 and runs the decoder, so a failure there surfaces
     * before the field checks. With no field, no handle, or a failed read or cast, it returns the
     * id 1, 2 or 3 text respectively.
     */
    @Override
    public String getServerName() {
        serverNameProbe(serverNameProbeId, serverNameProbeKey);
        if (localeField == null) {
            return missingLocaleField(missingLocaleFieldId, missingLocaleFieldKeyA ^ missingLocaleFieldKeyB);
        }
        Object handle = ChatReflector.getHandle(player);
        if (handle == null) {
            return missingHandle(missingHandleId, missingHandleKey);
        }
        try {
            return (String) localeField.get(handle);
        } catch (Exception e) {
            return localeError(localeErrorId, localeErrorKeyA ^ localeErrorKeyB);
        }
    }

    // Bootstrap for the string call sites below.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Builds a MutableCallSite whose target is a static method of this class, found by a fixed
        // name and a descriptor decoded at run time through this class's loader, then adapted with
        // asType to the requested type. The call-site name is used only in the failure message,
        // which also names the requested type.
        try {
            return new MutableCallSite(lookup.findStatic(BukkitPlayer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextCabinet.unwrap("\u0133\u0155\u0157\u0137\u015b\u017a\u0172\u0188\u0174\u0143\u0181\u0177\u0185\u017f\u0148\u016d\u018f\u018e\u0186\u018c\u0186\u015b",
                    (byte) 70, 66), BukkitPlayer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(TextPool.unwrap("\u016e\u017b\u017a\u013d\u017d\u0179\u0174\u017d\u0188\u0177\u0144\u0179\u017f\u0179\u018d\u0149\u04e3\u04db\u04e1\u04c4\u04d0\u04d6\u04c7\u04e1\u04da\u015e",
                    (byte) 70, 66) + name + TextCrypt.unpack("\u04c1", (byte) 70, 68) + type.toString(),
                    e);
        }
    }

    /**
     * Makes the player send the argument as a chat message.
     */
    @Override
    public void setLanguage(String language) {
        player.chat(language);
    }

    /**
     * Factory that forPlayer uses. It returns a new wrapper and leaves the instances map
     * unchanged.
     */
    static BukkitPlayer create(Server server, Player p) {
        return new BukkitPlayer(p, server);
    }

    /**
     * The generic cast is erased at run time, so a checked exception escapes without a throws
     * clause. The return type exists only so callers can write throw sneakyThrow(...), and the
     * method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Decoder wrapper for cell 0, called from the static block with id 13. Every wrapper below
     * repeats this pattern: link once, cache the outcome in its own cell, then invoke the call
     * site.
     */
    private static String pingFieldName(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // First-call linking: bootstrapHandle supplies c, and Linkage.site calls it with a
                // new lookup, the call-site name and the (int,long)String type. A failure in c
                // arrives as BootstrapMethodError, which is a LinkageError, so it is cached in
                // cell 0 and rethrown on every later call.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs an exact (int,long)String call type. The String cast and the int
            // and long arguments supply it, and Linkage.site already refused any target of another
            // type. Whatever the target throws is rethrown unchanged through Linkage.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves c once into cell 1, which all 22 decoder wrappers share. A
     * ReflectiveOperationException is converted to the matching LinkageError and cached, so every
     * wrapper that links later sees the same failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(BukkitPlayer.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of c: (Lookup, String, MethodType) returning Object. findStatic must match it exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Call type shared by all decoder wrappers: an int id and a long key, returning String.
     * Linkage.site compares each call site's target type against it.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2, called with id 14. Call-site names repeat across wrappers, but each wrapper owns its
     * own cell and therefore its own call site.
     */
    private static String localeFieldName(int id, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3, called from the static block with id 15 and the masked id.
     */
    private static String handleClassName(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4, called with id 16 and the XOR of its two key halves.
     */
    private static String getHandleName(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, called with id 17 when the handle class was found.
     */
    private static String baseComponentClassName(int id, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6, called with id 18 just before sendComponentMethod is looked up.
     */
    private static String sendComponentName(int id, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, called with id 19 to name componentClass.
     */
    private static String componentClassName(int id, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, called with id 20 to name the audience type.
     */
    private static String audienceClassName(int id, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, called with id 21 only when both componentClass and the audience type resolve.
     */
    private static String sendMessageName(int id, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, called with id 9 from sendPluginMessage when the tag is not a String.
     */
    private static String pluginTagError(int id, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, called with id 5 for the first part of the sendComponent rejection message.
     */
    private static String unsupportedMessagePrefix(int id, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, called with id 6 for the text placed before the class name in that message.
     */
    private static String unsupportedMessageType(int id, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, called with id 4 when a reflective send through the handle fails.
     */
    private static String messageFailure(int id, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, called with id 7 for the start of the getVersion log line.
     */
    private static String pingFailurePrefix(int id, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, called with id 8 for the end of the getVersion log line.
     */
    private static String pingFailureSuffix(int id, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, called with id 10 for the start of the forObject rejection message.
     */
    private static String unsupportedPlayerPrefix(int id, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, called with id 11 after the rejected object in that message.
     */
    private static String unsupportedPlayerType(int id, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, called with id 12 only when forObject receives null.
     */
    private static String nullTypeName(int id, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, called with id 0 on every getServerName call, whose result is discarded.
     */
    private static String serverNameProbe(int id, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20, called with id 1 when localeField is null.
     */
    private static String missingLocaleField(int id, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, called with id 2 when no handle is available.
     */
    private static String missingHandle(int id, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, called with id 3 when reading localeField fails.
     */
    private static String localeError(int id, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linking outcome per cell: either a value (a call site or the bootstrap handle) or
     * the LinkageError raised while producing it. A cell is never replaced once it has been set.
     */
    private static final class Linkage {
        /**
         * 23 cells: cell 1 holds the bootstrap handle, and cell 0 plus cells 2 through 22 hold the
         * 22 decoder call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored outcome wins. Returning cells.get instead
         * of the new object makes a thread that lost the race use the winner's outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link stays failed for as long as
         * the class is loaded.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are the lookup, the call-site name and the expected MethodType, in that order.
         * The result must be a CallSite whose target type equals arguments[2]. Errors pass through
         * unchanged; any other Throwable becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first. It invokes
         * the bootstrap and passes the result through an identity handle of the class in
         * arguments[2]. A result of another type fails that conversion with ClassCastException,
         * which is then wrapped as BootstrapMethodError.
         */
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
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as it is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * the matching Error, and anything else becomes IncompatibleClassChangeError. The original
         * cause is attached, or the exception itself when it has no cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it. The RuntimeException return type only lets
         * callers write throw Linkage.pass(...); the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
