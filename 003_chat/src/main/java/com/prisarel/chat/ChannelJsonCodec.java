/*
 * Converts a PublicChannel to and from a JSON array in which each item carries one setting, and
 * obtains each JSON field name it uses at run time from a table of encrypted strings. parseChannel
 * walks the array, matches each item's key against resolved names with a hashCode switch plus
 * equals, and passes the item's value to one setter. toJsonArray writes the channel's settings
 * back in a fixed order through the inherited put. Each name comes from a callSiteN method, which
 * links a MutableCallSite through bootstrap to the static method a on first use and caches that
 * link, or its linkage error, in one slot of CallSiteCache.cells. The static initializer must
 * create both string arrays before initStrings fills the encrypted slots, and a decrypts a slot
 * only on its first request, then serves the cached copy.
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
 * Implements Codec by casting: serialize expects a PublicChannel and returns a JSONArray, and
 * deserialize expects a JSONArray and returns a PublicChannel. Every field is static, so instances
 * hold no state of their own and can be shared freely.
 */
public class ChannelJsonCodec extends JsonCodecBase implements Codec {
    /**
     * The cipherKeyL fields hold long key parts that are passed to the callSite methods, either
     * alone or XORed in pairs. The static block sets each of them once through Long.reverse of a
     * literal, except cipherKeyL2, which initStrings assigns.
     */
    private static long cipherKeyL1;
    private static long cipherKeyL2;
    private static long cipherKeyL3;
    /**
     * The cipherIndex fields hold int slot numbers into the string tables. Several are ANDed at
     * the call with a field set to Integer.reverse(-1), which is -1, so the AND leaves the other
     * operand unchanged.
     */
    private static int cipherIndex1;
    private static int cipherIndex2;
    /**
     * The fields whose names end in Branch hold the case labels of the second switch in
     * parseChannel. Each evaluates to one of 0 through 14 in setter order, or to -1 for noBranch,
     * so the value picked by the key switch selects exactly one setter or none.
     */
    private static int mentionableBranch;
    private static long cipherKeyL4;
    private static long cipherKeyL5;
    private static long cipherKeyL6;
    private static int cipherIndex4;
    private static int cipherIndex5;
    private static long cipherKeyL7;
    private static long cipherKeyL8;
    private static long cipherKeyL9;
    private static long cipherKeyL10;
    private static long cipherKeyL11;
    private static int cipherIndex6;
    private static long cipherKeyL12;
    private static long cipherKeyL13;
    /**
     * Holds the Base64 text that a decodes and decrypts, one slot per string id. The static block
     * sizes it to encryptedCount, and initStrings fills it.
     */
    private static String[] encryptedStrings;
    private static long cipherKeyL14;
    private static long cipherKeyL15;
    private static int cipherIndex7;
    private static long cipherKeyL16;
    private static int cipherIndex8;
    private static int cipherIndex9;
    private static int cipherIndex10;
    private static int cipherIndex11;
    private static long cipherKeyL17;
    private static long cipherKeyL18;
    private static long cipherKeyL19;
    private static long cipherKeyL20;
    private static int cipherIndex12;
    private static long cipherKeyL21;
    private static long cipherKeyL22;
    /**
     * Caches each decrypted string by id. A null slot means the id has not been decrypted yet, so
     * each id goes through the cipher only until one attempt succeeds.
     */
    private static String[] decryptedStrings;
    private static int cipherIndex13;
    private static int cipherIndex14;
    private static long cipherKeyL23;
    private static int cipherIndex15;
    private static long cipherKeyL24;
    private static int cipherIndex16;
    private static int cipherIndex17;
    private static long cipherKeyL25;
    private static long cipherKeyL26;
    private static long cipherKeyL27;
    private static int cipherIndex18;
    private static int cipherIndex19;
    private static int cipherIndex20;
    private static long cipherKeyL28;
    private static int cipherIndex21;
    private static int cipherIndex22;
    private static int nameBranch;
    private static long cipherKeyL29;
    private static int cipherIndex24;
    private static int cipherIndex25;
    private static long cipherKeyL30;
    private static int cipherIndex26;
    private static long cipherKeyL31;
    private static long cipherKeyL32;
    private static int cipherIndex27;
    /**
     * Slot count for encryptedStrings, set in the static block just before the array is created
     * from it.
     */
    private static int encryptedCount;
    private static long cipherKeyL33;
    private static int cipherIndex29;
    private static int cipherIndex30;
    private static int cipherIndex31;
    private static long cipherKeyL34;
    private static int cipherIndex32;
    private static int cipherIndex33;
    /**
     * Shift distances on int are taken modulo 32, so x >>> n | x << ~n + 1 rotates x right by n.
     * With x = 0 the result is 0, and & ~0 masks with all bits set and changes nothing, so this
     * slot index is 0.
     */
    private static int cipherIndex34 = (0 >>> 25 | 0 << ~25 + 1) & ~0;
    private static int minBalanceBranch;
    private static int cipherIndex36;
    private static long cipherKeyL35;
    private static int cipherIndex37;
    private static int cipherIndex38;
    private static int messageCostBranch;
    private static long cipherKeyL36;
    private static int proxyServersBranch;
    private static int cipherIndex41;
    private static int cipherIndex42;
    private static long cipherKeyL37;
    private static long cipherKeyL38;
    private static int cipherIndex43;
    private static int spyFormatBranch;
    private static long cipherKeyL39;
    private static long cipherKeyL40;
    private static int noBranch;
    private static long cipherKeyL41;
    private static int cipherIndex46;
    private static long cipherKeyL42;
    private static long cipherKeyL43;
    private static long cipherKeyL44;
    private static int highlightBranch;
    private static int commandBranch;
    private static long cipherKeyL45;
    private static int cipherIndex49;
    private static long cipherKeyL46;
    private static int cipherIndex50;
    private static int cipherIndex51;
    private static int cipherIndex52;
    private static int cipherIndex53;
    private static long cipherKeyL47;
    private static int cipherIndex54;
    private static int cipherIndex55;
    private static int cipherIndex56;
    private static long cipherKeyL48;
    private static int delayMessageBranch;
    private static long cipherKeyL49;
    private static int cipherIndex58;
    private static int loggableBranch;
    private static long cipherKeyL50;
    private static int cipherIndex60;
    private static long cipherKeyL51;
    private static int formatBranch;
    private static int cipherIndex62;
    private static long cipherKeyL52;
    private static long cipherKeyL53;
    private static int cipherIndex63;
    private static int cipherIndex64;
    private static int cipherIndex65;
    private static long cipherKeyL54;
    private static int cipherIndex66;
    private static int proxyChannelBranch;
    private static long cipherKeyL55;
    private static long cipherKeyL56;
    private static long cipherKeyL57;
    private static int cipherIndex68;
    private static int cipherIndex69;
    private static long cipherKeyL58;
    private static long cipherKeyL59;
    private static int cipherIndex70;
    /**
     * Slot count for decryptedStrings. It is set from the same literal as encryptedCount, so both
     * tables always have the same length and one id indexes both.
     */
    private static int decryptedCount;
    private static long cipherKeyL60;
    private static long cipherKeyL61;
    private static long cipherKeyL62;
    private static long cipherKeyL63;
    private static long cipherKeyL64;
    private static int distanceBranch;
    private static int cipherIndex73;
    private static long cipherKeyL65;
    private static int permissionBranch;
    private static int showMessageCostBranch;
    private static int cipherIndex76;
    private static long cipherKeyL66;

