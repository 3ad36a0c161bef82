/*
 * Handles a chat-channel command for players: it shows help, toggles flags in the sender's
 * profile, mutes the sender, mutes channels globally or one at a time, selects a channel and
 * toggles the sender's membership in a channel, and offers prefix completion. Every message,
 * subcommand word, profile key and permission suffix is read from a static string table, which is
 * filled at class load by two cipher-based routines and indexed through an int table. Class
 * initialization must run in this order: int table, then key pieces cut from the source file name,
 * then the string table. Three static sets of lowercase strings hold the mute and membership state
 * that perform changes and that the static query methods read.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.LegacyChannel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The inherited owner field gives perform access to the server and to channel management;
 * LegacyChatCommand2 is parameterized with LegacyChat.
 */
public class ChatChannelCommand extends LegacyChatCommand2<LegacyChat> {

    /**
     * Filled once by initStringConstants; every lookup goes through an intConstants index, so the
     * two tables must stay in step when an entry is added or moved.
     */
    static String[] stringConstants;
    /**
     * Pieces cut from the source file name by initKeyParts2; only the first few string-table
     * entries read them, and initStringConstants sets this to null when it finishes.
     */
    static String[] keyParts2;
    /**
     * Six completion candidates for complete; Arrays.asList gives a fixed-size list, so add or
     * remove on it throws UnsupportedOperationException.
     */
    static final List<String> aliases2;
    /**
     * Index and value table; it must be filled before anything else because the other
     * initializers, both cipher routines and perform all index into it.
     */
    static int[] intConstants;
    /**
     * Holds lowercase channel names and possibly one global entry; perform toggles entries and
     * isChannelMuted reads them.
     */
    static final Set<String> mutedChannels;
    /**
     * Holds composite entries made of a lowercase player name, a separator string from the table
     * and a lowercase channel name; see isMemberOfChannel for the lookup form.
     */
    static final Set<String> channelMemberships;
    /**
     * Holds lowercase player names; each player can add or remove only their own name through
     * perform.
     */
    static final Set<String> mutedPlayers;

    static {
        // Order matters: initKeyParts2 and initStringConstants both index intConstants, and
        // initStringConstants reads keyParts2 before setting it to null.
        initIntConstants();
        initKeyParts2();
        initStringConstants();
        // Built after the string table because its six elements are table entries.
        aliases2 =
                Arrays.asList(
                        new String[] {
                                stringConstants[intConstants[81]],
                                stringConstants[intConstants[82]],
                                stringConstants[intConstants[83]],
                                stringConstants[intConstants[84]],
                                stringConstants[intConstants[85]],
                                stringConstants[intConstants[86]]
                        });
        // Plain HashSets with no locking, shared by every instance through static fields, so
        // callers must not change them from several threads at once.
        mutedPlayers = new HashSet<>();
        channelMemberships = new HashSet<>();
        mutedChannels = new HashSet<>();
    }

    public ChatChannelCommand() {
        // The command name and its alias come from the table; static initialization has already
        // run by the time any constructor executes.
        super(stringConstants[intConstants[2]]);
        addAlias(stringConstants[intConstants[3]]);
    }

    public static boolean isChannelMuted(String channel) {
        // A global entry in mutedChannels makes every channel count as muted, whatever the name.
        // The channel argument must not be null because toLowerCase is called on it, and
        // lowercasing matches the lowercase form that perform stores.
        return mutedChannels.contains(stringConstants[intConstants[0]]) || mutedChannels.contains(channel.toLowerCase());
    }

    public static boolean isPlayerNotMuted(String playerName) {
        // The sense is inverted: true means the lowercased name is absent from mutedPlayers.
        return !mutedPlayers.contains(playerName.toLowerCase());
    }

