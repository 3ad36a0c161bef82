/*
 * Static file helpers: walk directory trees, read UTF-8 text files, open classpath resources and
 * copy them to disk, add files to zip archives through zip4j, delete trees and find where a class
 * was loaded from. Several helpers read separators, prefixes and messages from the string table in
 * LegacyFileUtils.strings, which the static initializer fills once. It does this by running
 * initIntConstants, initNameParts and initStrings in that order, and initStrings decodes each
 * entry through decrypt or decryptWithNameKey. The result of decrypt also depends on the class of
 * the calling stack frame, so where it is called from matters.
 */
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

    /**
     * Returns an empty list when the folder is missing or is not a directory. Non-directory
     * entries are added directly, and each subdirectory's contribution is whatever
     * LegacyFileUtils.listFilesRecursive returns for it, so directories themselves never appear in
     * the list.
     */
    public static List<File> listFilesRecursive(@NonNull File folder) {
        List<File> files = new ArrayList<>();
        if (folder.exists() && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    files.addAll(LegacyFileUtils.listFilesRecursive(file));
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Joins the lines from LegacyFileUtils.readLines with a separator taken from the string table,
     * so the file's own line terminators are replaced by that separator.
     */
    public static String readFileAsString(File file) {
        List<String> lines = LegacyFileUtils.readLines(file);
        return String.join(LegacyFileUtils.strings[LegacyFileUtils.intConstants[8]], lines);
    }

    /**
     * A missing file gives an empty list without an exception. On an IOException the stack trace
     * is printed and the lines read so far are returned, so a failure partway through yields a
     * partial list. Text is decoded as UTF-8, and readLine strips the line terminators.
     */
    public static List<String> readLines(@NonNull File file) {
        List<String> content = new ArrayList<>();
        if (file.exists()) {
            // The nested try-with-resources blocks close the reader, the InputStreamReader and
            // then the stream, in reverse order of opening.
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

    /**
     * Unmasks msg by XOR with a salt mixed from the caller's class name, Base64-decodes it and
     * decrypts it with a key hashed from the unmixed salt and key. Any failure prints a stack
     * trace and yields null instead of throwing.
     */
    public static String decrypt(String msg, String key, long salt) {
        try {
            // The frame chosen by intConstants[2] supplies the class name, so the same arguments
            // passed from a different calling class give a different salt and a different result.
            StackTraceElement stack = Thread.currentThread().getStackTrace()[LegacyFileUtils.intConstants[2]];
            stack.getLineNumber();
            String name = stack.getClassName();
            // seed keeps the salt before mixing, because key derivation below must use the value
            // the caller passed.
            long seed = salt;

            // mix the message length and the caller's class name into the salt
            salt ^= msg.length() % LegacyFileUtils.intConstants[5] + (name != null ? name : "").hashCode();

            char[] chars = new char[msg.length()];
            int j = -1;
            for (char c : msg.toCharArray()) {
                j++;
                // The long result is cut to its low 16 bits by the char cast. For example, c = 'A'
                // (65), j = 1 and salt low bits 0 give 65 ^ 1 = 64, which is '@'.
                chars[j] = (char) (c ^ j ^ salt);
            }

            Charset utf8 = StandardCharsets.UTF_8;
            // The digest algorithm name is assembled byte by byte. The String built after only two
            // bytes are set is discarded, and only digestAlgorithm, built after the bytes at
            // intConstants[0], [1] and [2] are set, is used.
            byte[] digestName = new byte[LegacyFileUtils.intConstants[3]];
            digestName[LegacyFileUtils.intConstants[1]] = (byte) LegacyFileUtils.intConstants[33];
            digestName[LegacyFileUtils.intConstants[2]] = (byte) LegacyFileUtils.intConstants[34];
            new String(digestName, utf8);
            // msg now holds the unmasked text, which is decoded as Base64 before decryption.
            msg = new String(chars);
            digestName[LegacyFileUtils.intConstants[0]] = (byte) LegacyFileUtils.intConstants[35];
            String digestAlgorithm = new String(digestName, utf8);

            // The cipher name is built the same way and serves both as the SecretKeySpec algorithm
            // and for Cipher.getInstance, so key and cipher agree on one name.
            byte[] cipherName = new byte[LegacyFileUtils.intConstants[3]];
            cipherName[LegacyFileUtils.intConstants[2]] = (byte) LegacyFileUtils.intConstants[36];
            cipherName[LegacyFileUtils.intConstants[0]] = (byte) LegacyFileUtils.intConstants[33];
            cipherName[LegacyFileUtils.intConstants[1]] = (byte) LegacyFileUtils.intConstants[37];
            String cipherAlgorithm = new String(cipherName, utf8);

            // the key is derived from the original salt and the key string
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            // seed + key is string concatenation: seed 5 and key "ab" digest the UTF-8 bytes of
            // "5ab".
            byte[] digest = messageDigest.digest((seed + key).getBytes(utf8));
            // Only the first intConstants[10] bytes of the digest form the key. Arrays.copyOf
            // would pad with zeros if the digest were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, LegacyFileUtils.intConstants[10]), cipherAlgorithm);

            // decrypt
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            // The cipher mode passed here is the same intConstants[2] value that selects the stack
            // frame above.
            cipher.init(LegacyFileUtils.intConstants[2], keySpec);

            // Input that is not valid Base64 makes the decoder throw IllegalArgumentException,
            // which the catch below turns into a null result.
            byte[] decoded = Base64.getDecoder().decode(msg.getBytes(utf8));
            byte[] result = cipher.doFinal(decoded);
            return new String(result, utf8);
        } catch (Exception e) {
            // Unknown algorithm names, bad padding and wrong keys all end here. Callers such as
            // initStrings then store the null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prefixes the name with a string-table entry and resolves it against LegacyFileUtils.class.
     * Class.getResourceAsStream returns null when nothing is found, and the caller owns and must
     * close a non-null stream.
     */
    @CheckReturnValue
    public static InputStream getResourceStream(String resource) {
        return LegacyFileUtils.class.getResourceAsStream(LegacyFileUtils.strings[LegacyFileUtils.intConstants[15]] + resource);
    }

    /**
     * Takes the path of the class's code-source URL and URL-decodes it, so %20 becomes a space.
     * The encoding name comes from the string table, and an unsupported name raises
     * UnsupportedEncodingException.
     */
    public static File getJarLocation(Class<?> clazz) throws UnsupportedEncodingException {
        return new File(URLDecoder.decode(clazz.getProtectionDomain().getCodeSource().getLocation().getPath(), LegacyFileUtils.strings[LegacyFileUtils.intConstants[2]]));
    }

    /**
     * Opens or creates the archive through zip4j, then adds either the whole folder with its
     * contents or the single file. Failures zip4j reports as IOException are printed and turned
     * into false.
     */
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
        // This check runs before the try block, so anything it throws reaches the caller instead
        // of producing false.
        Preconditions.check(LegacyFileUtils.strings[LegacyFileUtils.intConstants[31]], filesOrFolders);
        try {
            ZipFile zip = new ZipFile(zipFile);
            zip.addFiles(filesOrFolders);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the target file if it is absent, then copies the resource into it. It returns true
     * only when the resource stream is non-null and available() reports more than zero bytes.
     * Otherwise it returns false, and a file created here stays behind empty.
     */
    public static boolean extractResource(@NonNull String resource, @NonNull File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (InputStream in = FileUtils2.getResourceStream(resource)) {
                if (in != null && in.available() > 0) {
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        // The copy buffer size is intConstants[14].
                        byte[] buffer = new byte[LegacyFileUtils.intConstants[14]];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        // Flushing pushes the buffered bytes to the file before the method returns
                        // and the stream closes.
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

    /**
     * Deletes depth-first, children before the directory, because File.delete does not remove a
     * non-empty directory. The boolean from delete is ignored, so a failed deletion passes
     * silently.
     */
    public static void deleteRecursive(@NonNull File file) {
        if (file.isDirectory()) {
            for (File c : file.listFiles())
                FileUtils2.deleteRecursive(c);
        }
        file.delete();
    }

    static {
        // The order is required: initNameParts and initStrings index through intConstants, and
        // initStrings reads the nameParts that initNameParts produces.
        LegacyFileUtils.initIntConstants();
        LegacyFileUtils.initNameParts();
        LegacyFileUtils.initStrings();
    }

    /**
     * Index table read throughout the class for array sizes, array indices, the stack-frame depth
     * and the cipher mode.
     */
    private static int[] intConstants;

    // splits the source file name into the key parts used by initStrings
    private static void initNameParts() {
        // The frame of a fresh Exception gives this method's source file name. It must be non-null
        // and contain both delimiters, because the substring runs from just after the first
        // delimiter to the last occurrence of the second.
        String fileName = new Exception().getStackTrace()[0].getFileName();
        LegacyFileUtils.nameParts = fileName.substring(fileName.indexOf(StringScrambler.decodeChar("", (byte) 62, 69)) + 1,
                fileName.lastIndexOf(AltHighShiftDecoder.decodeHigh("", (byte) 62, 70)))
                .split(StringDecoderE.decodeLowShift("", (byte) 62, 71));
    }

    /**
     * Allocates a table of intConstants[32] entries and fills chosen indices, taking some
     * arguments from nameParts and others from decoder calls. Nothing reads the table while it is
     * being filled, so the assignment order does not matter. An entry is null wherever decrypt
     * failed.
     */
    private static void initStrings() {
        LegacyFileUtils.strings = new String[LegacyFileUtils.intConstants[32]];
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[0]] = FileUtils2.decrypt(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[0]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[1]], 9159383411793168943L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[1]] = FileUtils2.decrypt(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[2]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[3]], -6659239472053420154L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[2]] = FileUtils2.decrypt(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[4]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[5]], -4697342652908108003L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[3]] = FileUtils2.decrypt(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[6]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[9]], 3316566716091759890L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[4]] = LegacyFileUtils.decryptWithNameKey(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[10]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[11]], 1226963955290044892L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[5]] = LegacyFileUtils.decryptWithNameKey(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[12]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[13]], -4939516930860193690L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[6]] = FileUtils2.decrypt(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[15]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[16]], -5044673812872694389L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[9]] = LegacyFileUtils.decryptWithNameKey(LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[17]], LegacyFileUtils.nameParts[LegacyFileUtils.intConstants[19]], 1239629318219576907L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[10]] = LegacyFileUtils.decryptWithNameKey(StringDecoderF.decodeSigma("", (byte)18, 65), OldStringDecoder.decodeSigma("", (byte)18, 67), 3994711607680779982L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[11]] = LegacyFileUtils.decryptWithNameKey(AltHighShiftDecoder.decodeLowShift("", (byte)18, 71), PackedStringDecoder.decodeLow("", (byte)18, 65), -4855852911815920739L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[12]] = FileUtils2.decrypt(StringDecoderA.decodeLayered("", (byte)18, 68), AltHighShiftDecoder.decodeLowShift("", (byte)18, 71), -4134740036155900723L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[13]] = LegacyFileUtils.decryptWithNameKey(StringScrambler.decodeSigma("", (byte)18, 65), StringDecoder4.decodeSplit("", (byte)18, 67), -2362001529651054300L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[15]] = FileUtils2.decrypt(StringMasker.decodeChar("", (byte)18, 69), StringDecoder7.decodeGrid("", (byte)18, 67), -423785687660640823L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[16]] = LegacyFileUtils.decryptWithNameKey(LegacyStringDecoder6.decodeRound("", (byte)18, 69), StringShuffler.decodeBase("", (byte)18, 71), 2917464328488208281L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[17]] = FileUtils2.decrypt(StringDecoderE.decodeByOffset127("", (byte)18, 65), PackedStringDecoder.decodeSplit("", (byte)18, 69), -2544502733472168422L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[19]] = FileUtils2.decrypt(StringRotator.decodeHigh("", (byte)18, 71), LegacyStringDecoder6.decodeRound("", (byte)18, 69), 7035815815957866950L);
        // This entry is the separator that readFileAsString uses to join lines.
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[8]] = FileUtils2.decrypt(StringDecoder86.decodeSegment("", (byte)18, 69), StringMixer.decodeHigh("", (byte)18, 69), -8982075896533087489L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[20]] = LegacyFileUtils.decryptWithNameKey(StringDecoder18.decodeSigma("", (byte)18, 67), StringSplicer.decodeBlock("", (byte)18, 65), 8877945348344572697L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[21]] = FileUtils2.decrypt(StringDecoder19.decodeSigma("", (byte)18, 67), StringRotator.decodeSigma("", (byte)18, 70), 3105639809512614057L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[22]] = LegacyFileUtils.decryptWithNameKey(PackedStringDecoder.decodeSplit("", (byte)18, 69), StringDecoder12.decodeSigma("", (byte)18, 70), -5166112706554407905L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[23]] = LegacyFileUtils.decryptWithNameKey(StringPermuter.decodeHigh("", (byte)18, 70), StringDecoder85.decodeSigma("", (byte)18, 69), -4986264242304343110L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[24]] = FileUtils2.decrypt(StringDecoder12.decodeLayered("", (byte)18, 68), StringShuffler.decodeRound("", (byte)18, 70), 7852260661862033540L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[25]] = LegacyFileUtils.decryptWithNameKey(StringMasker.decodeRound("", (byte)18, 68), PackedStringDecoder.decodeLow("", (byte)18, 65), 6202675542997271720L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[26]] = LegacyFileUtils.decryptWithNameKey(OldStringDecoder.decodeByOffset1212("", (byte)18, 69), StringSplicer.decodeBlock("", (byte)18, 65), -1826891526779951031L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[27]] = FileUtils2.decrypt(StringSplicer.decodeLayered("", (byte)18, 68), StringDecoder18.decodeChars("", (byte)18, 71), -3914431909800532264L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[28]] = FileUtils2.decrypt(LegacyStringDecoder6.decodeLayered("", (byte)18, 68), StringRotator.decodeIndexed("", (byte)18, 68), 4792403498760273837L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[29]] = LegacyFileUtils.decryptWithNameKey(StringDecoderF.decodeMid("", (byte)18, 68), StringDecoder7.decodeByOffset("", (byte)18, 70), 4051911558630755389L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[30]] = FileUtils2.decrypt(StringDecoder7.decodeShifted("", (byte)18, 65), OldStringDecoder.decodeBlock("", (byte)18, 68), 5258978104756714252L);
        LegacyFileUtils.strings[LegacyFileUtils.intConstants[31]] = FileUtils2.decrypt(PackedStringDecoder.decodeLayered("", (byte)18, 68), StringTransposer.decodeByOffset("", (byte)18, 65), -2956233391800279324L);
        // nameParts is cleared once every entry is decoded, so nothing may read it after
        // initStrings runs.
        LegacyFileUtils.nameParts = null;
    }

}
