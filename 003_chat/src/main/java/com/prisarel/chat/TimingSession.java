/*
 * Records named timing intervals into a fixed-size array and renders them as a text report. start,
 * stop, lap and the two measure overloads share the nullable startTime as the running flag and
 * entryCount as the next write slot, and reset clears both along with the array. toString walks
 * entries up to the first empty slot and fills each placeholder of the TaskSettings template with
 * the index, the text and times formatted by Stopwatch against origin. Every message and
 * placeholder literal is produced at run time. The static initializer fills encodedStrings, and
 * each text helper links a cached call site, through the bootstrap c, to the decrypting method a.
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

public class TimingSession {

    /**
     * Amount that stop adds to entryCount after each write.
     */
    private static int stepSize;
    /**
     * Slot that reset rewinds entryCount to; only reset reads it, so a fresh instance starts
     * entryCount at the field default of zero.
     */
    private static int initialCount = 0 >>> 40 | 0 << ~40 + 1;
    /**
     * First slot that toString reads from.
     */
    private static int zeroIndex;
    /**
     * Fixed capacity set by the constructor; a stop whose slot lies past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private final KeyedToken[] entries;
    private final TaskSettings reportFormat;
    /**
     * nanoTime baseline that the report measures start offsets, end offsets and the total from.
     */
    private long origin;
    private int entryCount;
    /**
     * Null while idle and the start nanoTime while a measurement runs, so start and stop use it as
     * the running flag.
     */
    private Long startTime;
    /**
     * Decrypted strings by slot, filled lazily by a; a null slot means that slot has not been
     * decrypted yet.
     */
    private static String[] decodedCache;
    /**
     * Base64 ciphertext by slot, filled once by decryptStrings and read by a.
     */
    private static String[] encodedStrings;
    private static int keyTableSize;
    private static int tableSize;
    private static long seedValue;
    /**
     * Each message or placeholder below has a code, which a uses as the slot index, and a key,
     * sometimes combined with a mask at the call site. Together they are passed to its text
     * helper.
     */
    private static int startedCode;
    private static long startedKey;
    private static long startedMask;
    private static int notRunningCode;
    private static int notRunningMask;
    private static long notRunningKey;
    private static int emptyCode;
    private static long emptyKey;
    private static long emptyMask;
    private static int separatorCode;
    private static long separatorKey;
    private static int indexCode;
    private static int indexMask;
    private static long indexKey;
    private static int nameCode;
    private static long nameKey;
    private static int startCode;
    private static long startKey;
    private static int endCode;
    private static long endKey;
    private static long endMask;
    private static int durationCode;
    private static int durationMask;
    private static long durationKey;
    private static int totalCode;
    private static int totalMask;
    private static long totalKey;
    private static int formatArgCount;
    private static int formatArgIndex;

    static {
        // The idiom x >>> n | x << -n, with ~n + 1 equal to -n, rotates x right by n mod 32,
        // because Java masks int shift counts to five bits.
        startedCode = (0 >>> 93 | 0 << -93) & ~0;
        // Long.reverse and Integer.reverse reverse the bit order of their argument.
        startedKey = Long.reverse(-2911139497719127181L);
        startedMask = Long.reverse(-8935141660703064064L);
        notRunningCode = 4096 >>> 236 | 4096 << ~236 + 1;
        notRunningMask = (-1 >>> 8 | -1 << -8) & ~0;
        notRunningKey = Long.reverse(6024002162983936883L);
        stepSize = 8192 >>> 173 | 8192 << ~173 + 1;
        emptyCode = 16384 >>> 173 | 16384 << ~173 + 1;
        emptyKey = Long.reverse(-2911139497719127181L);
        emptyMask = Long.reverse(-8935141660703064064L);
        zeroIndex = Integer.reverse(0);
        separatorCode = (1572864 >>> 179 | 1572864 << ~179 + 1) & ~0;
        separatorKey = Long.reverse(6024002162983936883L);
        indexCode = Integer.reverse(536870912);
        indexMask = -1 >>> 115 | -1 << ~115 + 1;
        indexKey = Long.reverse(6024002162983936883L);
        nameCode = 5 >>> 128 | 5 << -128;
        nameKey = Long.reverse(6024002162983936883L);
        startCode = 6144 >>> 234 | 6144 << -234;
        startKey = Long.reverse(6024002162983936883L);
        endCode = Integer.reverse(-536870912);
        endKey = Long.reverse(-2911139497719127181L);
        endMask = Long.reverse(-8935141660703064064L);
        durationCode = Integer.reverse(268435456);
        durationMask = Integer.reverse(-1);
        durationKey = Long.reverse(6024002162983936883L);
        totalCode = Integer.reverse(-1879048192);
        totalMask = Integer.reverse(-1);
        totalKey = Long.reverse(6024002162983936883L);
        formatArgCount = Integer.reverse(Integer.MIN_VALUE);
        formatArgIndex = (0 >>> 76 | 0 << ~76 + 1) & ~0;
        keyTableSize = (20 >>> 129 | 20 << ~129 + 1) & ~0;
        tableSize = 10240 >>> 74 | 10240 << -74;
        // Both arrays must exist before decryptStrings runs, because it writes into
        // encodedStrings; it writes slots 0 to 9, so tableSize must leave room for them.
        decodedCache = new String[keyTableSize];
        encodedStrings = new String[tableSize];
        decryptStrings();
    }

    /**
     * Uses the current nanoTime as the report origin and the shared default TaskSettings.
     */
    public TimingSession(int i) {
        this(i, System.nanoTime());
    }

    /**
     * Throws if a measurement is already running, so nested start calls on one session are
     * rejected rather than overwriting the start time.
     */
    public void start() {
        if (startTime != null) {
            throw new IllegalArgumentException(startedText(startedCode, startedKey ^ startedMask));
        }
        startTime = System.nanoTime();
    }

    /**
     * Throws if nothing is running. Otherwise it stores one entry holding the text, the start time
     * and the current time, and returns the session to idle.
     */
    public void stop(String text) {
        if (startTime == null) {
            throw new IllegalArgumentException(notRunningText(notRunningCode & notRunningMask, notRunningKey));
        }

        // The slot is read before entryCount advances, so this entry lands at the old count and
        // the next stop writes stepSize further on.
        int index = entryCount;
        entryCount = index + stepSize;
        entries[index] = new KeyedToken(text, startTime, System.nanoTime());

        // Clearing the start marks the session idle, so the next start is accepted.
        startTime = null;
    }

    /**
     * Times one call of callable and records it under text even when the call fails, because stop
     * runs in finally. If start itself throws, nothing is recorded.
     */
    public <T> T measure(String text, Callable<T> callable) {
        start();
        try {
            try {
                return callable.call();
            } catch (Exception ex) {
                // Catching Exception also wraps unchecked exceptions, so callers always see a
                // RuntimeException whose cause is what the callable threw.
                throw new RuntimeException(ex);
            }
        } finally {
            stop(text);
        }
    }

    /**
     * Unlike the Callable form, unchecked exceptions from the runnable propagate unwrapped; the
     * entry is still recorded by the finally block.
     */
    public void measure(String text, Runnable runnable) {
        start();
        try {
            runnable.run();
        } finally {
            stop(text);
        }
    }

    /**
     * Sets a new origin for the report, clears the recorded entries and restarts writing at
     * initialCount.
     */
    public void reset() {
        origin = System.nanoTime();
        entryCount = initialCount;
        Arrays.fill(entries, null);
        // Any running measurement is discarded, so a stop straight after reset throws.
        startTime = null;
    }

    /** Ends the running measurement under the given text and starts the next one right away. */
    public void lap(String text) {
        // Throws as stop does when idle. The next start comes from a second nanoTime call, so
        // consecutive laps can leave a gap of a few nanoseconds between one end and the next
        // start.
        stop(text);
        startTime = System.nanoTime();
    }

    /**
     * Lets the caller fix the origin, for example to line several sessions up on one baseline, and
     * uses the default TaskSettings.
     */
    public TimingSession(int i, long l) {
        this(i, l, TaskSettings.INSTANCE);
    }

    /**
     * A negative capacity makes the array allocation throw NegativeArraySizeException.
     */
    public TimingSession(int i, long l, TaskSettings reportFormat) {
        origin = l;
        entries = new KeyedToken[i];
        this.reportFormat = reportFormat;
    }

    /**
     * Returns the live array rather than a copy, so writes by the caller change what toString
     * reports.
     */
    public KeyedToken[] getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        // A zero-capacity session prints a fixed message instead of an empty string.
        if (entries.length == 0) {
            return emptyText(emptyCode, emptyKey ^ emptyMask);
        }
        StringBuilder sb = new StringBuilder();

        // One Stopwatch anchored at origin formats every entry's start and end, so those times are
        // offsets from the session origin.
        Stopwatch stopwatch = Stopwatch.startAt(origin);
        for (int index = zeroIndex; index < entries.length; index++) {
            KeyedToken entry = entries[index];
            // The first null slot ends the report, so entries after a gap, for example one left by
            // reset, are not printed.
            if (entry == null) {
                break;
            }

            // The separator goes only between rendered entries, never before the first one.
            if (sb.length() > 0) {
                sb.append(separatorText(separatorCode, separatorKey));
            }
            // The replacements run in sequence on the growing result. Text that contains a later
            // placeholder, such as the start or end token, is therefore expanded as well. The
            // duration is formatted by a Stopwatch anchored at keyHigh, up to keyLow.
            sb.append(reportFormat.name
                    .replace(indexToken(indexCode & indexMask, indexKey), Integer.toString(index))
                    .replace(nameToken(nameCode, nameKey), entry.text)
                    .replace(startToken(startCode, startKey), stopwatch.format(reportFormat.unit, entry.keyHigh, reportFormat.delay))
                    .replace(endToken(endCode, endKey ^ endMask), stopwatch.format(reportFormat.unit, entry.keyLow, reportFormat.delay))
                    .replace(durationToken(durationCode & durationMask, durationKey), Stopwatch.startAt(entry.keyHigh).format(reportFormat.unit, entry.keyLow, reportFormat.delay))
            );
        }

        // A null version template leaves out the total line entirely.
        if (reportFormat.version != null) {
            sb.append(totalText(totalCode & totalMask, totalKey));
            // formatArgCount sets the length of the args array, and the elapsed time since origin
            // goes into slot formatArgIndex, which the version template must reference.
            Object[] args = new Object[formatArgCount];
            args[formatArgIndex] = stopwatch.formatElapsed(reportFormat.unit, reportFormat.delay);
            sb.append(String.format(reportFormat.version, args));
        }

        return sb.toString();
    }

    /** Bootstrap for the string call sites; links them to the static decoder a(int, long). */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // name is used only in the failure message; asType adapts the found handle to the type
            // the caller asked for, so that invokeExact with (int, long) to String matches.
            return new MutableCallSite(lookup.findStatic(TimingSession.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.reveal("\u04f9\u051b\u051d\u04fd\u0521\u0540\u0538\u054e\u053a\u0509\u0547\u053d\u054b\u0545\u050e\u0533\u0555\u0554\u054c\u0552\u054c\u0521",
                    (byte) 21, 70), TimingSession.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorText.unscramble("\u0457\u0464\u0463\u0426\u0466\u0462\u045d\u0466\u0471\u0460\u042d\u0462\u0468\u0462\u0476\u0432\u07c2\u07a5\u07ca\u07aa\u07cc\u07bc\u07bb\u07d3\u07c3\u07ce\u07d6\u07a2\u07b0\u07d5\u07d0\u044d",
                    (byte) 21, 67) + name + LinkDetailText.unscramble("\u042e", (byte) 21, 67)
                    + type.toString(), e);
        }
    }

    /** Decrypts the string in the given slot once and caches it. */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's key with two fixed constants into the 64-bit value that becomes the
        // 8-byte key material below.
        long l = key ^ 0x21L ^ 0xae1617cad3ffefacL;
        // Each slot is decrypted at most once per cache fill; later calls return the cached string
        // without touching the cipher.
        if (decodedCache[index] == null) {
            Cipher decrypter;
            SecretKeyFactory skf;
            try {
                decrypter = Cipher.getInstance(new String(new byte[] {(byte) (49 + 19), (byte) (41 + 28), (byte) (52 + 31), (byte) (22 + 25), (byte) (27 + 40), (byte) (14 + 52), (byte) (5 + 62), (byte) (36 + 11), (byte) (19 + 61), (byte) (39 + 36), (byte) (62 + 5), (byte) (78 + 5), (byte) (29 + 24), (byte) (56 + 24), (byte) (88 + 9), (byte) (72 + 28), 100, (byte) (31 + 74), (byte) (2 + 108), (byte) (40 + 63)}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[] {68, (byte) (23 + 46), (byte) (45 + 38)}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(ChatStringsC.decode("\u0160\u016d\u016c\u012f\u016f\u016b\u0166\u016f\u017a\u0169\u0136\u016b\u0171\u016b\u017f\u013b\u04cb\u04ae\u04d3\u04b3\u04d5\u04c5\u04c4\u04dc\u04cc\u04d7\u04df\u04ab\u04b9\u04de\u04d9", (byte) 63, 65));
            }

            // Splits l into big-endian bytes, for example 0x0102030405060708 gives {1, 2, 3, 4, 5,
            // 6, 7, 8}, because DESKeySpec takes the first eight bytes of an array.
            byte[] tmp = new byte[8];
            tmp[0] = (byte)(l >>> 56);
            for(int j = 1; j < 8; ++j) {
                tmp[j] = (byte)((l << (j * 8)) >>> 56);
            }

            // The IV is eight zero bytes, so the ciphertext must have been produced with the same
            // IV for decryption to succeed.
            decrypter.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(tmp)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64, so it is decoded before doFinal and the plaintext bytes
            // are read as UTF-8.
            decodedCache[index] = new String(decrypter.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    private static void decryptStrings() {
        try {
            // The seed is fixed and stored in a static field before use; the key bytes are derived
            // from it exactly as in a.
            seedValue = -3547170337417225749L;
            long l = seedValue ^ 0xae1617cad3ffefacL;
            Cipher decrypter = Cipher.getInstance(new String(new byte[] {(byte) (43 + 25), (byte) (50 + 19), (byte) (66 + 17), (byte) (26 + 21), (byte) (36 + 31), 66, (byte) (24 + 43), (byte) (28 + 19), (byte) (5 + 75), (byte) (4 + 71), (byte) (52 + 15), (byte) (28 + 55), 53, (byte) (12 + 68), (byte) (45 + 52), (byte) (80 + 20), (byte) (12 + 88), (byte) (37 + 68), (byte) (47 + 63), (byte) (83 + 20)}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {(byte) (30 + 38), 69, (byte) (49 + 34)}, StandardCharsets.UTF_8));
            byte[] tmp = new byte[8];
            tmp[0] = (byte)(l >>> 56);
            for(int j = 1; j < 8; ++j) {
                tmp[j] = (byte)((l << (j * 8)) >>> 56);
            }
            decrypter.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(tmp)), new IvParameterSpec(new byte[8]));
            // The loop runs once, with i equal to 0, so the case 0 branch is what fills slots 0 to
            // 9 of encodedStrings.
            int arrayLength = 1;
            for (int i = 0; i < arrayLength; ++i) {
                switch (i) {
                    case 0: {
                        encodedStrings[0] = CipherTextPool.unshift("\u04c7\u04af\u04f8\u04cb\u04ce\u04d4\u04d7\u04cd\u04ba\u04b2\u04cf\u04e1\u04d7\u04ba\u04c3\u04f4\u04f3\u0509\u04dc\u0509\u04eb\u050a\u04bf\u04fd\u04f8\u04ed\u0501\u050a\u050d\u050c\u04f4\u0517\u04cd\u04d4\u04d7\u04f7\u0515\u04f8\u0505\u04d0\u0510\u0512\u050c\u0517\u050f\u04f8\u050e\u0527\u04e3\u04f0\u04fb\u04f7\u051a\u04f6\u0529\u0518\u04e9\u0531\u0531\u0507\u050f\u0533\u04f2\u0502",
                                (byte) 67, 68);
                        encodedStrings[1] = CipherTextStore.unshift("\u04c7\u04af\u04f8\u04cb\u04ce\u04d4\u04d7\u04cd\u04ba\u04b2\u04cf\u04e1\u04d7\u04ba\u04c3\u04f4\u04f3\u0509\u04dc\u0509\u04eb\u04c3\u04f6\u04e5\u04fc\u04dd\u0501\u0501\u04ef\u0510\u04de\u04e3\u04ea\u0504\u04ea\u04da\u04f6\u04d9\u04d7\u04f0\u0515\u050d\u04f6\u050e\u04f7\u04ff\u04ff\u0512\u04e4\u04e7\u04fa\u051d\u0527\u0504\u04f1\u04f2",
                                (byte) 67, 68);
                        encodedStrings[2] = CipherTextVault.reveal("\u0549\u0548\u056c\u054f\u057b\u056a\u0555\u0579\u056b\u0555\u055e\u057a\u057a\u0573\u055f\u0552\u0583\u057f\u053c\u058c\u0575\u0555\u0552\u0553",
                                (byte) 67, 70);
                        encodedStrings[3] = ChatStringsC.unmask("\u0175\u0179\u0181\u017b\u0175\u017f\u0143\u015c\u0156\u0170\u013f\u014d",
                                (byte) 67, 66);
                        encodedStrings[4] = CipherTextStore.decode("\u016c\u0150\u0156\u0153\u013b\u015d\u0183\u016f\u0161\u0145\u0176\u014d",
                                (byte) 67, 65);
                        encodedStrings[5] = CipherTextTable.unmask("\u0173\u0157\u0156\u0155\u0154\u0175\u013e\u0174\u0146\u0157\u0158\u014d",
                                (byte) 67, 66);
                        encodedStrings[6] = CipherTextBank.unshift("\u04c5\u04c6\u04e6\u04f0\u04d4\u04d4\u04ee\u04db\u04bd\u04d4\u04bc\u04c6",
                                (byte) 67, 68);
                        encodedStrings[7] = CipherTextLedger.unmask("\u0176\u0180\u0180\u0180\u0159\u015a\u0180\u0141\u0145\u0176\u0172\u014d",
                                (byte) 67, 66);
                        encodedStrings[8] = CipherTextArchive.unshift("\u04b4\u04e8\u04f2\u04f3\u04b8\u04b5\u04d5\u04d9\u04f8\u04fd\u04fb\u04c6",
                                (byte) 67, 68);
                        encodedStrings[9] = ChatStringsC.decode("\u0135\u0172\u013c\u0157\u016a\u0142\u014c\u017d\u0163\u0153\u013f\u014d",
                                (byte) 67, 65);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = CipherTextArchive.restore("\u0548\u0530\u0579\u054c\u054f\u0555\u0558\u054e\u053b\u0533\u0550\u0562\u0558\u053b\u0544\u0575\u0574\u058a\u055d\u058a\u056c\u058b\u0540\u057e\u0579\u056e\u0582\u058b\u058e\u058d\u0575\u0598\u054e\u0555\u0558\u0578\u0596\u0579\u0586\u0551\u0591\u0593\u058d\u0598\u0590\u0579\u058f\u05a8\u0564\u0571\u057c\u0578\u059b\u057e\u0569\u0589\u0582\u059b\u05a0\u059d\u05a9\u0571\u0586\u05b3\u05a0\u0594\u05b8\u057a\u058e\u058e\u05b2\u0571\u059f\u05b5\u05b4\u0587",
                                (byte) 67, 69);
                        encodedStrings[1] = CipherTextRegistry.reveal("\u0548\u0530\u0579\u054c\u054f\u0555\u0558\u054e\u053b\u0533\u0550\u0562\u0558\u053b\u0544\u0575\u0574\u058a\u055d\u058a\u056c\u0544\u0577\u0566\u057d\u055e\u0582\u0582\u0570\u0591\u055f\u0564\u056b\u0585\u056b\u055b\u0577\u055a\u0558\u0571\u0596\u058e\u0579\u057c\u0581\u0594\u0573\u0572\u0567\u057b\u057a\u0569\u05a0\u0575\u0572\u0573",
                                (byte) 67, 70);
                        encodedStrings[2] = ChatStringsC.unscramble("\u04c8\u04c7\u04eb\u04ce\u04fa\u04e9\u04d4\u04f8\u04ea\u04d4\u04e0\u04c1\u04db\u04d5\u04b7\u04e5\u04dd\u04c2\u04de\u04ca\u0500\u04fa\u04d1\u04d2",
                                (byte) 67, 67);
                        encodedStrings[3] = CipherTextCatalog.reveal("\u0545\u0567\u054b\u0548\u0537\u0558\u0579\u054b\u053e\u0553\u0552\u0547",
                                (byte) 67, 70);
                        encodedStrings[4] = CipherTextIndex.restore("\u0538\u0545\u056e\u0549\u056a\u0572\u054c\u055d\u0578\u053a\u055a\u0547",
                                (byte) 67, 69);
                        encodedStrings[5] = CipherTextVault.unmask("\u013a\u0136\u0152\u017e\u0159\u0183\u0154\u014e\u0179\u015b\u015e\u015a\u0148\u0163\u0181\u0146\u017f\u0187\u0186\u018d\u0185\u016b\u0158\u0159",
                                (byte) 67, 66);
                        encodedStrings[6] = CipherTextDepot.decode("\u0176\u0168\u0148\u0181\u0175\u0161\u014e\u0181\u0154\u0187\u015d\u0154\u0189\u0154\u0142\u014c\u016e\u0188\u0160\u0180\u015e\u0191\u0158\u0159",
                                (byte) 67, 65);
                        encodedStrings[7] = CipherTextDepot.reveal("\u054f\u0553\u0551\u0564\u0558\u0548\u0556\u055e\u0532\u055c\u056f\u0573\u056e\u0565\u0564\u055b\u0550\u053f\u0586\u055c\u056b\u057b\u0552\u0553",
                                (byte) 67, 70);
                        encodedStrings[8] = CipherTextRecord.restore("\u0542\u0566\u056a\u053a\u056c\u053c\u056f\u057b\u0572\u0554\u0577\u0559\u0550\u0565\u0574\u0563\u057b\u055a\u0578\u057b\u0575\u057b\u0552\u0553",
                                (byte) 67, 69);
                        encodedStrings[9] = CipherTextReserve.unmask("\u014b\u0136\u0153\u0173\u0151\u0155\u013d\u013f\u016f\u017c\u0168\u014d",
                                (byte) 67, 66);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = CipherTextVault.unshift("\u04c4\u04af\u04f9\u04ea\u04c6\u04b2\u04cb\u04fa\u04f4\u04ee\u04b7\u04d8\u04f3\u04d9\u04c3\u04e7\u0500\u04c1\u04f8\u04f7\u04fa\u050a\u04d1\u04d2",
                                (byte) 67, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = CipherTextLedger.decode("\u015b\u0179\u0158\u0158\u013c\u016b\u0158\u016f\u0182\u0174\u0143\u014d",
                                (byte) 67, 65);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable t1) {
            // Rethrows the original throwable unwrapped. In a static initializer the JVM turns any
            // non-Error into ExceptionInInitializerError, and the class then fails to load.
            throw rethrow(t1);
        }
    }

    /**
     * Throws t unchanged while the compiler infers T as unchecked, so callers can rethrow checked
     * exceptions without declaring them; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Cell 0 caches the linked call site for this message. On the first call the site is linked
     * through bootstrapHandle and stored. A LinkageError is stored as well, so every later call
     * rethrows the same error instead of retrying.
     */
    private static String startedText(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(0);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                // keep may lose a race with another thread, but it returns whichever entry won, so
                // all callers share one call site.
                cache = CallSiteCache.keep(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(0, null, err);
            }
        }
        try {
            // invokeExact needs the exact static types int, long to String, which the String cast
            // and the parameter types here supply; they match textType, which link checks.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            // Errors from the target or the cache pass through unwrapped.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle of the bootstrap c, shared by every text helper. A lookup failure
     * is converted to a LinkageError and cached, so later calls rethrow it.
     */
    private static MethodHandle bootstrapHandle() {
        final CallSiteCache cell = CallSiteCache.cells.get(1);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(TimingSession.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                // ReflectiveOperationException is checked, so it is mapped to the matching
                // LinkageError before it is cached.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(err));
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(1, null, err);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Matches the bootstrap signature of c: Lookup, name and requested MethodType to Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Class[].class.cast(new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class }));
    }

    /**
     * The call-site type for every text helper: (int code, long key) to String.
     */
    private static MethodType textType() {
        return MethodType.methodType(String.class, Class[].class.cast(new Class[] { int.class, long.class }));
    }

    /**
     * Same caching pattern as startedText, using cell 2.
     */
    private static String notRunningText(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(2);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 3.
     */
    private static String emptyText(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(3);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 4.
     */
    private static String separatorText(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(4);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 5.
     */
    private static String durationToken(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(5);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 6.
     */
    private static String endToken(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(6);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 7.
     */
    private static String startToken(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(7);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 8.
     */
    private static String nameToken(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(8);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 9.
     */
    private static String indexToken(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(9);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same caching pattern, using cell 10, the last cell of the array.
     */
    private static String totalText(int code, long hash) {
        final CallSiteCache cell = CallSiteCache.cells.get(10);
        CallSiteCache cache = cell;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", textType()), null);
            } catch (LinkageError err) {
                cache = CallSiteCache.keep(10, null, err);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, hash);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Immutable holder of either a linked value or the LinkageError from linking it, stored once
     * per cell.
     */
    private static final class CallSiteCache {
        /**
         * Eleven cells: index 1 holds the bootstrap handle, and indices 0 and 2 to 10 each hold
         * one text helper's call site.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty cell, so the first result stored for an index
         * is kept and later attempts return it.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is thrown on every access, so a failed link stays failed for the life
         * of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, name and type, then checks that it returned a
         * CallSite whose target type equals the requested type, args[2].
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Prefers a LinkageError already present as the cause. Otherwise it picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError to match the exception type,
         * falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException err) {
            if (err.getCause() instanceof LinkageError) {
                return (LinkageError) err.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(err.getMessage());
            }
            if (err instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(err.getMessage());
            }
            if (err instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(err.getMessage());
            }
            // The cause chain keeps the underlying cause if there is one, otherwise the reflective
            // exception itself.
            mapped.initCause(err.getCause() == null ? err : err.getCause());
            return mapped;
        }

        /**
         * Throws t unchanged without wrapping, as rethrow does, so a checked exception from an
         * exact invoke reaches the caller as is.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
