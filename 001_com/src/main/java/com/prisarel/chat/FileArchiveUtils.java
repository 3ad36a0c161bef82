package com.prisarel.chat;

import net.lingala.zip4j.ZipFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public final class FileArchiveUtils {

    private static String[] strings;
    private static String[] nameParts;
    private static int[] intConstants;

    static {
        initIntConstants();
        initNameParts();
        initStrings();
    }

    @CheckReturnValue
    public static InputStream openResource(String name) {
        return FileArchiveUtils.class.getResourceAsStream(strings[intConstants[15]] + name);
    }

    public static void writeLine(File file, String line, boolean color) {
        if (color) {
            LegacyStopwatch stopwatch = new LegacyStopwatch();
            writeLines(file, strings[intConstants[20]] + stopwatch.dateString() + strings[intConstants[21]] + stopwatch.timeString() + strings[intConstants[22]] + LegacyClanTagFormatter.stripMatches(line));
        } else {
            writeLines(file, line);
        }
    }

    public static boolean copyFile(@NonNull File from, @NonNull File to) {
        try {
            if (!to.exists()) {
                if (!to.getParentFile().exists()) {
                    to.getParentFile().mkdir();
                }
                to.createNewFile();
            }

            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[intConstants[14]];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    out.flush();
                    return true;
                } finally {
                    if (Collections.singletonList(out).get(0) != null) {
                        out.close();
                    }
                }
            } finally {
                if (Collections.singletonList(in).get(0) != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static File getCodeLocation(Class<?> clazz) throws UnsupportedEncodingException {
        return new File(URLDecoder.decode(clazz.getProtectionDomain().getCodeSource().getLocation().getPath(), strings[intConstants[2]]));
    }

    private static void initIntConstants() {
        intConstants = new int[50];

        intConstants[0] = (0x3c ^ 0x39) & ~(0xba ^ 0xbf); // 0
        intConstants[1] = LengthProbe.decodeShift1212("", (byte) 112, 70).length(); // 1
        intConstants[2] = LegacyChatStringDecoder.decodeShift127Alt("", (byte) 112, 65).length(); // 2
        intConstants[3] = SizeProbe.decodeShift127Alt("", (byte) 112, 65).length(); // 3

        intConstants[4] = 0x7d ^ 0x79; // 4
        intConstants[5] = 0x42 ^ 0x47;
        intConstants[6] = 28 + 53 - -7 + 44 ^ 64 + 10 - 27 + 83;
        intConstants[7] = ~0x15bb & 0x35bb;
        intConstants[8] = 0x7c ^ 0x6c; // 16

        intConstants[9] = 100 + 34 - 64 + 83 ^ 138 + 127 - 216 + 109;
        intConstants[10] = 47 + 65 - -11 + 46 ^ 12 + 37 - 48 + 160;
        intConstants[11] = 0x83 ^ 0x8a;
        intConstants[12] = 0xb2 ^ 0xb8;
        intConstants[13] = 0x9e ^ 0x95;
        intConstants[14] = -(~0x1040 & 0x3dde) & (~0x4062 & 0x7dff); // 4096
        intConstants[15] = 161 + 49 - 115 + 106 ^ 102 + 40 - 78 + 133;
        intConstants[16] = 0x3d ^ 0x72 ^ (0xc7 ^ 0x85);

        intConstants[17] = 0x81 ^ 0x8f;
        intConstants[18] = -LegacyStringCodec.decodeShift1212("", (byte) 112, 71).length(); // -1
        intConstants[19] = 0xaf ^ 0xa0;

        intConstants[20] = 0x15 ^ 4;
        intConstants[21] = 0x20 ^ 0x32;
        intConstants[22] = 24 + 100 - 110 + 176 ^ 64 + 155 - 73 + 27;
        intConstants[23] = 0x7b ^ 0x6f;
        intConstants[24] = 6 + 20 - -54 + 53 ^ 27 + 101 - 8 + 24;
        intConstants[25] = 0x20 ^ 0x18 ^ (0xb9 ^ 0x97);
        intConstants[26] = 0xbf ^ 0xa8;
        intConstants[27] = 8 ^ 0x10;
        intConstants[28] = 0x55 ^ 0x4c;
        intConstants[29] = 42 + 12 - 18 + 187 ^ 79 + 120 - 196 + 194;
        intConstants[30] = 0xc6 ^ 0x90 ^ (0xc5 ^ 0x88);
        intConstants[31] = 0x36 ^ 0x6b ^ (0x6c ^ 0x2d);
        intConstants[32] = 6 + 120 - -27 + 25 ^ 115 + 169 - 130 + 21;
        intConstants[33] = 0xf6 ^ 0xac ^ (0x34 ^ 0x2a);
        intConstants[34] = 1 ^ 0x34;
        intConstants[35] = 0x55 ^ 0x18;
        intConstants[36] = 0x25 ^ 0x76;
        intConstants[37] = 196 + 167 - 179 + 53 ^ 53 + 57 - -5 + 53;
        intConstants[38] = 0x76 ^ 0xb ^ (0x29 ^ 0x3d);
        intConstants[39] = 0x8d ^ 0x96 ^ (0x17 ^ 0x7b);
        intConstants[40] = 0x59 ^ 0x3f;
        intConstants[41] = 56 + 124 - 157 + 199 ^ 130 + 80 - 175 + 138;
        intConstants[42] = 0x21 ^ 0x3f ^ (0x31 ^ 0x47);
        intConstants[43] = 0xde ^ 0xb2;
        intConstants[44] = 0x68 ^ 0x13 ^ (0x28 ^ 0x11);
        intConstants[45] = 6 + 51 - 24 + 161 ^ 23 + 17 - -75 + 58;
        intConstants[46] = 0xc8 ^ 0x95 ^ (0x73 ^ 0x1c);
        intConstants[47] = 0xe5 ^ 0xa7 ^ (0x67 ^ 0x1c);
        intConstants[48] = 0x66 ^ 0x5c ^ (0x4e ^ 0x43);
        intConstants[49] = 0xd0 ^ 0xa8 ^ (0x3d ^ 0x79);
    }

    public static void deleteRecursively(@NonNull File file) {
        if (file.isDirectory()) {
            for (File fileToDelete : file.listFiles()) {
                deleteRecursively(fileToDelete);
            }
        }
        file.delete();
    }

    public static String computeHash(@NonNull File file) throws FileNotFoundException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(strings[intConstants[6]]);
        InputStream fis = new FileInputStream(file);
        byte[] dataBytes = new byte[intConstants[7]];

        String hash;
        try {
            try {
                int nread;
                while ((nread = fis.read(dataBytes)) > 0) {
                    md.update(dataBytes, 0, nread);
                }
                byte[] digest = md.digest();
                hash = new BigInteger(1, digest).toString(16);
            } catch (IOException e) {
                throw new RuntimeException(strings[intConstants[10]], e);
            }
        } catch (Throwable e) {
            try {
                fis.close();
            } catch (IOException closeError) {
                throw new RuntimeException(strings[intConstants[11]], closeError);
            }
            throw e;
        }
        try {
            fis.close();
        } catch (IOException e) {
            throw new RuntimeException(strings[intConstants[9]], e);
        }
        return hash;
    }

    private static void initStrings() {
        strings = new String[intConstants[32]];

        strings[intConstants[0]] = decryptWithClassKey(nameParts[intConstants[0]], nameParts[intConstants[1]], 9159383411793168943L);
        strings[intConstants[1]] = decryptWithClassKey(nameParts[intConstants[2]], nameParts[intConstants[3]], -6659239472053420154L);
        strings[intConstants[2]] = decryptWithClassKey(nameParts[intConstants[4]], nameParts[intConstants[5]], -4697342652908108003L);
        strings[intConstants[3]] = decryptWithClassKey(nameParts[intConstants[6]], nameParts[intConstants[9]], 3316566716091759890L);

        strings[intConstants[4]] = decryptWithNameKey(nameParts[intConstants[10]], nameParts[intConstants[11]], 1226963955290044892L);
        strings[intConstants[5]] = decryptWithNameKey(nameParts[intConstants[12]], nameParts[intConstants[13]], -4939516930860193690L);
        strings[intConstants[6]] = decryptWithClassKey(nameParts[intConstants[15]], nameParts[intConstants[16]], -5044673812872694389L);
        strings[intConstants[9]] = decryptWithNameKey(nameParts[intConstants[17]], nameParts[intConstants[19]], 1239629318219576907L);
        strings[intConstants[10]] = decryptWithNameKey(ChatTextCipher.decipher("", (byte) 46, 69), ByteStringDecoder.decipher("", (byte) 46, 69), 3994711607680779982L);
        strings[intConstants[11]] = decryptWithNameKey(PaddingHelper.decipher("", (byte) 46, 69), PaddingHelper.unmask("", (byte) 46, 67), -4855852911815920739L);
        strings[intConstants[12]] = decryptWithClassKey(TextCodec.unmask("", (byte) 46, 67), LegacyStringCodec.decode("", (byte) 46, 65), -4134740036155900723L);
        strings[intConstants[13]] = decryptWithNameKey(PaddingText.decipher("", (byte) 46, 69), ByteTextHelper.unscramble("", (byte) 46, 68), -2362001529651054300L);

        strings[intConstants[15]] = decryptWithClassKey(OldStringDecoder.unshift("", (byte) 46, 70), SegmentCodec.unscramble("", (byte) 46, 68), -423785687660640823L);
        strings[intConstants[16]] = decryptWithNameKey(PaddingText.unscramble("", (byte) 46, 68), SeparatorProbe.decode("", (byte) 46, 65), 2917464328488208281L);
        strings[intConstants[17]] = decryptWithClassKey(ChatTextCipher.decode("", (byte) 46, 65), CountProbe.decipher("", (byte) 46, 69), -2544502733472168422L);
        strings[intConstants[19]] = decryptWithClassKey(TextCodec.transform("", (byte) 46, 71), MarkerSource.unscramble("", (byte) 46, 68), 7035815815957866950L);
        strings[intConstants[8]] = decryptWithClassKey(LegacyStringCodec.decode("", (byte) 46, 65), LegacyChatStringDecoder.unshift("", (byte) 46, 70), -8982075896533087489L);
        strings[intConstants[20]] = decryptWithNameKey(WidthProbe.decode("", (byte) 46, 65), ByteLengthHelper.unshift("", (byte) 46, 70), 8877945348344572697L);
        strings[intConstants[21]] = decryptWithClassKey(PaddingText.unscramble("", (byte) 46, 68), ByteTextHelper.decipher("", (byte) 46, 69), 3105639809512614057L);
        strings[intConstants[22]] = decryptWithNameKey(OldStringDecoder.unmask("", (byte) 46, 67), ByteTextHelper.decipher("", (byte) 46, 69), -5166112706554407905L);
        strings[intConstants[23]] = decryptWithNameKey(SpanProbe.transform("", (byte) 46, 71), MarkerCodec.unmask("", (byte) 46, 67), -4986264242304343110L);
        strings[intConstants[24]] = decryptWithClassKey(MarkerCodec.unscramble("", (byte) 46, 68), TextCodec.transform("", (byte) 46, 71), 7852260661862033540L);
        strings[intConstants[25]] = decryptWithNameKey(OffsetProbe.decode("", (byte) 46, 65), CharCodec.unmask("", (byte) 46, 67), 6202675542997271720L);
        strings[intConstants[26]] = decryptWithNameKey(SeparatorProbe.decode("", (byte) 46, 65), DelimiterProbe.unmask("", (byte) 46, 67), -1826891526779951031L);
        strings[intConstants[27]] = decryptWithClassKey(CountProbe.transform("", (byte) 46, 71), DelimiterProbe.decipher("", (byte) 46, 69), -3914431909800532264L);
        strings[intConstants[28]] = decryptWithClassKey(MarkerSource.unshift("", (byte) 46, 70), SymbolCodec.unmask("", (byte) 46, 67), 4792403498760273837L);
        strings[intConstants[29]] = decryptWithNameKey(MessageText.decode("", (byte) 46, 65), MarkerCodec.unscramble("", (byte) 46, 68), 4051911558630755389L);
        strings[intConstants[30]] = decryptWithClassKey(RangeProbe.unshift("", (byte) 46, 70), PaddingCodec.unscramble("", (byte) 46, 68), 5258978104756714252L);
        strings[intConstants[31]] = decryptWithClassKey(ByteTextHelper.decipher("", (byte) 46, 69), PaddingText.unshift("", (byte) 46, 70), -2956233391800279324L);
        nameParts = null;
    }

    public static boolean addToZip(@NonNull File source, @NonNull File destFile) {
        try {
            ZipFile zipFile = new ZipFile(destFile);
            if (source.isDirectory()) {
                zipFile.addFolder(source);
            } else {
                zipFile.addFile(source);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static InputStream decodeBase64Stream(@NonNull String base64) {
        byte[] decode = Base64.getDecoder().decode(base64.getBytes());
        return new ByteArrayInputStream(decode);
    }

    public static void writeLines(@NonNull File file, @NonNull String... lines) {
        if (lines.length == 0) {
            return;
        }

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file, true /* append */);
            try {
                PrintWriter pw = new PrintWriter(fw);
                try {
                    for (String string : lines) {
                        if (string.isEmpty()) {
                            continue;
                        }
                        pw.println(string);
                    }
                    pw.flush();
                } finally {
                    if (Collections.singletonList(pw).get(0) != null) pw.close();
                }
            } finally {
                if (Collections.singletonList(fw).get(0) != null) fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean addFilesToZip(@NonNull List<File> files, @NonNull File destFile) {
        Preconditions.log(strings[intConstants[31]], files);
        try {
            ZipFile zipFile = new ZipFile(destFile);
            zipFile.addFiles(files);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean extractResource(@NonNull String resource, @NonNull File destFile) {
        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            InputStream in = openResource(resource);
            try {
                if (in != null && in.available() > 0) {
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
                    try {
                        byte[] buffer = new byte[intConstants[14]];
                        int len;
                        while ((len = in.read(buffer)) != intConstants[18]) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        return true;
                    } finally {
                        if (Collections.singletonList(out).get(0) != null) out.close();
                    }
                }
            } finally {
                if (Collections.singletonList(in).get(0) != null) in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Splits a section of this class's source file name into the encrypted string parts
    private static void initNameParts() {
        String callerClassName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        String stringsKey = callerClassName.substring(callerClassName.indexOf(MarkerSource.unshift("", (byte) 19, 70)) + intConstants[1], callerClassName.lastIndexOf(TextCodec.unmask("", (byte) 19, 67)));
        nameParts = stringsKey.split(OldStringDecoder.unmask("", (byte) 19, 67));
    }

    // Decrypts a string whose key is hashed from the salt and key; the payload is framed by a numeric offset suffix
    public static String decryptWithNameKey(String encryptedInput, String key, long salt) {
        try {
            byte[] head = new byte[intConstants[10]];
            Charset utf8 = StandardCharsets.UTF_8;

            head[intConstants[5]] = (byte) intConstants[38];
            head[intConstants[3]] = (byte) intConstants[39];

            byte[] md5Buf = new byte[intConstants[3]];
            head[intConstants[4]] = (byte) intConstants[40];

            md5Buf[intConstants[1]] = (byte) intConstants[33];
            md5Buf[intConstants[2]] = (byte) intConstants[34];
            head[intConstants[6]] = (byte) intConstants[41];
            head[intConstants[9]] = (byte) intConstants[42];
            new String(md5Buf, utf8);

            md5Buf[intConstants[0]] = (byte) intConstants[35];
            String mdAlgo = new String(md5Buf, utf8);

            head[intConstants[1]] = (byte) intConstants[43];
            head[intConstants[0]] = (byte) intConstants[44];
            head[intConstants[2]] = (byte) intConstants[45];

            String cipherAlgo = new String(head, utf8);
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance(mdAlgo).digest((salt + key).getBytes(utf8)), cipherAlgo);
            Cipher cipher = Cipher.getInstance(cipherAlgo);
            cipher.init(intConstants[2], secretKey);

            String rawInput = encryptedInput;
            int inputLength = rawInput.length();
            char[] digitChars = new char[intConstants[2]];
            digitChars[intConstants[0]] = (char) intConstants[46];
            digitChars[intConstants[1]] = (char) intConstants[47];
            String digits = new String(digitChars);

            int firstChar = rawInput.charAt((rawInput.length() + (inputLength * intConstants[18])));
            int dividend = intConstants[49];
            boolean isOffset = firstChar == (char) (((dividend / (intConstants[1] + Integer.parseInt(digits))) * intConstants[12]) + intConstants[11] + intConstants[48]);

            int suffixLength = intConstants[2] - intConstants[1];
            if (isOffset) {
                suffixLength = intConstants[2];
            }

            String offsetStr = rawInput.substring(rawInput.length() - suffixLength);
            int sliceOffset = Integer.parseInt(offsetStr);

            String trimmed = rawInput.substring(sliceOffset);
            encryptedInput = trimmed.substring(intConstants[1], trimmed.length() - suffixLength);
            byte[] encrypted = encryptedInput.getBytes(utf8);
            byte[] decoded = Base64.getDecoder().decode(encrypted);
            return new String(cipher.doFinal(decoded), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a string whose characters are masked with a seed mixed with the calling class name
    public static String decryptWithClassKey(String encryptedInput, String k, long seed) {
        try {
            StackTraceElement frame = Thread.currentThread().getStackTrace()[intConstants[2]];
            frame.getLineNumber();
            String className = frame.getClassName();
            String ownerName = className != null ? className : "";
            long keySeed = seed ^ (ownerName.hashCode() + encryptedInput.length() % intConstants[5]);
            char[] decodedInput = new char[encryptedInput.length()];
            int offset = intConstants[18];

            for (char ch : encryptedInput.toCharArray()) {
                offset++;
                decodedInput[offset] = (char) (ch ^ offset ^ keySeed);
            }

            Charset utf8 = StandardCharsets.UTF_8;
            byte[] decodedBytes = new byte[intConstants[3]];
            decodedBytes[intConstants[1]] = (byte) intConstants[33];
            decodedBytes[intConstants[2]] = (byte) intConstants[34];
            new String(decodedBytes, utf8);

            String decodedInputString = new String(decodedInput);
            decodedBytes[intConstants[0]] = (byte) intConstants[35];
            String mdAlgorithm = new String(decodedBytes, utf8);

            byte[] cipherAlgoBytes = new byte[intConstants[3]];
            cipherAlgoBytes[intConstants[2]] = (byte) intConstants[36];
            cipherAlgoBytes[intConstants[0]] = (byte) intConstants[33];
            cipherAlgoBytes[intConstants[1]] = (byte) intConstants[37];

            String cipherAlgorithm = new String(cipherAlgoBytes, utf8);

            MessageDigest messageDigest = MessageDigest.getInstance(mdAlgorithm);

            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(messageDigest.digest((seed + k).getBytes(utf8)), intConstants[10]), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(intConstants[2], keySpec);

            byte[] encrypted = decodedInputString.getBytes(utf8);
            byte[] decoded = Base64.getDecoder().decode(encrypted);
            return new String(cipher.doFinal(decoded), utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
