/*
 * Converts a PrivateChannel to an org.json JSONArray and back, one entry per property, with every
 * JSON key name produced at run time by a decodeStringN helper rather than written as a literal.
 * Each decodeStringN links, on first use, a call site through a bootstrap handle and caches it (or
 * the linkage error) in a shared CallSiteCache slot. Later calls invoke its (int, long) target,
 * which decrypts and memoizes a Base64 entry of encryptedStrings into decryptedStrings. The static
 * initializer must assign every numeric constant and fill both string tables before toJson or
 * fromJson can run, because every key lookup reads them. fromJson accepts elements in any order
 * and ignores keys it does not recognise.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PrivateChannel;
import org.json.JSONArray;
import org.json.JSONObject;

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
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Serializer for chat private channels; the JsonCodec entry points serialize and deserialize take
 * and return Object and delegate to the typed toJson and fromJson methods below.
 */
public class PrivateChannelSerializer extends AbstractSerializer implements JsonCodec {

    /**
     * Builds the array in a fixed order: name, the three formats, permission, the three numeric
     * settings, the three flags and finally the proxy server list; each putField call pairs a
     * decoded key with the channel's current value.
     */
    public JSONArray toJson(PrivateChannel privateChannel) {
        JSONArray array = new JSONArray();
        // The id and key arguments are built from two static fields joined by & or ^, so changing
        // either field changes which table entry is decoded and with what key.
        putField(array, decodeString0(intConst51 & intConst64, longConst22), privateChannel.getName());
        putField(array, decodeString1(intConst40, longConst50), privateChannel.getSenderFormat());
        putField(array, decodeString2(intConst22, longConst26 ^ longConst57), privateChannel.getTargetFormat());
        putField(array, decodeString3(intConst28 & intConst54, longConst55), privateChannel.getSpyFormat());
        putField(array, decodeString4(intConst6, longConst42 ^ longConst49), privateChannel.getPermission());
        putField(array, decodeString5(intConst29, longConst14 ^ longConst5), privateChannel.getMinBalance());
        putField(array, decodeString6(intConst23 & intConst19, longConst11), privateChannel.getMessageCost());
        putField(array, decodeString7(intConst49, longConst51 ^ longConst52), privateChannel.getDelayMessage());
        putField(array, decodeString8(intConst59, longConst27 ^ longConst8), privateChannel.isPreventCapslock());
        putField(array, decodeString9(intConst32, longConst7 ^ longConst47), privateChannel.isLoggable());
        putField(array, decodeString10(intConst61, longConst20), privateChannel.isProxyChannel());
        // The proxy list is the only optional entry: an empty array writes nothing, and fromJson
        // then never calls setProxyServers, leaving whatever the new PrivateChannel starts with.
        String[] proxyServers = privateChannel.getProxyServers();
        if (proxyServers.length > 0) {
            putField(array, decodeString11(intConst21, longConst44), proxyServers);
        }
        // The caller owns the returned array; nothing here keeps a reference to it.
        return array;
    }

    /**
     * Expects a JSONArray; any other type fails the cast with ClassCastException before fromJson
     * runs.
     */
    @Override
    public Object deserialize(Object value) {
        return fromJson((JSONArray) value);
    }

    /**
     * Expects a PrivateChannel; any other type fails the cast with ClassCastException.
     */
    @Override
    public Object serialize(Object value) {
        return toJson((PrivateChannel) value);
    }

