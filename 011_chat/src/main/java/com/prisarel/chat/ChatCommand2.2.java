package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Handles the chat command: no arguments shows an info screen, one argument runs a subcommand, and
 * two arguments run a subcommand on a named target. Each text piece is fetched from a helper given
 * an index and a key; many keys are passed as key ^ mask, so both fields together pick the value.
 */
public class ChatCommand2 extends AbstractChatCommand<nChat> {
    private static long helpUsagePrefixMask;
    private static int infoHeaderIndex;
    private static long alias114Key;
    private static int infoLicenseActiveIndex;
    private static int targetArgIndex;
    private static int channelDeletedArgCount;
    private static long aliasNeg1130475272Key;
    private static long targetAliasNeg1130475272Key;
    private static long targetAlias397809717Key;
    private static String[] stringCache;
    private static int reloadFailedIndexMask;
    private static long infoHeaderKey;
    private static int infoLicenseMissingIndex;
    private static int unknownSubcommandNameSlot;
    private static long infoLicenseLabelKey;
    private static int channelDeletedNameSlot;
    private static int targetAliasNeg308193456Case;
    private static int subcommandArgIndex;
    private static int helpUsageSuffixIndexMask;
    private static int targetAliasNeg2020599460Case;
    private static int commandCount;
    private static int commandStart;
    private static double defaultMessageCost;
    private static int deleteNoPermissionArgCount;
    private static int alias114Case;
    private static int aliasNeg308193456Index;
    private static long infoRecentLabelMask;
    private static long reloadFailedKey;
    private static long aliasNeg934641255Key;
    private static long channelPermissionKey;
    private static long alias397809717Mask;
    private static int channelExistsNameSlot;
    private static long keySeed;
    private static int infoFormatterLabelIndex;
    private static int infoStateWarningIndex;
    private static long infoEnabledTextMask;
    private static int infoFormatterSeparatorIndexMask;
    private static int reloadPermissionNameIndexMask;
    private static long alias3642Mask;
    private static long infoLicenseActiveKey;
    private static int helpHeaderIndex;
    private static int targetAlias1320814727Case;
    private static long infoFooterKey;
    private static int unknownSubcommandArgCount;
    private static int createPermissionIndex;
    private static long infoDividerKey;
    private static int playersOnlyArgCount;
    private static int subcommandUsageArgCount;
    private static long helpSecondUsagePrefixKey;
    private static long reloadPermissionKey;
    private static int aliasNeg934641255Index;
    private static int targetPlayersOnlyArgCount;
    private static long alias1320814727Key;
    private static int createPermissionNameIndex;
    private static int alias1895817970Case;
    private static int subcommandUsageNameSlot;
    private static long infoVersionLabelKey;
    private static long infoVersionLabelMask;
    private static int reloadedArgCount;
    private static int deletePermissionIndex;
    private static int alias397809717Index;
    private static int helpFooterIndex;
    private static int alias3198785Case;
    private static int channelNoPermissionArgCount;
    private static long alias1895817970Key;
    private static long infoFormatterLabelMask;
    private static long createPermissionKey;
    private static long aliasNeg1130475272Mask;
    private static long infoUsagePrefixKey;
    private static int helpSecondUsagePrefixIndex;
    private static int menuPermissionIndex;
    private static long tertiaryChannelPermissionMask;
    private static int warningState;
    private static long channelPermissionMask;
    private static long menuPermissionKey;
    private static int infoSeparatorIndex;
    private static int channelNoPermissionSlot;
    private static int targetAlias397809717Case;
    private static int alias3642Index;
    private static int targetAliasNeg1130475272Case;
    private static long infoStatusLabelMask;
    private static long targetAlias397809717Mask;
    private static int helpSecondUsageSuffixIndexMask;
    private static long keyOffset;
    private static int channelExistsArgCount;
    private static int targetAliasNeg1130475272IndexMask;
    private static int menuNoPermissionArgCount;
    private static int targetAliasNeg1130475272Index;
    private static int infoVersionLabelIndex;
    private static int alias3642Case;
    private static long deletePermissionNameKey;
    private static int infoBuildLabelIndex;
    private static long helpThirdUsagePrefixMask;
    private static int infoRecentLabelIndex;
    private static long menuPermissionMask;
    private static int createPermissionIndexMask;
    private static int deleteNoPermissionSlot;
    private static long helpUsagePrefixKey;
    private static int alias1320814727Index;
    private static int infoRecentMissingIndex;
    private static long menuPermissionNameMask;
    private static long aliasNeg308193456Key;
    private static int usageArgCount;
    private static int deletePermissionNameIndex;
    private static int commandSlot;
    private static int helpUsagePrefixIndex;
    private static int tertiaryChannelPermissionIndex;
    private static int aliasNeg308193456Case;
    private static int noSubcommandMatch;
    private static int aliasNeg1130475272Case;
    private static int infoSectionTitleIndexMask;
    private static int helpThirdUsagePrefixIndex;
    private static int infoFormatterSeparatorIndex;
    private static int channelCreatedLabelSlot;
    private static int infoRecentPresentIndexMask;
    private static int channelPermissionNameIndex;
    private static long infoHeaderMask;
    private static long createPermissionNameKey;
    private static long channelPermissionPrefixMask;
    private static int createNoPermissionArgCount;
    private static long secondaryChannelPermissionKey;
    private static int targetAlias397809717Index;
    private static long alias63Key;
    private static double defaultMinBalance;
    private static long infoFormatterSeparatorKey;
    private static int infoRecentPresentIndex;
    private static long infoDividerMask;
    private static int infoUsagePrefixIndexMask;
    private static int reloadNoPermissionArgCount;
    private static int menuExecutorFlag;
    private static long infoLicenseActiveMask;
    private static int infoStatusLabelIndex;
    private static int channelPermissionPrefixIndex;
    private static long infoStateWarningKey;
    private static int targetAliasNeg308193456Index;
    private static long targetAlias1320814727Key;
    private static int targetUnknownNameSlot;
    private static int aliasNeg934641255Case;
    private static long defaultChannelFormatKey;
    private static long helpHeaderKey;
    private static long channelPermissionNameMask;
    private static int defaultMentionable;
    private static long helpThirdUsageSuffixKey;
    private static int reloadFailedIndex;
    private static int infoSectionTitleIndex;
    private static int alias63Index;
    private static int channelCreatedNameSlot;
    private static int targetAlias1320814727Index;
    private static long tertiaryChannelPermissionKey;
    private static int channelExistsLabelSlot;
    private static long infoStatusLabelKey;
    private static int channelMissingArgCount;
    private static long infoSectionTitleKey;
    private static int infoDisabledTextIndex;
    private static long helpSecondUsagePrefixMask;
    private static long infoRecentLabelKey;
    private static long helpThirdUsagePrefixKey;
    private static long channelPermissionPrefixKey;
    private static int menuPermissionNameIndex;
    private static int subcommandUsageLabelSlot;
    private static int helpThirdUsageSuffixIndexMask;
    private static long deletePermissionKey;
    private static int alias1320814727Case;
    private static long infoFooterMask;
    private static int targetAliasNeg2020599460Index;
    private static int targetUnknownArgCount;
    private static long infoBuildLabelKey;
    private static long infoLicenseMissingKey;
    private static int infoDisabledTextIndexMask;
    private static long infoFormatterLabelKey;
    private static int aliasNeg1130475272Index;
    private static int infoLicenseLabelIndex;
    private static long menuPermissionNameKey;
    private static int unknownSubcommandLabelSlot;
    private static int channelMissingNameSlot;
    private static int targetArgCount;
    private static long helpUsageSuffixKey;
    private static int reloadPermissionNameIndex;
    private static long infoStateWarningMask;
    private static long alias3198785Mask;
    private static int reloadNoPermissionSlot;
    private static int helpSecondUsageSuffixIndex;
    private static int createNoPermissionSlot;
    private static long helpSecondUsageSuffixKey;
    private static long infoEnabledTextKey;
    private static int commandEnd;
    private static int channelCreatedArgCount;
    private static long infoRecentMissingKey;
    private static long infoRecentPresentKey;
    private static int helpThirdUsageSuffixIndex;
    private static long alias3642Key;
    private static int infoUsagePrefixIndex;
    private static int reloadPermissionIndex;
    private static long infoDisabledTextKey;
    private static int alias1895817970Index;
    private static long keyMask;
    private static long alias63Mask;
    private static long infoSeparatorKey;
    private static long targetAliasNeg2020599460Key;
    private static long alias114Mask;
    private static int infoFooterIndex;
    private static long defaultChannelFormatMask;
    private static long secondaryChannelPermissionMask;
    private static long alias1895817970Mask;
    private static long helpFooterKey;
    private static long alias397809717Key;
    private static long channelPermissionNameKey;
    private static int secondaryChannelPermissionIndex;
    private static int channelMissingLabelSlot;
    private static int menuNoPermissionSlot;
    private static final List<String> aliases;
    private static long reloadPermissionNameKey;
    private static long alias3198785Key;
    private static int infoEnabledTextIndex;
    private static int alias3198785Index;
    private static int subcommandArgCount;
    private static int targetUnknownLabelSlot;
    private static int defaultChannelFormatIndex;
    private static double defaultMessageDelay;
    private static int alias114Index;
    private static long reloadPermissionMask;
    private static int maxCommandLength;
    private static long helpFooterMask;
    private static int infoDividerIndex;
    private static int helpUsageSuffixIndex;
    private static long targetAliasNeg308193456Key;
    private static long alias1320814727Mask;
    private static int alias63Case;
    private static int noTargetSubcommandMatch;
    private static int channelPermissionIndex;
    private static int alias397809717Case;
    private static int usageLabelSlot;
    private static int targetAliasNeg2020599460IndexMask;