    /**
     * Dispatches on the argument count: no arguments or the help word shows help, a count equal to
     * intConstants[0] runs the subcommands that take no channel, and any other count reads a
     * channel name at index intConstants[0].
     */
    @Override
    public void perform(MessageSender6 sender, String label, String[] args) {
        // Only LegacyChatPlayer senders get past this point, because the code below casts to that
        // type and reads its profile.
        if (!(sender instanceof LegacyChatPlayer)) {
            // The format arguments are an array of intConstants[1] null elements.
            sender.sendMessage(LegacyMessage.playerOnly.format(new Object[intConstants[1]]));
            return;
        }

        // The length check short-circuits, so an empty args array is never indexed here.
        if (args.length == 0 || args[intConstants[1]].equalsIgnoreCase(stringConstants[intConstants[4]])) {
            sender.sendMessage(stringConstants[intConstants[5]]);
            sender.sendMessage(stringConstants[intConstants[6]] + label.toLowerCase() + stringConstants[intConstants[7]]);
            sender.sendMessage(stringConstants[intConstants[8]] + label.toLowerCase() + stringConstants[intConstants[9]]);
            sender.sendMessage(stringConstants[intConstants[10]] + label.toLowerCase() + stringConstants[intConstants[11]]);
            sender.sendMessage(stringConstants[intConstants[12]] + label.toLowerCase() + stringConstants[intConstants[13]]);
            // Extra help lines appear only when sender.accepts returns true for the given table
            // entry; other senders see the shorter list.
            if (sender.accepts(stringConstants[intConstants[14]])) {
                sender.sendMessage(stringConstants[intConstants[15]] + label.toLowerCase() + stringConstants[intConstants[16]]);
            }
            if (sender.accepts(stringConstants[intConstants[17]])) {
                sender.sendMessage(stringConstants[intConstants[18]] + label.toLowerCase() + stringConstants[intConstants[19]]);
            }
            // Ends the help output; the return keeps the help word from reaching the subcommand
            // dispatch below.
            sender.sendMessage(stringConstants[intConstants[20]]);
            return;
        }

        // The instanceof check at the top guarantees this cast succeeds.
        LegacyChatPlayer chatPlayer = (LegacyChatPlayer) sender;

        String playerName = chatPlayer.getName();

        // Lowercased once so every equals comparison below ignores the case the player typed.
        String subCommand = args[intConstants[1]].toLowerCase();
        // These subcommands take no channel argument, and the branch returns at the end so
        // channelName is never read for them.
        if (args.length == intConstants[0]) {
            if (subCommand.equals(stringConstants[intConstants[22]])) {
                ExpiringCache profile = chatPlayer.getProfile();
                // This toggle works only if the entries at indices 29, 30 and 32 name the same
                // profile key: hasKey tests it, remove clears it and set creates it.
                if (profile.hasKey(stringConstants[intConstants[29]])) {
                    profile.remove(stringConstants[intConstants[30]]);
                    sender.sendMessage(stringConstants[intConstants[31]]);
                } else {
                    // Only whether the key exists matters to the hasKey test above; the stored
                    // boolean comes from comparing intConstants[0] with zero.
                    profile.set(stringConstants[intConstants[32]], intConstants[0] != 0);
                    sender.sendMessage(stringConstants[intConstants[33]]);
                }
            } else if (subCommand.equals(stringConstants[intConstants[23]]) || subCommand.equals(stringConstants[intConstants[24]])) {
                // Uses the sender's own lowercased name, so a player can toggle only themself, and
                // the form matches what isPlayerNotMuted looks up.
                String playerToIgnore = playerName.toLowerCase();
                // Toggle: an entry that is present is removed, an absent one is added, and each
                // case sends its own confirmation.
                if (mutedPlayers.contains(playerToIgnore)) {
                    mutedPlayers.remove(playerToIgnore);
                    sender.sendMessage(stringConstants[intConstants[34]]);
                } else {
                    mutedPlayers.add(playerToIgnore);
                    sender.sendMessage(stringConstants[intConstants[35]]);
                }
            } else if (subCommand.equals(stringConstants[intConstants[25]])) {
                // Without the required accepts result the sender gets a usage message, not a
                // permission error.
                if (!sender.accepts(stringConstants[intConstants[36]])) {
                    sender.sendMessage(LegacyMessage.usage.format(new Object[] {stringConstants[intConstants[37]]}));
                } else {
                    sender.sendMessage(stringConstants[intConstants[38]] + label.toLowerCase() + stringConstants[intConstants[39]]);
                }
            } else if (subCommand.equals(stringConstants[intConstants[26]]) || subCommand.equals(stringConstants[intConstants[27]])) {
                if (!sender.accepts(stringConstants[intConstants[40]])) {
                    sender.sendMessage(LegacyMessage.usage.format(new Object[] {stringConstants[intConstants[41]]}));
                } else {
                    // Sends the separator line to every online player on the server, not only to
                    // players in a channel.
                    owner.getServer().getOnlinePlayers().forEach(ChatChannelCommand::sendSeparator);
                }
            } else if (subCommand.equals(stringConstants[intConstants[28]])) {
                sender.sendMessage(stringConstants[intConstants[42]] + label.toLowerCase() + stringConstants[intConstants[43]]);
            } else {
                // Both the label and the unrecognized word are passed to the format so the reply
                // can echo them.
                sender.sendMessage(LegacyMessage.unknownSubcommand.format(new Object[] {label.toLowerCase(), subCommand}));
            }
            return;
        }

        // The channel argument is lowercased before the lookup and before the comparison with the
        // global keyword below.
        String channelName = args[intConstants[0]].toLowerCase();
        if (subCommand.equals(stringConstants[intConstants[44]]) || subCommand.equals(stringConstants[intConstants[45]])) {
            ExpiringCache cache = chatPlayer.getProfile();
            // When a selection is already stored, this call only reports it through channelMuted,
            // using the stored channel's name, clears it and returns without looking up the new
            // name. Picking a different channel therefore takes two calls. Entries 48, 49 and 50
            // must name the same key that entry 56 sets.
            if (cache.hasKey(stringConstants[intConstants[48]])) {
                sender.sendMessage(LegacyMessage.channelMuted.format(new Object[] {cache.getTypedValue(stringConstants[intConstants[49]], LegacyChannel.class).getName()}));
                cache.remove(stringConstants[intConstants[50]]);
                return;
            }
            // Selection looks channels up with getChannelByNameAndCommand, while the mute and
            // membership branches use getChannelByName, so the two paths can accept different
            // inputs.
            Optional<LegacyChannel> optionalChannel = owner.getChannelManagement().getChannelByNameAndCommand(channelName);
            if (!optionalChannel.isPresent()) {
                sender.sendMessage(LegacyMessage.unknownChannel.format(new Object[] {label.toLowerCase(), channelName}));
                return;
            }
            LegacyChannel channel = optionalChannel.get();
            String notation = channel.getPermission();
            // Access passes if the player holds either of two permissions built from the channel's
            // base permission and a table suffix; the error message names a third suffix.
            if (!chatPlayer.hasPermission(notation + stringConstants[intConstants[51]]) && !chatPlayer.hasPermission(notation + stringConstants[intConstants[52]])) {
                sender.sendMessage(LegacyMessage.noPermission.format(new Object[] {notation + stringConstants[intConstants[53]]}));
                return;
            }
            // A further permission is required on top of the check above, and failing it stops the
            // selection before anything is stored.
            if (!chatPlayer.hasPermission(notation + stringConstants[intConstants[54]])) {
                sender.sendMessage(LegacyMessage.noPermission.format(new Object[] {notation + stringConstants[intConstants[55]]}));
                return;
            }
            // The LegacyChannel object itself is stored, which is why the branch above reads it
            // back with getTypedValue(…, LegacyChannel.class).
            cache.set(stringConstants[intConstants[56]], channel);
            sender.sendMessage(LegacyMessage.channelSelected.format(new Object[] {channel.getName()}));
        } else if (subCommand.equals(stringConstants[intConstants[46]])) {
            // Muting requires an accepts result; without it the sender gets only a usage message.
            if (!sender.accepts(stringConstants[intConstants[57]])) {
                sender.sendMessage(LegacyMessage.usage.format(new Object[] {stringConstants[intConstants[58]]}));
            } else if (channelName.equals(stringConstants[intConstants[59]])) {
                // The state is captured before the toggle, so mutedChannel records whether muting
                // was on before this call.
                boolean mutedChannel = isChannelMuted(stringConstants[intConstants[60]]);
                if (mutedChannel) {
                    mutedChannels.remove(stringConstants[intConstants[61]]);
                } else {
                    mutedChannels.add(stringConstants[intConstants[62]]);
                }
                String msg;
                // The message is chosen from the state before the toggle and is broadcast to
                // everyone through Bukkit.
                if (mutedChannel) {
                    msg = stringConstants[intConstants[63]];
                } else {
                    msg = stringConstants[intConstants[64]];
                }
                Bukkit.broadcastMessage(msg);
            } else {
                // Unlike selection, muting resolves the name with getChannelByName.
                Optional<LegacyChannel> optionalChannel = owner.getChannelManagement().getChannelByName(channelName);
                if (!optionalChannel.isPresent()) {
                    sender.sendMessage(LegacyMessage.unknownChannel.format(new Object[] {label.toLowerCase(), channelName}));
                    return;
                }
                LegacyChannel channel = optionalChannel.get();
                // Replaces the typed name with the channel's own lowercased name, so the stored
                // entry matches what isChannelMuted looks up for any spelling the lookup accepted.
                channelName = channel.getName().toLowerCase();
                // As in the global case, this is the state before the toggle and it decides both
                // the set change and the wording of the notice.
                boolean mutedChannel = isChannelMuted(channelName);
                if (mutedChannel) {
                    mutedChannels.remove(channelName);
                } else {
                    mutedChannels.add(channelName);
                }
                // Only online players holding either of the channel's two read permissions get the
                // notice; nobody else is told.
                for (Player player : ChannelUtil.getOnlinePlayers()) {
                    // Read on every loop pass, although the channel does not change inside the
                    // loop.
                    String notation = channel.getPermission();
                    if (player.hasPermission(notation + stringConstants[intConstants[65]]) || player.hasPermission(notation + stringConstants[intConstants[66]])) {
                        String msg;
                        if (mutedChannel) {
                            // The canonical lowercase channel name sits between two table
                            // fragments.
                            msg = stringConstants[intConstants[67]] + channelName + stringConstants[intConstants[68]];
                        } else {
                            msg = stringConstants[intConstants[69]] + channelName + stringConstants[intConstants[70]];
                        }
                        player.sendMessage(msg);
                    }
                }
            }
        } else if (subCommand.equals(stringConstants[intConstants[47]])) {
            // The membership toggle resolves the channel the same way as muting and answers
            // unknownChannel when the name does not resolve.
            Optional<LegacyChannel> optionalChannel = owner.getChannelManagement().getChannelByName(channelName);
            if (!optionalChannel.isPresent()) {
                sender.sendMessage(LegacyMessage.unknownChannel.format(new Object[] {label.toLowerCase(), channelName}));
                return;
            }
            // Canonicalized so that a stored entry matches isMemberOfChannel whatever case the
            // player typed.
            channelName = optionalChannel.get().getName().toLowerCase();
            // For example, player "Steve" and channel "Trade" with separator S give the entry
            // "steve" + S + "trade".
            String lowerPlayerName = playerName.toLowerCase();
            // Entries 71, 72 and 75 must equal entry intConstants[1], the separator
            // isMemberOfChannel uses; otherwise adds, removes and lookups would build different
            // strings.
            if (channelMemberships.contains(lowerPlayerName + stringConstants[intConstants[71]] + channelName)) {
                channelMemberships.remove(lowerPlayerName + stringConstants[intConstants[72]] + channelName);
                sender.sendMessage(stringConstants[intConstants[73]] + channelName + stringConstants[intConstants[74]]);
            } else {
                channelMemberships.add(lowerPlayerName + stringConstants[intConstants[75]] + channelName);
                sender.sendMessage(stringConstants[intConstants[76]] + channelName + stringConstants[intConstants[77]]);
            }
        } else {
            // Any other word in a call with a channel argument falls through to this
            // unknown-subcommand reply.
            sender.sendMessage(LegacyMessage.unknownSubcommand.format(new Object[] {label.toLowerCase(), subCommand}));
        }
    }

