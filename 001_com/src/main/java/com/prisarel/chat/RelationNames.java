/*
 * Supplies a chat tag replacer for faction relations, together with the static routines that fill
 * the number and string tables it reads. initConstants fills FactionTagReplacer.CONSTANTS.
 * initStrings then uses those numbers as indexes to turn pairs of FactionTagReplacer.ENCODED_PARTS
 * entries, or helper-decoder output, into FactionTagReplacer.STRINGS. getName, relationPrefix and
 * decrypt all read from those tables, so the order is fixed: initConstants first, initStrings
 * second, and only then any lookup. decrypt turns a Base64 payload wrapped with a numeric position
 * suffix back into text, using a key hashed from a seed and a secret.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Instances keep no state of their own. Every value returned comes from static arrays on
 * FactionTagReplacer, so all instances see the same values once those arrays are filled.
 */
public class RelationNames implements TagReplacer7 {

    private static String[] prefixes;
    private static int[] offsets;
    private static String[] aliases;
    private static String key;
    private static String[] CONST_CONSTANTS;

    @Override
    public String getName() {
        return FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[20]];
    }

    @Override
    public String[] getAliases() {
        return FactionTagReplacer.ALIASES;
    }

    /**
     * Resolves the display prefix for a relation. It prefers the Rel type's own getPrefix and
     * falls back to a fixed table only when that method is absent at runtime.
     */
    private String relationPrefix(Rel rel) {
        // The relation is handed to Preconditions.log with a label from STRINGS before any prefix
        // lookup happens.
        Preconditions.log(FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[14]],
                rel);
        try {
            // The JVM throws NoSuchMethodError when the loaded Rel class has no getPrefix method,
            // so catching it lets this code run against a Rel class with or without that method.
            return rel.getPrefix();
        } catch (NoSuchMethodError err) {
            // The switch runs on the value RelOrdinalMap's array holds for this ordinal, not on
            // the ordinal itself. Cases 1 to 4 therefore match stored values, and any relation
            // mapped to another value, including 0, gets the default prefix.
            switch (RelOrdinalMap.$SwitchMap$com$massivecraft$factions$Rel[rel.ordinal()]) {
                case 1: {
                    return FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[15]];
                }
                case 2: {
                    return FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[16]];
                }
                case 3: {
                    return FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[17]];
                }
                case 4: {
                    return FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[18]];
                }
                default: {
                    return FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[19]];
                }
            }
        }
    }

    /**
     * Fills the 48-slot table that the other methods here use as indexes, sizes and byte values.
     * It must run before initStrings, which reads CONSTANTS[1] through CONSTANTS[30] for its
     * indexes and its array size. Some slots are lengths of strings returned by decoder helpers,
     * so those helpers must be usable at this point.
     */
    private static void initConstants() {
        FactionTagReplacer.CONSTANTS = new int[48];
        // Negating a length makes this slot zero or negative. decrypt later multiplies the input
        // length by it to choose the character it tests.
        FactionTagReplacer.CONSTANTS[0] = -StringDecoder16.fragment("", (byte) 73, 68).length();
        FactionTagReplacer.CONSTANTS[1] = (0xF9 ^ 0xC7) & ~(0x62 ^ 0x5C);
        FactionTagReplacer.CONSTANTS[2] = StringDecoder16.token("", (byte) 73, 71).length();
        FactionTagReplacer.CONSTANTS[3] = StringDecoder18.segment("", (byte) 73, 67).length();
        FactionTagReplacer.CONSTANTS[4] = PaddingDecoder.chunk("", (byte) 73, 70).length();
        // In Java, + and - bind tighter than ^, so this line XORs the whole left-hand sum with the
        // whole right-hand sum, not one operand of each.
        FactionTagReplacer.CONSTANTS[5] = 134 + 3 - 50 + 87 ^ 18 + 56 - 53 + 149;
        FactionTagReplacer.CONSTANTS[6] = 7 + 73 - -50 + 25 ^ 121 + 27 - 141 + 151;
        FactionTagReplacer.CONSTANTS[7] = 0x81 ^ 0x87;
        FactionTagReplacer.CONSTANTS[8] = 0x9A ^ 0x9D;
        FactionTagReplacer.CONSTANTS[9] = 0x9A ^ 0x92;
        FactionTagReplacer.CONSTANTS[10] = 0x4D ^ 0x44;
        FactionTagReplacer.CONSTANTS[11] = 0x2D ^ 0x27;
        FactionTagReplacer.CONSTANTS[12] = 0xA0 ^ 0xAB;
        FactionTagReplacer.CONSTANTS[13] = 0x3B ^ 0x37;
        // The parenthesised XOR pair is evaluated first, then combined left to right with the
        // outer XOR.
        FactionTagReplacer.CONSTANTS[14] = 0x45 ^ 0x66 ^ (0x66 ^ 0x48);
        FactionTagReplacer.CONSTANTS[15] = 105 + 60 - 49 + 22 ^ 60 + 76 - 103 + 99;
        FactionTagReplacer.CONSTANTS[16] = 0x1A ^ 0x32 ^ (0x6E ^ 0x49);
        FactionTagReplacer.CONSTANTS[17] = 0x10 ^ 0x7B ^ (0xB8 ^ 0xC3);
        FactionTagReplacer.CONSTANTS[18] = 91 + 34 - 47 + 50 ^ 2 + 123 - 64 + 84;
        FactionTagReplacer.CONSTANTS[19] = 0xCB ^ 0xB1 ^ (0x6E ^ 0x6);
        FactionTagReplacer.CONSTANTS[20] = 0x52 ^ 0x5A ^ (0x65 ^ 0x7E);
        FactionTagReplacer.CONSTANTS[21] = 95 + 4 - 36 + 70 ^ 61 + 20 - -25 + 39;
        FactionTagReplacer.CONSTANTS[22] = 0x26 ^ 0x54 ^ (0x2C ^ 0x4B);
        FactionTagReplacer.CONSTANTS[23] = 71 + 62 - 43 + 38 ^ 33 + 54 - 0 + 63;
        FactionTagReplacer.CONSTANTS[24] = 0x5D ^ 0x69 ^ (0x2 ^ 0x21);
        FactionTagReplacer.CONSTANTS[25] = 0xE4 ^ 0xA4 ^ (0xE7 ^ 0xBF);
        // Mixes a fixed XOR with a helper's string length, so a change in that helper's output
        // also changes this index.
        FactionTagReplacer.CONSTANTS[26] = 0x9C ^ 0x84 ^ SpacerDecoder.token("", (byte) 73, 71).length();
        FactionTagReplacer.CONSTANTS[27] = 0xBD ^ 0xA7;
        FactionTagReplacer.CONSTANTS[28] = 0x60 ^ 0x7B;
        FactionTagReplacer.CONSTANTS[29] = 0xA9 ^ 0xB5;
        FactionTagReplacer.CONSTANTS[30] = 0x74 ^ 0x69;
        FactionTagReplacer.CONSTANTS[31] = 0x6E ^ 0x2A;
        FactionTagReplacer.CONSTANTS[32] = 0x1E ^ 0x69 ^ (0x47 ^ 0x5);
        FactionTagReplacer.CONSTANTS[33] = 0xE3 ^ 0xC6 ^ (0x62 ^ 0xA);
        FactionTagReplacer.CONSTANTS[34] = 0x1C ^ 0x46 ^ (0x98 ^ 0x91);
        FactionTagReplacer.CONSTANTS[35] = 0xE9 ^ 0xAC;
        FactionTagReplacer.CONSTANTS[36] = 0x7F ^ 0x16;
        FactionTagReplacer.CONSTANTS[37] = 0xFA ^ 0x8D;
        FactionTagReplacer.CONSTANTS[38] = 70 + 128 - -33 + 11 ^ 3 + 127 - 32 + 50;
        FactionTagReplacer.CONSTANTS[39] = 0x52 ^ 0x21;
        FactionTagReplacer.CONSTANTS[40] = 0x8 ^ 0x73 ^ (0x1F ^ 0xC);
        FactionTagReplacer.CONSTANTS[41] = 64 + 160 - 215 + 162 ^ 21 + 151 - 153 + 180;
        FactionTagReplacer.CONSTANTS[42] = 0x87 ^ 0xC5;
        FactionTagReplacer.CONSTANTS[43] = 0x78 ^ 0x17;
        FactionTagReplacer.CONSTANTS[44] = 0x4F ^ 0x7D;
        FactionTagReplacer.CONSTANTS[45] = 0x37 ^ 0xE;
        FactionTagReplacer.CONSTANTS[46] = 0x5F ^ 0x68;
        FactionTagReplacer.CONSTANTS[47] = 0x25 ^ 0x19;
    }

    /**
     * Builds STRINGS with a size taken from CONSTANTS[30]. The first fifteen entries each combine
     * two ENCODED_PARTS entries, and the later entries take both inputs from decoder helpers. Each
     * entry has its own long seed and a fixed choice between decode and decryptWithKey, so
     * changing either one for an entry changes that entry's text.
     */
    private static void initStrings() {
        FactionTagReplacer.STRINGS = new String[FactionTagReplacer.CONSTANTS[30]];
        // Parts are consumed in consecutive pairs: slot CONSTANTS[n] reads parts CONSTANTS[2n-1]
        // and CONSTANTS[2n]. For example, slot CONSTANTS[3] uses CONSTANTS[5] and CONSTANTS[6],
        // and slot CONSTANTS[15] uses CONSTANTS[29] and CONSTANTS[30].
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[1]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[1]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[2]],
                -6796899139404042460L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[2]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[3]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[4]],
                -8765710208676899142L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[3]] = FactionTagReplacer.decryptWithKey(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[5]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[6]],
                6062026272069353608L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[4]] = FactionTagReplacer.decryptWithKey(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[7]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[8]],
                -736057470691754223L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[5]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[9]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[10]],
                4262184610266607848L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[6]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[11]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[12]],
                -8678167856631719370L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[7]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[13]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[14]],
                8989199625738548914L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[8]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[15]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[16]],
                -289893627875934989L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[9]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[17]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[18]],
                -1365354927190360009L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[10]] = FactionTagReplacer.decode(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[19]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[20]],
                -6745455730356110827L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[11]] = FactionTagReplacer.decryptWithKey(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[21]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[22]],
                -329597262354197813L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[12]] = FactionTagReplacer.decryptWithKey(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[23]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[24]],
                -2520481839004129920L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[13]] = FactionTagReplacer.decryptWithKey(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[25]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[26]],
                8879807580414071756L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[14]] = FactionTagReplacer.decryptWithKey(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[27]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[28]],
                1051955802256387991L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[15]] = FactionTagReplacer.decryptWithKey(
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[29]],
                FactionTagReplacer.ENCODED_PARTS[FactionTagReplacer.CONSTANTS[30]],
                4464036283737150193L);
        // From here on, both inputs of each entry come from helper calls given an empty string,
        // the byte 38 and a selector number, and ENCODED_PARTS is no longer read.
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[16]] = FactionTagReplacer.decode(OldStringDecoder.fragment("", (byte) 38, 68),
                OldStringDecoder.segment("", (byte) 38, 67), -9066745197338262431L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[17]] = FactionTagReplacer.decode(StringDecoder18.chunk("", (byte) 38, 70),
                LegacyChatStringDecoder.segment("", (byte) 38, 67), 4416565062387100976L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[18]] = FactionTagReplacer.decode(StringDecoder11.part("", (byte) 38, 65),
                StringDecoder82.chunk("", (byte) 38, 70), -3429335306686277499L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[19]] = FactionTagReplacer.decryptWithKey(StringShiftDecoder2.piece("", (byte) 38, 69),
                TextDecoder.token("", (byte) 38, 71), 5353760454651177804L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[20]] = FactionTagReplacer.decryptWithKey(StringDecoder12.token("", (byte) 38, 71),
                StringDecoder14.token("", (byte) 38, 71), -4039990709018034833L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[21]] = FactionTagReplacer.decode(StringCipher9.fragment("", (byte) 38, 68),
                StringShiftDecoder.piece("", (byte) 38, 69), -4689112176426866906L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[22]] = FactionTagReplacer.decode(StringDecoder16.part("", (byte) 38, 65),
                StringDecoder16.chunk("", (byte) 38, 70), 6333675556272868161L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[23]] = FactionTagReplacer.decode(PackedStringDecoder.token("", (byte) 38, 71),
                PackedStringDecoder.part("", (byte) 38, 65), -2945204211778701400L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[24]] = FactionTagReplacer.decryptWithKey(StringDecoder13.token("", (byte) 38, 71),
                StringDecoder18.segment("", (byte) 38, 67), -6708003926451719052L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[25]] = FactionTagReplacer.decryptWithKey(LegacyStringDecoder3.piece("", (byte) 38, 69),
                StringDecoderB.fragment("", (byte) 38, 68), 205311108396300984L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[26]] = FactionTagReplacer.decryptWithKey(StringDecoder18.piece("", (byte) 38, 69),
                StringCipher9.segment("", (byte) 38, 67), 1740830357040966364L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[27]] = FactionTagReplacer.decryptWithKey(TextDecoder.part("", (byte) 38, 65),
                StringDecoder11.piece("", (byte) 38, 69), 3802254137650663413L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[28]] = FactionTagReplacer.decode(LegacyStringDecoder.part("", (byte) 38, 65),
                StringDecoder16.token("", (byte) 38, 71), -4621958168197965537L);
        FactionTagReplacer.STRINGS[FactionTagReplacer.CONSTANTS[29]] = FactionTagReplacer.decryptWithKey(StringDecoder7.piece("", (byte) 38, 69),
                StringDecoder17.part("", (byte) 38, 65), 1334891376193106391L);
        // With ENCODED_PARTS set to null, a second call would throw NullPointerException at the
        // first parts lookup, so this routine can run only once.
        FactionTagReplacer.ENCODED_PARTS = null;
    }

    /**
     * Turns an encoded string back into text. It derives a key from seed and secret, reads a digit
     * suffix that says where the payload starts, and cuts the payload out. It then Base64-decodes
     * the payload and runs it through the cipher. Any exception along the way is printed and
     * reported as null, so callers must handle a null result.
     */
    public static String decrypt(String input, String secret, long seed) {
        try {
            // The cipher and digest names are assembled byte by byte from CONSTANTS, in scattered
            // order. Every slot of each array must be written before its String is built, or the
            // name would contain zero bytes.
            byte[] cipherNameBytes = new byte[FactionTagReplacer.CONSTANTS[9]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[FactionTagReplacer.CONSTANTS[6]] = (byte) FactionTagReplacer.CONSTANTS[36];
            cipherNameBytes[FactionTagReplacer.CONSTANTS[4]] = (byte) FactionTagReplacer.CONSTANTS[37];
            byte[] digestNameBytes = new byte[FactionTagReplacer.CONSTANTS[4]];
            cipherNameBytes[FactionTagReplacer.CONSTANTS[5]] = (byte) FactionTagReplacer.CONSTANTS[38];
            digestNameBytes[FactionTagReplacer.CONSTANTS[2]] = (byte) FactionTagReplacer.CONSTANTS[31];
            digestNameBytes[FactionTagReplacer.CONSTANTS[3]] = (byte) FactionTagReplacer.CONSTANTS[32];
            cipherNameBytes[FactionTagReplacer.CONSTANTS[7]] = (byte) FactionTagReplacer.CONSTANTS[39];
            cipherNameBytes[FactionTagReplacer.CONSTANTS[8]] = (byte) FactionTagReplacer.CONSTANTS[40];
            new String(digestNameBytes, charset);
            digestNameBytes[FactionTagReplacer.CONSTANTS[1]] = (byte) FactionTagReplacer.CONSTANTS[33];
            // digestName is built only after the last digest byte has been set just above, so it
            // holds the complete name.
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[FactionTagReplacer.CONSTANTS[2]] = (byte) FactionTagReplacer.CONSTANTS[41];
            cipherNameBytes[FactionTagReplacer.CONSTANTS[1]] = (byte) FactionTagReplacer.CONSTANTS[42];
            cipherNameBytes[FactionTagReplacer.CONSTANTS[3]] = (byte) FactionTagReplacer.CONSTANTS[43];
            String cipherName = new String(cipherNameBytes, charset);
            // The key is the digest of the seed followed by the secret
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(seed).append(secret)).getBytes(charset)), cipherName);
            // The key spec and the cipher use the same algorithm name, and the key length equals
            // the digest's output length. A length the cipher rejects throws here or at init, and
            // the method returns null. The seed is appended in decimal, so seed -5 with secret "x"
            // hashes the text "-5x".
            Cipher cipher = Cipher.getInstance(cipherName);
            // The mode passed to init comes from CONSTANTS[3], the same slot that sets the marker
            // size and the long suffix length, so changing that slot affects all three.
            cipher.init(FactionTagReplacer.CONSTANTS[3], keySpec);
            String text = input;
            int textLength = input.length();
            // The marker characters are parsed with Integer.parseInt, so they must form a valid
            // integer, or the call throws and the method returns null.
            char[] markerChars = new char[FactionTagReplacer.CONSTANTS[3]];
            markerChars[FactionTagReplacer.CONSTANTS[1]] = (char) FactionTagReplacer.CONSTANTS[44];
            markerChars[FactionTagReplacer.CONSTANTS[2]] = (char) FactionTagReplacer.CONSTANTS[45];
            String marker = new String(markerChars);
            int markerOffset = FactionTagReplacer.CONSTANTS[46];
            int suffixFlag;
            // The tested position is textLength times (1 + CONSTANTS[0]). An empty input makes
            // charAt(0) throw, which ends in null. A match with the computed character selects the
            // long suffix layout.
            if (text.charAt(textLength + textLength * FactionTagReplacer.CONSTANTS[0])
                    == (char) (FactionTagReplacer.CONSTANTS[47]
                    / (Integer.parseInt(marker) + FactionTagReplacer.CONSTANTS[2])
                    * FactionTagReplacer.CONSTANTS[11]
                    + FactionTagReplacer.CONSTANTS[10]) + markerOffset) {
                suffixFlag = FactionTagReplacer.CONSTANTS[2];
                "".length();
                if (-StringDecoder13.part("", (byte) 7, 65).length() >= 0) {
                    return null;
                }
            } else {
                suffixFlag = FactionTagReplacer.CONSTANTS[1];
            }
            // The two layouts differ only in how many trailing digits hold the offset:
            // CONSTANTS[3] for the long form, and CONSTANTS[2] fewer for the short one.
            int longSuffix = suffixFlag;
            int longSuffixLength = FactionTagReplacer.CONSTANTS[3];
            int shortSuffixLength = longSuffixLength - FactionTagReplacer.CONSTANTS[2];
            String source = text;
            int sourceLength = text.length();
            int suffixLength;
            if (longSuffix != 0) {
                suffixLength = longSuffixLength;
                "".length();
                if (StringDecoder18.fragment("", (byte) 7, 68)
                        .length()
                        != StringDecoderB.chunk("",
                        (byte) 7, 70).length()) {
                    return null;
                }
            } else {
                suffixLength = shortSuffixLength;
            }
            // Trailing digits give the start of the encoded payload
            String offsetText = source.substring(sourceLength - suffixLength);
            // A suffix that is not all digits makes parseInt throw, and the method returns null.
            // For example, with a two-character suffix "05" on a 30-character input, the offset is
            // 5 and text becomes characters 5 to 29.
            int offset = Integer.parseInt(offsetText);
            double padding = 25.6737373474;
            // The offset applies to the whole input, suffix included, so the suffix stays at the
            // end of text and is removed by the same length below. An offset larger than the input
            // length throws and yields null.
            text = text.substring(offset);
            input.length();
            String trimmed = text;
            int start = FactionTagReplacer.CONSTANTS[2];
            int trimmedLength = text.length();
            int trimLength;
            if (longSuffix != 0) {
                trimLength = longSuffixLength;
                "".length();
                if (((0x3e ^ 0x14 ^ (0x4a ^ 0x7a)) & (0xb2 ^ 0xbe ^ (0x39 ^ 0x2f)
                        ^ -StringDecoder17.segment("", (byte) 7, 67).length())) != 0) {
                    return null;
                }
            } else {
                trimLength = shortSuffixLength;
            }
            // Continuing the example, text has 25 characters, so the payload runs from index
            // CONSTANTS[2] up to 23, dropping the two suffix digits again. Any character outside
            // the Base64 alphabet makes decode throw, which also ends in null.
            byte[] payload = trimmed.substring(start, trimmedLength - trimLength).getBytes(charset);
            // The whole payload is processed in a single doFinal call, and the resulting bytes are
            // read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            // Every failure, from algorithm lookup and parsing to Base64 and cipher errors, ends
            // here. Its stack trace is printed and null is returned.
            e.printStackTrace();
            return null;
        }
    }

}