    /**
     * Every path ends by sending messages to the sender; nothing is returned and no exception is
     * reported back for unknown input.
     */
    @Override
    public void execute(ChatSender sender, String label, String[] args) {
        // Without arguments: print the plugin information screen
        if (args.length == 0) {
            // The request client is reached through a cast of owner to ChatCore, so this screen
            // only works when the owner is that type; otherwise a ClassCastException is thrown.
            ChatRequestClient api = ((ChatCore) owner).getRequestClient();
            LicenseVerifier client = api.getLicenseVerifier();
            TimedEntry recentInfo = api.getRecentEntry();
            ChatFormatter formatter = owner.getFormatter();
            sender.sendMessage(infoHeader(infoHeaderIndex, infoHeaderKey ^ infoHeaderMask));
            sender.sendMessage(infoVersionLabel(infoVersionLabelIndex, infoVersionLabelKey ^ infoVersionLabelMask)
                    + owner.getVersion() + infoBuildLabel(infoBuildLabelIndex, infoBuildLabelKey) + owner.getBuildName()
                    + infoStatusLabel(infoStatusLabelIndex, infoStatusLabelKey ^ infoStatusLabelMask) + api.getStatus()
                    + (owner.getSettings().isEnabled()
                    ? infoEnabledText(infoEnabledTextIndex, infoEnabledTextKey ^ infoEnabledTextMask)
                    : infoDisabledText(infoDisabledTextIndex & infoDisabledTextIndexMask, infoDisabledTextKey)));
            // The warning line is only added when the client state equals warningState exactly;
            // any other state skips it.
            if (((ChatCore) owner).getRequestClient().getState() == warningState) {
                sender.sendMessage(infoStateWarning(infoStateWarningIndex, infoStateWarningKey ^ infoStateWarningMask));
            }
            sender.sendMessage(infoSeparator(infoSeparatorIndex, infoSeparatorKey));
            sender.sendMessage(infoSectionTitle(infoSectionTitleIndex & infoSectionTitleIndexMask, infoSectionTitleKey));
            // A null license verifier selects the missing text instead of the active text, so
            // getLicenseName is never called on null.
            sender.sendMessage(infoLicenseLabel(infoLicenseLabelIndex, infoLicenseLabelKey) + (client != null
                    ? infoLicenseActive(infoLicenseActiveIndex, infoLicenseActiveKey ^ infoLicenseActiveMask)
                    + client.getLicenseName()
                    : infoLicenseMissing(infoLicenseMissingIndex, infoLicenseMissingKey)));
            // A null recent entry selects the missing text, so getTimestamp is only read when an
            // entry exists.
            sender.sendMessage(infoRecentLabel(infoRecentLabelIndex, infoRecentLabelKey ^ infoRecentLabelMask)
                    + (recentInfo != null
                    ? infoRecentPresent(infoRecentPresentIndex & infoRecentPresentIndexMask, infoRecentPresentKey)
                    + ChatFormatter2.formatLong(recentInfo.getTimestamp())
                    : infoRecentMissing(infoRecentMissingIndex, infoRecentMissingKey)));
            sender.sendMessage(infoFormatterLabel(infoFormatterLabelIndex, infoFormatterLabelKey ^ infoFormatterLabelMask)
                    + formatter.getPlugin().getName()
                    + infoFormatterSeparator(infoFormatterSeparatorIndex & infoFormatterSeparatorIndexMask, infoFormatterSeparatorKey)
                    + formatter.getPluginVersion());
            sender.sendMessage(infoDivider(infoDividerIndex, infoDividerKey ^ infoDividerMask));
            StringBuilder builder = new StringBuilder().append(infoUsagePrefix(infoUsagePrefixIndex & infoUsagePrefixIndexMask, infoUsagePrefixKey));
            Messages message = Messages.USAGE_HINT;
            // The argument array is sized by usageArgCount and the label goes into usageLabelSlot,
            // so that slot must stay below the count or this throws
            // ArrayIndexOutOfBoundsException.
            Object[] messageArgs = new Object[usageArgCount];
            messageArgs[usageLabelSlot] = label.toLowerCase();
            sender.sendMessage(builder.append(message.format(messageArgs))
                    .toString());
            sender.sendMessage(infoFooter(infoFooterIndex, infoFooterKey ^ infoFooterMask));
            return;
        }
        // The first argument is read before any length check other than the empty case above, so
        // subcommandArgIndex must point at a slot every non-empty call has.
        String part = args[subcommandArgIndex];
        if (args.length == subcommandArgCount) {
            // Lower-casing with Locale.ROOT keeps the match the same on every server locale, so
            // "Help" and "HELP" reach the same case.
            String subCmd = part.toLowerCase(Locale.ROOT);
            // Resolve the subcommand alias to its case index
            int subcommandCase = noSubcommandMatch;
            // The switch on hashCode only narrows the search; the equals call inside each case is
            // what confirms the alias, so two names sharing a hash cannot be confused.
            switch (subCmd.hashCode()) {
                case -1130475272:
                    if (subCmd.equals(aliasNeg1130475272(aliasNeg1130475272Index, aliasNeg1130475272Key ^ aliasNeg1130475272Mask))) {
                        subcommandCase = aliasNeg1130475272Case;
                    }
                    break;
                case -934641255:
                    if (subCmd.equals(aliasNeg934641255(aliasNeg934641255Index, aliasNeg934641255Key))) {
                        subcommandCase = aliasNeg934641255Case;
                    }
                    break;
                case -308193456:
                    if (subCmd.equals(aliasNeg308193456(aliasNeg308193456Index, aliasNeg308193456Key))) {
                        subcommandCase = aliasNeg308193456Case;
                    }
                    break;
                case 63:
                    if (subCmd.equals(alias63(alias63Index, alias63Key ^ alias63Mask))) {
                        subcommandCase = alias63Case;
                    }
                    break;
                case 114:
                    if (subCmd.equals(alias114(alias114Index, alias114Key ^ alias114Mask))) {
                        subcommandCase = alias114Case;
                    }
                    break;
                case 3642:
                    if (subCmd.equals(alias3642(alias3642Index, alias3642Key ^ alias3642Mask))) {
                        subcommandCase = alias3642Case;
                    }
                    break;
                case 3198785:
                    if (subCmd.equals(alias3198785(alias3198785Index, alias3198785Key ^ alias3198785Mask))) {
                        subcommandCase = alias3198785Case;
                    }
                    break;
                case 397809717:
                    if (subCmd.equals(alias397809717(alias397809717Index, alias397809717Key ^ alias397809717Mask))) {
                        subcommandCase = alias397809717Case;
                    }
                    break;
                case 1320814727:
                    if (subCmd.equals(alias1320814727(alias1320814727Index, alias1320814727Key ^ alias1320814727Mask))) {
                        subcommandCase = alias1320814727Case;
                    }
                    break;
                case 1895817970:
                    if (subCmd.equals(alias1895817970(alias1895817970Index, alias1895817970Key ^ alias1895817970Mask))) {
                        subcommandCase = alias1895817970Case;
                    }
                    break;
                default:
                    break;
            }
            // Several case values share one handler, so more than one alias can lead to the same
            // action; the numbers must line up with the *Case fields set above.
            switch (subcommandCase) {
                case 0:
                case 1:
                case 2:
                case 3:
                    {
                        // Access is granted if the sender holds any one of the three permissions;
                        // only when all three are missing is the no-permission message sent.
                        if (!sender.hasPermission(channelPermission(channelPermissionIndex, channelPermissionKey ^ channelPermissionMask))
                                && !sender.hasPermission(secondaryChannelPermission(secondaryChannelPermissionIndex, secondaryChannelPermissionKey ^ secondaryChannelPermissionMask))
                                && !sender.hasPermission(tertiaryChannelPermission(tertiaryChannelPermissionIndex, tertiaryChannelPermissionKey ^ tertiaryChannelPermissionMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[channelNoPermissionArgCount];
                            messageArgs[channelNoPermissionSlot] = channelPermissionName(channelPermissionNameIndex, channelPermissionNameKey ^ channelPermissionNameMask);
                            sender.sendMessage(message.format(messageArgs));
                            // break leaves the switch, and the return after the switch keeps the
                            // two-argument branch from running.
                            break;
                        }
                        Messages message = Messages.SUBCOMMAND_USAGE;
                        Object[] messageArgs = new Object[subcommandUsageArgCount];
                        messageArgs[subcommandUsageLabelSlot] = label.toLowerCase();
                        // The subcommand is shown lower-cased in the usage text, matching how it
                        // was matched.
                        messageArgs[subcommandUsageNameSlot] = part.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                case 4:
                case 5:
                    sender.sendMessage(helpHeader(helpHeaderIndex, helpHeaderKey));
                    sender.sendMessage(helpUsagePrefix(helpUsagePrefixIndex, helpUsagePrefixKey ^ helpUsagePrefixMask) + label.toLowerCase()
                            + helpUsageSuffix(helpUsageSuffixIndex & helpUsageSuffixIndexMask, helpUsageSuffixKey));
                    sender.sendMessage(helpSecondUsagePrefix(helpSecondUsagePrefixIndex, helpSecondUsagePrefixKey ^ helpSecondUsagePrefixMask) + label.toLowerCase()
                            + helpSecondUsageSuffix(helpSecondUsageSuffixIndex & helpSecondUsageSuffixIndexMask, helpSecondUsageSuffixKey));
                    sender.sendMessage(helpThirdUsagePrefix(helpThirdUsagePrefixIndex, helpThirdUsagePrefixKey ^ helpThirdUsagePrefixMask) + label.toLowerCase()
                            + helpThirdUsageSuffix(helpThirdUsageSuffixIndex & helpThirdUsageSuffixIndexMask, helpThirdUsageSuffixKey));
                    sender.sendMessage(helpFooter(helpFooterIndex, helpFooterKey ^ helpFooterMask));
                    break;
                case 6:
                case 7:
                case 8:
                    if (!sender.hasPermission(reloadPermission(reloadPermissionIndex, reloadPermissionKey ^ reloadPermissionMask))) {
                        Messages message = Messages.NO_PERMISSION;
                        Object[] messageArgs = new Object[reloadNoPermissionArgCount];
                        messageArgs[reloadNoPermissionSlot] = reloadPermissionName(reloadPermissionNameIndex & reloadPermissionNameIndexMask, reloadPermissionNameKey);
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                    // reload reports failure through its return value, and the success message is
                    // only sent when it returns true.
                    if (!owner.reload()) {
                        sender.sendMessage(reloadFailed(reloadFailedIndex & reloadFailedIndexMask, reloadFailedKey));
                        break;
                    }
                    sender.sendMessage(Messages.RELOADED.format(new Object[reloadedArgCount]));
                    break;
                case 9:
                    {
                        // Only PrivateMessageContext senders may open the menu; console and other
                        // senders get the players-only message.
                        if (!(sender instanceof PrivateMessageContext)) {
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[playersOnlyArgCount]));
                            break;
                        }
                        if (!sender.hasPermission(menuPermission(menuPermissionIndex, menuPermissionKey ^ menuPermissionMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[menuNoPermissionArgCount];
                            messageArgs[menuNoPermissionSlot] = menuPermissionName(menuPermissionNameIndex, menuPermissionNameKey ^ menuPermissionNameMask);
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // The open call runs as a task on the executor chosen by menuExecutorFlag,
                        // not inline, and the sender's handle is cast to Player inside that task.
                        owner.getExecutor(menuExecutorFlag != 0)
                                .execute(() -> ChatSpoofGuard.INSTANCE.open((Player) sender.getHandle()));
                        break;
                    }
                default:
                    {
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] messageArgs = new Object[unknownSubcommandArgCount];
                        messageArgs[unknownSubcommandLabelSlot] = label.toLowerCase();
                        messageArgs[unknownSubcommandNameSlot] = part.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
            }
            return;
        }
        // The second argument is read before args.length is compared with targetArgCount, so this
        // line assumes at least targetArgIndex + 1 arguments are present.
        String parttwo = args[targetArgIndex];
        if (args.length == targetArgCount) {
            // Here the subcommand is not lower-cased, so matching in this branch depends on the
            // exact case the user typed.
            String subCmd = part;
            // Resolve the subcommand alias to its case index
            int targetCase = noTargetSubcommandMatch;
            // Same hash-then-equals lookup as above, with its own alias set and case numbers.
            switch (subCmd.hashCode()) {
                case -2020599460:
                    if (subCmd.equals(targetAliasNeg2020599460(targetAliasNeg2020599460Index & targetAliasNeg2020599460IndexMask, targetAliasNeg2020599460Key))) {
                        targetCase = targetAliasNeg2020599460Case;
                    }
                    break;
                case -1130475272:
                    if (subCmd.equals(targetAliasNeg1130475272(targetAliasNeg1130475272Index & targetAliasNeg1130475272IndexMask, targetAliasNeg1130475272Key))) {
                        targetCase = targetAliasNeg1130475272Case;
                    }
                    break;
                case -308193456:
                    if (subCmd.equals(targetAliasNeg308193456(targetAliasNeg308193456Index, targetAliasNeg308193456Key))) {
                        targetCase = targetAliasNeg308193456Case;
                    }
                    break;
                case 397809717:
                    if (subCmd.equals(targetAlias397809717(targetAlias397809717Index, targetAlias397809717Key ^ targetAlias397809717Mask))) {
                        targetCase = targetAlias397809717Case;
                    }
                    break;
                case 1320814727:
                    if (subCmd.equals(targetAlias1320814727(targetAlias1320814727Index, targetAlias1320814727Key))) {
                        targetCase = targetAlias1320814727Case;
                    }
                    break;
                default:
                    break;
            }
            switch (targetCase) {
                case 0:
                case 1:
                    {
                        // Channel names are stored lower-cased with Locale.ROOT, so "News" and
                        // "news" count as one channel.
                        String channelName = parttwo.toLowerCase(Locale.ROOT);
                        if (!sender.hasPermission(createPermission(createPermissionIndex & createPermissionIndexMask, createPermissionKey))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[createNoPermissionArgCount];
                            messageArgs[createNoPermissionSlot] = createPermissionName(createPermissionNameIndex, createPermissionNameKey);
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // The lookup checks both channel names and commands, so a new name that
                        // clashes with an existing channel's command is refused too.
                        if (owner.getChannelManager().getChannelByNameAndCommand(channelName).isPresent()) {
                            Messages message = Messages.CHANNEL_EXISTS;
                            Object[] messageArgs = new Object[channelExistsArgCount];
                            messageArgs[channelExistsLabelSlot] = label.toLowerCase();
                            messageArgs[channelExistsNameSlot] = channelName;
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // The channel command is the name, cut when it is too long
                        String displayName = channelName.length() > maxCommandLength ? channelName.substring(commandStart, commandEnd) : channelName;
                        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channelName);
                        String[] commands = new String[commandCount];
                        commands[commandSlot] = displayName;
                        // The permission for the new channel is a fixed prefix followed by the
                        // lower-cased channel name, and the balance, cost, delay and mention
                        // settings come from the static defaults.
                        PublicChannel channel = builder.commands(commands).format(defaultChannelFormat(defaultChannelFormatIndex, defaultChannelFormatKey ^ defaultChannelFormatMask))
                                .permission(channelPermissionPrefix(channelPermissionPrefixIndex, channelPermissionPrefixKey ^ channelPermissionPrefixMask) + channelName)
                                .minBalance(defaultMinBalance).messageCost(defaultMessageCost).delayMessage(defaultMessageDelay)
                                .mentionable(defaultMentionable != 0).build();
                        ChatService service = owner.getChannelManager();
                        // Saving comes before reloadChannels so the reload picks up the new
                        // channel; reversing the order would leave it unloaded until the next
                        // reload.
                        service.saveChannel(channel);
                        service.reloadChannels();
                        Messages message = Messages.CHANNEL_CREATED;
                        Object[] messageArgs = new Object[channelCreatedArgCount];
                        messageArgs[channelCreatedNameSlot] = channelName;
                        messageArgs[channelCreatedLabelSlot] = label.toLowerCase();
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                case 2:
                case 3:
                    {
                        // This name is lower-cased with the default locale, unlike creation, which
                        // uses Locale.ROOT.
                        String channelName = parttwo.toLowerCase();
                        if (!sender.hasPermission(deletePermission(deletePermissionIndex, deletePermissionKey))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[deleteNoPermissionArgCount];
                            messageArgs[deleteNoPermissionSlot] = deletePermissionName(deletePermissionNameIndex, deletePermissionNameKey);
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        Optional<?> channelOpt = owner.getChannelManager().getChannelByNameAndCommand(channelName);
                        if (!channelOpt.isPresent()) {
                            Messages message = Messages.CHANNEL_NOT_FOUND;
                            Object[] messageArgs = new Object[channelMissingArgCount];
                            messageArgs[channelMissingLabelSlot] = label.toLowerCase();
                            messageArgs[channelMissingNameSlot] = channelName;
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // The found channel is cast to PublicChannel, so a channel of another type
                        // throws ClassCastException here.
                        PublicChannel channel = (PublicChannel) channelOpt.get();
                        // The delete is followed by reloadChannels so the manager no longer serves
                        // the removed channel.
                        owner.getChannelManager().deleteChannel(channel);
                        owner.getChannelManager().reloadChannels();
                        Messages message = Messages.CHANNEL_DELETED;
                        Object[] messageArgs = new Object[channelDeletedArgCount];
                        messageArgs[channelDeletedNameSlot] = channelName;
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                case 4:
                    {
                        if (!(sender instanceof PrivateMessageContext)) {
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[targetPlayersOnlyArgCount]));
                            break;
                        }
                        // The cache is looked up with the raw second argument, not a lower-cased
                        // copy, so the key's case must match.
                        PlayerInventoryHolder holder = (PlayerInventoryHolder) owner.getInventoryHolders()
                                .getCache().getIfPresent(parttwo);
                        // A missing holder ends the command without any message to the sender.
                        if (holder == null) {
                            break;
                        }
                        holder.open((PrivateMessageContext) sender);
                        break;
                    }
                default:
                    {
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] messageArgs = new Object[targetUnknownArgCount];
                        messageArgs[targetUnknownLabelSlot] = label.toLowerCase();
                        // The unknown-subcommand message shows the subcommand exactly as typed,
                        // since this branch never lower-cased it.
                        messageArgs[targetUnknownNameSlot] = part;
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
            }
        }
    }
}
