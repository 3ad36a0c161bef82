/*
 * Resolves, once during class initialization, the reflective handles needed to reach a player's
 * server-side connection object and send a packet through it, plus a method on Bukkit's Sound that
 * takes one String. The static block decrypts class and member names from a 21-entry string table
 * and passes them to findClass, resolveClassOr and FieldResolver. It stores the results in public
 * static fields; each @Nullable field is left null when a class earlier in its chain was not
 * found. sendPacket then walks from the player to its handle via getHandleMethod, then through
 * playerConnectionField, and, depending on ServerVersion, through networkManagerField, and invokes
 * sendPacketMethod on the last object reached. Every decrypted name comes from a decryptSiteN
 * method, which links its call site once, caches it in CallSiteLinkage and calls it with (index,
 * key); a(int, long) decrypts encodedStrings[index] and caches the result in decodedStrings.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * All shown members are static, and everything they resolve is fixed once the static block
 * finishes. A failure thrown from that block surfaces as ExceptionInInitializerError, and the
 * class then cannot be used.
 */
public class SoundMethodResolver {
    private static long loadFailureSuffixKey;
    private static int packetNameIndex;
    private static int craftPlayerNameSlot;
    private static long connectionNameKeyMask;
    /**
     * Cache of decrypted strings, parallel to encodedStrings and sized 21. A null slot means that
     * entry has not yet been decrypted by a(int, long).
     */
    private static String[] decodedStrings;
    private static long entityPlayerNameKey;
    private static int connectionAltNameSlot;
    private static long connectionTypeFilterKey;
    private static int handleNameCount;
    private static int handleThirdNameSlot;
    private static long handleThirdNameKeyMask;
    private static int missingConnectionMessageIndex;
    private static long connectionNameKey;
    private static int connectionArgumentSlot;
    @Nullable
    public static final Method sendPacketMethod;
    private static int sendPacketParameterCount;
    @Nullable
    public static final Method getHandleMethod;
    private static int missingNetworkManagerMessageMask;
    private static long soundMethodNameKey;
    private static int getHandleNameIndex;
    private static long missingNetworkManagerMessageKey;
    @Nullable
    public static Field networkManagerField;
    private static long nullPacketMessageKey;
    private static int lookupStart;
    private static int nullPacketMessageMask;
    @Nullable
    public static final Class<?> playerClass;
    private static int connectionTypeFilterIndex;
    private static int packetAltNameSlot;
    private static int connectionAltNameIndex;
    private static long craftPlayerNameKey;
    private static int connectionNameIndex;
    private static int networkManagerArgumentSlot;
    private static long entityPlayerNameKeyMask;
    private static int sendPacketParameterSlot;
    private static int getHandleNameMask;
    /**
     * Derived to 21, the same count as decodedStringCount, so every index from 0 to 20 is valid in
     * both arrays.
     */
    private static int encodedStringCount;
    private static long connectionAltNameKey;
    private static int handleAltNameSlot;
    private static long loadFailureSuffixKeyMask;
    private static int networkManagerNameIndex;
    private static int playerClassNameIndex;
    private static int handleNameIndex;
    private static int missingNetworkManagerMessageIndex;
    private static int firstNameSlot;
    private static long packetNameKeyMask;
    private static int handleThirdNameIndex;
    private static int lookupExtraCount;
    private static int networkManagerFieldIndex;
    private static int decodedStringCount;
    private static long packetAltNameKeyMask;
    /**
     * Assigned inside initStringTable rather than in the block of derived values, so it is set
     * only when the table is built.
     */
    private static long keySeed;
    private static int packetNameSlot;
    private static int getHandleParameterCount;
    @Nullable
    public static final Field playerConnectionField;
    private static int craftPlayerNameIndex;
    private static int entityPlayerNameCount;
    private static long packetNameKey;
    private static int connectionAltNameMask;
    private static long loadFailurePrefixKey;
    private static int soundParameterSlot;
    private static int playerClassAltNameSlot;
    private static int getHandleArgumentCount;
    @Nullable
    public static final Class<?> playerHandleClass;
    private static long getHandleNameKey;
    private static long playerClassAltNameKey;
    private static int networkManagerNameCount;
    private static int connectionNameSlot;
    private static int handleAltNameIndex;
    private static long handleThirdNameKey;
    private static int connectionArgumentCount;
    private static int networkManagerArgumentCount;
    private static int loadFailureSuffixIndex;
    private static int handleNameSlot;
    private static int resolveStart;
    private static int playerClassAltNameIndex;
    @Nullable
    public static final Class<?> craftPlayerClass;
    private static long loadFailurePrefixKeyMask;
    private static int packetNameCount;
    private static int missingNameValue;
    @Nullable
    public static final Class<?> entityPlayerClass;
    private static int networkManagerNameSlot;
    private static int playerClassNameSlot;
    private static long networkManagerNameKey;
    private static long handleNameKeyMask;
    private static int craftPlayerNameCount;
    public static final Method soundMethod;
    private static int playerConnectionFieldIndex;
    private static int soundMethodNameIndex;
    private static long packetAltNameKey;
    private static int nullPacketMessageIndex;
    private static long missingConnectionMessageKey;
    /**
     * Ciphertext strings filled by initStringTable. a(int, long) Base64-decodes and decrypts them
     * on demand.
     */
    private static String[] encodedStrings;
    @Nullable
    public static final Class<?> connectionClass;
    private static long handleNameKey;
    private static long loadFailureNameLabelKey;
    private static int playerClassNameCount;
    private static int playerClassAltNameMask;
    private static int connectionNameCount;
    private static int loadFailureNameLabelIndex;
    private static int soundParameterCount;
    private static int entityPlayerNameIndex;
    private static long handleAltNameKey;
    /**
     * The only field with an initializer. It runs in textual order before the static block, and
     * Integer.reverse(0) gives 0, the string-table entry used as the prefix of load-failure
     * messages.
     */
    private static int loadFailurePrefixIndex = Integer.reverse(0);
    private static int packetAltNameIndex;
    private static long playerClassNameKey;
    private static int entityPlayerNameSlot;

