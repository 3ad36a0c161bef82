/*
 * Fills in chat formatting for public channel messages and private messages. It sets named tags on
 * the event and rebuilds configured message fragments with hover text and a suggested command. A
 * static initializer first builds an index table. It then splits this class's source file name
 * into encrypted parts and turns those parts, plus other decoder output, into the tag names and
 * pattern strings kept in ConstantPool's shared static arrays. Each handler reads those arrays and
 * takes a three-string entry for each fragment key from BungeeSupport. It substitutes channel,
 * player, time and message values into the entry and stores the result back on the event under the
 * same key.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.Map;
import java.util.Optional;

import org.bukkit.entity.Player;

import static com.prisarel.chat.ConstantPool.decryptString;
import static com.prisarel.chat.ConstantPool.defaultTag;
import static com.prisarel.chat.ConstantPool.indexConstants;
import static com.prisarel.chat.ConstantPool.nameParts;
import static com.prisarel.chat.ConstantPool.tagStrings;
import static com.prisarel.chat.ConstantPool.unscrambleString;

/**
 * The handlers keep no instance state. Everything they look up lives in ConstantPool statics that
 * the static block fills once, when the class is initialised, before either handler can run.
 */
public class ChatFormatListener implements LegacyMessageListener {

    private static int[] offsets;
    private static String[] keys;
    private static String marker;
    private static String[] tokens;
    static {
        // The order of these steps is required. loadSourceParts reads indexConstants, initStrings
        // reads nameParts and indexConstants, and defaultTag reads tagStrings. An exception in any
        // step surfaces as ExceptionInInitializerError and leaves the class unusable.
        initIndices();
        loadSourceParts();
        initStrings();
        // indexConstants[42] is 0xB2 ^ 0x98 = 42, which is the last slot initStrings fills, so
        // defaultTag reuses that final decoded string.
        defaultTag = tagStrings[indexConstants[42]];
    }

    // The encrypted string parts are carried in the source file name of this class.
    private static void loadSourceParts() {
        // The file name comes from frame indexConstants[0] of a fresh exception's stack trace.
        // StackTraceElement.getFileName returns null when the class has no source file attribute,
        // and the substring calls below would then throw NullPointerException.
        String fileName = new Exception().getStackTrace()[indexConstants[0]].getFileName();
        // The span starts after the first match of one decoded marker, moved forward by
        // indexConstants[1], and ends at the last match of a second marker. It is then split on a
        // third decoded separator. A missing marker yields -1, and substring throws if the
        // resulting bounds are negative or out of order.
        nameParts = fileName.substring(
                fileName.indexOf(StringDecoder13.decodeShift949("", (byte) 0x23, 68)) + indexConstants[1],
                fileName.lastIndexOf(PackedStringDecoder.decodeMidAlt("", (byte) 0x23, 68))).split(StringDecoder7.decodeWideAlt("", (byte) 0x23, 70));
    }

