package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Handles the chat plugin's main command and picks a branch from the number of arguments. No
 * arguments shows the info screen, one argument runs a plain sub-command, and a sub-command plus a
 * channel name runs a channel action.
 */
public class ChatCommandHandler extends ChatCommandBase<nChat> {
    private static int playersOnlyArgCount;
    private static int eighthKeywordCase;
    private static int deleteDeniedIndex;
    private static long deletePermissionMask;
    private static long fourthKeywordKey;
    private static int noAccountId;
    private static int accountHeaderId;
    private static int channelArgsCount;
    private static int eighthKeywordId;
    private static int channelDeletedArgCount;
    private static int buildLabelId;
    private static int infoTitleId;
    private static long menuDeniedPermissionMask;
    private static int storageSeparatorId;
    private static long menuPermissionKey;
    private static long statusLabelKey;
    private static int fourthKeywordId;
    private static int manageDeniedArgCount;
    private static long createDeniedPermissionKey;
    private static long spacerKey;
    private static int unknownArgCount;
    private static long licenseExpiryKey;
    private static int usagePrefixId;
    private static int helpFirstLineSuffixId;
    private static int firstKeywordId;
    private static long footerKey;
    private static int deleteDeniedPermissionId;
    private static int usageLabelIndex;
    private static long channelFourthKeywordMask;
    private static int unknownChannelSubcommandIndex;
    private static int channelDeletedNameIndex;
    private static long managePermissionMask;
    private static long notReadyKey;
    private static long actionPermissionMask;
    private static int unknownChannelLabelIndex;
    private static int helpThirdLinePrefixId;
    private static int secondKeywordIdMask;
    private static int createDeniedIndex;
    private static long helpHeaderKey;
    private static int missingSubcommandIndex;
    private static int missingArgCount;
    private static long actionDeniedPermissionKey;
    private static int firstKeywordCase;
    private static int firstKeywordIdMask;
    private static int fifthKeywordCase;
    private static long accountHeaderMask;
    private static int sharedIndex;
    private static int actionPermissionId;
    private static int createDeniedArgCount;
    private static int fourthKeywordCase;
    private static int tenthKeywordId;
    private static int channelNotFoundArgCount;
    private static int sixthKeywordId;
    private static int subcommandArgIndex;
    private static int helpThirdLineSuffixId;
    private static int actionDoneArgCount;
    private static int commandEnd;
    private static int channelArgIndex;
    private static long deleteDeniedPermissionMask;
    private static long accountHeaderKey;
    private static int noAccountIdMask;
    private static int createDeniedPermissionIdMask;
    private static int sixthKeywordCase;
    private static int channelPermissionId;
    private static int actionDeniedPermissionId;
    private static int defaultMentionable;
    private static long usagePrefixKey;
    private static long accountNamePrefixKey;
    private static long helpSecondLineSuffixKey;
    private static int versionLabelId;
    private static String[] stringCache;
    private static int channelFirstKeywordCase;
    private static int channelFourthKeywordCase;
    private static long menuPermissionMask;
    private static int fourthKeywordIdMask;
    private static int unknownChannelArgCount;
    private static int manageAltPermissionId;
    private static long helpThirdLinePrefixKey;
    private static int channelSecondKeywordId;
    private static long deleteDeniedPermissionKey;
    private static long actionPermissionKey;
    private static long channelFirstKeywordKey;
    private static long channelPermissionMask;
    private static int noChannelSubcommand;
    private static int channelSecondKeywordCase;
    private static long accountNamePrefixMask;
    private static long statusNoticeKey;
    private static long disabledSuffixMask;
    private static int fifthKeywordId;
    private static long sharedKey;
    private static int channelFormatId;
    private static int channelCreatedArgCount;
    private static int seventhKeywordCase;
    private static long channelFormatMask;
    private static long firstKeywordKey;
    private static long helpThirdLineSuffixKey;
    private static int deletePermissionId;
    private static long helpSecondLinePrefixKey;
    private static long manageAdminPermissionKey;
    private static int secondKeywordCase;
    private static int spacerId;
    private static int commandCount;
    private static int thirdKeywordCase;
    private static int singleArgCount;
    private static long accountLabelKey;
    private static long helpSecondLinePrefixMask;
    private static int spacerIdMask;
    private static int noLicenseId;
    private static int channelThirdKeywordCase;
    private static long managePermissionKey;
    private static long sixthKeywordKey;
    private static long deletePermissionKey;
    private static long helpFooterKey;
    private static int ninthKeywordId;
    private static int menuDeniedPermissionId;
    private static int missingLabelIndex;
    private static int helpFirstLinePrefixId;
    private static long usagePrefixMask;
    private static long channelThirdKeywordKey;
    private static long channelFourthKeywordKey;
    private static int statusNoticeId;
    private static long menuDeniedPermissionKey;
    private static int licenseLabelId;
    private static double defaultMessageCost;
    private static int actionDeniedIndex;
    private static long helpFirstLineSuffixKey;
    private static long manageDeniedPermissionKey;
    private static int managePermissionId;
    private static long createPermissionKey;
    private static int accountLabelId;
    private static int channelCreatedLabelIndex;
    private static long statusLabelMask;
    private static long seventhKeywordKey;
    private static int helpHeaderId;
    private static long helpFirstLinePrefixKey;
    private static int storageLabelId;
    private static long noAccountKey;
    private static int statusLabelId;
    private static int unknownLabelIndex;
    private static double defaultMessageDelay;
    private static int createDeniedPermissionId;
    private static long licenseLabelKey;
    private static int unknownSubcommandIndex;
    private static int usageArgCount;
    private static int helpFooterId;
    private static long channelPermissionKey;
    private static int helpThirdLinePrefixIdMask;
    private static int ninthKeywordCase;
    private static long buildLabelKey;
    private static int channelNotFoundNameIndex;
    private static int helpFooterIdMask;
    private static long fifthKeywordKey;
    private static int commandStart;
    private static int channelExistsArgCount;
    private static long noLicenseKey;
    private static int tenthKeywordCase;
    private static int channelThirdKeywordId;
    private static int thirdKeywordId;
    private static long helpFirstLinePrefixMask;
    private static int helpSecondLineSuffixId;
    private static int noticeStatusCode;
    private static int commandIndex;
    private static long secondKeywordKey;
    private static long separatorKey;
    private static long versionLabelKey;
    private static int licenseExpiryId;
    private static int actionDeniedPermissionIdMask;
    private static int accountNamePrefixId;
    private static long thirdKeywordMask;
    private static long channelSecondKeywordMask;
    private static int footerId;
    private static int seventhKeywordId;
    private static long manageAltPermissionMask;
    private static long enabledSuffixMask;
    private static int manageAdminPermissionIdMask;
    private static int sixthKeywordIdMask;
    private static int menuDeniedArgCount;
    /**
     * Starting value that the other static fields are built from. They all have to be set before
     * execute runs, because every text, permission node, array size and case number below is read
     * from them.
     */
    private static long seed = Long.reverse(6112459319907100013L);
    private static long tenthKeywordKey;
    private static int accountLabelIdMask;
    private static long fifthKeywordMask;
    private static int separatorId;
    private static long infoTitleKey;
    private static long createPermissionMask;
    private static long ninthKeywordKey;
    private static int actionDeniedArgCount;
    private static long storageSeparatorKey;
    private static long channelSecondKeywordKey;
    private static int seventhKeywordIdMask;
    private static int menuRunFlag;
    private static int createPermissionId;
    private static int enabledSuffixId;
    private static long sharedMask;
    private static int menuDeniedIndex;
    private static int channelFirstKeywordId;
    private static long storageLabelKey;
    private static int maxCommandLength;
    private static int channelNotFoundLabelIndex;
    private static long eighthKeywordKey;
    private static long channelFormatKey;
    private static int manageDeniedPermissionId;
    private static int licenseExpiryIdMask;
    private static int channelExistsLabelIndex;
    private static int notReadyId;
    private static int manageAdminPermissionId;
    private static long ninthKeywordMask;
    private static double defaultMinBalance;
    private static int noSubcommand;
    private static int secondKeywordId;
    private static int helpSecondLinePrefixId;
    private static long storageSeparatorMask;
    private static long thirdKeywordKey;
    private static int disabledSuffixId;
    private static long disabledSuffixKey;
    private static int deleteDeniedArgCount;
    private static int manageDeniedIndex;
    private static int channelFourthKeywordId;
    private static int channelCreatedNameIndex;
    private static int channelExistsNameIndex;
    private static long enabledSuffixKey;
    private static long manageAltPermissionKey;
    private static long helpHeaderMask;
    private static int menuPermissionId;

