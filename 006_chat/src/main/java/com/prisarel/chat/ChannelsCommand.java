/*
 * Implements a chat command that, for a chat user only, sends a header line, the number of players
 * that user ignores, one line per ignored player with name (or a fallback text) and UUID, and a
 * footer line. All message text is obtained through the decodeSite helpers, each of which lazily
 * links a CallSite of type (int, long) to String and caches it in its own CallSiteLinkage slot.
 * The static initializer must finish first: it sizes both string tables and fills encodedStrings,
 * which a() later decodes and decrypts on first use. The constructor uses two decoded strings for
 * the command name and prefix.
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelsCommand extends ChatBaseHelper<nChat> {
    /**
     * Each int and long constant here is computed at class initialization with Integer.reverse,
     * Long.reverse or a shift pair; Java uses only the low five bits of an int shift distance, so
     * x >>> n | x << -n is a rotation, e.g. for n = 130 the distances become 2 and 30, and ~n + 1
     * equals -n.
     */
    private static int zeroBits = Integer.reverse(0);
    private static int mask1 = (-1 >>> 155 | -1 << ~155 + 1) & ~0;
    private static long hashSeedA = Long.reverse(-2708487072897621642L);
    private static int minIntValue = (Integer.MIN_VALUE >>> 63 | Integer.MIN_VALUE << ~63 + 1) & ~0;
    private static long keyPartB = Long.reverse(-2708487072897621642L);
    private static int emptyArgCount = (0 >>> 80 | 0 << ~80 + 1) & ~0;
    private static int zeroCount = (1 >>> 255 | 1 << -255) & ~0;
    private static long hashSeedB = Long.reverse(7667806468564001142L);
    private static long maskHigh = Long.reverse(-5764607523034234880L);
    private static int bitMaskB = Integer.reverse(-1073741824);
    private static long keyPartC = Long.reverse(-2708487072897621642L);
    private static int offsetB = (16 >>> 130 | 16 << -130) & ~0;
    private static long keyPartA = Long.reverse(7667806468564001142L);
    private static long hashSeedC = Long.reverse(-5764607523034234880L);
    private static int bitMaskC = Integer.reverse(-1610612736);
    private static long keyPartF = Long.reverse(7667806468564001142L);
    private static long keyPartK = Long.reverse(-5764607523034234880L);
    private static int countMask = 3 >>> 223 | 3 << ~223 + 1;
    private static int flagMask = (-1 >>> 173 | -1 << ~173 + 1) & ~0;
    private static long keyPartL = Long.reverse(-2708487072897621642L);
    private static int sizeLimit = 229376 >>> 111 | 229376 << -111;
    private static long keyPartI = Long.reverse(7667806468564001142L);
    private static long keyPartJ = Long.reverse(-5764607523034234880L);
    private static int bitFlag = Integer.reverse(268435456);
    private static long keyPartE = Long.reverse(7667806468564001142L);
    private static long maskD = Long.reverse(-5764607523034234880L);
    private static int shiftA = 18 >>> 33 | 18 << ~33 + 1;
    private static int allOnes = Integer.reverse(-1);
    private static long keyPartG = Long.reverse(-2708487072897621642L);
    private static int offsetMask = (160 >>> 132 | 160 << -132) & ~0;
    private static long keyPartH = Long.reverse(7667806468564001142L);
    private static long keyPartD = Long.reverse(-5764607523034234880L);
    private static int offsetA = 704 >>> 134 | 704 << -134;
    private static int maskF = -1 >>> 192 | -1 << -192;
    private static long maskE = Long.reverse(-2708487072897621642L);
    private static int cacheSize = Integer.reverse(805306368);
    private static int stringCount = (-2147483647 >>> 61 | -2147483647 << -61) & ~0;
    /**
     * Assigned only inside getMessages, before the key bytes for the cipher are derived from it.
     */
    private static long decryptKey;
    /**
     * Cache of decrypted strings, indexed like encodedStrings; a null entry means that index has
     * not been decrypted yet.
     */
    private static String[] decodedStrings2;
    /**
     * Base64 texts written by getMessages and read by a() at the same index.
     */
    private static String[] encodedStrings;

    static {
        // Both arrays must exist before getMessages writes into encodedStrings and before any
        // decode call reaches a(); Java runs this block before the constructor, so the name and
        // prefix lookups there see filled tables.
        decodedStrings2 = new String[cacheSize];
        encodedStrings = new String[stringCount];
        getMessages();
    }

    // Links each string call site to the static decryptor named "a".
    private static Object bootstrap2(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found method to the call site's type, so every invokeExact through
            // this site must use exactly (int, long) returning String.
            return new MutableCallSite(lookup.findStatic(ChannelsCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ByteStringDecoder.restore("",(byte) 62, 70), ChannelsCommand.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // The failure message includes the requested name and type so a broken link can be
            // traced to its site.
            throw new RuntimeException(ByteStringCodecTwelve.reveal("",(byte) 62, 69) + name + StringDecoder19Helper6.unwrap("",(byte) 62, 67) + type.toString(), exception);
        }
    }

    @Override
    protected void execute(CommandSender2 commandSender, String label, String[] args) {

        // Only ChatUser senders can have an ignore list; anyone else gets the players-only
        // message, formatted with an argument array of length emptyArgCount.
        if (!(commandSender instanceof ChatUser)) {
            commandSender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[emptyArgCount]));
            return;
        }
        // Only the values of this map are used below; its keys are never read, and map.size()
        // supplies the count on the next lines.
        Map<?, PlayerIdentity> map = MoneyCharge.requireInstance((ChatUser) commandSender).getSettings().getIgnoredPlayers();
        commandSender.sendMessage(decodeSite0(zeroCount, hashSeedB ^ maskHigh));
        // The count is placed between two decoded text pieces on one line.
        commandSender.sendMessage(decodeSite1(bitMaskB, keyPartC) + map.size() + decodeSite2(offsetB, keyPartA ^ hashSeedC));
        for (PlayerIdentity identity : map.values()) {
            String nickname = identity.getName();
            // A player identity may have no stored name, so a decoded fallback text is shown in
            // its place.
            if (nickname == null) {
                nickname = decodeSite3(bitMaskC, keyPartF ^ keyPartK);
            }
            // Each player line joins four decoded pieces with the name and the UUID text, in which
            // every occurrence of one decoded substring is replaced by another.
            commandSender.sendMessage(decodeSite4(countMask & flagMask, keyPartL) + nickname + decodeSite5(sizeLimit, keyPartI ^ keyPartJ) + identity.getUuid().toString().replace(decodeSite6(bitFlag, keyPartE ^ maskD), decodeSite7(shiftA & allOnes, keyPartG)) + decodeSite8(offsetMask, keyPartH ^ keyPartD));

        }
        // The footer is sent even when the map is empty, so an empty list still shows header, a
        // count and footer.
        commandSender.sendMessage(decodeSite9(offsetA & maskF, maskE));

    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is mixed with two constants before use; getMessages applies the same
        // 0x644E8D9C526665EL constant to its own key.
        key = key ^ 0xDL ^ 0x644E8D9C526665EL;
        if (decodedStrings2[index] == null) {
            Cipher cipher;
            SecretKeyFactory intValue;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                intValue = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoderA.decode("",(byte) 111, 65));
            }
            // The key bytes are taken big-endian: byte 0 is the top eight bits, and for byte i the
            // value is shifted left by i * 8 then right by 56, so for i = 1 bits 55 to 48 are
            // kept.
            byte[] keyBytes = new byte[8];
            int i = 0;
            keyBytes[i] = (byte) (key >>> 56);
            for (i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // The IV is eight zero bytes, so the output depends only on the key and the stored
            // text.
            cipher.init(Cipher.DECRYPT_MODE, intValue.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The stored text is Base64-decoded, decrypted, read as UTF-8 and cached; a decryption
            // failure throws one of the declared exceptions and leaves the slot null, so a later
            // call retries.
            decodedStrings2[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings2[index];

    }

    public ChannelsCommand() {

        // The superclass receives a decoded string, which relies on the static tables already
        // being filled.
        super(decodeSite10(zeroBits & mask1, hashSeedA));
        silent();
        // The prefix is also a decoded string, fetched through its own call site slot.
        setPrefix(decodeSite11(minIntValue, keyPartB));

    }

    // Fills the table of encrypted strings.
    private static void getMessages() {

        try {
            // The key bytes below come from this value XORed with the same constant that a() uses.
            decryptKey = 7963715161181754966L;
            long key2 = decryptKey ^ 0x644E8D9C526665EL;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory intValue = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Same big-endian byte extraction as in a(): byte j is bits 63 - 8j down to 56 - 8j of
            // key2.
            byte[] keyBytes = new byte[8];
            int j = 0;
            keyBytes[j] = (byte) (key2 >>> 56);
            for (j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (key2 << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, intValue.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            // With passes at 1 the loop body runs once, for i = 0.
            for (int i = 0; i < passes; i++) {
                switch (i) {
                    case 0:
                        // Each slot gets the Base64 text that a() later decodes and decrypts at
                        // the same index.
                        encodedStrings[0] = ByteStringCodecSix.unpack("",(byte) 32, 68);
                        encodedStrings[1] = StringDecoderK.unpack("",(byte) 32, 68);
                        encodedStrings[2] = StringDecoderA.unpack("",(byte) 32, 68);
                        encodedStrings[3] = StringDecoderA2.decode("",(byte) 32, 65);
                        encodedStrings[4] = StringDecoderI.reveal("",(byte) 32, 69);
                        encodedStrings[5] = ChatTextDecoderEight.decode("",(byte) 32, 65);
                        encodedStrings[6] = StringDecoder5.unpack("",(byte) 32, 68);
                        encodedStrings[7] = StringDecoderH2.restore("",(byte) 32, 70);
                        encodedStrings[8] = ChannelTextDecoder.decode("",(byte) 32, 65);
                        encodedStrings[9] = StringDecoderA2.unmask("",(byte) 32, 66);
                        encodedStrings[10] = ByteStringCodecTwelve.restore("",(byte) 32, 70);
                        encodedStrings[11] = StringDecoderF.unpack("",(byte) 32, 68);
                        break;
                    case 1:
                        encodedStrings[0] = UtilStrings.unmask("",(byte) 32, 66);
                        encodedStrings[1] = StringDecoder5.decode("",(byte) 32, 65);
                        encodedStrings[2] = ByteStringCodecNine.unpack("",(byte) 32, 68);
                        encodedStrings[3] = ByteStringCodecSix.unwrap("",(byte) 32, 67);
                        encodedStrings[4] = CipherErrorTextCodec.unpack("",(byte) 32, 68);
                        encodedStrings[5] = StringDecoderF.restore("",(byte) 32, 70);
                        encodedStrings[6] = StringDecoder5.unpack("",(byte) 32, 68);
                        encodedStrings[7] = StringDecoderH3.decode("",(byte) 32, 65);
                        encodedStrings[8] = StringDecryptorE.unwrap("",(byte) 32, 67);
                        encodedStrings[9] = StringDecoderA2.unpack("",(byte) 32, 68);
                        encodedStrings[10] = ChannelTextDecoder.unwrap("",(byte) 32, 67);
                        encodedStrings[11] = ChatTextDecoderTen.reveal("",(byte) 32, 69);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderH.reveal("",(byte) 32, 69);
                        break;
                    case 4:
                        encodedStrings[0] = ModeStrings.unwrap("",(byte) 32, 67);
                        break;
                }
            }

        } catch (Throwable exception) {
            // Any Throwable, checked or not, leaves unchanged; thrown from the static initializer,
            // a non-Error is wrapped by Java in ExceptionInInitializerError and the class cannot
            // be used.
            throw rethrow(exception);
        }

    }

    /**
     * The cast to T is unchecked after erasure, so the original throwable is thrown as is; the
     * RuntimeException return type lets callers write throw rethrow(e) although it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
    
    /**
     * Slot 0 holds this site; the first call links it, later calls reuse the stored CallSite or
     * rethrow the stored error.
     */
    private static String decodeSite0(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // site() calls the bootstrap handle with a lookup, a name and the (int, long) to
                // String type, and checks the result before it is stored.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // instead of linking again.
                linkage = CallSiteLinkage.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the static types to match the target exactly: an int and a long
            // in, and the String cast as the return type.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, including checked ones, without a throws
            // clause.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap method handle shared by all decode sites, so the lookup runs at
     * most once per successful store.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(ChannelsCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                // A reflective failure is turned into the matching LinkageError so it can be kept
                // in the slot like other link errors.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(1, null, failure);
            }
        }
        // After a failed lookup, get() throws the stored error on this and every later call.
        return (MethodHandle) linkage.get();
    }

    /**
     * Same parameter shape as bootstrap2: a lookup, a name and a method type, returning Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class});
    }

    /**
     * Every decode site must have this type; site() compares the linked target against it.
     */
    private static MethodType decodeSiteType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class,long.class});
    }

    /**
     * Sites after the first use slot N + 1 for decodeSiteN, since slot 1 is taken by the bootstrap
     * handle.
     */
    private static String decodeSite1(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite2(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite3(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(4, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite4(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite5(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite6(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite7(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(8, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeSite8(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(9, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10; supplies the footer text sent by execute.
     */
    private static String decodeSite9(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(10, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11; supplies the name passed to the superclass constructor.
     */
    private static String decodeSite10(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(11, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12, the last of the 13 slots; supplies the command prefix.
     */
    private static String decodeSite11(int arg0, long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError failure) {
                linkage = CallSiteLinkage.keep(12, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Immutable record for one slot holding either a linked value or the error from linking it.
     */
    private static final class CallSiteLinkage {
        /**
         * Thirteen slots: 0 for decodeSite0, 1 for the bootstrap handle and 2 to 12 for
         * decodeSite1 to decodeSite11.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot, so when two threads link the same
            // site the first record wins and both return it from cells.get.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the MethodType, after the lookup and the name, and the linked target
         * must have exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error failure) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError, matching how a failed bootstrap is reported.
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is; otherwise the exception kind
         * picks the error type, e.g. NoSuchMethodException becomes NoSuchMethodError with the same
         * message, and its cause is the original exception when that has none.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) return (LinkageError) failure.getCause();
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Same unchecked cast as rethrow: the throwable leaves unchanged, and the return type only
         * lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
