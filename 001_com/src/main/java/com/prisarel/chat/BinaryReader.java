/*
 * Wraps a byte array in a DataInputStream and reads primitives, varints and length-prefixed UTF-8
 * strings from it, while static helpers build outgoing payloads through Guava's
 * ByteArrayDataOutput. Each instance reader catches IOException, prints the trace and returns a
 * fallback instead of throwing, so a short buffer yields fallback values rather than an error.
 * Class loading runs initConstants, loadFileParts and initStrings in that order: the latter two
 * index the constants table, and initStrings decrypts pieces of the source file name into
 * decodedStrings before discarding them. decodedStrings supplies the varint overflow message and
 * the placeholder written for null strings.
 */
package com.prisarel.chat;

import com.google.common.base.Charsets;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class BinaryReader implements Closeable {

    final DataInputStream stream;
    /**
     * The array exactly as passed to the constructor and returned by getData, not the copy the
     * stream reads.
     */
    final byte[] data;

    /**
     * Pieces of the source file name, filled by loadFileParts and set to null by initStrings once
     * decrypted.
     */
    static String[] fileParts;
    /**
     * Decrypted messages: the slot at constants[1] is the varint overflow message and the slot at
     * constants[9] replaces null entries in writeStrings.
     */
    static String[] decodedStrings;
    /**
     * Table of small ints used in place of literals throughout; it must be filled before any other
     * static member is used, since every method indexes it.
     */
    static int[] constants;

    static {
        initConstants();
        loadFileParts();
        initStrings();
    }

    /**
     * Emits value in groups of constants[4] bits, least significant first: each byte keeps the
     * bits masked by constants[3] and gets the constants[5] flag when more bits remain. The
     * unsigned shift lets a negative value end once its top bits are consumed instead of looping
     * forever, and the do-while writes one byte for zero.
     */
    public static void writeVarInt(int value, ByteArrayDataOutput output) {
        do {
            int temp = value & constants[3];
            value >>>= constants[4]; // logical shift
            if (value != 0) temp |= constants[5];
            output.writeByte(temp);
        } while (value != 0);
    }

    /**
     * Like every reader here, a failed read prints the trace and returns a default, so a caller
     * can't tell a real zero from a truncated buffer.
     */
    public long readLong() {
        try {
            return stream.readLong();
        } catch (IOException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public char readChar() {
        try {
            return stream.readChar();
        } catch (IOException e) {
            e.printStackTrace();
            return (char) constants[1];
        }
    }

    /**
     * Hands a fresh output to the consumer and returns what it wrote; unlike buildWithKey, nothing
     * is prefixed.
     */
    public static byte[] buildBytes(@NonNull Consumer<ByteArrayDataOutput> consumer) {
        ByteArrayDataOutput output = ByteStreams.newDataOutput();
        consumer.accept(output);
        return output.toByteArray();
    }

    public boolean readBoolean() {
        try {
            return stream.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
            return constants[1] != 0;
        }
    }

    public int skipBytes(int value) {
        try {
            return stream.skipBytes(value);
        } catch (IOException e) {
            e.printStackTrace();
            return constants[1];
        }
    }

    // Decodes an encrypted constant, keyed by the calling class name and the given seed
    public static String decryptString(String text, String phrase, long seed) {
        try {
            // The frame at constants[7] of the current thread's stack is taken as the caller, and
            // its class name feeds the nonce, so the result depends on which class calls.
            StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
            StackTraceElement callerEl = stackTraces[constants[7]];
            callerEl.getLineNumber();
            String callerClass = callerEl.getClassName();
            if (callerClass != null) {
                if (CharShiftDecoder.shift("", (byte) 49, 67).length() == (0x32 ^ 0x2c ^ (0x52 ^ 0x48))) {
                    return null;
                }
            } else {
                callerClass = "";
            }
            // Java precedence groups this as seed ^ (hashCode + (length % constants[2])), so the
            // text length also shifts the nonce.
            long nonce = seed ^ callerClass.hashCode() + text.length() % constants[2];
            char[] chars = new char[text.length()];
            // i is pre-incremented before each write, so it starts one below the first slot; each
            // char is XORed with its index and the low 16 bits of the nonce.
            int i = constants[13];
            for (char letter : text.toCharArray()) {
                chars[++i] = (char) (letter ^ i ^ nonce);
            }
            Charset encoding = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[constants[8]];
            digestBytes[constants[0]] = (byte) constants[14];
            digestBytes[constants[7]] = (byte) constants[15];
            new String(digestBytes, encoding);
            String data = new String(chars);
            digestBytes[constants[1]] = (byte) constants[16];
            String mda = new String(digestBytes, encoding);
            byte[] cipherBytes = new byte[constants[8]];
            cipherBytes[constants[7]] = (byte) constants[17];
            cipherBytes[constants[1]] = (byte) constants[14];
            cipherBytes[constants[0]] = (byte) constants[18];
            String sha = new String(cipherBytes, encoding);
            // The key is the digest of the seed's decimal text followed by phrase, cut to
            // constants[11] bytes by Arrays.copyOf; the digest and cipher names are assembled from
            // the constants table above.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(mda).digest((String.valueOf(seed) + phrase).getBytes(encoding)), constants[11]), sha);
            Cipher cipher = Cipher.getInstance(sha);
            cipher.init(constants[7], key);
            // The unmasked chars are Base64 text; decoding it and running the cipher gives the
            // UTF-8 plaintext. Any failure prints the trace and returns null, which leaves a null
            // slot in decodedStrings.
            String s = new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(encoding))), encoding);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public short readShort() {
        try {
            return stream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
            return (short) constants[1];
        }
    }

    /**
     * Inverse of writeVarInt: each byte's low bits are ORed in at a shift of constants[4] times
     * the bytes read so far, and reading goes on while the constants[5] flag is set. The maxBytes
     * check runs after the byte is merged, so one byte too many throws a RuntimeException carrying
     * decodedStrings[constants[1]].
     */
    public int readVarInt(int maxBytes) {
        int value = constants[1];
        int i = constants[1];
        int b0;
        do {
            b0 = readByte();
            value |= (b0 & constants[3]) << i++ * constants[4];
            if (i > maxBytes) {
                throw new RuntimeException(decodedStrings[constants[1]]);
            }
        } while ((b0 & constants[5]) == constants[5]);
        return value;
    }

    public String readUTF() {
        try {
            return stream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int readUnsignedShort() {
        try {
            return stream.readUnsignedShort();
        } catch (IOException e) {
            e.printStackTrace();
            return constants[1];
        }
    }

    // Decodes an encrypted constant whose start offset is stored in its trailing digits
    public static String decryptSliced(String text, String phrase, long seed) {
        try {
            byte[] cipherBytes = new byte[constants[11]];
            Charset encoding = StandardCharsets.UTF_8;
            cipherBytes[constants[2]] = (byte) constants[19];
            cipherBytes[constants[8]] = (byte) constants[20];
            byte[] digestBytes = new byte[constants[8]];
            cipherBytes[constants[9]] = (byte) constants[21];
            digestBytes[constants[0]] = (byte) constants[14];
            digestBytes[constants[7]] = (byte) constants[15];
            cipherBytes[constants[10]] = (byte) constants[22];
            cipherBytes[constants[4]] = (byte) constants[23];
            new String(digestBytes, encoding);
            digestBytes[constants[1]] = (byte) constants[16];
            String mda = new String(digestBytes, encoding);
            cipherBytes[constants[0]] = (byte) constants[24];
            cipherBytes[constants[1]] = (byte) constants[25];
            cipherBytes[constants[7]] = (byte) constants[26];
            String sha = new String(cipherBytes, encoding);
            // Unlike decryptString, the whole digest is the key and the calling class plays no
            // part.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(mda).digest((String.valueOf(seed) + phrase).getBytes(encoding)), sha);
            Cipher cipher = Cipher.getInstance(sha);
            cipher.init(constants[7], key);
            String data = text;
            int textSize = text.length();
            char[] markerChars = new char[constants[7]];
            markerChars[constants[1]] = (char) constants[27];
            markerChars[constants[0]] = (char) constants[28];
            // what picks how many trailing characters hold the offset: constants[7] when the
            // tested character matches the computed marker, one fewer otherwise.
            int what = data.charAt(textSize + textSize * constants[13]) == ((char) (constants[30] / (Integer.parseInt(new String(markerChars)) + constants[0]) * constants[31] + constants[12]) + constants[29]) ? constants[0] : constants[1];
            String offsetDigits = data.substring(data.length() - (what != 0 ? constants[7] : constants[7] - constants[0]));
            // The trailing digits say where the payload starts; after cutting at offset, one
            // leading char and the same trailing digits are dropped, leaving Base64 ciphertext. A
            // non-numeric tail or an offset past the end throws and ends in null.
            int offset = Integer.parseInt(offsetDigits);
            double n = 25.6737373474;
            data = data.substring(offset);
            String data2 = data.substring(constants[0], data.length() - (what != 0 ? constants[7] : constants[7] - constants[0]));
            byte[] shaBytes = data2.getBytes(encoding);
            String string = new String(cipher.doFinal(Base64.getDecoder().decode(shaBytes)), encoding);
            return string;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int readInt() {
        try {
            return stream.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return constants[1];
        }
    }

    /**
     * Refuses strings longer than constants[6] chars, writing nothing and returning constants[1]
     * != 0; otherwise writes the UTF-8 byte count as a varint and then the bytes, the layout
     * readString expects. The limit counts chars, so multi-byte text can exceed constants[6]
     * bytes.
     */
    public static boolean writeString(String string, ByteArrayDataOutput output) {
        if (string.length() > constants[6]) return constants[1] != 0;
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length, output);
        output.write(bytes);
        return constants[0] != 0;
    }

    // The encrypted constants are stored in the source file name
    static void loadFileParts() {
        // StackTraceElement.getFileName returns null when no source file name was compiled in, and
        // the substring calls below would then fail class loading.
        String fileName = new Throwable().getStackTrace()[constants[1]].getFileName();
        // Keeps the text between the first and last markers and splits it into the pieces
        // initStrings reads by index.
        fileParts = fileName.substring(fileName.indexOf(ByteCountProbe.rotate("", (byte) 27, 71)) + constants[0], fileName.lastIndexOf(PackedStringDecoder.pad("", (byte) 27, 70))).split(StringDecoder18.scramble("", (byte) 27, 69));
    }

    public double readDouble() {
        try {
            return stream.readDouble();
        } catch (IOException e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Writes each entry with writeUTF, substituting decodedStrings[constants[9]] for null;
     * writeUTF uses a two-byte length, not the varint prefix of writeString.
     */
    private static void writeStrings(String[] stringsData, ByteArrayDataOutput packetDataSerializer) {
        for (String data : stringsData) {
            if (data == null && -AltStringDecoder.shift("", (byte) 33, 67).length() == StringPadDecoder.pad("", (byte) 33, 70).length()) {
                return;
            }
            packetDataSerializer.writeUTF(data == null ? decodedStrings[constants[9]] : data);
        }
    }

    public int readUnsignedByte() {
        try {
            return stream.readUnsignedByte();
        } catch (IOException e) {
            e.printStackTrace();
            return constants[1];
        }
    }

    /**
     * Based on available(), which for the ByteArrayInputStream underneath is the count of unread
     * bytes.
     */
    public boolean hasRemaining() {
        try {
            int remaining;
            if (stream.available() > 0) {
                remaining = constants[0];
                if (RotatingStringDecoder.rotate("", (byte) 101, 71).length() > AltStringDecoder.pad("", (byte) 101, 70).length()) {
                    return ((0x81 ^ 0xac) & ~(0x49 ^ 0x64) & 1) != 0;
                }
            } else {
                remaining = constants[1];
            }
            return (remaining & 1) != 0;
        } catch (IOException e) {
            e.printStackTrace();
            return constants[1] != 0;
        }
    }

    /**
     * Reads a varint length and then that many UTF-8 bytes. Returns null when the length exceeds
     * constants[6], when fewer bytes remain than declared (the body is then left unread), or on an
     * IOException; the length prefix is consumed in every case.
     */
    public String readString() {
        int size = readLength();
        if (size > constants[6])
            return null;
        try {
            if (stream.available() >= size) {
                byte[] bytes = new byte[size];
                stream.read(bytes);
                String string = new String(bytes, Charsets.UTF_8);
                return string;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (-StringDecoder14.rotate("", (byte) 85, 71).length() > ((122 + 144 - 128 + 9 ^ 137 + 35 - 8 + 0) & (4 + 65 - 29 + 109 ^ 82 + 23 - -5 + 52 ^ -OffsetStringDecoder.shift("", (byte) 85, 67).length()))) {
            return null;
        }
        return null;
    }

    /**
     * data must be non-null because it is cloned; the clone keeps later writes to the caller's
     * array out of the stream, while getData still returns the original.
     */
    public BinaryReader(byte[] data) {
        this.data = data;
        this.stream = new DataInputStream(new ByteArrayInputStream(data.clone()));
    }

    /**
     * Produces the action via writeUTF followed by each entry in the same format, so a receiver
     * reads one writeUTF-style string per field.
     */
    public static byte[] buildStrings(String action, String... stringsData) {
        return BinaryReader.buildWithKey(action, out -> BinaryReader.writeStrings(stringsData, out));
    }

    /**
     * Several entries are lengths of strings returned by other classes, so their values depend on
     * that code; the rest are folded from literal arithmetic.
     */
    static void initConstants() {
        constants = new int[32];
        constants[0] = AltLowShiftDecoder.scramble("", (byte) 34, 69).length();
        constants[1] = StringShiftDecoder.shift("", (byte) 34, 67).length() & ~StringDecoderA.expand("", (byte) 34, 65).length();
        constants[2] = 0x74 ^ 0x71;
        constants[3] = MixedStringDecoder.pad("", (byte) 34, 70).length() + (0xad ^ 0xbe) - -(0xcb ^ 0x92) + (0x67 ^ 0x77);
        constants[4] = 0x58 ^ 0x5f;
        constants[5] = 49 + 64 - 76 + 91;
        constants[6] = -ReverseStringDecoder.mask("", (byte) 34, 68).length() & (~0 & 0x7fff);
        constants[7] = AltStringDecoder.pad("", (byte) 34, 70).length();
        constants[8] = StringDecoder14.expand("", (byte) 34, 65).length();
        constants[9] = 0xf1 ^ 0xc7 ^ (4 ^ 0x36);
        constants[10] = 0xf8 ^ 0x90 ^ (0x20 ^ 0x4e);
        constants[11] = 0x19 ^ 0x61 ^ (0x68 ^ 0x18);
        constants[12] = 0xbc ^ 0xb5;
        constants[13] = -ByteCountProbe.rotate("", (byte) 34, 71).length();
        constants[14] = 0xd6 ^ 0xb3 ^ (0x54 ^ 0x75);
        constants[15] = 0x25 ^ 0x10;
        constants[16] = 0x4a ^ 0x4e ^ (0xe1 ^ 0xa8);
        constants[17] = 0xb ^ 0x58;
        constants[18] = 0x7e ^ 0x3b;
        constants[19] = 203 + 149 - 345 + 220 ^ 50 + 21 - 15 + 82;
        constants[20] = 0x25 ^ 0x52;
        constants[21] = 0xd1 ^ 0xb7;
        constants[22] = 1 ^ 7 ^ (0xe0 ^ 0x95);
        constants[23] = 0xa9 ^ 0x90 ^ (0x24 ^ 0x75);
        constants[24] = 0x3d ^ 0x51;
        constants[25] = 0xef ^ 0x8e ^ (0x7f ^ 0x5c);
        constants[26] = 0x37 ^ 0x2e ^ (0x6e ^ 0x18);
        constants[27] = 0x23 ^ 0x11;
        constants[28] = 0x40 ^ 0x7f ^ (0xb ^ 0xd);
        constants[29] = 195 + 192 - 342 + 202 ^ 79 + 51 - 114 + 176;
        constants[30] = 0x42 ^ 0xc ^ (0xf0 ^ 0x82);
        constants[31] = 46 + 1 - 3 + 94 ^ 121 + 28 - 68 + 47;
    }

    public DataInputStream getStream() {
        return this.stream;
    }

    /**
     * Lengths are varints capped at constants[2] bytes; readString relies on this.
     */
    public int readLength() {
        return this.readVarInt(constants[2]);
    }

    public float readFloat() {
        try {
            return this.stream.readFloat();
        } catch (IOException e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    public static byte[] buildWithKey(@NonNull String key, @NonNull Consumer<ByteArrayDataOutput> consumer) {
        ByteArrayDataOutput output = ByteStreams.newDataOutput();
        output.writeUTF(key);
        consumer.accept(output);
        return output.toByteArray();
    }

    public byte readByte() {
        try {
            return this.stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            return (byte) constants[1];
        }
    }

    /**
     * Each slot is decrypted from a ciphertext piece and a phrase piece of fileParts with its own
     * seed, alternating the two schemes; a failed decrypt leaves null. fileParts is dropped
     * afterwards, so a second call would fail on the null array.
     */
    static void initStrings() {
        decodedStrings = new String[constants[2]];
        decodedStrings[constants[1]] = decryptString(fileParts[constants[1]], fileParts[constants[0]], -8550699754060677708L);
        decodedStrings[constants[0]] = decryptSliced(fileParts[constants[7]], fileParts[constants[8]], 5470829176394934639L);
        decodedStrings[constants[7]] = decryptString(fileParts[constants[9]], fileParts[constants[2]], 8955719626827604214L);
        decodedStrings[constants[8]] = decryptSliced(fileParts[constants[10]], fileParts[constants[4]], -5018387275426654647L);
        decodedStrings[constants[9]] = decryptSliced(fileParts[constants[11]], fileParts[constants[12]], 3210803924340568800L);
        fileParts = null;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Any Throwable from closing is rethrown unchanged through rethrow rather than wrapped.
     */
    @Override
    public void close() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (Throwable throwable) {
            throw BinaryReader.rethrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked exception escapes undeclared; the
     * RuntimeException return type lets callers write throw rethrow(t), though it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