    static {
        // Long.reverse mirrors the bit order of its argument. The block reuses only three distinct
        // long literals, so many key fields share the same three values and differ only in how
        // callers combine them.
        cipherKeyL12 = Long.reverse(-7492799228836227424L);
        // 268435456 is 2^28, and 252 mod 32 is 28, so >>> 252 gives 1. -252 mod 32 is 4, and 2^28
        // << 4 pushes the bit past bit 31 and gives 0. So cipherIndex9 is 1.
        cipherIndex9 = 268435456 >>> 252 | 268435456 << -252;
        cipherKeyL5 = Long.reverse(-6051647348077668704L);
        cipherKeyL29 = Long.reverse(3746994889972252672L);
        cipherIndex68 = Integer.reverse(1073741824);
        cipherKeyL55 = Long.reverse(-6051647348077668704L);
        cipherKeyL64 = Long.reverse(3746994889972252672L);
        cipherIndex6 = Integer.reverse(-1073741824);
        cipherKeyL65 = Long.reverse(-6051647348077668704L);
        cipherKeyL14 = Long.reverse(3746994889972252672L);
        cipherIndex22 = Integer.reverse(536870912);
        cipherKeyL7 = Long.reverse(-6051647348077668704L);
        cipherKeyL43 = Long.reverse(3746994889972252672L);
        cipherIndex52 = Integer.reverse(-1610612736);
        cipherIndex60 = Integer.reverse(-1);
        cipherKeyL1 = Long.reverse(-7492799228836227424L);
        // 95 mod 32 is 31, so 3 >>> 95 is 0. ~95 + 1 is -95, which is 1 mod 32, so 3 << -95 is 6,
        // giving cipherIndex41 = 6. A rotation right by 31 is the same as a rotation left by 1.
        cipherIndex41 = 3 >>> 95 | 3 << ~95 + 1;
        cipherKeyL66 = Long.reverse(-7492799228836227424L);
        cipherIndex19 = Integer.reverse(-536870912);
        cipherIndex29 = Integer.reverse(-1);
        cipherKeyL6 = Long.reverse(-7492799228836227424L);
        cipherIndex33 = 131072 >>> 174 | 131072 << ~174 + 1;
        cipherKeyL45 = Long.reverse(-7492799228836227424L);
        cipherIndex27 = Integer.reverse(-1879048192);
        cipherKeyL18 = Long.reverse(-7492799228836227424L);
        // The trailing & ~0 masks with every bit set and never alters the rotated value; it
        // appears on several lines here to the same effect.
        cipherIndex12 = (10485760 >>> 180 | 10485760 << -180) & ~0;
        cipherIndex63 = -1 >>> 227 | -1 << ~227 + 1;
        cipherKeyL11 = Long.reverse(-7492799228836227424L);
        cipherIndex55 = 180224 >>> 46 | 180224 << -46;
        cipherKeyL4 = Long.reverse(-6051647348077668704L);
        cipherKeyL46 = Long.reverse(3746994889972252672L);
        cipherIndex69 = Integer.reverse(805306368);
        cipherIndex38 = -1 >>> 238 | -1 << -238;
        cipherKeyL52 = Long.reverse(-7492799228836227424L);
        cipherIndex20 = 832 >>> 230 | 832 << -230;
        cipherKeyL50 = Long.reverse(-7492799228836227424L);
        cipherIndex32 = (29360128 >>> 181 | 29360128 << -181) & ~0;
        cipherKeyL62 = Long.reverse(-7492799228836227424L);
        cipherIndex56 = (0 >>> 11 | 0 << ~11 + 1) & ~0;
        cipherIndex51 = (30720 >>> 203 | 30720 << ~203 + 1) & ~0;
        cipherKeyL31 = Long.reverse(-6051647348077668704L);
        cipherKeyL17 = Long.reverse(3746994889972252672L);
        // Integer.reverse(-1) is -1 because every bit is set. -1 matches no case label in
        // parseChannel, so a key that no hash case recognises falls to default and is ignored.
        noBranch = Integer.reverse(-1);
        cipherIndex54 = Integer.reverse(134217728);
        cipherIndex1 = Integer.reverse(-1);
        cipherKeyL56 = Long.reverse(-7492799228836227424L);
        // Integer.reverse(0) is 0, the label of the case that calls setName.
        nameBranch = Integer.reverse(0);
        cipherIndex15 = Integer.reverse(-2013265920);
        cipherKeyL8 = Long.reverse(-7492799228836227424L);
        // ~192 + 1 equals -192, and both 192 and -192 are 0 modulo 32, so the expression reduces
        // to 1 | 1. That gives 1, the label of the setCommand case.
        commandBranch = 1 >>> 192 | 1 << ~192 + 1;
        cipherIndex26 = 1152 >>> 198 | 1152 << -198;
        cipherKeyL44 = Long.reverse(-7492799228836227424L);
        formatBranch = 134217728 >>> 186 | 134217728 << -186;
        cipherIndex5 = Integer.reverse(-939524096);
        cipherKeyL13 = Long.reverse(-6051647348077668704L);
        cipherKeyL33 = Long.reverse(3746994889972252672L);
        spyFormatBranch = (24576 >>> 13 | 24576 << ~13 + 1) & ~0;
        cipherIndex25 = (2621440 >>> 209 | 2621440 << -209) & ~0;
        cipherKeyL47 = Long.reverse(-6051647348077668704L);
        cipherKeyL63 = Long.reverse(3746994889972252672L);
        permissionBranch = 1048576 >>> 242 | 1048576 << ~242 + 1;
        cipherIndex76 = Integer.reverse(-1476395008);
        cipherKeyL42 = Long.reverse(-6051647348077668704L);
        cipherKeyL60 = Long.reverse(3746994889972252672L);
        distanceBranch = (163840 >>> 15 | 163840 << ~15 + 1) & ~0;
        cipherIndex21 = 11 >>> 31 | 11 << -31;
        cipherKeyL22 = Long.reverse(-7492799228836227424L);
        // 1610612736 is 0x60000000, with bits 30 and 29 set. Reversing moves them to bits 1 and 2,
        // giving 6, the label of the setMinBalance case.
        minBalanceBranch = Integer.reverse(1610612736);
        cipherIndex53 = (771751936 >>> 153 | 771751936 << -153) & ~0;
        cipherKeyL57 = Long.reverse(-7492799228836227424L);
        messageCostBranch = Integer.reverse(-536870912);
        cipherIndex30 = Integer.reverse(402653184);
        cipherIndex42 = Integer.reverse(-1);
        cipherKeyL37 = Long.reverse(-7492799228836227424L);
        delayMessageBranch = 8192 >>> 138 | 8192 << -138;
        cipherIndex11 = (419430400 >>> 152 | 419430400 << ~152 + 1) & ~0;
        cipherKeyL10 = Long.reverse(-7492799228836227424L);
        // 129 mod 32 is 1, so 18 >>> 1 is 9. ~129 + 1 is -129, which is 31 mod 32, and 18 << 31
        // drops both set bits and gives 0. The result, 9, selects setShowMessageCost.
        showMessageCostBranch = 18 >>> 129 | 18 << ~129 + 1;
        cipherIndex13 = Integer.reverse(1476395008);
        cipherKeyL40 = Long.reverse(-6051647348077668704L);
        cipherKeyL25 = Long.reverse(3746994889972252672L);
        proxyChannelBranch = 20480 >>> 75 | 20480 << ~75 + 1;
        // Shifting by -1 is shifting by 31. 54 is even, so 54 << 31 is 0, and 54 >>> 1 gives
        // cipherIndex49 = 27.
        cipherIndex49 = 54 >>> 1 | 54 << -1;
        cipherKeyL9 = Long.reverse(-6051647348077668704L);
        cipherKeyL49 = Long.reverse(3746994889972252672L);
        proxyServersBranch = Integer.reverse(-805306368);
        cipherIndex4 = 224 >>> 195 | 224 << -195;
        cipherKeyL34 = Long.reverse(-6051647348077668704L);
        cipherKeyL35 = Long.reverse(3746994889972252672L);
        mentionableBranch = (49152 >>> 172 | 49152 << ~172 + 1) & ~0;
        cipherIndex64 = Integer.reverse(-1207959552);
        cipherKeyL16 = Long.reverse(-6051647348077668704L);
        cipherKeyL21 = Long.reverse(3746994889972252672L);
        highlightBranch = 1744830464 >>> 27 | 1744830464 << -27;
        cipherIndex2 = (31457280 >>> 244 | 31457280 << ~244 + 1) & ~0;
        cipherIndex58 = -1 >>> 120 | -1 << -120;
        cipherKeyL20 = Long.reverse(-7492799228836227424L);
        loggableBranch = Integer.reverse(1879048192);
        cipherIndex66 = Integer.reverse(-134217728);
        cipherKeyL30 = Long.reverse(-7492799228836227424L);
        cipherIndex18 = 16384 >>> 9 | 16384 << -9;
        cipherKeyL53 = Long.reverse(-7492799228836227424L);
        cipherIndex50 = Integer.reverse(-2080374784);
        cipherKeyL61 = Long.reverse(-7492799228836227424L);
        cipherIndex24 = Integer.reverse(1140850688);
        cipherKeyL41 = Long.reverse(-6051647348077668704L);
        cipherKeyL3 = Long.reverse(3746994889972252672L);
        cipherIndex43 = (70 >>> 97 | 70 << -97) & ~0;
        cipherKeyL19 = Long.reverse(-6051647348077668704L);
        cipherKeyL24 = Long.reverse(3746994889972252672L);
        cipherIndex8 = Integer.reverse(603979776);
        cipherKeyL26 = Long.reverse(-7492799228836227424L);
        cipherIndex46 = Integer.reverse(-1543503872);
        cipherKeyL32 = Long.reverse(-6051647348077668704L);
        cipherKeyL51 = Long.reverse(3746994889972252672L);
        cipherIndex37 = (19 >>> 191 | 19 << -191) & ~0;
        cipherIndex62 = Integer.reverse(-1);
        cipherKeyL23 = Long.reverse(-7492799228836227424L);
        cipherIndex14 = (939524097 >>> 251 | 939524097 << -251) & ~0;
        cipherKeyL28 = Long.reverse(-7492799228836227424L);
        cipherIndex7 = (5 >>> 221 | 5 << -221) & ~0;
        cipherKeyL27 = Long.reverse(-6051647348077668704L);
        cipherKeyL48 = Long.reverse(3746994889972252672L);
        cipherIndex65 = (5373952 >>> 241 | 5373952 << -241) & ~0;
        cipherKeyL58 = Long.reverse(-6051647348077668704L);
        cipherKeyL36 = Long.reverse(3746994889972252672L);
        cipherIndex17 = Integer.reverse(1409286144);
        cipherKeyL59 = Long.reverse(-6051647348077668704L);
        cipherKeyL38 = Long.reverse(3746994889972252672L);
        cipherIndex36 = 0 >>> 168 | 0 << -168;
        cipherIndex16 = 86 >>> 225 | 86 << -225;
        cipherIndex31 = Integer.reverse(-1);
        cipherKeyL39 = Long.reverse(-7492799228836227424L);
        cipherIndex10 = Integer.reverse(872415232);
        cipherKeyL15 = Long.reverse(-7492799228836227424L);
        cipherIndex73 = Integer.reverse(-1275068416);
        cipherIndex70 = -1 >>> 111 | -1 << ~111 + 1;
        cipherKeyL54 = Long.reverse(-7492799228836227424L);
        // 1946157056 is 0x74000000. Reversing its 32 bits gives 0x2E, which is 46, so both tables
        // get 46 slots, matching the indexes 0 to 45 that initStrings writes.
        decryptedCount = Integer.reverse(1946157056);
        encryptedCount = Integer.reverse(1946157056);
        // The arrays must exist before initStrings runs, because it stores straight into
        // encryptedStrings. decryptedStrings starts with every slot null, which a reads as not yet
        // decrypted.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Runs after every field above is assigned. Any Throwable inside it is rethrown unchanged,
        // which stops class initialisation, so the class is unusable if the string table cannot be
        // prepared.
        initStrings();
    }