    static {
        // Array sizes, slots, string indices and decryption keys used below
        loadFailurePrefixKey = Long.reverse(-5064240113727342721L);
        // Every key that is paired with a mask is passed to its decryptSite as key ^ mask. Keys
        // without a mask are passed as they are.
        loadFailurePrefixKeyMask = Long.reverse(-1297036692682702848L);
        // Integer.reverse moves bit 31 to bit 0, so MIN_VALUE becomes 1. In the same way,
        // 1073741824 (bit 30) becomes 2, as used two lines down.
        loadFailureNameLabelIndex = Integer.reverse(Integer.MIN_VALUE);
        loadFailureNameLabelKey = Long.reverse(6320859744265271167L);
        // The a >>> n | a << -n form is a right rotation by n & 31, because int shift distances
        // use only the low five bits. Here every value is 0, so the result is 0.
        firstNameSlot = (0 >>> 155 | 0 << -155) & ~0;
        missingNameValue = Integer.reverse(0);
        loadFailureSuffixIndex = Integer.reverse(1073741824);
        loadFailureSuffixKey = Long.reverse(-5064240113727342721L);
        loadFailureSuffixKeyMask = Long.reverse(-1297036692682702848L);
        // resolveStart, lookupStart and lookupExtraCount all come out as 0, so findClass scans
        // every name and passes an empty extra-names array.
        resolveStart = 0 >>> 59 | 0 << -59;
        lookupStart = Integer.reverse(0);
        lookupExtraCount = 0 >>> 161 | 0 << -161;
        getHandleArgumentCount = Integer.reverse(0);
        // Rotation by 84 & 31 = 20: 3145728 >>> 20 = 3, while 3145728 << 12 overflows to 0, so the
        // index is 3. The mask that follows is -1, which leaves the index unchanged when ANDed.
        nullPacketMessageIndex = (3145728 >>> 84 | 3145728 << -84) & ~0;
        nullPacketMessageMask = (-1 >>> 47 | -1 << -47) & ~0;
        nullPacketMessageKey = Long.reverse(6320859744265271167L);
        // Bit 29 is reversed to bit 2, so the index is 4. The next line rotates 655360 right by
        // 209 & 31 = 17, which gives 5.
        missingConnectionMessageIndex = Integer.reverse(536870912);
        missingConnectionMessageKey = Long.reverse(6320859744265271167L);
        missingNetworkManagerMessageIndex = 655360 >>> 209 | 655360 << -209;
        missingNetworkManagerMessageMask = Integer.reverse(-1);
        missingNetworkManagerMessageKey = Long.reverse(6320859744265271167L);
        // ~171 + 1 is -171. 2048 >>> (171 & 31 = 11) is 1, and the left part overflows to 0, so
        // sendPacket builds a one-element argument array, with the packet at slot 0.
        networkManagerArgumentCount = 2048 >>> 171 | 2048 << ~171 + 1;
        networkManagerArgumentSlot = Integer.reverse(0);
        connectionArgumentCount = 32 >>> 133 | 32 << -133;
        connectionArgumentSlot = Integer.reverse(0);
        // 48 >>> (99 & 31 = 3) = 6: the string-table entry used to filter the handle's field types
        // when falling back to find connectionClass.
        connectionTypeFilterIndex = 48 >>> 99 | 48 << ~99 + 1;
        connectionTypeFilterKey = Long.reverse(6320859744265271167L);
        // -1476395008 is 0xA8000000; reversing bits 31, 29 and 27 gives 1 + 4 + 16 = 21. The next
        // line rotates 0x8000000A right by 31, which gives 20 | 1 = 21 for encodedStringCount.
        decodedStringCount = Integer.reverse(-1476395008);
        encodedStringCount = (-2147483638 >>> 127 | -2147483638 << -127) & ~0;
        // Two candidate names, at slots 0 and 1, with table indices 896 >>> 7 = 7 and
        // reverse(2^28) = 8.
        playerClassNameCount = Integer.reverse(1073741824);
        playerClassNameSlot = Integer.reverse(0);
        playerClassNameIndex = 896 >>> 231 | 896 << -231;
        playerClassNameKey = Long.reverse(6320859744265271167L);
        playerClassAltNameSlot = 134217728 >>> 251 | 134217728 << ~251 + 1;
        playerClassAltNameIndex = Integer.reverse(268435456);
        playerClassAltNameMask = (-1 >>> 192 | -1 << -192) & ~0;
        playerClassAltNameKey = Long.reverse(6320859744265271167L);
        // Single-name arrays: the entity-player name is index 589824 >>> 16 = 9 and the
        // craft-player name is 320 >>> 5 = 10.
        entityPlayerNameCount = 65536 >>> 208 | 65536 << -208;
        entityPlayerNameSlot = 0 >>> 113 | 0 << -113;
        entityPlayerNameIndex = (589824 >>> 80 | 589824 << ~80 + 1) & ~0;
        entityPlayerNameKey = Long.reverse(-5064240113727342721L);
        entityPlayerNameKeyMask = Long.reverse(-1297036692682702848L);
        craftPlayerNameCount = Integer.reverse(Integer.MIN_VALUE);
        craftPlayerNameSlot = Integer.reverse(0);
        craftPlayerNameIndex = 320 >>> 229 | 320 << -229;
        craftPlayerNameKey = Long.reverse(6320859744265271167L);
        // 0xC0000002 rotated right by 30 gives 3 | 8 = 11, the getHandle method name. It is looked
        // up with a zero-length parameter array.
        getHandleNameIndex = (-1073741822 >>> 94 | -1073741822 << -94) & ~0;
        getHandleNameMask = (-1 >>> 145 | -1 << -145) & ~0;
        getHandleNameKey = Long.reverse(6320859744265271167L);
        getHandleParameterCount = (0 >>> 56 | 0 << -56) & ~0;
        // Three handle names: slot 0 holds index 6 << 1 = 12, slot 1 holds reverse(0xB0000000) =
        // 13, and slot 2 holds reverse(0x70000000) = 14.
        handleNameCount = Integer.reverse(-1073741824);
        handleNameSlot = 0 >>> 161 | 0 << ~161 + 1;
        handleNameIndex = 6 >>> 31 | 6 << ~31 + 1;
        handleNameKey = Long.reverse(-5064240113727342721L);
        handleNameKeyMask = Long.reverse(-1297036692682702848L);
        handleAltNameSlot = Integer.reverse(Integer.MIN_VALUE);
        handleAltNameIndex = Integer.reverse(-1342177280);
        handleAltNameKey = Long.reverse(6320859744265271167L);
        handleThirdNameSlot = (268435456 >>> 155 | 268435456 << -155) & ~0;
        handleThirdNameIndex = Integer.reverse(1879048192);
        handleThirdNameKey = Long.reverse(-5064240113727342721L);
        handleThirdNameKeyMask = Long.reverse(-1297036692682702848L);
        // Two connection names at slots 0 and 1, with indices reverse(0xF0000000) = 15 and
        // reverse(2^27) = 16.
        connectionNameCount = Integer.reverse(1073741824);
        connectionNameSlot = Integer.reverse(0);
        connectionNameIndex = Integer.reverse(-268435456);
        connectionNameKey = Long.reverse(-5064240113727342721L);
        connectionNameKeyMask = Long.reverse(-1297036692682702848L);
        connectionAltNameSlot = (4 >>> 2 | 4 << ~2 + 1) & ~0;
        connectionAltNameIndex = Integer.reverse(134217728);
        connectionAltNameMask = -1 >>> 251 | -1 << -251;
        connectionAltNameKey = Long.reverse(6320859744265271167L);
        playerConnectionFieldIndex = 0 >>> 227 | 0 << -227;
        // One network-manager name at index reverse(0x88000000) = 17. Its field is then searched
        // at position 0 of connectionClass.
        networkManagerNameCount = Integer.reverse(Integer.MIN_VALUE);
        networkManagerNameSlot = 0 >>> 82 | 0 << ~82 + 1;
        networkManagerNameIndex = Integer.reverse(-2013265920);
        networkManagerNameKey = Long.reverse(6320859744265271167L);
        networkManagerFieldIndex = 0 >>> 154 | 0 << ~154 + 1;
        // 32768 >>> 14 = 2 packet names, at indices reverse(0x48000000) = 18 and
        // reverse(0xC8000000) = 19.
        packetNameCount = 32768 >>> 46 | 32768 << -46;
        packetNameSlot = 0 >>> 2 | 0 << ~2 + 1;
        packetNameIndex = Integer.reverse(1207959552);
        packetNameKey = Long.reverse(-5064240113727342721L);
        packetNameKeyMask = Long.reverse(-1297036692682702848L);
        packetAltNameSlot = Integer.reverse(Integer.MIN_VALUE);
        packetAltNameIndex = Integer.reverse(-939524096);
        packetAltNameKey = Long.reverse(-5064240113727342721L);
        packetAltNameKeyMask = Long.reverse(-1297036692682702848L);
        sendPacketParameterCount = Integer.reverse(Integer.MIN_VALUE);
        sendPacketParameterSlot = (0 >>> 201 | 0 << -201) & ~0;
        // 0x40000001 rotated right by 28 gives 4 | 16 = 20, the Sound method name. It takes a
        // single String parameter (soundParameterCount 1).
        soundMethodNameIndex = 1073741825 >>> 188 | 1073741825 << -188;
        soundMethodNameKey = Long.reverse(6320859744265271167L);
        soundParameterCount = (Integer.MIN_VALUE >>> 223 | Integer.MIN_VALUE << -223) & ~0;
        soundParameterSlot = (0 >>> 64 | 0 << -64) & ~0;
        // Both arrays must exist, and initStringTable must have run, before the first decryptSite
        // call, because a(int, long) indexes both of them. Indices 0 to 2 are used by load-failure
        // messages, 3 to 5 by sendPacket errors, 6 by the field filter and 7 to 20 by names.
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        initStringTable();
        String[] playerClassNames = new String[playerClassNameCount];
        // findClass tries the names in array order, so slot 0 takes priority over slot 1.
        playerClassNames[playerClassNameSlot] = decryptSite0(playerClassNameIndex, playerClassNameKey);
        playerClassNames[playerClassAltNameSlot] = decryptSite1(playerClassAltNameIndex & playerClassAltNameMask,
                playerClassAltNameKey);
        playerClass = findClass(playerClassNames);
        String[] entityPlayerNames = new String[entityPlayerNameCount];
        entityPlayerNames[entityPlayerNameSlot] = decryptSite2(entityPlayerNameIndex,
                entityPlayerNameKey ^ entityPlayerNameKeyMask);
        entityPlayerClass = findClass(entityPlayerNames);
        String[] craftPlayerNames = new String[craftPlayerNameCount];
        craftPlayerNames[craftPlayerNameSlot] = decryptSite3(craftPlayerNameIndex, craftPlayerNameKey);
        craftPlayerClass = findClass(craftPlayerNames);
        // When craftPlayerClass is null this stays null, and so does everything later that depends
        // on it, except where a lookup by name succeeds on its own.
        getHandleMethod = craftPlayerClass != null
                ? FieldResolver.findMethod(craftPlayerClass,
                        decryptSite4(getHandleNameIndex & getHandleNameMask, getHandleNameKey),
                        new Class[getHandleParameterCount])
                : null;
        String[] handleNames = new String[handleNameCount];
        handleNames[handleNameSlot] = decryptSite5(handleNameIndex, handleNameKey ^ handleNameKeyMask);
        handleNames[handleAltNameSlot] = decryptSite6(handleAltNameIndex, handleAltNameKey);
        handleNames[handleThirdNameSlot] = decryptSite7(handleThirdNameIndex, handleThirdNameKey ^ handleThirdNameKeyMask);
        // The fallback runs only if none of the three names resolves. If it returns null,
        // resolveClassOr returns null rather than throwing; only an exception thrown by the
        // callable becomes a RuntimeException.
        playerHandleClass = resolveClassOr(new Callable<Class<?>>() {
            @Override
            public Class<?> call() {
                return getHandleMethod != null ? getHandleMethod.getReturnType() : null;
            }
        }, handleNames);
        String[] connectionNames = new String[connectionNameCount];
        connectionNames[connectionNameSlot] = decryptSite9(connectionNameIndex, connectionNameKey ^ connectionNameKeyMask);
        connectionNames[connectionAltNameSlot] = decryptSite10(connectionAltNameIndex & connectionAltNameMask,
                connectionAltNameKey);
        // In the fallback, decryptSite8 is evaluated once per declared field. The linked call site
        // and the decrypted entry 6 are both cached, so only the first call does real work.
        connectionClass = resolveClassOr(new Callable<Class<?>>() {
            @Override
            public Class<?> call() {
                // Falls back to the first field type of the handle whose simple name matches
                return playerHandleClass != null ? (Class) Arrays.stream(playerHandleClass.getDeclaredFields()).map(Field::getType).filter(type -> type.getSimpleName().contains(decryptSite8(connectionTypeFilterIndex, connectionTypeFilterKey))).findFirst().orElse(null) : null;
            }
        }, connectionNames);
        // Requires both classes; FieldResolver.findField picks the field of that type at position
        // playerConnectionFieldIndex, which is 0.
        playerConnectionField = playerHandleClass != null && connectionClass != null
                ? FieldResolver.findField(playerHandleClass, connectionClass, playerConnectionFieldIndex)
                : null;
        // The class on which the send method is searched: the network-manager class on newer
        // servers, and the connection class otherwise. This must match the object that sendPacket
        // invokes the method on.
        Class sendTarget;
        // The same version test guards sendPacket. Both places must agree, or sendPacket would
        // read a field or invoke a method on the wrong kind of object.
        if (ServerVersion.current().isAtLeast(ServerVersion.threshold) && connectionClass != null) {
            String[] networkManagerNames = new String[networkManagerNameCount];
            networkManagerNames[networkManagerNameSlot] = decryptSite11(networkManagerNameIndex, networkManagerNameKey);
            Class networkManagerClass = findClass(networkManagerNames);
            // networkManagerClass may be null here if findClass found no match. The value it
            // returns is used directly as sendTarget.
            networkManagerField = FieldResolver.findField(connectionClass, networkManagerClass, networkManagerFieldIndex);
            sendTarget = networkManagerClass;
        } else {
            // Below the threshold the connection object itself is the receiver, so there is no
            // intermediate field to resolve.
            networkManagerField = null;
            sendTarget = connectionClass;
        }
        String[] packetNames = new String[packetNameCount];
        packetNames[packetNameSlot] = decryptSite12(packetNameIndex, packetNameKey ^ packetNameKeyMask);
        packetNames[packetAltNameSlot] = decryptSite13(packetAltNameIndex, packetAltNameKey ^ packetAltNameKeyMask);
        Class packetClass = findClass(packetNames);
        Method method;
        // If either class is missing, sendPacketMethod stays null. sendPacket does not test it
        // before invoking.
        if (packetClass != null && sendTarget != null) {
            Class returnType = void.class;
            Class[] parameterTypes = new Class[sendPacketParameterCount];
            parameterTypes[sendPacketParameterSlot] = packetClass;
            // Passes a null name, so the method is chosen by its void return type and its single
            // packetClass parameter instead of by name.
            method = FieldResolver.findMethodReturning(sendTarget, null, returnType, parameterTypes);
        } else {
            method = null;
        }
        sendPacketMethod = method;
        Class soundClass = Sound.class;
        String soundMethodName = decryptSite14(soundMethodNameIndex, soundMethodNameKey);
        Class[] soundParameters = new Class[soundParameterCount];
        soundParameters[soundParameterSlot] = String.class;
        soundMethod = FieldResolver.findMethod(soundClass, soundMethodName, soundParameters);
    }

