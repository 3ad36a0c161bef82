package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

public class ChatCommandHandler extends ChatBaseHelper<nChat> {
    /**
     * Each helper receives the seed pair combined with & and the key pair combined with ^.
     * Changing one half of a pair changes the argument, so both halves must be kept consistent.
     */
    private static long optionKeywordFiveKey;
    private static long channelActionKeywordThreeKey;
    private static long channelKeywordFourKeyLeft;
    private static int optionKeywordOneCase;
    private static long channelActionKeywordTwoKeyLeft;
    private static int optionKeywordFiveCase;
    private static int usageLabelSlot;
    private static long channelPermissionPrefixKeyRight;
    private static int helpFooterSeed;
    private static int channelKeywordFourCase;
    private static long optionKeywordSixKeyLeft;
    private static long channelActionKeywordOneKeyLeft;
    private static int commandStart;
    private static int optionKeywordFourCase;
    private static int reloadDoneArgCount;
    private static long helpLinePrefixSecondKey;
    private static int versionPrefixSeedRight;
    private static int reloadDenyArgCount;
    private static int channelActionKeywordOneSeed;
    private static int sessionAbsentTextSeed;
    private static int verifierAbsentTextSeedLeft;
    private static long optionKeywordFourKeyLeft;
    private static int commandArrayLength;
    private static long pluginNamePrefixKeyRight;
    private static int createDenyArgCount;
    private static int headerLineSeedLeft;
    private static int helpLineSuffixThirdSeed;
    private static long helpLinePrefixFirstKeyLeft;
    private static int createdNameSlot;
    private static int servicePrefixSeedLeft;
    private static int reloadDenySlot;
    private static int managePermissionThirdSeed;
    private static long pendingPermissionNameKeyRight;
    private static int helpLinePrefixThirdSeedLeft;
    private static int pendingTaskAsync;
    private static long defaultChannelFormatKeyLeft;
    private static int channelActionKeywordTwoCase;
    private static int channelKeywordTwoSeed;
    private static long reloadPermissionKeyRight;
    private static int unknownActionLabelSlot;
    private static int createPermissionSeed;
    private static long optionKeywordThreeKeyRight;
    private static long channelKeywordOneKey;
    private static int unknownSubcommandArgCount;
    private static int helpLinePrefixThirdSeedRight;
    private static int commandSlot;
    private static long channelKeywordThreeKeyLeft;
    private static int detailsSubtitleSeed;
    private static int verifierLabelSeedRight;
    private static long footerLineKeyLeft;
    private static int updateFlagOnTextSeed;
    private static int managePermissionNameSeed;
    private static int createdArgCount;
    private static int helpHeaderSeed;
    private static int stateSeparatorSeedRight;
    private static int channelActionKeywordThreeCase;
    private static long managePermissionNameKeyLeft;
    private static int unknownSubcommandKeywordSlot;
    private static long stateLabelKeyRight;
    private static long helpLineSuffixThirdKey;
    private static int optionKeywordSixSeed;
    private static int channelKeywordOneCase;
    private static int createPermissionNameSeed;
    private static int channelActionKeywordThreeSeedLeft;
    private static int auxiliarySeed;
    private static int deletePermissionSeed;
    private static int singleArgLength;
    private static double defaultDelayMessage;
    private static int optionKeywordThreeSeed;
    private static long reloadPermissionKeyLeft;
    private static int unknownSubcommandLabelSlot;
    private static int reloadUnavailableTextSeedLeft;
    private static int helpLineSuffixSecondSeed;
    private static long deletePermissionKeyLeft;
    private static int footerSpacerSeed;
    private static long helpHeaderKeyRight;
    private static int stateSeparatorSeedLeft;
    private static int usageArgCount;
    private static long pendingPermissionNameKeyLeft;
    private static int helpLineSuffixFirstSeedLeft;
    private static int channelKeywordFourSeed;
    private static int existsNameSlot;
    private static long defaultChannelFormatKeyRight;
    private static long channelKeywordTwoKeyLeft;
    private static long sessionExpiryPrefixKey;
    private static int notFoundNameSlot;
    private static int helpLineSuffixFirstSeedRight;
    private static long servicePrefixKey;
    private static int deletedNameSlot;
    private static long channelActionKeywordFourKey;
    private static long countMatchLineKey;
    private static int managePermissionSeedRight;
    private static int sessionExpiryPrefixSeedRight;
    private static long updateFlagOnTextKeyLeft;
    private static int pluginNamePrefixSeed;
    private static int pendingDenyArgCount;
    private static int pendingDenySlot;
    private static int deletePermissionNameSeedRight;
    private static long createPermissionKeyLeft;
    private static long managePermissionSecondKeyRight;
    private static int channelPermissionPrefixSeed;
    private static int manageDenySlot;
    private static long deletePermissionNameKey;
    private static long helpFooterKey;
    private static long detailsSubtitleKeyLeft;
    private static long updateFlagOffTextKey;
    private static int channelKeywordThreeSeed;
    private static long sessionLabelKeyRight;
    private static int channelArgIndex;
    private static int noChannelActionMatch;
    private static long helpLinePrefixThirdKey;
    private static int notFoundArgCount;
    private static int managePermissionSecondSeed;
    private static int notFoundLabelSlot;
    private static int managePermissionSeedLeft;
    private static long usagePrefixKey;
    private static long verifierValuePrefixKey;
    private static int subcommandArgIndex;
    private static int channelActionKeywordFourSeedLeft;
    private static int playerOnlyArgCount;
    private static int verifierAbsentTextSeedRight;
    private static int helpLinePrefixFirstSeed;
    private static int deletedArgCount;
    private static int unknownActionArgCount;
    private static int pendingPermissionSeed;
    private static long pluginNamePrefixKeyLeft;
    private static int createDenySlot;
    private static long sessionAbsentTextKeyLeft;
    private static long deletePermissionKeyRight;
    private static long channelKeywordTwoKeyRight;
    private static long baseKey;
    private static int optionKeywordTwoSeed;
    private static double defaultMinBalance;
    private static int manageUsageArgCount;
    private static int sessionExpiryPrefixSeedLeft;
    private static int noSubcommandMatch;
    private static int reloadPermissionNameSeedRight;
    private static int updateFlagOffTextSeed;
    private static long helpLinePrefixFirstKeyRight;
    private static long optionKeywordFourKeyRight;
    private static int optionKeywordFiveSeed;
    private static long sessionAbsentTextKeyRight;
    private static int manageUsageKeywordSlot;
    private static long managePermissionNameKeyRight;
    private static long createPermissionNameKeyLeft;
    private static int defaultMentionable;
    private static int manageUsageLabelSlot;
    private static long optionKeywordOneKeyLeft;
    private static long managePermissionSecondKeyLeft;
    private static long versionPrefixKey;
    private static int servicePrefixSeedRight;
    private static long helpLineSuffixSecondKeyLeft;
    private static long optionKeywordOneKeyRight;
    private static long managePermissionThirdKey;
    private static int optionKeywordSixCase;
    private static int reloadPermissionSeed;
    private static final List<String> siteTable;
    private static int deletePermissionNameSeedLeft;
    private static long verifierLabelKey;
    private static int sessionLabelSeed;
    private static int existsArgCount;
    private static int deleteDenyArgCount;
    private static int manageDenyArgCount;
    private static int verifierValuePrefixSeedLeft;
    private static int pendingPermissionNameSeed;
    private static int commandEnd;
    private static long stateSeparatorKey;
    private static int footerLineSeed;
    private static int countThreshold;
    private static long optionKeywordThreeKeyLeft;
    private static long reloadUnavailableTextKey;
    private static long optionKeywordTwoKeyLeft;
    private static long headerLineKey;
    private static int existsLabelSlot;
    private static long channelActionKeywordTwoKeyRight;
    private static int createdLabelSlot;
    private static long channelPermissionPrefixKeyLeft;
    private static int headerLineSeedRight;
    private static int optionKeywordTwoCase;
    private static int verifierLabelSeedLeft;
    private static long auxiliaryKey;
    private static int countMatchLineSeedLeft;
    private static int optionKeywordFourSeed;
    private static long createPermissionKeyRight;
    private static int twoArgLength;
    private static long createPermissionNameKeyRight;
    private static int channelActionKeywordOneCase;
    private static long managePermissionKey;
    private static int defaultChannelFormatSeed;
    private static int stateLabelSeed;
    private static long optionKeywordSixKeyRight;
    private static long channelActionKeywordOneKeyRight;
    private static int channelKeywordThreeCase;
    private static long optionKeywordTwoKeyRight;
    private static long helpLineSuffixFirstKey;
    private static int channelKeywordTwoCase;
    private static long detailsTitleKey;
    private static long reloadPermissionNameKey;
    private static long verifierAbsentTextKey;
    private static long helpHeaderKeyLeft;
    private static int maxCommandLength;
    private static int channelActionKeywordFourSeedRight;
    private static long pendingPermissionKey;
    private static int detailsTitleSeed;
    private static int countMatchLineSeedRight;
    private static int channelActionKeywordFourCase;
    private static long channelKeywordThreeKeyRight;
    private static int usagePrefixSeed;
    private static long updateFlagOnTextKeyRight;
    private static int optionKeywordThreeCase;
    private static int channelActionKeywordThreeSeedRight;
    private static int channelActionKeywordTwoSeed;
    private static long footerLineKeyRight;
    private static long detailsSubtitleKeyRight;
    private static int unknownActionKeywordSlot;
    private static long channelKeywordFourKeyRight;
    private static long helpLineSuffixSecondKeyRight;
    private static int reloadUnavailableTextSeedRight;
    private static long stateLabelKeyLeft;
    private static int versionPrefixSeedLeft;
    private static double defaultMessageCost;
    private static int helpLinePrefixSecondSeed;
    private static int optionKeywordOneSeed;
    private static int verifierValuePrefixSeedRight;
    private static long sessionLabelKeyLeft;
    private static int reloadPermissionNameSeedLeft;
    private static long footerSpacerKey;
    private static int deleteDenySlot;
    private static int channelKeywordOneSeed;