    /**
     * Builds a new PublicChannel from an array of objects, each naming one setting under a key
     * field and holding its value under a field read per branch. Items are applied in array order,
     * so a later item with the same key overwrites an earlier one. An empty array returns a
     * channel that carries only the values its constructor set.
     */
    public PublicChannel parseChannel(JSONArray array) {
        PublicChannel channel = new PublicChannel();
        // cipherIndex56 rotates zero and is therefore 0, so the loop visits every item from the
        // first.
        for (int i = cipherIndex56; i < array.length(); i++) {
            // getJSONObject throws JSONException when an item is not an object, and that ends the
            // whole parse with no partial result returned.
            JSONObject object = array.getJSONObject(i);
            // The key is read with getString, so an item that lacks the key field throws
            // JSONException rather than being skipped.
            String key = object.getString(callSite0(cipherIndex51, cipherKeyL31 ^ cipherKeyL17));
            // Resolve the entry's key to the branch that applies its value
            int branch = noBranch;
            // The hashCode switch narrows the key to at most one candidate name, and the equals
            // check in each case rejects a different key that happens to share the hash. A key
            // with no matching hash, or one that fails equals, leaves branch at noBranch.
            switch (key.hashCode()) {
                case -1948752685:
                    if (key.equals(callSite1(cipherIndex5, cipherKeyL13 ^ cipherKeyL33))) {
                        branch = spyFormatBranch;
                    }
                    break;
                case -1306872572:
                    // cipherIndex42 is -1, so the AND passes cipherIndex30 through unchanged. The
                    // same pattern recurs in several calls below.
                    if (key.equals(callSite2(cipherIndex30 & cipherIndex42, cipherKeyL37))) {
                        branch = delayMessageBranch;
                    }
                    break;
                case -1268779017:
                    if (key.equals(callSite3(cipherIndex26, cipherKeyL44))) {
                        branch = formatBranch;
                    }
                    break;
                case -1070705995:
                    // The key part here is the XOR of two static fields, computed at each call and
                    // passed with the slot index to the call site.
                    if (key.equals(callSite4(cipherIndex13, cipherKeyL40 ^ cipherKeyL25))) {
                        branch = proxyChannelBranch;
                    }
                    break;
                case -988217302:
                    if (key.equals(callSite5(cipherIndex21, cipherKeyL22))) {
                        branch = minBalanceBranch;
                    }
                    break;
                case -919406726:
                    if (key.equals(callSite6(cipherIndex53, cipherKeyL57))) {
                        branch = messageCostBranch;
                    }
                    break;
                case -681210700:
                    if (key.equals(callSite7(cipherIndex64, cipherKeyL16 ^ cipherKeyL21))) {
                        branch = highlightBranch;
                    }
                    break;
                case -517618225:
                    if (key.equals(callSite8(cipherIndex25, cipherKeyL47 ^ cipherKeyL63))) {
                        branch = permissionBranch;
                    }
                    break;
                case 3373707:
                    if (key.equals(callSite9(cipherIndex54 & cipherIndex1, cipherKeyL56))) {
                        branch = nameBranch;
                    }
                    break;
                case 64859716:
                    if (key.equals(callSite10(cipherIndex4, cipherKeyL34 ^ cipherKeyL35))) {
                        branch = mentionableBranch;
                    }
                    break;
                case 174493506:
                    if (key.equals(callSite11(cipherIndex49, cipherKeyL9 ^ cipherKeyL49))) {
                        branch = proxyServersBranch;
                    }
                    break;
                case 288459765:
                    if (key.equals(callSite12(cipherIndex76, cipherKeyL42 ^ cipherKeyL60))) {
                        branch = distanceBranch;
                    }
                    break;
                case 950394699:
                    if (key.equals(callSite13(cipherIndex15, cipherKeyL8))) {
                        branch = commandBranch;
                    }
                    break;
                case 1252717629:
                    if (key.equals(callSite14(cipherIndex11, cipherKeyL10))) {
                        branch = showMessageCostBranch;
                    }
                    break;
                case 2020528509:
                    if (key.equals(callSite15(cipherIndex2 & cipherIndex58, cipherKeyL20))) {
                        branch = loggableBranch;
                    }
                    break;
                default:
                    break;
            }
            // The Branch fields evaluate to exactly these labels in this order, from 0 for
            // nameBranch to 14 for loggableBranch, so each recognised key reaches the setter of
            // the same name.
            switch (branch) {
                case 0:
                    // Each value is read under its own resolved field name. A recognised key whose
                    // item lacks that field throws JSONException from the getter.
                    channel.setName(object.getString(callSite16(cipherIndex66, cipherKeyL30)));
                    break;
                case 1:
                    channel.setCommand(object.getString(callSite17(cipherIndex18, cipherKeyL53)));
                    break;
                case 2:
                    channel.setFormat(object.getString(callSite18(cipherIndex50, cipherKeyL61)));
                    break;
                case 3:
                    channel.setSpyFormat(object.getString(callSite19(cipherIndex24, cipherKeyL41 ^ cipherKeyL3)));
                    break;
                case 4:
                    channel.setPermission(object.getString(callSite20(cipherIndex43, cipherKeyL19 ^ cipherKeyL24)));
                    break;
                case 5:
                    // getDouble throws JSONException when the value is missing or cannot be read
                    // as a number, and the parse ends there.
                    channel.setDistance(object.getDouble(callSite21(cipherIndex8, cipherKeyL26)));
                    break;
                case 6:
                    channel.setMinBalance(object.getDouble(callSite22(cipherIndex46, cipherKeyL32 ^ cipherKeyL51)));
                    break;
                case 7:
                    channel.setMessageCost(object.getDouble(callSite23(cipherIndex37 & cipherIndex62, cipherKeyL23)));
                    break;
                case 8:
                    channel.setDelayMessage(object.getDouble(callSite24(cipherIndex14, cipherKeyL28)));
                    break;
                case 9:
                    // getBoolean throws JSONException when the value is missing or cannot be read
                    // as a boolean.
                    channel.setShowMessageCost(object.getBoolean(callSite25(cipherIndex7, cipherKeyL27 ^ cipherKeyL48)));
                    break;
                case 10:
                    channel.setProxyChannel(object.getBoolean(callSite26(cipherIndex65, cipherKeyL58 ^ cipherKeyL36)));
                    break;
                case 11: {
                    // Copies the nested array item by item into a String array of the same length.
                    // An empty JSON array gives a zero-length array, which is still passed to
                    // setProxyServers.
                    JSONArray servers = object.getJSONArray(callSite27(cipherIndex17, cipherKeyL59 ^ cipherKeyL38));
                    String[] proxyServers = new String[servers.length()];
                    // cipherIndex36 is a rotation of 0 and so equals 0, which starts the copy at
                    // the first server.
                    for (int j = cipherIndex36; j < proxyServers.length; j++) {
                        proxyServers[j] = servers.getString(j);
                    }
                    channel.setProxyServers(proxyServers);
                    break;
                }
                case 12:
                    channel.setMentionable(object.getBoolean(callSite28(cipherIndex16 & cipherIndex31, cipherKeyL39)));
                    break;
                case 13:
                    channel.setHighlight(object.getBoolean(callSite29(cipherIndex10, cipherKeyL15)));
                    break;
                case 14:
                    channel.setLoggable(object.getBoolean(callSite30(cipherIndex73 & cipherIndex70, cipherKeyL54)));
                    break;
                // Unrecognised keys arrive here with branch -1 and change nothing on the channel.
                default:
                    break;
            }
        }
        // The channel is returned even when no item matched, in which case it holds only its
        // constructor's values.
        return channel;
    }

