/*
 * Delivers a private chat message to its sender, its target and any players who have toggled
 * spying, and holds the fragment maps and format strings for each of those audiences. A static
 * initializer builds an integer table, then a string table that supplies the event name, the
 * precondition messages and the debug log text. notify times the pipeline and calls sendMessage
 * only when callEvt returns true. sendMessage builds each audience's message from that audience's
 * fragment map, so the maps must be filled before notify runs. Every accessor works through fields
 * reached by casting this to BungeePrivateMessageEvent: fragments, sender, target and timer.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.BungeePrivateMessageEvent;
import com.prisarel.chat.api.events.internal.MultiFragmentableMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Each public setter validates its arguments through Preconditions with a message from the string
 * table, then returns the same instance so that calls can be chained.
 */
public class BungeePrivateMessage extends MultiFragmentableMessageEvent<BungeePrivateMessageEvent> {
    public static com.prisarel.chat.channel.Nameable channel;

    private Player player;

    private String format;

    private static String[] localStrings;
    private static int[] localConstants;

    @SuppressWarnings("unused")
    private String text;

    public static String prefix;

    static {
        // The integer table must be filled first, because initStringTable and every table lookup
        // use its entries as indices.
        BungeePrivateMessageEvent.initConstants();
        BungeePrivateMessageEvent.initParts();
        // This step reads the parts array and then clears it, so it runs exactly once, here, after
        // the parts are set up.
        BungeePrivateMessage.initStringTable();
        // The event name is read from the string table, so it can be assigned only after
        // initStringTable has filled that table.
        BungeePrivateMessageEvent.eventName = BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[27]];
        // The supplier reads the table each time it is called rather than capturing a value now.
        BungeePrivateMessageEvent.nameSupplier = () -> BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[26]];
    }

    /**
     * Sends one message to each audience, each built from that audience's own fragment map, so
     * changes made to a map before this call show up only in that audience's message.
     */
    @Override
    protected void sendMessage(LegacyChat plugin) {
        // The sender's copy goes through the plugin's Bukkit messenger along with the event
        // itself, while the target gets the TARGET fragments as chat components directly.
        plugin.getBukkitMessenger().sendPrivateMessage(
                (BungeePrivateMessageEvent) (Object) this,
                ((BungeePrivateMessageEvent) (Object) this).getFragments(BungeePrivateMessageEvent.Type.SENDER).values()
                        .toArray(new MessageFragment[BungeePrivateMessageEvent.constants[1]])
        );

        ((BungeePrivateMessageEvent) (Object) this).target.spigot().sendMessage(
                MessageFragment.toComponents(((BungeePrivateMessageEvent) (Object) this)
                        .getFragments(BungeePrivateMessageEvent.Type.TARGET).values()
                        .toArray(new MessageFragment[BungeePrivateMessageEvent.constants[1]]))
        );

        // Spying is driven by the shared set of player names in
        // LegacyChannelCommand.toggledPlayers, and names are matched against the sender string and
        // the target's name.
        if (!LegacyChannelCommand.toggledPlayers.isEmpty()) {
            BaseComponent[] spiedMessage = null;
            for (String spyPlayer : LegacyChannelCommand.toggledPlayers) {
                // The lookup is by name, and it returns null when no online player has that name.
                Player spy = Bukkit.getServer().getPlayer(spyPlayer);
                // the sender and the target already receive the message themselves
                if (((BungeePrivateMessageEvent) (Object) this).sender.equals(spyPlayer)
                        || ((BungeePrivateMessageEvent) (Object) this).target.getName().equals(spyPlayer)) {
                    continue;
                }
                // Names with no online player are dropped from the shared set, so they are not
                // looked up again on later messages.
                if (spy == null || !spy.isOnline()) {
                    LegacyChannelCommand.toggledPlayers.remove(spyPlayer);
                    "".length();
                    "".length();
                    if (LegacyShortStringDecoder.E("", (byte) 110, 69).length() < LegacyShortStringDecoder.C("", (byte) 110, 67).length()) {
                        return;
                    }
                    continue;
                }
                // The SPY components are built on the first spy that actually receives the message
                // and are then reused for every later spy. If no spy qualifies, they are never
                // built.
                if (spiedMessage == null) {
                    spiedMessage = MessageFragment.toComponents(((BungeePrivateMessageEvent) (Object) this)
                            .getFragments(BungeePrivateMessageEvent.Type.SPY).values()
                            .toArray(new MessageFragment[BungeePrivateMessageEvent.constants[1]]));
                }
                // Every spy gets the same component array.
                spy.spigot().sendMessage(spiedMessage);
            }
        }
    }

    /**
     * Fills the shared integer table of 47 entries that the rest of the class uses as array
     * indices, sizes, character codes and cipher mode. Some entries are the lengths of strings
     * returned by helper methods, so those helpers must work correctly before this runs. Nothing
     * else may read the table until this method has finished.
     */
    private static void initConstants() {
        BungeePrivateMessageEvent.constants = new int[47];
        BungeePrivateMessageEvent.constants[0] = StringShiftDecoder2.D("", (byte) 50, 68).length();
        BungeePrivateMessageEvent.constants[1] = (0x65 ^ 0x39) & ~(0xf0 ^ 0xac);
        BungeePrivateMessageEvent.constants[2] = StringDecoder15.C("", (byte) 50, 67).length();
        BungeePrivateMessageEvent.constants[3] = StringDecoder82.D("", (byte) 50, 68).length();
        BungeePrivateMessageEvent.constants[4] = 0x87 ^ 0x83;
        BungeePrivateMessageEvent.constants[5] = 5 ^ 0;
        BungeePrivateMessageEvent.constants[6] = 0x99 ^ 0x9f;
        BungeePrivateMessageEvent.constants[7] = 0xb5 ^ 0x9a ^ (0x41 ^ 0x69);
        BungeePrivateMessageEvent.constants[8] = 0x32 ^ 0x3a;
        BungeePrivateMessageEvent.constants[9] = 0x33 ^ 0x3a;
        BungeePrivateMessageEvent.constants[10] = 0xf1 ^ 0xaf ^ (0x2e ^ 0x7a);
        BungeePrivateMessageEvent.constants[11] = 0x8e ^ 0xc1 ^ (0x15 ^ 0x51);
        BungeePrivateMessageEvent.constants[12] = 0xc8 ^ 0xc4;
        BungeePrivateMessageEvent.constants[13] = 0x32 ^ 0x1f ^ (0xac ^ 0x8c);
        BungeePrivateMessageEvent.constants[14] = 0x19 ^ 0x65 ^ (0x48 ^ 0x3a);
        BungeePrivateMessageEvent.constants[15] = 0xaa ^ 0xa5;
        BungeePrivateMessageEvent.constants[16] = 0xa4 ^ 0xb4;
        BungeePrivateMessageEvent.constants[17] = 0x66 ^ 2 ^ (0xeb ^ 0x9e);
        BungeePrivateMessageEvent.constants[18] = 0x2d ^ 0x3f;
        BungeePrivateMessageEvent.constants[19] = 0xaf ^ 0xb3 ^ (0x3d ^ 0x32);
        BungeePrivateMessageEvent.constants[20] = 26 + 115 - 58 + 103 ^ 128 + 138 - 232 + 140;
        BungeePrivateMessageEvent.constants[21] = 0x73 ^ 0x66;
        BungeePrivateMessageEvent.constants[22] = 0x9e ^ 0x88;
        BungeePrivateMessageEvent.constants[23] = 0x5c ^ 0x4b;
        BungeePrivateMessageEvent.constants[24] = 0x25 ^ 0x78 ^ (5 ^ 0x40);
        BungeePrivateMessageEvent.constants[25] = 0x15 ^ 0x2f ^ (0x7e ^ 0x5d);
        BungeePrivateMessageEvent.constants[26] = 0x32 ^ 0x41 ^ (0x74 ^ 0x1d);
        BungeePrivateMessageEvent.constants[27] = 61 + 80 - -36 + 0 ^ 109 + 114 - 69 + 16;
        BungeePrivateMessageEvent.constants[28] = 0x44 ^ 0x58;
        BungeePrivateMessageEvent.constants[29] = 0x2e ^ 0x47;
        BungeePrivateMessageEvent.constants[30] = 0x18 ^ 0x75 ^ (0xa6 ^ 0xbc);
        BungeePrivateMessageEvent.constants[31] = 0x10 ^ 0x37 ^ (0x12 ^ 0x53);
        BungeePrivateMessageEvent.constants[32] = 0x66 ^ 0x1b ^ (0x22 ^ 0x1b);
        BungeePrivateMessageEvent.constants[33] = StringDecoder82.D("", (byte) 50, 68).length() ^ (0x82 ^ 0xb6);
        BungeePrivateMessageEvent.constants[34] = 0x78 ^ 0xb;
        BungeePrivateMessageEvent.constants[35] = 0x45 ^ 0x2d;
        BungeePrivateMessageEvent.constants[36] = 0x4f ^ 2;
        BungeePrivateMessageEvent.constants[37] = 40 + 136 - 88 + 115 ^ 21 + 10 - -6 + 130;
        BungeePrivateMessageEvent.constants[38] = 0xf1 ^ 0xb3;
        BungeePrivateMessageEvent.constants[39] = 0xed ^ 0x82;
        BungeePrivateMessageEvent.constants[40] = 0xc7 ^ 0x99 ^ (0x41 ^ 0x2d);
        BungeePrivateMessageEvent.constants[41] = 0x6d ^ 0x36 ^ (0x49 ^ 0x2b);
        BungeePrivateMessageEvent.constants[42] = 0xca ^ 0xb6 ^ (0x49 ^ 2);
        BungeePrivateMessageEvent.constants[43] = -StringDecoder13.C("", (byte) 50, 67).length();
        BungeePrivateMessageEvent.constants[44] = 0x11 ^ 0x2d;
        BungeePrivateMessageEvent.constants[45] = 0x30 ^ 0x63;
        BungeePrivateMessageEvent.constants[46] = 0x40 ^ 0x7d ^ (0xc5 ^ 0xbd);
    }

    /**
     * Returns the format string for one audience. Type.ALL is rejected with an
     * IllegalArgumentException because it names several audiences at once and has no single
     * format. Any other type is looked up by its id.
     */
    @Nonnull
    public String getFormat(BungeePrivateMessageEvent.Type type) {
        // A null type fails here, with a message from the string table, before the ALL check runs.
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[22]], type);
        if (type == BungeePrivateMessageEvent.Type.ALL) {
            throw new IllegalArgumentException(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[23]] + type);
        }
        return ((BungeePrivateMessageEvent) (Object) this).getFormat(type.id);
    }

    /**
     * Stores the component on the fragment, and the fragment then carries it.
     */
    private static void appendComponent(TextComponent component, MessageFragment fragment) {
        fragment.setComponent(component);
        "".length();
    }

    /**
     * Stores the text on the fragment, and the fragment then carries it.
     */
    private static void appendText(String text, MessageFragment fragment) {
        fragment.setText(text);
        "".length();
    }

    /**
     * Decrypts an entry of the string table. The key is derived from the numeric seed and the key text;
     * the trailing digits of the input tell where the Base64 payload starts.
     */
    public static String decryptText(String encoded, String keyText, long keySeed) {
        // Any failure in the steps below, such as an unknown algorithm, a bad key, a digit field
        // that does not parse, a too-short string or bad Base64, is caught and turns into a null
        // result.
        try {
            // The cipher and digest algorithm names are built up byte by byte in two arrays and
            // turned into UTF-8 strings only when they are complete.
            byte[] cipherNameBytes = new byte[BungeePrivateMessageEvent.constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[BungeePrivateMessageEvent.constants[5]] = (byte) BungeePrivateMessageEvent.constants[29];
            cipherNameBytes[BungeePrivateMessageEvent.constants[0]] = (byte) BungeePrivateMessageEvent.constants[30];
            byte[] digestNameBytes = new byte[BungeePrivateMessageEvent.constants[0]];
            cipherNameBytes[BungeePrivateMessageEvent.constants[4]] = (byte) BungeePrivateMessageEvent.constants[31];
            digestNameBytes[BungeePrivateMessageEvent.constants[2]] = (byte) BungeePrivateMessageEvent.constants[32];
            digestNameBytes[BungeePrivateMessageEvent.constants[3]] = (byte) BungeePrivateMessageEvent.constants[33];
            cipherNameBytes[BungeePrivateMessageEvent.constants[6]] = (byte) BungeePrivateMessageEvent.constants[34];
            cipherNameBytes[BungeePrivateMessageEvent.constants[7]] = (byte) BungeePrivateMessageEvent.constants[35];
            // This string is built while the digest array is still partly filled, and the result
            // is discarded.
            new String(digestNameBytes, charset);
            digestNameBytes[BungeePrivateMessageEvent.constants[1]] = (byte) BungeePrivateMessageEvent.constants[36];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[BungeePrivateMessageEvent.constants[2]] = (byte) BungeePrivateMessageEvent.constants[37];
            cipherNameBytes[BungeePrivateMessageEvent.constants[1]] = (byte) BungeePrivateMessageEvent.constants[38];
            cipherNameBytes[BungeePrivateMessageEvent.constants[3]] = (byte) BungeePrivateMessageEvent.constants[39];
            String cipherName = new String(cipherNameBytes, charset);
            // The key bytes are the digest of the seed's decimal text joined to keyText, so the
            // same encoded entry decrypts differently under a different seed or key text.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName).digest((keySeed + keyText).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            // The mode passed to init comes from the integer table.
            cipher.init(BungeePrivateMessageEvent.constants[3], key);
            String payload = encoded;
            int encodedLength = encoded.length();
            char[] digits = new char[BungeePrivateMessageEvent.constants[3]];
            digits[BungeePrivateMessageEvent.constants[1]] = (char) BungeePrivateMessageEvent.constants[40];
            digits[BungeePrivateMessageEvent.constants[2]] = (char) BungeePrivateMessageEvent.constants[41];
            String divisorText = new String(digits);
            int markerOffset = BungeePrivateMessageEvent.constants[42];
            int markerCheck;
            // One character of the payload is compared with a computed character. A match means
            // the trailing offset field is suffixLength characters long, otherwise it is one
            // character shorter.
            if (payload.charAt(encodedLength + encodedLength * BungeePrivateMessageEvent.constants[43])
                    == (char) (BungeePrivateMessageEvent.constants[44]
                    / (Integer.parseInt(divisorText) + BungeePrivateMessageEvent.constants[2]) * BungeePrivateMessageEvent.constants[10]
                    + BungeePrivateMessageEvent.constants[9]) + markerOffset) {
                markerCheck = BungeePrivateMessageEvent.constants[2];
                "".length();
                if (((0xc2 ^ 0xa5 ^ (0x47 ^ 0x35)) & (0x6c ^ 0x35 ^ (0xf2 ^ 0xbe)
                        ^ -StringCodecL.A("", (byte) 104, 65).length()))
                        < ((28 + 41 - 34 + 98 ^ 1 + 100 - 49 + 85) & (0x64 ^ 0x18 ^ (0x3a ^ 0x4a)
                        ^ -StringShiftDecoder.G("", (byte) 104, 71).length()))) {
                    return null;
                }
            } else {
                markerCheck = BungeePrivateMessageEvent.constants[1];
            }

            // The flag decides both how long the offset field at the end is and how much is cut
            // from the end before Base64 decoding, so the two always use the same length.
            int hasMarker = markerCheck;
            int suffixLength = BungeePrivateMessageEvent.constants[3];
            int shortSuffixLength = suffixLength - BungeePrivateMessageEvent.constants[2];
            String source = payload;
            int sourceLength = payload.length();
            int offsetLength;
            if (hasMarker != 0) {
                offsetLength = suffixLength;
                "".length();
                if (StringDecoder13.A("", (byte) 104, 65).length() <= 0) {
                    return null;
                }
            } else {
                offsetLength = shortSuffixLength;
            }

            // The trailing digits give the index where the payload begins. For example, a tail of
            // 05 parses to 5, and everything before index 5 is dropped.
            String offsetText = source.substring(sourceLength - offsetLength);
            int offset = Integer.parseInt(offsetText);
            double noise = 25.6737373474;
            // The offset is applied to the original string, so the trailing digits are still
            // present after this cut and are removed in the next step.
            payload = payload.substring(offset);
            encoded.length();
            String trimmed = payload;
            int start = BungeePrivateMessageEvent.constants[2];
            int trimmedLength = payload.length();
            int endLength;
            if (hasMarker != 0) {
                endLength = suffixLength;
                "".length();
                if (StringDecoder82.E("", (byte) 104, 69).length() > OldStringDecoder.G("", (byte) 104, 71).length()) {
                    return null;
                }
            } else {
                endLength = shortSuffixLength;
            }

            // The body runs from a fixed start index up to the end minus the suffix length. A
            // string too short for these bounds throws and so returns null.
            byte[] body = trimmed.substring(start, trimmedLength - endLength).getBytes(charset);
            // The Base64 text is decoded, decrypted in a single doFinal call and read back as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(body)), charset);
        } catch (Exception exception) {
            // The failure is printed and null is returned, so a string table entry can be null and
            // later concatenations would then show the text null.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Always yields a present Optional that holds MessageFragment.EMPTY.
     */
    private static Optional defaultTagOptional() {
        return Optional.of(MessageFragment.EMPTY);
    }

    private static void appendComponentFragment(TextComponent component, MessageFragment fragment) {
        fragment.setComponent(component);
        "".length();
    }

    private static void appendComponentAlt(TextComponent component, MessageFragment fragment) {
        fragment.setComponent(component);
        "".length();
    }

    /**
     * Optional.of throws a NullPointerException if the fragment's value text is null.
     */
    private static Optional fragmentTagOptional(MessageFragment fragment) {
        return Optional.of(fragment.getValue().getText());
    }

    /**
     * Allocates the string table and fills each slot by decrypting a pair of inputs under its own
     * fixed numeric seed. The pair comes either from the parts array or from helper method
     * results. Some slots use decryptText and others use decryptStringByClass. Slots that later
     * code reads for messages must be filled here, or those reads return null.
     */
    private static void initStringTable() {
        BungeePrivateMessageEvent.strings = new String[BungeePrivateMessageEvent.constants[28]];
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[1]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[1]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[2]], -8143347476063425387L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[2]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[3]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[0]], 7325693426192491827L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[3]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[4]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[5]], -3270492802915804159L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[0]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[6]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[7]], 8820146334374071881L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[4]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[8]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[9]], 356260349811103886L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[5]] = BungeePrivateMessageEvent.decryptStringByClass(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[10]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[11]], 3017757568762208623L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[6]] = BungeePrivateMessageEvent.decryptStringByClass(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[12]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[13]], -3283881374530015542L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[7]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[14]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[15]], -1936636590186232467L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[8]] = BungeePrivateMessageEvent.decryptStringByClass(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[16]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[17]], 7008303352382752919L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[9]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[18]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[19]], 6414328667365447365L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[10]] = BungeePrivateMessage.decryptText(BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[20]], BungeePrivateMessageEvent.parts[BungeePrivateMessageEvent.constants[21]], 3518552600307127267L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[11]] = BungeePrivateMessage.decryptText(StringShiftDecoder2.D("", (byte) 27, 68), PaddingHelperF.F("", (byte) 27, 70), -3199128562227423857L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[12]] = BungeePrivateMessage.decryptText(StringDecoderE.C("", (byte) 27, 67), StringDecoder18.A("", (byte) 27, 65), -2616467921096293742L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[13]] = BungeePrivateMessage.decryptText(StringDecoderA.E("", (byte) 27, 69), PaddingHelperF.D("", (byte) 27, 68), 6693793951071700230L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[14]] = BungeePrivateMessageEvent.decryptStringByClass(StringDecoder18.E("", (byte) 27, 69), StringDecoder13.C("", (byte) 27, 67), -4284990999804683270L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[15]] = BungeePrivateMessage.decryptText(StringDecoder5.E("", (byte) 27, 69), StringDecoder14.D("", (byte) 27, 68), -8975150207197612578L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[16]] = BungeePrivateMessageEvent.decryptStringByClass(StringDecoder14.C("", (byte) 27, 67), StringDecoder18.F("", (byte) 27, 70), -7506383517186338231L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[17]] = BungeePrivateMessage.decryptText(StringDecoderA.C("", (byte) 27, 67), AltLowShiftDecoder.E("", (byte) 27, 69), 1311783657297261091L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[18]] = BungeePrivateMessage.decryptText(LegacyChatStringDecoder.F("", (byte) 27, 70), LegacyStringDecoder.D("", (byte) 27, 68), -6810937563782674784L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[19]] = BungeePrivateMessage.decryptText(TextDecoder.A("", (byte) 27, 65), CharStringDecoder.E("", (byte) 27, 69), -4351235262752179893L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[20]] = BungeePrivateMessageEvent.decryptStringByClass(LegacyStringDecoder6.D("", (byte) 27, 68), StringCodecL.A("", (byte) 27, 65), -395277650549711331L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[21]] = BungeePrivateMessageEvent.decryptStringByClass(AltLowShiftDecoder.F("", (byte) 27, 70), LegacyChatStringDecoder.C("", (byte) 27, 67), 9206038205535237249L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[22]] = BungeePrivateMessageEvent.decryptStringByClass(StringDecoder82.D("", (byte) 27, 68), PackedStringDecoder.G("", (byte) 27, 71), 7913113552169020269L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[23]] = BungeePrivateMessage.decryptText(StringDecoder12.G("", (byte) 27, 71), LegacyStringDecoder6.G("", (byte) 27, 71), -7270704619257495502L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[24]] = BungeePrivateMessageEvent.decryptStringByClass(ByteStringDecoder.C("", (byte) 27, 67), OldStringDecoder.A("", (byte) 27, 65), -1961762182583950194L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[25]] = BungeePrivateMessage.decryptText(StringDecoder12.D("", (byte) 27, 68), StringDecoder14.G("", (byte) 27, 71), 7541584102064956432L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[26]] = BungeePrivateMessageEvent.decryptStringByClass(PaddingHelperF.C("", (byte) 27, 67), TextDecoder.A("", (byte) 27, 65), 7644827587992800419L);
        BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[27]] = BungeePrivateMessageEvent.decryptStringByClass(StringDecoder5.C("", (byte) 27, 67), StringDecoder18.C("", (byte) 27, 67), 3327343328929120757L);
        // The parts array is released once every entry has been decrypted, so calling this method
        // a second time would fail on a null array.
        BungeePrivateMessageEvent.parts = null;
    }

    /**
     * Looks up one fragment of one audience. The name is lowercased before the lookup, so only map
     * keys stored in lowercase can ever match. A missing name gives an empty Optional rather than
     * null.
     */
    public Optional<MessageFragment> getFragment(String name, BungeePrivateMessageEvent.Type type) {
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[1]], name);
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[2]], type);
        // getFragments rejects Type.ALL, so this lookup also throws for ALL.
        return Optional.ofNullable(((BungeePrivateMessageEvent) (Object) this).getFragments(type).get(name.toLowerCase()));
    }

    /**
     * Logs two timings: first the event timer's elapsed time up to this point, then how long event
     * dispatch plus delivery took as measured by a fresh stopwatch. Both are formatted in
     * milliseconds.
     */
    @Override
    public void notify(LegacyChat plugin) {
        String elapsed = ((BungeePrivateMessageEvent) (Object) this).timer.format(TimeUnit.MILLISECONDS, BungeePrivateMessageEvent.constants[3]);
        LegacyChatMessenger.debug(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[18]] + elapsed + BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[19]]);
        // A new stopwatch is started so that the second log line covers only callEvt and
        // sendMessage.
        LegacyStopwatch timer = new LegacyStopwatch();
        // Delivery happens only when callEvt returns true. The second timing is logged in both
        // cases.
        if (((BungeePrivateMessageEvent) (Object) this).callEvt()) {
            ((BungeePrivateMessageEvent) (Object) this).sendMessage(plugin);
        }

        elapsed = timer.format(TimeUnit.MILLISECONDS, BungeePrivateMessageEvent.constants[3]);
        LegacyChatMessenger.debug(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[20]] + elapsed + BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[21]]);
    }

    /**
     * Stores the text on the fragment, and the fragment then carries it.
     */
    private static void appendString(String text, MessageFragment fragment) {
        fragment.setText(text);
        "".length();
    }

    /**
     * Returns the map object held in the fragments array itself, so changes made through it affect
     * what gets delivered.
     */
    @Nonnull
    public LinkedHashMap<String, MessageFragment> getSpyFragments() {
        return ((BungeePrivateMessageEvent) (Object) this).fragments[BungeePrivateMessageEvent.constants[3]];
    }

    /**
     * Returns the map object held in the fragments array itself, so changes made through it affect
     * what gets delivered.
     */
    @Nonnull
    public LinkedHashMap<String, MessageFragment> getTargetFragments() {
        return ((BungeePrivateMessageEvent) (Object) this).fragments[BungeePrivateMessageEvent.constants[2]];
    }

    /**
     * Returns the live map for one audience, taken from the fragments array at the type's id.
     * Type.ALL throws, since it has no single map.
     */
    @Nonnull
    public LinkedHashMap<String, MessageFragment> getFragments(BungeePrivateMessageEvent.Type type) {
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[3]], type);
        if (type == BungeePrivateMessageEvent.Type.ALL) {
            throw new IllegalArgumentException(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[0]] + type);
        } else {
            return ((BungeePrivateMessageEvent) (Object) this).fragments[type.id];
        }
    }

    /**
     * Stores the text on the fragment, and the fragment then carries it.
     */
    private static void appendKey(String text, MessageFragment fragment) {
        fragment.setText(text);
        "".length();
    }

    /**
     * Sets the format for one audience, or for all three slots when the type is ALL. A null format
     * or a null type fails before anything is written.
     */
    public BungeePrivateMessageEvent setFormat(String format, BungeePrivateMessageEvent.Type type) {
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[24]], format);
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[25]], type);
        // ALL writes the same format string into each of the three format slots in turn, using the
        // int-based setFormat.
        if (type == BungeePrivateMessageEvent.Type.ALL) {
            ((BungeePrivateMessageEvent) (Object) this).setFormat(BungeePrivateMessageEvent.constants[1], format);
            "".length();
            ((BungeePrivateMessageEvent) (Object) this).setFormat(BungeePrivateMessageEvent.constants[2], format);
            "".length();
            ((BungeePrivateMessageEvent) (Object) this).setFormat(BungeePrivateMessageEvent.constants[3], format);
            "".length();
            "".length();
            if (null != null) {
                return null;
            }
        } else {
            ((BungeePrivateMessageEvent) (Object) this).setFormat(type.id, format);
            "".length();
        }

        // Returns this instance, so setters can be chained.
        return (BungeePrivateMessageEvent) (Object) this;
    }

    /**
     * Reads the format slot at a fixed index of the integer table instead of going through a Type.
     */
    @Nonnull
    public String getTargetFormat() {
        return ((BungeePrivateMessageEvent) (Object) this).getFormat(BungeePrivateMessageEvent.constants[2]);
    }

    /**
     * The constructor sets no fields itself, so the sender, target, fragment maps and formats must
     * be supplied before notify or any getter is used.
     */
    public BungeePrivateMessage() {
    }

    /**
     * Assigns a value to the fragment with the given name. Each audience's map is searched
     * separately and updated only if it contains the name, so a missing name is skipped without
     * any error. The name, the value and the type are all checked for null first, and the value's
     * error message includes the name.
     */
    public BungeePrivateMessageEvent setTag(String name, FragmentValue value, BungeePrivateMessageEvent.Type type) {
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[6]], name);
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[7]] + name + BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[8]], value);
        Preconditions.notNull(BungeePrivateMessageEvent.strings[BungeePrivateMessageEvent.constants[9]], type);
        if (type == BungeePrivateMessageEvent.Type.ALL) {
            // One consumer is shared across the three audiences, so all of them receive the same
            // value object.
            Consumer<MessageFragment> consumer = fragment -> {
                fragment.setValue(value);
                "".length();
            };
            ((BungeePrivateMessageEvent) (Object) this).getFragment(name, BungeePrivateMessageEvent.Type.SENDER).ifPresent(consumer);
            ((BungeePrivateMessageEvent) (Object) this).getFragment(name, BungeePrivateMessageEvent.Type.TARGET).ifPresent(consumer);
            ((BungeePrivateMessageEvent) (Object) this).getFragment(name, BungeePrivateMessageEvent.Type.SPY).ifPresent(consumer);
            "".length();
            if (OldStringDecoder.C("", (byte) 59, 67).length() >= ByteStringDecoder.C("", (byte) 59, 67).length()) {
                return null;
            }
        } else {
            ((BungeePrivateMessageEvent) (Object) this).getFragment(name, type).ifPresent(fragment -> {
                fragment.setValue(value);
                "".length();
            });
        }

        // Returns this instance, so setters can be chained.
        return (BungeePrivateMessageEvent) (Object) this;
    }

    /**
     * The sender is held as a name string, not as a Player, and sendMessage compares it against
     * spy names.
     */
    @Nonnull
    public String getSender() {
        return ((BungeePrivateMessageEvent) (Object) this).sender;
    }

    /**
     * The target is a Player, and sendMessage uses its spigot() channel to deliver the TARGET
     * components.
     */
    @Nonnull
    public Player getTarget() {
        return ((BungeePrivateMessageEvent) (Object) this).target;
    }
}
