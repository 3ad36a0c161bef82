/*
 * Converts a PublicChannel into a JSONArray of property entries and back, and exposes both
 * directions as forward and backward. Every JSON key it writes or reads comes from a decodeStringN
 * call. On first use, each such call links a call site through bootstrap, and the decrypted text
 * is cached per index in decodedStrings2. The class initializer must finish before any conversion:
 * it sets the numeric fields used as decoder arguments, sizes driverIndex and decodedStrings2, and
 * fills driverIndex in initStrings. Each decoder keeps one stored linkage result, or linkage
 * failure, in Linkage.cells, and every later call reuses it.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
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
 * As a BiConverter with Object on both sides, forward only accepts a PublicChannel and backward
 * only a JSONArray; any other argument fails in their casts.
 */
public class PublicChannelSerializer extends StringTable
        implements BiConverter<Object, Object> {

    /**
     * Writes up to fifteen properties, each under a key decoded at call time, in a fixed order.
     * Name, command, format, spy format and permission go in as strings. Distance, minimum
     * balance, message cost and message delay go in as doubles. Then come the show-cost and proxy
     * flags, the proxy servers, and the mentionable, highlight and loggable flags. fromJsonArray
     * dispatches on each entry's key, not its position, so the order matters only to other readers
     * of the array.
     */
    public JSONArray toJsonArray(PublicChannel channel) {
        // Each decoder gets an index and a key combined from static fields set during class
        // initialization; decodeStringN passes the pair unchanged to its linked call site's
        // target.
        JSONArray array = new JSONArray(); putString(array, decodeString0(createPlain, driverMaskHigh), channel.getName());
        // The command is written with the same string helper as the name; fromJsonArray reads it
        // back with getString.
        putString(array, decodeString1(seedLongP, indexStep), channel.getCommand());
        putString(array, decodeString2(markerChar & maskIntC, maxPoolMask), channel.getFormat());
        putString(array, decodeString3(dbNameKey, maskIntB ^ driverKeyLow), channel.getSpyFormat());
        // Permission is the last string property; distance is the first of the four doubles that
        // fromJsonArray reads back with getDouble.
        putString(array, decodeString4(reportKeyLow & replaceFlagD, maskLongA), channel.getPermission()); putDouble(array, decodeString5(dsClassIndex & dbIndex, flagIntI), channel.getDistance());
        // The minimum balance and the next two values are written as doubles, matching the
        // getDouble reads in cases 6 to 8 of fromJsonArray.
        putDouble(array, decodeString6(nameKeyLow, maskLongC ^ propIndexD), channel.getMinBalance());
        putDouble(array, decodeString7(headerKeyHigh, flagIntE), channel.getMessageCost());
        // The show-cost and proxy flags are written as booleans and read back with getBoolean in
        // cases 9 and 10.
        putDouble(array, decodeString8(footerKeyHigh, headerKeyLow), channel.getDelayMessage()); putBoolean(array, decodeString9(argCount, argIndex ^ decodedCount), channel.isShowMessageCost()); putBoolean(array, decodeString10(encodedCount, hostKey), channel.isProxyChannel());
        // getProxyServers must not return null, because its length is read directly below; a null
        // array throws NullPointerException here.
        String[] proxyServers = channel.getProxyServers();
        // An empty list writes no entry at all. fromJsonArray then never calls setProxyServers, so
        // the rebuilt channel keeps whatever new PublicChannel() gave it, not an empty array.
        if (proxyServers.length > 0) {
            putStringArray(array, decodeString11(flagIntA, seedLongI ^ seedLongH), proxyServers);
        }
        // The last three flags are written unconditionally, so they appear even when the proxy
        // server entry is left out.
        putBoolean(array, decodeString12(hostIndex & seedLongD, flagIntD), channel.isMentionable()); putBoolean(array, decodeString13(portOffset, flagIntC), channel.isHighlight()); putBoolean(array, decodeString14(maskIntE & propRemoveIndexA, flagIntJ), channel.isLoggable());
        return array;
    }

    /**
     * Builds a new channel and applies one setter per array element, chosen by that element's key,
     * so elements may come in any order. An element whose key matches nothing changes nothing. A
     * repeated key lets the later element overwrite the earlier one. A property with no element
     * keeps the value set by the PublicChannel constructor.
     */
    public PublicChannel fromJsonArray(JSONArray array) {
        PublicChannel channel = new PublicChannel();
        // The loop starts at the index held in seedLongA, which is set in the class initializer,
        // and runs to the array's length.
        for (int i = seedLongA; i < array.length(); i++) {
            // org.json's getJSONObject throws JSONException when the element is not an object, so
            // every element must be one.
            JSONObject jsonObject = array.getJSONObject(i);
            // Every element must carry a string under the key from decodeString15; getString
            // throws JSONException when that field is missing.
            String key = jsonObject.getString(decodeString15(maskLongD & propIndexE, seedLongC));
            // idx starts at maskLongG. It keeps that value when no case below both matches the
            // hash and compares equal, and the second switch then decides what that value does.
            int idx = maskLongG;
            // Switching on hashCode and then confirming with equals matches a string by value. The
            // hash picks one candidate key, and equals rejects a different string that happens to
            // share the hash, leaving idx unchanged. A new key needs a case label equal to its
            // hashCode and an equals check against the same text.
            switch (key.hashCode()) {
                case -1948752685:
                    if (key.equals(decodeString16(intConst14, longConst42))) {
                        idx = propIndexA;
                    }
                    break;
                case -1306872572:
                    if (key.equals(decodeString17(intConst20 & intConst10, longConst40))) {
                        idx = propIndexB;
                    }
                    break;
                case -1268779017:
                    if (key.equals(decodeString18(intConst35, longConst20 ^ longConst15))) {
                        idx = propIndexC;
                    }
                    break;
                case -1070705995:
                    if (key.equals(decodeString19(intConst15, longConst12 ^ longConst18))) {
                        idx = propIndexF;
                    }
                    break;
                case -988217302:
                    if (key.equals(decodeString20(intConst33, longConst27 ^ longConst19))) {
                        idx = propIndexG;
                    }
                    break;
                case -919406726:
                    if (key.equals(decodeString21(intConst18, longConst30 ^ longConst38))) {
                        idx = propIndexH;
                    }
                    break;
                case -681210700:
                    if (key.equals(decodeString22(intConst23, longConst26 ^ longConst32))) {
                        idx = propIndexI;
                    }
                    break;
                case -517618225:
                    if (key.equals(decodeString23(intConst27, longConst31))) {
                        idx = propIndexJ;
                    }
                    break;
                // This case assigns cacheSize rather than a propIndex field, so here the value of
                // cacheSize serves as a property number for the second switch.
                case 3373707:
                    if (key.equals(decodeString24(keyIntA, propKeyE ^ maskLongB))) {
                        idx = cacheSize;
                    }
                    break;
                case 64859716:
                    if (key.equals(decodeString25(intConst12, longConst29 ^ longConst43))) {
                        idx = propIndexK;
                    }
                    break;
                case 174493506:
                    if (key.equals(decodeString26(intConst19 & intConst26, longConst08))) {
                        idx = propIndexL;
                    }
                    break;
                case 288459765:
                    if (key.equals(decodeString27(intConst17, longConst02 ^ longConst09))) {
                        idx = propIndexM;
                    }
                    break;
                case 950394699:
                    if (key.equals(decodeString28(encodedCount2, longConst13 ^ longConst10))) {
                        idx = propIndexN;
                    }
                    break;
                case 1252717629:
                    if (key.equals(decodeString29(intConst06, longConst21))) {
                        idx = propIndexO;
                    }
                    break;
                case 2020528509:
                    if (key.equals(decodeString30(intConst07, longConst44))) {
                        idx = propIndexP;
                    }
                    break;
            }
            // Maps the numbers chosen by the first switch to setters. Each propIndex field, and
            // cacheSize, must equal the case label of the setter meant for its key. An idx that
            // matches no case label sets nothing.
            switch (idx) {
                case 0:
                    // The value is read from the same element under a second key, decoded
                    // separately from the one that named the property.
                    channel.setName(jsonObject.getString(decodeString31(intConst01 & intConst05, longConst39)));
                    break;
                case 1:
                    channel.setCommand(jsonObject.getString(decodeString32(intConst11, longConst24 ^ longConst22)));
                    break;
                case 2:
                    channel.setFormat(jsonObject.getString(decodeString33(intConst21, longConst07 ^ longConst28)));
                    break;
                case 3:
                    channel.setSpyFormat(jsonObject.getString(decodeString34(intConst31, longConst16)));
                    break;
                case 4:
                    channel.setPermission(jsonObject.getString(decodeString35(intConst02, longConst01)));
                    break;
                case 5:
                    // getDouble throws JSONException when the field is missing or cannot be turned
                    // into a number, which aborts the whole conversion.
                    channel.setDistance(jsonObject.getDouble(decodeString36(intConst03, longConst35 ^ longConst06)));
                    break;
                case 6:
                    channel.setMinBalance(jsonObject.getDouble(decodeString37(intConst29, longConst17)));
                    break;
                case 7:
                    channel.setMessageCost(jsonObject.getDouble(decodeString38(intConst24, longConst33 ^ longConst03)));
                    break;
                case 8:
                    channel.setDelayMessage(jsonObject.getDouble(decodeString39(intConst09, longConst14 ^ longConst37)));
                    break;
                case 9:
                    // org.json's getBoolean accepts a boolean or the text true or false in any
                    // case, and throws JSONException for anything else.
                    channel.setShowMessageCost(jsonObject.getBoolean(decodeString40(intConst28 & intConst08, longConst05)));
                    break;
                case 10:
                    channel.setProxyChannel(jsonObject.getBoolean(decodeString41(intConst25, longConst36 ^ longConst41)));
                    break;
                case 11: {
                    // The server list is read as a nested JSON array and copied into a String
                    // array of the same length.
                    JSONArray jsonArray = jsonObject.getJSONArray(decodeString42(intConst04, longConst25));
                    String[] servers = new String[jsonArray.length()];
                    // Copying starts at the index in intConst32; any slot below that start is left
                    // null.
                    for (int i2 = intConst32; i2 < servers.length; i2++) {
                        // Each server entry is read with getString, so every element of the nested
                        // array must be readable as a string.
                        servers[i2] = jsonArray.getString(i2);
                    }
                    // The channel receives the newly built array, not the JSON array, so later
                    // changes to jsonArray do not reach the channel.
                    channel.setProxyServers(servers);
                    break;
                }
                case 12:
                    channel.setMentionable(jsonObject.getBoolean(decodeString43(intConst22, longConst23 ^ longConst04)));
                    break;
                case 13:
                    channel.setHighlight(jsonObject.getBoolean(decodeString44(intConst13, longConst34)));
                    break;
                case 14:
                    channel.setLoggable(jsonObject.getBoolean(decodeString45(intConst34, longConst11)));
                    break;
            }
        }
        // Properties absent from the input keep their constructor values; nothing checks that all
        // fifteen were present.
        return channel;
    }

    /**
     * A null argument passes the cast and fails with NullPointerException at the first getter in
     * toJsonArray; any non-channel type throws ClassCastException.
     */
    @Override
    public Object forward(Object obj) {
        return toJsonArray((PublicChannel) obj);
    }

    /**
     * A null argument passes the cast and fails with NullPointerException at array.length() in
     * fromJsonArray, after a channel has already been constructed.
     */
    @Override
    public Object backward(Object obj) {
        return fromJsonArray((JSONArray) obj);
    }

    /**
     * These fields are set once during class initialization and then only read. toJsonArray and
     * fromJsonArray combine them with & and ^ into the index and key arguments of the decoders, so
     * changing one changes the arguments that decoder calls receive.
     */
    private static int intConst01;

    private static long longConst01;

    private static long maskIntB;

    /**
     * Assigned in initStrings, not in the static block, and combined there with a fixed value to
     * form key material.
     */
    private static long errorKeyLow;

    private static long longConst02;

    private static long longConst03;

    private static int intConst02;

    private static long maxPoolMask;

    private static int intConst03;

    private static int intConst04;

    private static long longConst04;

    private static long longConst05;

    private static int intConst05;

    private static int intConst06;

    private static long longConst06;

    private static long longConst07;

    /**
     * This field and the other three with initializers (driverMaskHigh, seedLongP, indexStep) are
     * set before the static block runs. Java runs static initializers in textual order, and all
     * four appear above the block.
     */
    private static int createPlain = (0 >>> 198 | 0 << -198) & ~0;

    private static int propIndexH;

    private static int intConst07;

    private static long longConst08;

    private static long longConst09;

    private static long flagIntC;

    /**
     * Used unchanged as the key argument of decodeString0 in toJsonArray.
     */
    private static long driverMaskHigh = Long.reverse(-7377677000826982117L);

    private static int dsClassIndex;

    /**
     * Used unchanged as the index argument of decodeString1 in toJsonArray.
     */
    private static int seedLongP = Integer.reverse(Integer.MIN_VALUE);

    private static int intConst08;

    private static long longConst10;

    private static long longConst11;

    private static long seedLongI;

    private static long longConst12;

    private static int markerChar;

    private static int intConst09;

    private static int intConst10;

    private static long flagIntD;

    private static long hostKey;

    private static long longConst13;

    private static long longConst14;

    private static long seedLongC;

    /**
     * Holds the property number that fromJsonArray assigns for the case labelled 3373707.
     */
    private static int cacheSize;

    /**
     * Base64 ciphertext table, filled by initStrings; a decrypts the slot at the index it is
     * given. Its length comes from intConst30 and must cover the 46 slots that initStrings writes.
     */
    private static String[] driverIndex;

    private static long longConst15;

    private static int footerKeyHigh;

    /**
     * Decrypted-text cache, indexed like driverIndex; a null slot means that index has not yet
     * been decrypted successfully. Its length comes from intConst16, and every index passed to a
     * must be below it.
     */
    private static String[] decodedStrings2;

    private static long longConst16;

    private static int intConst11;

    private static int intConst12;

    private static long longConst17;

    private static int flagIntA;

    private static int propRemoveIndexA;

    private static int headerKeyHigh;

    private static int maskIntE;

    /**
     * Default property number in fromJsonArray, kept for any key that no hash case confirms.
     */
    private static int maskLongG;

    private static int propIndexF;

    private static int intConst13;

    private static long propIndexD;

    private static long longConst18;

    private static long maskLongC;

    private static int intConst14;

    private static int propIndexP;

    private static int dbNameKey;

    private static long headerKeyLow;

    private static long longConst19;

    private static long longConst20;

    private static int propIndexA;

    private static int propIndexN;

    private static long longConst21;

    /**
     * Used as the key argument of decodeString1, together with seedLongP as its index.
     */
    private static long indexStep = Long.reverse(-7377677000826982117L);

    private static long longConst22;

    private static long longConst23;

    private static int propIndexG;

    private static long longConst24;

    private static int intConst15;

    private static int intConst16;

    private static int intConst17;

    private static long driverKeyLow;

    private static long longConst25;

    private static long longConst26;

    private static int replaceFlagD;

    private static long longConst27;

    private static long flagIntE;

    private static long longConst28;

    private static long longConst29;

    private static int propIndexM;

    private static int propIndexK;

    private static int argCount;

    private static long propKeyE;

    private static int intConst18;

    private static int intConst19;

    private static long longConst30;

    private static long longConst31;

    private static long longConst32;

    private static int intConst20;

    private static int intConst21;

    private static int dbIndex;

    private static int portOffset;

    private static int propIndexC;

    private static long decodedCount;

    private static int reportKeyLow;

    private static int intConst22;

    private static int propIndexL;

    private static int propIndexE;

    private static int propIndexJ;

    private static long longConst33;

    private static long maskLongA;

    private static int intConst23;

    private static long flagIntI;

    private static int intConst24;

    private static long longConst34;

    private static int nameKeyLow;

    private static long longConst35;

    private static int intConst25;

    private static long flagIntJ;

    private static long longConst36;

    private static int intConst26;

    private static int propIndexI;

    private static int intConst27;

    private static int propIndexB;

    private static long longConst37;

    private static long longConst38;

    private static int seedLongD;

    private static int hostIndex;

    private static int maskLongD;

    private static int keyIntA;

    private static int intConst28;

    private static long longConst39;

    private static int intConst29;

    private static long longConst40;

    /**
     * Starting index of the element loop in fromJsonArray.
     */
    private static int seedLongA;

    private static long longConst41;

    private static int intConst30;

    private static int intConst31;

    private static long longConst42;

    private static int encodedCount;

    private static long seedLongH;

    /**
     * Starting index of the proxy server copy loop in fromJsonArray.
     */
    private static int intConst32;

    private static long longConst43;

    private static long argIndex;

    private static long maskLongB;

    private static int maskIntC;

    private static int propIndexO;

    private static int intConst33;

    private static int intConst34;

    private static long longConst44;

    private static int encodedCount2;

    private static int intConst35;

    /**
     * Shaped like an invokedynamic bootstrap method, taking a lookup, a name and a call type. It
     * resolves a static method of this class from a name and descriptor built here. The method is
     * adapted to the requested type with asType and returned in a MutableCallSite. Any failure,
     * including WrongMethodTypeException from asType, becomes a RuntimeException whose message
     * includes the name and type. Linkage.site then wraps that exception in BootstrapMethodError.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The descriptor is parsed against this class's loader, so every class it names must
            // be visible to that loader.
            return new MutableCallSite(lookup.findStatic(PublicChannelSerializer.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringPoolAlpha.zeta("", (byte) 26, 70), PublicChannelSerializer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringPoolBravo.epsilon("", (byte) 26, 69) + name + StringPoolCharlie.alpha("", (byte) 26, 65) + type.toString(), e);
        }
    }

    static {
        // The numeric fields are set first because the array sizes at the end read intConst16 and
        // intConst30, and initStrings needs both arrays to exist. Moving the allocations earlier
        // would leave a size at its default of zero, and initStrings would then fail on its first
        // write.
        markerChar = Integer.reverse(1073741824);
        maskIntC = Integer.reverse(-1);
        maxPoolMask = Long.reverse(-7377677000826982117L);
        dbNameKey = (12288 >>> 108 | 12288 << -108) & ~0;
        maskIntB = Long.reverse(-171917597034188517L);
        driverKeyLow = Long.reverse(7205759403792793600L);
        reportKeyLow = (4 >>> 64 | 4 << ~64 + 1) & ~0;
        replaceFlagD = (-1 >>> 166 | -1 << ~166 + 1) & ~0;
        maskLongA = Long.reverse(-7377677000826982117L);
        dsClassIndex = 20971520 >>> 118 | 20971520 << ~118 + 1;
        dbIndex = Integer.reverse(-1);
        flagIntI = Long.reverse(-7377677000826982117L);
        nameKeyLow = Integer.reverse(1610612736);
        maskLongC = Long.reverse(-171917597034188517L);
        propIndexD = Long.reverse(7205759403792793600L);
        headerKeyHigh = (114688 >>> 110 | 114688 << -110) & ~0;
        flagIntE = Long.reverse(-7377677000826982117L);
        footerKeyHigh = Integer.reverse(268435456);
        headerKeyLow = Long.reverse(-7377677000826982117L);
        argCount = Integer.reverse(-1879048192);
        argIndex = Long.reverse(-171917597034188517L);
        decodedCount = Long.reverse(7205759403792793600L);
        encodedCount = Integer.reverse(1342177280);
        hostKey = Long.reverse(-7377677000826982117L);
        flagIntA = (23068672 >>> 85 | 23068672 << -85) & ~0;
        seedLongI = Long.reverse(-171917597034188517L);
        seedLongH = Long.reverse(7205759403792793600L);
        hostIndex = 12582912 >>> 52 | 12582912 << ~52 + 1;
        seedLongD = Integer.reverse(-1);
        flagIntD = Long.reverse(-7377677000826982117L);
        portOffset = (-805306368 >>> 124 | -805306368 << ~124 + 1) & ~0;
        flagIntC = Long.reverse(-7377677000826982117L);
        maskIntE = Integer.reverse(1879048192);
        propRemoveIndexA = -1 >>> 205 | -1 << ~205 + 1;
        flagIntJ = Long.reverse(-7377677000826982117L);
        seedLongA = Integer.reverse(0);
        maskLongD = 983040 >>> 48 | 983040 << ~48 + 1;
        propIndexE = (-1 >>> 112 | -1 << ~112 + 1) & ~0;
        seedLongC = Long.reverse(-7377677000826982117L);
        maskLongG = Integer.reverse(-1);
        keyIntA = 8192 >>> 169 | 8192 << -169;
        propKeyE = Long.reverse(-171917597034188517L);
        maskLongB = Long.reverse(7205759403792793600L);
        cacheSize = Integer.reverse(0);
        encodedCount2 = Integer.reverse(-2013265920);
        longConst13 = Long.reverse(-171917597034188517L);
        longConst10 = Long.reverse(7205759403792793600L);
        propIndexN = (1 >>> 224 | 1 << ~224 + 1) & ~0;
        intConst35 = 18 >>> 96 | 18 << ~96 + 1;
        longConst20 = Long.reverse(-171917597034188517L);
        longConst15 = Long.reverse(7205759403792793600L);
        propIndexC = Integer.reverse(1073741824);
        intConst14 = (9728 >>> 41 | 9728 << ~41 + 1) & ~0;
        longConst42 = Long.reverse(-7377677000826982117L);
        propIndexA = 96 >>> 37 | 96 << -37;
        intConst27 = (-2147483646 >>> 93 | -2147483646 << -93) & ~0;
        longConst31 = Long.reverse(-7377677000826982117L);
        propIndexJ = Integer.reverse(536870912);
        intConst17 = (172032 >>> 141 | 172032 << -141) & ~0;
        longConst02 = Long.reverse(-171917597034188517L);
        longConst09 = Long.reverse(7205759403792793600L);
        propIndexM = Integer.reverse(-1610612736);
        intConst33 = Integer.reverse(1744830464);
        longConst27 = Long.reverse(-171917597034188517L);
        longConst19 = Long.reverse(7205759403792793600L);
        propIndexG = Integer.reverse(1610612736);
        intConst18 = (6029312 >>> 178 | 6029312 << -178) & ~0;
        longConst30 = Long.reverse(-171917597034188517L);
        longConst38 = Long.reverse(7205759403792793600L);
        propIndexH = Integer.reverse(-536870912);
        intConst20 = Integer.reverse(402653184);
        intConst10 = -1 >>> 175 | -1 << ~175 + 1;
        longConst40 = Long.reverse(-7377677000826982117L);
        propIndexB = Integer.reverse(268435456);
        intConst06 = 1073741830 >>> 222 | 1073741830 << ~222 + 1;
        longConst21 = Long.reverse(-7377677000826982117L);
        propIndexO = (589824 >>> 144 | 589824 << ~144 + 1) & ~0;
        intConst15 = (872415232 >>> 25 | 872415232 << ~25 + 1) & ~0;
        longConst12 = Long.reverse(-171917597034188517L);
        longConst18 = Long.reverse(7205759403792793600L);
        propIndexF = (320 >>> 197 | 320 << -197) & ~0;
        intConst19 = (56623104 >>> 85 | 56623104 << ~85 + 1) & ~0;
        intConst26 = (-1 >>> 140 | -1 << -140) & ~0;
        longConst08 = Long.reverse(-7377677000826982117L);
        propIndexL = 1441792 >>> 209 | 1441792 << -209;
        intConst12 = Integer.reverse(939524096);
        longConst29 = Long.reverse(-171917597034188517L);
        longConst43 = Long.reverse(7205759403792793600L);
        propIndexK = Integer.reverse(805306368);
        intConst23 = Integer.reverse(-1207959552);
        longConst26 = Long.reverse(-171917597034188517L);
        longConst32 = Long.reverse(7205759403792793600L);
        propIndexI = 53248 >>> 12 | 53248 << -12;
        intConst07 = Integer.reverse(2013265920);
        longConst44 = Long.reverse(-7377677000826982117L);
        propIndexP = Integer.reverse(1879048192);
        intConst01 = Integer.reverse(-134217728);
        intConst05 = Integer.reverse(-1);
        longConst39 = Long.reverse(-7377677000826982117L);
        intConst11 = (65536 >>> 107 | 65536 << ~107 + 1) & ~0;
        longConst24 = Long.reverse(-171917597034188517L);
        longConst22 = Long.reverse(7205759403792793600L);
        intConst21 = Integer.reverse(-2080374784);
        longConst07 = Long.reverse(-171917597034188517L);
        longConst28 = Long.reverse(7205759403792793600L);
        intConst31 = (536870914 >>> 252 | 536870914 << -252) & ~0;
        longConst16 = Long.reverse(-7377677000826982117L);
        intConst02 = 587202560 >>> 184 | 587202560 << ~184 + 1;
        longConst01 = Long.reverse(-7377677000826982117L);
        intConst03 = Integer.reverse(603979776);
        longConst35 = Long.reverse(-171917597034188517L);
        longConst06 = Long.reverse(7205759403792793600L);
        intConst29 = Integer.reverse(-1543503872);
        longConst17 = Long.reverse(-7377677000826982117L);
        intConst24 = Integer.reverse(1677721600);
        longConst33 = Long.reverse(-171917597034188517L);
        longConst03 = Long.reverse(7205759403792793600L);
        intConst09 = Integer.reverse(-469762048);
        longConst14 = Long.reverse(-171917597034188517L);
        longConst37 = Long.reverse(7205759403792793600L);
        intConst28 = Integer.reverse(335544320);
        intConst08 = Integer.reverse(-1);
        longConst05 = Long.reverse(-7377677000826982117L);
        intConst25 = Integer.reverse(-1811939328);
        longConst36 = Long.reverse(-171917597034188517L);
        longConst41 = Long.reverse(7205759403792793600L);
        intConst04 = (11010048 >>> 114 | 11010048 << ~114 + 1) & ~0;
        longConst25 = Long.reverse(-7377677000826982117L);
        intConst32 = (0 >>> 85 | 0 << -85) & ~0;
        intConst22 = Integer.reverse(-738197504);
        longConst23 = Long.reverse(-171917597034188517L);
        longConst04 = Long.reverse(7205759403792793600L);
        intConst13 = 352 >>> 35 | 352 << -35;
        longConst34 = Long.reverse(-7377677000826982117L);
        intConst34 = Integer.reverse(-1275068416);
        longConst11 = Long.reverse(-7377677000826982117L);
        intConst16 = Integer.reverse(1946157056);
        intConst30 = 12058624 >>> 146 | 12058624 << -146;
        // Sized after intConst16 has been assigned just above; a reads and writes this cache by
        // index.
        decodedStrings2 = new String[intConst16];
        // Sized after intConst30 has been assigned; initStrings writes slots 0 to 45, so this
        // length must be at least 46.
        driverIndex = new String[intConst30];
        // Runs last. If it throws, class initialization fails, and every later use of the class
        // fails along with it.
        initStrings();
    }

    /**
     * Fills driverIndex with the Base64 ciphertext that a decrypts later, through a switch driven
     * by a round counter.
     */
    private static void initStrings() {
        // Any throwable from this body, such as an unavailable cipher algorithm or a write past
        // driverIndex's length, is rethrown unchanged through rethrow. Thrown during the static
        // initializer, it aborts class initialization.
        try {
            errorKeyLow = -2842118411723687489L;
            long key = errorKeyLow ^ 0x705cffcc9e81a5d3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds set to 1, the loop runs once and takes the round 0 branch.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Round 0 writes slots 0 to 45 in order; slot n is the ciphertext that a
                        // decrypts when asked for index n.
                        driverIndex[0] = StringPoolDelta.zeta("", (byte) 47, 70);
                        driverIndex[1] = StringPoolEcho.delta("", (byte) 47, 68);
                        driverIndex[2] = StringPoolFoxtrot.beta("", (byte) 47, 66);
                        driverIndex[3] = StringPoolGolf.epsilon("", (byte) 47, 69);
                        driverIndex[4] = StringPoolBravo.zeta("", (byte) 47, 70);
                        driverIndex[5] = StringPoolFoxtrot.beta("", (byte) 47, 66);
                        driverIndex[6] = StringPoolGolf.beta("", (byte) 47, 66);
                        driverIndex[7] = StringPoolHotel.zeta("", (byte) 47, 70);
                        driverIndex[8] = StringPoolIndia.epsilon("", (byte) 47, 69);
                        driverIndex[9] = StringPoolIndia.alpha("", (byte) 47, 65);
                        driverIndex[10] = StringPoolIndia.gamma("", (byte) 47, 67);
                        driverIndex[11] = StringPoolJuliett.epsilon("", (byte) 47, 69);
                        driverIndex[12] = StringPoolEcho.zeta("", (byte) 47, 70);
                        driverIndex[13] = StringPoolGolf.beta("", (byte) 47, 66);
                        driverIndex[14] = StringPoolFoxtrot.zeta("", (byte) 47, 70);
                        driverIndex[15] = StringPoolFoxtrot.epsilon("", (byte) 47, 69);
                        driverIndex[16] = StringPoolKilo.gamma("", (byte) 47, 67);
                        driverIndex[17] = StringPoolLima.epsilon("", (byte) 47, 69);
                        driverIndex[18] = StringPoolMike.delta("", (byte) 47, 68);
                        driverIndex[19] = StringPoolNovember.beta("", (byte) 47, 66);
                        driverIndex[20] = StringPoolKilo.beta("", (byte) 47, 66);
                        driverIndex[21] = StringPoolGolf.delta("", (byte) 47, 68);
                        driverIndex[22] = StringPoolOscar.zeta("", (byte) 47, 70);
                        driverIndex[23] = StringPoolNovember.alpha("", (byte) 47, 65);
                        driverIndex[24] = StringPoolHotel.zeta("", (byte) 47, 70);
                        driverIndex[25] = StringPoolNovember.gamma("", (byte) 47, 67);
                        driverIndex[26] = StringPoolKilo.zeta("", (byte) 47, 70);
                        driverIndex[27] = StringPoolBravo.beta("", (byte) 47, 66);
                        driverIndex[28] = StringPoolPapa.beta("", (byte) 47, 66);
                        driverIndex[29] = StringPoolQuebec.gamma("", (byte) 47, 67);
                        driverIndex[30] = StringPoolPapa.epsilon("", (byte) 47, 69);
                        driverIndex[31] = StringPoolBravo.delta("", (byte) 47, 68);
                        driverIndex[32] = StringPoolRomeo.beta("", (byte) 47, 66);
                        driverIndex[33] = StringPoolJuliett.alpha("", (byte) 47, 65);
                        driverIndex[34] = StringPoolQuebec.zeta("", (byte) 47, 70);
                        driverIndex[35] = StringPoolOscar.epsilon("", (byte) 47, 69);
                        driverIndex[36] = StringPoolSierra.zeta("", (byte) 47, 70);
                        driverIndex[37] = StringPoolFoxtrot.gamma("", (byte) 47, 67);
                        driverIndex[38] = StringPoolTango.delta("", (byte) 47, 68);
                        driverIndex[39] = StringPoolEcho.epsilon("", (byte) 47, 69);
                        driverIndex[40] = StringPoolNovember.gamma("", (byte) 47, 67);
                        driverIndex[41] = StringPoolGolf.alpha("", (byte) 47, 65);
                        driverIndex[42] = StringPoolBravo.alpha("", (byte) 47, 65);
                        driverIndex[43] = StringPoolIndia.zeta("", (byte) 47, 70);
                        driverIndex[44] = StringPoolBravo.delta("", (byte) 47, 68);
                        driverIndex[45] = StringPoolAlpha.epsilon("", (byte) 47, 69);
                        break;
                    case 1:
                        driverIndex[0] = StringPoolNovember.alpha("", (byte) 47, 65);
                        driverIndex[1] = StringPoolUniform.delta("", (byte) 47, 68);
                        driverIndex[2] = StringPoolEcho.beta("", (byte) 47, 66);
                        driverIndex[3] = StringPoolOscar.beta("", (byte) 47, 66);
                        driverIndex[4] = StringPoolNovember.zeta("", (byte) 47, 70);
                        driverIndex[5] = StringPoolDelta.zeta("", (byte) 47, 70);
                        driverIndex[6] = StringPoolKilo.delta("", (byte) 47, 68);
                        driverIndex[7] = StringPoolMike.alpha("", (byte) 47, 65);
                        driverIndex[8] = StringPoolIndia.beta("", (byte) 47, 66);
                        driverIndex[9] = StringPoolKilo.zeta("", (byte) 47, 70);
                        driverIndex[10] = StringPoolVictor.delta("", (byte) 47, 68);
                        driverIndex[11] = StringPoolVictor.alpha("", (byte) 47, 65);
                        driverIndex[12] = StringPoolWhiskey.epsilon("", (byte) 47, 69);
                        driverIndex[13] = StringPoolOscar.beta("", (byte) 47, 66);
                        driverIndex[14] = StringPoolGolf.zeta("", (byte) 47, 70);
                        driverIndex[15] = StringPoolGolf.gamma("", (byte) 47, 67);
                        driverIndex[16] = StringPoolJuliett.delta("", (byte) 47, 68);
                        driverIndex[17] = StringPoolIndia.delta("", (byte) 47, 68);
                        driverIndex[18] = StringPoolLima.gamma("", (byte) 47, 67);
                        driverIndex[19] = StringPoolLima.zeta("", (byte) 47, 70);
                        driverIndex[20] = StringPoolXray.delta("", (byte) 47, 68);
                        driverIndex[21] = StringPoolXray.alpha("", (byte) 47, 65);
                        driverIndex[22] = StringPoolNovember.alpha("", (byte) 47, 65);
                        driverIndex[23] = StringPoolXray.alpha("", (byte) 47, 65);
                        driverIndex[24] = StringPoolLima.gamma("", (byte) 47, 67);
                        driverIndex[25] = StringPoolEcho.gamma("", (byte) 47, 67);
                        driverIndex[26] = StringPoolOscar.zeta("", (byte) 47, 70);
                        driverIndex[27] = StringPoolBravo.epsilon("", (byte) 47, 69);
                        driverIndex[28] = StringPoolLima.gamma("", (byte) 47, 67);
                        driverIndex[29] = StringPoolYankee.delta("", (byte) 47, 68);
                        driverIndex[30] = StringPoolEcho.zeta("", (byte) 47, 70);
                        driverIndex[31] = StringPoolFoxtrot.alpha("", (byte) 47, 65);
                        driverIndex[32] = StringPoolIndia.alpha("", (byte) 47, 65);
                        driverIndex[33] = StringPoolVictor.gamma("", (byte) 47, 67);
                        driverIndex[34] = StringPoolJuliett.beta("", (byte) 47, 66);
                        driverIndex[35] = StringPoolWhiskey.delta("", (byte) 47, 68);
                        driverIndex[36] = StringPoolOscar.alpha("", (byte) 47, 65);
                        driverIndex[37] = StringPoolRomeo.alpha("", (byte) 47, 65);
                        driverIndex[38] = StringPoolEcho.delta("", (byte) 47, 68);
                        driverIndex[39] = StringPoolDelta.epsilon("", (byte) 47, 69);
                        driverIndex[40] = StringPoolQuebec.delta("", (byte) 47, 68);
                        driverIndex[41] = StringPoolSierra.zeta("", (byte) 47, 70);
                        driverIndex[42] = StringPoolVictor.epsilon("", (byte) 47, 69);
                        driverIndex[43] = StringPoolZulu.delta("", (byte) 47, 68);
                        driverIndex[44] = StringPoolUniform.delta("", (byte) 47, 68);
                        driverIndex[45] = StringPoolKilo.zeta("", (byte) 47, 70);
                        break;
                    case 2:
                        driverIndex[0] = StringPoolSierra.epsilon("", (byte) 47, 69);
                        break;
                    case 4:
                        driverIndex[0] = StringPoolNovember.delta("", (byte) 47, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; found by name from the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed values to form the DES key material. The cache
        // check below is keyed by index alone: once a slot holds text, every later call with that
        // index returns it, whatever key is passed.
        long decryptKey = key ^ 0x26L ^ 0x705cffcc9e81a5d3L;
        // Two threads can both find the slot empty and both decrypt it; each then stores its own
        // result, and the later write stays.
        if (decodedStrings2[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A new Cipher and SecretKeyFactory are created for every decryption, so no cipher
                // state is shared between calls or threads.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain either object becomes an unchecked RuntimeException whose
                // message comes from a pool method.
                throw new RuntimeException(StringPoolHotel.alpha("", (byte) 12, 65));
            }
            // The long is split into 8 bytes, most significant first: byte 0 is bits 63 to 56, and
            // byte i is (key << 8i) >>> 56. For example, 0x0102030405060708L gives the bytes 1, 2,
            // 3, 4, 5, 6, 7, 8.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (decryptKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (decryptKey << i * 8 >>> 56);
            }
            // DESKeySpec reads the first 8 bytes of keyBytes, which is exactly the array built
            // above; the IV is a separate 8-byte array.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot is decoded from Base64, decrypted with doFinal, and stored as UTF-8 text.
            // Malformed Base64 makes the decoder throw IllegalArgumentException. Any exception
            // here skips the store, so the slot stays null and a later call tries again.
            decodedStrings2[index] = new String(cipher.doFinal(Base64.getDecoder().decode(driverIndex[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings2[index];
    }

    /**
     * Throws any throwable without wrapping it. The cast to T is unchecked and erased, so checked
     * exceptions get past the compiler. The RuntimeException return type lets callers write throw
     * rethrow(x), so the compiler sees the path end; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0 of Linkage.cells and supplies the key under which toJsonArray writes the name.
     * On first use it links a call site through bootstrapHandle and Linkage.site, with decoderType
     * as the call type. It stores the site, or the LinkageError, so later calls reuse the site or
     * rethrow the same error.
     */
    private static String decodeString0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, keep stores only the first record, and both threads
                // continue with it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                // Storing the error means a failed link is never retried; every later call gets
                // the same LinkageError from get.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to be exactly (int, long)String, and the
            // String cast supplies the return type. Linkage.site has already checked the target's
            // type against decoderType, and a MutableCallSite keeps its type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, is rethrown unchanged through
            // Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the handle of this class's static method with bootstrapType's signature, stores it
     * in cell 1, and shares it with every decoder. A reflective failure is turned into the
     * matching LinkageError by Linkage.failure and stored, so get rethrows it for every decoder
     * that links afterwards.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(PublicChannelSerializer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // The cast holds because cell 1 only ever receives a MethodHandle from findStatic, or null
        // together with an error that get throws first.
        return (MethodHandle) linked.get();
    }

    /**
     * Builds (Lookup, String, MethodType)Object, the same parameter and return types as bootstrap;
     * findStatic matches only a method with exactly this type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Builds (int, long)String, the type of every decodeStringN invocation; Linkage.site rejects
     * any site whose target has a different type.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; supplies the key under which toJsonArray writes the command. Linking, caching and
     * error handling follow decodeString0.
     */
    private static String decodeString1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the key for the format string written by toJsonArray.
     */
    private static String decodeString2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies the key for the spy format string written by toJsonArray.
     */
    private static String decodeString3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies the key for the permission string, the last string property that
     * toJsonArray writes.
     */
    private static String decodeString4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; supplies the key under which toJsonArray writes the distance as a double.
     */
    private static String decodeString5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; supplies the key for the minimum balance double.
     */
    private static String decodeString6(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the key for the message cost double.
     */
    private static String decodeString7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies the key for the message delay double.
     */
    private static String decodeString8(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; supplies the key for the show-message-cost flag.
     */
    private static String decodeString9(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; supplies the key for the proxy channel flag.
     */
    private static String decodeString10(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; supplies the key for the proxy server list. It is called only when that list is
     * non-empty, so an empty list never links this cell.
     */
    private static String decodeString11(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; supplies the key for the mentionable flag.
     */
    private static String decodeString12(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; supplies the key for the highlight flag.
     */
    private static String decodeString13(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; supplies the key for the loggable flag, the last entry toJsonArray writes.
     */
    private static String decodeString14(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; supplies the field name that fromJsonArray reads from each element to learn which
     * property it holds. It is called once per element, but links only on the first call.
     */
    private static String decodeString15(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; supplies the text compared in the case labelled -1948752685, which sets idx to
     * propIndexA.
     */
    private static String decodeString16(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; supplies the text compared in the case labelled -1306872572, which sets idx to
     * propIndexB.
     */
    private static String decodeString17(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; supplies the text compared in the case labelled -1268779017, which sets idx to
     * propIndexC.
     */
    private static String decodeString18(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; supplies the text compared in the case labelled -1070705995, which sets idx to
     * propIndexF.
     */
    private static String decodeString19(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; supplies the text compared in the case labelled -988217302, which sets idx to
     * propIndexG.
     */
    private static String decodeString20(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; supplies the text compared in the case labelled -919406726, which sets idx to
     * propIndexH.
     */
    private static String decodeString21(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; supplies the text compared in the case labelled -681210700, which sets idx to
     * propIndexI.
     */
    private static String decodeString22(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24; supplies the text compared in the case labelled -517618225, which sets idx to
     * propIndexJ.
     */
    private static String decodeString23(int index, long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25; supplies the text compared in the case labelled 3373707, which sets idx to
     * cacheSize.
     */
    private static String decodeString24(int index, long key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26; supplies the text compared in the case labelled 64859716, which sets idx to
     * propIndexK.
     */
    private static String decodeString25(int index, long key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27; supplies the text compared in the case labelled 174493506, which sets idx to
     * propIndexL.
     */
    private static String decodeString26(int index, long key) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28; supplies the text compared in the case labelled 288459765, which sets idx to
     * propIndexM.
     */
    private static String decodeString27(int index, long key) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29; supplies the text compared in the case labelled 950394699, which sets idx to
     * propIndexN.
     */
    private static String decodeString28(int index, long key) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30; supplies the text compared in the case labelled 1252717629, which sets idx to
     * propIndexO.
     */
    private static String decodeString29(int index, long key) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31; supplies the text compared in the case labelled 2020528509, which sets idx to
     * propIndexP.
     */
    private static String decodeString30(int index, long key) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32; supplies the field name from which case 0 of fromJsonArray reads the channel name.
     */
    private static String decodeString31(int index, long key) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33; supplies the field name from which case 1 reads the command.
     */
    private static String decodeString32(int index, long key) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34; supplies the field name from which case 2 reads the format.
     */
    private static String decodeString33(int index, long key) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35; supplies the field name from which case 3 reads the spy format.
     */
    private static String decodeString34(int index, long key) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36; supplies the field name from which case 4 reads the permission.
     */
    private static String decodeString35(int index, long key) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37; supplies the field name from which case 5 reads the distance as a double.
     */
    private static String decodeString36(int index, long key) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38; supplies the field name from which case 6 reads the minimum balance.
     */
    private static String decodeString37(int index, long key) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39; supplies the field name from which case 7 reads the message cost.
     */
    private static String decodeString38(int index, long key) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40; supplies the field name from which case 8 reads the message delay.
     */
    private static String decodeString39(int index, long key) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41; supplies the field name from which case 9 reads the show-message-cost flag.
     */
    private static String decodeString40(int index, long key) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42; supplies the field name from which case 10 reads the proxy channel flag.
     */
    private static String decodeString41(int index, long key) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43; supplies the field name from which case 11 reads the nested proxy server array.
     */
    private static String decodeString42(int index, long key) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44; supplies the field name from which case 12 reads the mentionable flag.
     */
    private static String decodeString43(int index, long key) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45; supplies the field name from which case 13 reads the highlight flag.
     */
    private static String decodeString44(int index, long key) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46, the last cell in Linkage.cells; supplies the field name from which case 14 reads
     * the loggable flag.
     */
    private static String decodeString45(int index, long key) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily links and caches the call sites that resolve the encrypted strings.
    private static final class Linkage {
        /**
         * Holds 47 cells: cell 0 for decodeString0, cell 1 for bootstrapHandle, and cell n+1 for
         * decodeStringN, for n from 1 to 45. A new decoder needs an unused cell, and a larger
         * array once index 46 is taken.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(47);
        /**
         * The linked object, a CallSite or a MethodHandle; every shown caller leaves it null when
         * error is set.
         */
        final Object value;
        /**
         * The stored linkage failure; when it is set, get throws it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a record only while the cell is still empty, then returns whatever the cell
         * holds. When two threads race, the first record wins and both receive it, and the other
         * thread's result is discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * For a failed cell, every call rethrows the same LinkageError instance.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals that type argument. Errors pass through unchanged. Anything else,
         * including the exceptions raised by these two checks, becomes a BootstrapMethodError.
         * That is a LinkageError, so the decoders' catch blocks store it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the decoder passed, decoderType in every shown
                // call.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as it
         * is. Otherwise the result starts as IncompatibleClassChangeError and is replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError when the exception has the
         * matching type.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the exception's own cause when there is one, otherwise the exception
            // itself. For example, a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError whose cause is that exception. initCause succeeds because the
            // error was built with only a message.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as the outer class's rethrow; decoders use it so that a call
         * site target's checked exceptions propagate without being declared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