    /**
     * Writes the channel's settings into a new array through the inherited put, in a fixed order:
     * name, command, format, spy format, permission, distance, min balance, message cost, delay,
     * show-message-cost flag, proxy flag, proxy servers, mentionable, highlight, loggable.
     * parseChannel dispatches on each item's key, not its position, so the order does not matter
     * when parsing.
     */
    public JSONArray toJsonArray(PublicChannel channel) {
        JSONArray array = new JSONArray();
        // Each field name comes from its own call site, separate from the ones parseChannel uses,
        // but all of them end in a and share its decrypted-string cache.
        put(array, callSite31(cipherIndex34, cipherKeyL12), channel.getName());
        put(array, callSite32(cipherIndex9, cipherKeyL5 ^ cipherKeyL29), channel.getCommand());
        put(array, callSite33(cipherIndex68, cipherKeyL55 ^ cipherKeyL64), channel.getFormat());
        put(array, callSite34(cipherIndex6, cipherKeyL65 ^ cipherKeyL14), channel.getSpyFormat());
        put(array, callSite35(cipherIndex22, cipherKeyL7 ^ cipherKeyL43), channel.getPermission());
        // cipherIndex60 is Integer.reverse(-1), which is -1, so the AND keeps cipherIndex52 as it
        // is.
        put(array, callSite36(cipherIndex52 & cipherIndex60, cipherKeyL1), channel.getDistance());
        put(array, callSite37(cipherIndex41, cipherKeyL66), channel.getMinBalance());
        put(array, callSite38(cipherIndex19 & cipherIndex29, cipherKeyL6), channel.getMessageCost());
        put(array, callSite39(cipherIndex33, cipherKeyL45), channel.getDelayMessage());
        put(array, callSite40(cipherIndex27, cipherKeyL18), channel.isShowMessageCost());
        put(array, callSite41(cipherIndex12 & cipherIndex63, cipherKeyL11), channel.isProxyChannel());
        // getProxyServers must not return null here, since reading .length on null throws
        // NullPointerException before anything else is written.
        String[] proxyServers = channel.getProxyServers();
        // Servers are written only when at least one exists. An empty list therefore produces no
        // entry, and parsing the result back leaves proxy servers at whatever PublicChannel starts
        // with.
        if (proxyServers.length > 0) put(array, callSite42(cipherIndex55, cipherKeyL4 ^ cipherKeyL46), proxyServers);
        put(array, callSite43(cipherIndex69 & cipherIndex38, cipherKeyL52), channel.isMentionable());
        put(array, callSite44(cipherIndex20, cipherKeyL50), channel.isHighlight());
        put(array, callSite45(cipherIndex32, cipherKeyL62), channel.isLoggable());
        // The returned array is fresh on each call, so callers can modify it without affecting
        // later conversions.
        return array;
    }