    /**
     * Rebuilds a channel from an array of JSONObjects, each carrying its property name under one
     * shared key field and its value under a second field whose name depends on the property. An
     * empty array returns a channel with no setter called.
     */
    public PrivateChannel fromJson(JSONArray array) {
        PrivateChannel privateChannel = new PrivateChannel();
        // intConst1 is 0 rotated by 27 bits, which stays 0, so the loop visits every element from
        // the first.
        for (int i = intConst1; i < array.length(); i++) {
            // org.json throws JSONException here if an element is not a JSONObject, aborting the
            // whole read.
            JSONObject object = array.getJSONObject(i);
            // Every element must contain the field named by decodeString12; a missing or
            // non-string value throws JSONException.
            String key = object.getString(decodeString12(intConst48, longConst19));
            // intConst36 is -1 rotated, and every bit of -1 is set so it stays -1; that matches no
            // case of the second switch, so an unknown key leaves the channel unchanged.
            int hash = intConst36;
            // First stage narrows by String.hashCode and then confirms with equals, because
            // distinct strings can share a hash; a hash hit whose equals fails keeps the -1
            // sentinel.
            switch (key.hashCode()) {
                // Each case label must equal the hashCode of the string its decodeString call
                // returns; if a decoded name changes, its label must change with it or the key
                // will never match.
                case -1948752685:
                    if (key.equals(decodeString13(intConst14, longConst9 ^ longConst21))) {
                        hash = intConst25;
                        break;
                    }
                    break;
                case -1306872572:
                    if (key.equals(decodeString14(intConst8 & intConst56, longConst35))) {
                        hash = intConst5;
                        break;
                    }
                    break;
                case -1070705995:
                    if (key.equals(decodeString15(intConst16 & intConst17, longConst41))) {
                        hash = intConst45;
                        break;
                    }
                    break;
                case -988217302:
                    if (key.equals(decodeString16(intConst58, longConst10 ^ longConst32))) {
                        hash = intConst7;
                        break;
                    }
                    break;
                case -919406726:
                    if (key.equals(decodeString17(intConst60, longConst34))) {
                        hash = intConst4;
                        break;
                    }
                    break;
                case -917363480:
                    if (key.equals(decodeString18(intConst63, longConst16 ^ longConst3))) {
                        hash = intConst20;
                        break;
                    }
                    break;
                case -517618225:
                    if (key.equals(decodeString19(intConst41, longConst18))) {
                        hash = intConst43;
                        break;
                    }
                    break;
                case 174493506:
                    if (key.equals(decodeString21(intConst2, longConst4 ^ longConst48))) {
                        hash = intConst31;
                        break;
                    }
                    break;
                case 494125708:
                    if (key.equals(decodeString22(intConst47, longConst17 ^ longConst29))) {
                        hash = intConst10;
                        break;
                    }
                    break;
                case 1878182276:
                    if (key.equals(decodeString23(intConst26 & intConst3, longConst46))) {
                        hash = intConst24;
                        break;
                    }
                    break;
                case 2020528509:
                    if (key.equals(decodeString24(intConst37, longConst45 ^ longConst31))) {
                        hash = intConst12;
                        break;
                    }
                    break;
                // This case sits after the larger labels; a switch matches by value, so the order
                // of cases does not affect which one runs.
                case 3373707:
                    if (key.equals(decodeString20(intConst11, longConst33 ^ longConst12))) {
                        hash = intConst15;
                        break;
                    }
                    break;
            }
            // Second stage maps the chosen index to exactly one setter; a later element with the
            // same key overwrites the value an earlier one set.
            switch (hash) {
                case 0:
                    // The value field is read with getString, so a non-string value throws
                    // JSONException.
                    privateChannel.setName(object.getString(decodeString25(intConst62 & intConst42, longConst37)));
                    break;
                case 1:
                    privateChannel.setSenderFormat(object.getString(decodeString26(intConst35 & intConst33, longConst23)));
                    break;
                case 2:
                    privateChannel.setTargetFormat(object.getString(decodeString27(intConst50, longConst25 ^ longConst2)));
                    break;
                case 3:
                    privateChannel.setSpyFormat(object.getString(decodeString28(intConst46, longConst54)));
                    break;
                case 4:
                    privateChannel.setPermission(object.getString(decodeString29(intConst13, longConst39 ^ longConst15)));
                    break;
                case 5:
                    // getDouble lets org.json coerce numeric strings as well as numbers; anything
                    // else throws JSONException.
                    privateChannel.setMinBalance(object.getDouble(decodeString30(intConst55 & intConst53, longConst28)));
                    break;
                case 6:
                    privateChannel.setMessageCost(object.getDouble(decodeString31(intConst30, longConst36 ^ longConst53)));
                    break;
                case 7:
                    privateChannel.setDelayMessage(object.getDouble(decodeString32(intConst18 & intConst39, longConst56)));
                    break;
                case 8:
                    // getBoolean takes true or false, including the strings "true" and "false" in
                    // any case; other values throw JSONException.
                    privateChannel.setPreventCapslock(object.getBoolean(decodeString33(intConst9, longConst6 ^ longConst43)));
                    break;
                case 9:
                    privateChannel.setLoggable(object.getBoolean(decodeString34(intConst38, longConst38 ^ longConst13)));
                    break;
                case 10:
                    privateChannel.setProxyChannel(object.getBoolean(decodeString35(intConst44, longConst30)));
                    break;
                case 11:
                    // Copies the JSON list element by element into a new String array sized to the
                    // list, so later changes to the JSON object do not reach the channel's array.
                    JSONArray proxyServers = object.getJSONArray(decodeString36(intConst52, longConst24 ^ longConst1));
                    String[] proxyServersArray = new String[proxyServers.length()];
                    // intConst34 is Integer.reverse(0), which is 0, so the copy starts at the
                    // first element; getString throws if an element is not a string.
                    for (int j = intConst34; j < proxyServersArray.length; j++) {
                        proxyServersArray[j] = proxyServers.getString(j);
                    }
                    privateChannel.setProxyServers(proxyServersArray);
                    break;
            }
        }
        // Properties absent from the input keep whatever value the new PrivateChannel started
        // with.
        return privateChannel;
    }

