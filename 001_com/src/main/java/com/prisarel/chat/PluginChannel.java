/*
 * Detects whether a chat message contains any term from a lowercase word set, and builds its
 * null-argument error messages from an encoded table when the class loads. The static block runs
 * three steps in a fixed order: the integer table first, then the encoded strings read from a
 * stack frame's file name, then those strings decrypted into messages. Both decrypt routines
 * derive a key by hashing a modifier joined with a key string, Base64-decode the payload and run
 * it through a cipher whose names are assembled from table bytes. Either routine returns null on
 * any failure.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

/**
 * PluginChannel - Canal interno que detecta termos predefinidos
 */
class PluginChannel
        implements LegacyChatChannel {

    static {
        // Order matters: loadStringTable and initMessages index into constants, and initMessages
        // reads encodedStrings, so each step needs the one before it.
        initConstants();
        loadStringTable();
        initMessages();
    }

    /**
     * Holds only lowercase terms, which filter and containsIgnoreCase rely on because they
     * lowercase the message but not the term.
     */
    final Set<String> words;

    /**
     * Cria um PluginChannel com palavras predefinidas
     */
    PluginChannel(@NonNull Set<String> predefinedWords, @NonNull String... customWords) {
        if (predefinedWords == null) {
            throw new NullPointerException(messages[constants[0]]);
        }
        if (customWords == null) {
            throw new NullPointerException(messages[constants[1]]);
        }

        // Normaliza palavras predefinidas para lowercase
        if (!predefinedWords.isEmpty()) {
            // A non-empty set is copied into a new lowercased set; an empty one is stored as is,
            // so later adds go into the caller's own set.
            predefinedWords = predefinedWords.stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());
        }
        this.words = predefinedWords;

        // Adiciona palavras customizadas
        if (customWords.length > 0) {
            Arrays.stream(customWords).forEach(word -> {
                this.words.add(word.toLowerCase());
            });
        }
    }

    /**
     * Adiciona novas palavras ao canal
     */
    PluginChannel addWords(@NonNull String first, @NonNull String... others) {
        if (first == null) {
            throw new NullPointerException(messages[constants[2]]);
        }
        if (others == null) {
            throw new NullPointerException(messages[constants[3]]);
        }

        words.add(first.toLowerCase());

        if (others.length > 0) {
            Arrays.stream(others).forEach(word -> {
                words.add(word.toLowerCase());
            });
        }
        return this;
    }

    /**
     * Filtra mensagens que contenham palavras bloqueadas
     * @param s Mensagem recebida
     * @return true se a mensagem contém alguma palavra bloqueada
     */
    @Override
    public boolean filter(String s) {
        // Returns true as soon as any term occurs as a substring, e.g. terms {"spam"} and "Buy
        // SPAM now" gives "buy spam now", which matches; an empty term matches every message, and
        // a null message throws.
        return words.stream().anyMatch(word -> containsIgnoreCase(s, word));
    }

    /**
     * Verifica se a string, convertida para lowercase, contém o termo
     */
    static boolean containsIgnoreCase(String source, String target) {
        // Only the source is lowercased, so a target with capitals never matches.
        return source.toLowerCase().contains(target);
    }

    // ==================== CRIPTOGRAFIA ====================

    /**
     * Descriptografa mensagens criptografadas
     *
     * @param message Mensagem criptografada
     * @param key Chave de criptografia
     * @param modifier Valor combinado com a chave
     * @return Mensagem descriptografada ou null
     */
    public static String decrypt(String message, String key, long modifier) {
        try {

            Charset utf8 = StandardCharsets.UTF_8;

            String algorithm = new String(new byte[]{
                    (byte) constants[11],
                    (byte) constants[9],
                    (byte) constants[10]
            }, utf8);

            String cipherType = new String(new byte[]{
                    (byte) constants[21],
                    (byte) constants[20],
                    (byte) constants[22],
                    (byte) constants[16],
                    (byte) constants[17],
                    (byte) constants[15],
                    (byte) constants[18],
                    (byte) constants[19]
            }, utf8);

            // The key bytes are a digest of the modifier's decimal text followed by the key, e.g.
            // modifier 5 and key "ab" hashes "5ab".
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(algorithm)
                            .digest((modifier + key).getBytes(utf8)),
                    cipherType);

            Cipher decryptor = Cipher.getInstance(cipherType);
            decryptor.init(constants[2], keySpec);

            int messageLength = message.length();
            String digits = new String(new char[]{(char) constants[23], (char) constants[24]});
            int charOffset = constants[25];

            // Um caractere marcador define o tamanho do sufixo numérico que indica o início do conteúdo
            boolean flag = message.charAt(messageLength + messageLength * constants[8])
                    == (char) (constants[26] / (Integer.parseInt(digits) + constants[1]) * constants[27] + constants[28]) + charOffset;
            int suffixLength = flag ? constants[2] : constants[2] - constants[1];

            // The trailing digits give the offset where the payload starts; a non-numeric suffix
            // throws and ends in the null return.
            int length = Integer.parseInt(message.substring(message.length() - suffixLength));
            double v = 25.6737373474;
            message = message.substring(length);
            // The payload is what remains after dropping leading characters and the trailing
            // length suffix, and it is Base64 text.
            String decoded = message.substring(constants[1], message.length() - suffixLength);
            return new String(decryptor.doFinal(Base64.getDecoder()
                    .decode(decoded.getBytes(utf8))), utf8);
        } catch (Exception ex) {
            // Every failure, including a bad key, padding or format, yields null, so entries in
            // messages can be null.
            ex.printStackTrace();
            return null;
        }
    }

    static void loadStringTable() {
        // The encoded table travels in the file name reported by a stack frame of this class.
        StackTraceElement element = new Exception().getStackTrace()[constants[0]];
        String encoded = element.getFileName();
        // The table is the text between two delimiter markers in that name, split on a third
        // marker.
        String hex = encoded.substring(encoded.indexOf(StringShiftDecoder2.decodeOffset127Alt("\u0163", (byte) 23, 67)) + constants[1],
                encoded.lastIndexOf(DelimiterProbeB.decodeAscii("\u04b1", (byte) 23, 68)));
        encodedStrings = hex.split(LengthProbeE2.decodeAscii("\u05b2", (byte) 23, 71));
    }

    static void initMessages() {
        messages = new String[constants[4]];
        // Each message pairs one encoded payload with the next entry as its key string, plus a
        // fixed modifier.
        messages[constants[0]] = decrypt(encodedStrings[constants[0]], encodedStrings[constants[1]], 612682720466639488L);
        messages[constants[1]] = decrypt(encodedStrings[constants[2]], encodedStrings[constants[3]], -8209241427581011970L);
        messages[constants[2]] = decryptWithCaller(encodedStrings[constants[4]], encodedStrings[constants[5]], -7485844470735669618L);
        messages[constants[3]] = decrypt(encodedStrings[constants[6]], encodedStrings[constants[7]], 5304696111989397029L);
        // Cleared once decoded, so loadStringTable must run again before any further use.
        encodedStrings = null;
    }

    static void initConstants() {
        // Every later static step reads this table, so it must be filled first.
        constants = new int[29];
        constants[0] = (67 + 57 - 34 + 103 ^ 102 + 48 - 140 + 135) & (25 + 201 - 58 + 38 ^ 114 + 64 - 43 + 23
                ^ -CharRangeDecoder.decodeRange("\u03d5", (byte) 22, 69).length());
        constants[1] = CharRangeDecoder.decodeRangeAlt("\u009f", (byte) 22, 65).length();
        constants[2] = OffsetDecoder.decodeOffset("\u03d5\u03d6", (byte) 22, 69).length();
        constants[3] = PaddedDecoder.decodePadded("\u009f\u00a0\u00a1", (byte) 22, 67).length();
        constants[4] = 0x97 ^ 0x82 ^ (0x84 ^ 0x95);
        constants[5] = 76 + 58 - 117 + 143 ^ 70 + 131 - 114 + 78;
        constants[6] = 0xb9 ^ 0xbf;
        constants[7] = 0x70 ^ 0x74 ^ MaskDecoder.decodeMask("\u04dc\u04dd\u04de", (byte) 22, 71).length();
        constants[8] = -DelimiterProbe.decodeHigh("\u009f", (byte) 22, 65).length();
        constants[9] = 0x24 ^ 0x60;
        constants[10] = 139 + 114 - 185 + 110 ^ 65 + 49 - -11 + 10;
        constants[11] = 64 + 62 - 13 + 135 ^ 149 + 140 - 283 + 175;
        constants[12] = 0xc ^ 0x5f;
        constants[13] = 0xed ^ 0xa8;
        constants[14] = 0x3d ^ 0x35;
        constants[15] = 0x57 ^ 0x3e;
        constants[16] = 0xf7 ^ 0x80;
        constants[17] = 120 + 214 - 194 + 103 ^ 65 + 84 - 98 + 98;
        constants[18] = 0xe8 ^ 0x9b;
        constants[19] = 0x6a ^ 2;
        constants[20] = 195 + 113 - 156 + 44 ^ 104 + 114 - 209 + 159;
        constants[21] = 185 + 144 - 233 + 103 ^ 97 + 27 - 16 + 25;
        constants[22] = 0x71 ^ 0x1e;
        constants[23] = 0x8e ^ 0xbc;
        constants[24] = 36 + 2 - -26 + 84 ^ 9 + 67 - -6 + 91;
        constants[25] = 0x11 ^ 0x72 ^ (0x2b ^ 0x7f);
        constants[26] = 0xa5 ^ 0xbc ^ (0x5f ^ 0x7a);
        constants[27] = 0x7b ^ 0x71;
        constants[28] = 0x20 ^ 0x29;
    }

    static String[] encodedStrings;
    static String[] messages;
    static int[] constants;

    /**
     * Unlike decrypt, this unscrambles the characters using the caller's class name, so the result
     * depends on which class calls it.
     */
    public static String decryptWithCaller(final String s, final String s2, long n) {
        try {
            // The caller is taken from a fixed depth in the current thread's stack.
            final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[constants[2]];
            stackTraceElement.getLineNumber();
            final String className = stackTraceElement.getClassName();
            final long n2 = n;
            final int lengthMod = s.length() % constants[5];
            String s3;
            if (className != null) {
                s3 = className;
            } else {
                s3 = "";
            }
            // Os caracteres são desembaralhados com o nome da classe chamadora
            n = n2 ^ lengthMod + s3.hashCode();
            final char[] array = new char[s.length()];
            int n3 = constants[8];
            // Because of the pre-increment, the first index written is one past the start value,
            // and each character is XORed with its own index and the mixed key.
            for (final char c2 : s.toCharArray()) {
                array[++n3] = (char) (c2 ^ n3 ^ n);
            }
            final Charset utf8 = StandardCharsets.UTF_8;

            String s4 = new String(new byte[]{
                            (byte) constants[11],
                            (byte) constants[9],
                            (byte) constants[10]},
                    utf8);

            final String value = new String(array);
            String s5 = new String(new byte[]{
                            (byte) constants[9],
                            (byte) constants[13],
                            (byte) constants[12]},
                    utf8);
            // Unlike decrypt, the digest is cut to a fixed number of bytes before it is used as
            // the key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(s4).digest((n2 + s2).getBytes(utf8)), constants[14]), s5);
            final Cipher instance = Cipher.getInstance(s5);
            instance.init(constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(utf8))), utf8);
        } catch (Exception obj) {
            obj.printStackTrace();
            return null;
        }
    }
}