    /**
     * Fills the 62-slot table that the rest of the class uses in place of literal indices. Most
     * slots are constant XOR expressions that give the slot's own number, for example 0x83 ^ 0x87
     * = 4 and 0x71 ^ 0x74 = 5. A few slots instead fold in the length of a decoder result, so
     * their value is only known once that decoder runs.
     */
    private static void initIndices() {
        indexConstants = new int[62];
        // Slot 0 masks a constant with a value built from a negated decoded length, so it cannot
        // be read off the source. It selects the stack frame, the substring start index and the
        // first element of every configuration entry.
        indexConstants[0] = (0xB5 ^ 0xA0 ^ (0x7D ^ 0x77)) & (0x1C ^ 0x23 ^ (0x96 ^ 0xB6) ^ (
                -ByteStringDecoder.decodeHead("", (byte) 0x3A, 67).length()));
        indexConstants[1] = LegacyStringDecoder.decodeMidAlt("", (byte) 0x3A, 68).length();
        indexConstants[2] = StringDecoder5.decodeShift127("", (byte) 0x3A, 67).length();
        indexConstants[3] = LegacyStringDecoder6.decodeShift949("", (byte) 0x3A, 68).length();
        indexConstants[4] = 0x83 ^ 0x87;
        indexConstants[5] = 0x71 ^ 0x74;
        indexConstants[6] = 3 ^ 0x57 ^ (0xCE ^ 0x9C);
        indexConstants[7] = 0xC2 ^ 0xC5;
        indexConstants[8] = (0x7E ^ 0x75) ^ LegacyStringDecoder6.decodeShiftCjk1212("", (byte) 0x3A, 71).length();
        indexConstants[9] = 0x64 ^ 0x6D;
        indexConstants[10] = 0x7A ^ 0x70;
        indexConstants[11] = 0x76 ^ 0x7D;
        indexConstants[12] = 0x90 ^ 0x9C;
        indexConstants[13] = 0x30 ^ 0x3D;
        indexConstants[14] = 0x6E ^ 0x60;
        indexConstants[15] = 0x16 ^ 0x19;
        // In these mixed expressions the additions bind tighter than ^. Here 72 + 106 - 125 + 123
        // = 176 and 10 + 75 - 65 + 140 = 160, and 176 ^ 160 = 16.
        indexConstants[16] = 72 + 106 - 125 + 123 ^ 10 + 75 - 0x41 + 140;
        indexConstants[17] = 0x2D ^ 0x7B ^ (8 ^ 0x4F);
        indexConstants[18] = 1 ^ 0x13;
        indexConstants[19] = 58 + 120 - 133 + 134 ^ 52 + 91 - 106 + 123;
        indexConstants[20] = 140 + 42 - 34 + 24 ^ 112 + 39 - 89 + 122;
        // 0xB4 ^ 0xB3 is 7 and 0x5D ^ 0x4F is 18, so the slot holds 7 ^ 18 = 21.
        indexConstants[21] = 0xB4 ^ 0xB3 ^ (0x5D ^ 0x4F);
        indexConstants[22] = 123 + 28 - 69 + 86 ^ 93 + 55 - -2 + 40;
        indexConstants[23] = 0x95 ^ 0x82;
        indexConstants[24] = 0x44 ^ 0x5C;
        indexConstants[25] = 0x80 ^ 0x99;
        indexConstants[26] = 106 + 163 - 127 + 42 ^ 99 + 111 - 195 + 147;
        indexConstants[27] = 0x88 ^ 0xAE ^ (0xB5 ^ 0x88);
        indexConstants[28] = 0x7A ^ 0x6B ^ (0x9A ^ 0x97);
        indexConstants[29] = 0x2F ^ 0x32;
        indexConstants[30] = 0x43 ^ 0x5D;
        indexConstants[31] = 0x1D ^ 0x02;
        indexConstants[32] = 0x55 ^ 0x13 ^ (0x57 ^ 0x31);
        indexConstants[33] = 125 + 29 - 89 + 99 ^ 76 + 79 - 23 + 1;
        indexConstants[34] = 0x3C ^ 0x1E;
        indexConstants[35] = 0x66 ^ 0x45;
        indexConstants[36] = 0x74 ^ 0x50;
        indexConstants[37] = 0x53 ^ 0x1E ^ (0x2A ^ 0x42);
        indexConstants[38] = 0x3D ^ 0x1B;
        indexConstants[39] = 84 + 16 - -40 + 6 ^ 146 + 118 - 260 + 177;
        indexConstants[40] = 161 + 85 - 82 + 8 ^ 39 + 89 - 57 + 61;
        indexConstants[41] = 0x80 ^ 0xA9;
        indexConstants[42] = 0xB2 ^ 0x98;
        indexConstants[43] = 0x59 ^ 0x72;
        indexConstants[44] = -StringDecoder15.decodeMid("", (byte) 0x3A, 69).length();
        indexConstants[45] = 0x41 ^ 0x05;
        indexConstants[46] = 69 + 10 - -82 + 5 ^ 37 + 52 - 52 + 110;
        indexConstants[47] = 0x7B ^ 0x7C ^ (0x6D ^ 0x27);
        indexConstants[48] = 0x5A ^ 0x09;
        indexConstants[49] = 0x7D ^ 0x04 ^ (0x6E ^ 0x52);
        indexConstants[50] = 0xAC ^ 0xC5;
        indexConstants[51] = 0x7D ^ 0x66 ^ (0xC2 ^ 0xAE);
        indexConstants[52] = 0x0B ^ 0x37 ^ (0x22 ^ 0x78);
        indexConstants[53] = 0x00 ^ 0x7A ^ (0x4C ^ 0x45);
        indexConstants[54] = (0xC7 ^ 0xAC) ^ StringDecoder18.decodeUnshiftChars127("", (byte) 0x3A, 67).length();
        indexConstants[55] = 0x7C ^ 0x2A ^ (0x69 ^ 0x53);
        indexConstants[56] = 0x6D ^ 0x2F;
        indexConstants[57] = 178 + 204 - 279 + 115 ^ 139 + 180 - 264 + 126;
        indexConstants[58] = 0x55 ^ 0x1D ^ (0x43 ^ 0x39);
        indexConstants[59] = 0x34 ^ 0x0D;
        indexConstants[60] = 0x97 ^ 0xA0;
        indexConstants[61] = 60 + 41 - 98 + 135 ^ 157 + 124 - 101 + 2;
    }