    @Override
    public Object serialize(Object obj) {
        // The cast throws ClassCastException for any argument that is not a PublicChannel, and
        // nothing is written in that case.
        return toJsonArray((PublicChannel) obj);
    }

    @Override
    public Object deserialize(Object object) {
        // The cast throws ClassCastException for anything but a JSONArray. A null argument passes
        // the cast and then fails inside parseChannel at array.length().
        return parseChannel((JSONArray) object);
    }

    /**
     * Fills encryptedStrings from helper calls and prepares a DES cipher keyed from cipherKeyL2.
     * Any Throwable raised here, checked or not, is rethrown unchanged through rethrow.
     */
    private static void initStrings() {
        try {
            // cipherKeyL2 is assigned here rather than in the static block, so it holds its value
            // only once initStrings has run.
            cipherKeyL2 = 390308911982059573L;
            // a XORs its key argument with the same constant, so both methods derive DES key bytes
            // by the same rule from their inputs.
            long seed = cipherKeyL2 ^ 0x5e186c0f326f6401L;
            // The cipher and key factory are requested by algorithm name. getInstance throws
            // NoSuchAlgorithmException or NoSuchPaddingException if the name is not available, and
            // the catch below rethrows it.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the 64-bit seed into eight bytes, most significant first. key[0] is the top
            // byte. For i from 1 to 7, shifting left by 8i drops the higher bytes and >>> 56
            // brings byte i down, so a seed of 0x0102030405060708 gives bytes 01 through 08.
            byte[] key = new byte[8];
            key[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (seed << i * 8 >>> 56);
            }
            // DESKeySpec takes the first eight bytes of the array. generateSecret and init throw
            // if the key or the IV parameters are rejected, and those exceptions go to the catch
            // below.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // With passes at 1, the loop runs once with j = 0, so the first case fills slots 0
            // through 45, which covers every slot of the 46-slot table.
            int passes = 1;
            for (int j = 0; j < passes; j++) {
                switch (j) {
                    case 0:
                        // Each slot receives the return value of a helper call. a later
                        // Base64-decodes and decrypts it, so what is stored here must be Base64
                        // text of DES ciphertext under the matching key, or lookups of that id
                        // fail.
                        encryptedStrings[0] = StringVault.unwrap("", (byte) 89, 70);
                        encryptedStrings[1] = StringLedger.restore("", (byte) 89, 69);
                        encryptedStrings[2] = StringArchive.unmask("", (byte) 89, 66);
                        encryptedStrings[3] = StringArchive.unscramble("", (byte) 89, 67);
                        encryptedStrings[4] = StringVault.restore("", (byte) 89, 69);
                        encryptedStrings[5] = StringCrate.decode("", (byte) 89, 65);
                        encryptedStrings[6] = StringDepot.reveal("", (byte) 89, 68);
                        encryptedStrings[7] = StringLedger.decode("", (byte) 89, 65);
                        encryptedStrings[8] = StringSafe.restore("", (byte) 89, 69);
                        encryptedStrings[9] = StringCellar.restore("", (byte) 89, 69);
                        encryptedStrings[10] = StringLocker.unmask("", (byte) 89, 66);
                        encryptedStrings[11] = StringChest.unscramble("", (byte) 89, 67);
                        encryptedStrings[12] = StringStore.reveal("", (byte) 89, 68);
                        encryptedStrings[13] = StringBin.restore("", (byte) 89, 69);
                        encryptedStrings[14] = StringBank.decode("", (byte) 89, 65);
                        encryptedStrings[15] = StringShelf.unmask("", (byte) 89, 66);
                        encryptedStrings[16] = StringRack.unwrap("", (byte) 89, 70);
                        encryptedStrings[17] = StringCabinet.unwrap("", (byte) 89, 70);
                        encryptedStrings[18] = StringShelf.unmask("", (byte) 89, 66);
                        encryptedStrings[19] = StringShelf.decode("", (byte) 89, 65);
                        encryptedStrings[20] = StringTrunk.unmask("", (byte) 89, 66);
                        encryptedStrings[21] = StringBox.unmask("", (byte) 89, 66);
                        encryptedStrings[22] = StringHold.reveal("", (byte) 89, 68);
                        encryptedStrings[23] = StringChest.decode("", (byte) 89, 65);
                        encryptedStrings[24] = StringRepository.unscramble("", (byte) 89, 67);
                        encryptedStrings[25] = StringBox.unwrap("", (byte) 89, 70);
                        encryptedStrings[26] = StringChest.unscramble("", (byte) 89, 67);
                        encryptedStrings[27] = StringBin.unscramble("", (byte) 89, 67);
                        encryptedStrings[28] = StringCase.decode("", (byte) 89, 65);
                        encryptedStrings[29] = StringCrib.unwrap("", (byte) 89, 70);
                        encryptedStrings[30] = StringCrate.restore("", (byte) 89, 69);
                        encryptedStrings[31] = StringBarrel.unwrap("", (byte) 89, 70);
                        encryptedStrings[32] = StringSafe.unmask("", (byte) 89, 66);
                        encryptedStrings[33] = StringDepot.reveal("", (byte) 89, 68);
                        encryptedStrings[34] = StringShelf.restore("", (byte) 89, 69);
                        encryptedStrings[35] = StringDepot.unscramble("", (byte) 89, 67);
                        encryptedStrings[36] = StringCrib.reveal("", (byte) 89, 68);
                        encryptedStrings[37] = StringHold.restore("", (byte) 89, 69);
                        encryptedStrings[38] = StringLocker.unwrap("", (byte) 89, 70);
                        encryptedStrings[39] = StringCask.decode("", (byte) 89, 65);
                        encryptedStrings[40] = StringVault.unscramble("", (byte) 89, 67);
                        encryptedStrings[41] = StringBarrel.reveal("", (byte) 89, 68);
                        encryptedStrings[42] = StringRepository.decode("", (byte) 89, 65);
                        encryptedStrings[43] = StringCellar.reveal("", (byte) 89, 68);
                        encryptedStrings[44] = StringLedger.decode("", (byte) 89, 65);
                        encryptedStrings[45] = StringCrib.decode("", (byte) 89, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCask.reveal("", (byte) 89, 68);
                        encryptedStrings[1] = StringDepot.decode("", (byte) 89, 65);
                        encryptedStrings[2] = StringBarrel.unwrap("", (byte) 89, 70);
                        encryptedStrings[3] = StringSilo.decode("", (byte) 89, 65);
                        encryptedStrings[4] = StringVault.reveal("", (byte) 89, 68);
                        encryptedStrings[5] = StringDepot.unwrap("", (byte) 89, 70);
                        encryptedStrings[6] = StringShelf.reveal("", (byte) 89, 68);
                        encryptedStrings[7] = StringLedger.reveal("", (byte) 89, 68);
                        encryptedStrings[8] = StringBank.decode("", (byte) 89, 65);
                        encryptedStrings[9] = StringRack.decode("", (byte) 89, 65);
                        encryptedStrings[10] = StringDepot.restore("", (byte) 89, 69);
                        encryptedStrings[11] = StringCask.unmask("", (byte) 89, 66);
                        encryptedStrings[12] = StringBox.unwrap("", (byte) 89, 70);
                        encryptedStrings[13] = StringChest.unwrap("", (byte) 89, 70);
                        encryptedStrings[14] = StringDepot.unmask("", (byte) 89, 66);
                        encryptedStrings[15] = StringRack.unwrap("", (byte) 89, 70);
                        encryptedStrings[16] = StringSafe.unwrap("", (byte) 89, 70);
                        encryptedStrings[17] = StringHoard.unmask("", (byte) 89, 66);
                        encryptedStrings[18] = StringBin.reveal("", (byte) 89, 68);
                        encryptedStrings[19] = StringCrib.unscramble("", (byte) 89, 67);
                        encryptedStrings[20] = StringHoard.restore("", (byte) 89, 69);
                        encryptedStrings[21] = StringRack.decode("", (byte) 89, 65);
                        encryptedStrings[22] = StringTrunk.decode("", (byte) 89, 65);
                        encryptedStrings[23] = StringCrate.decode("", (byte) 89, 65);
                        encryptedStrings[24] = StringArchive.unmask("", (byte) 89, 66);
                        encryptedStrings[25] = StringCask.restore("", (byte) 89, 69);
                        encryptedStrings[26] = StringCabinet.decode("", (byte) 89, 65);
                        encryptedStrings[27] = StringCache.decode("", (byte) 89, 65);
                        encryptedStrings[28] = StringStore.unwrap("", (byte) 89, 70);
                        encryptedStrings[29] = StringCask.restore("", (byte) 89, 69);
                        encryptedStrings[30] = StringBank.unmask("", (byte) 89, 66);
                        encryptedStrings[31] = StringArchive.unmask("", (byte) 89, 66);
                        encryptedStrings[32] = StringSilo.decode("", (byte) 89, 65);
                        encryptedStrings[33] = StringPouch.unmask("", (byte) 89, 66);
                        encryptedStrings[34] = StringHold.restore("", (byte) 89, 69);
                        encryptedStrings[35] = StringBox.unscramble("", (byte) 89, 67);
                        encryptedStrings[36] = StringCask.unmask("", (byte) 89, 66);
                        encryptedStrings[37] = StringSilo.decode("", (byte) 89, 65);
                        encryptedStrings[38] = StringRepository.unmask("", (byte) 89, 66);
                        encryptedStrings[39] = StringRepository.reveal("", (byte) 89, 68);
                        encryptedStrings[40] = StringRack.reveal("", (byte) 89, 68);
                        encryptedStrings[41] = StringArchive.unmask("", (byte) 89, 66);
                        encryptedStrings[42] = StringBin.unscramble("", (byte) 89, 67);
                        encryptedStrings[43] = StringChest.unmask("", (byte) 89, 66);
                        encryptedStrings[44] = StringCask.unmask("", (byte) 89, 66);
                        encryptedStrings[45] = StringCase.unmask("", (byte) 89, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDepot.unmask("", (byte) 89, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringBin.restore("", (byte) 89, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow declares RuntimeException as its return type only so the throw statement
            // compiles. It never returns, and the original Throwable propagates with its type
            // intact.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; found by name "a" from bootstrap
    private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key argument is XORed with 0x2c and then with the constant initStrings uses. XOR is
        // associative, so this is the same as one XOR with their combination, and the bytes split
        // below come from the result.
        key ^= 0x2cL;
        key ^= 0x5e186c0f326f6401L;
        // After the first success, the cached string is returned without building a cipher.
        // Because the cache is checked before the key is used, a later call with the same id
        // returns the cached text whatever key it passes.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory is reported as a RuntimeException
                // whose message comes from a helper call.
                throw new RuntimeException(StringDepot.reveal("", (byte) 31, 68));
            }

            // Uses the same byte split as initStrings: byte i of the 64-bit key, counting from the
            // most significant, goes to keyBytes[i].
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE. A fresh cipher is created and initialised on every
            // cache miss, so no cipher state carries over between ids.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted with doFinal and read as UTF-8. A
            // malformed slot throws IllegalArgumentException from the decoder, or
            // BadPaddingException or IllegalBlockSizeException from doFinal. Either way the cache
            // slot stays null, so the next call tries again.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }

        // Returns the cached string, the same instance for every later call with this id.
        return decryptedStrings[id];
    }

    /**
     * Builds the call site that the callSite methods invoke. It finds a static method of this
     * class from a name and a descriptor produced at run time and adapts it with asType to the
     * requested type. That type must be (int, long) String for the later invokeExact calls to
     * succeed, and the adapted handle is wrapped in a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The descriptor is parsed with this class's loader, so every class it names must be
            // visible to that loader, or fromMethodDescriptorString throws
            // TypeNotPresentException.
            return new MutableCallSite(lookup.findStatic(ChannelJsonCodec.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringRepository.restore("", (byte) 99, 69), ChannelJsonCodec.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A lookup or type failure is wrapped in a RuntimeException whose message joins helper
            // text with the requested name and type, and the original is kept as its cause.
            throw new RuntimeException(StringCellar.unwrap("", (byte) 99, 70) + name + StringCoffer.decode("", (byte) 99, 65) + type.toString(), e);
        }
    }

    /**
     * Returns the string for a given slot index and key part. On first use it links a call site
     * through bootstrapHandle and stores it in cell 0; after that, every call invokes the site's
     * target with the two arguments. parseChannel uses it to read each item's key.
     */
    private static String callSite0(int id, long key) {
        // A null cell means the site is not linked yet. keep stores only if the cell is still
        // null, so when threads race, the first stored link wins and every thread uses it.
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // site invokes the bootstrap handle with this class's lookup, a name and
                // decryptType. It then checks that the result is a CallSite whose target has
                // exactly that type.
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached as well, so later calls rethrow the same error from get
                // instead of trying to link again.
                cached = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type to match the target exactly. The int and
            // long arguments and the String cast give (int, long) String, which site has already
            // verified.
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target throws, checked or not, without wrapping it, so
            // a's checked exceptions reach parseChannel's callers as they are.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 the handle that every callSite method links through. The lookup searches
     * this class for a static method of type (Lookup, String, MethodType) Object, the signature
     * bootstrap has.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                // Looked up once per class and shared. Without this cache, every first call of
                // each callSite method would repeat the reflective search.
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelJsonCodec.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns reflective exceptions into the matching LinkageError before
                // caching, so get can rethrow them as unchecked errors.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }

        // get throws the cached error if the lookup failed, and otherwise returns the handle. So a
        // failed lookup breaks every later callSite link in the same way.
        return (MethodHandle)cached.get();
    }

    /**
     * The (Lookup, String, MethodType) -> Object type used to find the bootstrap method; its
     * parameter order matches the arguments site passes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * The (int, long) -> String type. It matches a's parameters and the invokeExact calls in every
     * callSite method, and site compares each linked target against it.
     */
    private static MethodType decryptType() {
        Class<?>[] types = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Links and invokes the same way as callSite0 but caches in cell 2, since cell 1 holds the
     * bootstrap handle; from here on, callSiteN uses cell N + 1. parseChannel uses it for the name
     * compared in the case that selects spyFormatBranch.
     */
    private static String callSite1(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 3. parseChannel uses it for the name compared in the hash case that selects
     * delayMessageBranch.
     */
    private static String callSite2(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 4. parseChannel uses it for the name compared in the hash case that selects
     * formatBranch.
     */
    private static String callSite3(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 5. parseChannel uses it for the name compared in the hash case that selects
     * proxyChannelBranch, with a key part built by XOR.
     */
    private static String callSite4(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 6. parseChannel uses it for the name compared in the hash case that selects
     * minBalanceBranch.
     */
    private static String callSite5(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 7. parseChannel uses it for the name compared in the hash case that selects
     * messageCostBranch.
     */
    private static String callSite6(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 8. parseChannel uses it for the name compared in the hash case that selects
     * highlightBranch.
     */
    private static String callSite7(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 9. parseChannel uses it for the name compared in the hash case that selects
     * permissionBranch.
     */
    private static String callSite8(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 10. parseChannel uses it for the name compared in the hash case that selects
     * nameBranch; its index argument is ANDed with -1 and so unchanged.
     */
    private static String callSite9(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(10, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 11. parseChannel uses it for the name compared in the hash case that selects
     * mentionableBranch.
     */
    private static String callSite10(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(11, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 12. parseChannel uses it for the name compared in the hash case that selects
     * proxyServersBranch.
     */
    private static String callSite11(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(12, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 13. parseChannel uses it for the name compared in the hash case that selects
     * distanceBranch.
     */
    private static String callSite12(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(13, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 14. parseChannel uses it for the name compared in the hash case that selects
     * commandBranch.
     */
    private static String callSite13(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(14, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 15. parseChannel uses it for the name compared in the hash case that selects
     * showMessageCostBranch.
     */
    private static String callSite14(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(15, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 16. parseChannel uses it for the name compared in the hash case that selects
     * loggableBranch, the last of the fifteen key cases.
     */
    private static String callSite15(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(16, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 17. parseChannel uses it for the field read by getString in case 0 before calling
     * setName.
     */
    private static String callSite16(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(17, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 18. Supplies the field that case 1 reads for setCommand. Each value field has its own
     * site, so a missing one fails only when its branch runs.
     */
    private static String callSite17(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(18);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(18, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 19. Supplies the field that case 2 reads with getString for setFormat.
     */
    private static String callSite18(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(19);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(19, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 20. Supplies the field that case 3 reads for setSpyFormat, with a key part XORed from
     * two fields.
     */
    private static String callSite19(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(20);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(20, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 21. Supplies the field that case 4 reads for setPermission.
     */
    private static String callSite20(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(21);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(21, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 22. Supplies the field that case 5 reads with getDouble for setDistance.
     */
    private static String callSite21(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(22);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(22, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 23. Supplies the field that case 6 reads with getDouble for setMinBalance.
     */
    private static String callSite22(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(23);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(23, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 24. Supplies the field that case 7 reads for setMessageCost; its index argument is
     * ANDed with -1 and so unchanged.
     */
    private static String callSite23(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(24);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(24, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 25. Supplies the field that case 8 reads with getDouble for setDelayMessage.
     */
    private static String callSite24(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(25);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(25, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 26. Supplies the field that case 9 reads with getBoolean for setShowMessageCost.
     */
    private static String callSite25(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(26);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(26, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 27. Supplies the field that case 10 reads with getBoolean for setProxyChannel.
     */
    private static String callSite26(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(27);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(27, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 28. Supplies the field holding the nested server array that case 11 copies into
     * setProxyServers.
     */
    private static String callSite27(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(28);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(28, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 29. Supplies the field that case 12 reads with getBoolean for setMentionable.
     */
    private static String callSite28(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(29);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(29, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 30. Supplies the field that case 13 reads with getBoolean for setHighlight.
     */
    private static String callSite29(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(30);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(30, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 31. Supplies the field that case 14 reads with getBoolean for setLoggable, the last
     * value field parseChannel uses.
     */
    private static String callSite30(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(31);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(31, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 32. toJsonArray uses it for the entry written from getName, the first entry in every
     * output array.
     */
    private static String callSite31(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(32);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(32, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 33. toJsonArray uses it for the entry written from getCommand.
     */
    private static String callSite32(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(33);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(33, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 34. toJsonArray uses it for the entry written from getFormat.
     */
    private static String callSite33(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(34);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(34, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 35. toJsonArray uses it for the entry written from getSpyFormat.
     */
    private static String callSite34(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(35);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(35, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 36. toJsonArray uses it for the entry written from getPermission.
     */
    private static String callSite35(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(36);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(36, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 37. toJsonArray uses it for the entry written from getDistance.
     */
    private static String callSite36(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(37);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(37, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 38. toJsonArray uses it for the entry written from getMinBalance.
     */
    private static String callSite37(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(38);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(38, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 39. toJsonArray uses it for the entry written from getMessageCost.
     */
    private static String callSite38(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(39);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(39, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 40. toJsonArray uses it for the entry written from getDelayMessage.
     */
    private static String callSite39(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(40);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(40, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 41. toJsonArray uses it for the entry written from isShowMessageCost.
     */
    private static String callSite40(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(41);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(41, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 42. toJsonArray uses it for the entry written from isProxyChannel.
     */
    private static String callSite41(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(42);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(42, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 43. Used only when the channel has at least one proxy server, so it may stay unlinked
     * for the life of the class.
     */
    private static String callSite42(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(43);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(43, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(43, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 44. toJsonArray uses it for the entry written from isMentionable.
     */
    private static String callSite43(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(44);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(44, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 45. toJsonArray uses it for the entry written from isHighlight.
     */
    private static String callSite44(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(45);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(45, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 46, the last index of the 47-cell table. toJsonArray uses it for the entry written from
     * isLoggable.
     */
    private static String callSite45(int id, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(46);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(46, null, error);
            }
        }

        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call, so the compiler accepts a checked Throwable
     * here. The cast is erased, and the original object is thrown as it is.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Holds one linked value or its linkage error per cell. cells is the shared table, indexed by
     * the fixed numbers that bootstrapHandle and the callSite methods pass.
     */
    private static final class CallSiteCache {
        /**
         * 47 cells: index 0 for callSite0, 1 for the bootstrap handle, and 2 to 46 for callSite1
         * through callSite45. Any higher index would throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(47);
        /**
         * Exactly one of value and error is set in each entry, because every shown call passes
         * either a result and null or null and an error.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means each cell is written at most once. The second read returns
         * the cell's current entry, so a caller that lost a race gets the winner's entry rather
         * than its own.
         */
        static CallSiteCache keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }

        /**
         * Throws the stored error on every call if linking failed, so a failed cell stays failed
         * for as long as the class is loaded.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Invokes a bootstrap handle with the given arguments and checks the result: it must be a
         * CallSite, and its target type must equal arguments[2], the requested MethodType.
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object site = handle.invokeWithArguments(arguments);
                // ClassCastException and WrongMethodTypeException are not Errors, so the catch
                // below wraps them in BootstrapMethodError.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // Checking the type here lets invokeExact in the callers rely on an exact match,
                // so a mismatched target fails at link time rather than at every call.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes a handle and passes its result through an identity handle for the class in
         * arguments[2], so the invoke converts the result to that class before returning it.
         */
        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                // The handle must take a Lookup first and at least one more parameter; anything
                // else is rejected with a BootstrapMethodError before it is invoked.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. If its cause already is one, that cause
         * is returned; otherwise the error is chosen by the exception's type.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // Returning the existing LinkageError cause keeps the original error object, so no new
            // wrapper is created for it.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }

            // Starts with IncompatibleClassChangeError as the fallback. The checks below replace
            // it for IllegalAccessException, NoSuchMethodException and NoSuchFieldException, and
            // keep the message in each case.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the exception's own cause when it has one, otherwise the
            // exception itself, so the original detail stays reachable.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The same erased-cast rethrow as the outer rethrow, used by every callSite method so that
         * exceptions from the target escape without wrapping; it never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
