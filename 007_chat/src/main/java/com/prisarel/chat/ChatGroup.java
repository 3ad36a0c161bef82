/*
 * Converts a chat group, made of an enabled flag, two more boolean flags and a set of SessionInfo
 * entries, to and from a JSON string with org.json. No JSON key name or log prefix is written as a
 * literal: each comes from a decodeKeyN helper that passes an (int index, long key) pair to a call
 * site linked once through bootstrapHandle. c is a bootstrap of that shape that binds a site to a,
 * which decrypts one Base64 entry of encodedStrings and caches the text in decodedStrings. The
 * static initializer must size both tables and run loadStrings before toJson or fromJson can
 * resolve a name. CallSiteLinkage keeps each linked site, or its linkage error, in one of 18
 * shared slots so later calls reuse it.
 */
package com.prisarel.chat;

import org.json.JSONArray;
import org.json.JSONException;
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
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances are plain mutable holders with public fields; the static fields only supply defaults
 * and the index and key pairs passed to the decodeKeyN helpers.
 */
public class ChatGroup {
    public boolean primaryFlag;
    private static int enabledHasIndex;
    private static long primaryGetMask;
    private static int primaryHasMask;
    private static int encodedCount;
    private static long primaryGetKey;
    private static int fallbackPrimaryGetIndex;
    private static String[] encodedStrings;
    /**
     * A HashSet, so entries are kept distinct by SessionInfo's equals and hashCode, and toJson
     * writes them in no fixed order.
     */
    public Set<SessionInfo> sessions;
    private static long sessionsWriteMask;
    private static long secondaryHasKey;
    private static int writeStart;
    private static long secondaryWriteKey;
    private static int secondaryWriteMask;
    private static long primaryWriteMask;
    private static long primaryHasKey;
    private static long sessionsHasMask;
    private static int secondaryWriteIndex;
    private static int secondaryGetIndex;
    private static long secondaryGetKey;
    public boolean secondaryFlag;
    private static long fallbackPrimaryHasKey;
    private static long fallbackPrimaryGetKey;
    private static long enabledGetKey;
    /**
     * Shift counts on an int use only their low five bits, so this is a rotation: 168 & 31 = 8 and
     * -168 & 31 = 24, so 256 >>> 8 = 1 and 256 << 24 overflows to 0, giving 1.
     */
    private static int enabledDefault = 256 >>> 168 | 256 << -168;
    private static long secondaryGetMask;
    private static long fallbackEnabledHasKey;
    private static long fallbackPrimaryHasMask;
    private static int sessionsHasIndex;
    private static int fallbackPrimaryHasIndex;
    private static int primaryWriteIndex;
    private static long sessionsGetMask;
    private static int enabledWriteIndex;
    private static long fallbackEnabledGetKey;
    private static long secondaryHasMask;
    private static long enabledWriteKey;
    private static int emptyArraySize;
    private static long primaryWriteKey;
    private static long enabledWriteMask;
    private static int errorIndex;
    private static String[] decodedStrings;
    private static int secondaryHasIndex;
    private static int fallbackEnabledGetIndex;
    private static long enabledHasKey;
    private static long keySeed;
    private static int primaryHasIndex;
    private static int sessionsGetIndex;
    private static long sessionsGetKey;
    private static long fallbackPrimaryGetMask;
    private static int readStart;
    private static int sessionsWriteIndex;
    private static int fallbackEnabledHasIndex;
    private static long sessionsHasKey;
    private static long errorKey;
    /**
     * Instance initializers run before the constructor body; enabledDefault is 1 as traced above,
     * so a new group starts enabled.
     */
    public boolean enabled = ChatGroup.enabledDefault != 0;
    private static int secondaryFlagDefault;
    /**
     * Reversing the bits of Integer.MIN_VALUE moves bit 31 to bit 0, giving 1, so primaryFlag
     * defaults to true in the constructor.
     */
    private static int primaryFlagDefault = Integer.reverse(Integer.MIN_VALUE);
    private static int enabledHasMask;
    private static int primaryGetIndex;
    private static long sessionsWriteKey;
    private static int enabledGetIndex;
    private static int decodedCount;

