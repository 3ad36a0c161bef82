/*
 * Registers and unregisters named channels on the host plugin's proxy, and rejects channels or
 * listeners of the wrong type with exception messages fetched at run time from a small string
 * table. The static initializer fills encodedStrings. Each message comes through a call site that
 * the bootstrap method c links once; the call reaches the static method a, which Base64-decodes
 * and decrypts one entry with a key derived from its long argument and caches the text in
 * decodedStrings. Link results and link failures are kept in the shared CallSiteCache cells, so
 * later calls reuse the first stored outcome.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Handler whose entry points take untyped Object arguments and check their types at run time
 * before touching the proxy.
 */
public class ChannelRegistrar2 extends AbstractChatHandler<ChannelHost> {
    public ChannelRegistrar2(ChannelHost host) {
        super(host);
    }

    @Override
    public void bind(Object channel, Object listener) {
        // The listener is checked before the channel, so a non-null listener of the wrong type
        // fails here even when the channel is a valid String, and the listener's class name is
        // appended to the message.
        if (listener == null || listener instanceof PluginListener) {
            if (channel instanceof String) {
                String channelName = (String) channel;
                // The channel is registered with the proxy before the listener is passed to the
                // host, so an exception from host.register leaves the channel registered.
                host.getPlugin().getProxy().registerChannel(channelName);
                if (listener != null) {
                    // channelIndex is Integer.reverse(0), which is 0, so the host always receives
                    // an empty Installable array along with the listener.
                    host.register((Installable) listener, new Installable[channelIndex]);
                }
                return;
            }
            // sitePad is Integer.reverse(MIN_VALUE) = 1 and maskBits is -1 (-1 >>> 27 gives 31, -1
            // << 5 gives -32, and 31 | -32 is -1), so the first argument here is 1.
            throw new IllegalArgumentException(decryptLinkB(sitePad & maskBits, saltKey));
        }
        // reversedZero is 0, so this message is fetched with first argument 0 and the XOR of the
        // two key fields as the second.
        throw new IllegalArgumentException(decryptLinkA(reversedZero, keyHigh ^ keyFallback) + listener.getClass().getCanonicalName());
    }

    @Override
    public void submit(Object source) {
        // Passing null as the listener skips both the listener type check and host registration,
        // so only the channel is registered.
        this.bind(source, null);
    }

    @Override
    public void receive(Object channel) {
        // Only the channel name is unregistered; a listener handed to the host through bind is not
        // removed here.
        if (channel instanceof String) {
            String channelName = (String) channel;
            host.getPlugin().getProxy().unregisterChannel(channelName);
        } else {
            // maskShift is 2 (131072 >>> 16 gives 2, and 131072 << 16 overflows to 0) and bootMask
            // is -1, so the first argument here is 2.
            throw new IllegalArgumentException(decryptLinkC(maskShift & bootMask, keyLow));
        }
    }

