package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Handles the channel-management command: no arguments prints an info and help block, one argument
 * runs a standalone subcommand, and two arguments run a subcommand on a named channel.
 */
public class ChannelCommand
        extends ChatService<nChat> {
    private static int channelAlias1320814727Seed;
    private static long timestampMissingKey;
    private static int aliasMinus1130475272Seed;
    private static int alias114Seed;
    private static int playerActionPermissionSeed;
    private static int enabledStateSeed;
    private static int channelAliasMinus2020599460SeedMask;
    private static int controlFlag;
    private static long actionPermissionKey;
    private static long alias397809717Key;
    private static int defaultMentionable;
    private static int channelDeletedArgCount;
    private static int usageArgCount;
    private static int createDeniedPermissionIndex;
    private static int topUsageStartSeed;
    private static int bottomUsageEndSeedMask;
    private static int versionLabelSeed;
    private static long actionDeniedPermissionKey;
    private static int editPlayersOnlyArgCount;
    private static long verifierLabelKey;
    private static int unknownChannelSubcommandArgCount;
    private static long channelAlias1320814727KeyMask;
    private static String[] decodedStrings;
    private static int alias63Index;
    private static long channelAliasMinus308193456Key;
    private static int alias63Seed;
    private static long verifierMissingKey;
    private static long infoFooterKey;
    private static int subcommandUsageArgCount;
    private static int aliasMinus308193456SeedMask;
    private static long sectionLabelKeyMask;
    private static int alias397809717SeedMask;
    private static int actionDeniedPermissionIndex;
    private static int manageDeniedPermissionSeedMask;
    private static int usagePrefixSeed;
    private static long baseSeed;
    private static long deletePermissionKey;
    private static int noticeMode;
    private static int alias3198785Index;
    private static int infoFooterSeed;
    private static int infoTitleSeed;
    private static long channelAliasMinus1130475272KeyMask;
    private static int channelExistsNameIndex;
    private static int commandAliasMaxLength;
    private static int playerActionDeniedArgCount;
    private static long infoFooterKeyMask;
    private static int timestampLabelSeedMask;
    private static int playerActionDeniedPermissionSeed;
    private static int channelAliasMinus1130475272Index;
    private static int aliasMinus1130475272Index;
    private static int verifierMissingSeed;
    private static int versionSeparatorSeedMask;
    private static int manageFallbackPermissionSeed;
    private static int branchState;
    private static int channelCreatedLabelIndex;
    private static int subcommandHelpHeaderSeed;
    private static int verifierPrefixSeedMask;
    private static int alias114Index;
    private static double defaultMessageCost;
    private static int bottomUsageStartSeedMask;
    private static int aliasMinus934641255Index;
    private static int usagePrefixSeedMask;
    private static int aliasMinus308193456Index;
    private static int subcommandArgIndex;
    private static long deletePermissionKeyMask;
    private static long createDeniedPermissionKey;
    private static int channelNameArgIndex;
    private static int alias1895817970Seed;
    private static String[] encodedStrings;
    private static long middleUsageStartKey;
    private static long manageFallbackPermissionKey;
    private static long topUsageStartKey;
    private static int channelNotFoundNameIndex;
    private static int noSubcommandMatch;
    private static int kindLabelSeedMask;
    private static int verifierLabelSeedMask;
    private static int alias3642Index;
    private static long enabledStateKey;
    private static int middleUsageStartSeedMask;
    private static int unknownSubcommandLabelIndex;
    private static long deleteDeniedPermissionKey;
    private static int actionDoneArgCount;
    private static long authorLabelKey;
    private static long authorLabelKeyMask;
    private static int middleUsageEndSeed;
    private static int disabledStateSeed;
    private static int managePermissionSeedMask;
    private static long aliasMinus1130475272KeyMask;
    private static long enabledStateKeyMask;
    private static int managePermissionSeed;
    private static int channelDeletedNameIndex;
    private static int playerActionDeniedPermissionSeedMask;
    private static int commandAliasIndex;
    private static int channelCreatedNameIndex;
    private static int alias1320814727Index;
    private static int helpHeaderSeed;
    private static int commandAliasCount;
    private static long topUsageEndKey;
    private static int channelAliasMinus1130475272Seed;
    private static int channelExistsArgCount;
    private static int alias1320814727Seed;
    private static long infoSeparatorKey;
    private static long manageDeniedPermissionKey;
    private static long helpHeaderKey;
    private static int alias397809717Index;
    private static long createDeniedPermissionKeyMask;
    private static double defaultMinBalance;
    private static int createDeniedPermissionSeed;
    private static int channelAlias397809717Index;
    private static long aliasMinus1130475272Key;
    private static int actionDeniedPermissionSeedMask;
    private static long channelPermissionPrefixKey;
    private static int timestampPrefixSeed;
    private static int helpFooterSeed;
    private static int unknownSubcommandArgCount;
    private static int channelArgCount;
    private static long playerActionDeniedPermissionKey;
    private static int alias397809717Seed;
    private static int channelAliasMinus308193456Index;
    private static int versionSeparatorSeed;
    private static long verifierPrefixKey;
    private static int channelPermissionPrefixSeed;
    private static int deleteDeniedPermissionSeedMask;
    private static long createPermissionKeyMask;
    private static long channelAliasMinus2020599460Key;
    private static int aliasMinus308193456Seed;
    private static int unknownChannelSubcommandNameIndex;
    private static int topUsageEndSeedMask;
    private static int channelNotFoundLabelIndex;
    private static long stringKey;
    private static long subcommandHelpHeaderKey;
    private static int kindLabelSeed;
    private static long bottomUsageStartKey;
    private static int verifierPrefixSeed;
    private static long infoTitleKey;
    private static long timestampPrefixKeyMask;
    private static int aliasMinus934641255Seed;
    private static int subcommandHelpFooterSeed;
    private static int sectionLabelSeed;
    private static long versionLabelKey;
    private static int deletePermissionSeed;
    private static int createDeniedArgCount;
    private static int deleteDeniedArgCount;
    private static long aliasMinus308193456Key;
    private static long timestampLabelKey;
    private static int channelAlias397809717Seed;
    private static int channelAliasMinus2020599460Index;
    private static int channelFormatSeed;
    private static long versionSeparatorKey;
    private static int manageAltPermissionSeed;
    private static int subcommandUsageLabelIndex;
    private static long playerActionPermissionKeyMask;
    private static long channelAlias1320814727Key;
    private static int usageLabelIndex;
    private static long disabledStateKey;
    private static int subcommandUsageNameIndex;
    private static int infoSeparatorSeedMask;
    private static int alias3198785Seed;
    private static long middleUsageEndKey;
    private static int channelCreatedArgCount;
    private static long channelFormatKeyMask;
    private static int playerActionDeniedPermissionIndex;
    private static long manageAltPermissionKey;
    private static long aliasMinus934641255Key;
    private static int actionDeniedPermissionSeed;
    private static int deleteDeniedPermissionSeed;
    private static int manageDeniedPermissionIndex;
    private static int commandAliasEnd;
    private static long subcommandHelpFooterKey;
    private static long alias3642Key;
    private static long kindLabelKey;
    private static long channelPermissionPrefixKeyMask;
    private static long bottomUsageEndKey;
    private static long alias1320814727Key;
    private static long alias114Key;
    private static long channelAlias397809717KeyMask;
    private static long alias63Key;
    private static int alias3642Seed;
    private static long alias1320814727KeyMask;
    private static long alias1895817970Key;
    private static long helpFooterKey;
    private static long alias63KeyMask;
    private static int channelAlias1320814727Index;
    private static int verifierMissingSeedMask;
    private static int middleUsageStartSeed;
    private static int timestampLabelSeed;
    private static int channelExistsLabelIndex;
    private static long usagePrefixKey;
    private static int subcommandHelpFooterSeedMask;
    private static long notReadyKey;
    private static int notReadySeed;
    private static int bottomUsageEndSeed;
    private static int versionLabelSeedMask;
    private static int playersOnlyArgCount;
    private static int channelAliasMinus2020599460Seed;
    private static long channelAlias397809717Key;
    private static int unknownSubcommandNameIndex;
    private static int actionDeniedArgCount;
    private static int createPermissionSeed;
    private static long createPermissionKey;
    private static double defaultMessageDelay;
    /**
     * Always evaluates to 0, because shifting zero by any count gives zero; Java masks int shift
     * counts to five bits, so the counts 79 and -79 raise no error.
     */
    private static int initState = 0 >>> 79 | 0 << -79;
    private static int noChannelSubcommandMatch;
    private static long playerActionPermissionKey;
    private static long sectionLabelKey;
    private static int authorLabelSeed;
    private static long managePermissionKey;
    private static int infoSeparatorSeed;
    private static int topUsageEndSeed;
    private static int singleArgCount;
    private static long alias3198785Key;
    private static int unknownChannelSubcommandLabelIndex;
    private static int manageDeniedPermissionSeed;
    private static long timestampPrefixKey;
    private static int channelNotFoundArgCount;
    private static int deleteDeniedPermissionIndex;
    private static int playerActionTaskFlag;
    private static int verifierLabelSeed;
    private static int alias1895817970Index;
    private static int manageDeniedArgCount;
    private static long actionPermissionKeyMask;
    private static long channelAliasMinus1130475272Key;
    private static int timestampMissingSeed;
    private static int bottomUsageStartSeed;
    private static int alias3198785SeedMask;
    private static int actionPermissionSeed;
    private static long modeNoticeKey;
    private static long channelFormatKey;
    private static int aliasMinus934641255SeedMask;
    private static long channelAliasMinus308193456KeyMask;
    private static int channelAliasMinus308193456Seed;
    private static int modeNoticeSeed;
    private static long alias114KeyMask;
    private static int commandAliasStart;

    @Override
    public void perform(ChatTarget sender, String label, String[] args) {
        // With no arguments, only the info and help block is shown and the method returns. No
        // permission check guards this block.
        if (args.length == 0) {
            // The version, edition, section and enabled state are read fresh on each call, so the
            // block reflects the current plugin state.
            CallSiteLinks links = plugin.getCallSiteLinks();
            SignedMessageVerifier verifier = links.getVerifier();
            TimedLabel timedLabel = links.getTimedLabel();
            EncryptedStrings encryptedStrings = plugin.getEncryptedStrings();
            sender.sendMessage(helpHeaderText(helpHeaderSeed, helpHeaderKey));
            sender.sendMessage(versionLabelText(versionLabelSeed & versionLabelSeedMask, versionLabelKey) + plugin.getVersion()
                    + versionSeparatorText(versionSeparatorSeed & versionSeparatorSeedMask, versionSeparatorKey) + plugin.getEdition()
                    + sectionLabelText(sectionLabelSeed, sectionLabelKey ^ sectionLabelKeyMask) + links.getSection()
                    + (plugin.getSettings().isEnabled()
                    ? enabledStateText(enabledStateSeed, enabledStateKey ^ enabledStateKeyMask)
                    : disabledStateText(disabledStateSeed, disabledStateKey)));
            // The extra notice line appears only when the current mode equals noticeMode.
            // Otherwise it is skipped and the block goes straight to the separator.
            if (plugin.getCallSiteLinks().getMode() == noticeMode) {
                sender.sendMessage(modeNoticeText(modeNoticeSeed, modeNoticeKey));
            }
            sender.sendMessage(infoSeparatorText(infoSeparatorSeed & infoSeparatorSeedMask, infoSeparatorKey));
            sender.sendMessage(infoTitleText(infoTitleSeed, infoTitleKey));
            // A null verifier is valid here and gets the "missing" text instead of a prefix, so
            // getPrefix is only called on a non-null verifier.
            sender.sendMessage(verifierLabelText(verifierLabelSeed & verifierLabelSeedMask, verifierLabelKey) + (verifier
                    != null ? verifierPrefixText(verifierPrefixSeed & verifierPrefixSeedMask, verifierPrefixKey) + verifier.getPrefix()
                    : verifierMissingText(verifierMissingSeed & verifierMissingSeedMask, verifierMissingKey)));
            // A null timed label likewise falls back to the "missing" text. The timestamp is only
            // read and formatted when a label is present.
            sender.sendMessage(timestampLabelText(timestampLabelSeed & timestampLabelSeedMask, timestampLabelKey) + (timedLabel != null
                    ? timestampPrefixText(timestampPrefixSeed, timestampPrefixKey ^ timestampPrefixKeyMask)
                    + TextFormatter.formatLong(timedLabel.getTimestamp())
                    : timestampMissingText(timestampMissingSeed, timestampMissingKey)));
            // Unlike the verifier and timestamp lines, this assumes getKind() never returns null;
            // a null kind would throw here.
            sender.sendMessage(kindLabelText(kindLabelSeed & kindLabelSeedMask, kindLabelKey)
                    + encryptedStrings.getKind().getName() + authorLabelText(authorLabelSeed, authorLabelKey ^ authorLabelKeyMask)
                    + encryptedStrings.getAuthor());
            sender.sendMessage(infoFooterText(infoFooterSeed, infoFooterKey ^ infoFooterKeyMask));
            StringBuilder builder = new StringBuilder().append(usagePrefixText(usagePrefixSeed & usagePrefixSeedMask, usagePrefixKey));
            Messages message = Messages.USAGE_HINT;
            Object[] params = new Object[usageArgCount];
            // The command label is lower-cased with the default locale here, while subcommand
            // names below use Locale.ROOT.
            params[usageLabelIndex] = label.toLowerCase();
            sender.sendMessage(builder.append(message.format(params))
                    .toString());
            sender.sendMessage(helpFooterText(helpFooterSeed, helpFooterKey));
            return;
        }
        // The first argument is always the subcommand, whether one or two arguments were given.
        String subcommand = args[subcommandArgIndex];
        // Exactly singleArgCount arguments selects the standalone subcommands. Any other count
        // falls through to the channel branch below.
        if (args.length == singleArgCount) {
            // Locale.ROOT keeps matching stable under locales with special case rules, where a
            // default-locale toLowerCase can change letters.
            String lowered = subcommand.toLowerCase(Locale.ROOT);
            // Stays at noSubcommandMatch when no alias matches, which sends the second switch to
            // its unknown-subcommand default.
            int index = ChannelCommand.noSubcommandMatch;
            // Matches the subcommand by its hash first, then by its exact text.
            switch (lowered.hashCode()) {
                // Each case label must equal String.hashCode() of its alias text. The equals check
                // then rules out other strings that happen to share that hash.
                case -1130475272:
                    if (lowered.equals(aliasMinus1130475272Text(aliasMinus1130475272Seed, aliasMinus1130475272Key ^ aliasMinus1130475272KeyMask))) {
                        index = aliasMinus1130475272Index;
                    }
                    break;
                case -934641255:
                    if (lowered.equals(aliasMinus934641255Text(aliasMinus934641255Seed & aliasMinus934641255SeedMask, aliasMinus934641255Key))) {
                        index = aliasMinus934641255Index;
                    }
                    break;
                case -308193456:
                    if (lowered.equals(aliasMinus308193456Text(aliasMinus308193456Seed & aliasMinus308193456SeedMask, aliasMinus308193456Key))) {
                        index = aliasMinus308193456Index;
                    }
                    break;
                case 63:
                    if (lowered.equals(alias63Text(alias63Seed, alias63Key ^ alias63KeyMask))) {
                        index = alias63Index;
                    }
                    break;
                case 114:
                    if (lowered.equals(alias114Text(alias114Seed, alias114Key ^ alias114KeyMask))) {
                        index = alias114Index;
                    }
                    break;
                case 3642:
                    if (lowered.equals(alias3642Text(alias3642Seed, alias3642Key))) {
                        index = alias3642Index;
                    }
                    break;
                case 3198785:
                    if (lowered.equals(alias3198785Text(alias3198785Seed & alias3198785SeedMask, alias3198785Key))) {
                        index = alias3198785Index;
                    }
                    break;
                case 397809717:
                    if (lowered.equals(alias397809717Text(alias397809717Seed & alias397809717SeedMask, alias397809717Key))) {
                        index = alias397809717Index;
                    }
                    break;
                case 1320814727:
                    if (lowered.equals(alias1320814727Text(alias1320814727Seed, alias1320814727Key ^ alias1320814727KeyMask))) {
                        index = alias1320814727Index;
                    }
                    break;
                case 1895817970:
                    if (lowered.equals(alias1895817970Text(alias1895817970Seed, alias1895817970Key))) {
                        index = alias1895817970Index;
                    }
                    break;
                default:
                    break;
            }
            // Several aliases map to one action, so each group of cases is one subcommand with its
            // synonyms.
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                    {
                        // Access is granted if any one of the three permissions is held. Only when
                        // all three are missing is the denial sent, and it names the single
                        // permission in manageDeniedPermissionText.
                        if (!sender.hasPermission(managePermissionText(managePermissionSeed & managePermissionSeedMask, managePermissionKey))
                                && !sender.hasPermission(manageAltPermissionText(manageAltPermissionSeed, manageAltPermissionKey))
                                && !sender.hasPermission(manageFallbackPermissionText(manageFallbackPermissionSeed, manageFallbackPermissionKey))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] params = new Object[manageDeniedArgCount];
                            params[manageDeniedPermissionIndex] = manageDeniedPermissionText(manageDeniedPermissionSeed & manageDeniedPermissionSeedMask, manageDeniedPermissionKey);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // This group only replies with usage for the given subcommand and changes
                        // nothing, which is why it needs no further input.
                        Messages message = Messages.SUBCOMMAND_USAGE;
                        Object[] params = new Object[subcommandUsageArgCount];
                        params[subcommandUsageLabelIndex] = label.toLowerCase();
                        params[subcommandUsageNameIndex] = subcommand.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(params));
                        break;
                    }
                case 4:
                case 5:
                    // The help lines embed the lower-cased label so the shown usage matches the
                    // alias the sender typed.
                    sender.sendMessage(subcommandHelpHeaderText(subcommandHelpHeaderSeed, subcommandHelpHeaderKey));
                    sender.sendMessage(topUsageStartText(topUsageStartSeed, topUsageStartKey) + label.toLowerCase() + topUsageEndText(topUsageEndSeed & topUsageEndSeedMask, topUsageEndKey));
                    sender.sendMessage(middleUsageStartText(middleUsageStartSeed & middleUsageStartSeedMask, middleUsageStartKey) + label.toLowerCase() + middleUsageEndText(middleUsageEndSeed, middleUsageEndKey));
                    sender.sendMessage(bottomUsageStartText(bottomUsageStartSeed & bottomUsageStartSeedMask, bottomUsageStartKey) + label.toLowerCase()
                            + bottomUsageEndText(bottomUsageEndSeed & bottomUsageEndSeedMask, bottomUsageEndKey));
                    sender.sendMessage(subcommandHelpFooterText(subcommandHelpFooterSeed & subcommandHelpFooterSeedMask, subcommandHelpFooterKey));
                    break;
                case 6:
                case 7:
                case 8:
                    // The permission is checked before readiness, so a sender without permission
                    // never learns whether the plugin is ready.
                    if (!sender.hasPermission(actionPermissionText(actionPermissionSeed, actionPermissionKey ^ actionPermissionKeyMask))) {
                        Messages message = Messages.NO_PERMISSION;
                        Object[] params = new Object[actionDeniedArgCount];
                        params[actionDeniedPermissionIndex] = actionDeniedPermissionText(actionDeniedPermissionSeed & actionDeniedPermissionSeedMask, actionDeniedPermissionKey);
                        sender.sendMessage(message.format(params));
                        break;
                    }
                    // Without this check the action reports success before the plugin has finished
                    // starting.
                    if (!plugin.isReady()) {
                        sender.sendMessage(notReadyText(notReadySeed, notReadyKey));
                        break;
                    }
                    sender.sendMessage(Messages.ACTION_DONE.format(new Object[actionDoneArgCount]));
                    break;
                case 9:
                    {
                        // Console and other non-player senders are turned away before the
                        // permission check, because the action below needs a Player handle.
                        if (!(sender instanceof ChatPlayer)) {
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[playersOnlyArgCount]));
                            break;
                        }
                        if (!sender.hasPermission(playerActionPermissionText(playerActionPermissionSeed, playerActionPermissionKey ^ playerActionPermissionKeyMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] params = new Object[playerActionDeniedArgCount];
                            params[playerActionDeniedPermissionIndex] = playerActionDeniedPermissionText(playerActionDeniedPermissionSeed & playerActionDeniedPermissionSeedMask, playerActionDeniedPermissionKey);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // The cast to Player inside the lambda is only valid because of the
                        // ChatPlayer check above. playerActionTaskFlag decides which kind of task
                        // the scheduler runs.
                        plugin.schedule(playerActionTaskFlag != 0)
                                .execute(() -> ChatSpoofFilter.INSTANCE.open((Player) sender.getHandle()));
                        break;
                    }
                default:
                    {
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] params = new Object[unknownSubcommandArgCount];
                        params[unknownSubcommandLabelIndex] = label.toLowerCase();
                        // The subcommand is echoed back lower-cased, matching the form that was
                        // compared.
                        params[unknownSubcommandNameIndex] = subcommand.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(params));
                        break;
                    }
            }
            return;
        }
        // The second argument is read as the channel name, or for the edit action as a session
        // key.
        String argument = args[channelNameArgIndex];
        // Only an exact match of channelArgCount is handled. Any other count does nothing and
        // sends no reply.
        if (args.length == channelArgCount) {
            String requested = subcommand;
            int choice = ChannelCommand.noChannelSubcommandMatch;
            // This switch hashes the subcommand as typed, without lower-casing, so here the
            // aliases are case-sensitive, unlike the single-argument branch.
            switch (requested.hashCode()) {
                case -2020599460:
                    if (requested.equals(channelAliasMinus2020599460Text(channelAliasMinus2020599460Seed & channelAliasMinus2020599460SeedMask, channelAliasMinus2020599460Key))) {
                        choice = channelAliasMinus2020599460Index;
                    }
                    break;
                case -1130475272:
                    if (requested.equals(channelAliasMinus1130475272Text(channelAliasMinus1130475272Seed, channelAliasMinus1130475272Key ^ channelAliasMinus1130475272KeyMask))) {
                        choice = channelAliasMinus1130475272Index;
                    }
                    break;
                case -308193456:
                    if (requested.equals(channelAliasMinus308193456Text(channelAliasMinus308193456Seed, channelAliasMinus308193456Key ^ channelAliasMinus308193456KeyMask))) {
                        choice = channelAliasMinus308193456Index;
                    }
                    break;
                case 397809717:
                    if (requested.equals(channelAlias397809717Text(channelAlias397809717Seed, channelAlias397809717Key ^ channelAlias397809717KeyMask))) {
                        choice = channelAlias397809717Index;
                    }
                    break;
                case 1320814727:
                    if (requested.equals(channelAlias1320814727Text(channelAlias1320814727Seed, channelAlias1320814727Key ^ channelAlias1320814727KeyMask))) {
                        choice = channelAlias1320814727Index;
                    }
                    break;
                default:
                    break;
            }
            switch (choice) {
                case 0:
                case 1:
                    {
                        // Channel names are stored in lower case with Locale.ROOT, so "Trade" and
                        // "trade" count as the same channel when checking for duplicates.
                        String channelName = argument.toLowerCase(Locale.ROOT);
                        if (!sender.hasPermission(createPermissionText(createPermissionSeed, createPermissionKey ^ createPermissionKeyMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] params = new Object[createDeniedArgCount];
                            params[createDeniedPermissionIndex] = createDeniedPermissionText(createDeniedPermissionSeed, createDeniedPermissionKey ^ createDeniedPermissionKeyMask);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // A duplicate is rejected before anything is built or saved, so an
                        // existing channel is never overwritten.
                        if (plugin.getChannelRegistry().getChannelByNameAndCommand(channelName).isPresent()) {
                            Messages message = Messages.CHANNEL_EXISTS;
                            Object[] params = new Object[channelExistsArgCount];
                            params[channelExistsLabelIndex] = label.toLowerCase();
                            params[channelExistsNameIndex] = channelName;
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // A name longer than commandAliasMaxLength is cut to the substring from
                        // commandAliasStart to commandAliasEnd for its command alias; shorter
                        // names are used whole. Two long names can therefore end up with the same
                        // alias.
                        String alias = channelName.length() > commandAliasMaxLength ? channelName.substring(commandAliasStart, commandAliasEnd) : channelName;
                        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channelName);
                        String[] commands = new String[commandAliasCount];
                        commands[commandAliasIndex] = alias;
                        // The permission node is a fixed prefix followed by the channel name.
                        // Balance, cost, delay and mentionable start from the class-wide defaults.
                        PublicChannel channel = builder.commands(commands).format(channelFormatText(channelFormatSeed, channelFormatKey ^ channelFormatKeyMask))
                                .permission(channelPermissionPrefixText(channelPermissionPrefixSeed, channelPermissionPrefixKey ^ channelPermissionPrefixKeyMask) + channelName)
                                .minBalance(defaultMinBalance).messageCost(defaultMessageCost).delayMessage(defaultMessageDelay)
                                .mentionable(defaultMentionable != 0).build();
                        ChannelRegistry registry = plugin.getChannelRegistry();
                        // The channel is saved before the reload; reloading first would not pick
                        // up the new channel.
                        registry.saveChannel(channel);
                        registry.reloadChannels();
                        Messages message = Messages.CHANNEL_CREATED;
                        Object[] params = new Object[channelCreatedArgCount];
                        params[channelCreatedNameIndex] = channelName;
                        params[channelCreatedLabelIndex] = label.toLowerCase();
                        sender.sendMessage(message.format(params));
                        break;
                    }
                case 2:
                case 3:
                    {
                        // Delete lower-cases with the default locale, while create uses
                        // Locale.ROOT. Under locales with special case rules, a name created by
                        // one may not be found by the other.
                        String channelName = argument.toLowerCase();
                        if (!sender.hasPermission(deletePermissionText(deletePermissionSeed, deletePermissionKey ^ deletePermissionKeyMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] params = new Object[deleteDeniedArgCount];
                            params[deleteDeniedPermissionIndex] = deleteDeniedPermissionText(deleteDeniedPermissionSeed & deleteDeniedPermissionSeedMask, deleteDeniedPermissionKey);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // The same name-or-command lookup as create, so a channel can be deleted
                        // by its name or by its alias.
                        Optional channelByNameAndCommand = plugin.getChannelRegistry().getChannelByNameAndCommand(channelName);
                        if (!channelByNameAndCommand.isPresent()) {
                            Messages message = Messages.CHANNEL_NOT_FOUND;
                            Object[] params = new Object[channelNotFoundArgCount];
                            params[channelNotFoundLabelIndex] = label.toLowerCase();
                            params[channelNotFoundNameIndex] = channelName;
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // The cast assumes the registry only returns PublicChannel. Any other
                        // channel type would throw ClassCastException here.
                        PublicChannel channel = (PublicChannel) channelByNameAndCommand.get();
                        // The channel is deleted before the reload, so the reloaded registry no
                        // longer holds it.
                        plugin.getChannelRegistry().deleteChannel(channel);
                        plugin.getChannelRegistry().reloadChannels();
                        Messages message = Messages.CHANNEL_DELETED;
                        Object[] params = new Object[channelDeletedArgCount];
                        params[channelDeletedNameIndex] = channelName;
                        sender.sendMessage(message.format(params));
                        break;
                    }
                case 4:
                    {
                        // Only players can resume an edit session, because resume takes a
                        // ChatPlayer.
                        if (!(sender instanceof ChatPlayer)) {
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[editPlayersOnlyArgCount]));
                            break;
                        }
                        // The argument is used exactly as typed, not lower-cased, as the key for a
                        // pending edit.
                        PendingChatEdit edit = (PendingChatEdit) plugin.getEditSessions()
                                .getPending().getIfPresent(argument);
                        // An unknown or expired key ends the command silently, with no message to
                        // the sender.
                        if (edit == null) {
                            break;
                        }
                        edit.resume((ChatPlayer) sender);
                        break;
                    }
                default:
                    {
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] params = new Object[unknownChannelSubcommandArgCount];
                        params[unknownChannelSubcommandLabelIndex] = label.toLowerCase();
                        // The subcommand is echoed back as typed, because in this branch it was
                        // compared without lower-casing.
                        params[unknownChannelSubcommandNameIndex] = subcommand;
                        sender.sendMessage(message.format(params));
                        break;
                    }
            }
        }
    }
}