    /**
     * Turns the encrypted material into the strings the handlers use as tag names, placeholder
     * patterns and replacement text. Each entry uses either decryptString or unscrambleString with
     * its own long key. Routine, key and inputs belong together, so moving an input to another
     * slot changes the resulting string.
     */
    private static void initStrings() {
        // indexConstants[43] is 0x59 ^ 0x72 = 43, one past the highest slot written below, so the
        // array size must change whenever an assignment is added.
        tagStrings = new String[indexConstants[43]];

        // The assignments to slots indexConstants[0] through [15] read nameParts in consecutive
        // pairs, [0] with [1] up to [30] with [31]. Since indexConstants[31] is 0x1D ^ 0x02 = 31,
        // the file name must split into at least 32 parts or this throws
        // ArrayIndexOutOfBoundsException.
        tagStrings[indexConstants[0]] = decryptString(nameParts[indexConstants[0]], nameParts[indexConstants[1]], 5653582166637498254L);
        tagStrings[indexConstants[1]] = decryptString(nameParts[indexConstants[2]], nameParts[indexConstants[3]], 8616373758861443558L);
        tagStrings[indexConstants[2]] = unscrambleString(nameParts[indexConstants[4]], nameParts[indexConstants[5]], -2598048396923092032L);
        tagStrings[indexConstants[3]] = decryptString(nameParts[indexConstants[6]], nameParts[indexConstants[7]], 4087616215044134253L);
        tagStrings[indexConstants[4]] = unscrambleString(nameParts[indexConstants[8]], nameParts[indexConstants[9]], 6965914655847180438L);
        tagStrings[indexConstants[5]] = unscrambleString(nameParts[indexConstants[10]], nameParts[indexConstants[11]], 4471986212400469036L);
        tagStrings[indexConstants[6]] = unscrambleString(nameParts[indexConstants[12]], nameParts[indexConstants[13]], 2190072775167146282L);
        tagStrings[indexConstants[7]] = decryptString(nameParts[indexConstants[14]], nameParts[indexConstants[15]], -5582910800471025221L);
        tagStrings[indexConstants[8]] = unscrambleString(nameParts[indexConstants[16]], nameParts[indexConstants[17]], -2346840375701646651L);
        tagStrings[indexConstants[9]] = unscrambleString(nameParts[indexConstants[18]], nameParts[indexConstants[19]], 4526578800581227434L);
        tagStrings[indexConstants[10]] = unscrambleString(nameParts[indexConstants[20]], nameParts[indexConstants[21]], 7000234107897230361L);
        tagStrings[indexConstants[11]] = decryptString(nameParts[indexConstants[22]], nameParts[indexConstants[23]], -8348890500674169321L);
        tagStrings[indexConstants[12]] = decryptString(nameParts[indexConstants[24]], nameParts[indexConstants[25]], -483705385004787867L);
        tagStrings[indexConstants[13]] = unscrambleString(nameParts[indexConstants[26]], nameParts[indexConstants[27]], -5749339733720727302L);
        tagStrings[indexConstants[14]] = unscrambleString(nameParts[indexConstants[28]], nameParts[indexConstants[29]], -9189090172164748356L);
        tagStrings[indexConstants[15]] = unscrambleString(nameParts[indexConstants[30]], nameParts[indexConstants[31]], 4422516064481921826L);
        // From here on, both inputs come from decoder calls with fixed arguments instead of
        // nameParts. The same call can feed more than one slot, as StringDecoder82.decodeHighAlt
        // does for slots 20 and 22.
        tagStrings[indexConstants[16]] = decryptString(OldStringDecoder.decodeOffset949B("", (byte) 0x5D, 69),
                StringDecoderE.unshiftBy1212("", (byte) 0x5D, 71), -8671076299225000751L);
        tagStrings[indexConstants[17]] = unscrambleString(TextDecoder.shiftBackSmall("", (byte) 0x5D, 65),
                StringDecoder11.decodeShift127("", (byte) 0x5D, 65), -3117774770802199299L);
        tagStrings[indexConstants[18]] = unscrambleString(StringDecoder11.decodeShiftIndexed949("", (byte) 0x5D, 69),
                TextDecoder.shiftBackSmall("", (byte) 0x5D, 65), -2035252122598278008L);
        tagStrings[indexConstants[19]] = decryptString(StringDecoder14.decodeUnshiftChars127("", (byte) 0x5D, 67),
                StringDecoder15.decodeAscii("", (byte) 0x5D, 67), -8466040735185241395L);
        tagStrings[indexConstants[20]] = decryptString(StringDecoder82.decodeHighAlt("", (byte) 0x5D, 70),
                AltStringDecoder.decodeAsciiAlt("", (byte) 0x5D, 65), -9067720021811010805L);
        tagStrings[indexConstants[21]] = decryptString(StringDecoder5.decodeShift1212("", (byte) 0x5D, 71),
                StringDecoder16.decodeShift127("", (byte) 0x5D, 67), -3480952847941886951L);
        tagStrings[indexConstants[22]] = unscrambleString(LegacyChatStringDecoder.decodeShift949Alt("", (byte) 0x5D, 69),
                StringDecoder82.decodeHighAlt("", (byte) 0x5D, 70), 6443110442981425484L);
        tagStrings[indexConstants[23]] = decryptString(TextDecoder.shiftBack949("", (byte) 0x5D, 69),
                StringDecoder13.decodeShiftLow("", (byte) 0x5D, 67), 4140619331781686953L);
        tagStrings[indexConstants[24]] = decryptString(AltStringDecoder.decodeAsciiAlt("", (byte) 0x5D, 65),
                StringDecoder12.decodeByOffset1212("", (byte) 0x5D, 71), 5364073866980110921L);
        tagStrings[indexConstants[25]] = decryptString(LegacyStringDecoder3.decodeShift949Alt("", (byte) 0x5D, 69),
                StringDecoder13.decodeShiftMid("", (byte) 0x5D, 69), 5467749838805606566L);
        tagStrings[indexConstants[26]] = unscrambleString(StringDecoder82.decodeHigh("", (byte) 0x5D, 71),
                StringDecoder17.decodeShift1212Alt("", (byte) 0x5D, 71), 8034609439433192809L);
        tagStrings[indexConstants[27]] = decryptString(StringDecoder16.decodeShift949Alt("", (byte) 0x5D, 68),
                LegacyStringDecoder.decodeHigh("", (byte) 0x5D, 70), 663725055732519091L);
        tagStrings[indexConstants[28]] = unscrambleString(StringDecoder15.decodeHighAlt("", (byte) 0x5D, 71),
                StringDecoder16.decodeShift1212("", (byte) 0x5D, 71), 6196367211593690152L);
        tagStrings[indexConstants[29]] = decryptString(StringShiftDecoder.decodeShiftMinus949("", (byte) 0x5D, 68),
                StringDecoder18.decodeUnshiftCharsAlt949("", (byte) 0x5D, 69), -6285582855193472343L);
        tagStrings[indexConstants[30]] = decryptString(TextDecoder.shiftBackLargeAlt("", (byte) 0x5D, 71),
                StringDecoder5.decodeShift1212("", (byte) 0x5D, 71), -2387527909144378418L);
        tagStrings[indexConstants[31]] = decryptString(StringCipher9.decodeOffset1212Alt("", (byte) 0x5D, 70),
                StringDecoder18.decodeUnshiftChars127("", (byte) 0x5D, 67), -1262094920859792177L);
        tagStrings[indexConstants[32]] = unscrambleString(OldStringDecoder.decodeOffset127A("", (byte) 0x5D, 65),
                StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 0x5D, 67), 4852642203749717455L);
        tagStrings[indexConstants[33]] = unscrambleString(StringDecoder12.decodeByOffset127("", (byte) 0x5D, 65),
                CharStringDecoder.decodeSpan("", (byte) 0x5D, 68), -8383336466568446715L);
        tagStrings[indexConstants[34]] = unscrambleString(StringDecoder18.decodeUnshiftCharsAlt1212("", (byte) 0x5D, 71),
                TextDecoder.shiftBackSmall("", (byte) 0x5D, 65), 4207610462957510708L);
        tagStrings[indexConstants[35]] = unscrambleString(StringDecoderB.decodeSlice("", (byte) 0x5D, 69),
                CharStringDecoder.decodeRun("", (byte) 0x5D, 70), -3228007380595610227L);
        tagStrings[indexConstants[36]] = unscrambleString(StringDecoderA.decodeSegment("", (byte) 0x5D, 69),
                StringDecoder5.decodeShift1212Alt("", (byte) 0x5D, 70), 736112017800702707L);
        tagStrings[indexConstants[37]] = decryptString(StringDecoder15.decodeMidAlt("", (byte) 0x5D, 68),
                StringDecoderE.unshiftBy949Alt("", (byte) 0x5D, 69), -8585175995820660870L);
        tagStrings[indexConstants[38]] = unscrambleString(StringDecoder82.decodeAlt("", (byte) 0x5D, 68),
                StringDecoder11.decodeShift127("", (byte) 0x5D, 65), 7519414788416012631L);
        tagStrings[indexConstants[39]] = unscrambleString(StringDecoder15.decodeAscii("", (byte) 0x5D, 67),
                StringDecoder12.decodeByOffset127Alt("", (byte) 0x5D, 67), -5170094268183605728L);
        tagStrings[indexConstants[40]] = decryptString(StringDecoderB.decodeSliceWide("", (byte) 0x5D, 71),
                LegacyStringDecoder6.decodeShift949("", (byte) 0x5D, 68), 8565863157444220840L);
        tagStrings[indexConstants[41]] = unscrambleString(StringDecoder15.decodeHigh("", (byte) 0x5D, 70),
                StringDecoder18.decodeUnshiftCharsAlt127("", (byte) 0x5D, 65), 222738827305001076L);
        tagStrings[indexConstants[42]] = unscrambleString(StringCipher9.decodeOffset949("", (byte) 0x5D, 69),
                StringCipher9.decodeOffset1212Alt("", (byte) 0x5D, 70), 8379274421027859808L);
        // Clearing nameParts drops the split file-name parts once every slot is built. Any later
        // code that reads nameParts would find null unless loadSourceParts runs again.
        nameParts = null;
    }

    /**
     * Runs for a channel message. It publishes the channel command, the sender's name and the raw
     * message as tags, then rewrites each configured fragment that is present on the event, in the
     * order BungeeSupport yields its entries.
     */
    @Override
    public void handlePublicMessage(PublicMessageEvent event, LegacyChat LegacyChat) {
        Player player = event.getSender();
        LegacyChannel channel = event.getChannel();
        String channelName = channel.getName();
        String channelCommand = channel.getCommand();
        // A channel without its own command falls back to the part of its name between
        // indexConstants[0] and [1]. A name shorter than that end index makes substring throw.
        if (channelCommand == null)
            channelCommand = channelName.substring(indexConstants[0], indexConstants[1]);
        // The command is published twice under two tag names: lowercased and as configured.
        event.setTag(tagStrings[indexConstants[0]], channelCommand.toLowerCase());
        event.setTag(tagStrings[indexConstants[1]], channelCommand);
        event.setTag(tagStrings[indexConstants[2]], player.getName());
        String msg = event.getMessage();
        event.setTag(tagStrings[indexConstants[3]], msg);
        // The timestamp is built once before the loop, so every entry of this message gets
        // identical date and time text.
        LegacyStopwatch sw = new LegacyStopwatch();
        String extTime = sw.dateString() + tagStrings[indexConstants[4]] + sw.timeString();
        for (Map.Entry<String, String[]> entry : BungeeSupport.getPublicEntries()) {
            String key = entry.getKey();
            Optional<MessageFragment> optionalFragment = event.getFragment(key);
            if (!optionalFragment.isPresent()) {
                // When the event has no fragment for this key, this test decides between returning
                // from the method, which skips every remaining entry, and moving on to the next
                // entry.
                if (((0 + 74 - -51 + 10 ^ 82 + 13 - 35 + 111) & (72 + 82 - 100 + 88 ^ 131 + 109 - 198 + 120
                        ^ -StringDecoder17.decodeShift127("", (byte) 0x06, 65).length())) > 0) {
                    return;
                }
                continue;
            }
            // Each entry value holds the fragment text, the hover text and the suggested command
            // at indexConstants[0], [1] and [2]. An array shorter than that throws
            // ArrayIndexOutOfBoundsException.
            String[] strings = entry.getValue();
            String originalString = strings[indexConstants[0]];
            String prefixString = strings[indexConstants[1]];
            String suffixString = strings[indexConstants[2]];
            MessageFragment messageFragment = optionalFragment.get();
            LegacyChatEventListener translatorManager = LegacyChat.getTranslatorManager();
            // When neither hover nor command is configured, only the text is replaced, in place,
            // on the fragment's content, and no tag is set. An empty text leaves the fragment as
            // it was.
            if (prefixString.isEmpty() && suffixString.isEmpty()) {
                if (originalString.isEmpty()) {
                    continue;
                }
                originalString = translatorManager.replacePlaceholders(player, originalString);
                messageFragment.getContent().setText(originalString);
                continue;
            }
            if (!prefixString.isEmpty()) {
                // Channel name, command, lowercased command, player name and timestamp go in
                // before replacePlaceholders runs, so any placeholder text they contain is
                // expanded as well.
                prefixString = prefixString
                        .replace(tagStrings[indexConstants[5]], channelName)
                        .replace(tagStrings[indexConstants[6]], channelCommand)
                        .replace(tagStrings[indexConstants[7]], channelCommand.toLowerCase())
                        .replace(tagStrings[indexConstants[8]], player.getName())
                        .replace(tagStrings[indexConstants[9]], extTime);
                // The raw message is inserted only after replacePlaceholders, so the text the
                // player typed does not pass through placeholder expansion.
                prefixString = translatorManager.replacePlaceholders(player, prefixString)
                        .replace(tagStrings[indexConstants[10]], msg);
            }
            if (!suffixString.isEmpty()) {
                suffixString = suffixString
                        .replace(tagStrings[indexConstants[11]], channelName)
                        .replace(tagStrings[indexConstants[12]], channelCommand)
                        .replace(tagStrings[indexConstants[13]], channelCommand.toLowerCase())
                        .replace(tagStrings[indexConstants[14]], player.getName())
                        .replace(tagStrings[indexConstants[15]], extTime);
                // The suffix gets the same treatment, plus a final swap of tagStrings[17] for
                // tagStrings[18]. That swap runs after the message is inserted, so it also changes
                // matches inside the player's message.
                suffixString = translatorManager.replacePlaceholders(player, suffixString)
                        .replace(tagStrings[indexConstants[16]], msg)
                        .replace(tagStrings[indexConstants[17]], tagStrings[indexConstants[18]]);
            }
            // An empty configured text keeps the fragment's default text without expansion.
            // Otherwise the configured text is expanded for the sender.
            if (originalString.isEmpty()) {
                originalString = messageFragment.getContent().getDefaultText();
            } else {
                originalString = translatorManager.replacePlaceholders(player, originalString);
            }
            // The rebuilt value replaces the fragment under the same key, with the prepared prefix
            // as hover text and the suffix as the suggested command. setTag receives the result of
            // applyComponents.
            event.setTag(key, new FragmentValue(originalString)
                    .setHoverText(prefixString)
                    .setSuggestCommand(suffixString).applyComponents());
            // After each stored tag, the method returns if these two decoded lengths differ, which
            // ends processing of the remaining entries.
            if (StringDecoder82.decodeLow("", (byte) 0x06, 65).length()
                    != CharStringDecoder.decodeRunWide("", (byte) 0x06, 71).length()) {
                return;
            }
        }
    }

    /**
     * Private-message counterpart of the public handler. A fragment can exist separately in the
     * sender's view and in the target's view. Each view is expanded with placeholders resolved
     * against the other player, so the sender sees the target's details and the target sees the
     * sender's.
     */
    @Override
    public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat LegacyChat) {
        Player sender = event.getSender();
        Player target = event.getTarget();
        // These four tags use Type.ALL, so both views receive them. The first is set to a fixed
        // decoded string, not to event data.
        event.setTag(tagStrings[indexConstants[19]], tagStrings[indexConstants[20]], LegacyPrivateMessageEvent.Type.ALL);
        event.setTag(tagStrings[indexConstants[21]], sender.getName(), LegacyPrivateMessageEvent.Type.ALL);
        event.setTag(tagStrings[indexConstants[22]], target.getName(), LegacyPrivateMessageEvent.Type.ALL);
        String msg = event.getMessage();
        // The message tag calls getMessage again, while msg is kept for the hover and command text
        // built later.
        event.setTag(tagStrings[indexConstants[23]], event.getMessage(), LegacyPrivateMessageEvent.Type.ALL);
        LegacyStopwatch sw = new LegacyStopwatch();
        // Same timestamp layout as the public handler, built once and shared by all entries.
        String extTime = sw.dateString() + tagStrings[indexConstants[24]] + sw.timeString();
        for (Map.Entry<String, String[]> entry : BungeeSupport.getPrivateEntries()) {
            String key = entry.getKey();
            Optional<MessageFragment> senderFragment = event.getFragment(key, LegacyPrivateMessageEvent.Type.SENDER);
            Optional<MessageFragment> targetFragment = event.getFragment(key, LegacyPrivateMessageEvent.Type.TARGET);
            // An entry is skipped only when neither view has a fragment for the key. If just one
            // view has it, only that view is updated below.
            if (!senderFragment.isPresent() && !targetFragment.isPresent()) {
                continue;
            }
            String[] strings = entry.getValue();
            String originalString = strings[indexConstants[0]];
            String prefixString = strings[indexConstants[1]];
            String suffixString = strings[indexConstants[2]];
            LegacyChatEventListener translatorManager = LegacyChat.getTranslatorManager();
            // Text-only entries edit the existing fragments in place: the sender's with the
            // target's placeholders, the target's with the sender's.
            if (prefixString.isEmpty() && suffixString.isEmpty()) {
                if (originalString.isEmpty()) {
                    continue;
                }
                if (senderFragment.isPresent()) {
                    senderFragment.get().getContent().setText(translatorManager.replacePlaceholders(target, originalString));
                }
                if (targetFragment.isPresent()) {
                    targetFragment.get().getContent().setText(translatorManager.replacePlaceholders(sender, originalString));
                    // After the target's text is set, this comparison can return from the method,
                    // which bypasses the continue and every remaining entry.
                    if (((0xE1 ^ 0xB0 ^ (0xF1 ^ 0xBD)) & (0x2F ^ 0x10 ^ (0x2C ^ 0x0E)
                            ^ -OffsetStringDecoder.decode("", (byte) 0x61, 69).length()))
                            > (24 + 38 - 48 + 119 ^ 27 + 22 - 14 + 94)) {
                        return;
                    }
                }
                continue;
            }
            // Unlike in the public handler, prefix and suffix get only the shared substitutions
            // here. Placeholder expansion and the message come later, separately for each view,
            // because each view resolves against a different player.
            if (!prefixString.isEmpty()) {
                prefixString = prefixString
                        .replace(tagStrings[indexConstants[25]], tagStrings[indexConstants[26]])
                        .replace(tagStrings[indexConstants[27]], target.getName())
                        .replace(tagStrings[indexConstants[28]], sender.getName())
                        .replace(tagStrings[indexConstants[29]], extTime);
            }
            if (!suffixString.isEmpty()) {
                suffixString = suffixString
                        .replace(tagStrings[indexConstants[31]], tagStrings[indexConstants[32]])
                        .replace(tagStrings[indexConstants[33]], target.getName())
                        .replace(tagStrings[indexConstants[34]], sender.getName())
                        .replace(tagStrings[indexConstants[35]], extTime);
            }
            // For the sender view, placeholders are resolved for the target and the message is
            // inserted after expansion. The suggested command also swaps tagStrings[37] for
            // tagStrings[38].
            if (senderFragment.isPresent()) {
                MessageFragment messageFragment = senderFragment.get();
                String text;
                if (originalString.isEmpty()) {
                    text = messageFragment.getContent().getDefaultText();
                    // On the default-text path, this comparison can return before the tag is
                    // stored. That leaves the sender view, the target view and all later entries
                    // unchanged.
                    if (-ByteStringDecoder.decodeTail("", (byte) 0x61, 70).length()
                            != -LegacyStringDecoder.decodeLow("", (byte) 0x61, 67).length()) {
                        return;
                    }
                } else {
                    text = translatorManager.replacePlaceholders(target, originalString);
                }
                event.setTag(key, new FragmentValue(text)
                        .setHoverText(translatorManager.replacePlaceholders(target, prefixString)
                                .replace(tagStrings[indexConstants[30]], msg))
                        .setSuggestCommand(translatorManager.replacePlaceholders(target, suffixString)
                                .replace(tagStrings[indexConstants[36]], msg)
                                .replace(tagStrings[indexConstants[37]], tagStrings[indexConstants[38]])).applyComponents(),
                        LegacyPrivateMessageEvent.Type.SENDER);
            }
            // The target view mirrors the sender view with the players swapped and its own final
            // swap of tagStrings[39] for tagStrings[40]. Both views insert the hover message at
            // the same pattern, tagStrings[30].
            if (targetFragment.isPresent()) {
                MessageFragment messageFragment = targetFragment.get();
                String text;
                if (originalString.isEmpty()) {
                    text = messageFragment.getContent().getDefaultText();
                } else {
                    text = translatorManager.replacePlaceholders(sender, originalString);
                }
                event.setTag(key, new FragmentValue(text)
                        .setHoverText(translatorManager.replacePlaceholders(sender, prefixString)
                                .replace(tagStrings[indexConstants[30]], msg))
                        .setSuggestCommand(translatorManager.replacePlaceholders(sender, suffixString)
                                .replace(tagStrings[indexConstants[36]], msg)
                                .replace(tagStrings[indexConstants[39]], tagStrings[indexConstants[40]])).applyComponents(),
                        LegacyPrivateMessageEvent.Type.TARGET);
            }
            // Each completed entry ends with a test on a negated decoded length. A positive value
            // returns and leaves later entries unprocessed.
            if (-StringCipher9.decodeOffset127("", (byte) 0x61, 65).length() > 0) {
                return;
            }
        }
    }
}