    @Override
    public void handleCommand(CommandSender2 sender, String label, String[] args) {
        // With no arguments this prints the status screen and returns, so no later code ever sees
        // an empty args.
        if (args.length == 0) {
            // Casting target to ChatPluginCore throws ClassCastException if target is any other
            // nChat type.
            ChatService chatService = ((ChatPluginCore) target).getScheduler();
            SignatureVerifier verifier = chatService.getVerifier();
            AuthToken authToken = chatService.getSession();
            StateMachine stateMachine = target.getStateMachine();
            sender.sendMessage(headerLine(headerLineSeedLeft & headerLineSeedRight, headerLineKey));
            // The update flag is read on every call, so the text reflects the checker's current
            // hasUpdate() result.
            sender.sendMessage(pluginNamePrefix(pluginNamePrefixSeed, pluginNamePrefixKeyLeft ^ pluginNamePrefixKeyRight) + target.getPluginName() + versionPrefix(versionPrefixSeedLeft & versionPrefixSeedRight, versionPrefixKey) + target.getPluginVersion() + servicePrefix(servicePrefixSeedLeft & servicePrefixSeedRight, servicePrefixKey) + chatService.getShortName() + (target.getUpdateChecker().hasUpdate() ? updateFlagOnText(updateFlagOnTextSeed, updateFlagOnTextKeyLeft ^ updateFlagOnTextKeyRight) : updateFlagOffText(updateFlagOffTextSeed, updateFlagOffTextKey)));
            // The extra line appears only when getCount() equals countThreshold exactly, not when
            // it is above or below.
            if (((ChatPluginCore) target).getScheduler().getCount() == countThreshold) {
                sender.sendMessage(countMatchLine(countMatchLineSeedLeft & countMatchLineSeedRight, countMatchLineKey));
            }
            sender.sendMessage(detailsTitle(detailsTitleSeed, detailsTitleKey));
            sender.sendMessage(detailsSubtitle(detailsSubtitleSeed, detailsSubtitleKeyLeft ^ detailsSubtitleKeyRight));
            // A null verifier prints the absent text instead of calling getDisplayText.
            sender.sendMessage(verifierLabel(verifierLabelSeedLeft & verifierLabelSeedRight, verifierLabelKey) + (verifier != null ? verifierValuePrefix(verifierValuePrefixSeedLeft & verifierValuePrefixSeedRight, verifierValuePrefixKey) + verifier.getDisplayText() : verifierAbsentText(verifierAbsentTextSeedLeft & verifierAbsentTextSeedRight, verifierAbsentTextKey)));
            // A null authToken prints the absent text instead of formatting an expiry.
            sender.sendMessage(sessionLabel(sessionLabelSeed, sessionLabelKeyLeft ^ sessionLabelKeyRight) + (authToken != null ? sessionExpiryPrefix(sessionExpiryPrefixSeedLeft & sessionExpiryPrefixSeedRight, sessionExpiryPrefixKey) + FactionPowerFormatter.formatLong(authToken.getExpiry()) : sessionAbsentText(sessionAbsentTextSeed, sessionAbsentTextKeyLeft ^ sessionAbsentTextKeyRight)));
            // getStyle() and getLabel() are called without a null check, so a null state machine
            // or style throws NullPointerException here.
            sender.sendMessage(stateLabel(stateLabelSeed, stateLabelKeyLeft ^ stateLabelKeyRight) + stateMachine.getStyle().getName() + stateSeparator(stateSeparatorSeedLeft & stateSeparatorSeedRight, stateSeparatorKey) + stateMachine.getLabel());
            sender.sendMessage(footerSpacer(footerSpacerSeed, footerSpacerKey));
            StringBuilder builder = new StringBuilder().append(usagePrefix(usagePrefixSeed, usagePrefixKey));
            MessageTemplate usageTemplate = MessageTemplate.COMMAND_USAGE;
            // usageLabelSlot must be below usageArgCount. Any other slots in the array are passed
            // as null.
            Object[] usageArgs = new Object[usageArgCount];
            usageArgs[usageLabelSlot] = label.toLowerCase();
            sender.sendMessage(builder.append(usageTemplate.format(usageArgs)).toString());
            sender.sendMessage(footerLine(footerLineSeed, footerLineKeyLeft ^ footerLineKeyRight));
            return;
        }

        // This reads args[subcommandArgIndex] before any length check. It runs for every non-empty
        // call, so subcommandArgIndex must stay below the shortest such args.length, or it throws
        // ArrayIndexOutOfBoundsException.
        String type = args[subcommandArgIndex].toLowerCase();
        if (args.length == singleArgLength) {
            // Keywords are decoded at runtime, so the case index is resolved by hash first.
            int subcommandCase = noSubcommandMatch;
            // Each hash only narrows the candidates, and the equals call decides. Because type was
            // lowercased, a keyword only matches if its decoded form is lowercase. If its hashCode
            // no longer equals the case constant, it silently falls through to the
            // unknown-subcommand reply.
            switch (type.hashCode()) {
                case -1130475272:
                    if (type.equals(channelKeywordOne(channelKeywordOneSeed, channelKeywordOneKey))) {
                        subcommandCase = channelKeywordOneCase;
                    }
                    break;
                case -934641255:
                    if (type.equals(optionKeywordOne(optionKeywordOneSeed, optionKeywordOneKeyLeft ^ optionKeywordOneKeyRight))) {
                        subcommandCase = optionKeywordOneCase;
                    }
                    break;
                case -308193456:
                    if (type.equals(channelKeywordTwo(channelKeywordTwoSeed, channelKeywordTwoKeyLeft ^ channelKeywordTwoKeyRight))) {
                        subcommandCase = channelKeywordTwoCase;
                    }
                    break;
                case 63:
                    if (type.equals(optionKeywordTwo(optionKeywordTwoSeed, optionKeywordTwoKeyLeft ^ optionKeywordTwoKeyRight))) {
                        subcommandCase = optionKeywordTwoCase;
                    }
                    break;
                case 114:
                    if (type.equals(optionKeywordThree(optionKeywordThreeSeed, optionKeywordThreeKeyLeft ^ optionKeywordThreeKeyRight))) {
                        subcommandCase = optionKeywordThreeCase;
                    }
                    break;
                case 3642:
                    if (type.equals(optionKeywordFour(optionKeywordFourSeed, optionKeywordFourKeyLeft ^ optionKeywordFourKeyRight))) {
                        subcommandCase = optionKeywordFourCase;
                    }
                    break;
                case 3198785:
                    if (type.equals(optionKeywordFive(optionKeywordFiveSeed, optionKeywordFiveKey))) {
                        subcommandCase = optionKeywordFiveCase;
                    }
                    break;
                case 397809717:
                    if (type.equals(channelKeywordThree(channelKeywordThreeSeed, channelKeywordThreeKeyLeft ^ channelKeywordThreeKeyRight))) {
                        subcommandCase = channelKeywordThreeCase;
                    }
                    break;
                case 1320814727:
                    if (type.equals(channelKeywordFour(channelKeywordFourSeed, channelKeywordFourKeyLeft ^ channelKeywordFourKeyRight))) {
                        subcommandCase = channelKeywordFourCase;
                    }
                    break;
                case 1895817970:
                    if (type.equals(optionKeywordSix(optionKeywordSixSeed, optionKeywordSixKeyLeft ^ optionKeywordSixKeyRight))) {
                        subcommandCase = optionKeywordSixCase;
                    }
                    break;
                default:
                    break;
            }
            // These case numbers must equal the values held by the *Case fields, and several
            // keywords deliberately share one branch. noSubcommandMatch must lie outside 0 to 9,
            // or unmatched input would run a real branch instead of the unknown-subcommand reply.
            switch (subcommandCase) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    // Holding any one of the three permissions is enough. The denial message
                    // always names a single permission, the one from managePermissionName.
                    if (!sender.hasPermission(managePermission(managePermissionSeedLeft & managePermissionSeedRight, managePermissionKey))
                            && !sender.hasPermission(managePermissionSecond(managePermissionSecondSeed, managePermissionSecondKeyLeft ^ managePermissionSecondKeyRight))
                            && !sender.hasPermission(managePermissionThird(managePermissionThirdSeed, managePermissionThirdKey))) {
                        MessageTemplate template = MessageTemplate.NO_PERMISSION;
                        // manageDenySlot must be below manageDenyArgCount, or the store throws
                        // ArrayIndexOutOfBoundsException. The same slot-below-count rule holds for
                        // every formatArgs array here, and unfilled slots are passed as null.
                        Object[] formatArgs = new Object[manageDenyArgCount];
                        formatArgs[manageDenySlot] = managePermissionName(managePermissionNameSeed, managePermissionNameKeyLeft ^ managePermissionNameKeyRight);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    // With one argument these keywords only print their usage, filled with the
                    // lowercased label and keyword.
                    MessageTemplate template = MessageTemplate.SUBCOMMAND_USAGE;
                    Object[] formatArgs = new Object[manageUsageArgCount];
                    formatArgs[manageUsageLabelSlot] = label.toLowerCase();
                    formatArgs[manageUsageKeywordSlot] = type.toLowerCase();
                    sender.sendMessage(template.format(formatArgs));
                    break;
                }
                case 4:
                case 5:
                    // The help text is the same for every sender. No permission is checked in this
                    // branch.
                    sender.sendMessage(helpHeader(helpHeaderSeed, helpHeaderKeyLeft ^ helpHeaderKeyRight));
                    sender.sendMessage(helpLinePrefixFirst(helpLinePrefixFirstSeed, helpLinePrefixFirstKeyLeft ^ helpLinePrefixFirstKeyRight) + label.toLowerCase() + helpLineSuffixFirst(helpLineSuffixFirstSeedLeft & helpLineSuffixFirstSeedRight, helpLineSuffixFirstKey));
                    sender.sendMessage(helpLinePrefixSecond(helpLinePrefixSecondSeed, helpLinePrefixSecondKey) + label.toLowerCase() + helpLineSuffixSecond(helpLineSuffixSecondSeed, helpLineSuffixSecondKeyLeft ^ helpLineSuffixSecondKeyRight));
                    sender.sendMessage(helpLinePrefixThird(helpLinePrefixThirdSeedLeft & helpLinePrefixThirdSeedRight, helpLinePrefixThirdKey) + label.toLowerCase() + helpLineSuffixThird(helpLineSuffixThirdSeed, helpLineSuffixThirdKey));
                    sender.sendMessage(helpFooter(helpFooterSeed, helpFooterKey));
                    break;
                case 6:
                case 7:
                case 8:
                    // Permission is checked before availability, so a sender without it gets only
                    // the no-permission reply. It never learns whether reload is enabled.
                    if (!sender.hasPermission(reloadPermission(reloadPermissionSeed, reloadPermissionKeyLeft ^ reloadPermissionKeyRight))) {
                        MessageTemplate template = MessageTemplate.NO_PERMISSION;
                        Object[] formatArgs = new Object[reloadDenyArgCount];
                        formatArgs[reloadDenySlot] = reloadPermissionName(reloadPermissionNameSeedLeft & reloadPermissionNameSeedRight, reloadPermissionNameKey);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    if (!target.isReloadEnabled()) {
                        sender.sendMessage(reloadUnavailableText(reloadUnavailableTextSeedLeft & reloadUnavailableTextSeedRight, reloadUnavailableTextKey));
                        break;
                    }

                    // The array has reloadDoneArgCount slots and all of them are null; the same
                    // holds for playerOnlyArgCount.
                    sender.sendMessage(MessageTemplate.RELOAD_SUCCESS.format(new Object[reloadDoneArgCount]));
                    break;
                case 9: {
                    // The player check comes before the permission check, so console senders get
                    // the player-only reply even without the permission. Only ChatUser senders
                    // reach the task below.
                    if (!(sender instanceof ChatUser)) {
                        sender.sendMessage(MessageTemplate.PLAYER_ONLY.format(new Object[playerOnlyArgCount]));
                        break;
                    }
                    if (!sender.hasPermission(pendingPermission(pendingPermissionSeed, pendingPermissionKey))) {
                        MessageTemplate template = MessageTemplate.NO_PERMISSION;
                        Object[] formatArgs = new Object[pendingDenyArgCount];
                        formatArgs[pendingDenySlot] = pendingPermissionName(pendingPermissionNameSeed, pendingPermissionNameKeyLeft ^ pendingPermissionNameKeyRight);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    // Any nonzero pendingTaskAsync passes true as run's flag. The lambda captures
                    // sender and only calls getHandle() when the task runs. Casting that handle to
                    // Player throws ClassCastException inside the task if it is another type.
                    target.getTaskRunner()
                            .run(pendingTaskAsync != 0, () -> ChatSpoofFilter.INSTANCE.sendPendingMessages((Player) sender.getHandle()));
                    break;
                }
                default: {
                    MessageTemplate template = MessageTemplate.UNKNOWN_SUBCOMMAND;
                    Object[] formatArgs = new Object[unknownSubcommandArgCount];
                    formatArgs[unknownSubcommandLabelSlot] = label.toLowerCase();
                    // type was already lowercased when it was read, so the echoed keyword is
                    // lowercase.
                    formatArgs[unknownSubcommandKeywordSlot] = type;
                    sender.sendMessage(template.format(formatArgs));
                    break;
                }
            }
            return;
        }

        // Every call that isn't empty and isn't single-argument reaches this line, including calls
        // with more than twoArgLength arguments. So channelArgIndex must be a valid index for all
        // of them. Calls whose length matches neither singleArgLength nor twoArgLength get no
        // reply at all.
        String name = args[channelArgIndex].toLowerCase();
        if (args.length == twoArgLength) {
            // Same runtime-decoded keyword lookup as above, for the channel actions.
            int channelAction = noChannelActionMatch;
            switch (type.hashCode()) {
                case -1130475272:
                    if (type.equals(channelActionKeywordOne(channelActionKeywordOneSeed, channelActionKeywordOneKeyLeft ^ channelActionKeywordOneKeyRight))) {
                        channelAction = channelActionKeywordOneCase;
                    }
                    break;
                case -308193456:
                    if (type.equals(channelActionKeywordTwo(channelActionKeywordTwoSeed, channelActionKeywordTwoKeyLeft ^ channelActionKeywordTwoKeyRight))) {
                        channelAction = channelActionKeywordTwoCase;
                    }
                    break;
                case 397809717:
                    if (type.equals(channelActionKeywordThree(channelActionKeywordThreeSeedLeft & channelActionKeywordThreeSeedRight, channelActionKeywordThreeKey))) {
                        channelAction = channelActionKeywordThreeCase;
                    }
                    break;
                case 1320814727:
                    if (type.equals(channelActionKeywordFour(channelActionKeywordFourSeedLeft & channelActionKeywordFourSeedRight, channelActionKeywordFourKey))) {
                        channelAction = channelActionKeywordFourCase;
                    }
                    break;
                default:
                    break;
            }
            // The four hash cases in this lookup repeat four from the single-argument lookup.
            // noChannelActionMatch must lie outside 0 to 3, for the same reason as
            // noSubcommandMatch.
            switch (channelAction) {
                case 0:
                case 1: {
                    if (!sender.hasPermission(createPermission(createPermissionSeed, createPermissionKeyLeft ^ createPermissionKeyRight))) {
                        MessageTemplate template = MessageTemplate.NO_PERMISSION;
                        Object[] formatArgs = new Object[createDenyArgCount];
                        formatArgs[createDenySlot] = createPermissionName(createPermissionNameSeed, createPermissionNameKeyLeft ^ createPermissionNameKeyRight);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    // The duplicate check looks up the full lowercased name, not the shortened
                    // command derived below.
                    if (target.getChannelRegistry().getChannelByNameAndCommand(name).isPresent()) {
                        MessageTemplate existsTemplate = MessageTemplate.CHANNEL_EXISTS;
                        Object[] formatArgs = new Object[existsArgCount];
                        formatArgs[existsLabelSlot] = label.toLowerCase();
                        formatArgs[existsNameSlot] = name;
                        sender.sendMessage(existsTemplate.format(formatArgs));
                        break;
                    }

                    // Names longer than maxCommandLength are cut to name.substring(commandStart,
                    // commandEnd). Such a name has at least maxCommandLength + 1 characters, so
                    // commandEnd must not exceed maxCommandLength + 1, and commandStart must not
                    // exceed commandEnd, or substring throws StringIndexOutOfBoundsException. For
                    // example, with maxCommandLength 4, commandStart 0 and commandEnd 4, "general"
                    // gives the command "gene". Names at or under the limit are used whole.
                    String command = name.length() > maxCommandLength ? name.substring(commandStart, commandEnd) : name;
                    PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(name);
                    // Only commands[commandSlot] is filled, so commandSlot must be below
                    // commandArrayLength. Any other slots in the array stay null.
                    String[] commands = new String[commandArrayLength];
                    commands[commandSlot] = command;
                    PublicChannel channel = builder.commands(commands)
                            .format(defaultChannelFormat(defaultChannelFormatSeed, defaultChannelFormatKeyLeft ^ defaultChannelFormatKeyRight))
                            .permission(channelPermissionPrefix(channelPermissionPrefixSeed, channelPermissionPrefixKeyLeft ^ channelPermissionPrefixKeyRight) + name)
                            .minBalance(defaultMinBalance)
                            .messageCost(defaultMessageCost)
                            .delayMessage(defaultDelayMessage)
                            .mentionable(defaultMentionable != 0)
                            .build();

                    ChannelManager channelManager = target.getChannelRegistry();
                    // The new channel is saved before reloadChannels runs, and the created message
                    // is sent only after both return. An exception from either call means no
                    // confirmation is sent.
                    channelManager.saveChannel(channel);
                    channelManager.reloadChannels();

                    MessageTemplate createdTemplate = MessageTemplate.CHANNEL_CREATED;
                    Object[] formatArgs = new Object[createdArgCount];
                    formatArgs[createdNameSlot] = name;
                    formatArgs[createdLabelSlot] = label.toLowerCase();
                    sender.sendMessage(createdTemplate.format(formatArgs));
                    break;
                }
                case 2:
                case 3: {
                    if (!sender.hasPermission(deletePermission(deletePermissionSeed, deletePermissionKeyLeft ^ deletePermissionKeyRight))) {
                        MessageTemplate template = MessageTemplate.NO_PERMISSION;
                        Object[] formatArgs = new Object[deleteDenyArgCount];
                        formatArgs[deleteDenySlot] = deletePermissionName(deletePermissionNameSeedLeft & deletePermissionNameSeedRight, deletePermissionNameKey);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    Optional<?> channelOptional = target.getChannelRegistry().getChannelByNameAndCommand(name);
                    if (!channelOptional.isPresent()) {
                        MessageTemplate notFoundTemplate = MessageTemplate.CHANNEL_NOT_FOUND;
                        Object[] formatArgs = new Object[notFoundArgCount];
                        formatArgs[notFoundLabelSlot] = label.toLowerCase();
                        formatArgs[notFoundNameSlot] = name;
                        sender.sendMessage(notFoundTemplate.format(formatArgs));
                        break;
                    }

                    // This cast assumes the registry returned a PublicChannel. Any other type
                    // throws ClassCastException before the delete.
                    PublicChannel channel = (PublicChannel) channelOptional.get();
                    // Delete comes before reload, and the deleted message follows both. The name
                    // reported is the lowercased argument, not the channel's stored name.
                    target.getChannelRegistry().deleteChannel(channel);
                    target.getChannelRegistry().reloadChannels();

                    MessageTemplate deletedTemplate = MessageTemplate.CHANNEL_DELETED;
                    Object[] formatArgs = new Object[deletedArgCount];
                    formatArgs[deletedNameSlot] = name;
                    sender.sendMessage(deletedTemplate.format(formatArgs));
                    break;
                }
                default: {
                    MessageTemplate template = MessageTemplate.UNKNOWN_SUBCOMMAND;
                    Object[] formatArgs = new Object[unknownActionArgCount];
                    formatArgs[unknownActionLabelSlot] = label.toLowerCase();
                    formatArgs[unknownActionKeywordSlot] = type;
                    sender.sendMessage(template.format(formatArgs));
                    break;
                }
            }
        }
    }
}