    @Override
    public void execute(ChatSender sender, String label, String[] args) {
        // With no arguments the command prints the status screen: version, build, status, account,
        // license, storage and usage, then returns.
        if (args.length == 0) {
            ServerStatus serverStatus = plugin.getServerStatus();
            AccountInfo account = serverStatus.getAccount();
            LicenseInfo license = serverStatus.getLicense();
            StorageInfo storage = plugin.getStorageInfo();
            sender.sendMessage(infoTitle(infoTitleId, infoTitleKey));
            sender.sendMessage(versionLabel(versionLabelId, versionLabelKey) + plugin.getVersion() + buildLabel(buildLabelId, buildLabelKey) + plugin.getBuild()
                    + statusLabel(statusLabelId, statusLabelKey ^ statusLabelMask) + serverStatus.getStatusName()
                    + (plugin.getSettings().isEnabled() ? enabledSuffix(enabledSuffixId, enabledSuffixKey ^ enabledSuffixMask) : disabledSuffix(disabledSuffixId, disabledSuffixKey ^ disabledSuffixMask)));
            // The extra notice line is shown only when the status code equals noticeStatusCode.
            // Every other code skips it.
            if (plugin.getServerStatus().getStatusCode() == noticeStatusCode) {
                sender.sendMessage(statusNotice(statusNoticeId, statusNoticeKey));
            }
            sender.sendMessage(separator(separatorId, separatorKey));
            sender.sendMessage(accountHeader(accountHeaderId, accountHeaderKey ^ accountHeaderMask));
            // A null account is valid and prints the no-account text instead of a name, so the
            // account lookup above must never be dereferenced directly.
            sender.sendMessage(accountLabel(accountLabelId & accountLabelIdMask, accountLabelKey)
                    + (account != null
                    ? accountNamePrefix(accountNamePrefixId, accountNamePrefixKey ^ accountNamePrefixMask) + account.getName()
                    : noAccount(noAccountId & noAccountIdMask, noAccountKey)));
            // A null license is handled the same way as a null account. Only a present license
            // reaches TimeFormatter, so the expiration is never read from null.
            sender.sendMessage(licenseLabel(licenseLabelId, licenseLabelKey) + (license != null
                    ? licenseExpiry(licenseExpiryId & licenseExpiryIdMask, licenseExpiryKey)
                    + TimeFormatter.format(license.getExpiration())
                    : noLicense(noLicenseId, noLicenseKey)));
            // Storage has no null check, so getStorageInfo must always return an object with a
            // non-null type.
            sender.sendMessage(storageLabel(storageLabelId, storageLabelKey)
                    + storage.getType().getName() + storageSeparator(storageSeparatorId, storageSeparatorKey ^ storageSeparatorMask)
                    + storage.getDescription());
            sender.sendMessage(spacer(spacerId & spacerIdMask, spacerKey));
            StringBuilder builder = new StringBuilder().append(usagePrefix(usagePrefixId, usagePrefixKey ^ usagePrefixMask));
            Message message = Message.INFO_USAGE;
            // The array length and the slot index both come from static fields. usageLabelIndex
            // must be less than usageArgCount, or this line throws ArrayIndexOutOfBoundsException.
            Object[] formatArgs = new Object[usageArgCount];
            formatArgs[usageLabelIndex] = label.toLowerCase();
            sender.sendMessage(builder.append(message.format(formatArgs))
                    .toString());
            sender.sendMessage(footer(footerId, footerKey));
            return;
        }
        // The sub-command is lowercased once here, so matching is case-insensitive for the sender.
        // The keywords compared against must be lowercase to match.
        String subcommand = args[subcommandArgIndex].toLowerCase();
        // Only an exact count of singleArgCount reaches the plain sub-commands. Longer inputs go
        // on to the channel branch below.
        if (args.length == singleArgCount) {
            String keyword = subcommand;
            // Case index of the matching sub-command keyword, or the no-match value
            int subcommandCase = ChatCommandHandler.noSubcommand;
            // The switch uses String.hashCode only to narrow the choice. The equals call confirms
            // the match, because different strings can share a hash. An input whose hash matches
            // but whose text differs keeps the no-match value.
            switch (keyword.hashCode()) {
                case -1130475272:
                    if (keyword.equals(firstKeyword(firstKeywordId & firstKeywordIdMask, firstKeywordKey))) {
                        subcommandCase = firstKeywordCase;
                    }
                    break;
                case -934641255:
                    if (keyword.equals(secondKeyword(secondKeywordId & secondKeywordIdMask, secondKeywordKey))) {
                        subcommandCase = secondKeywordCase;
                    }
                    break;
                case -308193456:
                    if (keyword.equals(thirdKeyword(thirdKeywordId, thirdKeywordKey ^ thirdKeywordMask))) {
                        subcommandCase = thirdKeywordCase;
                    }
                    break;
                case 63:
                    if (keyword.equals(fourthKeyword(fourthKeywordId & fourthKeywordIdMask, fourthKeywordKey))) {
                        subcommandCase = fourthKeywordCase;
                    }
                    break;
                case 114:
                    if (keyword.equals(fifthKeyword(fifthKeywordId, fifthKeywordKey ^ fifthKeywordMask))) {
                        subcommandCase = fifthKeywordCase;
                    }
                    break;
                case 3642:
                    if (keyword.equals(sixthKeyword(sixthKeywordId & sixthKeywordIdMask, sixthKeywordKey))) {
                        subcommandCase = sixthKeywordCase;
                    }
                    break;
                case 3198785:
                    if (keyword.equals(seventhKeyword(seventhKeywordId & seventhKeywordIdMask, seventhKeywordKey))) {
                        subcommandCase = seventhKeywordCase;
                    }
                    break;
                case 397809717:
                    if (keyword.equals(eighthKeyword(eighthKeywordId, eighthKeywordKey))) {
                        subcommandCase = eighthKeywordCase;
                    }
                    break;
                case 1320814727:
                    if (keyword.equals(ninthKeyword(ninthKeywordId, ninthKeywordKey ^ ninthKeywordMask))) {
                        subcommandCase = ninthKeywordCase;
                    }
                    break;
                case 1895817970:
                    if (keyword.equals(tenthKeyword(tenthKeywordId, tenthKeywordKey))) {
                        subcommandCase = tenthKeywordCase;
                    }
                    break;
                default:
                    break;
            }
            // These case numbers must line up with the values stored in the *KeywordCase fields.
            // If noSubcommand equals one of the listed numbers, unknown input would run that
            // action instead of reaching default.
            switch (subcommandCase) {
                case 0:
                case 1:
                case 2:
                case 3:
                    {
                        // Any one of the three permissions is enough. The denial message is sent
                        // only when the sender has none of them.
                        if (!sender.hasPermission(managePermission(managePermissionId, managePermissionKey ^ managePermissionMask))
                                && !sender.hasPermission(manageAltPermission(manageAltPermissionId, manageAltPermissionKey ^ manageAltPermissionMask))
                                && !sender.hasPermission(manageAdminPermission(manageAdminPermissionId & manageAdminPermissionIdMask, manageAdminPermissionKey))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[manageDeniedArgCount];
                            formatArgs[manageDeniedIndex] = manageDeniedPermission(manageDeniedPermissionId, manageDeniedPermissionKey);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // A sender who has permission still gets a missing-argument reply, because
                        // these sub-commands need a channel name. With the name supplied, they are
                        // handled in the channel branch.
                        Message message = Message.MISSING_ARGUMENT;
                        Object[] formatArgs = new Object[missingArgCount];
                        formatArgs[missingLabelIndex] = label.toLowerCase();
                        // The subcommand is already lowercase, so this second toLowerCase returns
                        // the same text.
                        formatArgs[missingSubcommandIndex] = subcommand.toLowerCase();
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                case 4:
                case 5:
                    // Help prints a fixed five-line block. Three of the lines include the label
                    // the command was typed with, so an alias shows correctly.
                    sender.sendMessage(helpHeader(helpHeaderId, helpHeaderKey ^ helpHeaderMask));
                    sender.sendMessage(helpFirstLinePrefix(helpFirstLinePrefixId, helpFirstLinePrefixKey ^ helpFirstLinePrefixMask) + label.toLowerCase()
                            + helpFirstLineSuffix(helpFirstLineSuffixId, helpFirstLineSuffixKey));
                    sender.sendMessage(helpSecondLinePrefix(helpSecondLinePrefixId, helpSecondLinePrefixKey ^ helpSecondLinePrefixMask) + label.toLowerCase()
                            + helpSecondLineSuffix(helpSecondLineSuffixId, helpSecondLineSuffixKey));
                    sender.sendMessage(helpThirdLinePrefix(helpThirdLinePrefixId & helpThirdLinePrefixIdMask, helpThirdLinePrefixKey) + label.toLowerCase()
                            + helpThirdLineSuffix(helpThirdLineSuffixId, helpThirdLineSuffixKey));
                    sender.sendMessage(helpFooter(helpFooterId & helpFooterIdMask, helpFooterKey));
                    break;
                case 6:
                case 7:
                case 8:
                    // The permission check comes before the readiness check. A sender without
                    // permission is told about the permission even while the plugin is not ready.
                    if (!sender.hasPermission(actionPermission(actionPermissionId, actionPermissionKey ^ actionPermissionMask))) {
                        Message message = Message.NO_PERMISSION;
                        Object[] formatArgs = new Object[actionDeniedArgCount];
                        formatArgs[actionDeniedIndex] = actionDeniedPermission(actionDeniedPermissionId & actionDeniedPermissionIdMask, actionDeniedPermissionKey);
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                    if (!plugin.isReady()) {
                        sender.sendMessage(notReady(notReadyId, notReadyKey));
                        break;
                    }
                    // The message gets an array of empty slots, so any placeholders in the done
                    // message are filled with null.
                    sender.sendMessage(Message.ACTION_DONE.format(new Object[actionDoneArgCount]));
                    break;
                case 9:
                    {
                        // Console senders are turned away before the permission check. The cast to
                        // Player below depends on this check.
                        if (!(sender instanceof PlayerSender)) {
                            sender.sendMessage(Message.PLAYERS_ONLY.format(new Object[playersOnlyArgCount]));
                            break;
                        }
                        if (!sender.hasPermission(menuPermission(menuPermissionId, menuPermissionKey ^ menuPermissionMask))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[menuDeniedArgCount];
                            formatArgs[menuDeniedIndex] = menuDeniedPermission(menuDeniedPermissionId, menuDeniedPermissionKey ^ menuDeniedPermissionMask);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // The menu is opened through the plugin scheduler instead of directly.
                        // menuRunFlag is passed as a boolean that selects how the scheduler runs
                        // the task.
                        plugin.getScheduler()
                                .run(menuRunFlag != 0,
                                () -> PlayerMenu.INSTANCE.open((Player) sender.getHandle()));
                        break;
                    }
                default:
                    {
                        // The unknown message shows the lowercased subcommand that the sender
                        // typed.
                        Message message = Message.UNKNOWN_SUBCOMMAND;
                        Object[] formatArgs = new Object[unknownArgCount];
                        formatArgs[unknownLabelIndex] = label.toLowerCase();
                        formatArgs[unknownSubcommandIndex] = subcommand;
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
            }
            return;
        }
        // The channel name is lowercased the same way as the sub-command. Names are stored and
        // looked up in lowercase.
        String channelName = args[channelArgIndex].toLowerCase();
        // Only an exact count of channelArgsCount is handled. Other counts fall through without a
        // reply.
        if (args.length == channelArgsCount) {
            String channelKeyword = subcommand;
            // Case index of the matching channel sub-command keyword, or the no-match value
            int channelCase = ChatCommandHandler.noChannelSubcommand;
            // This reuses some hash values from the first switch, so the same keyword text is
            // accepted in both forms. The same equals check guards against hash collisions.
            switch (channelKeyword.hashCode()) {
                case -1130475272:
                    if (channelKeyword.equals(channelFirstKeyword(channelFirstKeywordId, channelFirstKeywordKey))) {
                        channelCase = channelFirstKeywordCase;
                    }
                    break;
                case -308193456:
                    if (channelKeyword.equals(channelSecondKeyword(channelSecondKeywordId, channelSecondKeywordKey ^ channelSecondKeywordMask))) {
                        channelCase = channelSecondKeywordCase;
                    }
                    break;
                case 397809717:
                    if (channelKeyword.equals(channelThirdKeyword(channelThirdKeywordId, channelThirdKeywordKey))) {
                        channelCase = channelThirdKeywordCase;
                    }
                    break;
                case 1320814727:
                    if (channelKeyword.equals(channelFourthKeyword(channelFourthKeywordId, channelFourthKeywordKey ^ channelFourthKeywordMask))) {
                        channelCase = channelFourthKeywordCase;
                    }
                    break;
                default:
                    break;
            }
            switch (channelCase) {
                case 0:
                case 1:
                    {
                        if (!sender.hasPermission(createPermission(createPermissionId, createPermissionKey ^ createPermissionMask))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[createDeniedArgCount];
                            formatArgs[createDeniedIndex] = createDeniedPermission(createDeniedPermissionId & createDeniedPermissionIdMask, createDeniedPermissionKey);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // The lookup checks both names and commands, so a new name that clashes
                        // with an existing channel's command is also refused.
                        if (plugin.getChannelManager().getChannelByNameAndCommand(channelName).isPresent()) {
                            Message message = Message.CHANNEL_EXISTS;
                            Object[] formatArgs = new Object[channelExistsArgCount];
                            formatArgs[channelExistsLabelIndex] = label.toLowerCase();
                            formatArgs[channelExistsNameIndex] = channelName;
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // Names longer than maxCommandLength are cut to the span commandStart to
                        // commandEnd to form the command. Shorter names are used as they are.
                        // commandEnd must not exceed maxCommandLength plus one, or substring
                        // throws for names just over the limit.
                        String command = channelName.length() > maxCommandLength ? channelName.substring(commandStart, commandEnd) : channelName;
                        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channelName);
                        // The channel starts with exactly one command, stored at commandIndex. Any
                        // other slots in the array stay null.
                        String[] commands = new String[commandCount];
                        commands[commandIndex] = command;
                        // Defaults come from static fields. The permission node is a fixed prefix
                        // followed by the lowercase channel name, so each channel has its own
                        // node.
                        PublicChannel channel = builder.commands(commands).format(defaultChannelFormat(channelFormatId, channelFormatKey ^ channelFormatMask))
                                .permission(channelPermissionPrefix(channelPermissionId, channelPermissionKey ^ channelPermissionMask) + channelName).minBalance(defaultMinBalance).messageCost(defaultMessageCost).delayMessage(defaultMessageDelay)
                                .mentionable(defaultMentionable != 0).build();
                        ChannelManager channelManager = plugin.getChannelManager();
                        // The channel is saved before the reload so that the reload picks it up.
                        // Reversing these two calls would leave the new channel out of the loaded
                        // set.
                        channelManager.saveChannel(channel);
                        channelManager.reloadChannels();
                        Message message = Message.CHANNEL_CREATED;
                        Object[] formatArgs = new Object[channelCreatedArgCount];
                        // The name and label indexes are separate slots and must both be less than
                        // channelCreatedArgCount.
                        formatArgs[channelCreatedNameIndex] = channelName;
                        formatArgs[channelCreatedLabelIndex] = label.toLowerCase();
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                case 2:
                case 3:
                    {
                        if (!sender.hasPermission(deletePermission(deletePermissionId, deletePermissionKey ^ deletePermissionMask))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[deleteDeniedArgCount];
                            formatArgs[deleteDeniedIndex] = deleteDeniedPermission(deleteDeniedPermissionId, deleteDeniedPermissionKey ^ deleteDeniedPermissionMask);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // Delete uses the same name-or-command lookup as create, so a channel can
                        // be removed by its command as well as its name.
                        Optional channelByNameAndCommand = plugin.getChannelManager().getChannelByNameAndCommand(channelName);
                        if (!channelByNameAndCommand.isPresent()) {
                            Message message = Message.CHANNEL_NOT_FOUND;
                            Object[] formatArgs = new Object[channelNotFoundArgCount];
                            formatArgs[channelNotFoundLabelIndex] = label.toLowerCase();
                            formatArgs[channelNotFoundNameIndex] = channelName;
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // The cast assumes that every channel the manager returns is a
                        // PublicChannel. Any other type would throw ClassCastException here.
                        PublicChannel channel = (PublicChannel) channelByNameAndCommand.get();
                        // The channel is deleted before the reload so that the reloaded set no
                        // longer contains it. The reply uses the typed name, which may be a
                        // command rather than the channel's stored name.
                        plugin.getChannelManager().deleteChannel(channel);
                        plugin.getChannelManager().reloadChannels();
                        Message message = Message.CHANNEL_DELETED;
                        Object[] formatArgs = new Object[channelDeletedArgCount];
                        formatArgs[channelDeletedNameIndex] = channelName;
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                default:
                    {
                        // Unmatched channel keywords get the same unknown-subcommand message as
                        // the single-argument branch, using their own array size and indexes.
                        Message message = Message.UNKNOWN_SUBCOMMAND;
                        Object[] formatArgs = new Object[unknownChannelArgCount];
                        formatArgs[unknownChannelLabelIndex] = label.toLowerCase();
                        formatArgs[unknownChannelSubcommandIndex] = subcommand;
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
            }
        }
    }
}