    /**
     * Builds the same composite entry that the membership toggle in perform stores and reports
     * whether it is present. Neither argument may be null because both are lowercased.
     */
    public static boolean isMemberOfChannel(String name, String channel) {
        name = name.toLowerCase();
        channel = channel.toLowerCase();
        // Lowercasing both parts makes the check ignore case, matching the lowercased parts that
        // perform stores.
        return channelMemberships.contains(name + stringConstants[intConstants[1]] + channel);
    }

    private static void sendSeparator(Player player) {
        // StringUtils.repeat joins the table fragment intConstants[79] times, and one more
        // fragment is appended once at the end.
        player.sendMessage(StringUtils.repeat(stringConstants[intConstants[78]],
                intConstants[79]) + stringConstants[intConstants[80]]);
    }

    /**
     * Completion is offered only when the argument count is zero or equals intConstants[0];
     * PrefixFilter.filterByPrefix receives the whole args array and the alias list.
     */
    @Override
    public List<String> complete(MessageSender6 sender, String label, String[] args) {
        // Stays null for every other argument count, and null is what the caller receives.
        List<String> list = null;

        if (args.length == 0 || args.length == intConstants[0]) {
            list = PrefixFilter.filterByPrefix(aliases2, args);
        }
        return list;
    }

    /**
     * Fills the table by passing a pair of strings and a long salt to one of the two routines per
     * entry; the routine chosen differs from entry to entry, and each routine must be given the
     * salt and pieces that belong to it.
     */
    static void initStringConstants() {
        // Sized by intConstants[87]; every index written below must be smaller than that value or
        // an ArrayIndexOutOfBoundsException aborts class loading.
        stringConstants = new String[intConstants[87]];
        // The first entries take their two strings from keyParts2, so initKeyParts2 must have
        // produced at least as many pieces as the highest keyParts2 index used here.
        stringConstants[intConstants[1]] = decryptWithCallerName(keyParts2[intConstants[1]], keyParts2[intConstants[0]], -7016849257978525606L);
        stringConstants[intConstants[0]] = decryptWithCallerName(keyParts2[intConstants[2]], keyParts2[intConstants[3]], 8046682807331335738L);
        stringConstants[intConstants[2]] = decryptWithKey(keyParts2[intConstants[4]], keyParts2[intConstants[5]], -4357476992119107679L);
        stringConstants[intConstants[3]] = decryptWithKey(keyParts2[intConstants[6]], keyParts2[intConstants[7]], 6681604306737614687L);
        stringConstants[intConstants[4]] = decryptWithCallerName(keyParts2[intConstants[8]], keyParts2[intConstants[9]], 7864895627788952532L);
        stringConstants[intConstants[5]] = decryptWithCallerName(keyParts2[intConstants[10]], keyParts2[intConstants[11]], -5537120449305370555L);
        stringConstants[intConstants[6]] = decryptWithKey(keyParts2[intConstants[12]], keyParts2[intConstants[13]], 3424313372105438095L);
        stringConstants[intConstants[7]] = decryptWithCallerName(keyParts2[intConstants[14]], keyParts2[intConstants[15]], 625472178991962123L);
        stringConstants[intConstants[8]] = decryptWithKey(keyParts2[intConstants[16]], keyParts2[intConstants[17]], -7002599134611966437L);
        stringConstants[intConstants[9]] = decryptWithKey(keyParts2[intConstants[18]], keyParts2[intConstants[19]], 2868389408699704837L);
        stringConstants[intConstants[10]] = decryptWithKey(keyParts2[intConstants[20]], keyParts2[intConstants[22]], -4719247588046651119L);
        // From this entry on, both strings come from helper calls that each take a byte and a
        // selector number instead of keyParts2.
        stringConstants[intConstants[11]] = decryptWithCallerName(StringCipher9.widen("", (byte)
                108, 70), LegacyStringDecoder6.expand("", (byte) 108, 65), -2584794522463936419L);
        stringConstants[intConstants[12]] = decryptWithKey(StringDecoder16.expand("",
                (byte) 108, 65), StringDecoder7.stretch("", (byte) 108, 69), -7801403138829793532L);
        stringConstants[intConstants[13]] = decryptWithKey(CharStringDecoder.widen("",
                (byte) 108, 70), LegacyStringDecoder3.pad("", (byte) 108, 67), 4357251736601478261L);
        stringConstants[intConstants[14]] = decryptWithKey(StringDecoder17.stretch("",
                (byte) 108, 69), ByteStringDecoder.extend("", (byte) 108, 71), 8120510387515065790L);
        stringConstants[intConstants[15]] = decryptWithCallerName(LegacyChatStringDecoder.extend(
                "", (byte) 108, 71), ByteTextHelper.widen("", (byte) 108, 70),
                -6357701701778111853L);
        stringConstants[intConstants[16]] = decryptWithCallerName(StringDecoderE.fill(
                "", (byte) 108, 68), LegacyStringDecoder6.pad("", (byte) 108, 67),
                6176546830853998642L);
        stringConstants[intConstants[17]] = decryptWithKey(StringDecoder7.expand("",
                (byte) 108, 65), OldStringDecoder.extend("", (byte) 108, 71), -1963952794293604695L);
        stringConstants[intConstants[18]] = decryptWithKey(LegacyStringDecoder3.stretch("", (byte)
                108, 69), AltStringDecoder.widen("", (byte) 108, 70), 4736935055453654853L);
        stringConstants[intConstants[19]] = decryptWithKey(AltStringDecoder.fill("",
                (byte) 108, 68), StringDecoder18.widen("", (byte) 108, 70), -7364873909993837531L);
        stringConstants[intConstants[20]] = decryptWithKey(StringCipher9.fill("",
                (byte) 108, 68), LineStringDecoder.extend("", (byte) 108, 71), -8221658829536655146L);
        stringConstants[intConstants[22]] = decryptWithCallerName(StringDecoder18.pad("",
                (byte) 108, 67), StringDecoder15.widen("", (byte) 108, 70), -8318990752122770923L);
        stringConstants[intConstants[23]] = decryptWithKey(ByteTextSource.expand("", (byte)
                108, 65), ByteTextHelper.expand("", (byte) 108, 65), -4253311981572209503L);
        stringConstants[intConstants[24]] = decryptWithKey(StringCodecE.stretch("", (byte)
                108, 69), CharLengthHelper.pad("", (byte) 108, 67), 9009765722445962831L);
        stringConstants[intConstants[25]] = decryptWithKey(ByteStringDecoder.fill("",
                (byte) 108, 68), StringCodecE.fill("", (byte) 108, 68), 2205532349176122477L);
        stringConstants[intConstants[26]] = decryptWithKey(TextDecoder.extend("", (byte)
                108, 71), ByteTextHelper.fill("", (byte) 108, 68), -2309842936662387759L);
        stringConstants[intConstants[27]] = decryptWithKey(DelimiterProbe.stretch("", (byte)
                108, 69), DelimiterProbe.pad("", (byte) 108, 67), -8719329240311000415L);
        stringConstants[intConstants[28]] = decryptWithKey(ByteTextSource.extend("", (byte)
                108, 71), CharLengthHelper.pad("", (byte) 108, 67), -677534883814862889L);
        stringConstants[intConstants[29]] = decryptWithKey(ByteTextSource.fill("", (byte)
                108, 68), LegacyStringDecoder6.pad("", (byte) 108, 67), -5031862111572799131L);
        stringConstants[intConstants[30]] = decryptWithCallerName(StringShiftDecoder.pad(
                "", (byte) 108, 67), StringDecoder20.stretch("", (byte) 108, 69),
                1365983714371681979L);
        stringConstants[intConstants[31]] = decryptWithCallerName(StringCodecE.widen("", (byte)
                108, 70), TextDecoder.expand("", (byte) 108, 65), -3215670746011205552L);
        stringConstants[intConstants[32]] = decryptWithCallerName(OldStringDecoder.expand("",
                (byte) 108, 65), LineStringDecoder.expand("", (byte) 108, 65),
                3886660145190550662L);
        stringConstants[intConstants[33]] = decryptWithKey(KeyStringDecoder.extend("", (byte)
                108, 71), ByteStringDecoder.extend("", (byte) 108, 71), -2391082500130746988L);
        stringConstants[intConstants[34]] = decryptWithCallerName(StringShiftDecoder2.stretch(
                "", (byte) 108, 69), StringDecoder16.fill("", (byte) 108, 68),
                2544279053884458339L);
        stringConstants[intConstants[35]] = decryptWithKey(AltStringDecoder.extend("", (byte)
                108, 71), ByteCountProbe.expand("", (byte) 108, 65), -3543408092443055945L);
        stringConstants[intConstants[36]] = decryptWithCallerName(StringDecoder7.pad("",
                (byte) 108, 67), StringCodecE.stretch("", (byte) 108, 69), 6216847358756470502L);
        stringConstants[intConstants[37]] = decryptWithKey(StringDecoderE.stretch("", (byte)
                108, 69), TextDecoder.widen("", (byte) 108, 70), 8401057261992248547L);
        stringConstants[intConstants[38]] = decryptWithKey(StringCodecE.fill("", (byte)
                108, 68), AltStringDecoder.expand("", (byte) 108, 65), -1877365804084525082L);
        stringConstants[intConstants[39]] = decryptWithCallerName(OldStringDecoder.expand("", (byte)
                108, 65), StringDecoder20.stretch("", (byte) 108, 69), -6139885303544563344L);
        stringConstants[intConstants[40]] = decryptWithCallerName(LineStringDecoder.stretch(
                "", (byte) 108, 69), StringCodecE.expand("", (byte) 108, 65),
                -2461327515169604669L);
        stringConstants[intConstants[41]] = decryptWithKey(StringShiftDecoder.expand("", (byte)
                108, 65), LegacyChatStringDecoder.widen("", (byte) 108, 70), -7974023621935689877L);
        stringConstants[intConstants[42]] = decryptWithCallerName(StringDecoderE.widen("", (byte)
                108, 70), ByteStringDecoder.stretch("", (byte) 108, 69), -4270634332452459846L);
        stringConstants[intConstants[43]] = decryptWithCallerName(ByteCountProbe.fill("", (byte)
                108, 68), StringShiftDecoder2.widen("", (byte) 108, 70), 3637374327710665409L);
        stringConstants[intConstants[44]] = decryptWithCallerName(CharStringDecoder.fill("", (byte)
                108, 68), StringDecoder16.widen("", (byte) 108, 70), -634673545265400116L);
        stringConstants[intConstants[45]] = decryptWithCallerName(StringDecoderE.expand("", (byte)
                108, 65), OldStringDecoder.stretch("", (byte) 108, 69), -1529861071590336865L);
        stringConstants[intConstants[46]] = decryptWithCallerName(ByteCountProbe.stretch("", (byte)
                108, 69), ByteTextSource.widen("", (byte) 108, 70), 4548594956998527323L);
        stringConstants[intConstants[47]] = decryptWithKey(StringDecoder18.widen("", (byte) 108, 70),
                StringDecoder5.pad("", (byte) 108, 67), 1272083379601641977L);
        stringConstants[intConstants[48]] = decryptWithKey(OldStringDecoder.expand("", (byte)
                108, 65), StringDecoder20.extend("", (byte) 108, 71), 5753158489330180060L);
        stringConstants[intConstants[49]] = decryptWithCallerName(StringCodecE.pad("", (byte)
                108, 67), StringDecoder20.expand("", (byte) 108, 65), 6186117952453814030L);
        stringConstants[intConstants[50]] = decryptWithCallerName(ByteStringDecoder.pad("", (byte)
                108, 67), PackedStringDecoder.expand("", (byte) 108, 65), -2210018727875961113L);
        stringConstants[intConstants[51]] = decryptWithKey(PackedStringDecoder.expand("", (byte) 108, 65),
                StringDecoderE.stretch("", (byte) 108, 69), -3472962211487846079L);
        stringConstants[intConstants[52]] = decryptWithKey(KeyStringDecoder.stretch("", (byte) 108, 69),
                StringShiftDecoder2.pad("", (byte) 108, 67), 7389187418877831458L);
        stringConstants[intConstants[53]] = decryptWithCallerName(TextDecoder.extend("", (byte)
                108, 71), TextDecoder.expand("", (byte) 108, 65), 3516055659921128207L);
        stringConstants[intConstants[54]] = decryptWithKey(StringDecoder12.widen("", (byte) 108, 70),
                LegacyStringDecoder6.widen("", (byte) 108, 70), -2155404120067606422L);
        stringConstants[intConstants[55]] = decryptWithKey(KeyStringDecoder.expand("", (byte) 108, 65),
                StringDecoder20.widen("", (byte) 108, 70), 4001990101913064306L);
        stringConstants[intConstants[56]] = decryptWithCallerName(StringDecoder18.fill("", (byte)
                108, 68), ByteTextHelper.expand("", (byte) 108, 65), 3455715519836088249L);
        stringConstants[intConstants[57]] = decryptWithCallerName(StringDecoder7.pad("", (byte)
                108, 67), LegacyStringDecoder3.pad("", (byte) 108, 67), 7932271549794430935L);
        stringConstants[intConstants[58]] = decryptWithKey(StringCodecE.pad("", (byte) 108, 67),
                StringDecoder15.stretch("", (byte) 108, 69), 1703350378990778665L);
        stringConstants[intConstants[59]] = decryptWithCallerName(OldStringDecoder.extend("", (byte)
                108, 71), KeyStringDecoder.fill("", (byte) 108, 68), -6459225103978437933L);
        stringConstants[intConstants[60]] = decryptWithCallerName(StringCodecE.expand("", (byte)
                108, 65), PackedStringDecoder.widen("", (byte) 108, 70), -7591897030134411049L);
        stringConstants[intConstants[61]] = decryptWithCallerName(StringDecoder5.pad("",
                (byte) 108, 67), StringDecoder5.extend("", (byte) 108, 71), 8647555279175867651L);
        stringConstants[intConstants[62]] = decryptWithCallerName(StringDecoder7.widen("", (byte)
                108, 70), CharStringDecoder.widen("", (byte) 108, 70), -306558635871032218L);
        stringConstants[intConstants[63]] = decryptWithKey(KeyStringDecoder.expand("", (byte) 108, 65),
                TextDecoder.expand("", (byte) 108, 65), 4584860039757890106L);
        stringConstants[intConstants[64]] = decryptWithKey(DelimiterProbe.widen("", (byte) 108, 70),
                ByteTextHelper.stretch("", (byte) 108, 69), 4188536943891640688L);
        stringConstants[intConstants[65]] = decryptWithKey(StringCodecE.fill("", (byte) 108, 68),
                TextDecoder.fill("", (byte) 108, 68), -6507078640688011791L);
        stringConstants[intConstants[66]] = decryptWithCallerName(TextDecoder.stretch("",
                (byte) 108, 69), PackedStringDecoder.expand("", (byte) 108, 65),
                7875198956375968537L);
        stringConstants[intConstants[67]] = decryptWithCallerName(StringShiftDecoder.extend("",
                (byte) 108, 71), PackedStringDecoder.expand("", (byte) 108, 65),
                -6716580695579295885L);
        stringConstants[intConstants[68]] = decryptWithCallerName(AltStringDecoder.expand("",
                (byte) 108, 65), StringDecoder12.stretch("", (byte) 108, 69),
                8651759120503543723L);
        stringConstants[intConstants[69]] = decryptWithCallerName(LineStringDecoder.expand("", (byte)
                108, 65), StringShiftDecoder.stretch("", (byte) 108, 69), 5259222768873375001L);
        stringConstants[intConstants[70]] = decryptWithCallerName(StringDecoder18.widen("", (byte)
                108, 70), StringCipher9.stretch("", (byte) 108, 69), 527852607407005856L);
        stringConstants[intConstants[71]] = decryptWithKey(StringDecoder7.fill("", (byte) 108, 68),
                StringDecoder5.pad("", (byte) 108, 67), 333464395467225482L);
        stringConstants[intConstants[72]] = decryptWithCallerName(StringCipher9.extend("", (byte)
                108, 71), ByteTextHelper.stretch("", (byte) 108, 69), -6253379854160749208L);
        stringConstants[intConstants[73]] = decryptWithKey(StringCodecE.widen("", (byte) 108, 70),
                StringDecoder5.widen("", (byte) 108, 70), -6933540715281753480L);
        stringConstants[intConstants[74]] = decryptWithCallerName(AltLowShiftDecoder.pad("",
                (byte) 108, 67), StringShiftDecoder.widen("", (byte) 108, 70), 4779560757345299036L);
        stringConstants[intConstants[75]] = decryptWithKey(CharLengthHelper.widen("", (byte) 108, 70),
                StringDecoder7.pad("", (byte) 108, 67), 6472172084122505121L);
        stringConstants[intConstants[76]] = decryptWithCallerName(AltStringDecoder.fill("",
                (byte) 108, 68), ByteStringDecoder.widen("", (byte) 108, 70),
                -4286850111436265309L);
        stringConstants[intConstants[77]] = decryptWithCallerName(StringDecoder18.widen("",
                (byte) 108, 70), StringCipher9.stretch("", (byte) 108, 69), 1847927124237556163L);
        stringConstants[intConstants[78]] = decryptWithKey(CharStringDecoder.widen("", (byte) 108, 70),
                PackedStringDecoder.pad("", (byte) 108, 67), 3476605226594791130L);
        // intConstants[21] and intConstants[79] are not used as slot indices in this method; 21 is
        // the start index in decryptWithCallerName and 79 is the repeat count in sendSeparator.
        stringConstants[intConstants[80]] = decryptWithKey(ByteCountProbe.expand("", (byte) 108, 65),
                ByteTextHelper.fill("", (byte) 108, 68), 7386270931036072508L);
        stringConstants[intConstants[81]] = decryptWithKey(LegacyStringDecoder6.fill("", (byte) 108, 68),
                ByteStringDecoder.widen("", (byte) 108, 70), 122400401196390356L);
        stringConstants[intConstants[82]] = decryptWithCallerName(StringDecoder15.widen("", (byte)
                108, 70), StringDecoder18.extend("", (byte) 108, 71), -7736030746004400987L);
        stringConstants[intConstants[83]] = decryptWithKey(LegacyStringDecoder3.stretch("", (byte) 108, 69),
                LegacyChatStringDecoder.stretch("", (byte) 108, 69), -785873982885283537L);
        stringConstants[intConstants[84]] = decryptWithKey(StringDecoder12.pad("", (byte) 108, 67),
                OldStringDecoder.fill("", (byte) 108, 68), 870187706851201327L);
        stringConstants[intConstants[85]] = decryptWithKey(StringCodecE.stretch("", (byte) 108, 69),
                ByteTextHelper.stretch("", (byte) 108, 69), -3266266440484118090L);
        stringConstants[intConstants[86]] = decryptWithCallerName(StringDecoderE.extend(
                "", (byte) 108, 71), ByteCountProbe.extend("", (byte) 108, 71),
                -2987660232926745345L);
        // keyParts2 is null once the table is filled, so this method cannot run a second time
        // without throwing a NullPointerException on its first keyParts2 access.
        keyParts2 = null;
    }

