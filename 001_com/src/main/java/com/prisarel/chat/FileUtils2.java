package com.prisarel.chat;

import net.lingala.zip4j.ZipFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public final class FileUtils2 {

    private static String[] strings;

    public static List<File> listFilesRecursive(@NonNull File folder) {
        List<File> files = new ArrayList<>();
        if (folder.exists() && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    files.addAll(FileUtils.listFilesRecursive(file));
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public static String readFileAsString(File file) {
        List<String> lines = FileUtils.readLines(file);
        return String.join(FileUtils.strings[FileUtils.intConstants[8]], lines);
    }

    public static List<String> readLines(@NonNull File file) {
        List<String> content = new ArrayList<>();
        if (file.exists()) {
            try (InputStream resource = new FileInputStream(file)) {
                try (InputStreamReader isr = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
                    try (BufferedReader br = new BufferedReader(isr)) {
                        String readString;
                        while ((readString = br.readLine()) != null) {
                            content.add(readString);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return content;
            }
        }
        return content;
    }

    public static String decrypt(String msg, String key, long salt) {
        try {
            StackTraceElement stack = Thread.currentThread().getStackTrace()[FileUtils.intConstants[2]];
            stack.getLineNumber();
            String name = stack.getClassName();
            long seed = salt;

            // mix the message length and the caller's class name into the salt
            salt ^= msg.length() % FileUtils.intConstants[5] + (name != null ? name : "").hashCode();

            char[] chars = new char[msg.length()];
            int j = -1;
            for (char c : msg.toCharArray()) {
                j++;
                chars[j] = (char) (c ^ j ^ salt);
            }

            Charset utf8 = StandardCharsets.UTF_8;
            byte[] digestName = new byte[FileUtils.intConstants[3]];
            digestName[FileUtils.intConstants[1]] = (byte) FileUtils.intConstants[33];
            digestName[FileUtils.intConstants[2]] = (byte) FileUtils.intConstants[34];
            new String(digestName, utf8);
            msg = new String(chars);
            digestName[FileUtils.intConstants[0]] = (byte) FileUtils.intConstants[35];
            String digestAlgorithm = new String(digestName, utf8);

            byte[] cipherName = new byte[FileUtils.intConstants[3]];
            cipherName[FileUtils.intConstants[2]] = (byte) FileUtils.intConstants[36];
            cipherName[FileUtils.intConstants[0]] = (byte) FileUtils.intConstants[33];
            cipherName[FileUtils.intConstants[1]] = (byte) FileUtils.intConstants[37];
            String cipherAlgorithm = new String(cipherName, utf8);

            // the key is derived from the original salt and the key string
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            byte[] digest = messageDigest.digest((seed + key).getBytes(utf8));
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, FileUtils.intConstants[10]), cipherAlgorithm);

            // decrypt
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(FileUtils.intConstants[2], keySpec);

            byte[] decoded = Base64.getDecoder().decode(msg.getBytes(utf8));
            byte[] result = cipher.doFinal(decoded);
            return new String(result, utf8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @CheckReturnValue
    public static InputStream getResourceStream(String resource) {
        return FileUtils.class.getResourceAsStream(FileUtils.strings[FileUtils.intConstants[15]] + resource);
    }

    public static File getJarLocation(Class<?> clazz) throws UnsupportedEncodingException {
        return new File(URLDecoder.decode(clazz.getProtectionDomain().getCodeSource().getLocation().getPath(), FileUtils.strings[FileUtils.intConstants[2]]));
    }

    public static boolean addFileOrFolderToZip(@NonNull File fileOrFolder, @NonNull File zipFile) {
        try {
            ZipFile zip = new ZipFile(zipFile);
            if (fileOrFolder.isDirectory()) {
                zip.addFolder(fileOrFolder);
            } else {
                zip.addFile(fileOrFolder);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean addFilesToZip(@NonNull List<File> filesOrFolders, @NonNull File zipFile) {
        Preconditions.check(FileUtils.strings[FileUtils.intConstants[31]], filesOrFolders);
        try {
            ZipFile zip = new ZipFile(zipFile);
            zip.addFiles(filesOrFolders);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean extractResource(@NonNull String resource, @NonNull File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (InputStream in = FileUtils.getResourceStream(resource)) {
                if (in != null && in.available() > 0) {
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        byte[] buffer = new byte[FileUtils.intConstants[14]];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteRecursive(@NonNull File file) {
        if (file.isDirectory()) {
            for (File c : file.listFiles())
                FileUtils.deleteRecursive(c);
        }
        file.delete();
    }

    static {
        FileUtils.initIntConstants();
        FileUtils.initNameParts();
        FileUtils.initStrings();
    }

    private static int[] intConstants;

    // splits the source file name into the key parts used by initStrings
    private static void initNameParts() {
        String fileName = new Exception().getStackTrace()[0].getFileName();
        FileUtils.nameParts = fileName.substring(fileName.indexOf(StringScrambler.decodeChar("", (byte) 62, 69)) + 1,
                fileName.lastIndexOf(AltHighShiftDecoder.decodeHigh("", (byte) 62, 70)))
                .split(StringDecoderE.decodeLowShift("", (byte) 62, 71));
    }

    private static void initStrings() {
        FileUtils.strings = new String[FileUtils.intConstants[32]];
        FileUtils.strings[FileUtils.intConstants[0]] = FileUtils.decrypt(FileUtils.nameParts[FileUtils.intConstants[0]], FileUtils.nameParts[FileUtils.intConstants[1]], 9159383411793168943L);
        FileUtils.strings[FileUtils.intConstants[1]] = FileUtils.decrypt(FileUtils.nameParts[FileUtils.intConstants[2]], FileUtils.nameParts[FileUtils.intConstants[3]], -6659239472053420154L);
        FileUtils.strings[FileUtils.intConstants[2]] = FileUtils.decrypt(FileUtils.nameParts[FileUtils.intConstants[4]], FileUtils.nameParts[FileUtils.intConstants[5]], -4697342652908108003L);
        FileUtils.strings[FileUtils.intConstants[3]] = FileUtils.decrypt(FileUtils.nameParts[FileUtils.intConstants[6]], FileUtils.nameParts[FileUtils.intConstants[9]], 3316566716091759890L);
        FileUtils.strings[FileUtils.intConstants[4]] = FileUtils.decryptWithNameKey(FileUtils.nameParts[FileUtils.intConstants[10]], FileUtils.nameParts[FileUtils.intConstants[11]], 1226963955290044892L);
        FileUtils.strings[FileUtils.intConstants[5]] = FileUtils.decryptWithNameKey(FileUtils.nameParts[FileUtils.intConstants[12]], FileUtils.nameParts[FileUtils.intConstants[13]], -4939516930860193690L);
        FileUtils.strings[FileUtils.intConstants[6]] = FileUtils.decrypt(FileUtils.nameParts[FileUtils.intConstants[15]], FileUtils.nameParts[FileUtils.intConstants[16]], -5044673812872694389L);
        FileUtils.strings[FileUtils.intConstants[9]] = FileUtils.decryptWithNameKey(FileUtils.nameParts[FileUtils.intConstants[17]], FileUtils.nameParts[FileUtils.intConstants[19]], 1239629318219576907L);
        FileUtils.strings[FileUtils.intConstants[10]] = FileUtils.decryptWithNameKey(StringDecoderF.decodeSigma("", (byte)18, 65), StringDecoder.decodeSigma("", (byte)18, 67), 3994711607680779982L);
        FileUtils.strings[FileUtils.intConstants[11]] = FileUtils.decryptWithNameKey(AltHighShiftDecoder.decodeLowShift("", (byte)18, 71), PackedStringDecoder.decodeLow("", (byte)18, 65), -4855852911815920739L);
        FileUtils.strings[FileUtils.intConstants[12]] = FileUtils.decrypt(StringDecoderA.decodeLayered("", (byte)18, 68), AltHighShiftDecoder.decodeLowShift("", (byte)18, 71), -4134740036155900723L);
        FileUtils.strings[FileUtils.intConstants[13]] = FileUtils.decryptWithNameKey(StringScrambler.decodeSigma("", (byte)18, 65), StringDecoder4.decodeSplit("", (byte)18, 67), -2362001529651054300L);
        FileUtils.strings[FileUtils.intConstants[15]] = FileUtils.decrypt(StringMasker.decodeChar("", (byte)18, 69), StringDecoder7.decodeGrid("", (byte)18, 67), -423785687660640823L);
        FileUtils.strings[FileUtils.intConstants[16]] = FileUtils.decryptWithNameKey(StringDecoder6.decodeRound("", (byte)18, 69), StringShuffler.decodeBase("", (byte)18, 71), 2917464328488208281L);
        FileUtils.strings[FileUtils.intConstants[17]] = FileUtils.decrypt(StringDecoderE.decodeByOffset127("", (byte)18, 65), PackedStringDecoder.decodeSplit("", (byte)18, 69), -2544502733472168422L);
        FileUtils.strings[FileUtils.intConstants[19]] = FileUtils.decrypt(StringRotator.decodeHigh("", (byte)18, 71), StringDecoder6.decodeRound("", (byte)18, 69), 7035815815957866950L);
        FileUtils.strings[FileUtils.intConstants[8]] = FileUtils.decrypt(StringDecoder86.decodeSegment("", (byte)18, 69), StringMixer.decodeHigh("", (byte)18, 69), -8982075896533087489L);
        FileUtils.strings[FileUtils.intConstants[20]] = FileUtils.decryptWithNameKey(StringDecoder18.decodeSigma("", (byte)18, 67), StringSplicer.decodeBlock("", (byte)18, 65), 8877945348344572697L);
        FileUtils.strings[FileUtils.intConstants[21]] = FileUtils.decrypt(StringDecoder19.decodeSigma("", (byte)18, 67), StringRotator.decodeSigma("", (byte)18, 70), 3105639809512614057L);
        FileUtils.strings[FileUtils.intConstants[22]] = FileUtils.decryptWithNameKey(PackedStringDecoder.decodeSplit("", (byte)18, 69), StringDecoder12.decodeSigma("", (byte)18, 70), -5166112706554407905L);
        FileUtils.strings[FileUtils.intConstants[23]] = FileUtils.decryptWithNameKey(StringPermuter.decodeHigh("", (byte)18, 70), StringDecoder85.decodeSigma("", (byte)18, 69), -4986264242304343110L);
        FileUtils.strings[FileUtils.intConstants[24]] = FileUtils.decrypt(StringDecoder12.decodeLayered("", (byte)18, 68), StringShuffler.decodeRound("", (byte)18, 70), 7852260661862033540L);
        FileUtils.strings[FileUtils.intConstants[25]] = FileUtils.decryptWithNameKey(StringMasker.decodeRound("", (byte)18, 68), PackedStringDecoder.decodeLow("", (byte)18, 65), 6202675542997271720L);
        FileUtils.strings[FileUtils.intConstants[26]] = FileUtils.decryptWithNameKey(StringDecoder.decodeByOffset1212("", (byte)18, 69), StringSplicer.decodeBlock("", (byte)18, 65), -1826891526779951031L);
        FileUtils.strings[FileUtils.intConstants[27]] = FileUtils.decrypt(StringSplicer.decodeLayered("", (byte)18, 68), StringDecoder18.decodeChars("", (byte)18, 71), -3914431909800532264L);
        FileUtils.strings[FileUtils.intConstants[28]] = FileUtils.decrypt(StringDecoder6.decodeLayered("", (byte)18, 68), StringRotator.decodeIndexed("", (byte)18, 68), 4792403498760273837L);
        FileUtils.strings[FileUtils.intConstants[29]] = FileUtils.decryptWithNameKey(StringDecoderF.decodeMid("", (byte)18, 68), StringDecoder7.decodeByOffset("", (byte)18, 70), 4051911558630755389L);
        FileUtils.strings[FileUtils.intConstants[30]] = FileUtils.decrypt(StringDecoder7.decodeShifted("", (byte)18, 65), StringDecoder.decodeBlock("", (byte)18, 68), 5258978104756714252L);
        FileUtils.strings[FileUtils.intConstants[31]] = FileUtils.decrypt(PackedStringDecoder.decodeLayered("", (byte)18, 68), StringTransposer.decodeByOffset("", (byte)18, 65), -2956233391800279324L);
        FileUtils.nameParts = null;
    }

}
