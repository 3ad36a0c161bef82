/*
 * A chat command that, when run by a player, sends that player a header, a member count, one line
 * per member of the player's group with a name and a UUID string, and a footer. Every literal text
 * it shows comes from a table of Base64-encoded, DES-encrypted strings. The static initializer
 * sizes and fills that table before anything else runs. Each siteString method links, on first
 * use, a call site through bootstrap to a(int, long), which decrypts one entry and caches it.
 * CallSiteCache keeps each linked site, or its linkage error, in a shared atomic array so later
 * calls reuse it.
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

public class ChatListCommand extends ChatService<nChat> {

    /**
     * Passes table entry zeroIndex, decrypted with the XOR of two seeds, to the superclass, then
     * turns on async handling and sets the description from another entry. These calls run only
     * after the static initializer has filled the tables, so the lookups find their data.
     */
    public ChatListCommand() {
        super(siteString0(zeroIndex, seedH ^ seedQ));
        enableAsync();
        setDescription(siteString1(indexC, seedG));
    }

    @Override
    protected void perform(ChatTarget sender, String label, String[] args) {
        // Only a ChatPlayer2 can run this. Any other sender gets the formatted players-only
        // message with an empty argument array, since emptyArgCount is 0, and nothing else is
        // sent.
        if (!(sender instanceof ChatPlayer2)) {
            sender.sendMessage(MessageFormats.PLAYERS_ONLY.format(new Object[emptyArgCount]));
            return;
        }

        // The cast cannot fail because of the check above. The members map comes from the sender's
        // group as held by ChatCooldownManager, and its size and values drive all of the output
        // below.
        Map<String, PlayerProfile> users = ChatCooldownManager.get((ChatPlayer2) sender).getGroup().getMembers();
        sender.sendMessage(siteString2(indexK, seedA ^ seedJ));
        // The count line is two table strings around users.size(). For a group of three members
        // the number placed between them is 3.
        sender.sendMessage(siteString3(indexD, seedD) + users.size() + siteString4(indexF, seedO));

        // Members are listed in whatever order the returned map iterates its values.
        for (PlayerProfile profile : users.values()) {
            String name = profile.getName();
            // A profile without a name still gets a line, with a table string in place of the
            // name.
            if (name == null) {
                name = siteString5(indexJ, seedL);
            }
            // The UUID's string form has every occurrence of one table string replaced by another
            // before it is placed between the surrounding table strings.
            sender.sendMessage(siteString6(indexG, seedC) + name + siteString7(indexB, seedE ^ seedB) + profile.getUuid().toString().replace(siteString8(indexE, seedF ^ seedN), siteString9(indexH, seedI)) + siteString10(indexI, seedM));
        }

        sender.sendMessage(siteString11(indexA, seedK ^ seedP));
    }

    /**
     * Each seed field supplies the whole long passed to a siteString call, or one half of an XOR
     * pair. a() mixes it with its own constants to build that entry's key.
     */
    private static long seedA;

    private static long seedB;

    /**
     * Each index field selects one slot in encodedStrings and decodedStrings4. It must stay below
     * the 12 slots those arrays get.
     */
    private static int indexA;

    private static long seedC;

    private static int indexB;

    private static long seedD;

    private static long seedE;

    private static long seedF;

    /**
     * Size of the decryption cache decodedStrings4. It must cover every index passed to a().
     */
    private static int cacheLength;

    /**
     * Reverses 0 and stays 0, so the constructor reads the first table entry.
     */
    private static int zeroIndex;

    /**
     * Always 0, because shifting 0 gives 0, so the players-only message is formatted with no
     * arguments.
     */
    private static int emptyArgCount;

    private static long seedG;

    private static long seedH;

    /**
     * Base64 ciphertexts filled by initStrings and read by a(). A slot left null would make a()
     * fail on Base64 decoding.
     */
    private static String[] encodedStrings;

    private static long seedI;

    private static long seedJ;

    private static long seedK;

    private static int indexC;

    private static int indexD;

    private static long seedL;

    private static long seedM;

    private static int indexE;

    private static int indexF;

    private static long seedN;

    private static int indexG;

    private static int indexH;

    private static long seedO;

    private static int indexI;

    private static long seedP;

    /**
     * Set inside initStrings. That method XORs it with the constant that a() also uses to form the
     * key it builds there.
     */
    private static long desKeySeed;

    private static int indexJ;

    private static long seedQ;

    private static int indexK;

    /**
     * Length of encodedStrings. It equals cacheLength, so one index addresses the same entry in
     * both arrays.
     */
    private static int encodedLength;

    /**
     * Plain-text cache. A null slot means that entry has not been decrypted yet.
     */
    private static String[] decodedStrings4;

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void initStrings() {
        try {
            desKeySeed = -5730642988107003869L;
            // Derives the key locally from the seed field and a fixed constant.
            long key = desKeySeed ^ 0x29efff77294fd1f8L;
            Cipher cipher = Cipher.getInstance("");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);

            // Spreads the long over eight bytes, most significant first. Shifting left by i*8 and
            // then right by 56 keeps byte i counted from the top, so i=1 takes bits 55 to 48.
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, the same as a() uses.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int currentIteration = 0;
            int totalIterations = 1;

            while (currentIteration < totalIterations) {
                switch (currentIteration) {
                case 1: {
                    encodedStrings[0] = StringDecoderThree.reveal("", (byte)94, 70);
                    encodedStrings[1] = TextDecoder19.decrypt("", (byte)94, 68);
                    encodedStrings[2] = StringDecoderE.decode("", (byte)94, 65);
                    encodedStrings[3] = StringDecoder.reveal("", (byte)94, 70);
                    encodedStrings[4] = StringDecoderD.decode("", (byte)94, 65);
                    encodedStrings[5] = StringDecoderH.reveal("", (byte)94, 70);
                    encodedStrings[6] = TextDecoder16.decode("", (byte)94, 65);
                    encodedStrings[7] = CipherTextDecoder.unmask("", (byte)94, 66);
                    encodedStrings[8] = TextDecoder19.unpack("", (byte)94, 69);
                    encodedStrings[9] = StringDecoderEight.reveal("", (byte)94, 70);
                    encodedStrings[10] = TextDecoder5.reveal("", (byte)94, 70);
                    encodedStrings[11] = StringDecoderA2.unmask("", (byte)94, 66);
                    break;
                }
                case 4: {
                    encodedStrings[0] = TextDecoder4.unmask("", (byte)94, 66);
                    break;
                }
                case 2: {
                    encodedStrings[0] = StringDecoder7.reveal("", (byte)94, 70);
                    break;
                }
                // Iteration 0 writes all twelve slots that a() later decodes, indexes 0 to 11.
                case 0: {
                    encodedStrings[0] = StringDecoderNine.decrypt("", (byte)94, 68);
                    encodedStrings[1] = StringDecoderB.decode("", (byte)94, 65);
                    encodedStrings[2] = TextDecoder19.decrypt("", (byte)94, 68);
                    encodedStrings[3] = StringDecoderH2.decode("", (byte)94, 65);
                    encodedStrings[4] = StringDecoderD2.decode("", (byte)94, 65);
                    encodedStrings[5] = StringDecoderEight.decode("", (byte)94, 65);
                    encodedStrings[6] = StringDecoder9.decrypt("", (byte)94, 68);
                    encodedStrings[7] = StringDecoderE.decode("", (byte)94, 65);
                    encodedStrings[8] = StringTableI.unscramble("", (byte)94, 67);
                    encodedStrings[9] = StringDecoderH2.decrypt("", (byte)94, 68);
                    encodedStrings[10] = StringDecoderD2.decode("", (byte)94, 65);
                    encodedStrings[11] = StringTableJ.unmask("", (byte)94, 66);
                    break;
                }
                default: {
                    break;
                }
                }
                currentIteration++;
            }
        } catch (Throwable undeclared) {
            // Throws whatever failed, checked exceptions included, unwrapped, and so aborts class
            // initialization.
            throw rethrow(undeclared);
        }
    }

    static {
        // The order matters. Every index and seed and both array lengths are set first, the arrays
        // are allocated, and only then does initStrings write into encodedStrings.
        zeroIndex = Integer.reverse(0);
        seedH = Long.reverse(-4318614625565991411L);
        seedQ = Long.reverse(6917529027641081856L);
        indexC = 256 >>> 136 | 256 << -136;
        seedG = Long.reverse(-6624457634779685363L);
        emptyArgCount = 0 >>> 239 | 0 << 17;
        // Java masks int shift distances to five bits, so >>>223 acts as >>>31 and gives 0, while
        // <<33 acts as <<1 and gives 2. indexK is therefore 2.
        indexK = 1 >>> 223 | 1 << 33;
        seedA = Long.reverse(-4318614625565991411L);
        seedJ = Long.reverse(6917529027641081856L);
        indexD = Integer.reverse(-1073741824);
        seedD = Long.reverse(-6624457634779685363L);
        indexF = Integer.reverse(536870912);
        seedO = Long.reverse(-6624457634779685363L);
        indexJ = Integer.reverse(-1610612736);
        seedL = Long.reverse(-6624457634779685363L);
        indexG = Integer.reverse(1610612736);
        seedC = Long.reverse(-6624457634779685363L);
        indexB = Integer.reverse(-536870912);
        seedE = Long.reverse(-4318614625565991411L);
        seedB = Long.reverse(6917529027641081856L);
        indexE = Integer.reverse(268435456);
        seedF = Long.reverse(-4318614625565991411L);
        seedN = Long.reverse(6917529027641081856L);
        indexH = 536870913 >>> 29 | 536870913 << 3;
        seedI = Long.reverse(-6624457634779685363L);
        indexI = 40960 >>> 76 | 40960 << 52;
        seedM = Long.reverse(-6624457634779685363L);
        indexA = Integer.reverse(-805306368);
        seedK = Long.reverse(-4318614625565991411L);
        seedP = Long.reverse(6917529027641081856L);
        // 805306368 is 0x30000000. >>>250 acts as >>>26 and gives 12, and <<6 pushes both set bits
        // past bit 31 and gives 0, so cacheLength is 12.
        cacheLength = 805306368 >>> 250 | 805306368 << 6;
        encodedLength = Integer.reverse(805306368);
        // Integer.reverse moves bits 28 and 29 of 0x30000000 to bits 3 and 2, so encodedLength is
        // also 12. Both arrays get twelve slots.
        encodedStrings = new String[encodedLength];
        decodedStrings4 = new String[cacheLength];
        initStrings();
    }

    // Looked up by name from bootstrap; decrypts one string and caches it.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-entry key is the caller's seed XORed with 6 and with the same constant
        // initStrings uses.
        long key = seed ^ 6L ^ 0x29efff77294fd1f8L;
        SecretKeyFactory keyFactory = null;
        byte[] keyBytes = null;
        javax.crypto.spec.DESKeySpec keySpec = null;
        Cipher cipher = null;
        // The cache is keyed by index alone, so only the first call for an index decrypts. Seeds
        // passed on later calls for that index are ignored.
        if (decodedStrings4[index] == null) {
            try {
                cipher = Cipher.getInstance("");
                keyFactory = SecretKeyFactory.getInstance("");
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorDecoder.reveal("", (byte)18, 70));
            }

            keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }

            keySpec = new javax.crypto.spec.DESKeySpec(keyBytes);
            // Decrypt mode with an all-zero eight-byte IV. The key comes from the first eight
            // bytes of keyBytes, per DESKeySpec.
            cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0
            }));
            // Steps run in this order: Base64-decode the stored text, decrypt it, read the bytes
            // as UTF-8, then store the result so later calls return it directly.
            decodedStrings4[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings4[index];
    }

    // Links each string call site to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class whose type comes from a decrypted descriptor,
            // resolved with this class's loader.
            MethodHandle target = lookup.findStatic(ChatListCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringTableJ.decrypt("", (byte)35, 68), ChatListCommand.class.getClassLoader()));
            // asType adapts the handle to the call site's requested type, here (int, long)String.
            // A mismatch fails here and surfaces as the RuntimeException below.
            MutableCallSite callSite = new MutableCallSite(target.asType(type));
            return callSite;
        } catch (Exception e) {
            // The error message joins two decoded fragments with the requested name and type to
            // show which link failed.
            throw new RuntimeException(StringDecoderB2.decode("", (byte)35, 65) + name + TextDecoder4.reveal("", (byte)35, 70) + type.toString(), e);
        }
    }

    /**
     * One immutable result of linking: either a value or the LinkageError that linking threw,
     * never both set.
     */
    private static final class CallSiteCache
    {
        /**
         * Shared by all threads. Each cell is written at most once, through compareAndSet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null lets only the first store win. Returning cells.get gives every
         * racing thread the same stored entry, even if its own new one was dropped.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a failed link fails the same way each
         * time and is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). A non-CallSite result is rejected, and
         * so is one whose target type differs from arguments[2]. Errors pass through unchanged,
         * and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);

                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with Lookup first. Its result is
         * passed through identity for the class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError. If the cause already is one, that cause
         * is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());

                // The checks run in sequence over an IncompatibleClassChangeError default. An
                // exception matching none of them keeps that default.
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause points at the underlying cause when there is one, otherwise at the
                // reflective exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Throws any throwable without declaring it, because the cast to T is erased. The
         * RuntimeException return type only lets callers write throw; the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown)
            throws T {
            throw (T)thrown;
        }

        static {
            // Thirteen cells: cell 0 for siteString0, cell 1 for the bootstrap handle, and cells 2
            // to 12 for siteString1 to siteString11.
            cells = new AtomicReferenceArray(13);
        }
    }

    /**
     * Same unchecked rethrow as CallSiteCache.pass, used by initStrings.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable undeclared) throws T {
        throw (T)undeclared;
    }

    /**
     * Links cell 0 once, then invokes its target with the index and seed. Every siteString method
     * follows this pattern with its own cell.
     */
    private static String siteString0(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(0)) == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so later calls rethrow it rather than linking
                // again.
                cached = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's types to be exactly (int, long)String. site() has
            // already checked that the target type matches.
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            // Failures from a(), checked ones included, reach the caller unwrapped.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Looks up the static method of bootstrapType once and caches the handle in cell 1, or the
     * LinkageError its lookup produced.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(1)) == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatListCommand.class, "", ChatListCommand.bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                // Reflective lookup exceptions are converted by failure before caching, so get()
                // can throw them as errors.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(thrown));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        MethodHandle handle = (MethodHandle)cached.get();
        return handle;
    }

    /**
     * The (Lookup, String, MethodType)Object shape that bootstrap has and that site() passes
     * arguments for.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType type = MethodType.methodType(Object.class, (Class<?>[])parameters);
        return type;
    }

    /**
     * The (int, long)String shape shared by a() and every siteString call site.
     */
    private static MethodType stringIntLongType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        MethodType type = MethodType.methodType(String.class, (Class<?>[])parameters);
        return type;
    }

    /**
     * Uses cell 2. From here on, each siteString method's cell number is its suffix plus one.
     */
    private static String siteString1(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(2)) == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString2(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(3)) == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString3(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(4)) == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString4(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(5)) == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString5(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(6)) == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString6(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(7)) == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString7(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(8)) == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString8(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(9)) == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString9(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(10)) == null) {
            try {
                cached = CallSiteCache.keep(10, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String siteString10(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(11)) == null) {
            try {
                cached = CallSiteCache.keep(11, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Last call site, using cell 12, the highest index in the thirteen-cell array.
     */
    private static String siteString11(int index, long seed) {
        CallSiteCache cached;
        if ((cached = CallSiteCache.cells.get(12)) == null) {
            try {
                cached = CallSiteCache.keep(12, CallSiteCache.site(ChatListCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatListCommand.stringIntLongType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            String result = (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
}