    /**
     * Each slot is computed from literal arithmetic or from the length of a helper result; the
     * helper classes are therefore loaded while this class is still initializing.
     */
    static void initIntConstants() {
        // Ninety-five slots, enough for the highest index read elsewhere, intConstants[94] in
        // decryptWithKey.
        intConstants = new int[95];
        intConstants[0] = StringDecoder7.expand("", (byte) 34, 65).length();
        intConstants[1] = (0x47 ^ 0x20 ^ (0xF4 ^ 0xBB)) & (0x22 ^ 0x53 ^ (0x41 ^ 0x18) ^ (-PackedStringDecoder.stretch("", (byte) 34, 69).length()));
        intConstants[2] = LegacyStringDecoder3.pad("", (byte) 34, 67).length();
        intConstants[3] = TextDecoder.fill("", (byte) 34, 68).length();
        intConstants[4] = 0x20 ^ 0x24;
        // Addition and subtraction bind tighter than ^, so each side is summed first: 1 + 2 ^ 3 +
        // 4 is 3 ^ 7, which is 4.
        intConstants[5] = 38 + 6 - 34 + 161 ^ 51 + 148 - 127 + 102;
        intConstants[6] = 0x34 ^ 0x58 ^ (1 ^ 0x6B);
        intConstants[7] = 0xAE ^ 0xA9;
        intConstants[8] = 0x35 ^ 0x3E ^ StringShiftDecoder.stretch("", (byte) 34, 69).length();
        intConstants[9] = 0x61 ^ 0x68;
        intConstants[10] = 8 ^ 2;
        intConstants[11] = 0x97 ^ 0xAA ^ (0xAB ^ 0x9D);
        intConstants[12] = 4 ^ 8;
        intConstants[13] = 0x47 ^ 0x2D ^ (0x79 ^ 0x1E);
        intConstants[14] = 0x51 ^ 0x6E ^ (0x1A ^ 0x2B);
        intConstants[15] = 0xA2 ^ 0xAD;
        intConstants[16] = 0x8D ^ 0x9D;
        intConstants[17] = 0xA5 ^ 0xB4;
        intConstants[18] = 0x9F ^ 0x8A ^ (0x45 ^ 0x42);
        intConstants[19] = 3 + 23 - 22 + 130 ^ 10 + 87 - (-21) + 31;
        intConstants[20] = 109 + 47 - 129 + 162 ^ 158 + 47 - 102 + 66;
        // The only slot set to a negated length; decryptWithCallerName starts its character index
        // from it and decryptWithKey uses it as a multiplier.
        intConstants[21] = -KeyStringDecoder.expand("", (byte) 34, 65).length();
        intConstants[22] = 127 + 48 - 141 + 101 ^ 80 + 71 - 121 + 116;
        intConstants[23] = 0xF ^ 0x19;
        intConstants[24] = 0x60 ^ 0x77;
        intConstants[25] = 0xF6 ^ 0xA5 ^ (0xD2 ^ 0x99);
        intConstants[26] = 0xC3 ^ 0x94 ^ (0x60 ^ 0x2E);
        intConstants[27] = 0xC4 ^ 0x8E ^ (0x73 ^ 0x23);
        intConstants[28] = 0x62 ^ 0x79;
        intConstants[29] = 0x65 ^ 0x79;
        // The sum on the right is computed before the two XORs, by the same precedence rule.
        intConstants[30] = 8 ^ 0x6A ^ 73 + 3 - (-36) + 15;
        intConstants[31] = 0x71 ^ 0x6F;
        intConstants[32] = 0xB6 ^ 0xA9;
        intConstants[33] = 0x51 ^ 0x71;
        intConstants[34] = 102 + 29 - 1 + 10 ^ 11 + 96 - (-58) + 8;
        intConstants[35] = 0x5C ^ 0x7E;
        intConstants[36] = 178 + 5 - 132 + 135 ^ 19 + 27 - (-8) + 99;
        intConstants[37] = 90 + 70 - 142 + 206 ^ 14 + 1 - (-16) + 165;
        intConstants[38] = 0x95 ^ 0xB0;
        intConstants[39] = 0x97 ^ 0xB1;
        intConstants[40] = 0x81 ^ 0xA6;
        intConstants[41] = 0x3F ^ 0x17;
        intConstants[42] = 0x67 ^ 0x4E;
        intConstants[43] = 0xA9 ^ 0x83;
        intConstants[44] = 14 + 129 - 130 + 169 ^ 109 + 115 - 73 + 6;
        intConstants[45] = 0x5B ^ 0x77;
        intConstants[46] = 0x10 ^ 0x3D;
        intConstants[47] = 0x6A ^ 0x27 ^ (0xCA ^ 0xA9);
        intConstants[48] = 0xE ^ 0x21;
        intConstants[49] = 0xB3 ^ 0x83;
        intConstants[50] = 113 + 12 - 49 + 107 ^ 90 + 104 - 137 + 77;
        intConstants[51] = 0x27 ^ 0x14 ^ StringDecoder7.pad("", (byte) 34, 67).length();
        intConstants[52] = 0xD4 ^ 0xA4 ^ (0x4D ^ 0xE);
        intConstants[53] = 0x65 ^ 0x51;
        intConstants[54] = 0x98 ^ 0xAD;
        intConstants[55] = 0xA3 ^ 0xBB ^ (0x19 ^ 0x37);
        intConstants[56] = 0x41 ^ 0x13 ^ (0xE8 ^ 0x8D);
        intConstants[57] = 0xBA ^ 0xA4 ^ (0x97 ^ 0xB1);
        intConstants[58] = 0x5A ^ 0x63;
        intConstants[59] = 21 + 66 - (-5) + 57 ^ 59 + 84 - 24 + 56;
        intConstants[60] = 0x2C ^ 0x17;
        intConstants[61] = 0x6C ^ 0x4E ^ (0x74 ^ 0x6A);
        intConstants[62] = 0xB4 ^ 0x89;
        intConstants[63] = 0x8A ^ 0xB4;
        intConstants[64] = 0x98 ^ 0xAB ^ (0x5B ^ 0x57);
        intConstants[65] = 0x10 ^ 0x50;
        intConstants[66] = 0x71 ^ 0x62 ^ (0xF0 ^ 0xA2);
        intConstants[67] = 0x68 ^ 0x2A;
        intConstants[68] = 0x69 ^ 0x63 ^ (0x53 ^ 0x1A);
        intConstants[69] = 0x68 ^ 0x2C;
        intConstants[70] = 0xE ^ 0x4B;
        intConstants[71] = 35 + 145 - 111 + 136 ^ 138 + 119 - 173 + 55;
        intConstants[72] = 0xDE ^ 0x99;
        intConstants[73] = 0x66 ^ 0x3E ^ (0x96 ^ 0x86);
        intConstants[74] = 165 + 217 - 175 + 43 ^ 156 + 93 - 216 + 146;
        intConstants[75] = 0x3E ^ 0x74;
        intConstants[76] = 84 + 75 - 136 + 115 ^ 17 + 94 - 29 + 111;
        intConstants[77] = 0x76 ^ 0x3A;
        intConstants[78] = 34 + 117 - 51 + 137 ^ 18 + 88 - 9 + 63;
        intConstants[79] = 0x4D ^ 0x35;
        intConstants[80] = 0x17 ^ 0xF ^ (0x50 ^ 6);
        intConstants[81] = 0xE4 ^ 0x9F ^ (0xA8 ^ 0x9C);
        intConstants[82] = 0x7A ^ 0x2D ^ (0x5D ^ 0x5A);
        intConstants[83] = 0xFF ^ 0x9E ^ (0x58 ^ 0x68);
        intConstants[84] = 0x21 ^ 0x73;
        intConstants[85] = 0x45 ^ 0x16;
        intConstants[86] = 0xFE ^ 0x97 ^ (0x5A ^ 0x67);
        intConstants[87] = 0xEB ^ 0xBE;
        intConstants[88] = 0x34 ^ 0x5D;
        intConstants[89] = 0x4A ^ 0x3D;
        intConstants[90] = 0x2F ^ 0x1E ^ (0x4D ^ 0x1A);
        intConstants[91] = 47 + 214 - 54 + 24 ^ 26 + 0 - (-86) + 36;
        intConstants[92] = 0x38 ^ 0x50;
        intConstants[93] = 0x46 ^ 0x2A;
        intConstants[94] = 0x3B ^ 0x54;
    }

