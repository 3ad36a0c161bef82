/*
 * Implements a chat command with two outcomes. A ChatUser sender gets a header, a count line, one
 * line per member with name and UUID, and a footer, all drawn from the member map returned by
 * MessageHashCache.forUser(...).getData().getMembers(). Any other recipient gets the PLAYERS_ONLY
 * message instead. Every other message text in execute, plus the command name and permission,
 * comes from a stringSite method. Each of these links a CallSite once through bootstrapHandle and
 * bootstrap, caches it in a CallSiteLinkage cell, and invokes its target with an int and a long.
 * The static initializer computes those arguments, sizes the two 12-slot string tables and fills
 * the encoded one through initStrings, while a(int, long) turns an encoded entry into text with a
 * DES key built from its long argument.
 */
package com.prisarel.chat;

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
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatListCommand extends ChatCommandBase<nChat> {

    /**
     * Most int and long fields below are set once in the static block and read only as arguments
     * to the stringSite methods, sometimes combined with & or ^ at the call; cacheSize and
     * tableSize instead size the two string arrays, and keyLongN is set in initStrings.
     */
    private static int keyMaskA;
    private static int cacheSize;
    private static int keyShiftA;
    private static long keyLongA;
    private static long keyLongB;
    private static int keyMaskB;
    private static long keyLongC;
    private static long keyLongD;
    private static long keyLongE;
    private static int limitC;
    private static int sendCount;
    private static int offsetD;
    private static long keyLongF;
    private static long keyLongG;
    private static long keyLongH;
    private static int keyMaskC;
    private static long keyLongI;
    private static int bitMaskJ;
    private static int keyMaskD;
    private static int tableSize;
    private static int bitMaskM;
    private static int bitMaskU;
    private static long keyLongJ;
    private static int limitX;
    private static long keyLongK;
    private static int keyMaskE;
    /**
     * Shifting zero either way gives zero, so offsetE is 0; it is the int passed to stringSite10
     * for the command name.
     */
    private static int offsetE = 0 >>> 44 | 0 << -44;
    private static long keyLongL;
    private static long keyLongM;
    private static long keyLongN;
    /**
     * Decrypted texts by index, filled lazily by a(int, long); a null slot means that index has
     * not been decrypted yet.
     */
    private static String[] cachedStrings;
    private static long keyLongO;
    private static long keyLongP;
    private static int keyMaskF;
    private static int offsetAm;
    private static int offsetR;
    private static long keyLongQ;
    /**
     * Base64 ciphertexts written by initStrings and read by a(int, long) at the same index; both
     * arrays have 12 slots, so only indices 0 to 11 are valid and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] encodedStrings;

    @Override
    protected void execute(ChatRecipient u, String arg1, String[] args) {
        // Only a ChatUser has a member list to show; anyone else gets PLAYERS_ONLY formatted with
        // a zero-length argument array, because sendCount is 0, and nothing more is sent.
        if (!(u instanceof ChatUser)) {
            u.sendMessage(ChatMessages.PLAYERS_ONLY.format(new Object[sendCount]));
            return;
        }
        // The map is fetched once, so the count line and the loop both reflect the same map
        // object; values are cast unchecked to ChannelMember, so any other value type fails with
        // ClassCastException inside the loop.
        Map recipients = MessageHashCache.forUser((ChatUser) u).getData().getMembers();
        // bitMaskJ & bitMaskM is 2 & -1, which is 2: Integer.reverse moves bit 30 of 1073741824
        // down to bit 1, and reversing -1 leaves -1.
        u.sendMessage(stringSite0(bitMaskJ & bitMaskM, keyLongQ));
        // An empty map still prints this line with 0 and then skips the loop, so the footer
        // follows directly.
        u.sendMessage(stringSite1(offsetR, keyLongP) + recipients.size() + stringSite2(bitMaskU, keyLongB));
        for (ChannelMember member : (Collection<ChannelMember>) recipients.values()) {
            String playerName = member.getName();
            // Without this fallback, string concatenation would put the word null into the line.
            if (playerName == null) playerName = stringSite3(limitX, keyLongD ^ keyLongA);
            // Each member line is name, a separator, the UUID text with every occurrence of one
            // string replaced by another through String.replace, and a trailer; getUuid() must not
            // return null or toString throws NullPointerException.
            u.sendMessage(stringSite4(offsetD, keyLongL ^ keyLongK) + playerName + stringSite5(keyMaskA & keyMaskD, keyLongE) + member.getUuid().toString().replace(stringSite6(offsetAm & keyMaskB, keyLongJ), stringSite7(keyMaskE, keyLongO ^ keyLongF)) + stringSite8(keyShiftA, keyLongC ^ keyLongH));
        }
        // The footer is sent only after every member line, closing the listing.
        u.sendMessage(stringSite9(keyMaskC & keyMaskF, keyLongM));
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int index, long keySeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // k is keySeed XOR 1 XOR a fixed 64-bit constant, so flipping any bit of keySeed flips the
        // same bit of k and thereby the matching key byte.
        long k = keySeed;
        k ^= 1L;
        k ^= 0x8D1C96E4568D6A31L;
        // Key setup and decryption happen only on the first request for an index; later calls
        // return the cached text and ignore the seed they pass.
        if (cachedStrings[index] == null) {
            Cipher c;
            SecretKeyFactory skf;
            try {
                c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory surfaces as an unchecked
                // RuntimeException whose message comes from FormatStringDecoderE.B.
                throw new RuntimeException(FormatStringDecoderE.B("", (byte) 123, 66));
            }
            byte[] btp = new byte[8];
            // btp holds k in big-endian order, starting with bits 63 to 56 in btp[0].
            btp[0] = (byte) (k >>> 56);
            // Shifting left by 8*i drops the i higher bytes and >>> 56 keeps the next one, so k =
            // 0x0102030405060708 yields the bytes 01 02 03 04 05 06 07 08.
            for (int i = 1; i < 8; i++) btp[i] = (byte) (k << (i * 8) >>> 56);
            // DESKeySpec reads the 8 bytes of btp as the key, and the cipher is set to decrypt
            // with an 8-byte IV of zeros.
            c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(btp)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8; if decoding or
            // doFinal throws, the slot stays null, so a later call tries again.
            cachedStrings[index] = new String(c.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return cachedStrings[index];
    }

    static {
        // Long.reverse mirrors all 64 bits, so equal literals give equal fields; keyLongI,
        // keyLongG, keyLongQ and the others reversed from the same literal all hold one value.
        keyLongI = Long.reverse(8945661464125752036L);
        // x >>> n | x << (~n + 1) is a right rotation by n mod 32, since ~n + 1 equals -n; here 84
        // mod 32 is 20, so 1048576 (bit 20) rotates to 1 and the left shift by 12 overflows to 0.
        limitC = 1048576 >>> 84 | 1048576 << ~84 + 1;
        keyLongG = Long.reverse(8945661464125752036L);
        // Rotating 0 by any amount stays 0, which gives execute its zero-length PLAYERS_ONLY
        // argument array.
        sendCount = 0 >>> 179 | 0 << ~179 + 1;
        bitMaskJ = Integer.reverse(1073741824);
        bitMaskM = Integer.reverse(-1);
        keyLongQ = Long.reverse(8945661464125752036L);
        offsetR = (96 >>> 197 | 96 << -197) & ~0;
        keyLongP = Long.reverse(8945661464125752036L);
        bitMaskU = Integer.reverse(536870912);
        keyLongB = Long.reverse(8945661464125752036L);
        limitX = 81920 >>> 46 | 81920 << -46;
        keyLongD = Long.reverse(-277710572729023772L);
        // Reversing Long.MIN_VALUE moves bit 63 to bit 0, so keyLongA, keyLongK, keyLongF and
        // keyLongH are each 1, and XORing one into another field at a call flips only its lowest
        // bit.
        keyLongA = Long.reverse(Long.MIN_VALUE);
        offsetD = (24 >>> 226 | 24 << -226) & ~0;
        keyLongL = Long.reverse(-277710572729023772L);
        keyLongK = Long.reverse(Long.MIN_VALUE);
        keyMaskA = Integer.reverse(-536870912);
        // Rotating -1 leaves every bit set, so keyMaskD, keyMaskB and keyMaskF are -1 and each &
        // they join returns the other operand unchanged.
        keyMaskD = (-1 >>> 56 | -1 << ~56 + 1) & ~0;
        keyLongE = Long.reverse(8945661464125752036L);
        offsetAm = 32768 >>> 108 | 32768 << -108;
        keyMaskB = (-1 >>> 146 | -1 << ~146 + 1) & ~0;
        keyLongJ = Long.reverse(8945661464125752036L);
        keyMaskE = Integer.reverse(-1879048192);
        keyLongO = Long.reverse(-277710572729023772L);
        keyLongF = Long.reverse(Long.MIN_VALUE);
        keyShiftA = -1610612736 >>> 60 | -1610612736 << -60;
        keyLongC = Long.reverse(-277710572729023772L);
        keyLongH = Long.reverse(Long.MIN_VALUE);
        keyMaskC = Integer.reverse(-805306368);
        keyMaskF = -1 >>> 185 | -1 << ~185 + 1;
        keyLongM = Long.reverse(8945661464125752036L);
        // 6144 >>> 9 is 12 and 6144 << 23 overflows to 0, so cacheSize is 12; tableSize rotates
        // 393216 right by 143 mod 32 = 15, likewise giving 12.
        cacheSize = (6144 >>> 9 | 6144 << ~9 + 1) & ~0;
        tableSize = (393216 >>> 143 | 393216 << -143) & ~0;
        // The arrays are allocated before initStrings, which writes encodedStrings[0..11] and
        // would hit a NullPointerException if it ran first.
        cachedStrings = new String[cacheSize];
        encodedStrings = new String[tableSize];
        initStrings();
    }

    // Fills the table of encoded strings that a(int, long) decrypts on demand.
    private static void initStrings() {
        // Any throwable, checked ones included, is rethrown unchanged through sneakyThrow; since
        // this runs from the static block, a non-Error surfaces as ExceptionInInitializerError
        // when the class is first initialized.
        try {
            keyLongN = 2829307684081804351L;
            // k is derived with the same constant XOR that a(int, long) applies, and the key bytes
            // below are laid out the same big-endian way.
            long k = keyLongN ^ 0x8D1C96E4568D6A31L;
            Cipher c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] btp = new byte[8];
            btp[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) btp[i] = (byte) (k << (i * 8) >>> 56);
            c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(btp)), new IvParameterSpec(new byte[8]));
            // With passes set to 1 the loop body runs exactly once, with pass 0, which fills
            // indices 0 to 11.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each entry comes from a static helper called with an empty string, the
                        // byte 30 and a small int; a(int, long) Base64-decodes whatever these
                        // return.
                        encodedStrings[0] = FormatStringDecoderF.C("", (byte) 30, 67);
                        encodedStrings[1] = FormatStringDecoderH.F("", (byte) 30, 70);
                        encodedStrings[2] = StringCipherD.F("", (byte) 30, 70);
                        encodedStrings[3] = FormatStringDecoderG.B("", (byte) 30, 66);
                        encodedStrings[4] = StringDecoder15.E("", (byte) 30, 69);
                        encodedStrings[5] = FormatStringDecoderC.C("", (byte) 30, 67);
                        encodedStrings[6] = StringCipherF.E("", (byte) 30, 69);
                        encodedStrings[7] = StringCipherC.F("", (byte) 30, 70);
                        encodedStrings[8] = StringDecryptor.D("", (byte) 30, 68);
                        encodedStrings[9] = StringDecoder18.C("", (byte) 30, 67);
                        encodedStrings[10] = StringDecoder19.A("", (byte) 30, 65);
                        encodedStrings[11] = StringDecoder20.F("", (byte) 30, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringUnscrambler.A("", (byte) 30, 65);
                        encodedStrings[1] = StringUnmasker.A("", (byte) 30, 65);
                        encodedStrings[2] = FormatStringDecoderA.C("", (byte) 30, 67);
                        encodedStrings[3] = StringCipherD.E("", (byte) 30, 69);
                        encodedStrings[4] = StringCipherC.B("", (byte) 30, 66);
                        encodedStrings[5] = StringRestorer.D("", (byte) 30, 68);
                        encodedStrings[6] = StringDeobfuscator.B("", (byte) 30, 66);
                        encodedStrings[7] = StringDecoder14.B("", (byte) 30, 66);
                        encodedStrings[8] = StringDecoder15.F("", (byte) 30, 70);
                        encodedStrings[9] = StringDecipher.B("", (byte) 30, 66);
                        encodedStrings[10] = StringDecoder15.D("", (byte) 30, 68);
                        encodedStrings[11] = TextDecoder.B("", (byte) 30, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringCipherF.A("", (byte) 30, 65);
                        break;
                    case 4:
                        encodedStrings[0] = FormatStringDecoderF.A("", (byte) 30, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public ChatListCommand() {
        // The static initializer has finished before any constructor runs, so offsetE and keyLongI
        // are already set when the command name is built.
        super(stringSite10(offsetE, keyLongI));
        setup();
        // The permission text comes from stringSite11 with limitC, which the static block rotates
        // to 1.
        this.setPermission(stringSite11(limitC, keyLongG));
    }

    /**
     * Bootstrap of the (Lookup, String, MethodType) shape that bootstrapType describes: it finds a
     * static method of this class named by a one-byte string with a descriptor returned by
     * StringDecoder14.E, and wraps it in a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite;
        try {
            MethodHandle target = lookup.findStatic(ChatListCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.E("", (byte) 101, 69), ChatListCommand.class.getClassLoader()));
            // asType adapts the found handle to the requested call-site type and throws
            // WrongMethodTypeException if the types cannot be converted, which the catch below
            // wraps.
            callSite = new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            // The RuntimeException message includes the requested name and type, and the original
            // exception is kept as its cause.
            throw new RuntimeException(FormatStringDecoderD.D("", (byte) 101, 68) + name + FormatStringDecoderA.C("", (byte) 101, 67) + type.toString(), e);
        }
        return callSite;
    }

    /**
     * Every stringSite method follows this pattern with its own cell: stringSite0 uses cell 0 and
     * stringSiteN uses cell N+1 for N from 1 to 11. Each resolves its CallSite once and then
     * invokes its target.
     */
    private static String stringSite10(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(11);
        if (resolved == null) {
            try {
                // A LinkageError during linking is stored in place of a site, so every later call
                // rethrows that same error rather than linking again.
                resolved = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            // invokeExact demands exact static types, int and long in and String out through the
            // cast; stringSiteType describes that shape and CallSiteLinkage.site checks it before
            // the site is stored.
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    /**
     * Resolves the static bootstrap handle of type bootstrapType and memoizes it in cell 1; a
     * reflective failure becomes the matching LinkageError through CallSiteLinkage.failure and is
     * stored, so every use rethrows it.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandle handle;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(1);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatListCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                resolved = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(1, null, e);
            }
        }
        try {
            handle = (MethodHandle) resolved.get();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return handle;
    }

    /**
     * (Lookup, String, MethodType) returning Object is the usual bootstrap parameter list, and
     * CallSiteLinkage.site passes exactly these three arguments.
     */
    private static MethodType bootstrapType() {
        MethodType bootstrapType;
        Class[] arr = new Class[3];
        arr[0] = MethodHandles.Lookup.class;
        arr[1] = String.class;
        arr[2] = MethodType.class;
        bootstrapType = MethodType.methodType(Object.class, arr);
        return bootstrapType;
    }

    /**
     * (int, long) returning String: the type each stringSite call site is linked to and invoked
     * with.
     */
    private static MethodType stringSiteType() {
        Class[] arr = new Class[2];
        arr[0] = Integer.TYPE;
        arr[1] = Long.TYPE;
        return MethodType.methodType(String.class, arr);
    }

    /**
     * The cast to T is erased, so the throwable leaves as it is, checked or not; the declared
     * RuntimeException return only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String stringSite2(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(3);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite4(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(5);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite0(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(0);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite11(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(12);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite8(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(9);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite5(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(6);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite1(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(2);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite3(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(4);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite7(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(8);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite6(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(7);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    private static String stringSite9(int seedA, long seedB) {
        String result;
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(10);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                resolved = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            result = (String) ((CallSite) resolved.get()).getTarget().invokeExact(seedA, seedB);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    /**
     * One memoized resolution result per cell, holding either the resolved value or the
     * LinkageError that stopped its creation.
     */
    private static final class CallSiteLinkage {
        /**
         * 13 cells: index 1 for the bootstrap handle, and indices 0 and 2 to 12 for the twelve
         * stringSite call sites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object object, LinkageError error) {
            // compareAndSet installs only into an empty cell, so when threads race the first
            // stored result wins and every caller gets that one back, even if its own attempt
            // differed.
            cells.compareAndSet(index, null, new CallSiteLinkage(object, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is rethrown on every get, making a failed link final for that cell.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object result = handle.invokeWithArguments(arguments);
                if (result instanceof CallSite) {
                    // The result counts only if it is a CallSite whose target type equals
                    // arguments[2], the MethodType the caller passed.
                    if (((CallSite) result).getTarget().type().equals(arguments[2])) {
                        return result;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle whose first parameter is Lookup and that takes at least two
         * parameters. It then runs the result through an identity handle for the class in
         * arguments[2], which converts the value to that class or throws if it does not fit.
         */
        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = handle.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and any other kind becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                LinkageError linkageError = (LinkageError) exception.getCause();
                return linkageError;
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the original's cause when it has one, otherwise the
            // original exception itself.
            incompatibleClassChangeError.initCause(exception.getCause() == null ? exception : exception.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Uses the same erased-cast rethrow as sneakyThrow, so a Throwable from invokeExact or get
         * propagates without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