    static {
        // Zero rotated stays 0 and & ~0 keeps every bit, so secondaryFlag defaults to false.
        secondaryFlagDefault = (0 >>> 114 | 0 << -114) & ~0;
        enabledHasIndex = 0 >>> 235 | 0 << -235;
        // -1 rotated is still -1, so the & enabledHasMask in fromJson leaves the index unchanged;
        // primaryHasMask (the reverse of -1) and secondaryWriteMask are all ones as well.
        enabledHasMask = -1 >>> 187 | -1 << -187;
        // Each Key and Mask long feeds the long argument of a decodeKeyN call; where the code XORs
        // a key with a mask, only that combined value reaches a, so changing one field without the
        // other changes the key a builds.
        enabledHasKey = Long.reverse(5710493953514793592L);
        enabledGetIndex = Integer.reverse(Integer.MIN_VALUE);
        enabledGetKey = Long.reverse(5710493953514793592L);
        fallbackEnabledHasIndex = Integer.reverse(1073741824);
        fallbackEnabledHasKey = Long.reverse(5710493953514793592L);
        fallbackEnabledGetIndex = Integer.reverse(-1073741824);
        fallbackEnabledGetKey = Long.reverse(5710493953514793592L);
        primaryHasIndex = Integer.reverse(536870912);
        primaryHasMask = Integer.reverse(-1);
        primaryHasKey = Long.reverse(5710493953514793592L);
        primaryGetIndex = Integer.reverse(-1610612736);
        primaryGetKey = Long.reverse(9025143279259478648L);
        primaryGetMask = Long.reverse(3602879701896396800L);
        fallbackPrimaryHasIndex = 48 >>> 35 | 48 << -35;
        fallbackPrimaryHasKey = Long.reverse(9025143279259478648L);
        fallbackPrimaryHasMask = Long.reverse(3602879701896396800L);
        fallbackPrimaryGetIndex = Integer.reverse(-536870912);
        fallbackPrimaryGetKey = Long.reverse(9025143279259478648L);
        fallbackPrimaryGetMask = Long.reverse(3602879701896396800L);
        secondaryHasIndex = 8388608 >>> 148 | 8388608 << ~148 + 1;
        secondaryHasKey = Long.reverse(9025143279259478648L);
        secondaryHasMask = Long.reverse(3602879701896396800L);
        secondaryGetIndex = 18432 >>> 171 | 18432 << -171;
        secondaryGetKey = Long.reverse(9025143279259478648L);
        secondaryGetMask = Long.reverse(3602879701896396800L);
        sessionsHasIndex = Integer.reverse(1342177280);
        sessionsHasKey = Long.reverse(9025143279259478648L);
        sessionsHasMask = Long.reverse(3602879701896396800L);
        sessionsGetIndex = 11 >>> 0 | 11 << -0;
        sessionsGetKey = Long.reverse(9025143279259478648L);
        sessionsGetMask = Long.reverse(3602879701896396800L);
        // Zero rotated is 0, so the fromJson loop reads the sessions array from its first element.
        readStart = 0 >>> 37 | 0 << -37;
        errorIndex = 12582912 >>> 52 | 12582912 << -52;
        errorKey = Long.reverse(5710493953514793592L);
        enabledWriteIndex = 3407872 >>> 210 | 3407872 << -210;
        enabledWriteKey = Long.reverse(9025143279259478648L);
        enabledWriteMask = Long.reverse(3602879701896396800L);
        primaryWriteIndex = Integer.reverse(1879048192);
        primaryWriteKey = Long.reverse(9025143279259478648L);
        primaryWriteMask = Long.reverse(3602879701896396800L);
        secondaryWriteIndex = (245760 >>> 78 | 245760 << -78) & ~0;
        secondaryWriteMask = (-1 >>> 210 | -1 << ~210 + 1) & ~0;
        secondaryWriteKey = Long.reverse(5710493953514793592L);
        // Both are the reverse of 0, which is 0: toArray gets an empty array and allocates one of
        // the right size, and the toJson loop starts at element 0.
        emptyArraySize = Integer.reverse(0);
        writeStart = Integer.reverse(0);
        sessionsWriteIndex = 2 >>> 157 | 2 << -157;
        sessionsWriteKey = Long.reverse(9025143279259478648L);
        sessionsWriteMask = Long.reverse(3602879701896396800L);
        // These two counts size decodedStrings and encodedStrings; any index passed to a must be
        // below both or the array access throws.
        decodedCount = Integer.reverse(-2013265920);
        encodedCount = 1114112 >>> 16 | 1114112 << -16;
        // Both tables must exist before loadStrings writes into encodedStrings and before any a
        // call reads decodedStrings; running loadStrings first would throw a NullPointerException
        // during class initialization.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // A non-Error exception from loadStrings leaves this static initializer as
        // ExceptionInInitializerError, and later uses of the class then fail with
        // NoClassDefFoundError.
        loadStrings();
    }