    // The encrypted key parts are embedded in the source file name of this class
    static void initKeyParts2() {
        // A fresh exception supplies the current stack trace without anything being thrown.
        StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        // getFileName returns null when the frame carries no file name, and the substring call
        // below would then throw inside static initialization, leaving the class unusable.
        String fileName = stackTraceElements[intConstants[1]].getFileName();

        // Keeps the text from intConstants[0] characters past the first occurrence of one marker
        // up to the last occurrence of another, then splits it. String.split treats its argument
        // as a regular expression, and a marker that is missing makes indexOf return -1 and shifts
        // the bounds.
        keyParts2 = fileName
                .substring(fileName.indexOf(ByteStringDecoder.pad("", (byte) 80, 67)) + intConstants[0],
                        fileName.lastIndexOf(LineStringDecoder.extend("", (byte) 80, 71)))
                .split(TextDecoder.extend("", (byte) 80, 71));
    }

    // Unmasks the data with a key salted by the calling class name, then decrypts it
    public static String decryptWithCallerName(
            final String data, final String seed, long seedOffset) {
        // Any exception thrown in the body is printed and null is returned, which leaves the
        // calling table slot null.
        try {
            // Reads the frame at index intConstants[2], so the result depends on which class makes
            // the call; moving a call into another class changes the salt.
            final StackTraceElement caller =
                    Thread.currentThread().getStackTrace()[intConstants[2]];

            final String callerClassName = caller.getClassName();

            // The input length modulo intConstants[5] feeds into the salt, so inputs of different
            // lengths are unmasked differently even with the same seedOffset.
            final int padding = data.length() % intConstants[5];

            // Because + binds tighter than ^, this is seedOffset ^ (padding + hash). For example,
            // seedOffset 10, padding 3 and hash 5 give 10 ^ 8 = 2, not (10 ^ 3) + 5 = 15.
            final long saltedKey =
                    seedOffset
                            ^ padding
                            + (callerClassName != null
                            ? callerClassName
                            : "")
                            .hashCode();

            final char[] deobfuscated = new char[data.length()];
            // The index is incremented before each use, so the first character is processed with
            // intConstants[21] + 1.
            int index = intConstants[21];
            final char[] obfuscatedText = data.toCharArray();

            for (final char c : obfuscatedText) {
                index++;
                // The XOR is done in long and the cast keeps the low 16 bits. For example, 'A'
                // (65) with index 2 and a salt whose low bits are 7 gives 65 ^ 2 ^ 7 = 68, which
                // is 'D'.
                deobfuscated[index] = (char) (c ^ index ^ saltedKey);
            }

            final Charset utf8 =
                    StandardCharsets.UTF_8;

            // The hash algorithm name is assembled byte by byte from table values; the assignments
            // are independent, so their interleaved order does not matter.
            byte[] hashNameBytes = new byte[intConstants[3]];
            hashNameBytes[intConstants[0]] = (byte) intConstants[69];
            hashNameBytes[intConstants[2]] = (byte) intConstants[54];

            final String encoded = new String(deobfuscated);

            hashNameBytes[intConstants[1]] = (byte) intConstants[78];

            final String hashAlgorithm = new String(hashNameBytes, utf8);

            // The cipher name is assembled the same way, in a three-byte array.
            byte[] cipherNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[85];
            cipherNameBytes[intConstants[1]] = (byte) intConstants[69];
            cipherNameBytes[intConstants[0]] = (byte) intConstants[70];

            final String cipherAlgorithm = new String(cipherNameBytes, utf8);

            // The digest input is the salt written in decimal followed by the seed: -5 and "ab"
            // give "-5ab". Arrays.copyOf cuts the digest to intConstants[8] bytes, or pads it with
            // zero bytes if the digest is shorter.
            final SecretKeySpec keySpec =
                    new SecretKeySpec(
                            Arrays.copyOf(
                                    MessageDigest.getInstance(hashAlgorithm)
                                            .digest(
                                                    (seedOffset + seed)
                                                            .getBytes(
                                                                    utf8)),
                                    intConstants[8]),
                            cipherAlgorithm);

            final Cipher cipher = Cipher.getInstance(cipherAlgorithm);

            // The cipher mode comes from intConstants[2], the same slot that supplies the
            // stack-frame index above.
            cipher.init(intConstants[2], keySpec);

            // The unmasked characters must form valid Base64; otherwise the decoder throws and the
            // method returns null.
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(utf8))),
                    utf8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    // Strips the length prefix and suffix markers from the string, then decrypts the rest
    public static String decryptWithKey(String string, String mixedKey, long secondarySalt) {
        // Like decryptWithCallerName, it prints any exception and returns null.
        try {
            final Charset UTF_8 =
                    StandardCharsets.UTF_8;
            // The cipher name is built into an intConstants[8]-byte array, while the hash name
            // uses the same three slots and values as decryptWithCallerName, so both routines use
            // the same digest.
            final byte[] cipherNameBytes = new byte[intConstants[8]];
            cipherNameBytes[intConstants[5]] = (byte) intConstants[88];
            cipherNameBytes[intConstants[3]] = (byte) intConstants[89];
            byte[] hashNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[4]] = (byte) intConstants[90];
            hashNameBytes[intConstants[0]] = (byte) intConstants[69];
            hashNameBytes[intConstants[2]] = (byte) intConstants[54];
            cipherNameBytes[intConstants[6]] = (byte) intConstants[91];
            cipherNameBytes[intConstants[7]] = (byte) intConstants[92];
            hashNameBytes[intConstants[1]] = (byte) intConstants[78];
            String hashAlgorithm = new String(hashNameBytes, UTF_8);
            cipherNameBytes[intConstants[0]] = (byte) intConstants[93];
            cipherNameBytes[intConstants[1]] = (byte) intConstants[67];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[94];
            String cipherAlgorithm = new String(cipherNameBytes, UTF_8);
            // Unlike decryptWithCallerName, the full digest becomes the key without truncation;
            // the input is the salt in decimal followed by mixedKey.
            byte[] key = MessageDigest.getInstance(hashAlgorithm).digest((secondarySalt + mixedKey).getBytes(UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(intConstants[2], secretKeySpec);
            int i = string.length();
            // Two characters built from table values, parsed as a decimal number for the marker
            // test below; a non-digit would raise NumberFormatException.
            String tempString = new String(new char[] {(char) intConstants[51], (char) intConstants[58]});
            int markerOffset = intConstants[56];
            // Reads the character at i multiplied by (1 + intConstants[21]), since i + i*k equals
            // i*(1 + k), and compares it with a value computed from several table slots.
            boolean hasT1 = string.charAt(i + i * intConstants[21]) == (char) (intConstants[61]
                    / (Integer.parseInt(tempString) + intConstants[0]) * intConstants[10]
                    + intConstants[9]) + markerOffset;
            int longSuffix = intConstants[2];
            int shortSuffix = longSuffix - intConstants[0];
            // The marker test picks how many trailing characters hold the length field:
            // intConstants[2], or intConstants[0] fewer.
            int lengthToSubstring = hasT1 ? longSuffix : shortSuffix;

            String string2 = string.substring(string.length()
                    - lengthToSubstring);
            // The trailing digits give the number of leading characters to drop; a non-numeric
            // tail throws and the method returns null.
            int length = Integer.parseInt(string2);
            string = string.substring(length);
            // The prefix cut above leaves the tail in place, so this removes it together with
            // intConstants[0] more leading characters. For example, a tail of two digits reading
            // 05 means the first five characters go, then the tail and intConstants[0] more
            // leading characters go.
            string = string.substring(intConstants[0], string.length() - lengthToSubstring);
            byte[] encryptedData = string.getBytes(UTF_8);
            // The remaining text is Base64-decoded and run through the cipher, and the result is
            // read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData)), UTF_8);
        } catch (Exception e) {
            // Inputs shorter than the computed cut points throw StringIndexOutOfBoundsException
            // and end here with a null result.
            e.printStackTrace();
        }
        return null;
    }

}