    // Bootstrap for the string call sites; binds to the static method "a" below
    private static Object c(MethodHandles.Lookup l, String nm, MethodType mt) {
        // Finds a static method of this class by name and descriptor, then asType adapts it to the
        // call site's requested type mt, so a mismatch fails while linking instead of when the
        // site is invoked.
        try {
            return new MutableCallSite(l.findStatic(ChannelRegistrar2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringTableI.decode("\u0527\u0549\u054b\u052b\u054f\u056e\u0566\u057c\u0568\u0537\u0575\u056b\u0579\u0573\u053c\u0561\u0583\u0582\u057a\u0580\u057a\u054f", (byte) 67, 69),
                            ChannelRegistrar2.class.getClassLoader())).asType(mt));
        } catch (Exception e) {
            // CallSiteCache.site turns this RuntimeException into a BootstrapMethodError, which
            // the decryptLink methods then cache as the cell's permanent failure.
            throw new RuntimeException(StringDecoderB2.decode("\u0562\u056f\u056e\u0531\u0571\u056d\u0568\u0571\u057c\u056b\u0538\u056d\u0573\u056d\u0581\u053d\u08c1\u08d2\u08d1\u08d6\u08da\u08ca\u08cf\u08cd\u08d7\u08ca\u08d6\u0554", (byte) 67, 70)
                    + nm
                    + TextDecoder17.decode("\u013f", (byte) 67, 65)
                    + mt.toString(), e);
        }
    }

    /**
     * Java masks int shift counts to their low five bits, so the large counts in these rotations
     * still give small results, for example 251 acts as 27.
     */
    private static int reversedZero = Integer.reverse(0);
    private static long keyHigh = Long.reverse(1963630351075294700L);
    private static long keyFallback = Long.reverse(-7061644215716937728L);
    private static int sitePad = Integer.reverse(Integer.MIN_VALUE);
    private static int maskBits = (-1 >>> (251)) | (-1 << (-(251) + 2 * 37 - 74));
    private static long saltKey = Long.reverse(-8845008754613895700L);
    private static int channelIndex = Integer.reverse(0);
    private static int maskShift = (131072 >>> (208)) | (131072 << (-(208)));
    private static int bootMask = Integer.reverse(-1);
    private static long keyLow = Long.reverse(-8845008754613895700L);
    /**
     * cacheSize is Integer.reverse(0xC0000000) = 3, and decodedCount rotates 196608 by 16 bits to
     * 3, so both string arrays hold entries 0 to 2.
     */
    private static int cacheSize = Integer.reverse(-1073741824);
    private static int decodedCount = (196608 >>> (80)) | (196608 << (-(80)));
    private static String[] decodedStrings = new String[cacheSize];
    private static String[] encodedStrings = new String[decodedCount];
    private static long cipherKey2;

    /**
     * Builds and initializes a cipher from cipherKey, then fills the encoded table; any failure,
     * checked or not, escapes through rethrow and aborts class initialization.
     */
    private static void initStrings() {
        try {
            cipherKey2 = 4016401976675533528L;
            long cipherKey = cipherKey2 ^ 0x7bde60c3f2f3de4cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (67 + 1), 69, (byte) (2 + 81), (byte) (13 + 34), (byte) (58 + 9), (byte) (2 + 64), (byte) (41 + 26), (byte) (32 + 15), (byte) (13 + 67), (byte) (69 + 6), (byte) (45 + 22), (byte) (51 + 32), (byte) (23 + 30), (byte) (75 + 5), (byte) (19 + 78), (byte) (62 + 38), (byte) (48 + 52), (byte) (70 + 35), 110, (byte) (83 + 20)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (14 + 54), 69, (byte) (79 + 4)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long into big-endian bytes: byte 0 is the top eight bits, and for i = 1
            // the shift left by 8 drops the top byte, so >>> 56 yields the second-highest byte,
            // and so on down to the lowest at i = 7.
            keyBytes[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((cipherKey << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // groupCount is 1, so the loop runs once with groupIndex 0, and case 0 fills all three
            // slots of encodedStrings.
            int groupCount = 1;
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                switch (groupIndex) {
                    case 0:
                        encodedStrings[0] = TextDecoder7.decode("\u0194\u01c7\u01a5\u01b9\u01ce\u01d3\u019d\u01d6\u01cd\u01d5\u01d6\u0195\u01b1\u01da\u01ce\u01af\u01e3\u01bc\u01dc\u01ec\u01c3\u01df\u01c2\u01c0\u01ca\u01c6\u01f3\u01f2\u01de\u01b4\u01e7\u01b1", (byte) 112, 65);
                        encodedStrings[1] = TextDecoder7.decodeText("\u0551\u0555\u0568\u057c\u055a\u0582\u0563\u0560\u0553\u0561\u0585\u0560\u0544\u0561\u0569\u055b\u057c\u0581\u0561\u056d\u054a\u0591\u054c\u057e\u058c\u0573\u0567\u0581\u058b\u0563\u0577\u0565\u0593\u05a0\u059b\u058f\u05a0\u0555\u05a5\u056f\u059c\u057f\u0580\u056d", (byte) 112, 68);
                        encodedStrings[2] = TextDecoder25.decode("\u01ab\u01af\u01c2\u01d6\u01b4\u01dc\u01bd\u01ba\u01ad\u01bb\u01df\u01ba\u019e\u01bb\u01c3\u01b5\u01d6\u01db\u01bb\u01c7\u01a4\u01eb\u01a6\u01d8\u01e6\u01cd\u01c1\u01db\u01e5\u01bd\u01d1\u01bf\u01ed\u01fa\u01f5\u01e9\u01fa\u01af\u01ff\u01c9\u01f6\u01d9\u01da\u01c7", (byte) 112, 65);
                        break;

                    case 1:
                        encodedStrings[0] = CipherTextDecoder.decode("\u0194\u01c7\u01a5\u01b9\u01ce\u01d3\u019d\u01d6\u01cd\u01d5\u01d6\u0195\u01b1\u01da\u01ce\u01af\u01e3\u01bc\u01dc\u01ec\u01c3\u01dc\u01ed\u01c4\u01bc\u01ab\u01ed\u01e4\u01c1\u01f3\u01f3\u01f5", (byte) 112, 65);
                        encodedStrings[1] = StringDecoderD2.decode("\u0578\u057c\u058f\u05a3\u0581\u05a9\u058a\u0587\u057a\u0588\u05ac\u0587\u056b\u0588\u0590\u0582\u05a3\u05a8\u0588\u0594\u0571\u05b8\u0573\u05a5\u05b3\u059a\u058e\u05a8\u05b2\u058a\u059e\u058c\u05bf\u059a\u0599\u0585\u05ca\u0583\u05bc\u05b7\u05bd\u05ac\u058a\u0594", (byte) 112, 69);
                        encodedStrings[2] = StringDecoderEight.decode("\u0578\u057c\u058f\u05a3\u0581\u05a9\u058a\u0587\u057a\u0588\u05ac\u0587\u056b\u0588\u0590\u0582\u05a3\u05a8\u0588\u0594\u0571\u05b8\u0573\u05a5\u05b3\u059a\u058e\u05a8\u05b2\u058a\u059e\u058c\u05a3\u05b5\u05bc\u05b7\u057b\u05a5\u05ca\u05c2\u059a\u05c8\u05a7\u0594", (byte) 112, 70);
                        break;

                    case 2:
                        encodedStrings[0] = StringDecoderB2.decode("\u0591\u0599\u05a0\u0570\u0569\u0573\u059c\u0597\u059b\u058c\u05ac\u0580\u058c\u0572\u059c\u0594\u0573\u056e\u0597\u05a0\u0595\u0592\u057f\u0580", (byte) 112, 70);
                        break;

                    case 4:
                        encodedStrings[0] = StringDecoder7.decode("\u01c8\u01d4\u0191\u01a8\u01b8\u0195\u01d6\u0199\u01aa\u01bf\u01cf\u01b5\u01d7\u019f\u01d6\u01d8\u01d4\u01be\u01d4\u01e4\u01cd\u01db\u01b2\u01b3", (byte) 112, 66);
                        break;

                }
            }
        } catch (Throwable ex) {
            // Throwables that are not Errors reach the first user of the class as
            // ExceptionInInitializerError.
            throw rethrow(ex);
        }
    }

    static {
        // Must complete before a reads encodedStrings; the JVM runs it during class
        // initialization, before any static method here can run.
        initStrings();
    }

    // Looked up by name from the bootstrap method c
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key only matters on the first call for an index: once decodedStrings holds that
        // entry, later calls return it whatever long they pass.
        long actualKey = key ^ 0x79L ^ 0x7bde60c3f2f3de4cL;
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException. The null check and the
        // store are not synchronized, so concurrent first calls may each decrypt and store.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (27 + 41), (byte) (28 + 41), (byte) (89 - 6), (byte) (41 + 6), (byte) (2 + 65), (byte) (60 + 6), (byte) (68 - 1), (byte) (31 + 16), (byte) (72 + 8), (byte) (38 + 37), (byte) (12 + 55), (byte) (60 + 23), (byte) (34 + 19), (byte) (62 + 18), (byte) (30 + 67), (byte) (53 + 47), (byte) (88 + 12), (byte) (40 + 65), (byte) (105 + 5), (byte) (72 + 31)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (67 + 1), (byte) (68 + 1), (byte) (86 - 3)}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain the cipher or key factory is wrapped as unchecked, while later
                // key and decryption errors propagate as the declared checked exceptions.
                throw new RuntimeException(TextDecoder23.decode("\u0118\u0125\u0124\u00e7\u0127\u0123\u011e\u0127\u0132\u0121\u00ee\u0123\u0129\u0123\u0137\u00f3\u0477\u0488\u0487\u048c\u0490\u0480\u0485\u0483\u048d\u0480\u048c", (byte) 27, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (actualKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((actualKey << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String encodedText = encodedStrings[index];
            // The table entry is Base64 text; decoding gives the bytes passed to doFinal, and the
            // UTF-8 result is what gets cached.
            byte[] decodedBytes = Base64.getDecoder().decode(encodedText);
            decodedStrings[index] = new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged while call sites
     * infer T as RuntimeException; the return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    private static String decryptLinkA(int salt1, long salt2) {
        // Cell 0 holds this site's link outcome; null means not linked yet, and success and
        // LinkageError are both stored so linking is not retried.
        com.prisarel.chat.ChannelRegistrar2.CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(ChannelRegistrar2.bootstrapHandle(),
                            MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError linkageFailure) {
                cached = CallSiteCache.keep(0, null, linkageFailure);
            }
        }
        try {
            // invokeExact needs the exact type (int, long)String; site() has already checked that
            // the target has decryptType, and the cast and argument types here match it. getTarget
            // is read on each call.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(salt1, salt2);
        } catch (Throwable throwable) {
            // Throwables from the target, including its declared checked exceptions, are rethrown
            // unchanged.
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 is shared by all three decryptLink methods, so after the first stored outcome the
        // reflective lookup of c is not repeated.
        com.prisarel.chat.ChannelRegistrar2.CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                                .findStatic(ChannelRegistrar2.class,
                                        "c",
                                        ChannelRegistrar2.bootstrapType()),
                        null);
            } catch (ReflectiveOperationException linkageFailure) {
                // Reflective failures are turned into the matching LinkageError, so one error type
                // can be cached and rethrown by get.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(linkageFailure));
            } catch (LinkageError linkageFailure) {
                cached = CallSiteCache.keep(1, null, linkageFailure);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = new Class<?>[]{MethodHandles.Lookup.class,
                String.class,
                MethodType.class};
        // Must match the parameter and return types of c exactly, or findStatic fails with
        // NoSuchMethodException.
        return MethodType.methodType(Object.class, paramTypes);
    }

    private static MethodType decryptType() {
        Class<?>[] paramTypes = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    private static String decryptLinkB(int salt1, long salt2) {
        // Same pattern as decryptLinkA, using cell 2.
        com.prisarel.chat.ChannelRegistrar2.CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(ChannelRegistrar2.bootstrapHandle(),
                            MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError linkageFailure) {
                cached = CallSiteCache.keep(2, null, linkageFailure);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(salt1, salt2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptLinkC(int salt1, long salt2) {
        // Uses the same name as decryptLinkA but its own cell 3, so it links a separate call site.
        com.prisarel.chat.ChannelRegistrar2.CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(ChannelRegistrar2.bootstrapHandle(),
                            MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError linkageFailure) {
                cached = CallSiteCache.keep(3, null, linkageFailure);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(salt1, salt2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Indexes 0, 2 and 3 hold CallSite link outcomes and index 1 holds the bootstrap MethodHandle;
     * callers pass either a value or an error, never both.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int i, Object value, LinkageError error) {
            CallSiteCache fresh = new CallSiteCache(value, error);
            // compareAndSet succeeds only on an empty slot, so if two threads link at once the
            // first stored entry wins, both get it back, and the other result is dropped.
            cells.compareAndSet(i, null, fresh);
            return cells.get(i);
        }

        Object get() {
            // A stored link failure is rethrown on every use, so one failed link leaves that site
            // unusable for the life of the class.
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    CallSite site = (CallSite) result;
                    // args[2] is the requested MethodType; a CallSite whose target type differs is
                    // rejected, so the caller's invokeExact cannot fail on type.
                    if (!site.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                    return result;
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                // Errors pass through unchanged; any other failure, such as the RuntimeException
                // from c, becomes a BootstrapMethodError, which is a LinkageError the callers
                // cache.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Checks only that the bootstrap takes at least two parameters with a Lookup
                // first; identity of the class in args[2] then casts the bootstrap's result to
                // that type or fails.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError) source.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(source.getMessage());
            if (source instanceof IllegalAccessException) {
                error = new IllegalAccessError(source.getMessage());
            }
            if (source instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(source.getMessage());
            }
            if (source instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(source.getMessage());
            }
            // Later instanceof matches override earlier ones; the cause is the source's own cause
            // when it has one, otherwise the source itself.
            error.initCause(source.getCause() == null ? source : source.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            // Works like rethrow: the erased cast lets any throwable, checked or not, escape as if
            // unchecked.
            throw (T) cause;
        }
    }
}
