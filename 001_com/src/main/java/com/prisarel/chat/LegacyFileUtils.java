package com.prisarel.chat;

import net.lingala.zip4j.ZipFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;
import lombok.SneakyThrows;

public final class LegacyFileUtils {
    static String[] strings;
    static String[] nameParts;
    static int[] intConstants;

    static {
        initIntConstants();
        initNameParts();
        initStrings();
    }

    public static String decryptWithClassKey(String encrypted, String classNameSuffix, long key) {
        try {
            String className = Thread.currentThread().getStackTrace()[intConstants[2]].getClassName();
            long seed = key ^ ((className != null ? className : "").hashCode() + (encrypted.length() % intConstants[5]));
            char[] decryptedChars = new char[encrypted.length()];
            int index = intConstants[18];
            for (char c : encrypted.toCharArray()) {
                index++;
                decryptedChars[index] = (char) (c ^ index ^ seed);
            }
            Charset charset = java.nio.charset.StandardCharsets.UTF_8;
            byte[] algBytes = new byte[intConstants[3]];
            algBytes[intConstants[1]] = (byte) intConstants[33];
            algBytes[intConstants[2]] = (byte) intConstants[34];
            new String(algBytes, charset); // Unused
            String decryptedKeyStr = new String(decryptedChars);
            algBytes[intConstants[0]] = (byte) intConstants[35];
            String digestAlgorithm = new String(algBytes, charset);
            byte[] cipherAlgBytes = new byte[intConstants[3]];
            cipherAlgBytes[intConstants[2]] = (byte) intConstants[36];
            cipherAlgBytes[intConstants[0]] = (byte) intConstants[33];
            cipherAlgBytes[intConstants[1]] = (byte) intConstants[37];
            String cipherAlgorithm = new String(cipherAlgBytes, charset);
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance(digestAlgorithm)
                                    .digest((key + classNameSuffix).getBytes(charset)),
                            intConstants[10]
                    ),
                    cipherAlgorithm
            );
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(decryptedKeyStr.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteRecursively(@NonNull File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    static void initStrings() {
        strings = new String[intConstants[32]];
        strings[intConstants[0]] = decryptWithClassKey(nameParts[intConstants[0]], nameParts[intConstants[1]], 9159383411793168943L);
        strings[intConstants[1]] = decryptWithClassKey(nameParts[intConstants[2]], nameParts[intConstants[3]], -6659239472053420154L);
        strings[intConstants[2]] = decryptWithClassKey(nameParts[intConstants[4]], nameParts[intConstants[5]], -4697342652908108003L);
        strings[intConstants[3]] = decryptWithClassKey(nameParts[intConstants[6]], nameParts[intConstants[9]], 3316566716091759890L);
        strings[intConstants[4]] = decryptWithNameKey(nameParts[intConstants[10]], nameParts[intConstants[11]], 1226963955290044892L);
        strings[intConstants[5]] = decryptWithNameKey(nameParts[intConstants[12]], nameParts[intConstants[13]], -4939516930860193690L);
        strings[intConstants[6]] = decryptWithClassKey(nameParts[intConstants[15]], nameParts[intConstants[16]], -5044673812872694389L);
        strings[intConstants[9]] = decryptWithNameKey(nameParts[intConstants[17]], nameParts[intConstants[19]], 1239629318219576907L);
        strings[intConstants[10]] = decryptWithNameKey(AltStringDecoder.unscramble("",(byte) 83, 69), StringDecoder17.decrypt("",(byte) 83, 67), 3994711607680779982L);
        strings[intConstants[11]] = decryptWithNameKey(StringDecoder16.unscramble("",(byte) 83, 69), StringDecoderE.decrypt("",(byte) 83, 67), -4855852911815920739L);
        strings[intConstants[12]] = decryptWithClassKey(StringDecoder14.decipher("",(byte) 83, 70), StringShiftDecoder.unmask("",(byte) 83, 68), -4134740036155900723L);
        strings[intConstants[13]] = decryptWithNameKey(StringDecoder15.decrypt("",(byte) 83, 67), StringDecoder7.decipher("",(byte) 83, 70), -2362001529651054300L);
        strings[intConstants[15]] = decryptWithClassKey(PackedStringDecoder.reveal("",(byte) 83, 71), TextDecoder.decode("",(byte) 83, 65), -423785687660640823L);
        strings[intConstants[16]] = decryptWithNameKey(LegacyStringDecoder6.decipher("",(byte) 83, 70), StringDecoder17.unscramble("",(byte) 83, 69), 2917464328488208281L);
        strings[intConstants[17]] = decryptWithClassKey(StringShiftDecoder2.unmask("",(byte) 83, 68), LegacyStringDecoder6.unmask("",(byte) 83, 68), -2544502733472168422L);
        strings[intConstants[19]] = decryptWithClassKey(PackedStringDecoder.decipher("",(byte) 83, 70), StringDecoderE.unscramble("",(byte) 83, 69), 7035815815957866950L);
        strings[intConstants[8]] = decryptWithClassKey(LegacyStringDecoder.unmask("",(byte) 83, 68), StringShiftDecoder.decrypt("",(byte) 83, 67), -8982075896533087489L);
        strings[intConstants[20]] = decryptWithNameKey(StringDecoder20.decode("",(byte) 83, 65), PackedStringDecoder.decrypt("",(byte) 83, 67), 8877945348344572697L);
        strings[intConstants[21]] = decryptWithClassKey(StringCipher9.decipher("",(byte) 83, 70), LegacyChatStringDecoder.decrypt("",(byte) 83, 67), 3105639809512614057L);
        strings[intConstants[22]] = decryptWithNameKey(TextDecoder.decipher("",(byte) 83, 70), StringDecoder82.decrypt("",(byte) 83, 67), -5166112706554407905L);
        strings[intConstants[23]] = decryptWithNameKey(StringCipher9.unmask("",(byte) 83, 68), LegacyStringDecoder.unscramble("",(byte) 83, 69), -4986264242304343110L);
        strings[intConstants[24]] = decryptWithClassKey(ByteStringDecoder.unscramble("",(byte) 83, 69), StringDecoder12.decrypt("",(byte) 83, 67), 7852260661862033540L);
        strings[intConstants[25]] = decryptWithNameKey(StringShiftDecoder2.decipher("",(byte) 83, 70), ByteCountProbe.reveal("",(byte) 83, 71), 6202675542997271720L);
        strings[intConstants[26]] = decryptWithNameKey(StringDecoder20.unscramble("",(byte) 83, 69), AltLowShiftDecoder.decode("",(byte) 83, 65), -1826891526779951031L);
        strings[intConstants[27]] = decryptWithClassKey(LegacyChatStringDecoder.unscramble("",(byte) 83, 69), StringShiftDecoder2.reveal("",(byte) 83, 71), -3914431909800532264L);
        strings[intConstants[28]] = decryptWithClassKey(LegacyStringDecoder6.decrypt("",(byte) 83, 67), StringDecoder11.decipher("",(byte) 83, 70), 4792403498760273837L);
        strings[intConstants[29]] = decryptWithNameKey(CharStringDecoder.decrypt("",(byte) 83, 67), OldStringDecoder.decode("",(byte) 83, 65), 4051911558630755389L);
        strings[intConstants[30]] = decryptWithClassKey(StringCipher9.decipher("",(byte) 83, 70), StringDecoder13.decrypt("",(byte) 83, 67), 5258978104756714252L);
        strings[intConstants[31]] = decryptWithClassKey(AltLowShiftDecoder.decrypt("",(byte) 83, 67), AltStringDecoder.decrypt("",(byte) 83, 67), -2956233391800279324L);
        nameParts = null;
    }

    public static String readFileText(File file) {
        return String.join(strings[intConstants[8]], readLines(file));
    }

    public static void writeText(File file, String text, boolean appendSidecar) {
        if (appendSidecar) {
            LegacyStopwatch rtf = new LegacyStopwatch();
            writeLines(file, String.valueOf(new StringBuilder().append(strings[intConstants[20]]).append(rtf.dateString()).append(strings[intConstants[21]]).append(rtf.timeString()).append(strings[intConstants[22]]).append(ChatTextCipher.encode(text))));
        } else {
            writeLines(file, text);
        }
    }

    @CheckReturnValue
    public static InputStream openResource(String resourcePath) {
        return LegacyFileUtils.class.getResourceAsStream(String.valueOf(new StringBuilder().append(strings[intConstants[15]]).append(resourcePath)));
    }

    static void initIntConstants() {
        intConstants = new int[50];
        intConstants[0] = 0;
        intConstants[1] = StringShiftDecoder.reveal("",(byte) 2, 71).length();
        intConstants[2] = StringDecoder13.reveal("",(byte) 2, 71).length();
        intConstants[3] = TextDecoder.decode("",(byte) 2, 65).length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 8192;
        intConstants[8] = 16;
        intConstants[9] = 7;
        intConstants[10] = 8;
        intConstants[11] = 9;
        intConstants[12] = 10;
        intConstants[13] = 11;
        intConstants[14] = 4096;
        intConstants[15] = 12;
        intConstants[16] = 13;
        intConstants[17] = 14;
        intConstants[18] = -StringDecoder15.unscramble("",(byte) 2, 69).length();
        intConstants[19] = 15;
        intConstants[20] = 17;
        intConstants[21] = 18;
        intConstants[22] = 19;
        intConstants[23] = 20;
        intConstants[24] = 21;
        intConstants[25] = 22;
        intConstants[26] = 23;
        intConstants[27] = 24;
        intConstants[28] = 25;
        intConstants[29] = 26;
        intConstants[30] = 27;
        intConstants[31] = 28;
        intConstants[32] = 29;
        intConstants[33] = 68;
        intConstants[34] = 53;
        intConstants[35] = 77;
        intConstants[36] = 83;
        intConstants[37] = 69;
        intConstants[38] = 105;
        intConstants[39] = 119;
        intConstants[40] = 102;
        intConstants[41] = 115;
        intConstants[42] = 104;
        intConstants[43] = 108;
        intConstants[44] = 66;
        intConstants[45] = 111;
        intConstants[46] = 50;
        intConstants[47] = 57;
        intConstants[48] = 55;
        intConstants[49] = 60;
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

            try (FileWriter fw = new FileWriter(file, intConstants[1] != 0);
                 PrintWriter pw = new PrintWriter(fw)) {
                for (String line : lines) {
                    if (line.isEmpty()) continue;
                    pw.println(line);
                }
                pw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SneakyThrows
    public static File locateJarFile(Class<?> clazz) {
        return new File(URLDecoder.decode(clazz.getProtectionDomain().getCodeSource().getLocation().getPath(),
                strings[intConstants[2]]));
    }

    public static List<String> readLines(@NonNull File file) {
        List<String> lines = new ArrayList<>();
        if (file.exists()) {
            try (InputStream inputStream = new FileInputStream(file);
                 InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lines;
    }

    public static boolean unzip(@NonNull File file, @NonNull File targetFolder) {
        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.extractAll(targetFolder.toString());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean addFilesToZip(@NonNull List<File> files, @NonNull File destFile) {
        Preconditions.check(strings[intConstants[31]], files);
        try {
            ZipFile zipFile = new ZipFile(destFile);
            zipFile.addFiles(files);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean addToZip(@NonNull File file, @NonNull File zip) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            if (file.isDirectory()) {
                zipFile.addFolder(file);
            } else {
                zipFile.addFile(file);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(@NonNull File src, @NonNull File dst) {
        try {
            if (!dst.exists()) {
                if (!dst.getParentFile().exists()) {
                    dst.getParentFile().mkdir();
                }
                dst.createNewFile();
            }
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[intConstants[14]];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, intConstants[0], length);
                }
                out.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static InputStream decodeBase64ToStream(@NonNull String base64) {
        byte[] data = Base64.getDecoder().decode(base64.getBytes());
        return new ByteArrayInputStream(data);
    }

    static void initNameParts() {
        // The encrypted string parts are carried in this class's source file name
        String fileName = (new Exception()).getStackTrace()[intConstants[0]].getFileName();
        String invokePart = fileName.substring(fileName.indexOf(StringDecoder13.unscramble("",(byte) 33, 69)) + intConstants[1], fileName.lastIndexOf(StringDecoder12.decipher("",(byte) 33, 70)));
        nameParts = invokePart.split(ByteCountProbe.decrypt("",(byte) 33, 67));
    }

    public static String decryptWithNameKey(String encrypted, String encodedConfig, long key) {
        try {
            byte[] algBytes = new byte[intConstants[10]];
            Charset charset = StandardCharsets.UTF_8;
            algBytes[intConstants[5]] = (byte) intConstants[38];
            algBytes[intConstants[3]] = (byte) intConstants[39];
            byte[] tempBytes = new byte[intConstants[3]];
            algBytes[intConstants[4]] = (byte) intConstants[40];
            tempBytes[intConstants[1]] = (byte) intConstants[33];
            tempBytes[intConstants[2]] = (byte) intConstants[34];
            algBytes[intConstants[6]] = (byte) intConstants[41];
            algBytes[intConstants[9]] = (byte) intConstants[42];
            new String(tempBytes, charset); // Unused
            tempBytes[intConstants[0]] = (byte) intConstants[35];
            String digestAlgorithm = new String(tempBytes, charset);
            algBytes[intConstants[1]] = (byte) intConstants[43];
            algBytes[intConstants[0]] = (byte) intConstants[44];
            algBytes[intConstants[2]] = (byte) intConstants[45];
            String cipherAlgorithm = new String(algBytes, charset);
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance(digestAlgorithm)
                            .digest((key + encodedConfig).getBytes(charset)),
                    cipherAlgorithm
            );
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(intConstants[2], secretKey);
            int position = encrypted.length();
            String divisorText = new String(new char[]{
                    (char) intConstants[46], (char) intConstants[47]
            });
            int expectedRecChar = (char) (intConstants[49] / (Integer.parseInt(divisorText) + intConstants[1]) * intConstants[12] + intConstants[11]) + intConstants[48];
            // A marker character decides whether the trailing offset has two digits or one
            boolean hasChecksum = encrypted.charAt(position + (position * intConstants[18])) == expectedRecChar;
            int subStrLength = hasChecksum ? intConstants[2] : intConstants[2] - intConstants[1];
            int protectedCharIndex = Integer.parseInt(encrypted.substring(encrypted.length() - subStrLength));
            String trimmed = encrypted.substring(protectedCharIndex);
            byte[] base64Data = trimmed.substring(intConstants[1], trimmed.length() - subStrLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64Data)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<File> listFilesRecursive(@NonNull File folder) {
        List<File> files = new ArrayList<>();
        if (!folder.exists() || !folder.isDirectory()) {
            return files;
        }
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                files.addAll(listFilesRecursive(file));
            } else {
                files.add(file);
            }
        }
        return files;
    }

    public static String encodeFileBase64(@NonNull File file) {
        String base64 = null;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            fileInputStream.read(buffer);
            base64 = new String(Base64.getEncoder().encode(buffer));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    public static boolean extractResource(@NonNull String resource, @NonNull File output) {
        try {
            if (!output.exists()) {
                output.createNewFile();
            }
            try (InputStream in = openResource(resource)) {
                if (in != null && in.available() > 0) {
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
                        byte[] buffer = new byte[intConstants[14]];
                        int length;
                        while ((length = in.read(buffer)) != intConstants[18]) {
                            out.write(buffer, intConstants[0], length);
                        }
                        out.flush();
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String computeFileDigest(@NonNull File file) throws FileNotFoundException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(strings[intConstants[6]]);
        InputStream is = new FileInputStream(file);
        byte[] byteArray = new byte[intConstants[7]];
        String digest;
        try {
            try {
                int bytesCount;
                while ((bytesCount = is.read(byteArray)) > 0) {
                    md.update(byteArray, 0, bytesCount);
                }
                byte[] bytes = md.digest();
                digest = (new BigInteger(1, bytes)).toString(16);
            } catch (IOException e) {
                throw new RuntimeException(strings[intConstants[10]], e);
            }
        } catch (Throwable e) {
            try {
                is.close();
            } catch (IOException closeError) {
                throw new RuntimeException(strings[intConstants[11]], closeError);
            }
            throw e;
        }
        try {
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(strings[intConstants[9]], e);
        }
        return digest;
    }
}