    /**
     * Bootstrap method shaped (Lookup, String, MethodType): finds a static method of this class by
     * a name built from a byte array, parses its descriptor with this class's loader and returns a
     * MutableCallSite around it.
     */
    private static Object bootstrapSetter(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the type the caller requests, so
            // CallSiteCache.site's check that the target type equals args[2] passes.
            return new MutableCallSite(lookup.findStatic(PrivateChannelSerializer.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder18.F("", (byte) 111, 70), PrivateChannelSerializer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or parse failure becomes a RuntimeException whose message embeds the
            // requested name and type, with the original exception as cause.
            throw new RuntimeException(HoverStringDecryptor.B("", (byte) 111, 66) + name + StringDecoder.A("", (byte) 111, 65) + type.toString(), e);
        }
    }

    /**
     * The long and int constants below are assigned only in the static initializer and feed the id
     * and key arguments of the decode calls, the case indices in fromJson and the table sizes.
     */
    private static final long longConst1;

    private static final int intConst1;

    private static final long longConst2;

    private static final int intConst2;

    private static final long longConst3;

    private static final int intConst3;

    private static final long longConst4;

    private static final long longConst5;

    private static final long longConst6;

    private static final int intConst4;

    private static final long longConst7;

    private static final long longConst8;

    private static final long longConst9;

    private static final int intConst5;

    private static final int intConst6;

    private static final long longConst10;

    private static final int intConst7;

    private static final int intConst8;

    private static final int intConst9;

    private static final int intConst10;

    private static final long longConst11;

    private static final int intConst11;

    private static final long longConst12;

    private static final long longConst13;

    private static final long longConst14;

    private static final int intConst12;

    private static final int intConst13;

    private static final int intConst14;

    private static final long longConst15;

    private static final int intConst15;

    private static final int intConst16;

    private static final int intConst17;

    private static final long longConst16;

    private static final long longConst17;

    private static final int intConst18;

    private static final int intConst19;

    private static final int intConst20;

    private static final int intConst21;

    private static final int intConst22;

    private static final int intConst23;

    private static final long longConst18;

    private static final int intConst24;

    private static final int intConst25;

    private static final int intConst26;

    private static final long longConst19;

    private static final int intConst27;

    private static final long longConst20;

    private static final long longConst21;

    private static final int intConst28;

    /**
     * Base64 ciphertexts, one per string id; filled by initStringTables and read by a when an id
     * has not been decrypted yet.
     */
    private static final String[] encryptedStrings;

    private static final int intConst29;

    private static final int intConst30;

    private static final long longConst22;

    private static final int intConst31;

    private static final int intConst32;

    private static final int intConst33;

    private static final long longConst23;

    private static final int intConst34;

    private static final long longConst24;

    private static final long longConst25;

    private static final long longConst26;

    private static final long longConst27;

    private static final long longConst28;

    private static final int intConst35;

    private static final int intConst36;

    private static final long longConst29;

    private static final long longConst30;

    private static final int intConst37;

    private static final long longConst31;

    private static final int intConst38;

    private static final int intConst39;

    private static final long longConst32;

    private static final int intConst40;

    private static final int intConst41;

    private static final int intConst42;

    private static final long longConst33;

    private static final int intConst43;

    private static final long longConst34;

    private static final long longConst35;

    private static final long longConst36;

    private static final long longConst37;

    private static final int intConst44;

    private static final int intConst45;

    private static final long longConst38;

    private static final long longConst39;

    private static final int intConst46;

    /**
     * The one non-final constant, because initStringTables assigns it rather than the static
     * initializer.
     */
    private static long longConst40;

    private static final int intConst47;

    private static final long longConst41;

    private static final int intConst48;

    private static final int intConst49;

    private static final int intConst50;

    private static final int intConst51;

    private static final long longConst42;

    private static final long longConst43;

    private static final long longConst44;

    private static final long longConst45;

    private static final int intConst52;

    private static final long longConst46;

    private static final int intConst53;

    private static final int intConst54;

    private static final int intConst55;

    /**
     * Memo of decrypted strings indexed by id; a null slot means that id has not been decrypted
     * yet.
     */
    private static final String[] decryptedStrings;

    private static final int intConst56;

    private static final int intConst57;

    private static final long longConst47;

    private static final int intConst58;

    private static final long longConst48;

    private static final long longConst49;

    private static final int intConst59;

    private static final int intConst60;

    private static final long longConst50;

    private static final int intConst61;

    private static final long longConst51;

    private static final long longConst52;

    private static final long longConst53;

    private static final int intConst62;

    private static final int intConst63;

    private static final int intConst64;

    private static final long longConst54;

    private static final long longConst55;

    private static final long longConst56;

    private static final long longConst57;

    // Resolved by name ("a") from the bootstrap method, so the name must stay.
    private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the 64-bit key material by XORing the caller's key with two fixed values, so
        // each call site's key argument selects the decryption key.
        long cypher = ((key ^ 0x30L ^ 0x11a270a09f8f082dL));
        // Decrypts only on the first request for an id and caches the result; concurrent first
        // calls may both decrypt, but they store equal strings.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                // A failure to obtain the cipher or key factory is reported as a RuntimeException
                // without the original cause.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder26.E("", (byte) 17, 69));
            }
            // Splits the 64-bit value into 8 big-endian key bytes: shifting left by j*8 and then
            // unsigned right by 56 leaves byte j; for 0x0102030405060708L, j = 3 gives 0x04.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cypher >>> 56 & 255);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (cypher << (j * Byte.SIZE) >>> 56 & 255);
            }
            // The IV is eight zero bytes, so identical plaintexts under the same key yield
            // identical ciphertexts.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8; bad
            // padding or a wrong key throws the declared checked exceptions.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    /**
     * Sets longConst40 and fills encryptedStrings; the static initializer calls it last, after
     * both arrays exist.
     */
    private static void initStringTables() {
        // Assigned here rather than at its declaration, which is why longConst40 is not final.
        longConst40 = -6020810157875705532L;
        long cypher = ((longConst40 ^ 0x11a270a09f8f082dL));
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Same 8-byte big-endian key split as in a, here from longConst40 XORed with the fixed
            // value.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cypher >>> 56 & 255);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (cypher << (j * Byte.SIZE) >>> 56 & 255);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // length is 1, so the body runs once with i equal to 0.
            for (int i = 0, length = 1; i < length; i++) {
                switch (i) {
                    case 0:
                        // Case 0 assigns the 37 slots 0 to 36; encryptedStrings must be large
                        // enough to hold them or the assignments throw
                        // ArrayIndexOutOfBoundsException.
                        encryptedStrings[0] = CipherInitErrors.F("", (byte) 47, 70);
                        encryptedStrings[1] = StringDecoderA.D("", (byte) 47, 68);
                        encryptedStrings[2] = StringDecoder29.D("", (byte) 47, 68);
                        encryptedStrings[3] = DefaultKeys.A("", (byte) 47, 65);
                        encryptedStrings[4] = StringDecoder.E("", (byte) 47, 69);
                        encryptedStrings[5] = StringDecoderD.A("", (byte) 47, 65);
                        encryptedStrings[6] = StringDecoderG.D("", (byte) 47, 68);
                        encryptedStrings[7] = StringDecoder06.C("", (byte) 47, 67);
                        encryptedStrings[8] = StringDecoder28.E("", (byte) 47, 69);
                        encryptedStrings[9] = ConfigCipher.C("", (byte) 47, 67);
                        encryptedStrings[10] = LabelStringDecryptor.E("", (byte) 47, 69);
                        encryptedStrings[11] = StringDecoder12.C("", (byte) 47, 67);
                        encryptedStrings[12] = StringDecoder23.A("", (byte) 47, 65);
                        encryptedStrings[13] = StringDecoderD.F("", (byte) 47, 70);
                        encryptedStrings[14] = DescriptorDecoder.C("", (byte) 47, 67);
                        encryptedStrings[15] = StringDecoderM.A("", (byte) 47, 65);
                        encryptedStrings[16] = FormatStringDecryptor.B("", (byte) 47, 66);
                        encryptedStrings[17] = KeyDecoder.B("", (byte) 47, 66);
                        encryptedStrings[18] = LabelStringDecryptor.D("", (byte) 47, 68);
                        encryptedStrings[19] = CipherInitErrors.C("", (byte) 47, 67);
                        encryptedStrings[20] = StringDecodeException.B("", (byte) 47, 66);
                        encryptedStrings[21] = StringDecoder29.A("", (byte) 47, 65);
                        encryptedStrings[22] = ConfigCipher.D("", (byte) 47, 68);
                        encryptedStrings[23] = StringDecoder26.D("", (byte) 47, 68);
                        encryptedStrings[24] = StringDecoderG.B("", (byte) 47, 66);
                        encryptedStrings[25] = DescriptorDecoder.B("", (byte) 47, 66);
                        encryptedStrings[26] = FormatStringDecryptor.C("", (byte) 47, 67);
                        encryptedStrings[27] = StringDecoder12.B("", (byte) 47, 66);
                        encryptedStrings[28] = ClickStringDecryptor.C("", (byte) 47, 67);
                        encryptedStrings[29] = StringDecoder23.D("", (byte) 47, 68);
                        encryptedStrings[30] = CommandStringDecryptor.F("", (byte) 47, 70);
                        encryptedStrings[31] = StringDecoderD.F("", (byte) 47, 70);
                        encryptedStrings[32] = StringDecodeException.A("", (byte) 47, 65);
                        encryptedStrings[33] = StringDecoderA.B("", (byte) 47, 66);
                        encryptedStrings[34] = MethodTypeDecoder.D("", (byte) 47, 68);
                        encryptedStrings[35] = StringDecoderA.D("", (byte) 47, 68);
                        encryptedStrings[36] = StringDecodeException.C("", (byte) 47, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder18.A("", (byte) 47, 65);
                        encryptedStrings[1] = LabelStringDecryptor.C("", (byte) 47, 67);
                        encryptedStrings[2] = StringDecoder19.A("", (byte) 47, 65);
                        encryptedStrings[3] = StringDecoder07.E("", (byte) 47, 69);
                        encryptedStrings[4] = LabelStringDecryptor.E("", (byte) 47, 69);
                        encryptedStrings[5] = CommandStringDecryptor.E("", (byte) 47, 69);
                        encryptedStrings[6] = StringDecoder23.D("", (byte) 47, 68);
                        encryptedStrings[7] = StringDecoder29.C("", (byte) 47, 67);
                        encryptedStrings[8] = DescriptorDecoder.A("", (byte) 47, 65);
                        encryptedStrings[9] = ErrorTextDecoder.B("", (byte) 47, 66);
                        encryptedStrings[10] = ConfigCipher.E("", (byte) 47, 69);
                        encryptedStrings[11] = CommandStringDecryptor.D("", (byte) 47, 68);
                        encryptedStrings[12] = ConfigCipher.D("", (byte) 47, 68);
                        encryptedStrings[13] = StringDecoder07.A("", (byte) 47, 65);
                        encryptedStrings[14] = StringDecoder.E("", (byte) 47, 69);
                        encryptedStrings[15] = StringDecoder.D("", (byte) 47, 68);
                        encryptedStrings[16] = HoverStringDecryptor.B("", (byte) 47, 66);
                        encryptedStrings[17] = StringDecoder23.C("", (byte) 47, 67);
                        encryptedStrings[18] = StringDecoder14.E("", (byte) 47, 69);
                        encryptedStrings[19] = StringDecoder07.A("", (byte) 47, 65);
                        encryptedStrings[20] = StringDecoderQ.A("", (byte) 47, 65);
                        encryptedStrings[21] = LabelStringDecryptor.A("", (byte) 47, 65);
                        encryptedStrings[22] = StringDecoder18.A("", (byte) 47, 65);
                        encryptedStrings[23] = StringDecoderM.C("", (byte) 47, 67);
                        encryptedStrings[24] = ErrorTextDecoder.C("", (byte) 47, 67);
                        encryptedStrings[25] = StringDecoder06.F("", (byte) 47, 70);
                        encryptedStrings[26] = StringDecoderQ.D("", (byte) 47, 68);
                        encryptedStrings[27] = FormatStringDecryptor.C("", (byte) 47, 67);
                        encryptedStrings[28] = CommandStringDecryptor.E("", (byte) 47, 69);
                        encryptedStrings[29] = FormatStringDecryptor.B("", (byte) 47, 66);
                        encryptedStrings[30] = DescriptorDecoder.B("", (byte) 47, 66);
                        encryptedStrings[31] = MessageDecryptor.B("", (byte) 47, 66);
                        encryptedStrings[32] = StringDecoder14.B("", (byte) 47, 66);
                        encryptedStrings[33] = ClickStringDecryptor.E("", (byte) 47, 69);
                        encryptedStrings[34] = CommandStringDecryptor.B("", (byte) 47, 66);
                        encryptedStrings[35] = StringDecodeException.D("", (byte) 47, 68);
                        encryptedStrings[36] = CipherInitErrors.B("", (byte) 47, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = ErrorTextDecoder.E("", (byte) 47, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = DefaultKeys.C("", (byte) 47, 67);
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow lets any Throwable, checked or not, leave this method without being wrapped
            // or declared.
            throw rethrow(t);
        }
    }

    /**
     * Casting to the type variable is erased at run time, so the original Throwable is thrown
     * unchanged; the RuntimeException return type only lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Decodes the key name paired with getName() in toJson, using cache slot 0.
     */
    private static String decodeString0(int i, long j) {
        CallSite cs;
        // Slot 0 of the shared array belongs to this method; a null cell means the call site has
        // not been linked yet.
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // keep stores the new entry only if the slot is still empty, so a racing thread
                // gets whichever entry was stored first.
                cache = CallSiteCache.keep(
                        0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of trying to link again.
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // get rethrows a cached LinkageError, otherwise it returns the CallSite.
            cs = (CallSite) cache.get();
            // invokeExact needs the target type to be exactly (int, long)String, which
            // CallSiteCache.site verified when linking.
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            // pass rethrows whatever the target threw, such as a decryption exception, without
            // wrapping it.
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Returns the bootstrap MethodHandle shared by all decode methods, looked up once and kept in
     * slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                // The lookup type must match bootstrapType exactly, (Lookup, String,
                // MethodType)Object.
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PrivateChannelSerializer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError by failure, so
                // they are cached and rethrown like any linkage problem.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        // Every later call returns the same handle, or rethrows the same cached error.
        return (MethodHandle) cache.get();
    }

    /**
     * Bootstrap signature passed to findStatic: Lookup, name and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
                Object.class,
                new Class[]{
                        MethodHandles.Lookup.class,
                        String.class,
                        MethodType.class
                }
        );
    }

    /**
     * Type of every decode call site, (int, long) returning String, which is also the shape of a.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Decodes the key paired with getSenderFormat() in toJson; cache slot 2.
     */
    private static String decodeString1(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with getTargetFormat() in toJson; cache slot 3.
     */
    private static String decodeString2(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with getSpyFormat() in toJson; cache slot 4.
     */
    private static String decodeString3(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with getPermission() in toJson; cache slot 5.
     */
    private static String decodeString4(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with getMinBalance() in toJson; cache slot 6.
     */
    private static String decodeString5(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with getMessageCost() in toJson; cache slot 7.
     */
    private static String decodeString6(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with getDelayMessage() in toJson; cache slot 8.
     */
    private static String decodeString7(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        8,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with isPreventCapslock() in toJson; cache slot 9.
     */
    private static String decodeString8(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        9,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with isLoggable() in toJson; cache slot 10.
     */
    private static String decodeString9(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        10,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with isProxyChannel() in toJson; cache slot 11.
     */
    private static String decodeString10(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        11,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the key paired with the proxy server array in toJson, used only when that array is
     * non-empty; cache slot 12.
     */
    private static String decodeString11(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        12,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name of the field each JSON element uses to hold its property name; fromJson
     * reads it once per element; cache slot 13.
     */
    private static String decodeString12(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        13,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label -1948752685 in fromJson; a match selects the index
     * that leads to setName; cache slot 14.
     */
    private static String decodeString13(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        14,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(14, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label -1306872572 in fromJson; cache slot 15.
     */
    private static String decodeString14(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        15,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(15, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label -1070705995 in fromJson; cache slot 16.
     */
    private static String decodeString15(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        16,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(16, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label -988217302 in fromJson; cache slot 17.
     */
    private static String decodeString16(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        17,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(17, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label -919406726 in fromJson; cache slot 18.
     */
    private static String decodeString17(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        18,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(18, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label -917363480 in fromJson; cache slot 19.
     */
    private static String decodeString18(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        19,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(19, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label -517618225 in fromJson; cache slot 20.
     */
    private static String decodeString19(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        20,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(20, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label 3373707 in fromJson; cache slot 21.
     */
    private static String decodeString20(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        21,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(21, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label 174493506 in fromJson; cache slot 22.
     */
    private static String decodeString21(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        22,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(22, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label 494125708 in fromJson; cache slot 23.
     */
    private static String decodeString22(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        23,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(23, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label 1878182276 in fromJson; cache slot 24.
     */
    private static String decodeString23(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(24);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        24,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(24, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the name tested under hash label 2020528509 in fromJson; cache slot 25.
     */
    private static String decodeString24(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(25);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        25,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(25, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read for setName in fromJson; cache slot 26.
     */
    private static String decodeString25(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(26);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        26,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(26, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read for setSenderFormat in fromJson; cache slot 27.
     */
    private static String decodeString26(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(27);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        27,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(27, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read for setTargetFormat in fromJson; cache slot 28.
     */
    private static String decodeString27(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(28);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        28,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(28, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read for setSpyFormat in fromJson; cache slot 29.
     */
    private static String decodeString28(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(29);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        29,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(29, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read for setPermission in fromJson; cache slot 30.
     */
    private static String decodeString29(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(30);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        30,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(30, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read with getDouble for setMinBalance; cache slot 31.
     */
    private static String decodeString30(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(31);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        31,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(31, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read with getDouble for setMessageCost; cache slot 32.
     */
    private static String decodeString31(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(32);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        32,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(32, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read with getDouble for setDelayMessage; cache slot 33.
     */
    private static String decodeString32(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(33);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        33,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(33, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read with getBoolean for setPreventCapslock; cache slot 34.
     */
    private static String decodeString33(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(34);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        34,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(34, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read with getBoolean for setLoggable; cache slot 35.
     */
    private static String decodeString34(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(35);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        35,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(35, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field read with getBoolean for setProxyChannel; cache slot 36.
     */
    private static String decodeString35(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(36);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        36,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(36, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    /**
     * Decodes the value field holding the proxy server list in fromJson; cache slot 37, the last
     * of the 38 cells.
     */
    private static String decodeString36(int i, long j) {
        CallSite cs;
        CallSiteCache cache = CallSiteCache.cells.get(37);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        37,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
                        null
                );
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(37, null, e);
            }
        }
        try {
            cs = (CallSite) cache.get();
            return (String) cs.getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }


    }

    static {
        // Long constants are stored bit-reversed and restored with Long.reverse, which is its own
        // inverse, so applying it twice gives the stored literal back.
        longConst1 = Long.reverse(864691128455135232L);
        // x >>> n | x << -n is a right rotation by n; Java uses only the low 5 bits of an int
        // shift distance, so here 0 rotated by 27 is 0.
        intConst1 = 0 >>> 27 | 0 << -27;
        longConst2 = Long.reverse(864691128455135232L);
        intConst2 = 50331648 >>> 21 | 50331648 << -21;
        longConst3 = Long.reverse(864691128455135232L);
        intConst3 = -1 >>> 4 | -1 << -4;
        longConst4 = Long.reverse(2491198653395602997L);
        longConst5 = Long.reverse(864691128455135232L);
        longConst6 = Long.reverse(2491198653395602997L);
        // Integer.reverse mirrors all 32 bits, so the field receives the bit-mirror of the
        // literal.
        intConst4 = Integer.reverse(1610612736);
        longConst7 = Long.reverse(864691128455135232L);
        longConst8 = Long.reverse(2491198653395602997L);
        longConst9 = Long.reverse(864691128455135232L);
        intConst5 = 56 >>> 195 | 56 << -195;
        intConst6 = Integer.reverse(536870912);
        longConst10 = Long.reverse(2491198653395602997L);
        intConst7 = Integer.reverse(-1610612736);
        intConst8 = Integer.reverse(671088640);
        intConst9 = 2162688 >>> 48 | 2162688 << -48;
        intConst10 = 2097152 >>> 149 | 2097152 << -149;
        longConst11 = Long.reverse(3355889781850738229L);
        intConst11 = 416 >>> 229 | 416 << -229;
        longConst12 = Long.reverse(864691128455135232L);
        longConst13 = Long.reverse(864691128455135232L);
        longConst14 = Long.reverse(2491198653395602997L);
        // ~70 + 1 equals -70 in two's complement, so this is the same rotation form as the lines
        // written with a plain minus sign.
        intConst12 = 576 >>> 70 | 576 << ~70 + 1;
        intConst13 = Integer.reverse(-1207959552);
        intConst14 = Integer.reverse(134217728);
        longConst15 = Long.reverse(864691128455135232L);
        intConst15 = 0 >>> 239 | 0 << -239;
        intConst16 = Integer.reverse(-402653184);
        intConst17 = Integer.reverse(-1);
        longConst16 = Long.reverse(2491198653395602997L);
        longConst17 = Long.reverse(864691128455135232L);
        intConst18 = Integer.reverse(67108864);
        // Rotating -1 by any distance gives -1, because all 32 bits are set.
        intConst19 = -1 >>> 78 | -1 << -78;
        intConst20 = 65536 >>> 79 | 65536 << ~79 + 1;
        intConst21 = 704 >>> 166 | 704 << -166;
        intConst22 = Integer.reverse(1073741824);
        intConst23 = Integer.reverse(1610612736);
        longConst18 = Long.reverse(3355889781850738229L);
        intConst24 = Integer.reverse(268435456);
        intConst25 = 12288 >>> 204 | 12288 << -204;
        intConst26 = Integer.reverse(-1476395008);
        longConst19 = Long.reverse(3355889781850738229L);
        intConst27 = 1184 >>> 197 | 1184 << ~197 + 1;
        longConst20 = Long.reverse(3355889781850738229L);
        longConst21 = Long.reverse(2491198653395602997L);
        intConst28 = 6144 >>> 107 | 6144 << -107;
        intConst29 = 320 >>> 102 | 320 << ~102 + 1;
        intConst30 = Integer.reverse(-134217728);
        longConst22 = Long.reverse(3355889781850738229L);
        intConst31 = 1476395008 >>> 59 | 1476395008 << -59;
        intConst32 = 4608 >>> 201 | 4608 << -201;
        intConst33 = Integer.reverse(-1);
        longConst23 = Long.reverse(3355889781850738229L);
        intConst34 = Integer.reverse(0);
        longConst24 = Long.reverse(2491198653395602997L);
        longConst25 = Long.reverse(2491198653395602997L);
        longConst26 = Long.reverse(2491198653395602997L);
        longConst27 = Long.reverse(864691128455135232L);
        longConst28 = Long.reverse(3355889781850738229L);
        intConst35 = 1073741827 >>> 61 | 1073741827 << -61;
        intConst36 = -1 >>> 245 | -1 << -245;
        longConst29 = Long.reverse(2491198653395602997L);
        longConst30 = Long.reverse(3355889781850738229L);
        intConst37 = Integer.reverse(1744830464);
        longConst31 = Long.reverse(864691128455135232L);
        intConst38 = 8912896 >>> 82 | 8912896 << -82;
        intConst39 = -1 >>> 15 | -1 << -15;
        longConst32 = Long.reverse(864691128455135232L);
        intConst40 = Integer.reverse(-2147483648);
        intConst41 = 8704 >>> 105 | 8704 << -105;
        intConst42 = -1 >>> 109 | -1 << ~109 + 1;
        longConst33 = Long.reverse(2491198653395602997L);
        intConst43 = Integer.reverse(536870912);
        longConst34 = Long.reverse(3355889781850738229L);
        longConst35 = Long.reverse(3355889781850738229L);
        longConst36 = Long.reverse(2491198653395602997L);
        longConst37 = Long.reverse(3355889781850738229L);
        intConst44 = Integer.reverse(-1006632960);
        intConst45 = 1310720 >>> 17 | 1310720 << ~17 + 1;
        longConst38 = Long.reverse(2491198653395602997L);
        longConst39 = Long.reverse(2491198653395602997L);
        intConst46 = 57344 >>> 203 | 57344 << ~203 + 1;
        intConst47 = Integer.reverse(1879048192);
        longConst41 = Long.reverse(3355889781850738229L);
        intConst48 = Integer.reverse(805306368);
        intConst49 = 57344 >>> 237 | 57344 << ~237 + 1;
        intConst50 = Integer.reverse(-671088640);
        intConst51 = 0 >>> 245 | 0 << ~245 + 1;
        longConst42 = Long.reverse(2491198653395602997L);
        longConst43 = Long.reverse(864691128455135232L);
        longConst44 = Long.reverse(3355889781850738229L);
        longConst45 = Long.reverse(2491198653395602997L);
        intConst52 = 73728 >>> 11 | 73728 << ~11 + 1;
        longConst46 = Long.reverse(3355889781850738229L);
        intConst53 = -1 >>> 169 | -1 << ~169 + 1;
        intConst54 = Integer.reverse(-1);
        intConst55 = Integer.reverse(2013265920);
        // Both tables must be allocated before initStringTables runs, because it writes into
        // encryptedStrings and a later reads decryptedStrings.
        decryptedStrings = new String[intConst27];
        intConst56 = -1 >>> 188 | -1 << -188;
        intConst57 = Integer.reverse(-1543503872);
        encryptedStrings = new String[intConst57];
        longConst47 = Long.reverse(2491198653395602997L);
        intConst58 = Integer.reverse(1207959552);
        longConst48 = Long.reverse(864691128455135232L);
        longConst49 = Long.reverse(864691128455135232L);
        intConst59 = Integer.reverse(268435456);
        intConst60 = Integer.reverse(-939524096);
        longConst50 = Long.reverse(3355889781850738229L);
        intConst61 = -1610612736 >>> 60 | -1610612736 << ~60 + 1;
        longConst51 = Long.reverse(2491198653395602997L);
        longConst52 = Long.reverse(864691128455135232L);
        longConst53 = Long.reverse(864691128455135232L);
        intConst62 = 25600 >>> 74 | 25600 << ~74 + 1;
        intConst63 = Integer.reverse(-268435456);
        intConst64 = -1 >>> 84 | -1 << -84;
        longConst54 = Long.reverse(3355889781850738229L);
        longConst55 = Long.reverse(3355889781850738229L);
        longConst56 = Long.reverse(3355889781850738229L);
        longConst57 = Long.reverse(864691128455135232L);
        // Runs last so that the constants and both arrays exist before the string table is filled.
        initStringTables();
    }

    /**
     * Write-once cache cell: holds either a linked value (a CallSite or MethodHandle) or the
     * LinkageError raised while creating it, never replaced once stored.
     */
    private static final class CallSiteCache {

        /**
         * One cell per cached item: slot 1 is the bootstrap handle and slots 0 and 2 to 37 are the
         * 37 decode call sites; an index of 38 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(38);

        /**
         * The linked CallSite or MethodHandle, or null when error is set.
         */
        final Object value;

        /**
         * Non-null when linking failed; get then throws it on every call.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell, so the first stored entry wins; reading
         * the cell back returns that winner even when this call's entry was discarded.
         */
        static CallSiteCache keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return cells.get(i);
        }

        /**
         * Throws the cached error if there is one, so a failed link fails every call the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with args (lookup, name, type) and accepts the result only if it
         * is a CallSite whose target type equals args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking the type here makes a mismatch fail at link time with
                // WrongMethodTypeException instead of at invokeExact.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Links a constant value: the bootstrap must take at least two parameters, the first of
         * type Lookup; its result is passed through an identity handle for the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke on the identity handle applies a cast conversion, so a result that does
                // not fit that class fails here and is wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Converts a reflective exception into the matching LinkageError: a LinkageError cause is
         * returned as is; otherwise IllegalAccessException gives IllegalAccessError,
         * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
         * NoSuchFieldError and anything else gives IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError e1 = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                e1 = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                e1 = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                e1 = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause when present, otherwise the exception
            // itself, so the stack trace keeps the deepest known origin.
            e1.initCause(e.getCause() == null ? e : e.getCause());
            return e1;
        }

        /**
         * Erased cast rethrow: any Throwable, including checked ones from invokeExact, reaches the
         * decode method's caller unchanged.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