    private static void initStringTable() {
        // code = keySeed ^ 0x594a00cb74980502L. It is the same constant that a(int, long) XORs
        // into its per-entry key.
        keySeed = -76842886373827171L;
        long code = keySeed ^ 0x594a00cb74980502L;

        try {
            // The cipher and key factory are chosen by the decoded arguments. The key factory must
            // accept a DESKeySpec built from 8 bytes.
            Cipher ciph = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits code into 8 big-endian bytes: byte i is (code << 8i) >>> 56. For example,
            // code 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (code >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (code << i * 8 >>> 56);
            }

            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            byte[] iv = new byte[8];
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is 8 bytes.
            ciph.init(2, secretKey, ivSpec);
            // With count 1 the loop visits only ix 0, so the case 0 branch is the one that fills
            // encodedStrings[0] to [20].
            int count = 1;

            for (int ix = 0; ix < count; ++ix) {
                switch (ix) {
                    case 0:
                        // Each entry comes from a helper class called with the shown arguments.
                        // The slot number is the index that the matching decryptSite call later
                        // passes to a(int, long).
                        encodedStrings[0] = AlphaStrings.unmask("", (byte) 126, 67);
                        encodedStrings[1] = BravoStrings.decode("", (byte) 126, 68);
                        encodedStrings[2] = CharlieStrings.unpack("", (byte) 126, 65);
                        encodedStrings[3] = DeltaStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[4] = EchoStrings.decode("", (byte) 126, 68);
                        encodedStrings[5] = DeltaStrings.reveal("", (byte) 126, 70);
                        encodedStrings[6] = FoxtrotStrings.reveal("", (byte) 126, 70);
                        encodedStrings[7] = GolfStrings.decode("", (byte) 126, 68);
                        encodedStrings[8] = HotelStrings.unpack("", (byte) 126, 65);
                        encodedStrings[9] = IndiaStrings.decrypt("", (byte) 126, 69);
                        encodedStrings[10] = JulietStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[11] = KiloStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[12] = LimaStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[13] = LimaStrings.unpack("", (byte) 126, 65);
                        encodedStrings[14] = MikeStrings.decrypt("", (byte) 126, 69);
                        encodedStrings[15] = HotelStrings.reveal("", (byte) 126, 70);
                        encodedStrings[16] = NovemberStrings.decrypt("", (byte) 126, 69);
                        encodedStrings[17] = OscarStrings.unmask("", (byte) 126, 67);
                        encodedStrings[18] = PapaStrings.decode("", (byte) 126, 68);
                        encodedStrings[19] = QuebecStrings.unmask("", (byte) 126, 67);
                        encodedStrings[20] = RomeoStrings.unwrap("", (byte) 126, 66);
                        break;
                    case 1:
                        encodedStrings[0] = NovemberStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[1] = JulietStrings.unpack("", (byte) 126, 65);
                        encodedStrings[2] = EchoStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[3] = AlphaStrings.decode("", (byte) 126, 68);
                        encodedStrings[4] = SierraStrings.unmask("", (byte) 126, 67);
                        encodedStrings[5] = TangoStrings.unmask("", (byte) 126, 67);
                        encodedStrings[6] = OscarStrings.decode("", (byte) 126, 68);
                        encodedStrings[7] = UniformStrings.reveal("", (byte) 126, 70);
                        encodedStrings[8] = OscarStrings.unmask("", (byte) 126, 67);
                        encodedStrings[9] = MikeStrings.unpack("", (byte) 126, 65);
                        encodedStrings[10] = JulietStrings.unmask("", (byte) 126, 67);
                        encodedStrings[11] = AlphaStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[12] = MikeStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[13] = OscarStrings.unmask("", (byte) 126, 67);
                        encodedStrings[14] = HotelStrings.decode("", (byte) 126, 68);
                        encodedStrings[15] = VictorStrings.unwrap("", (byte) 126, 66);
                        encodedStrings[16] = EchoStrings.decrypt("", (byte) 126, 69);
                        encodedStrings[17] = WhiskeyStrings.decrypt("", (byte) 126, 69);
                        encodedStrings[18] = TangoStrings.unpack("", (byte) 126, 65);
                        encodedStrings[19] = MikeStrings.decrypt("", (byte) 126, 69);
                        encodedStrings[20] = DescriptorStrings.reveal("", (byte) 126, 70);
                        break;
                    case 2:
                        encodedStrings[0] = KiloStrings.decode("", (byte) 126, 68);
                        break;
                    case 4:
                        encodedStrings[0] = KiloStrings.unpack("", (byte) 126, 65);
                }
            }

        } catch (Throwable thrown) {
            // rethrow lets any Throwable, including checked crypto exceptions, leave this method
            // undeclared. When called from the static block, it becomes an
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Calling any static method forces class initialization, so the first call to this empty
     * method runs the static block if it has not already run.
     */
    public static void noOp() {
    }

    /**
     * The checks run in a fixed order: packet, then connection field, then network-manager field.
     * The first failing check throws an IllegalArgumentException whose message is string 3, 4 or
     * 5. IllegalAccessException comes from the reflective Field.get calls.
     */
    public static void sendPacket(Player player, Object packet) throws IllegalAccessException {
        if (packet == null) {
            throw new IllegalArgumentException(decryptSite15(nullPacketMessageIndex & nullPacketMessageMask, nullPacketMessageKey));
        } else if (playerConnectionField == null) {
            throw new IllegalArgumentException(decryptSite16(missingConnectionMessageIndex, missingConnectionMessageKey));
        } else if (networkManagerField == null && ServerVersion.current().isAtLeast(ServerVersion.threshold)) {
            throw new IllegalArgumentException(decryptSite17(missingNetworkManagerMessageIndex & missingNetworkManagerMessageMask,
                    missingNetworkManagerMessageKey));
        } else {
            // A null handle, meaning getHandleMethod was not resolved or returned null, makes the
            // call a silent no-op instead of an error.
            Object playerHandle = getPlayerHandle(player);
            if (playerHandle == null) {
                return;
            }

            Object playerConnection = playerConnectionField.get(playerHandle);
            // Newer servers go one step further, from connection to network manager, and invoke
            // sendPacketMethod there. This mirrors the sendTarget choice made in the static block.
            if (ServerVersion.current().isAtLeast(ServerVersion.threshold)) {
                Object networkManager = networkManagerField.get(playerConnection);
                // One-element array holding only the packet, matching the single packetClass
                // parameter used when sendPacketMethod was looked up.
                Object[] arguments = new Object[networkManagerArgumentCount];
                arguments[networkManagerArgumentSlot] = packet;
                FieldResolver.invoke(sendPacketMethod, networkManager, arguments);
            } else {
                Object[] arguments = new Object[connectionArgumentCount];
                arguments[connectionArgumentSlot] = packet;
                FieldResolver.invoke(sendPacketMethod, playerConnection, arguments);
            }

        }
    }

    /**
     * A class found by name always wins. The callable is consulted only when every name fails, and
     * its result, null included, is returned as is.
     */
    public static Class<?> resolveClassOr(Callable<Class<?>> classCallable, String... names) {
        Class<?> clazz = findClass(names);
        if (clazz != null) {
            return clazz;
        } else {
            try {
                return (Class) classCallable.call();
            } catch (Exception e) {
                // Message = string 0 + (string 1 + names[0], or the Integer 0 when names is empty)
                // + string 2. names[0] is the form rewritten by PlaceholderResolver, because
                // findClass overwrote the array. For example, an empty names array gives prefix +
                // "0" + suffix.
                throw new RuntimeException(decryptSite18(loadFailurePrefixIndex, loadFailurePrefixKey ^ loadFailurePrefixKeyMask)
                        + (names.length > 0 ? decryptSite19(loadFailureNameLabelIndex, loadFailureNameLabelKey) + names[firstNameSlot]
                        : Integer.valueOf(missingNameValue))
                        + decryptSite20(loadFailureSuffixIndex, loadFailureSuffixKey ^ loadFailureSuffixKeyMask), e);
            }
        }
    }

    // Looked up by name from bootstrapMethod; decrypts and caches encodedStrings[index]
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-entry key is key ^ 0x77 ^ the same constant that initStringTable uses. Callers
        // with a mask have already XORed it in.
        long code = key ^ 0x77L ^ 0x594a00cb74980502L;
        // Each index is decrypted at most once while its slot stays filled. Later calls return the
        // cached string directly.
        if (decodedStrings[index] == null) {
            Cipher obj;
            SecretKeyFactory keyFactory;
            try {
                obj = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Only the cipher and key-factory lookups are caught here. Key-spec, padding and
                // block-size failures propagate as the checked exceptions declared on this method.
                throw new RuntimeException(LimaStrings.decrypt("", (byte) 25, 69));
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian split as in initStringTable: byte i is (code << 8i) >>> 56.
            keyBytes[0] = (byte) (code >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (code << i * 8 >>> 56);
            }

            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            byte[] iv = new byte[8];
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Mode 2 is Cipher.DECRYPT_MODE, with an 8-byte IV.
            obj.init(2, secretKey, ivSpec);
            // Decoding order matters: Base64 text to bytes, then decryption, then UTF-8 bytes to a
            // String. A malformed entry throws IllegalArgumentException from the decoder before
            // any decryption happens.
            decodedStrings[index] = new String(obj.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    // Bootstrap for the string call sites; binds them to a(int, long)
    private static Object bootstrapMethod(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by the name built from the one-byte array and
            // the descriptor from YankeeStrings, adapts it with asType to the requested type, and
            // wraps it in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(SoundMethodResolver.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(YankeeStrings.unwrap("", (byte) 82, 66), SoundMethodResolver.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is rethrown with the call-site name and type in the
            // message, chained to the original exception.
            throw new RuntimeException(DescriptorStrings.unwrap("", (byte) 82, 66) + name + ZuluStrings.decode("", (byte) 82, 68) + type.toString(), e);
        }
    }

    /**
     * Returns the first candidate that ReflectionUtil.findFirstClass resolves, or null when none
     * does or the array is empty.
     */
    @Nullable
    public static Class<?> findClass(String... names) {

        // Rewrites the caller's array in place, so callers see the placeholder-resolved names
        // afterwards. Each name is then passed through PlaceholderResolver.resolve a second time
        // in the lookup loop.
        for (int i = resolveStart; i < names.length; ++i) {
            names[i] = PlaceholderResolver.resolve(names[i]);
        }

        String[] candidates = names;
        int length = candidates.length;
        for (int i = lookupStart; i < length; ++i) {
            String name = candidates[i];
            try {
                Class<?> clazz;
                // lookupExtraCount is 0, so only the single resolved name is offered, with an
                // empty array of extra names.
                if ((clazz = ReflectionUtil.findFirstClass(PlaceholderResolver.resolve(name), new String[lookupExtraCount])) != null) {
                    return clazz;
                }
            } catch (Throwable e) {
                // A failure on one candidate is printed and skipped, so later names are still
                // tried.
                e.printStackTrace();
            }
        }

        return null;
    }

    @Nullable
    public static Object getPlayerHandle(Player player) {
        // getHandleArgumentCount is 0, so the method is invoked with an empty argument array on
        // the given player.
        return getHandleMethod != null ? FieldResolver.invoke(getHandleMethod, player, new Object[getHandleArgumentCount]) : null;
    }

    /**
     * The unchecked cast lets callers write "throw rethrow(x)". T is inferred as RuntimeException,
     * so checked exceptions escape without being declared, and the throw statement tells the
     * compiler the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Linked string call site using cell 0. The static block calls it with table index 7, the
     * first player-class name. On a race, keep returns whichever linkage was stored first.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // linkSite calls the bootstrap with (lookup, name, type) and confirms that the
                // returned CallSite's target type equals stringSiteType. This is what makes the
                // invokeExact below match exactly.
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(0, out, null);
            } catch (LinkageError e) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // through get() without retrying.
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            // invokeExact requires the call shape (int, long) -> String to match the target type
            // exactly. That was checked once, at link time.
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target throws, checked or not, without wrapping it.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 1, which is shared by every decryptSite method. It resolves a static method of
     * this class whose type is bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                Object out = MethodHandles.lookup().findStatic(SoundMethodResolver.class, "", bootstrapType());
                linkage = CallSiteLinkage.keep(1, out, null);
            } catch (ReflectiveOperationException e) {
                // A reflective lookup failure is converted into the matching LinkageError before
                // it is cached, so get() always throws an Error.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }

        return (MethodHandle)linkage.get();
    }

    /**
     * (Lookup, String, MethodType) -> Object, the same shape that bootstrapMethod declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * (int, long) -> String, the shape of a(int, long) and of every decryptSite method.
     */
    private static MethodType stringSiteType() {
        Class<?>[] types = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Same pattern as decryptSite0, but uses cell 2. It is called with index 8, the second
     * player-class name; each decryptSiteN uses cell N + 1.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(2, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3. Called with index 9 and a masked key, to find entityPlayerClass.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(3, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4. Called with index 10, to find craftPlayerClass.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(4, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5. Called with index 11, the method name for getHandleMethod.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(5, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Called with index 12 and a masked key, the first handle-class name.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(6, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Called with index 13, the second handle-class name.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(7, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Called with index 14 and a masked key, the third handle-class name.
     */
    private static String decryptSite7(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(8, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Called with index 6 from the connectionClass fallback, once per declared field of
     * the handle class.
     */
    private static String decryptSite8(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(9, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Called with index 15 and a masked key, the first connection-class name.
     */
    private static String decryptSite9(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(10, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11. Called with index 16, the second connection-class name.
     */
    private static String decryptSite10(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(11, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Called with index 17, the network-manager class name, and only on servers at or
     * above the threshold.
     */
    private static String decryptSite11(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(12, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13. Called with index 18 and a masked key, the first packet-class name.
     */
    private static String decryptSite12(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(13, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(13, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14. Called with index 19 and a masked key, the second packet-class name.
     */
    private static String decryptSite13(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(14, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(14, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 15. Called with index 20, the name of the Sound method.
     */
    private static String decryptSite14(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(15, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(15, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Called with index 3 from sendPacket, for the null-packet message.
     */
    private static String decryptSite15(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(16, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(16, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17. Called with index 4 from sendPacket, for the missing-connection-field message.
     */
    private static String decryptSite16(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(17, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(17, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 18. Called with index 5 from sendPacket, for the missing-network-manager-field message.
     */
    private static String decryptSite17(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(18, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(18, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19. Called with index 0 by resolveClassOr, for the message prefix.
     */
    private static String decryptSite18(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(19, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(19, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 20. Called with index 1 by resolveClassOr, for the label placed before the first name;
     * it is skipped when names is empty.
     */
    private static String decryptSite19(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(20, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(20, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 21, the last of the 22 cells. Called with index 2 by resolveClassOr, for the message
     * suffix.
     */
    private static String decryptSite20(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                Object out = CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                linkage = CallSiteLinkage.keep(21, out, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(21, null, e);
            }
        }

        try {
            MethodHandle target = ((CallSite)linkage.get()).getTarget();
            return (String)target.invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily linked call sites and their linkage errors, one cell per site
    private static final class CallSiteLinkage {
        /**
         * 22 slots: cell 1 holds the bootstrap handle, and cells 0 and 2 to 21 hold one call site
         * each for the 21 decryptSite methods.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(22);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs an entry into an empty cell, and the stored entry is then
         * returned. If two threads race, both continue with the first result, success or error.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Exactly one of value and error is expected to be set. A stored error is thrown again on
         * every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Errors from the bootstrap pass through unchanged. Any other Throwable, including the
         * ClassCastException and WrongMethodTypeException raised here, is wrapped in
         * BootstrapMethodError.
         */
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object out = bootstrap.invokeWithArguments(arguments);
                if (!(out instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    MethodHandle target = ((CallSite)out).getTarget();
                    // arguments[2] is the requested MethodType. A mismatch here would otherwise
                    // surface later as a failed invokeExact.
                    if (!target.type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return out;
                    }
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is Lookup. It invokes the
         * bootstrap and passes the result through an identity handle of type arguments[2], which
         * casts it to that type.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                } else if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    MethodHandle idy = MethodHandles.identity((Class)arguments[2]);
                    return idy.invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Prefers an existing LinkageError cause. Otherwise it picks the closest Error type:
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError out = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    out = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    out = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    out = new NoSuchFieldError(thrown.getMessage());
                }

                // Chains the underlying cause when there is one, and otherwise the reflective
                // exception itself, so the original failure stays visible in the trace.
                out.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (LinkageError)out;
            }
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow method. Because the declared return is
         * RuntimeException, callers can write "throw pass(x)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