    public ChatGroup() {
        primaryFlag = primaryFlagDefault != 0;
        secondaryFlag = secondaryFlagDefault != 0;
        // A fresh set per instance, so fromJson and callers can add sessions without touching
        // another group.
        sessions = new HashSet<>();
    }

    // Bootstrap for the dynamic call sites: binds them to the static string decoder "a".
    private static Object c(MethodHandles.Lookup
                                    lookup, String
                                    methodName, MethodType
                                    type) {
        // c takes (Lookup, String, MethodType) and returns Object, the shape given by
        // bootstrapType; asType(type) adapts the decoder handle to the site's type, so the
        // equality check in CallSiteLinkage.link passes.
        try {
            return new MutableCallSite(lookup.findStatic(ChatGroup.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringPool.decode("", (byte) 123, 65),
                            ChatGroup.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // Any lookup or descriptor failure becomes a RuntimeException naming the site and its
            // type; link then wraps it in a BootstrapMethodError because it is not an Error.
            throw new RuntimeException(StringBank.decode("", (byte) 123, 65) + methodName
                    + StringStore.reveal("", (byte) 123, 70) + type.toString(), exception);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long dynamic) throws
            InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The decryption key depends on the caller's long, so the same index decrypts differently
        // under a different dynamic value.
        long keyBits = dynamic ^ 0x4cL ^ 0xc1c1e8a8ab11d038L;
        // Only the first request for an index decrypts; this is not synchronized, so two threads
        // may both decrypt, and each stores an equal string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory is replaced by a RuntimeException
                // that carries no cause.
                throw new RuntimeException(StringVault.unmask("", (byte) 64, 67));
            }
            // Fills the eight bytes with keyBits in big-endian order: byte i is (keyBits << 8i)
            // >>> 56, so 0x0102030405060708 gives bytes 01 to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyBits << (i * 8) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key comes from a DESKeySpec over the eight bytes,
            // and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it and reads the result as UTF-8; a wrong
            // key or bad padding throws a declared checked exception, which the decodeKeyN helpers
            // pass on unchecked.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Writes the three flags and a sessions array under key names resolved at call time; the
     * result is a compact JSON string.
     */
    public String toJson() {
        JSONObject jSONObject = new JSONObject();
        // Each put uses its own decodeKeyN, so each key name is resolved through its own cached
        // call site; the first use of a site links it.
        jSONObject.put(decodeKey0(enabledWriteIndex, enabledWriteKey ^ enabledWriteMask), this.enabled);
        jSONObject.put(decodeKey1(primaryWriteIndex, primaryWriteKey ^ primaryWriteMask), this.primaryFlag);
        // The index is masked with all ones and so stays unchanged, and this long argument is
        // passed without any XOR.
        jSONObject.put(decodeKey2(secondaryWriteIndex & secondaryWriteMask, secondaryWriteKey), this.secondaryFlag);
        JSONArray jSONArray = new JSONArray();
        // With no sessions the loop is skipped, but the put below still writes an empty array, so
        // the key is always present.
        if (!this.sessions.isEmpty()) {
            // Copies the set to an array so it can be walked by index; the order comes from the
            // HashSet.
            SessionInfo[] sessionInfos = this.sessions.toArray(new SessionInfo[emptyArraySize]);
            int length = sessionInfos.length;
            for (int index = writeStart; index < length; index++) {
                // Each element is whatever SessionInfo.toJson returns for that session.
                jSONArray.put(sessionInfos[index].toJson());
            }
        }
        jSONObject.put(decodeKey3(sessionsWriteIndex, sessionsWriteKey ^ sessionsWriteMask), jSONArray);
        return jSONObject.toString();
    }

    // Fills the table of encrypted strings read by a(int, long).
    private static void loadStrings() {
        try {
            // The seed goes into a static field; keyBits is derived as in a but without the 0x4c
            // term.
            keySeed = 2186430426472381630L;
            long keyBits = keySeed ^ 0xc1c1e8a8ab11d038L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyBits << (i * 8) >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes at 1 the switch sees only i = 0, so slots 0 to 16 of encodedStrings come
            // from the case 0 calls.
            int passes = 1;
            for (int i = 0; i < passes; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = CallSiteStringTable.restore("", (byte) 85, 68);
                        encodedStrings[1] = StringCache.unmask("", (byte) 85, 67);
                        encodedStrings[2] = StringStore.reveal("", (byte) 85, 70);
                        encodedStrings[3] = StringShelf.decode("", (byte) 85, 65);
                        encodedStrings[4] = StringBundle.unpack("", (byte) 85, 66);
                        encodedStrings[5] = StringPool.expand("", (byte) 85, 69);
                        encodedStrings[6] = StringCache.decode("", (byte) 85, 65);
                        encodedStrings[7] = StringRack.unpack("", (byte) 85, 66);
                        encodedStrings[8] = StringChest.unpack("", (byte) 85, 66);
                        encodedStrings[9] = StringCrate.expand("", (byte) 85, 69);
                        encodedStrings[10] = StringDepot.reveal("", (byte) 85, 70);
                        encodedStrings[11] = StringArchive.decode("", (byte) 85, 65);
                        encodedStrings[12] = StringLedger.reveal("", (byte) 85, 70);
                        encodedStrings[13] = StringDepot.restore("", (byte) 85, 68);
                        encodedStrings[14] = StringCatalog.unpack("", (byte) 85, 66);
                        encodedStrings[15] = StringPool.unmask("", (byte) 85, 67);
                        encodedStrings[16] = StringRegistry.unpack("", (byte) 85, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringRack.unmask("", (byte) 85, 67);
                        encodedStrings[1] = CallSiteStringTable.unmask("", (byte) 85, 67);
                        encodedStrings[2] = StringVault.unpack("", (byte) 85, 66);
                        encodedStrings[3] = StringRepository.reveal("", (byte) 85, 70);
                        encodedStrings[4] = StringRepository.unpack("", (byte) 85, 66);
                        encodedStrings[5] = StringChest.restore("", (byte) 85, 68);
                        encodedStrings[6] = StringChest.reveal("", (byte) 85, 70);
                        encodedStrings[7] = StringReserve.unpack("", (byte) 85, 66);
                        encodedStrings[8] = StringCache.decode("", (byte) 85, 65);
                        encodedStrings[9] = StringPool.restore("", (byte) 85, 68);
                        encodedStrings[10] = StringSupply.restore("", (byte) 85, 68);
                        encodedStrings[11] = CallSiteStringTable.reveal("", (byte) 85, 70);
                        encodedStrings[12] = StringStock.unpack("", (byte) 85, 66);
                        encodedStrings[13] = StringHoard.decode("", (byte) 85, 65);
                        encodedStrings[14] = StringStock.reveal("", (byte) 85, 70);
                        encodedStrings[15] = CallSiteStringTable.unpack("", (byte) 85, 66);
                        encodedStrings[16] = StringArchive.reveal("", (byte) 85, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringRegistry.reveal("", (byte) 85, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringCrate.unmask("", (byte) 85, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable th) {
            // Rethrows the original throwable unchanged, checked or not, though loadStrings
            // declares nothing.
            throw rethrow(th);
        }
    }

    /**
     * Returns null only when org.json throws JSONException; fields whose keys are absent keep the
     * constructor defaults.
     */
    @Nullable
    public static ChatGroup fromJson(String str) {
        try {
            // Malformed text throws JSONException here and takes the logging branch.
            JSONObject jSONObject = new JSONObject(str);
            ChatGroup chatGroup = new ChatGroup();
            // The presence check and the read use separate call sites with separate index and key
            // fields; if their names differ, getBoolean throws and the whole parse returns null.
            // The second key is tried only when the first is absent, so the first wins when both
            // are present.
            if (jSONObject.has(decodeKey4(enabledHasIndex & enabledHasMask, enabledHasKey))) {
                // getBoolean throws JSONException when the value cannot be read as a boolean,
                // which also makes fromJson return null.
                chatGroup.enabled = jSONObject.getBoolean(decodeKey5(enabledGetIndex, enabledGetKey));
            } else if (jSONObject.has(decodeKey6(fallbackEnabledHasIndex, fallbackEnabledHasKey))) {
                chatGroup.enabled = jSONObject.getBoolean(decodeKey7(fallbackEnabledGetIndex, fallbackEnabledGetKey));
            }
            if (jSONObject.has(decodeKey8(primaryHasIndex & primaryHasMask, primaryHasKey))) {
                // Same first-then-second key rule as enabled, here with XORed key and mask pairs.
                chatGroup.primaryFlag = jSONObject.getBoolean(decodeKey9(primaryGetIndex, primaryGetKey ^ primaryGetMask));
            } else if (jSONObject.has(decodeKey10(fallbackPrimaryHasIndex, fallbackPrimaryHasKey ^ fallbackPrimaryHasMask))) {
                chatGroup.primaryFlag = jSONObject.getBoolean(decodeKey11(fallbackPrimaryGetIndex, fallbackPrimaryGetKey ^ fallbackPrimaryGetMask));
            }
            // secondaryFlag has just one key name; without it the field stays false.
            if (jSONObject.has(decodeKey12(secondaryHasIndex, secondaryHasKey ^ secondaryHasMask))) {
                chatGroup.secondaryFlag = jSONObject.getBoolean(decodeKey13(secondaryGetIndex, secondaryGetKey ^ secondaryGetMask));
            }
            if (jSONObject.has(decodeKey14(sessionsHasIndex, sessionsHasKey ^ sessionsHasMask))) {
                // A value that is not a JSON array throws JSONException, so the group is dropped
                // rather than filled in part.
                JSONArray jSONArray = jSONObject.getJSONArray(decodeKey15(sessionsGetIndex, sessionsGetKey ^ sessionsGetMask));
                for (int index = readStart; index < jSONArray.length(); index++) {
                    // An element that is not an object throws; entries equal under SessionInfo's
                    // equals merge into one set member.
                    chatGroup.sessions.add(SessionInfo.fromJson(jSONArray.getJSONObject(index)));
                }
            }
            return chatGroup;
        } catch (JSONException e) {
            // The log line is a resolved prefix followed by the raw input, then null is returned,
            // so callers must check for it.
            ChatLogger.log(decodeKey16(errorIndex, errorKey) + str);
            return null;
        }
    }

    /**
     * The cast to T is erased and not checked at run time, so the original throwable leaves as is;
     * the RuntimeException return type lets callers write throw, so the compiler sees that the
     * path ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws
            T {
        throw (T) th;
    }

    /**
     * Links its call site in cell 0 on first use and reuses it after; a LinkageError is cached in
     * the cell and rethrown by get on every later call, with no retry. invokeExact needs exactly
     * (int, long) arguments and the String cast, matching siteType.
     */
    private static String decodeKey0(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by every decodeKeyN; a ReflectiveOperationException
     * is turned into a LinkageError by toLinkageError and cached like any linkage failure.
     */
    private static MethodHandle
    bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(1, MethodHandles.lookup().findStatic(ChatGroup.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                callSiteLinkage = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(e));
            } catch (LinkageError e2) {
                callSiteLinkage = CallSiteLinkage.store(1, null, e2);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * Lookup, String and MethodType in, Object out, which is the signature of c.
     */
    private static MethodType bootstrapType() {
        Class<?>[] clsArr = new Class[3];
        clsArr[0] = MethodHandles.Lookup.class;
        clsArr[1] = String.class;
        clsArr[2] = MethodType.class;
        return MethodType.methodType(Object.class, clsArr);
    }

    /**
     * (int, long) to String; link compares each site's target type against it, and every
     * invokeExact call matches it through its argument types and String cast.
     */
    private static MethodType
    siteType() {
        Class<?>[] clsArr = new Class[2];
        clsArr[0] = Integer.TYPE;
        clsArr[1] = Long.TYPE;
        return MethodType.methodType(String.class, clsArr);
    }

    /**
     * decodeKey1 to decodeKey16 use cells 2 to 17 in order; together with cell 0 and the bootstrap
     * cell 1 they fill all 18 slots.
     */
    private static String
    decodeKey1(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * Resolves the secondaryFlag key name in toJson, through cell 3.
     */
    private static String
    decodeKey2(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * Resolves the sessions array key name in toJson, through cell 4.
     */
    private static String
    decodeKey3(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * Resolves the first enabled key for the presence check in fromJson, through cell 5.
     */
    private static String
    decodeKey4(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey5(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * Resolves the second enabled key for the presence check, through cell 7; the read of that key
     * goes through decodeKey7 in cell 8.
     */
    private static String
    decodeKey6(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey7(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(8, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey8(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(9, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey9(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(10, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey10(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(11, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey11(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(12, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey12(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(13);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(13, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey13(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(14);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(14, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * Resolves the sessions key for the presence check, through cell 15; the array itself is read
     * through decodeKey15 in cell 16.
     */
    private static String
    decodeKey14(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(15);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(15, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    private static String
    decodeKey15(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(16);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(16, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * Resolves the prefix of the parse error log line, through cell 17.
     */
    private static String
    decodeKey16(int v0, long v1) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(17);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.store(17, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSiteLinkage = CallSiteLinkage.store(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(v0, v1);
        } catch (Throwable th) {
            throw CallSiteLinkage.throwUnchecked(th);
        }
    }

    /**
     * One slot per call site or handle, holding either the linked object or the error from linking
     * it, so each is resolved at most once per class load.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object o, LinkageError e) {
            this.value = o;
            this.error = e;
        }

        static CallSiteLinkage store(int i, Object value, LinkageError error) {
            // compareAndSet fills only an empty slot; reading the slot back hands a thread that
            // lost the race the winner's entry, so all callers share one site.
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }

        Object get() {
            // A cached failure is thrown again on each use instead of linking again.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object
        link(MethodHandle bootstrap, Object... args) {
            try {
                Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodType type = ((CallSite) o).getTarget().type();
                // The site's target must already have the requested type, or invokeExact would
                // fail later; a mismatch is wrapped in a BootstrapMethodError.
                if (!type.equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return o;
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static Object
        constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError subclass,
         * IncompatibleClassChangeError unless a later check picks a more specific one.
         */
        static LinkageError toLinkageError(ReflectiveOperationException
                                                   reflectiveOperationException) {
            // A LinkageError cause is returned as it is, without the outer exception's message.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(reflectiveOperationException.getCause() == null
                    ? reflectiveOperationException
                    : reflectiveOperationException.getCause());
            return error;
        }

        /**
         * The same erased-cast rethrow as in ChatGroup.rethrow: decodeKeyN uses it to pass a's
         * checked crypto exceptions to callers of toJson and fromJson, whose JSONException catch
         * does not take them.
         */
        static <T extends Throwable> RuntimeException throwUnchecked(Throwable th) throws
                T {
            throw (T) th;
        }
    }
}
