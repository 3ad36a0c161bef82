package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.util.Base64;

public class SignatureVerifier {

    private static long keyPartA;
    private static int indexA;
    private static int indexB;
    private static int noArgs;
    private static int emptyResult;
    private static long keyPartB;
    private static final byte[] secondaryKeyRing;
    private static String[] encryptedStrings;
    private static int indexD;
    private static int defaultResult;
    private static long keyPartD;
    private static int openOptionCount;
    private static int maskB;
    private static int zeroValue = Integer.reverse(0);
    private static long maskC;
    private static long cipherKeyB;
    private static int indexF;
    private static int maskA;
    private static String[] decryptedStrings;
    private static int stringCount;
    private static int signatureIndex;
    private static long seedA;
    private static int indexG;
    private static long cipherKeyA;
    private static long keyPartE;
    private static long keyPartF;
    private static int fileDefaultResult;
    private static int messageIndex;
    private static long cipherKeyC;
    private static long cipherKeyD;
    private static long keyPartC;
    private static final byte[] primaryKeyRing;
    private static long cachedSeed;
    private static int indexH = Integer.reverse(0);
    private static int decryptedCount;
    private static long seedB;
    private static int pendingCount;

    static {
        maskC = Long.reverse(4192887269237806146L);
        keyPartE = Long.reverse(2738188573441261568L);
        indexA = Integer.reverse(Integer.MIN_VALUE);
        keyPartD = Long.reverse(4192887269237806146L);
        keyPartF = Long.reverse(2738188573441261568L);
        noArgs = (0 >>> 115 | 0 << -115) & ~0;
        fileDefaultResult = Integer.reverse(0);
        indexF = Integer.reverse(1073741824);
        seedA = Long.reverse(2031159448099968066L);
        indexB = 6 >>> 193 | 6 << -193;
        seedB = Long.reverse(2031159448099968066L);
        pendingCount = Integer.reverse(0);
        defaultResult = 0 >>> 174 | 0 << ~174 + 1;
        emptyResult = Integer.reverse(0);
        signatureIndex = Integer.reverse(0);
        messageIndex = (67108864 >>> 152 | 67108864 << -152) & ~0;
        keyPartB = Long.reverse(4192887269237806146L);
        keyPartA = Long.reverse(2738188573441261568L);
        maskA = Integer.reverse(-1610612736);
        maskB = (-1 >>> 214 | -1 << ~214 + 1) & ~0;
        keyPartC = Long.reverse(2031159448099968066L);
        openOptionCount = 0 >>> 210 | 0 << ~210 + 1;
        decryptedCount = 128 >>> 196 | 128 << -196;
        stringCount = Integer.reverse(268435456);
        indexG = Integer.reverse(1610612736);
        cipherKeyA = Long.reverse(4192887269237806146L);
        cipherKeyB = Long.reverse(2738188573441261568L);
        indexD = Integer.reverse(-536870912);
        cipherKeyC = Long.reverse(4192887269237806146L);
        cipherKeyD = Long.reverse(2738188573441261568L);
        // Both string tables must be allocated before initializeStrings runs, because it fills
        // them; moving these lines below that call would leave it writing into null arrays.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[stringCount];
        initializeStrings();
        // The key rings are decoded only after initializeStrings has run, since their source
        // strings come from the tables it fills. Base64 decoding throws IllegalArgumentException
        // on malformed input, which would fail class initialization.
        primaryKeyRing = Base64.getDecoder().decode(primaryKeyString(indexG, cipherKeyA ^ cipherKeyB));
        secondaryKeyRing = Base64.getDecoder().decode(secondaryKeyString(indexD, cipherKeyC ^ cipherKeyD));
    }

    /**
     * Checks the data read from the stream against the given file. Any Throwable, including
     * errors, is logged with the file's absolute path and turned into a false result, so callers
     * never see an exception from this overload.
     */
    public static boolean a(File file, InputStream stream) {
        try {
            return verifySignature(file, stream);
        } catch (Throwable e) {
            // A null file would throw again inside this handler, because getAbsolutePath is called
            // on it here.
            ErrorLogger.error(streamErrorPrefix(indexF, seedA)
                    + file.getAbsolutePath() + streamErrorSuffix(indexB, seedB), e, new Object[pendingCount]);
            // defaultResult is always 0 after static initialization, because shifting or rotating
            // zero yields zero, so this returns false.
            return defaultResult != 0;
        }
    }

    // Links an invokedynamic call site to this class's static method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(
                    SignatureVerifier.class, new String(new byte[] { (byte) 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            HelpStrings.decrypt("\u00D5\u00F7\u00F9\u00D9\u00FD\u011C\u0114\u012A\u0116\u00E5\u0123\u0119\u0127\u0121\u00EA\u010F\u0131\u0130\u0128\u012E\u0128\u00FD", (byte) 23, 66),
                            SignatureVerifier.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The method name and call-site type are appended to the message so that a failed link
            // can be traced to its call site.
            throw new RuntimeException(
                    ExceptionMessages.decrypt(
                            "\u045D\u046A\u0469\u042C\u046C\u0468\u0463\u046C\u0477\u0466\u0433\u0468\u046E\u0468\u047C\u0438\u07BE\u07CE\u07C2\u07B3\u07C5\u07C8\u07CD\u07CE\u07CF\u07D9\u07D6\u044F",
                            (byte) 23, 68)
                            + methodName
                            + ItemStrings.decrypt("\u0434", (byte) 23, 67) + type.toString(),
                    e);
        }
    }

    /**
     * Same check as the stream overload, but the data comes from file1. The stream is opened here
     * and passed on without being closed in this method.
     */
    public static boolean a(File file, File file1) {
        try {
            // zeroValue is 0, because Integer.reverse(0) is 0. The option array is therefore
            // empty, and Files.newInputStream with no options opens the file for reading only.
            return verifySignature(file, Files.newInputStream(file1.toPath(), new OpenOption[zeroValue]));
        } catch (Throwable e) {
            ErrorLogger.error(fileErrorPrefix(indexH, maskC ^ keyPartE)
                    + file.getAbsolutePath() + fileErrorSuffix(indexA, keyPartD ^ keyPartF), e, new Object[noArgs]);
            // fileDefaultResult is 0, so any failure, including file1 missing or unreadable,
            // yields false.
            return fileDefaultResult != 0;
        }
    }
}
