/*
 * Decrypts strings and cleans a plugin folder of other jars that carry the same plugin name. A
 * static block fills a shared integer table first, and every index, length and small number in the
 * class is read from it; then it fills the string table and builds one YAML parser. decrypt hashes
 * a seed and key text into a cipher key, then cuts a Base64 payload out of its input.
 * cleanMatchingJars walks a folder and uses loadYamlFromJar to read each candidate jar's
 * description file before deleting any jar whose name entry matches the running plugin.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Cleanup;
import lombok.NonNull;
import lombok.SneakyThrows;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class JarStringCrypto {

    /**
     * Set once during class initialisation from the source file name of the first frame in a fresh
     * stack trace.
     */
    private static String[] encodedParts;
    /**
     * Sized from constants[12]; the methods below read its slots as null-check messages, chat
     * message pieces, the jar suffix, the description entry names and the name key.
     */
    private static String[] strings;
    /**
     * Must be filled before any other static member runs, because all of them index into it.
     */
    private static int[] constants;
    /**
     * One parser shared by all calls of loadYamlFromJar, built last in the static block.
     */
    private static Yaml yaml;

    // Derives the key from the seed and the key text, then decodes the Base64 payload cut out of the input.
    public static String decrypt(String string, String string2, long l) {
        // Every failure below, from an unknown algorithm to bad padding or a bad index, ends in
        // the catch and turns into a null result.
        try {
            // the digest and cipher algorithm names are assembled from the constant table
            byte[] algorithmBytes = new byte[JarStringCrypto.constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            algorithmBytes[JarStringCrypto.constants[5]] = (byte) JarStringCrypto.constants[18];
            algorithmBytes[JarStringCrypto.constants[3]] = (byte) JarStringCrypto.constants[19];
            byte[] digestBytes = new byte[JarStringCrypto.constants[3]];
            algorithmBytes[JarStringCrypto.constants[4]] = (byte) JarStringCrypto.constants[20];
            digestBytes[JarStringCrypto.constants[1]] = (byte) JarStringCrypto.constants[21];
            digestBytes[JarStringCrypto.constants[2]] = (byte) JarStringCrypto.constants[22];
            algorithmBytes[JarStringCrypto.constants[6]] = (byte) JarStringCrypto.constants[23];
            algorithmBytes[JarStringCrypto.constants[7]] = (byte) JarStringCrypto.constants[24];
            new String(digestBytes, charset);
            digestBytes[JarStringCrypto.constants[0]] = (byte) JarStringCrypto.constants[25];
            String string3 = new String(digestBytes, charset);
            algorithmBytes[JarStringCrypto.constants[1]] = (byte) JarStringCrypto.constants[26];
            algorithmBytes[JarStringCrypto.constants[0]] = (byte) JarStringCrypto.constants[27];
            algorithmBytes[JarStringCrypto.constants[2]] = (byte) JarStringCrypto.constants[28];
            String algorithm = new String(algorithmBytes, charset);
            // The seed is written in decimal ahead of the key text, so seed 42 with text "k"
            // digests the UTF-8 bytes of "42k", and the whole digest becomes the key bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(string3)
                    .digest(String.valueOf(new StringBuilder().append(l).append(string2)).getBytes(charset)), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            // The cipher mode also comes from the constant table; the cipher is set up before the
            // input is cut, so a bad key fails before any parsing.
            cipher.init(JarStringCrypto.constants[2], secretKeySpec);
            String string4 = string;
            int n = string.length();
            char[] cArray = new char[JarStringCrypto.constants[2]];
            cArray[JarStringCrypto.constants[0]] = (char) JarStringCrypto.constants[29];
            cArray[JarStringCrypto.constants[1]] = (char) JarStringCrypto.constants[30];
            String digits = new String(cArray);
            int offset = JarStringCrypto.constants[31];
            int flag;
            // The character tested sits at an index built from the input length n and
            // constants[32]; a match selects the longer digit suffix, any other character the
            // suffix that is constants[1] shorter.
            if (string4.charAt(n + n * JarStringCrypto.constants[32])
                    == (char) (JarStringCrypto.constants[33]
                    / (Integer.parseInt(digits) + JarStringCrypto.constants[1])
                    * JarStringCrypto.constants[10]
                    + JarStringCrypto.constants[9]) + offset) {
                flag = JarStringCrypto.constants[1];
                "".length();
                if (GlyphDecoder.unscramble("\u009f\u00a0\u00a1", (byte) 121, 67).length() == 0) {
                    return null;
                }
            } else {
                flag = JarStringCrypto.constants[0];
            }
            int suffixFlag = flag;
            int longSuffix = JarStringCrypto.constants[2];
            int shortSuffix = longSuffix - JarStringCrypto.constants[1];
            String source = string4;
            int length = string4.length();
            int suffixLength;
            if (suffixFlag != 0) {
                suffixLength = longSuffix;
                "".length();
                if (RuneDecoder.reveal("\u04dc\u04dd", (byte) 121, 71).length() <= 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            // the trailing digits give the start of the payload
            String offsetText = source.substring(length - suffixLength);
            // The trailing digits must all be decimal, or parseInt throws and the call returns
            // null; a suffix of "10" makes the payload start at index 10 of the input.
            int start = Integer.parseInt(offsetText);
            double d = 25.6737373474;
            // start may not exceed the input length, or substring throws.
            string4 = string4.substring(start);
            string.length();
            String trimmed = string4;
            int begin = JarStringCrypto.constants[1];
            int trimmedLength = string4.length();
            int endTrim;
            if (suffixFlag != 0) {
                endTrim = longSuffix;
                "".length();
                if (null != null) {
                    return null;
                }
            } else {
                endTrim = shortSuffix;
            }
            // endTrim always equals suffixLength, so exactly the offset digits are dropped from
            // the end, and begin leading characters are skipped; for a 30-character input ending
            // in the two digits "10", substring(10) leaves 20 characters and the payload ends at
            // index 18 of that rest.
            byte[] encoded = trimmed.substring(begin, trimmedLength - endTrim).getBytes(charset);
            // The basic Base64 decoder rejects characters outside its alphabet, and the decrypted
            // bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), charset);
        }
        catch (Exception exception) {
            // Callers get null for every kind of failure and must check for it.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the file name recorded in the stack frame, keeps the text between one marker (skipping
     * constants[1] characters past it) and the last occurrence of a second marker, then splits it
     * on a third; a file name without those markers makes substring throw during class
     * initialisation.
     */
    private static void initSourceName() {
        String string = new Exception().getStackTrace()[JarStringCrypto.constants[0]].getFileName();
        JarStringCrypto.encodedParts = string.substring(string.indexOf(SigilDecoder.unmask("\u0163", (byte) 123, 65)) + JarStringCrypto.constants[1],
                string.lastIndexOf(TokenDecoder.unshift("\u05b8", (byte) 123, 70)))
                .split(MarkDecoder.unshift("\u05b2", (byte) 123, 70));
    }

    // Deletes the other jars in the folder whose description names this plugin.
    public static void cleanMatchingJars(@NonNull SupportReporter supportReporter, @NonNull File file) {
        if (supportReporter == null) {
            throw new NullPointerException(JarStringCrypto.strings[JarStringCrypto.constants[4]]);
        }
        if (file == null) {
            throw new NullPointerException(JarStringCrypto.strings[JarStringCrypto.constants[5]]);
        }
        // The plugin supplies the software type used to pick the description entry and the name
        // compared against each jar.
        PlatformPlugin<?> chatPlugin = supportReporter.getPlugin();
        int i = JarStringCrypto.constants[0];
        // file must be a readable directory, since listFiles returns null otherwise and reading
        // length would throw.
        File[] files = file.listFiles();
        int length = files.length;
        int index = JarStringCrypto.constants[0];
        while (index < length) {
            File file2 = files[index];
            next: {
                // Subfolders are skipped, not searched.
                if (file2.isDirectory()) {
                    "".length();
                    if (CodeDecoder.unscramble("\u009f", (byte) 126, 67).length()
                            > SymbolDecoder.unshift("\u04dc\u04dd\u04de", (byte) 126, 70).length()) {
                        return;
                    }
                } else {
                    String string = file2.getName();
                    // The running plugin's own jar is recognised by file name alone and left in
                    // place.
                    if (supportReporter.getFile().getName().equals(string)) {
                        "".length();
                        if (null != null) {
                            return;
                        }
                    } else if (!string.endsWith(JarStringCrypto.strings[JarStringCrypto.constants[6]])) {
                        "".length();
                        if ((105 + 14 - 74 + 86 ^ 24 + 16 - -79 + 16)
                                <= -MarkDecoder.unmask("\u009f", (byte) 126, 65).length()) {
                            return;
                        }
                    } else {
                        // Only files ending in the suffix from strings[constants[6]] reach this
                        // block.
                        described: {
                            try {
                                // A jar without the description entry yields null and is passed
                                // over.
                                Map map = JarStringCrypto.loadYamlFromJar(chatPlugin.getSoftware(), file2);
                                if (map == null) {
                                    break described;
                                }
                                // equals is called on the plugin name, so a missing name entry
                                // simply does not match.
                                String string2 = (String) map.get(JarStringCrypto.strings[JarStringCrypto.constants[7]]);
                                if (chatPlugin.getName().equals(string2)) {
                                    // The result of delete is ignored, so a file that cannot be
                                    // removed stays without notice.
                                    file2.delete();
                                    "".length();
                                }
                            }
                            catch (Throwable throwable) {
                                // Errors while reading one jar are reported only when
                                // LicenseChecker.loaded is set, and the loop moves on to the next
                                // file either way.
                                if (LicenseChecker.loaded) {
                                    chatPlugin.sendMessage(String.valueOf(new StringBuilder()
                                            .append(JarStringCrypto.strings[JarStringCrypto.constants[8]])
                                            .append(chatPlugin.getName())
                                            .append(JarStringCrypto.strings[JarStringCrypto.constants[9]])
                                            .append(throwable.getMessage())
                                            .append(JarStringCrypto.strings[JarStringCrypto.constants[10]])
                                            .append(string)
                                            .append(JarStringCrypto.strings[JarStringCrypto.constants[11]])));
                                }
                                break next;
                            }
                            "".length();
                            if (-(0x91 ^ 0x94) >= 0) {
                                return;
                            }
                            break next;
                        }
                        "".length();
                        if (LetterDecoder.unshift("\u04dc", (byte) 126, 70)
                                .length() != ScriptDecoder.restore("\u03d5",
                                (byte) 126, 69).length()) {
                            return;
                        }
                    }
                }
            }
            // Reached after every file that is not handled by an early exit above.
            index++;
            "".length();
            if (CharDecoder.unscramble("\u009f", (byte) 126, 67).length()
                    == TokenDecoder.unmask("\u009f\u00a0\u00a1", (byte) 126, 65).length()) {
                return;
            }
        }
    }

    /**
     * Opens the jar and parses one YAML entry from it, choosing the entry name by software type;
     * returns null when that entry is absent, and I/O errors are rethrown unchecked by
     * SneakyThrows.
     */
    @Nullable
    @SneakyThrows
    public static Map<String, Object> loadYamlFromJar(@NonNull Software loadMode, @NonNull File file) {
        if (loadMode == null) {
            throw new NullPointerException(JarStringCrypto.strings[JarStringCrypto.constants[0]]);
        }
        if (file == null) {
            throw new NullPointerException(JarStringCrypto.strings[JarStringCrypto.constants[1]]);
        }
        // Cleanup closes the jar when the method exits, after the stream opened below, since
        // Lombok closes resources in reverse order.
        @Cleanup JarFile jarFile = new JarFile(file);
        String string;
        // BUKKIT reads the entry named in strings[constants[2]]; every other software type reads
        // strings[constants[3]].
        if (loadMode == Software.BUKKIT) {
            string = JarStringCrypto.strings[JarStringCrypto.constants[2]];
            "".length();
            if (((0x78 ^ 0x35) & ~(0xa ^ 0x47)) != 0) {
                return null;
            }
        } else {
            string = JarStringCrypto.strings[JarStringCrypto.constants[3]];
        }
        String string2 = string;
        JarEntry jarEntry = jarFile.getJarEntry(string2);
        if (jarEntry == null) {
            return null;
        }
        @Cleanup InputStream inputStream = jarFile.getInputStream(jarEntry);
        // SafeConstructor builds only plain maps, lists and scalars; a root that is not a mapping
        // makes the cast throw ClassCastException, and an empty entry yields null.
        Map map = (Map) JarStringCrypto.yaml.load(inputStream);
        return map;
    }

    /**
     * Fills all 36 slots from fixed arithmetic and from the lengths of decoder results, so the
     * slots that use decoder lengths are known only at run time.
     */
    private static void initConstants() {
        JarStringCrypto.constants = new int[36];
        JarStringCrypto.constants[0] = (0x50 ^ 0x4b ^ (0x93 ^ 0x9e)) & (0x7e ^ 0xb
                ^ (0xc9 ^ 0xaa)
                ^ -SignDecoder.unshift("\u04dc", (byte) 117, 70).length());
        JarStringCrypto.constants[1] = WordDecoder.unmask("\u009f", (byte) 117, 65).length();
        JarStringCrypto.constants[2] = GlyphDecoder.unpack("\u03d5\u03d6", (byte) 117, 68).length();
        JarStringCrypto.constants[3] = TextDecoder.unmask("\u009f\u00a0\u00a1", (byte) 117, 65).length();
        JarStringCrypto.constants[4] = 134 + 135 - 223 + 150 ^ 81 + 115 - 119 + 115;
        JarStringCrypto.constants[5] = 0xba ^ 0xbf;
        JarStringCrypto.constants[6] = 101 + 81 - 47 + 12 ^ 87 + 66 - 78 + 74;
        JarStringCrypto.constants[7] = 0x57 ^ 0x50;
        JarStringCrypto.constants[8] = 0x19 ^ 0x11;
        JarStringCrypto.constants[9] = 0x21 ^ 0x28;
        JarStringCrypto.constants[10] = 0x35 ^ 0x47 ^ (0x2d ^ 0x55);
        JarStringCrypto.constants[11] = 0xd ^ 6;
        JarStringCrypto.constants[12] = 145 + 72 - 64 + 36 ^ 129 + 156 - 279 + 171;
        JarStringCrypto.constants[13] = 0x89 ^ 0x84;
        JarStringCrypto.constants[14] = TextDecoder.unscramble("\u009f\u00a0", (byte) 117, 67).length() ^ (0xaa ^ 0xa6);
        JarStringCrypto.constants[15] = 0x2a ^ 0x25;
        JarStringCrypto.constants[16] = 0x78 ^ 0x68;
        JarStringCrypto.constants[17] = 0x1e ^ 0xf;
        JarStringCrypto.constants[18] = 0xe2 ^ 0x8b;
        JarStringCrypto.constants[19] = 0xb4 ^ 0xc3;
        JarStringCrypto.constants[20] = 0x7f ^ 0xf ^ (0x5c ^ 0x4a);
        JarStringCrypto.constants[21] = 0x64 ^ 0x4f ^ (0x26 ^ 0x49);
        JarStringCrypto.constants[22] = 84 + 86 - 72 + 68 ^ 94 + 82 - 46 + 17;
        JarStringCrypto.constants[23] = 0xd9 ^ 0xbb ^ (0x64 ^ 0x75);
        JarStringCrypto.constants[24] = 166 + 208 - 359 + 230 ^ 12 + 139 - 51 + 57;
        JarStringCrypto.constants[25] = 0x7a ^ 0x37;
        JarStringCrypto.constants[26] = 0x41 ^ 0x2d;
        JarStringCrypto.constants[27] = 70 + 219 - 269 + 205 ^ 137 + 144 - 198 + 80;
        JarStringCrypto.constants[28] = 0x35 ^ 0x1c ^ (0x5e ^ 0x18);
        JarStringCrypto.constants[29] = 0x36 ^ 0x16 ^ (0x78 ^ 0x6a);
        JarStringCrypto.constants[30] = 0x86 ^ 0xbf;
        JarStringCrypto.constants[31] = 0xa7 ^ 0x90;
        JarStringCrypto.constants[32] = -CipherDecoder.reveal("\u04dc", (byte) 117, 71).length();
        JarStringCrypto.constants[33] = 0x5d ^ 0x61;
        JarStringCrypto.constants[34] = 0x75 ^ 0x26;
        JarStringCrypto.constants[35] = 0xa9 ^ 0xa7 ^ (1 ^ 0x4a);
    }

    static {
        // The order matters: initSourceName and initStrings both read constants, and
        // loadYamlFromJar needs yaml.
        JarStringCrypto.initConstants();
        JarStringCrypto.initSourceName();
        JarStringCrypto.initStrings();
        JarStringCrypto.yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
    }

    // the piece that decrypts this class's strings is not held: the table stays empty
    private static void initStrings() {
        // Its length comes from constants[12], so initConstants must already have run.
        JarStringCrypto.strings = new String[JarStringCrypto.constants[12]];
    }
}
