/*
 * Looks up the server's internal player handle, its network connection and a packet-send method by
 * reflection when the class loads, then uses them to send packets to a Bukkit player. Every class
 * and member name is stored as Base64 ciphertext: loadStrings fills a table, a decrypts one entry
 * on demand with a DES key built from its key argument and caches the result, and one getter per
 * name reaches a through a call site that is linked lazily and kept in a Linkage cell. Class
 * lookups try candidate names through NameResolver and ClassFinder. Some lookups fall back to
 * types taken from members that were already found. The static block must complete before
 * sendPacket or getHandle can work, and load exists only to trigger it.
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

public class ChatReflection {
    /**
     * The int and long fields below are written once by the static block and feed only lookups.
     * Each *Index, with its *Key (usually XORed with a matching *Mask), is passed to one name
     * getter. *Length and *Slot size and fill the arrays of candidate names. *Ordinal is passed to
     * Reflections.getFieldByType to choose among fields of one type.
     */
    private static int legacyArgsLength;
    private static int nmsPlayerTertiarySlot;
    private static int resolveLoopStart;
    private static int singleNamesLength;
    private static int nmsPlayerNamesLength;
    /**
     * Field initialisers run in textual order before the static block, so this pair of fields is
     * ready before the static block's first statement runs. Integer.reverse(0) is 0.
     */
    private static int errorPrefixIndex = Integer.reverse(0);
    private static long getHandleNameKey;
    private static int connectionSecondaryIndexMask;
    private static int singleNameSlot;
    private static int finderArgsLength;
    private static int innerConnectionTypeIndex;
    private static int packetPrimarySlot;
    private static long playerClassNameKey;
    private static int packetPrimaryIndex;
    private static int packetSecondaryIndex;
    private static long packetSecondaryKey;
    private static int modernArgSlot;
    private static int connectionSecondaryIndex;
    private static long nullPacketMessageMask;
    private static int nmsPlayerPrimarySlot;
    private static long packetPrimaryKey;
    private static long getHandleNameMask;
    private static int connectionFragmentIndex;
    /**
     * The send method: a void method of the send target type that takes the packet class as its
     * only parameter. It is null when the packet class or the send target could not be found.
     */
    @Nullable
    public static final Method sendPacketMethod;
    private static int connectionPrimarySlot;
    private static int playerClassNameIndexMask;
    private static int getHandleArgsLength;
    private static int innerConnectionNamesLength;
    private static int errorNameIndex;
    private static int sendParamSlot;
    private static long nmsPlayerPrimaryMask;
    private static int decodedStringsLength;
    private static long connectionSecondaryKey;
    private static long nmsPlayerPrimaryKey;
    private static int getHandleNameIndex;
    private static int connectionSecondarySlot;
    /**
     * The first class found from the two dual-name candidates, or null if none is found.
     */
    @Nullable
    public static final Class<?> dualNameClass;
    private static int modernArgsLength;
    private static int legacyArgSlot;
    private static int playerClassNameIndex;
    /**
     * The internal player class, found by name or else taken as the return type of
     * getHandleMethod. It can be null when both of those fail.
     */
    @Nullable
    public static final Class<?> nmsPlayerClass;
    private static int dualNamePrimarySlot;
    private static long connectionFragmentKey;
    private static long innerConnectionTypeMask;
    private static long singleNameKey;
    private static int nmsPlayerPrimaryIndex;
    /**
     * Base64 ciphertext for each string, filled by loadStrings. It uses the same indexes as
     * decodedStrings.
     */
    private static String[] encodedStrings;
    private static int connectionNamesLength;
    private static long nullPacketMessageKey;
    private static int playerClassNamesLength;
    /**
     * The player class whose handle getter is reflected. When it is null, getHandleMethod is null
     * too.
     */
    @Nullable
    public static final Class<?> playerClass;
    /**
     * Set only when ServerVersion.NESTED_CONNECTION matches and a connection class was found;
     * otherwise it is null. sendPacket requires it on those versions.
     */
    @Nullable
    public static Field innerConnectionField;
    private static long errorSuffixMask;
    private static int emptyNamesValue;
    private static long singleNameMask;
    private static long innerConnectionTypeKey;
    private static long errorNameKey;
    private static int dualNameSecondarySlot;
    private static int packetSecondarySlot;
    private static long dualNameSecondaryKey;
    private static long errorPrefixKey;
    /**
     * The class found from the single-name candidate array, or null.
     */
    @Nullable
    public static final Class<?> singleNameClass;
    private static long dualNamePrimaryMask;
    private static int soundParamSlot;
    private static long dualNameSecondaryMask;
    private static int errorNameSlot;
    /**
     * The seed for the key that loadStrings derives. loadStrings stores it before it derives
     * anything from it.
     */
    private static long keySeed;
    private static int connectionPrimaryIndex;
    private static long missingInnerFieldMessageKey;
    private static int innerConnectionSlot;
    /**
     * Plaintext cache filled by a. A null entry means that index has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static long connectionPrimaryKey;
    private static long nmsPlayerTertiaryKey;
    private static int innerConnectionFieldOrdinal;
    private static int nmsPlayerSecondaryIndex;
    private static long soundMethodNameMask;
    /**
     * Integer.reverse(-1) is still all ones, so masking errorPrefixIndex with it leaves the index
     * unchanged.
     */
    private static int errorPrefixIndexMask = Integer.reverse(-1);
    private static int soundParamCount;
    private static int errorSuffixIndex;
    private static long missingConnectionMessageMask;
    private static long nmsPlayerTertiaryMask;
    private static long soundMethodNameKey;
    private static int nullPacketMessageIndex;
    private static long nmsPlayerSecondaryKey;
    private static int singleNameIndex;
    private static int encodedStringsLength;
    private static int connectionFieldOrdinal;
    private static int dualNamesLength;
    private static int soundMethodNameIndex;
    private static int connectionFragmentIndexMask;
    private static long errorSuffixKey;
    /**
     * A method of playerClass that takes no arguments. Its return value is the handle that
     * sendPacket reads the connection from.
     */
    @Nullable
    public static final Method getHandleMethod;
    private static int getHandleParamCount;
    private static long connectionPrimaryMask;
    /**
     * A method of Sound that takes a single String. Unlike the other reflected members, it is not
     * marked nullable.
     */
    public static final Method soundMethod;
    private static int nmsPlayerTertiaryIndex;
    private static int nmsPlayerSecondarySlot;
    private static int dualNamePrimaryIndex;
    private static int playerClassSlot;
    private static int missingInnerFieldMessageIndex;
    private static int missingConnectionMessageIndex;
    private static int lookupLoopStart;
    private static int sendParamCount;
    private static int dualNameSecondaryIndex;
    private static long missingConnectionMessageKey;
    /**
     * The connection type, found by name or else as a field type of nmsPlayerClass. It is needed
     * both for handleField and as the send target.
     */
    @Nullable
    public static final Class<?> connectionClass;
    private static long nmsPlayerSecondaryMask;
    private static long dualNamePrimaryKey;
    /**
     * The field of nmsPlayerClass whose type is connectionClass. sendPacket refuses to run while
     * it is null.
     */
    @Nullable
    public static final Field handleField;
    private static int packetNamesLength;

    static {
        // Two bit tricks produce the numbers here. The expression x >>> n | x << -n (and the
        // equivalent x << ~n + 1) rotates x right by n mod 32. Integer.reverse mirrors the 32
        // bits. Long keys pass through Long.reverse in the same way.
        errorPrefixKey = Long.reverse(4652086146265040434L);
        errorNameIndex = 64 >>> 38 | 64 << ~38 + 1;
        errorNameKey = Long.reverse(4652086146265040434L);
        errorNameSlot = 0 >>> 159 | 0 << -159;
        emptyNamesValue = 0 >>> 188 | 0 << ~188 + 1;
        // A mask of & ~0 is all ones, so it changes nothing. It only wraps the rotation.
        errorSuffixIndex = (Integer.MIN_VALUE >>> 30 | Integer.MIN_VALUE << -30) & ~0;
        errorSuffixKey = Long.reverse(-7453589652106852814L);
        errorSuffixMask = Long.reverse(-2882303761517117440L);
        resolveLoopStart = 0 >>> 191 | 0 << ~191 + 1;
        lookupLoopStart = 0 >>> 241 | 0 << -241;
        // Both lengths reverse to 0. ClassFinder therefore receives an empty extra-argument array,
        // and getHandle invokes with no arguments.
        finderArgsLength = Integer.reverse(0);
        getHandleArgsLength = Integer.reverse(0);
        nullPacketMessageIndex = Integer.reverse(-1073741824);
        nullPacketMessageKey = Long.reverse(-7453589652106852814L);
        nullPacketMessageMask = Long.reverse(-2882303761517117440L);
        missingConnectionMessageIndex = (268435456 >>> 154 | 268435456 << -154) & ~0;
        missingConnectionMessageKey = Long.reverse(-7453589652106852814L);
        missingConnectionMessageMask = Long.reverse(-2882303761517117440L);
        missingInnerFieldMessageIndex = Integer.reverse(-1610612736);
        missingInnerFieldMessageKey = Long.reverse(4652086146265040434L);
        // Both argument arrays for sendPacket have length 1. Integer.reverse(Integer.MIN_VALUE) is
        // 1. For the other, 536870912 is 2^29, rotating it right by 221 mod 32 = 29 gives 1, and
        // the left-shifted part overflows to 0.
        modernArgsLength = Integer.reverse(Integer.MIN_VALUE);
        modernArgSlot = 0 >>> 234 | 0 << ~234 + 1;
        legacyArgsLength = 536870912 >>> 221 | 536870912 << ~221 + 1;
        legacyArgSlot = (0 >>> 221 | 0 << ~221 + 1) & ~0;
        connectionFragmentIndex = 3145728 >>> 83 | 3145728 << ~83 + 1;
        connectionFragmentIndexMask = Integer.reverse(-1);
        connectionFragmentKey = Long.reverse(4652086146265040434L);
        // Both string tables hold 21 entries. Reversing the bits 31, 29 and 27 gives bits 0, 2 and
        // 4, which is 21. 172032 is 21·2^13, and rotating it right by 173 mod 32 = 13 also gives
        // 21. loadStrings fills indexes 0 through 20.
        decodedStringsLength = Integer.reverse(-1476395008);
        encodedStringsLength = (172032 >>> 173 | 172032 << ~173 + 1) & ~0;
        // 4 rotated right by 65 mod 32 = 1 gives 2, because 4 << 31 overflows to 0. The secondary
        // slot, Integer.reverse(Integer.MIN_VALUE), is 1, so the array's two slots are exactly
        // filled.
        dualNamesLength = (4 >>> 65 | 4 << ~65 + 1) & ~0;
        dualNamePrimarySlot = (0 >>> 161 | 0 << ~161 + 1) & ~0;
        dualNamePrimaryIndex = Integer.reverse(-536870912);
        dualNamePrimaryKey = Long.reverse(-7453589652106852814L);
        dualNamePrimaryMask = Long.reverse(-2882303761517117440L);
        dualNameSecondarySlot = Integer.reverse(Integer.MIN_VALUE);
        dualNameSecondaryIndex = Integer.reverse(268435456);
        dualNameSecondaryKey = Long.reverse(-7453589652106852814L);
        dualNameSecondaryMask = Long.reverse(-2882303761517117440L);
        singleNamesLength = Integer.reverse(Integer.MIN_VALUE);
        singleNameSlot = Integer.reverse(0);
        singleNameIndex = Integer.reverse(-1879048192);
        singleNameKey = Long.reverse(-7453589652106852814L);
        singleNameMask = Long.reverse(-2882303761517117440L);
        playerClassNamesLength = 1073741824 >>> 62 | 1073741824 << ~62 + 1;
        playerClassSlot = 0 >>> 247 | 0 << -247;
        playerClassNameIndex = Integer.reverse(1342177280);
        playerClassNameIndexMask = -1 >>> 86 | -1 << -86;
        playerClassNameKey = Long.reverse(4652086146265040434L);
        getHandleNameIndex = (360448 >>> 47 | 360448 << ~47 + 1) & ~0;
        getHandleNameKey = Long.reverse(-7453589652106852814L);
        getHandleNameMask = Long.reverse(-2882303761517117440L);
        getHandleParamCount = Integer.reverse(0);
        // 49152 is 3·2^14, which rotates to 3 candidate slots. The secondary slot is 2^23 rotated
        // right by 119 mod 32 = 23, which is 1. The tertiary slot is Integer.reverse(2^30), which
        // is 2.
        nmsPlayerNamesLength = (49152 >>> 14 | 49152 << ~14 + 1) & ~0;
        nmsPlayerPrimarySlot = Integer.reverse(0);
        nmsPlayerPrimaryIndex = Integer.reverse(805306368);
        nmsPlayerPrimaryKey = Long.reverse(-7453589652106852814L);
        nmsPlayerPrimaryMask = Long.reverse(-2882303761517117440L);
        nmsPlayerSecondarySlot = 8388608 >>> 119 | 8388608 << -119;
        nmsPlayerSecondaryIndex = (1664 >>> 199 | 1664 << -199) & ~0;
        nmsPlayerSecondaryKey = Long.reverse(-7453589652106852814L);
        nmsPlayerSecondaryMask = Long.reverse(-2882303761517117440L);
        nmsPlayerTertiarySlot = Integer.reverse(1073741824);
        nmsPlayerTertiaryIndex = 14 >>> 96 | 14 << -96;
        nmsPlayerTertiaryKey = Long.reverse(-7453589652106852814L);
        nmsPlayerTertiaryMask = Long.reverse(-2882303761517117440L);
        connectionNamesLength = Integer.reverse(1073741824);
        connectionPrimarySlot = (0 >>> 46 | 0 << -46) & ~0;
        connectionPrimaryIndex = 7864320 >>> 19 | 7864320 << ~19 + 1;
        connectionPrimaryKey = Long.reverse(-7453589652106852814L);
        connectionPrimaryMask = Long.reverse(-2882303761517117440L);
        connectionSecondarySlot = Integer.reverse(Integer.MIN_VALUE);
        connectionSecondaryIndex = Integer.reverse(134217728);
        connectionSecondaryIndexMask = Integer.reverse(-1);
        connectionSecondaryKey = Long.reverse(4652086146265040434L);
        connectionFieldOrdinal = Integer.reverse(0);
        innerConnectionNamesLength = Integer.reverse(Integer.MIN_VALUE);
        innerConnectionSlot = Integer.reverse(0);
        innerConnectionTypeIndex = Integer.reverse(-2013265920);
        innerConnectionTypeKey = Long.reverse(-7453589652106852814L);
        innerConnectionTypeMask = Long.reverse(-2882303761517117440L);
        innerConnectionFieldOrdinal = (0 >>> 25 | 0 << ~25 + 1) & ~0;
        packetNamesLength = Integer.reverse(1073741824);
        packetPrimarySlot = 0 >>> 61 | 0 << -61;
        packetPrimaryIndex = Integer.reverse(1207959552);
        packetPrimaryKey = Long.reverse(4652086146265040434L);
        packetSecondarySlot = Integer.reverse(Integer.MIN_VALUE);
        packetSecondaryIndex = 19922944 >>> 244 | 19922944 << ~244 + 1;
        packetSecondaryKey = Long.reverse(4652086146265040434L);
        // 2 rotated right by 193 mod 32 = 1 gives 1, so the send method takes a single parameter.
        // The sound method's count, 64 rotated right by 70 mod 32 = 6, is also 1.
        sendParamCount = (2 >>> 193 | 2 << ~193 + 1) & ~0;
        sendParamSlot = Integer.reverse(0);
        soundMethodNameIndex = 1342177280 >>> 90 | 1342177280 << -90;
        soundMethodNameKey = Long.reverse(-7453589652106852814L);
        soundMethodNameMask = Long.reverse(-2882303761517117440L);
        soundParamCount = 64 >>> 70 | 64 << ~70 + 1;
        soundParamSlot = Integer.reverse(0);
        // Both tables must exist before loadStrings writes to them and before any name getter asks
        // a to decrypt an entry.
        decodedStrings = new String[decodedStringsLength];
        encodedStrings = new String[encodedStringsLength];
        // This must come before the first name getter below. a, which the bootstrap c binds sites
        // to, decodes from encodedStrings.
        loadStrings();
        String[] dualNames = new String[dualNamesLength];
        // Each slot gets its decrypted name. findClass then rewrites each entry through
        // NameResolver and returns the first class that ClassFinder finds.
        dualNames[dualNamePrimarySlot] = dualNamePrimaryName(dualNamePrimaryIndex, dualNamePrimaryKey ^ dualNamePrimaryMask);
        dualNames[dualNameSecondarySlot] = dualNameSecondaryName(dualNameSecondaryIndex, dualNameSecondaryKey ^ dualNameSecondaryMask);
        dualNameClass = findClass(dualNames);
        String[] singleNames = new String[singleNamesLength];
        singleNames[singleNameSlot] = singleClassName(singleNameIndex, singleNameKey ^ singleNameMask);
        singleNameClass = findClass(singleNames);
        String[] playerClassNames = new String[playerClassNamesLength];
        // The mask is -1 rotated, which is still -1, so the index passes through unchanged. This
        // key is passed as is, with no XOR mask.
        playerClassNames[playerClassSlot] = playerClassName(playerClassNameIndex & playerClassNameIndexMask, playerClassNameKey);
        playerClass = findClass(playerClassNames);
        // Without a player class there is nothing to look the getter up on. The getter is
        // requested with an empty parameter-type array, meaning no arguments.
        getHandleMethod = playerClass != null
                ? Reflections.getMethod(playerClass, getHandleName(getHandleNameIndex, getHandleNameKey ^ getHandleNameMask), new Class[getHandleParamCount])
                : null;
        // Falls back to the return type of the handle getter when no name resolves
        Callable nmsPlayerFallback = () -> getHandleMethod != null ? getHandleMethod.getReturnType() : null;
        // This runs after getHandleMethod is assigned, because the fallback lambda reads
        // getHandleMethod when it is called.
        String[] nmsPlayerNames = new String[nmsPlayerNamesLength];
        nmsPlayerNames[nmsPlayerPrimarySlot] = nmsPlayerPrimaryName(nmsPlayerPrimaryIndex, nmsPlayerPrimaryKey ^ nmsPlayerPrimaryMask);
        nmsPlayerNames[nmsPlayerSecondarySlot] = nmsPlayerSecondaryName(nmsPlayerSecondaryIndex, nmsPlayerSecondaryKey ^ nmsPlayerSecondaryMask);
        nmsPlayerNames[nmsPlayerTertiarySlot] = nmsPlayerTertiaryName(nmsPlayerTertiaryIndex, nmsPlayerTertiaryKey ^ nmsPlayerTertiaryMask);
        // The fallback runs only if none of the three names resolves to a class. If the fallback
        // throws, findClassOrElse turns that into a RuntimeException.
        nmsPlayerClass = findClassOrElse(nmsPlayerFallback, nmsPlayerNames);
        // Falls back to the first field type of the NMS player whose simple name matches
        Callable connectionFallback = () -> nmsPlayerClass != null
                ? (Class) Arrays.stream(nmsPlayerClass.getDeclaredFields()).map(Field::getType)
                .filter(type -> type.getSimpleName().contains(connectionFragment(connectionFragmentIndex & connectionFragmentIndexMask, connectionFragmentKey))).findFirst().orElse(null) : null;
        // This depends on nmsPlayerClass, which the fallback lambda captured above.
        String[] connectionNames = new String[connectionNamesLength];
        connectionNames[connectionPrimarySlot] = connectionPrimaryName(connectionPrimaryIndex, connectionPrimaryKey ^ connectionPrimaryMask);
        connectionNames[connectionSecondarySlot] = connectionSecondaryName(connectionSecondaryIndex & connectionSecondaryIndexMask, connectionSecondaryKey);
        // The name candidates are tried first. The field-type scan runs only if they all fail.
        connectionClass = findClassOrElse(connectionFallback, connectionNames);
        // Ordinal 0 asks getFieldByType for the first field of the connection type.
        handleField = nmsPlayerClass != null && connectionClass != null ? Reflections.getFieldByType(nmsPlayerClass, connectionClass, connectionFieldOrdinal) : null;
        Class sendTargetClass;
        // On versions matching NESTED_CONNECTION, packets go to an object held inside the
        // connection rather than to the connection itself.
        if (ServerVersion.current().matches(ServerVersion.NESTED_CONNECTION) && connectionClass != null) {
            String[] innerConnectionNames = new String[innerConnectionNamesLength];
            innerConnectionNames[innerConnectionSlot] = innerConnectionTypeName(innerConnectionTypeIndex, innerConnectionTypeKey ^ innerConnectionTypeMask);
            Class innerConnectionType = findClass(innerConnectionNames);
            // The found type is also kept as sendTargetClass, so the send method is looked up on
            // the inner type.
            innerConnectionField = Reflections.getFieldByType(connectionClass, innerConnectionType, innerConnectionFieldOrdinal);
            sendTargetClass = innerConnectionType;
        } else {
            innerConnectionField = null;
            // On other versions the connection class itself declares the send method.
            sendTargetClass = connectionClass;
        }
        String[] packetNames = new String[packetNamesLength];
        packetNames[packetPrimarySlot] = packetPrimaryName(packetPrimaryIndex, packetPrimaryKey);
        packetNames[packetSecondarySlot] = packetSecondaryName(packetSecondaryIndex, packetSecondaryKey);
        // Both packet name candidates are tried in order, and the first class found wins.
        Class packetClass = findClass(packetNames);
        Method sendMethod;
        // The send method cannot be described without both the packet type and the owning type.
        // Otherwise it stays null.
        if (packetClass != null && sendTargetClass != null) {
            Class voidType = void.class;
            Class[] sendParameterTypes = new Class[sendParamCount];
            sendParameterTypes[sendParamSlot] = packetClass;
            // This asks for a method that returns void and takes one parameter of packetClass. The
            // name argument is passed as null.
            sendMethod = Reflections.findMethod(sendTargetClass, null, voidType, sendParameterTypes);
        } else {
            sendMethod = null;
        }
        sendPacketMethod = sendMethod;
        Class soundClass = Sound.class;
        // The method name is decrypted like the others. It is then looked up on Sound with one
        // String parameter.
        String soundName = soundMethodName(soundMethodNameIndex, soundMethodNameKey ^ soundMethodNameMask);
        Class[] soundParameterTypes = new Class[soundParamCount];
        soundParameterTypes[soundParamSlot] = String.class;
        soundMethod = Reflections.getMethod(soundClass, soundName, soundParameterTypes);
    }

    /**
     * Tries each candidate name in order and returns the first class that ClassFinder returns, or
     * null. An empty array or all misses give null.
     */
    @Nullable
    public static Class<?> findClass(String... names) {
        // This rewrites the caller's varargs array in place. findClassOrElse's error message
        // therefore shows the resolved first name, not the raw one.
        for (int index = resolveLoopStart; index < names.length; index++) {
            names[index] = NameResolver.resolve(names[index]);
        }
        String[] candidates = names;
        int length = candidates.length;
        // Each lookup resolves the name again before it is handed to ClassFinder.
        for (int candidateIndex = lookupLoopStart; candidateIndex < length; candidateIndex++) {
            String name = candidates[candidateIndex];
            try {
                Class found;
                if ((found = ClassFinder.find(NameResolver.resolve(name),
                        new String[finderArgsLength])) == null) {
                    // A miss moves on to the next candidate without logging anything.
                    continue;
                }
                return found;
            } catch (Throwable e) {
                // An exception from resolving or finding a class is printed, and the loop goes on
                // to the next candidate instead of failing the whole lookup.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the class found by name if there is one. Otherwise it returns the fallback's result,
     * which may itself be null, for example when the scan for a connection type finds no match.
     */
    public static Class<?> findClassOrElse(Callable<Class<?>> fallback, String... names) {
        Class found = findClass(names);
        if (found != null) {
            return found;
        }
        try {
            return fallback.call();
        } catch (Exception e) {
            // The message is built from a prefix, the first resolved name (or the number 0 when
            // names is empty) and a suffix. The fallback's exception is kept as the cause.
            throw new RuntimeException(errorPrefix(errorPrefixIndex & errorPrefixIndexMask, errorPrefixKey) + (names.length > 0
                    ? errorNamePrefix(errorNameIndex, errorNameKey) + names[errorNameSlot] : Integer.valueOf(emptyNamesValue))
                    + errorSuffix(errorSuffixIndex, errorSuffixKey ^ errorSuffixMask), e);
        }
    }

    // Bootstrap for the string call sites: binds each site to the static method named "a"
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The target is a static method of this class whose descriptor is decrypted from
            // TextPool. asType adapts it to the requested type, which Linkage.site later checks
            // against siteType.
            return new MutableCallSite(lookup.findStatic(ChatReflection.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextPool.reveal("",
                    (byte) 10, 69), ChatReflection.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A failure in the lookup or descriptor becomes a RuntimeException whose message
            // includes the requested name and method type.
            throw new RuntimeException(TextStore.unpack("",
                    (byte) 10, 66) + name + TextBank.reveal("", (byte) 10, 69) + type.toString(),
                    e);
        }
    }

    /**
     * Sends one packet to the player through the reflected send method. It throws
     * IllegalArgumentException when the packet is null or a needed field was not resolved, and
     * returns without doing anything when the player has no handle.
     */
    public static void sendPacket(Player player, Object packet) throws IllegalAccessException {
        // The checks run before the handle is read, so a bad call fails before any reflection.
        if (packet == null) {
            throw new IllegalArgumentException(nullPacketMessage(nullPacketMessageIndex, nullPacketMessageKey ^ nullPacketMessageMask));
        }
        if (handleField == null) {
            throw new IllegalArgumentException(missingConnectionMessage(missingConnectionMessageIndex, missingConnectionMessageKey ^ missingConnectionMessageMask));
        }
        // Only nested versions need the inner field. On other versions the connection itself is
        // the send target.
        if (innerConnectionField == null && ServerVersion.current().matches(ServerVersion.NESTED_CONNECTION)) {
            throw new IllegalArgumentException(missingInnerFieldMessage(missingInnerFieldMessageIndex, missingInnerFieldMessageKey));
        }
        Object handle = getHandle(player);
        // getHandle returns null when getHandleMethod was not found, or possibly when the invoke
        // itself returns null. Either way nothing is sent and no error is raised.
        if (handle == null) {
            return;
        }
        // Field.get can throw IllegalAccessException, which is why this method declares it.
        Object connection = handleField.get(handle);
        if (ServerVersion.current().matches(ServerVersion.NESTED_CONNECTION)) {
            // Nested versions hop one more field, from the connection to the inner object that
            // owns sendPacketMethod.
            Object innerConnection = innerConnectionField.get(connection);
            Method method = ChatReflection.sendPacketMethod;
            // The send method takes a single parameter, so the array has length 1 and the packet
            // goes into slot 0.
            Object[] args = new Object[modernArgsLength];
            args[modernArgSlot] = packet;
            Reflections.invoke(method, innerConnection, args);
        } else {
            Method method = ChatReflection.sendPacketMethod;
            // This is the same single-argument call, but its receiver is the connection object
            // itself.
            Object[] args = new Object[legacyArgsLength];
            args[legacyArgSlot] = packet;
            Reflections.invoke(method, connection, args);
        }
    }

    /**
     * Calling any static method initialises the class, so this runs the static block and all the
     * lookups ahead of first use.
     */
    public static void load() {}

    // Decrypts and caches the string stored at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Each name getter passes a different key. The key is XORed with two fixed constants to
        // get the DES key material for that entry.
        long derivedKey = key ^ 0x1bL ^ 0xcc4bd5f56c5c9f4aL;
        // Decryption happens only the first time an index is requested. Later calls return the
        // cached plaintext.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // The cipher and key factory are created from transformation and algorithm names
                // held in byte arrays. If either cannot be created, the error is replaced with a
                // RuntimeException whose message comes from TextVault.
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextVault.unmask("",
                        (byte) 115, 67));
            }
            // The long is split into eight bytes, most significant first. For 0x0102030405060708,
            // byte i is the value shifted left by 8·i and then right by 56, giving 01, 02, … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (derivedKey << byteIndex * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The eight key bytes become a DES secret through the
            // key factory.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8. The plaintext
            // replaces the null cache entry.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Returns the player's handle object by calling getHandleMethod with no arguments. It returns
     * null when the getter could not be found.
     */
    @Nullable
    public static Object getHandle(Player player) {
        return getHandleMethod != null ? Reflections.invoke(getHandleMethod, player, new Object[getHandleArgsLength]) : null;
    }

    /**
     * Fills encodedStrings before any name is decrypted. Any failure is rethrown unchanged, which
     * makes the class's static initialisation fail.
     */
    private static void loadStrings() {
        try {
            keySeed = 5504284005285097753L;
            // The key is built the same way as in a, from the seed XORed with the same constant,
            // and then split into eight DES key bytes.
            long key = keySeed ^ 0xcc4bd5f56c5c9f4aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // This initialises a decrypting cipher with the seed-derived key. The loop below only
            // stores ciphertext into the table.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes set to 1, only pass 0 runs.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Pass 0 fills entries 0 through 20, one for each index that the name
                        // getters can ask a to decrypt.
                        encodedStrings[0] = TextSource.restore("",
                                (byte) 16, 68);
                        encodedStrings[1] = TextBundle.reveal("",
                                (byte) 16, 69);
                        encodedStrings[2] = TextStore.unmask("",
                                (byte) 16, 67);
                        encodedStrings[3] = TextArchive.decode("",
                                (byte) 16, 65);
                        encodedStrings[4] = TextRegistry.unmask("",
                                (byte) 16, 67);
                        encodedStrings[5] = TextPool.decode("",
                                (byte) 16, 65);
                        encodedStrings[6] = TextBundle.unmask("",
                                (byte) 16, 67);
                        encodedStrings[7] = TextIndex.decode("",
                                (byte) 16, 65);
                        encodedStrings[8] = TextRegistry.reveal("",
                                (byte) 16, 69);
                        encodedStrings[9] = TextCatalog.unpack("",
                                (byte) 16, 66);
                        encodedStrings[10] = TextIndex.decode("",
                                (byte) 16, 65);
                        encodedStrings[11] = TextVault.restore("",
                                (byte) 16, 68);
                        encodedStrings[12] = TextLedger.extract("",
                                (byte) 16, 70);
                        encodedStrings[13] = TextIndex.reveal("",
                                (byte) 16, 69);
                        encodedStrings[14] = TextDepot.restore("",
                                (byte) 16, 68);
                        encodedStrings[15] = TextCache.unmask("",
                                (byte) 16, 67);
                        encodedStrings[16] = TextStore.restore("",
                                (byte) 16, 68);
                        encodedStrings[17] = TextShelf.unpack("",
                                (byte) 16, 66);
                        encodedStrings[18] = TextBank.restore("",
                                (byte) 16, 68);
                        encodedStrings[19] = TextVault.unmask("",
                                (byte) 16, 67);
                        encodedStrings[20] = TextRegistry.reveal("",
                                (byte) 16, 69);
                        break;
                    case 1:
                        encodedStrings[0] = TextCatalog.extract("",
                                (byte) 16, 70);
                        encodedStrings[1] = TextRegistry.extract("",
                                (byte) 16, 70);
                        encodedStrings[2] = TextReserve.reveal("",
                                (byte) 16, 69);
                        encodedStrings[3] = TextStock.decode("",
                                (byte) 16, 65);
                        encodedStrings[4] = TextRegistry.reveal("",
                                (byte) 16, 69);
                        encodedStrings[5] = TextHold.unpack("",
                                (byte) 16, 66);
                        encodedStrings[6] = TextCrate.unmask("",
                                (byte) 16, 67);
                        encodedStrings[7] = TextChest.unmask("",
                                (byte) 16, 67);
                        encodedStrings[8] = TextPool.extract("",
                                (byte) 16, 70);
                        encodedStrings[9] = TextCache.unmask("",
                                (byte) 16, 67);
                        encodedStrings[10] = TextVault.reveal("",
                                (byte) 16, 69);
                        encodedStrings[11] = TextDepot.extract("",
                                (byte) 16, 70);
                        encodedStrings[12] = TextArchive.unpack("",
                                (byte) 16, 66);
                        encodedStrings[13] = TextReserve.extract("",
                                (byte) 16, 70);
                        encodedStrings[14] = TextBin.unpack("",
                                (byte) 16, 66);
                        encodedStrings[15] = TextCache.unmask("",
                                (byte) 16, 67);
                        encodedStrings[16] = TextStore.unpack("",
                                (byte) 16, 66);
                        encodedStrings[17] = TextSource.extract("",
                                (byte) 16, 70);
                        encodedStrings[18] = TextReserve.reveal("",
                                (byte) 16, 69);
                        encodedStrings[19] = TextHold.unpack("",
                                (byte) 16, 66);
                        encodedStrings[20] = TextReserve.extract("",
                                (byte) 16, 70);
                        break;
                    case 2:
                        encodedStrings[0] = TextBox.decode("",
                                (byte) 16, 65);
                        break;
                    case 4:
                        encodedStrings[0] = TextBank.restore("",
                                (byte) 16, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws the original throwable, checked or not. Its declared return type
            // only lets this line be written as a throw statement.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, so any throwable, including a checked
     * exception, leaves without being wrapped or declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns the primary dual class name through Linkage cell 0. The first call links a call site
     * with the bootstrap handle, and later calls reuse it. A LinkageError from linking is stored
     * so every call rethrows it.
     */
    private static String dualNamePrimaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's own lookup, a name and siteType.
                // Linkage.site checks that the returned site has exactly that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to match exactly. The int and long
            // arguments together with the String cast give (int,long)String, which equals
            // siteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns the bootstrap method handle cached in cell 1. It is a static method of this class
     * with the bootstrapType signature, the same shape c declares. A failed lookup is kept as a
     * LinkageError and rethrown on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatReflection.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup exceptions are converted to the matching LinkageError, so the
                // cell stores a single error type.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object is the signature every invokedynamic-style
     * bootstrap in this class must have.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String is the type of every name call site: an entry index and its key
     * in, the plaintext out.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 holds the secondary dual-name site. The linking, caching and rethrow rules are those
     * of dualNamePrimaryName.
     */
    private static String dualNameSecondaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 3 holds the site for the single-name candidate used to find singleNameClass.
     */
    private static String singleClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 4 holds the site for the player class name. Its caller passes the key without an XOR
     * mask.
     */
    private static String playerClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 5 holds the site that yields the name of the handle getter looked up on playerClass.
     */
    private static String getHandleName(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 6 holds the site for the first of three internal player class candidates.
     */
    private static String nmsPlayerPrimaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 7 holds the site for the second internal player candidate.
     */
    private static String nmsPlayerSecondaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 8 holds the site for the third internal player candidate.
     */
    private static String nmsPlayerTertiaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 9 holds the site for the text that the connection fallback looks for in field type
     * simple names. It links the first time the fallback lambda runs.
     */
    private static String connectionFragment(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 10 holds the site for the first connection class candidate.
     */
    private static String connectionPrimaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 11 holds the site for the second connection class candidate. Its index is masked with
     * all ones, so the index is unchanged.
     */
    private static String connectionSecondaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 12 holds the site for the inner connection type name. It is linked only on versions
     * matching NESTED_CONNECTION.
     */
    private static String innerConnectionTypeName(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 13 holds the site for the first packet class candidate.
     */
    private static String packetPrimaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 14 holds the site for the second packet class candidate.
     */
    private static String packetSecondaryName(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 15 holds the site for the name of the Sound method that takes one String.
     */
    private static String soundMethodName(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 16 holds the site for the start of findClassOrElse's error message. It links only when
     * a fallback throws.
     */
    private static String errorPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 17 holds the site for the text placed before the first candidate name in that error
     * message.
     */
    private static String errorNamePrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 18 holds the site for the end of findClassOrElse's error message.
     */
    private static String errorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Cell 19 holds the site for the message sendPacket throws when the packet is null.
     */
    private static String nullPacketMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 holds the site for the message sendPacket throws when handleField is missing.
     */
    private static String missingConnectionMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 holds the site for the message sendPacket throws when the inner connection field is
     * missing on nested versions.
     */
    private static String missingInnerFieldMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each
    private static final class Linkage {
        /**
         * There are 22 cells. Cell 1 holds the bootstrap handle, and cells 0 and 2 through 21 each
         * hold one name getter's call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
        /**
         * The linked object, which is a call site or a method handle. It is null when linking
         * failed.
         */
        final Object value;
        /**
         * The stored linking failure. Once set, the cell rethrows it on every use.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer for a cell win. A thread that loses a race gets
         * the winner's entry back, so every caller sees the same site or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link is replayed as the same LinkageError instance every time, so retrying does
         * not link again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and returns a call site whose target
         * type equals that requested type. Errors pass through, and any other throwable is wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A mismatch here would otherwise
                // surface later as a confusing failure inside invokeExact.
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
         * Requires a bootstrap with at least two parameters, the first being Lookup. It invokes
         * the bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts the result to that class.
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
         * Maps a reflective exception to a LinkageError. A LinkageError cause is reused as is.
         * Otherwise the subtype follows the exception kind, IncompatibleClassChangeError is the
         * default, and the cause is kept.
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
         * This uses the same erased-cast rethrow as sneakyThrow. Getters write throw pass(e) so
         * the compiler accepts the branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
