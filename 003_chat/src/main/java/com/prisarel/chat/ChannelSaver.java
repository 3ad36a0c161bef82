package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class ChannelSaver {

    private final nChat connectionState2;

    /**
     * Insertion order is kept, which fixes the order of lookups and of the reload in
     * loadChannels2.
     */
    private final Set<PublicChannel> publicChannels = new LinkedHashSet<>();
    private final Set<PrivateChannel> privateChannels = new LinkedHashSet<>();
    /**
     * Filled in by loadChannels2 and null until it runs.
     */
    private PrivateChannel[] overrideConfig;

    private static int privateSuffixLength;
    private static int oddValuesMessageIndexMask;
    private static long unsupportedChannelSeparatorSeed;
    private static long publicMinBalancePathSeedMask;
    private static int privateSkippedNameIndex;
    private static long publicReloadErrorPrefixSeed;
    private static int nullChannelMessageIndex;
    private static long privateMessageCostPathSeed;
    private static long storeKeyPrefixSeedMask;
    private static int publicDelayPathIndexMask;
    private static int pairSize;
    private static int publicLoggablePathIndex;
    private static long publicPermissionPathSeed;
    private static long unsupportedChannelPrefixSeed;
    private static long privateConfigSeparatorSeedMask;
    private static long publicFolderErrorSuffixSeed;
    private static long publicNamePathSeedMask;
    private static int publicNamePathIndex;
    private static long bungeeDefaultSenderFormatSeed;
    private static int publicPermissionPathIndex;
    private static int publicRequiredPathIndexMask;
    private static long storeKeyPrefixSeed;
    private static int privateConfigPathSuffixIndexMask;
    private static int commandMatchResult;
    private static long exampleTargetFormatSeed;
    private static long privateFolderErrorPrefixSeed;
    private static int bungeeDefaultFileNameIndex;
    private static int privateReloadErrorPrefixIndexMask;
    private static long defaultChannelFileNameSeedMask;
    private static int bungeeExampleSpyFormatIndex;
    private static long privatePermissionPathSeed;
    private static long privateRequiredPathSeed;
    private static int missingPublicConfigResult;
    private static int publicProxyPathIndex;
    private static int bungeeDefaultFileNameIndexMask;
    private static int publicConfigPathPrefixIndex;
    private static int privateServersArraySize;
    private static long publicReloadErrorSuffixSeed;
    private static long privateConfigSeparatorSeed;
    private static int publicFolderNameIndex;
    private static long publicCommandsCheckPathSeed;
    private static int bungeeExamplePreventCapslock;
    private static int exampleChannelPreventCapslock;
    private static int publicFileMinLength;
    private static int overrideCount;
    private static int missingPrivateConfigResult;
    private static long exampleChannelNameSeed;
    private static long privateReloadErrorSuffixSeed;
    private static long publicCommandsPathSeed;
    private static int privateNamePathIndex;
    private static int proxyPathPartIndex;
    private static int bungeeDefaultSpyFormatIndex;
    private static int privateFolderErrorSuffixIndex;
    private static long bungeeDefaultFileNameSeed;
    private static int exampleTargetFormatIndexMask;
    private static long privateLoggablePathSeed;
    private static double bungeeDefaultDelayMessage;
    private static int publicReloadErrorPrefixIndex;
    private static int defaultOverrideSlot;
    private static int privateFolderNameIndexMask;
    private static int examplePermissionIndex;
    private static int privateReloadErrorSuffixIndex;
    private static int privateCapslockPathIndex;
    private static long exampleSenderFormatSeed;
    private static int publicFileSuffixIndex;
    private static long privateConfigPathSuffixSeed;
    private static long publicProxyPathSeed;
    private static int publicCommandsCheckPathIndex;
    private static int bungeeDefaultProxyChannel;
    private static long privateTargetFormatPathSeedMask;
    private static long publicConfigPathSuffixSeedMask;
    private static String[] stringTable;
    private static int privateFileStart;
    private static long privateNamePathSeedMask;
    private static long publicReloadErrorPrefixSeedMask;
    private static long publicFormatPathSeed;
    private static long bungeeExampleFileNameSeed;
    private static String[] stringCache;
    private static int privateProxyServersPathIndex;
    private static int publicProxyServersPathIndex;
    private static long privateMessageCostPathSeedMask;
    private static long emptyNameMessageSeedMask;
    private static long publicHighlightFallbackPathSeed;
    private static long publicFolderNameSeedMask;
    private static int defaultSenderFormatIndex;
    private static long bungeeExampleNameSeed;
    private static int privatePathPartIndex;
    private static long examplePermissionSeedMask;
    private static int bungeeDefaultNameIndex;
    private static int publicConfigFlag;
    private static int exampleChannelNameIndex;
    private static int storeKeyPrefixIndex;
    private static long privateFolderErrorSuffixSeed;
    private static long privatePathPartSeed;
    private static long defaultTargetFormatSeed;
    private static int privateLoggablePathIndex;
    private static int privateMessageCostPathIndex;
    private static long nullChannelMessageSeed;
    private static long bungeeDefaultNameSeedMask;
    private static int defaultChannelFileNameIndex;
    private static long publicSkippedNameSeed;
    private static long emptyNameMessageSeed;
    private static int publicLookupProxy;
    private static int publicCapslockPathIndex;
    private static int privateMinBalancePathIndex;
    private static long publicMinBalancePathSeed;
    private static long publicCommandPathSeedMask;
    private static long defaultChannelFileNameSeed;
    private static int privateSpyFormatPathIndex;
    private static int publicSuffixLength;
    private static int nullNameMessageIndex;
    private static int defaultTargetFormatIndex;
    private static long defaultTargetFormatSeedMask;
    private static int unsupportedChannelSeparatorIndex;
    private static long publicFolderNameSeed;
    private static int privateDelayPathIndex;
    private static long publicCapslockPathSeed;
    private static int privateProxyServersPathIndexMask;
    private static int publicConfigPathPrefixIndexMask;
    private static int publicMessageCostPathIndex;
    private static long defaultSenderFormatSeed;
    private static long privateSenderFormatPathSeed;
    private static int nullChannelMessageIndexMask;
    private static int bungeeDefaultPermissionIndex;
    private static long exampleSenderFormatSeedMask;
    private static long storeKeySeparatorSeed;
    private static int bungeeDefaultPreventCapslock;
    private static long publicHighlightFallbackPathSeedMask;
    private static long publicSpyFormatPathSeed;
    private static long defaultChannelNameSeedMask;
    private static long publicCommandsPathSeedMask;
    private static long publicDistancePathSeed;
    private static int privateFolderErrorPrefixIndex;
    private static long listFilesErrorSuffixSeed;
    private static int privateConfigFlag;
    private static long privateSpyFormatPathSeed;
    private static long defaultSpyFormatSeed;
    private static int exampleSenderFormatIndex;
    private static long privateMinBalancePathSeed;
    private static long publicReloadErrorSuffixSeedMask;
    private static long privateConfigPathPrefixSeed;
    private static long privateFolderNameSeed;
    private static int publicNameStart;
    private static int bungeeOverrideSlot;
    private static long nullNameMessageSeed;
    private static long bungeeDefaultTargetFormatSeed;
    private static int bungeeExampleNameIndex;
    private static long defaultChannelNameSeed;
    private static long publicShowCostPathSeed;
    private static int publicServersArraySize;
    private static long bungeeExampleNameSeedMask;
    private static long defaultPermissionSeed;
    private static int listFilesErrorPrefixIndex;
    private static long publicRequiredPathSeed;
    private static long privateNamePathSeed;
    private static long privateTargetFormatPathSeed;
    private static long publicHighlightPathSeed;
    private static int publicHighlightFallbackPathIndex;
    private static int defaultSenderFormatIndexMask;
    private static int bungeeDefaultSenderFormatIndex;
    private static int bungeeDefaultTargetFormatIndex;
    private static long examplePermissionSeed;
    private static int exampleChannelFileNameIndex;
    private static long listFilesErrorPrefixSeedMask;
    private static int publicRequiredPathIndex;
    private static int bungeeExampleSenderFormatIndex;
    private static long bungeeDefaultSpyFormatSeed;
    private static int publicCommandPathIndex;
    private static int privateRequiredPathIndex;
    private static int bungeeExampleFileNameIndex;
    private static long privateFolderErrorPrefixSeedMask;
    private static int publicMinBalancePathIndex;
    private static long bungeeExampleSpyFormatSeed;
    private static long bungeeDefaultNameSeed;
    private static int bungeeExamplePermissionIndex;
    private static long publicProxyServersPathSeed;
    private static int privateSkippedNameIndexMask;
    private static long unsupportedChannelSeparatorSeedMask;
    private static long bungeeDefaultSenderFormatSeedMask;
    private static int publicHighlightPathIndex;
    private static long bungeeExampleSenderFormatSeed;
    private static int publicMessageCostPathIndexMask;
    private static int privateTargetFormatPathIndex;
    private static long defaultPermissionSeedMask;
    private static long exampleChannelNameSeedMask;
    private static int bungeeDefaultSpyFormatIndexMask;
    private static long bungeeExampleFileNameSeedMask;
    private static int publicFolderErrorSuffixIndex;
    private static long exampleChannelFileNameSeed;
    private static int movedFileStart;
    private static long privateFileSuffixSeed;
    private static int exampleSpyFormatIndex;
    private static long privateFileSuffixSeedMask;
    private static int listFilesErrorSuffixIndex;
    private static long exampleSpyFormatSeed;
    private static int publicFileStart;
    private static int publicFileProxyChannel;
    private static int publicSkippedNameIndex;
    private static long oldPublicFolderNameSeed;
    private static long publicFileSuffixSeed;
    private static int firstDataIndex;
    private static int commandPrefixChar;
    private static int commandMismatchResult;
    private static int publicFileSuffixIndexMask;
    private static double defaultDelayMessage;
    private static int privateFileSuffixIndex;
    private static int bungeeExampleTargetFormatIndex;
    private static int privateLookupProxy;
    private static int defaultSpyFormatIndex;
    private static int defaultChannelNameIndex;
    private static int oddValuesMessageIndex;
    private static long listFilesErrorPrefixSeed;
    private static int defaultChannelPreventCapslock;
    private static int bungeeExampleProxyChannel;
    private static int privateFileMinLength;
    private static int publicFolderErrorPrefixIndex;
    private static int tableIndex;
    private static int privateFolderNameIndex;
    private static long bungeeExampleTargetFormatSeedMask;
    private static long bungeeExampleTargetFormatSeed;
    private static int defaultSpyFormatIndexMask;
    private static int nullCommandMessageIndex;
    private static long bungeeExamplePermissionSeed;
    private static long exampleChannelFileNameSeedMask;
    private static long publicSkippedNameSeedMask;
    private static long oddValuesMessageSeed;
    private static long nullCommandMessageSeed;
    private static int privateNameStart;
    private static int defaultPermissionIndex;
    private static long publicFolderErrorPrefixSeedMask;
    private static int oldPublicFolderNameIndex;
    private static long publicFolderErrorPrefixSeed;
    private static int exampleTargetFormatIndex;
    private static int bungeeExampleSpyFormatIndexMask;
    private static int storeKeySeparatorIndex;
    private static long bungeeDefaultPermissionSeed;
    private static int listFilesErrorSuffixIndexMask;
    private static long privateSkippedNameSeed;

    /**
     * A null command throws instead of returning empty. With several matches, the earliest-added
     * channel is returned, since the set keeps insertion order.
     */
    public synchronized Optional<PublicChannel> getChannelByCommand(String command) {
        if (command == null) throw new IllegalArgumentException(nullCommandMessage(nullCommandMessageIndex, nullCommandMessageSeed));

        return publicChannels.stream().filter(c -> {
            String cmd = c.getCommand();
            // A command matches when the prefix character plus the channel's command equals the
            // input, ignoring case. Only the lowest bit of each result field decides the outcome.
            // A channel with a null command takes the mismatch result.
            return cmd != null && ((char) commandPrefixChar + cmd).equalsIgnoreCase(command) ? (commandMatchResult & 1) != 0 : (commandMismatchResult & 1) != 0;
        }).findFirst();
    }

    public ChannelSaver(nChat connectionState2) {
        this.connectionState2 = connectionState2;
    }

    /**
     * Creates both folders, moves the old public folder's files, loads and if needed writes the
     * default and proxy default channels, then loads each channel file. Any exception thrown
     * partway leaves the sets partly filled.
     */
    private synchronized void loadChannels2(File dir) {
        File publicFolder = new File(dir, publicFolderName(publicFolderNameIndex, publicFolderNameSeed ^ publicFolderNameSeedMask));
        // mkdirs is tried only when the folder is missing. A false result then means it could not
        // be created, and the load stops.
        if (!publicFolder.exists() && !publicFolder.mkdirs()) throw new RuntimeException(publicFolderErrorPrefix(publicFolderErrorPrefixIndex, publicFolderErrorPrefixSeed ^ publicFolderErrorPrefixSeedMask) + publicFolder + publicFolderErrorSuffix(publicFolderErrorSuffixIndex, publicFolderErrorSuffixSeed));

        // the files of the old folder are moved into publicFolder
        File oldPublicFolder = new File(dir, oldPublicFolderName(oldPublicFolderNameIndex, oldPublicFolderNameSeed));
        if (oldPublicFolder.exists()) {
            File[] files = oldPublicFolder.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read. That case
            // throws rather than silently skipping the move.
            if (files == null) throw new IllegalStateException(listFilesErrorPrefix(listFilesErrorPrefixIndex, listFilesErrorPrefixSeed ^ listFilesErrorPrefixSeedMask) + oldPublicFolder + listFilesErrorSuffix(listFilesErrorSuffixIndex & listFilesErrorSuffixIndexMask, listFilesErrorSuffixSeed));
            // Iteration starts at movedFileStart, so entries before it are never moved. renameTo's
            // result is not checked. A file left behind keeps the old folder non-empty, and
            // File.delete does not remove a non-empty directory, so the old folder then stays.
            for (int index = movedFileStart; index < files.length; index++) {
                File file = files[index];
                file.renameTo(new File(publicFolder, file.getName()));
            }
            oldPublicFolder.delete();
        }
        File privateFolder = new File(dir, privateFolderName(privateFolderNameIndex & privateFolderNameIndexMask, privateFolderNameSeed));
        if (!privateFolder.exists() && !privateFolder.mkdirs())
            throw new RuntimeException(privateFolderErrorPrefix(privateFolderErrorPrefixIndex, privateFolderErrorPrefixSeed ^ privateFolderErrorPrefixSeedMask) + privateFolder + privateFolderErrorSuffix(privateFolderErrorSuffixIndex, privateFolderErrorSuffixSeed));

        PrivateChannel defaultChannel = PrivateChannel.builder().name(defaultChannelName(defaultChannelNameIndex, defaultChannelNameSeed ^ defaultChannelNameSeedMask)).minBalance(0.0D).messageCost(0.0D).preventCapslock(defaultChannelPreventCapslock != 0).senderFormat(defaultSenderFormat(defaultSenderFormatIndex & defaultSenderFormatIndexMask, defaultSenderFormatSeed)).targetFormat(defaultTargetFormat(defaultTargetFormatIndex, defaultTargetFormatSeed ^ defaultTargetFormatSeedMask)).spyFormat(defaultSpyFormat(defaultSpyFormatIndex & defaultSpyFormatIndexMask, defaultSpyFormatSeed)).delayMessage(defaultDelayMessage).permission(defaultPermission(defaultPermissionIndex, defaultPermissionSeed ^ defaultPermissionSeedMask)).build();
        // The default channel is loaded from its file before the existence check below. When the
        // file is missing it keeps the builder values, and those are what saveChannel then
        // receives.
        saveChannel2(defaultChannel);
        if (!new File(privateFolder, defaultChannelFileName(defaultChannelFileNameIndex, defaultChannelFileNameSeed ^ defaultChannelFileNameSeedMask)).exists()) {
            // The example is written only when neither the default file nor the example file
            // exists. Deleting just the example never brings it back while the default file is
            // present.
            if (!new File(privateFolder, exampleChannelFileName(exampleChannelFileNameIndex, exampleChannelFileNameSeed ^ exampleChannelFileNameSeedMask)).exists()) {
                saveChannel(PrivateChannel.builder().name(exampleChannelName(exampleChannelNameIndex, exampleChannelNameSeed ^ exampleChannelNameSeedMask)).minBalance(0.0D).messageCost(0.0D).preventCapslock(exampleChannelPreventCapslock != 0).senderFormat(exampleSenderFormat(exampleSenderFormatIndex, exampleSenderFormatSeed ^ exampleSenderFormatSeedMask)).targetFormat(exampleTargetFormat(exampleTargetFormatIndex & exampleTargetFormatIndexMask, exampleTargetFormatSeed)).spyFormat(exampleSpyFormat(exampleSpyFormatIndex, exampleSpyFormatSeed)).delayMessage(0.0D).permission(examplePermission(examplePermissionIndex, examplePermissionSeed ^ examplePermissionSeedMask)).build());
            }
            saveChannel(defaultChannel);
        }
        PrivateChannel bungeeDefaultChannel = PrivateChannel.builder().name(bungeeDefaultName(bungeeDefaultNameIndex, bungeeDefaultNameSeed ^ bungeeDefaultNameSeedMask)).proxyChannel(bungeeDefaultProxyChannel != 0).minBalance(0.0D).messageCost(0.0D).preventCapslock(bungeeDefaultPreventCapslock != 0).senderFormat(bungeeDefaultSenderFormat(bungeeDefaultSenderFormatIndex, bungeeDefaultSenderFormatSeed ^ bungeeDefaultSenderFormatSeedMask)).targetFormat(bungeeDefaultTargetFormat(bungeeDefaultTargetFormatIndex, bungeeDefaultTargetFormatSeed)).spyFormat(bungeeDefaultSpyFormat(bungeeDefaultSpyFormatIndex & bungeeDefaultSpyFormatIndexMask, bungeeDefaultSpyFormatSeed)).delayMessage(bungeeDefaultDelayMessage).permission(bungeeDefaultPermission(bungeeDefaultPermissionIndex, bungeeDefaultPermissionSeed)).build();
        saveChannel2(bungeeDefaultChannel);
        // The existence checks for the proxy default and its example look in publicFolder,
        // although the channel is a PrivateChannel with the proxy flag.
        if (!new File(publicFolder, bungeeDefaultFileName(bungeeDefaultFileNameIndex & bungeeDefaultFileNameIndexMask, bungeeDefaultFileNameSeed)).exists()) {
            if (!new File(publicFolder, bungeeExampleFileName(bungeeExampleFileNameIndex, bungeeExampleFileNameSeed ^ bungeeExampleFileNameSeedMask)).exists()) {
                saveChannel(PrivateChannel.builder().name(bungeeExampleName(bungeeExampleNameIndex, bungeeExampleNameSeed ^ bungeeExampleNameSeedMask)).proxyChannel(bungeeExampleProxyChannel != 0).minBalance(0.0D).messageCost(0.0D).preventCapslock(bungeeExamplePreventCapslock != 0).senderFormat(bungeeExampleSenderFormat(bungeeExampleSenderFormatIndex, bungeeExampleSenderFormatSeed)).targetFormat(bungeeExampleTargetFormat(bungeeExampleTargetFormatIndex, bungeeExampleTargetFormatSeed ^ bungeeExampleTargetFormatSeedMask)).spyFormat(bungeeExampleSpyFormat(bungeeExampleSpyFormatIndex & bungeeExampleSpyFormatIndexMask, bungeeExampleSpyFormatSeed)).delayMessage(0.0D).permission(bungeeExamplePermission(bungeeExamplePermissionIndex, bungeeExamplePermissionSeed)).build());
            }
            saveChannel(bungeeDefaultChannel);
        }

        // Built after both defaults were loaded, so the slots hold their file values. Both slot
        // indices must be below overrideCount, or this throws ArrayIndexOutOfBoundsException.
        // Equal indices leave only the proxy default.
        PrivateChannel[] channels = new PrivateChannel[overrideCount];
        channels[defaultOverrideSlot] = defaultChannel;
        channels[bungeeOverrideSlot] = bungeeDefaultChannel;
        this.overrideConfig = channels;

        File[] files = privateFolder.listFiles();
        // A null listing leaves no private channels loaded from disk and raises no error. Scanning
        // starts at privateFileStart.
        if (files != null) for (int index = privateFileStart; index < files.length; index++) {
            File file = files[index];
            if (!file.isDirectory()) {
                String privateName = file.getName();
                // The length check guards the substring below. privateFileMinLength must be
                // greater than privateNameStart plus privateSuffixLength. Otherwise a file named
                // only by the suffix gives an empty name, and saveChannel2 then throws, ending the
                // whole load.
                if (privateName.endsWith(privateFileSuffix(privateFileSuffixIndex, privateFileSuffixSeed ^ privateFileSuffixSeedMask)) && privateName.length() >= privateFileMinLength) {
                    // The start and suffix length must match the suffix tested above. With start 0
                    // and suffix length 4, a 9-character file name keeps its first 5 characters.
                    privateName = privateName.substring(privateNameStart, privateName.length() - privateSuffixLength);
                    // The skipped name is compared ignoring case. A file whose name matches an
                    // existing private channel is skipped, so the first file loaded for a name
                    // wins.
                    if (!privateSkippedName(privateSkippedNameIndex & privateSkippedNameIndexMask, privateSkippedNameSeed).equalsIgnoreCase(privateName) && !getPrivateChannelByName(privateName, privateLookupProxy != 0).isPresent()) {
                        PrivateChannel privateChannel = PrivateChannel.builder().name(privateName).build();
                        // The channel is loaded before it is added, so the set only receives
                        // channels already carrying their file values. The file may also rename
                        // it.
                        saveChannel2(privateChannel);
                        addChannel(privateChannel);
                    }
                }
            }
        }
        files = publicFolder.listFiles();
        // A null listing is skipped without error, and scanning starts at publicFileStart.
        if (files != null) for (int index = publicFileStart; index < files.length; index++) {
            File file = files[index];
            if (!file.isDirectory()) {
                String publicName = file.getName();
                if (publicName.endsWith(publicFileSuffix(publicFileSuffixIndex & publicFileSuffixIndexMask, publicFileSuffixSeed)) && publicName.length() >= publicFileMinLength) {
                    // The same rule holds as for private files: publicFileMinLength must exceed
                    // publicNameStart plus publicSuffixLength, or an empty or negative-length
                    // substring aborts the load.
                    publicName = publicName.substring(publicNameStart, publicName.length() - publicSuffixLength);
                    // Files in publicFolder are built as PrivateChannel with the proxy flag from
                    // publicFileProxyChannel, and duplicates are checked with publicLookupProxy.
                    if (!publicSkippedName(publicSkippedNameIndex, publicSkippedNameSeed ^ publicSkippedNameSeedMask).equalsIgnoreCase(publicName) && !getPrivateChannelByName(publicName, publicLookupProxy != 0).isPresent()) {
                        PrivateChannel channel = PrivateChannel.builder().name(publicName).proxyChannel(publicFileProxyChannel != 0).build();
                        saveChannel2(channel);
                        addChannel(channel);
                    }
                }
            }
        }
        // Every private channel is loaded again after both scans, including ones just loaded
        // above.
        privateChannels.forEach(this::saveChannel2);
    }

    // data alternates keys and values
    private void storeValues(ChatFileStore fileStore, String category, String... data) {
        // An odd-length data array is rejected before anything is stored, so no half-written pair
        // reaches the store. Empty data passes and stores nothing.
        if (data.length % pairSize != 0) throw new IllegalArgumentException(oddValuesMessage(oddValuesMessageIndex & oddValuesMessageIndexMask, oddValuesMessageSeed));
        String prefix = storeKeyPrefix(storeKeyPrefixIndex, storeKeyPrefixSeed ^ storeKeyPrefixSeedMask);
        // The loop advances index twice per pair, once here and once inside the body, so
        // firstDataIndex must be even. An odd start with an even length reads one element past the
        // end. For example, {"a","1","b","2"} from 0 stores key "a" as "1" and key "b" as "2".
        for (int index = firstDataIndex; index < data.length; index++) {
            String key = data[index];
            String value = data[++index];
            fileStore.store(prefix + category + storeKeySeparator(storeKeySeparatorIndex, storeKeySeparatorSeed) + key, value);
        }
    }

    /**
     * Reads the channel's file and copies its values onto the given channel; the return value
     * reports whether the file existed. Null channel, null name and empty name are rejected in
     * that order, before the type is checked. Any channel type other than public or private
     * throws.
     */
    public synchronized boolean saveChannel2(Channel channel) {
        if (channel == null) throw new IllegalArgumentException(nullChannelMessage(nullChannelMessageIndex & nullChannelMessageIndexMask, nullChannelMessageSeed));
        String name = channel.getName();
        if (name == null) throw new IllegalArgumentException(nullNameMessage(nullNameMessageIndex, nullNameMessageSeed ^ nullNameMessageSeedMask));
        if (name.isEmpty()) throw new IllegalArgumentException(emptyNameMessage(emptyNameMessageIndex, emptyNameMessageSeed ^ emptyNameMessageSeedMask));
        if (channel instanceof PublicChannel) {
            PublicChannel publicChannel = (PublicChannel) channel;
            ChatFileStore config = new ChatFileStore(publicConfigPathPrefix(publicConfigPathPrefixIndex & publicConfigPathPrefixIndexMask, publicConfigPathPrefixSeed) + name.toLowerCase(Locale.ROOT) + publicConfigPathSuffix(publicConfigPathSuffixIndex, publicConfigPathSuffixSeed ^ publicConfigPathSuffixSeedMask), publicConfigFlag != 0);
            if (config.exists()) {
                // A file that exists but fails to reload throws, which stops loadChannels2 for all
                // later channels.
                if (!config.reload())
                    throw new IllegalArgumentException(publicReloadErrorPrefix(publicReloadErrorPrefixIndex, publicReloadErrorPrefixSeed ^ publicReloadErrorPrefixSeedMask) + name + publicReloadErrorSuffix(publicReloadErrorSuffixIndex, publicReloadErrorSuffixSeed ^ publicReloadErrorSuffixSeedMask));
                // The new name is applied only when non-empty. The file path was already built
                // from the old name, so a renamed channel is still read from the same file.
                String newName = config.getString(publicNamePath(publicNamePathIndex, publicNamePathSeed ^ publicNamePathSeedMask));
                if (newName != null && !newName.isEmpty())
                    publicChannel.setName(newName);

                // A list of commands takes precedence once the check key exists. The single
                // command key is read only without it, and a missing single command leaves the
                // current one.
                if (config.contains(publicCommandsCheckPath(publicCommandsCheckPathIndex, publicCommandsCheckPathSeed ^ publicCommandsCheckPathSeedMask))) {
                    publicChannel.setCommands(config.getStringList(publicCommandsPath(publicCommandsPathIndex, publicCommandsPathSeed ^ publicCommandsPathSeedMask)));
                } else {
                    String savedCommand = config.getString(publicCommandPath(publicCommandPathIndex, publicCommandPathSeed ^ publicCommandPathSeedMask));
                    if (savedCommand != null) publicChannel.setCommand(savedCommand);
                }
                String newPermission = config.getString(publicPermissionPath(publicPermissionPathIndex, publicPermissionPathSeed));
                // An empty permission string from the file is applied here. Private channels
                // ignore an empty one.
                if (newPermission != null)
                    publicChannel.setPermission(newPermission);
                publicChannel.setDistance(config.get(publicDistancePath(publicDistancePathIndex, publicDistancePathSeed ^ publicDistancePathSeedMask), publicChannel.getDistance()));
                publicChannel.setDelayMessage(config.get(publicDelayPath(publicDelayPathIndex & publicDelayPathIndexMask, publicDelayPathSeed), publicChannel.getDelayMessage()));
                publicChannel.setLoggable(config.ensureFile(publicLoggablePath(publicLoggablePathIndex, publicLoggablePathSeed ^ publicLoggablePathSeedMask), publicChannel.isLoggable()));
                publicChannel.setMentionable(config.ensureFile(publicMentionablePath(publicMentionablePathIndex, publicMentionablePathSeed ^ publicMentionablePathSeedMask), publicChannel.isMentionable()));
                // The fallback key is read first and becomes the default for the primary key. The
                // primary key wins when present, then the fallback, then the channel's current
                // value.
                publicChannel.setHighlight(config.ensureFile(publicHighlightPath(publicHighlightPathIndex, publicHighlightPathSeed ^ publicHighlightPathSeedMask), config.ensureFile(publicHighlightFallbackPath(publicHighlightFallbackPathIndex, publicHighlightFallbackPathSeed ^ publicHighlightFallbackPathSeedMask), publicChannel.isHighlight())));
                publicChannel.setPreventCapslock(config.ensureFile(publicCapslockPath(publicCapslockPathIndex, publicCapslockPathSeed), publicChannel.isPreventCapslock()));
                String newFormat = config.getString(publicFormatPath(publicFormatPathIndex, publicFormatPathSeed));
                if (newFormat != null)
                    publicChannel.setFormat(newFormat);
                String newSpyFormat = config.getString(publicSpyFormatPath(publicSpyFormatPathIndex, publicSpyFormatPathSeed));
                if (newSpyFormat != null)
                    publicChannel.setSpyFormat(newSpyFormat);
                publicChannel.setMinBalance(config.get(publicMinBalancePath(publicMinBalancePathIndex, publicMinBalancePathSeed ^ publicMinBalancePathSeedMask), publicChannel.getMinBalance()));
                publicChannel.setMessageCost(config.get(publicMessageCostPath(publicMessageCostPathIndex & publicMessageCostPathIndexMask, publicMessageCostPathSeed), publicChannel.getMessageCost()));
                publicChannel.setShowMessageCost(config.ensureFile(publicShowCostPath(publicShowCostPathIndex, publicShowCostPathSeed), publicChannel.isShowMessageCost()));
                boolean proxyChannel = config.ensureFile(publicProxyPath(publicProxyPathIndex, publicProxyPathSeed), publicChannel.isProxyChannel());
                publicChannel.setProxyChannel(proxyChannel);
                // toArray returns an array of length max(list size, publicServersArraySize). A
                // list of 2 with a size of 0 gives exactly 2 entries. A larger size leaves
                // trailing null slots.
                publicChannel.setProxyServers(config.getStringList(publicProxyServersPath(publicProxyServersPathIndex, publicProxyServersPathSeed)).toArray(new String[publicServersArraySize]));
                // This runs after every value has been read, so the channel passed to saveChannel
                // already carries the file's values plus defaults for keys the file lacks.
                if (!config.contains(publicRequiredPath(publicRequiredPathIndex & publicRequiredPathIndexMask, publicRequiredPathSeed))) {
                    saveChannel(publicChannel);
                }

                // Applied last, after any saveChannel, with the proxy flag as read from the file
                // rather than the channel's earlier value.
                ChatConfig.applyChannel(publicChannel, config, proxyChannel);

                return publicLoadedResult != 0;
            } else return missingPublicConfigResult != 0;
        } else if (channel instanceof PrivateChannel) {
            PrivateChannel privateChannel = (PrivateChannel) channel;
            ChatFileStore config = new ChatFileStore(privateConfigPathPrefix(privateConfigPathPrefixIndex, privateConfigPathPrefixSeed)
                    + (privateChannel.isProxyChannel() ? proxyPathPart(proxyPathPartIndex, proxyPathPartSeed ^ proxyPathPartSeedMask) : privatePathPart(privatePathPartIndex, privatePathPartSeed)) + privateConfigSeparator(privateConfigSeparatorIndex, privateConfigSeparatorSeed ^ privateConfigSeparatorSeedMask) + name.toLowerCase() + privateConfigPathSuffix(privateConfigPathSuffixIndex & privateConfigPathSuffixIndexMask, privateConfigPathSuffixSeed), privateConfigFlag != 0);
            if (config.exists()) {
                // As with public channels, a failed reload throws and stops any surrounding load.
                if (!config.reload())
                    throw new IllegalArgumentException(privateReloadErrorPrefix(privateReloadErrorPrefixIndex & privateReloadErrorPrefixIndexMask, privateReloadErrorPrefixSeed) + name + privateReloadErrorSuffix(privateReloadErrorSuffixIndex, privateReloadErrorSuffixSeed));
                // Same as public channels: only a non-empty name replaces the channel name, and
                // the path stays tied to the old name.
                String newName = config.getString(privateNamePath(privateNamePathIndex, privateNamePathSeed ^ privateNamePathSeedMask));
                if (newName != null && !newName.isEmpty()) privateChannel.setName(newName);
                String newPermission = config.getString(privatePermissionPath(privatePermissionPathIndex, privatePermissionPathSeed));
                // Unlike public channels, an empty permission in the file is ignored and the
                // current one kept.
                if (newPermission != null && !newPermission.isEmpty()) privateChannel.setPermission(newPermission);
                privateChannel.setDelayMessage(config.get(privateDelayPath(privateDelayPathIndex, privateDelayPathSeed), privateChannel.getDelayMessage()));
                privateChannel.setLoggable(config.ensureFile(privateLoggablePath(privateLoggablePathIndex, privateLoggablePathSeed ^ privateLoggablePathSeedMask), privateChannel.isLoggable()));
                privateChannel.setPreventCapslock(config.ensureFile(privateCapslockPath(privateCapslockPathIndex, privateCapslockPathSeed), privateChannel.isPreventCapslock()));
                String newFormat = config.getString(privateSenderFormatPath(privateSenderFormatPathIndex, privateSenderFormatPathSeed ^ privateSenderFormatPathSeedMask));
                if (newFormat != null) privateChannel.setSenderFormat(newFormat);
                newFormat = config.getString(privateTargetFormatPath(privateTargetFormatPathIndex, privateTargetFormatPathSeed ^ privateTargetFormatPathSeedMask));
                if (newFormat != null) privateChannel.setTargetFormat(newFormat);
                newFormat = config.getString(privateSpyFormatPath(privateSpyFormatPathIndex, privateSpyFormatPathSeed));
                if (newFormat != null) privateChannel.setSpyFormat(newFormat);
                privateChannel.setMinBalance(config.get(privateMinBalancePath(privateMinBalancePathIndex, privateMinBalancePathSeed), privateChannel.getMinBalance()));
                privateChannel.setMessageCost(config.get(privateMessageCostPath(privateMessageCostPathIndex, privateMessageCostPathSeed ^ privateMessageCostPathSeedMask), privateChannel.getMessageCost()));

                if (privateChannel.isProxyChannel()) {
                    // Same toArray sizing as for public channels. Servers are read only for proxy
                    // channels, while public channels always read them.
                    privateChannel.setProxyServers(config.getStringList(privateProxyServersPath(privateProxyServersPathIndex & privateProxyServersPathIndexMask, privateProxyServersPathSeed)).toArray(new String[privateServersArraySize]));
                }

                if (!config.contains(privateRequiredPath(privateRequiredPathIndex & privateRequiredPathIndexMask, privateRequiredPathSeed))) {
                    saveChannel(privateChannel);
                }

                // Uses the channel's own proxy flag, which this method never changes for private
                // channels.
                ChatConfig.applyChannel(privateChannel, config, privateChannel.isProxyChannel());

                return privateLoadedResult != 0;
            } else return missingPrivateConfigResult != 0;
        } else throw new IllegalArgumentException(unsupportedChannelPrefix(unsupportedChannelPrefixIndex, unsupportedChannelPrefixSeed ^ unsupportedChannelPrefixSeedMask) + channel.getClass().getCanonicalName() + unsupportedChannelSeparator(unsupportedChannelSeparatorIndex, unsupportedChannelSeparatorSeed ^ unsupportedChannelSeparatorSeedMask) + channel);
    }

}
