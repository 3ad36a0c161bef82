/*
 * Models a private chat message as three parallel sets of fragments and formats: one rendered for
 * the sender, one for the target and one for spying players. Callers fill named fragments through
 * the setTag overloads and pick layouts with setFormat. notify then runs translation, fires the
 * event and, only if callEvt returns true, delivers the rendered components. Error texts, log
 * texts, the public prefix and the channel name all come from static string tables. A static
 * initializer fills those tables by decrypting encoded text when the class loads.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPrivateMessageEvent.Type;
import com.prisarel.chat.api.events.internal.LegacyMultiFragmentableMessageEvent;
import com.prisarel.chat.channel.Nameable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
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

public class PrivateMessageEventImpl
extends LegacyMultiFragmentableMessageEvent<LegacyPrivateMessageEvent> {
    /**
     * Channel whose name is the decrypted table entry keyStrings[26]; the static initializer
     * assigns it.
     */
    public static LegacyNameable channel;
    /**
     * Decrypted table entry keyStrings[27], assigned once when the class loads.
     */
    public static String messagePrefix;
    /**
     * Receives the sender view in sendMessage and is never sent a spy copy.
     */
    private Player senderPlayer;
    private Player targetPlayer;
    /**
     * Integer table built by initIntTable; the static initializer reads indexes 26 and 27 from it
     * to pick entries of keyStrings.
     */
    private static int[] intKeys;
    /**
     * Decrypted texts used as check messages, log parts and the class's public names; an entry is
     * null if its decryption threw.
     */
    private static String[] keyStrings;
    /**
     * Ciphertext and key pairs for the first eleven keyStrings entries, where slot 2k is the text
     * and 2k+1 the key; initStringTable sets it to null once it is done.
     */
    private static String[] encodedStrings;

    /**
     * Names are looked up in lower case, so "Msg" and "msg" find the same fragment, and the map
     * keys must be stored in lower case to be found. The result is empty rather than an error when
     * the name is unknown.
     */
    public Optional<MessageFragment> getFragment(String name, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(keyStrings[0], name);
        Preconditions.checkNotNull(keyStrings[1], type);
        return Optional.ofNullable(this.getFragments(type).get(name.toLowerCase()));
    }

    /**
     * Returns the live map for one view, not a copy, so changes to it change what sendMessage
     * delivers.
     */
    public @Nonnull LinkedHashMap<String, MessageFragment> getFragments(LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(keyStrings[2], type);
        // ALL has no map of its own. The setTag overloads and setFormat handle ALL by fanning out
        // to each view instead of calling here with it.
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            throw new IllegalArgumentException(keyStrings[3] + type);
        }
        // type.id is used directly as the array index, so each single-view type must have an id
        // within fragmentMaps.
        return this.fragmentMaps[type.id];
    }

    /**
     * Adds the component only to a fragment that already exists under the name. An unknown name is
     * ignored silently in every view rather than creating a fragment.
     */
    public LegacyPrivateMessageEvent setTag(String name, TextComponent textComponent, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(keyStrings[10], name);
        Preconditions.checkNotNull(keyStrings[11] + name + keyStrings[12], textComponent);
        Preconditions.checkNotNull(keyStrings[13], type);
        // ALL applies the same component to the sender, target and spy fragments one after
        // another; a view that lacks the name is skipped while the others are still updated.
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            this.getFragment(name, LegacyPrivateMessageEvent.Type.SENDER).ifPresent(messageFragment -> {
                messageFragment.add(textComponent);
            });
            this.getFragment(name, LegacyPrivateMessageEvent.Type.TARGET).ifPresent(messageFragment -> {
                messageFragment.add(textComponent);
            });
            this.getFragment(name, LegacyPrivateMessageEvent.Type.SPY).ifPresent(messageFragment -> {
                messageFragment.add(textComponent);
            });
        } else {
            this.getFragment(name, type).ifPresent(messageFragment -> {
                messageFragment.add(textComponent);
            });
        }
        return this;
    }

    /**
     * Same fan-out as the component overload, but for plain text.
     */
    public LegacyPrivateMessageEvent setTag(String name, String text, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(keyStrings[14], name);
        Preconditions.checkNotNull(keyStrings[15], type);
        Preconditions.checkNotNull(keyStrings[16] + name + keyStrings[17], text);
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            this.getFragment(name, LegacyPrivateMessageEvent.Type.SENDER).ifPresent(messageFragment -> {
                messageFragment.add(text);
            });
            this.getFragment(name, LegacyPrivateMessageEvent.Type.TARGET).ifPresent(messageFragment -> {
                messageFragment.add(text);
            });
            this.getFragment(name, LegacyPrivateMessageEvent.Type.SPY).ifPresent(messageFragment -> {
                messageFragment.add(text);
            });
        } else {
            this.getFragment(name, type).ifPresent(messageFragment -> {
                messageFragment.add(text);
            });
        }
        return this;
    }

    /**
     * Same lookup rules as the other setTag overloads; for ALL one consumer is built and reused
     * for all three views.
     */
    public LegacyPrivateMessageEvent setTag(String name, FragmentValue value, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(keyStrings[6], name);
        Preconditions.checkNotNull(keyStrings[7] + name + keyStrings[8], value);
        Preconditions.checkNotNull(keyStrings[9], type);
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            Consumer<MessageFragment> consumer = messageFragment -> {
                messageFragment.add(value);
            };
            this.getFragment(name, LegacyPrivateMessageEvent.Type.SENDER).ifPresent(consumer);
            this.getFragment(name, LegacyPrivateMessageEvent.Type.TARGET).ifPresent(consumer);
            this.getFragment(name, LegacyPrivateMessageEvent.Type.SPY).ifPresent(consumer);
        } else {
            this.getFragment(name, type).ifPresent(messageFragment -> {
                messageFragment.add(value);
            });
        }
        return this;
    }

    /**
     * Replaces the layout for one view, or for ids 0, 1 and 2 in turn when type is ALL.
     */
    public LegacyPrivateMessageEvent setFormat(String format, LegacyPrivateMessageEvent.Type type) {
        Preconditions.checkNotNull(keyStrings[24], format);
        Preconditions.checkNotNull(keyStrings[25], type);
        if (type == LegacyPrivateMessageEvent.Type.ALL) {
            this.setFormat(0, format);
            this.setFormat(1, format);
            this.setFormat(2, format);
        } else {
            this.setFormat(type.id, format);
        }
        return this;
    }

    /**
     * The getXFragments and getXFormat accessors below all delegate to getFragments or getFormat
     * with a fixed single-view type, so none of them can hit the ALL rejection.
     */
    public @Nonnull LinkedHashMap<String, MessageFragment> getSenderFragments() {
        return this.getFragments(LegacyPrivateMessageEvent.Type.SENDER);
    }

    public @Nonnull String getSenderFormat() {
        return this.getFormat(LegacyPrivateMessageEvent.Type.SENDER);
    }

    public @Nonnull LinkedHashMap<String, MessageFragment> getTargetFragments() {
        return this.getFragments(LegacyPrivateMessageEvent.Type.TARGET);
    }

    public @Nonnull String getTargetFormat() {
        return this.getFormat(LegacyPrivateMessageEvent.Type.TARGET);
    }

    /**
     * Player who receives the TARGET view in sendMessage.
     */
    public @Nonnull Player getTarget() {
        return this.targetPlayer;
    }

    public @Nonnull LinkedHashMap<String, MessageFragment> getSpyFragments() {
        return this.getFragments(LegacyPrivateMessageEvent.Type.SPY);
    }

    public @Nonnull String getSpyFormat() {
        return this.getFormat(LegacyPrivateMessageEvent.Type.SPY);
    }

    /**
     * Renders and sends each view: the sender and target each get their own fragment list in
     * insertion order. Spy delivery goes only to names in LegacyChannelCommand.toggledPlayers.
     */
    @Override
    protected void sendMessage(LegacyChat chat) {
        this.senderPlayer.spigot().sendMessage(MessageFragment.toComponents(this.getFragments(LegacyPrivateMessageEvent.Type.SENDER).values().toArray(new MessageFragment[0])));
        this.targetPlayer.spigot().sendMessage(MessageFragment.toComponents(this.getFragments(LegacyPrivateMessageEvent.Type.TARGET).values().toArray(new MessageFragment[0])));
        if (!LegacyChannelCommand.toggledPlayers.isEmpty()) {
            // Built lazily, so the SPY fragments are rendered at most once per message and not at
            // all when no spy is online.
            BaseComponent[] spyComponents = null;
            // The sender and target are skipped by name before the online check, so a sender or
            // target who is spying stays in the toggled set.
            for (String spyName : LegacyChannelCommand.toggledPlayers) {
                Player player = Bukkit.getServer().getPlayer(spyName);
                // sender and target already received the message
                if (this.senderPlayer.getName().equals(spyName) || this.targetPlayer.getName().equals(spyName)) continue;
                // A name that resolves to no player, or to one who is offline, falls through to
                // the removal below, which drops it from the spy set.
                if (player != null && player.isOnline()) {
                    if (spyComponents == null) {
                        spyComponents = MessageFragment.toComponents(this.getFragments(LegacyPrivateMessageEvent.Type.SPY).values().toArray(new MessageFragment[0]));
                    }
                    player.spigot().sendMessage(spyComponents);
                    continue;
                }
                LegacyChannelCommand.toggledPlayers.remove(spyName);
            }
        }
    }

    /**
     * Runs the full pipeline for one message: translate, log the time since the event timer
     * started, fire the event, deliver if allowed, then log how long firing and delivery took.
     */
    @Override
    public void notify(LegacyChat chat) {
        // Translation runs before the event fires, so listeners see already translated fragments.
        chat.getTranslatorManager().translate((LegacyPrivateMessageEvent)this);
        // Two decimal places in milliseconds; the timer was started outside this method, so this
        // figure covers everything up to now.
        String elapsed = this.timer.format(TimeUnit.MILLISECONDS, 2);
        LegacyChatMessenger.sendFormatted(keyStrings[18] + elapsed + keyStrings[19]);
        LegacyStopwatch sendTimer = new LegacyStopwatch();
        // If callEvt returns false nothing is sent, yet the second timing line is still logged.
        if (this.callEvt()) {
            this.sendMessage(chat);
        }
        String sendElapsed = sendTimer.format(TimeUnit.MILLISECONDS, 2);
        LegacyChatMessenger.sendFormatted(keyStrings[20] + sendElapsed + keyStrings[21]);
    }

    // Blowfish with an MD5 key; the encoded text carries a prefix length and padding around the Base64 payload.
    public static String decryptBlowfish(String encoded, String key, long seed) {
        try {
            // Cipher and digest names are assembled byte by byte before use; the order of
            // assignments does not matter as long as every slot is set before the final String is
            // built.
            byte[] cipherNameBytes = new byte[8];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[5] = (byte)105;
            cipherNameBytes[3] = (byte)119;
            byte[] digestNameBytes = new byte[3];
            cipherNameBytes[4] = (byte)102;
            digestNameBytes[1] = (byte)68;
            digestNameBytes[2] = (byte)53;
            cipherNameBytes[6] = (byte)115;
            cipherNameBytes[7] = (byte)104;
            new String(digestNameBytes, charset);
            digestNameBytes[0] = (byte)77;
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[1] = (byte)108;
            cipherNameBytes[0] = (byte)66;
            cipherNameBytes[2] = (byte)111;
            String cipherName = new String(cipherNameBytes, charset);
            MessageDigest messageDigest = MessageDigest.getInstance(digestName);
            // Key material is the digest of the seed's decimal text followed by key, so the same
            // key string with a different seed gives a different cipher key.
            byte[] keyBytes = messageDigest.digest((seed + key).getBytes(charset));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            String text = encoded;
            int length = encoded.length();
            char[] digits = new char[2];
            digits[0] = (char)50;
            digits[1] = (char)57;
            String digitString = new String(digits);
            int offset = 55;
            // The first character of the input selects the trailer width. When it matches the
            // computed character, the last two characters hold the prefix length; otherwise only
            // the last one does.
            int marked = text.charAt(length + length * -1) == (char)(60 / (Integer.parseInt(digitString) + 1) * 10 + 9) + offset ? 1 : 0;
            int suffixLength = marked != 0 ? 2 : 1;
            String prefixLengthText = text.substring(text.length() - suffixLength);
            // A trailer that is not a number throws here; the catch below then turns it into a
            // null return.
            int prefixLength = Integer.parseInt(prefixLengthText);
            // Example with a 20-character input whose first character does not match: suffixLength
            // is 1, the last character "3" gives prefixLength 3, and the first three characters
            // are cut away.
            text = text.substring(prefixLength);
            encoded.length();
            int start = 1;
            int textLength = text.length();
            // After the prefix cut, one more leading character and the trailing digits are
            // dropped. What remains must be valid Base64 of a whole number of cipher blocks.
            byte[] payload = text.substring(start, textLength - suffixLength).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        }
        catch (Exception exception) {
            // Any failure, whether a bad format, bad Base64 or a wrong key or padding, gives null
            // rather than an exception, so callers must tolerate null entries.
            exception.printStackTrace();
            return null;
        }
    }

    // XOR with a key that depends on the calling class, then DES with a key from MD5.
    public static String decryptXorDes(String encoded, String key, long seed) {
        try {
            // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the direct
            // caller. Calling this from a different class changes the XOR key and garbles the
            // output.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            // The unmodified seed is kept because only the XOR stage uses the caller-mixed seed;
            // the cipher key below still uses the seed as passed in.
            long originalSeed = seed;
            long baseSeed = seed;
            int remainder = encoded.length() % 5;
            String className = callerClass != null ? callerClass : "";
            // Example: a 12-character input gives remainder 2, so the seed is XORed with 2 plus
            // the caller class name's hash code.
            seed = baseSeed ^ (long)(remainder + className.hashCode());
            char[] decoded = new char[encoded.length()];
            int index = -1;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            while (position < length) {
                char c = chars[position];
                // Each char is XORed with its own position and the mixed seed, and the char cast
                // keeps only the low 16 bits. For example, with a seed whose low bits are zero,
                // 0x41 at index 3 becomes 0x42.
                decoded[++index] = (char)((long)c ^ (long)index ^ seed);
                position = position + 1;
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[3];
            digestNameBytes[1] = (byte)68;
            digestNameBytes[2] = (byte)53;
            new String(digestNameBytes, charset);
            String decodedText = new String(decoded);
            digestNameBytes[0] = (byte)77;
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[3];
            cipherNameBytes[2] = (byte)83;
            cipherNameBytes[0] = (byte)68;
            cipherNameBytes[1] = (byte)69;
            String cipherName = new String(cipherNameBytes, charset);
            byte[] keyBytes = MessageDigest.getInstance(digestName).digest((originalSeed + key).getBytes(charset));
            // The digest yields more bytes than this cipher's key takes, so only the first 8 are
            // kept.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, 8), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The XOR-decoded text must itself be valid Base64 of the ciphertext.
            return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
        }
        catch (Exception exception) {
            // As in decryptBlowfish, any failure is printed and turned into a null result.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the 47-entry integer table. Entries 4 to 28 equal their own index, which the static
     * initializer relies on when it reads entries 26 and 27. Several other entries come from
     * lengths returned by decoder helpers.
     */
    private static void initIntTable() {
        intKeys = new int[47];
        PrivateMessageEventImpl.intKeys[0] = StringDecoder15.decodeMid("", (byte)2, 69).length();
        intKeys[1] = 5 & (5 ^ -TextDecoder.decodeHigh("", (byte)2, 70).length());
        intKeys[2] = StringCipher9.decodeOffset949("", (byte)2, 69).length();
        intKeys[3] = StringDecoderA.decodeHigh("", (byte)2, 70).length();
        intKeys[4] = 4;
        intKeys[5] = 5;
        intKeys[6] = 6;
        intKeys[7] = 7;
        intKeys[8] = 8;
        intKeys[9] = 9;
        intKeys[10] = 10;
        intKeys[11] = 11;
        intKeys[12] = 12;
        intKeys[13] = 13;
        intKeys[14] = 14;
        intKeys[15] = 15;
        intKeys[16] = 16;
        intKeys[17] = 17;
        intKeys[18] = 18;
        intKeys[19] = 19;
        intKeys[20] = 20;
        intKeys[21] = 21;
        intKeys[22] = 22;
        intKeys[23] = 23;
        intKeys[24] = 24;
        intKeys[25] = 25;
        intKeys[26] = 26;
        intKeys[27] = 27;
        intKeys[28] = 28;
        intKeys[29] = -StringDecoder15.decodeHigh("", (byte)2, 70).length();
        intKeys[30] = 68;
        intKeys[31] = 53;
        intKeys[32] = 77;
        intKeys[33] = 83;
        intKeys[34] = 69;
        intKeys[35] = 105;
        intKeys[36] = 119;
        intKeys[37] = 102;
        intKeys[38] = 115;
        intKeys[39] = 106 ^ KeyStringDecoder.decodeTop("", (byte)2, 71).length();
        intKeys[40] = 108;
        intKeys[41] = 66;
        intKeys[42] = 111;
        intKeys[43] = 50;
        intKeys[44] = 57;
        intKeys[45] = 55;
        intKeys[46] = 60;
    }

    /**
     * Only allocates the 22 slots; initStringTable must run after this, since it reads these slots
     * and then discards the array.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[22];
    }

    /**
     * Fills all 28 entries through decryptXorDes or decryptBlowfish. Because decryptXorDes keys
     * its XOR on the caller's class, these calls must stay inside this class.
     */
    private static void initStringTable() {
        keyStrings = new String[28];
        // Entries 0 to 10 take their text and key from consecutive encodedStrings slots; entries
        // 11 to 27 get both from decoder helper calls instead.
        keyStrings[0] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[0], encodedStrings[1], -5374020271550994080L);
        keyStrings[1] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[2], encodedStrings[3], -923108768684049834L);
        keyStrings[2] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[4], encodedStrings[5], -6309103819153922821L);
        keyStrings[3] = PrivateMessageEventImpl.decryptBlowfish(encodedStrings[6], encodedStrings[7], 3106444440225281925L);
        keyStrings[4] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[8], encodedStrings[9], 6192876498581391605L);
        keyStrings[5] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[10], encodedStrings[11], -9013745702759602837L);
        keyStrings[6] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[12], encodedStrings[13], -4737605415295197169L);
        keyStrings[7] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[14], encodedStrings[15], 1352157704255875674L);
        keyStrings[8] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[16], encodedStrings[17], 2772026904420349255L);
        keyStrings[9] = PrivateMessageEventImpl.decryptXorDes(encodedStrings[18], encodedStrings[19], 3905456356525714890L);
        keyStrings[10] = PrivateMessageEventImpl.decryptBlowfish(encodedStrings[20], encodedStrings[21], 3550067822471430052L);
        keyStrings[11] = PrivateMessageEventImpl.decryptXorDes(StringCipher9.decodeHigh("", (byte)35, 70), StringDecoder7.decodeMid("", (byte)35, 69), -447492725631348393L);
        keyStrings[12] = PrivateMessageEventImpl.decryptBlowfish(StringDecoder82.decodeTop("", (byte)35, 71), AltLowShiftDecoder.decodeBase("", (byte)35, 65), 7922701194194043503L);
        keyStrings[13] = PrivateMessageEventImpl.decryptBlowfish(StringDecoder13.decodeHigh("", (byte)35, 70), StringShiftDecoder.decodeShifted("", (byte)35, 68), 6130068571370131636L);
        keyStrings[14] = PrivateMessageEventImpl.decryptBlowfish(StringDecoderB.decodeMid("", (byte)35, 69), StringDecoderA.decodeShifted("", (byte)35, 68), -1411492247960164633L);
        keyStrings[15] = PrivateMessageEventImpl.decryptBlowfish(ByteStringDecoder.decodeMid("", (byte)35, 69), StringDecoder13.decodeTop("", (byte)35, 71), 8940932145334802717L);
        keyStrings[16] = PrivateMessageEventImpl.decryptXorDes(StringDecoder7.decodeLow("", (byte)35, 67), StringDecoderB.decodeLow("", (byte)35, 67), 8607698374198569745L);
        keyStrings[17] = PrivateMessageEventImpl.decryptBlowfish(StringDecoder11.decodeShifted("", (byte)35, 68), StringDecoder13.decodeTop("", (byte)35, 71), -5826975932893207512L);
        keyStrings[18] = PrivateMessageEventImpl.decryptBlowfish(StringDecoder14.decodeHigh("", (byte)35, 70), ByteCountProbe.decodeShifted("", (byte)35, 68), -1639203372365945539L);
        keyStrings[19] = PrivateMessageEventImpl.decryptXorDes(StringDecoder12.decodeShifted("", (byte)35, 68), StringDecoder18.decodeTop("", (byte)35, 71), -8579564977150311665L);
        keyStrings[20] = PrivateMessageEventImpl.decryptBlowfish(StringDecoder12.decodeTop("", (byte)35, 71), PackedStringDecoder.decodeShifted("", (byte)35, 68), 4858341513897418312L);
        keyStrings[21] = PrivateMessageEventImpl.decryptBlowfish(StringDecoder18.decodeShifted("", (byte)35, 68), CharStringDecoder.decodeHigh("", (byte)35, 70), -4266826244874297664L);
        keyStrings[22] = PrivateMessageEventImpl.decryptXorDes(StringCipher9.decodeOffset949("", (byte)35, 69), StringShiftDecoder.decodeHigh("", (byte)35, 70), 5166800544737892558L);
        keyStrings[23] = PrivateMessageEventImpl.decryptBlowfish(LegacyStringDecoder6.decodeBase("", (byte)35, 65), StringDecoder18.decodeHigh("", (byte)35, 70), -40261383539437548L);
        keyStrings[24] = PrivateMessageEventImpl.decryptXorDes(StringShiftDecoder2.decodeHigh("", (byte)35, 70), StringDecoder15.decodeMid("", (byte)35, 69), -7736195103534497097L);
        keyStrings[25] = PrivateMessageEventImpl.decryptBlowfish(OldStringDecoder.decodeBase("", (byte)35, 65), StringDecoder20.decodeShifted("", (byte)35, 68), 7651280080702559975L);
        keyStrings[26] = PrivateMessageEventImpl.decryptXorDes(StringShiftDecoder2.decodeMid("", (byte)35, 69), TextDecoder.decodeBase("", (byte)35, 65), 2365223303482831505L);
        keyStrings[27] = PrivateMessageEventImpl.decryptBlowfish(StringDecoder11.decodeHigh("", (byte)35, 70), TextDecoder.decodeHigh("", (byte)35, 70), -6789734877728574046L);
        // Releases the encoded inputs; nothing may read encodedStrings after this point.
        encodedStrings = null;
    }

    static {
        // Order matters here: the integer table and the encoded slots must exist before the string
        // table is decrypted, and both tables must exist before the public fields are assigned.
        PrivateMessageEventImpl.initIntTable();
        PrivateMessageEventImpl.initEncodedStrings();
        PrivateMessageEventImpl.initStringTable();
        // intKeys[27] holds 27, so the prefix is keyStrings[27].
        messagePrefix = keyStrings[intKeys[27]];
        // The lambda reads keyStrings[26] each time it is called, and intKeys[26] holds 26.
        channel = () -> keyStrings[intKeys[26]];
    }
}
