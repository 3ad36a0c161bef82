package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Writes PublicChannel and PrivateChannel settings into per-channel files through ChatFileStore.
 * Each file is keyed by the lowercased channel name. Default sections are added whenever the
 * branch's marker entry is missing.
 */
public class ChannelSaver {

    /**
     * These static fields are shared by every ChannelSaver. Each call in saveChannel reads its own
     * salt, its seed and, where used, its mask from this list. Sizes and indexes decide how each
     * default section's array is laid out.
     */
    private static long publicSection2Item1SeedMask;
    private static int privateSection7Item3Salt;
    private static int publicSection3SaltMask;
    private static int publicSection5Item1Salt;
    private static long publicSection1Item3SeedMask;
    private static int publicSection2Item1Index;
    private static long publicMinBalanceEntrySeed;
    private static long publicSection6Item1SeedMask;
    private static int privateSection2Item2Index;
    private static int privateSection4Salt;
    private static int publicSection9Item2Salt;
    private static long privateSection7SeedMask;
    private static int publicSection7Item1Index;
    private static int publicSection9Item2SaltMask;
    private static long privateSection6Item2Seed;
    private static int privateSection3Item2Salt;
    private static long publicSection5Item3SeedMask;
    private static int publicLoggableEntrySalt;
    private static long privateSection7Item3Seed;
    private static int publicSection7Item2Index;
    private static int publicSection12Size;
    private static long privateMinBalanceEntrySeed;
    private static int publicSection10Item1SaltMask;
    private static int publicSection12Item5Index;
    private static int privateSection7Item5Index;
    private static long privateSection7Item1Seed;
    private static long privateSection1Item3Seed;
    private static int publicSection3Item2Index;
    private static int privateSection6Salt;
    private static int publicSection12Salt;
    private static int privateSection2Item4Index;
    private static int publicSection11Item3Salt;
    private static int privateSection5Item4Salt;
    private static long publicSection4Item3Seed;
    private static long publicSection3Item1Seed;
    private static long publicProxyServersEntrySeed;
    private static int privateSection6Item3Index;
    private static long privateSection4Item2SeedMask;
    private static int privateSection3Item1Salt;
    private static long privateSection3SeedMask;
    private static int privateSection7Item6Index;
    private static int privateSection7Item1Index;
    private static long publicSection1Seed;
    private static int publicSection5Size;
    private static int publicSection1Item1Index;
    private static int publicSection1Size;
    private static int privateSection3Item4Salt;
    private static long publicSection10Seed;
    private static int publicSection8Size;
    private static long privateSection6Item3Seed;
    private static int publicSection3Size;
    private static int publicSection4Item2Index;
    private static int publicSection3Item2Salt;
    private static long privateSection5Item2SeedMask;
    private static int publicSection6Item3Salt;
    private static int publicSection11Item2SaltMask;
    private static int defaultPermissionPrefixSaltMask;
    private static int publicSection4Item3SaltMask;
    private static long publicSection12Seed;
    private static int publicSection10Item4Index;
    private static int publicSection9Item3Index;
    private static long publicSection10Item3Seed;
    private static long publicPermissionEntrySeed;
    private static int privateTargetFormatEntrySalt;
    /**
     * Keeps PublicChannel objects in insertion order and drops duplicates by equals and hashCode.
     * This set belongs to each instance, while every salt, seed, mask, size and index field is
     * static and shared by all instances.
     */
    private final Set<PublicChannel> publicChannels = new LinkedHashSet<>();
    private static int publicSection2Salt;
    private static long publicSection11Item1SeedMask;
    private static int publicSection4Item4Salt;
    private static int privateCapslockEntrySalt;
    private static long publicSection4Item2Seed;
    private static int privateSection2Item4Salt;
    private static int publicSection10Salt;
    private static int publicSection8Item3Salt;
    private static int privateSection2SaltMask;
    private static int publicSection12Item2Salt;
    private static long privateSection1Item1Seed;
    private static long publicProxyServersEntrySeedMask;
    private static long privatePathPrefixSeed;
    private static int privateSection2Item2Salt;
    private static int privateLoggableEntrySalt;
    private static long publicFormatEntrySeed;
    private static int publicSection7Salt;
    private static int publicSection11Item4Salt;
    private static int privateSection7Item2SaltMask;
    private static long publicSection8Item2Seed;
    private static int publicNameEntrySalt;
    private static int publicSection11SaltMask;
    private static long publicSection8Item3SeedMask;
    private static long privateSection1Item2Seed;
    private static long publicSection11Item8Seed;
    private static int privateSection7Item8Salt;
    private static int privateSection5Item3Salt;
    private static int publicSection2Item3Index;
    private static long privateSection5Item3Seed;
    private static int publicSection12Item3Salt;
    private static int privateSection4Item3Salt;
    private static long publicSection5Item1Seed;
    private static int publicSection8Item4Index;
    private static long privateSection7Item7Seed;
    private static long publicSection5Seed;
    private static int publicSection6Item3Index;
    private static int publicSection11Item6Index;
    private static long privateSection6Seed;
    private static int publicSection4Item2Salt;
    private static int publicSection2Item3SaltMask;
    private static long privateSection4Item3Seed;
    private static long privateSection6Item1SeedMask;
    private static long privateSection7Item1SeedMask;
    private static long publicDistanceEntrySeed;
    private static int privateSection7Size;
    private static int publicSection8Item2Index;
    private static int privateSection4Item4Index;
    private static long privateSection2Item1SeedMask;
    private static int privateSection7Item5Salt;
    private static int publicSection11Item1Index;
    private static int publicSection11Item2Index;
    private static int publicSection12Item3SaltMask;
    private static int publicSection10Item1Index;
    private static long publicSection12Item6SeedMask;
    private static int publicSection3Item4Salt;
    private static long publicSection11Item3SeedMask;
    private static long publicSection9Item1Seed;
    private static int unsupportedTypeMessageSalt;
    private static long publicSpyFormatEntrySeed;
    private static long defaultPermissionPrefixSeed;
    private static long publicPathSuffixSeedMask;
    private static long publicSection7Item2Seed;
    private static int privateSection3Item3Salt;
    private static long privateSection2Item2Seed;
    private static long proxyPathPartSeedMask;
    private static long publicSection11Item7SeedMask;
    private static int privateSection7Item4Index;
    private static long publicCommandsEntrySeedMask;
    private static long privateSection7Item2Seed;
    private static int unsupportedTypeMessageSaltMask;
    private static int publicSection8Item2Salt;
    private static int nullChannelMessageSalt;
    private static long privateSection4SeedMask;
    private static int publicSection10Item3Salt;
    private static long publicSection8Seed;
    private static long publicSection11Item2Seed;
    private static int publicCommandsEntrySalt;
    private static int publicSection7Item4Salt;
    private static long publicDefaultsMarkerSeedMask;
    private static int publicSection11Item6Salt;
    private static int publicSection8Item4Salt;
    private static int privateSection7Item3Index;
    private static long publicSection1Item4SeedMask;
    private static long publicRemovedEntrySeed;
    private static long publicSpyFormatEntrySeedMask;
    private static long publicCapslockEntrySeed;
    private static int defaultPermissionPrefixSalt;
    private static long publicSection2SeedMask;
    private static long publicSection5Item4Seed;
    private static int privateDelayEntrySalt;
    private static int publicSection2Item2Salt;
    private static int privateSection4Item1Index;
    private static int publicSection4Item1Index;
    private static long publicSection8Item4Seed;
    private static long privatePermissionEntrySeed;
    private static int publicSection11Size;
    private static int unsupportedTypeSeparatorSalt;
    private static int privatePathSuffixSalt;
    private static int publicSection2Item1Salt;
    private static long privateSenderFormatEntrySeed;
    private static int privateSection7Salt;
    private static int privatePathSuffixSaltMask;
    private static int publicSection11Salt;
    private static long publicSection7Item4SeedMask;
    private static long publicSection9Item3Seed;
    private static long privateSenderFormatEntrySeedMask;
    private static long privateSection5Seed;
    private static int publicSection6Item1Salt;
    private static long publicSection6Item1Seed;
    private static int privateSection5Salt;
    private static int localPathPartSalt;
    private static int publicSection12Item1SaltMask;
    private static long privateDelayEntrySeedMask;
    private static int publicSection9Item1Index;
    private static long publicDistanceEntrySeedMask;
    private static int publicMentionableEntrySalt;
    private static int privateSection4Item1SaltMask;
    private static int publicSection5Salt;
    private static int publicProxyServersEntrySalt;
    private static int publicMinBalanceEntrySaltMask;
    private static int emptyNameMessageSalt;
    private static int privateSection2Item3Salt;
    private static long publicSection3Item4SeedMask;
    private static long privateSection6Item4Seed;
    private static long privateSection5Item4Seed;
    private static int publicSection12Item2Index;
    private static long publicSection12Item3Seed;
    private static long publicSection1Item4Seed;
    private static int publicSection7Item4Index;
    private static long publicSection2Item3Seed;
    private static int publicSection3Item4Index;
    private static long publicNameEntrySeed;
    private static int publicSection8Item2SaltMask;
    private static int privateSection6Item4Index;
    private static long publicSection11Item5Seed;
    private static int publicSection2Item4Salt;
    private static int privateSection3Salt;
    private static int privateProxyServersEntrySalt;
    private static int privateSection5Item4Index;
    private static int publicSection10Item2Salt;
    private static int publicSection12SaltMask;
    private static long publicSection7Seed;
    private static int publicSection9Item4Salt;
    private static int privateSection1Item3Salt;
    private static long publicSection12Item2Seed;
    private static long privateProxyServersEntrySeedMask;
    private static int publicSection3Item1Salt;
    private static int publicSection11Item5Salt;
    private static long privateSection5Item1SeedMask;
    private static int privateSection6Item3Salt;
    private static int publicSection11Item7Index;
    private static long privatePathSuffixSeed;
    private static long privateSection1Item4Seed;
    private static long privatePermissionEntrySeedMask;
    private static long emptyNameMessageSeedMask;
    private static int publicPathPrefixSalt;
    private static int privateSection7Item8Index;
    private static long proxyPathPartSeed;
    private static long publicSection2Item2SeedMask;
    private static int privateSection2Salt;
    private static int publicSection9Item3SaltMask;
    private static int publicSection9Item1SaltMask;
    private static int publicSection9Item1Salt;
    private static long publicDelayEntrySeedMask;
    private static int publicSection5Item3Index;
    private static int privateSection5Item1Index;
    private static long publicSection7Item1Seed;
    private static int privateSection4Size;
    private static long publicSection1Item2Seed;
    private static long publicSection3Item4Seed;
    private static int publicSection11Item8Index;
    private static int publicSection11Item8Salt;
    private static long privateSection3Item2Seed;
    private static long publicSection10Item2Seed;
    private static int publicDistanceEntrySalt;
    private static int privateSection7Item2Salt;
    private static long privateLoggableEntrySeedMask;
    private static long publicSection6Item4Seed;
    private static int publicSection12Item6Index;
    private static long publicPathPrefixSeed;
    private static int publicSection5Item1Index;

    /**
     * Saves one channel into its own file and returns whatever the last loadFile() call reports.
     * The method is synchronized on this instance, so two saves through the same saver never
     * interleave their store and remove calls. Saves through different ChannelSaver objects are
     * not ordered against each other. It throws IllegalArgumentException for a null channel, for a
     * null or empty name, or for a channel that is neither a PublicChannel nor a PrivateChannel.
     */
    public synchronized boolean saveChannel(Channel channel) {
        if (channel == null) {
            // Every message and key comes from a helper that is given a salt and a seed. Each call
            // combines them with its mask exactly as written: AND on the salt, XOR on the seed, or
            // neither. Changing which field is masked changes the values that helper receives.
            throw new IllegalArgumentException(nullChannelMessage(nullChannelMessageSalt & nullChannelMessageSaltMask, nullChannelMessageSeed));
        }
        String channelName = channel.getName();
        // Null is checked before isEmpty() so that a missing name raises IllegalArgumentException
        // rather than NullPointerException.
        if (channelName == null) {
            throw new IllegalArgumentException(nullNameMessage(nullNameMessageSalt, nullNameMessageSeed ^ nullNameMessageSeedMask));
        }
        if (channelName.isEmpty()) {
            throw new IllegalArgumentException(emptyNameMessage(emptyNameMessageSalt, emptyNameMessageSeed ^ emptyNameMessageSeedMask));
        }

        if (channel instanceof PublicChannel) {
            PublicChannel publicChannel = (PublicChannel) channel;
            // The file name uses the lowercased channel name, while the name entry keeps the
            // original case. So "Global" and "global" share one file, and the later save
            // overwrites the earlier values. toLowerCase() follows the JVM default locale, so the
            // same name can map to a different file under another default locale.
            ChatFileStore chatFile = new ChatFileStore(publicPathPrefix(publicPathPrefixSalt, publicPathPrefixSeed ^ publicPathPrefixSeedMask)
                    + channelName.toLowerCase() + publicPathSuffix(publicPathSuffixSalt, publicPathSuffixSeed ^ publicPathSuffixSeedMask));
            // A missing file gets one loadFile() call before any store. The result of that call is
            // discarded; only the final loadFile() decides the return value.
            if (!chatFile.exists()) {
                chatFile.loadFile();
            }

            chatFile.store(publicNameEntry(publicNameEntrySalt, publicNameEntrySeed ^ publicNameEntrySeedMask), (Object) channelName);
            String[] channelCommands = publicChannel.getCommands();
            // Arrays.asList throws NullPointerException when the array itself is null, so
            // getCommands() must not return null. The list is a fixed-size view over that same
            // array.
            chatFile.store(publicCommandsEntry(publicCommandsEntrySalt, publicCommandsEntrySeed ^ publicCommandsEntrySeedMask), (Object) Arrays.asList(channelCommands));
            String permission = publicChannel.getPermission();
            // A null permission falls back to the default prefix followed by the lowercased name.
            // A channel named "Trade" with no permission therefore stores the prefix plus "trade".
            // Any non-null permission is stored unchanged.
            chatFile.store(publicPermissionEntry(publicPermissionEntrySalt & publicPermissionEntrySaltMask, publicPermissionEntrySeed),
                    permission == null ? (Object) (defaultPermissionPrefix(defaultPermissionPrefixSalt & defaultPermissionPrefixSaltMask, defaultPermissionPrefixSeed) + channelName.toLowerCase()) : (Object) permission);
            // Numeric values are boxed as Double whatever numeric type the getter returns, because
            // the argument widens to double. Code that reads them back must expect a Double.
            chatFile.store(publicDistanceEntry(publicDistanceEntrySalt, publicDistanceEntrySeed ^ publicDistanceEntrySeedMask), Double.valueOf(publicChannel.getDistance()));
            chatFile.store(publicDelayEntry(publicDelayEntrySalt, publicDelayEntrySeed ^ publicDelayEntrySeedMask), Double.valueOf(publicChannel.getDelayMessage()));
            // Flags are stored boxed as Boolean, one entry per flag, in a fixed order ahead of the
            // format and cost entries.
            chatFile.store(publicLoggableEntry(publicLoggableEntrySalt, publicLoggableEntrySeed ^ publicLoggableEntrySeedMask), Boolean.valueOf(publicChannel.isLoggable()));
            chatFile.store(publicMentionableEntry(publicMentionableEntrySalt, publicMentionableEntrySeed ^ publicMentionableEntrySeedMask), Boolean.valueOf(publicChannel.isMentionable()));
            chatFile.store(publicHighlightEntry(publicHighlightEntrySalt, publicHighlightEntrySeed ^ publicHighlightEntrySeedMask), Boolean.valueOf(publicChannel.isHighlight()));
            chatFile.store(publicCapslockEntry(publicCapslockEntrySalt, publicCapslockEntrySeed), Boolean.valueOf(publicChannel.isPreventCapslock()));
            chatFile.store(publicFormatEntry(publicFormatEntrySalt, publicFormatEntrySeed), (Object) publicChannel.getFormat());
            chatFile.store(publicSpyFormatEntry(publicSpyFormatEntrySalt, publicSpyFormatEntrySeed ^ publicSpyFormatEntrySeedMask), (Object) publicChannel.getSpyFormat());
            chatFile.store(publicMinBalanceEntry(publicMinBalanceEntrySalt & publicMinBalanceEntrySaltMask, publicMinBalanceEntrySeed), Double.valueOf(publicChannel.getMinBalance()));
            chatFile.store(publicMessageCostEntry(publicMessageCostEntrySalt, publicMessageCostEntrySeed), Double.valueOf(publicChannel.getMessageCost()));
            chatFile.store(publicShowCostEntry(publicShowCostEntrySalt, publicShowCostEntrySeed ^ publicShowCostEntrySeedMask), Boolean.valueOf(publicChannel.isShowMessageCost()));
            chatFile.store(publicProxyEntry(publicProxyEntrySalt & publicProxyEntrySaltMask, publicProxyEntrySeed), Boolean.valueOf(publicChannel.isProxyChannel()));
            // Same rule as the commands list: a null array from getProxyServers() makes
            // Arrays.asList throw NullPointerException before this entry is stored.
            chatFile.store(publicProxyServersEntry(publicProxyServersEntrySalt, publicProxyServersEntrySeed ^ publicProxyServersEntrySeedMask), (Object) Arrays.asList(publicChannel.getProxyServers()));

            // This entry is removed on every public save, after all current values have been
            // stored.
            chatFile.remove(publicRemovedEntry(publicRemovedEntrySalt, publicRemovedEntrySeed));

            // default sections are written only while their marker entry is missing
            if (!chatFile.hasEntry(publicDefaultsMarker(publicDefaultsMarkerSalt, publicDefaultsMarkerSeed ^ publicDefaultsMarkerSeedMask))) {
                // All twelve sections are rebuilt and written, in numeric order, on every save
                // that finds the marker entry absent. This happens after the channel values above
                // have been stored.
                String section1 = publicSection1(publicSection1Salt, publicSection1Seed ^ publicSection1SeedMask);
                // Each array gets the length held in its size field and is filled at the slots
                // named by its index fields. An index outside [0, size) throws
                // ArrayIndexOutOfBoundsException. When that happens, the sections before it have
                // already gone to writeEntries and the final loadFile() is skipped. If two indexes
                // are equal, the later item replaces the earlier one. Any slot no index reaches is
                // still null when the array is passed to writeEntries.
                String[] entries1 = new String[publicSection1Size];
                entries1[publicSection1Item1Index] = publicSection1Item1(publicSection1Item1Salt & publicSection1Item1SaltMask, publicSection1Item1Seed);
                entries1[publicSection1Item2Index] = publicSection1Item2(publicSection1Item2Salt & publicSection1Item2SaltMask, publicSection1Item2Seed);
                entries1[publicSection1Item3Index] = publicSection1Item3(publicSection1Item3Salt, publicSection1Item3Seed ^ publicSection1Item3SeedMask);
                entries1[publicSection1Item4Index] = publicSection1Item4(publicSection1Item4Salt, publicSection1Item4Seed ^ publicSection1Item4SeedMask);
                writeEntries(chatFile, section1, entries1);
                String section2 = publicSection2(publicSection2Salt, publicSection2Seed ^ publicSection2SeedMask);
                String[] entries2 = new String[publicSection2Size];
                entries2[publicSection2Item1Index] = publicSection2Item1(publicSection2Item1Salt, publicSection2Item1Seed ^ publicSection2Item1SeedMask);
                entries2[publicSection2Item2Index] = publicSection2Item2(publicSection2Item2Salt, publicSection2Item2Seed ^ publicSection2Item2SeedMask);
                entries2[publicSection2Item3Index] = publicSection2Item3(publicSection2Item3Salt & publicSection2Item3SaltMask, publicSection2Item3Seed);
                entries2[publicSection2Item4Index] = publicSection2Item4(publicSection2Item4Salt, publicSection2Item4Seed ^ publicSection2Item4SeedMask);
                writeEntries(chatFile, section2, entries2);
                String section3 = publicSection3(publicSection3Salt & publicSection3SaltMask, publicSection3Seed);
                String[] entries3 = new String[publicSection3Size];
                entries3[publicSection3Item1Index] = publicSection3Item1(publicSection3Item1Salt & publicSection3Item1SaltMask, publicSection3Item1Seed);
                entries3[publicSection3Item2Index] = publicSection3Item2(publicSection3Item2Salt, publicSection3Item2Seed);
                entries3[publicSection3Item3Index] = publicSection3Item3(publicSection3Item3Salt, publicSection3Item3Seed ^ publicSection3Item3SeedMask);
                entries3[publicSection3Item4Index] = publicSection3Item4(publicSection3Item4Salt, publicSection3Item4Seed ^ publicSection3Item4SeedMask);
                writeEntries(chatFile, section3, entries3);
                String section4 = publicSection4(publicSection4Salt & publicSection4SaltMask, publicSection4Seed);
                String[] entries4 = new String[publicSection4Size];
                entries4[publicSection4Item1Index] = publicSection4Item1(publicSection4Item1Salt, publicSection4Item1Seed);
                entries4[publicSection4Item2Index] = publicSection4Item2(publicSection4Item2Salt, publicSection4Item2Seed ^ publicSection4Item2SeedMask);
                entries4[publicSection4Item3Index] = publicSection4Item3(publicSection4Item3Salt & publicSection4Item3SaltMask, publicSection4Item3Seed);
                entries4[publicSection4Item4Index] = publicSection4Item4(publicSection4Item4Salt, publicSection4Item4Seed);
                writeEntries(chatFile, section4, entries4);
                String section5 = publicSection5(publicSection5Salt & publicSection5SaltMask, publicSection5Seed);
                String[] entries5 = new String[publicSection5Size];
                entries5[publicSection5Item1Index] = publicSection5Item1(publicSection5Item1Salt & publicSection5Item1SaltMask, publicSection5Item1Seed);
                entries5[publicSection5Item2Index] = publicSection5Item2(publicSection5Item2Salt, publicSection5Item2Seed ^ publicSection5Item2SeedMask);
                entries5[publicSection5Item3Index] = publicSection5Item3(publicSection5Item3Salt, publicSection5Item3Seed ^ publicSection5Item3SeedMask);
                entries5[publicSection5Item4Index] = publicSection5Item4(publicSection5Item4Salt, publicSection5Item4Seed ^ publicSection5Item4SeedMask);
                writeEntries(chatFile, section5, entries5);
                String section6 = publicSection6(publicSection6Salt, publicSection6Seed ^ publicSection6SeedMask);
                String[] entries6 = new String[publicSection6Size];
                entries6[publicSection6Item1Index] = publicSection6Item1(publicSection6Item1Salt, publicSection6Item1Seed ^ publicSection6Item1SeedMask);
                entries6[publicSection6Item2Index] = publicSection6Item2(publicSection6Item2Salt, publicSection6Item2Seed ^ publicSection6Item2SeedMask);
                entries6[publicSection6Item3Index] = publicSection6Item3(publicSection6Item3Salt, publicSection6Item3Seed);
                entries6[publicSection6Item4Index] = publicSection6Item4(publicSection6Item4Salt, publicSection6Item4Seed);
                writeEntries(chatFile, section6, entries6);
                String section7 = publicSection7(publicSection7Salt & publicSection7SaltMask, publicSection7Seed);
                String[] entries7 = new String[publicSection7Size];
                entries7[publicSection7Item1Index] = publicSection7Item1(publicSection7Item1Salt, publicSection7Item1Seed ^ publicSection7Item1SeedMask);
                entries7[publicSection7Item2Index] = publicSection7Item2(publicSection7Item2Salt, publicSection7Item2Seed);
                entries7[publicSection7Item3Index] = publicSection7Item3(publicSection7Item3Salt, publicSection7Item3Seed ^ publicSection7Item3SeedMask);
                entries7[publicSection7Item4Index] = publicSection7Item4(publicSection7Item4Salt, publicSection7Item4Seed ^ publicSection7Item4SeedMask);
                writeEntries(chatFile, section7, entries7);
                String section8 = publicSection8(publicSection8Salt, publicSection8Seed ^ publicSection8SeedMask);
                String[] entries8 = new String[publicSection8Size];
                entries8[publicSection8Item1Index] = publicSection8Item1(publicSection8Item1Salt, publicSection8Item1Seed ^ publicSection8Item1SeedMask);
                entries8[publicSection8Item2Index] = publicSection8Item2(publicSection8Item2Salt & publicSection8Item2SaltMask, publicSection8Item2Seed);
                entries8[publicSection8Item3Index] = publicSection8Item3(publicSection8Item3Salt, publicSection8Item3Seed ^ publicSection8Item3SeedMask);
                entries8[publicSection8Item4Index] = publicSection8Item4(publicSection8Item4Salt, publicSection8Item4Seed ^ publicSection8Item4SeedMask);
                writeEntries(chatFile, section8, entries8);
                String section9 = publicSection9(publicSection9Salt, publicSection9Seed ^ publicSection9SeedMask);
                String[] entries9 = new String[publicSection9Size];
                entries9[publicSection9Item1Index] = publicSection9Item1(publicSection9Item1Salt & publicSection9Item1SaltMask, publicSection9Item1Seed);
                entries9[publicSection9Item2Index] = publicSection9Item2(publicSection9Item2Salt & publicSection9Item2SaltMask, publicSection9Item2Seed);
                entries9[publicSection9Item3Index] = publicSection9Item3(publicSection9Item3Salt & publicSection9Item3SaltMask, publicSection9Item3Seed);
                entries9[publicSection9Item4Index] = publicSection9Item4(publicSection9Item4Salt & publicSection9Item4SaltMask, publicSection9Item4Seed);
                writeEntries(chatFile, section9, entries9);
                String section10 = publicSection10(publicSection10Salt, publicSection10Seed ^ publicSection10SeedMask);
                String[] entries10 = new String[publicSection10Size];
                entries10[publicSection10Item1Index] = publicSection10Item1(publicSection10Item1Salt & publicSection10Item1SaltMask, publicSection10Item1Seed);
                entries10[publicSection10Item2Index] = publicSection10Item2(publicSection10Item2Salt, publicSection10Item2Seed ^ publicSection10Item2SeedMask);
                entries10[publicSection10Item3Index] = publicSection10Item3(publicSection10Item3Salt & publicSection10Item3SaltMask, publicSection10Item3Seed);
                entries10[publicSection10Item4Index] = publicSection10Item4(publicSection10Item4Salt & publicSection10Item4SaltMask, publicSection10Item4Seed);
                writeEntries(chatFile, section10, entries10);
                String section11 = publicSection11(publicSection11Salt & publicSection11SaltMask, publicSection11Seed);
                // Section 11 fills eight slots, so publicSection11Size must be at least 8 for all
                // eight items to land in distinct slots.
                String[] entries11 = new String[publicSection11Size];
                entries11[publicSection11Item1Index] = publicSection11Item1(publicSection11Item1Salt, publicSection11Item1Seed ^ publicSection11Item1SeedMask);
                entries11[publicSection11Item2Index] = publicSection11Item2(publicSection11Item2Salt & publicSection11Item2SaltMask, publicSection11Item2Seed);
                entries11[publicSection11Item3Index] = publicSection11Item3(publicSection11Item3Salt, publicSection11Item3Seed ^ publicSection11Item3SeedMask);
                entries11[publicSection11Item4Index] = publicSection11Item4(publicSection11Item4Salt, publicSection11Item4Seed);
                entries11[publicSection11Item5Index] = publicSection11Item5(publicSection11Item5Salt & publicSection11Item5SaltMask, publicSection11Item5Seed);
                entries11[publicSection11Item6Index] = publicSection11Item6(publicSection11Item6Salt, publicSection11Item6Seed ^ publicSection11Item6SeedMask);
                entries11[publicSection11Item7Index] = publicSection11Item7(publicSection11Item7Salt, publicSection11Item7Seed ^ publicSection11Item7SeedMask);
                entries11[publicSection11Item8Index] = publicSection11Item8(publicSection11Item8Salt & publicSection11Item8SaltMask, publicSection11Item8Seed);
                writeEntries(chatFile, section11, entries11);
                String section12 = publicSection12(publicSection12Salt & publicSection12SaltMask, publicSection12Seed);
                // Section 12 fills six slots; its size field must be at least 6 for the items to
                // stay distinct.
                String[] entries12 = new String[publicSection12Size];
                entries12[publicSection12Item1Index] = publicSection12Item1(publicSection12Item1Salt & publicSection12Item1SaltMask, publicSection12Item1Seed);
                entries12[publicSection12Item2Index] = publicSection12Item2(publicSection12Item2Salt & publicSection12Item2SaltMask, publicSection12Item2Seed);
                entries12[publicSection12Item3Index] = publicSection12Item3(publicSection12Item3Salt & publicSection12Item3SaltMask, publicSection12Item3Seed);
                entries12[publicSection12Item4Index] = publicSection12Item4(publicSection12Item4Salt, publicSection12Item4Seed ^ publicSection12Item4SeedMask);
                entries12[publicSection12Item5Index] = publicSection12Item5(publicSection12Item5Salt & publicSection12Item5SaltMask, publicSection12Item5Seed);
                entries12[publicSection12Item6Index] = publicSection12Item6(publicSection12Item6Salt, publicSection12Item6Seed ^ publicSection12Item6SeedMask);
                writeEntries(chatFile, section12, entries12);
            }
            // The returned boolean comes from this second loadFile() call, made after every store,
            // remove and default section above has run.
            return chatFile.loadFile();
        }
        if (channel instanceof PrivateChannel) {
            PrivateChannel privateChannel = (PrivateChannel) channel;
            // The proxy flag chooses one of two path parts. A proxy and a non-proxy private
            // channel with the same name therefore live in separate files. Flipping the flag makes
            // later saves go to the other file, and nothing here touches the file used before.
            ChatFileStore chatFile = new ChatFileStore(privatePathPrefix(privatePathPrefixSalt, privatePathPrefixSeed ^ privatePathPrefixSeedMask)
                    + (privateChannel.isProxyChannel() ? proxyPathPart(proxyPathPartSalt, proxyPathPartSeed ^ proxyPathPartSeedMask) : localPathPart(localPathPartSalt, localPathPartSeed))
                    + privatePathInfix(privatePathInfixSalt, privatePathInfixSeed) + channelName.toLowerCase()
                    + privatePathSuffix(privatePathSuffixSalt & privatePathSuffixSaltMask, privatePathSuffixSeed));
            if (!chatFile.exists()) {
                chatFile.loadFile();
            }

            // The name is stored with its original case, while the path above uses the lowercased
            // form.
            chatFile.store(privateNameEntry(privateNameEntrySalt, privateNameEntrySeed ^ privateNameEntrySeedMask), (Object) channelName);
            // Unlike the public branch, the private permission is stored exactly as returned, with
            // no fallback when it is null.
            chatFile.store(privatePermissionEntry(privatePermissionEntrySalt, privatePermissionEntrySeed ^ privatePermissionEntrySeedMask), (Object) privateChannel.getPermission());
            chatFile.store(privateDelayEntry(privateDelayEntrySalt, privateDelayEntrySeed ^ privateDelayEntrySeedMask), Double.valueOf(privateChannel.getDelayMessage()));
            chatFile.store(privateLoggableEntry(privateLoggableEntrySalt, privateLoggableEntrySeed ^ privateLoggableEntrySeedMask), Boolean.valueOf(privateChannel.isLoggable()));
            // Private files get fewer keys than public ones: no commands, distance, mention,
            // highlight, plain format or show-cost entries are written here.
            chatFile.store(privateCapslockEntry(privateCapslockEntrySalt, privateCapslockEntrySeed), Boolean.valueOf(privateChannel.isPreventCapslock()));
            chatFile.store(privateSenderFormatEntry(privateSenderFormatEntrySalt, privateSenderFormatEntrySeed ^ privateSenderFormatEntrySeedMask), (Object) privateChannel.getSenderFormat());
            chatFile.store(privateTargetFormatEntry(privateTargetFormatEntrySalt, privateTargetFormatEntrySeed), (Object) privateChannel.getTargetFormat());
            chatFile.store(privateSpyFormatEntry(privateSpyFormatEntrySalt, privateSpyFormatEntrySeed ^ privateSpyFormatEntrySeedMask), (Object) privateChannel.getSpyFormat());
            chatFile.store(privateMinBalanceEntry(privateMinBalanceEntrySalt, privateMinBalanceEntrySeed ^ privateMinBalanceEntrySeedMask), Double.valueOf(privateChannel.getMinBalance()));
            chatFile.store(privateMessageCostEntry(privateMessageCostEntrySalt, privateMessageCostEntrySeed ^ privateMessageCostEntrySeedMask), Double.valueOf(privateChannel.getMessageCost()));
            // Only proxy channels get a servers entry. The two branches remove different entries,
            // so each kind of file drops only its own obsolete key.
            if (privateChannel.isProxyChannel()) {
                // A null array from getProxyServers() throws NullPointerException here. The
                // earlier private entries have already been stored when that happens.
                chatFile.store(privateProxyServersEntry(privateProxyServersEntrySalt, privateProxyServersEntrySeed ^ privateProxyServersEntrySeedMask), (Object) Arrays.asList(privateChannel.getProxyServers()));
                chatFile.remove(proxyRemovedEntry(proxyRemovedEntrySalt, proxyRemovedEntrySeed));
            } else {
                chatFile.remove(localRemovedEntry(localRemovedEntrySalt, localRemovedEntrySeed));
            }

            // default sections are written only while their marker entry is missing
            if (!chatFile.hasEntry(privateDefaultsMarker(privateDefaultsMarkerSalt & privateDefaultsMarkerSaltMask, privateDefaultsMarkerSeed))) {
                // The private defaults follow the same rule as the public ones. Seven sections are
                // rebuilt and written in order whenever the private marker entry is absent.
                String section1 = privateSection1(privateSection1Salt, privateSection1Seed ^ privateSection1SeedMask);
                String[] entries1 = new String[privateSection1Size];
                entries1[privateSection1Item1Index] = privateSection1Item1(privateSection1Item1Salt, privateSection1Item1Seed);
                entries1[privateSection1Item2Index] = privateSection1Item2(privateSection1Item2Salt, privateSection1Item2Seed);
                entries1[privateSection1Item3Index] = privateSection1Item3(privateSection1Item3Salt, privateSection1Item3Seed);
                entries1[privateSection1Item4Index] = privateSection1Item4(privateSection1Item4Salt, privateSection1Item4Seed);
                writeEntries(chatFile, section1, entries1);
                String section2 = privateSection2(privateSection2Salt & privateSection2SaltMask, privateSection2Seed);
                String[] entries2 = new String[privateSection2Size];
                entries2[privateSection2Item1Index] = privateSection2Item1(privateSection2Item1Salt, privateSection2Item1Seed ^ privateSection2Item1SeedMask);
                entries2[privateSection2Item2Index] = privateSection2Item2(privateSection2Item2Salt, privateSection2Item2Seed ^ privateSection2Item2SeedMask);
                entries2[privateSection2Item3Index] = privateSection2Item3(privateSection2Item3Salt, privateSection2Item3Seed ^ privateSection2Item3SeedMask);
                entries2[privateSection2Item4Index] = privateSection2Item4(privateSection2Item4Salt, privateSection2Item4Seed);
                writeEntries(chatFile, section2, entries2);
                String section3 = privateSection3(privateSection3Salt, privateSection3Seed ^ privateSection3SeedMask);
                String[] entries3 = new String[privateSection3Size];
                entries3[privateSection3Item1Index] = privateSection3Item1(privateSection3Item1Salt, privateSection3Item1Seed);
                entries3[privateSection3Item2Index] = privateSection3Item2(privateSection3Item2Salt & privateSection3Item2SaltMask, privateSection3Item2Seed);
                entries3[privateSection3Item3Index] = privateSection3Item3(privateSection3Item3Salt, privateSection3Item3Seed ^ privateSection3Item3SeedMask);
                entries3[privateSection3Item4Index] = privateSection3Item4(privateSection3Item4Salt, privateSection3Item4Seed ^ privateSection3Item4SeedMask);
                writeEntries(chatFile, section3, entries3);
                String section4 = privateSection4(privateSection4Salt, privateSection4Seed ^ privateSection4SeedMask);
                String[] entries4 = new String[privateSection4Size];
                entries4[privateSection4Item1Index] = privateSection4Item1(privateSection4Item1Salt & privateSection4Item1SaltMask, privateSection4Item1Seed);
                entries4[privateSection4Item2Index] = privateSection4Item2(privateSection4Item2Salt, privateSection4Item2Seed ^ privateSection4Item2SeedMask);
                entries4[privateSection4Item3Index] = privateSection4Item3(privateSection4Item3Salt & privateSection4Item3SaltMask, privateSection4Item3Seed);
                entries4[privateSection4Item4Index] = privateSection4Item4(privateSection4Item4Salt, privateSection4Item4Seed ^ privateSection4Item4SeedMask);
                writeEntries(chatFile, section4, entries4);
                String section5 = privateSection5(privateSection5Salt, privateSection5Seed ^ privateSection5SeedMask);
                String[] entries5 = new String[privateSection5Size];
                entries5[privateSection5Item1Index] = privateSection5Item1(privateSection5Item1Salt, privateSection5Item1Seed ^ privateSection5Item1SeedMask);
                entries5[privateSection5Item2Index] = privateSection5Item2(privateSection5Item2Salt, privateSection5Item2Seed ^ privateSection5Item2SeedMask);
                entries5[privateSection5Item3Index] = privateSection5Item3(privateSection5Item3Salt, privateSection5Item3Seed);
                entries5[privateSection5Item4Index] = privateSection5Item4(privateSection5Item4Salt & privateSection5Item4SaltMask, privateSection5Item4Seed);
                writeEntries(chatFile, section5, entries5);
                String section6 = privateSection6(privateSection6Salt, privateSection6Seed ^ privateSection6SeedMask);
                String[] entries6 = new String[privateSection6Size];
                entries6[privateSection6Item1Index] = privateSection6Item1(privateSection6Item1Salt, privateSection6Item1Seed ^ privateSection6Item1SeedMask);
                entries6[privateSection6Item2Index] = privateSection6Item2(privateSection6Item2Salt, privateSection6Item2Seed ^ privateSection6Item2SeedMask);
                entries6[privateSection6Item3Index] = privateSection6Item3(privateSection6Item3Salt, privateSection6Item3Seed ^ privateSection6Item3SeedMask);
                entries6[privateSection6Item4Index] = privateSection6Item4(privateSection6Item4Salt, privateSection6Item4Seed);
                writeEntries(chatFile, section6, entries6);
                String section7 = privateSection7(privateSection7Salt, privateSection7Seed ^ privateSection7SeedMask);
                // Private section 7 fills eight slots, so privateSection7Size must be at least 8
                // for distinct indexes.
                String[] entries7 = new String[privateSection7Size];
                entries7[privateSection7Item1Index] = privateSection7Item1(privateSection7Item1Salt, privateSection7Item1Seed ^ privateSection7Item1SeedMask);
                entries7[privateSection7Item2Index] = privateSection7Item2(privateSection7Item2Salt & privateSection7Item2SaltMask, privateSection7Item2Seed);
                entries7[privateSection7Item3Index] = privateSection7Item3(privateSection7Item3Salt, privateSection7Item3Seed);
                entries7[privateSection7Item4Index] = privateSection7Item4(privateSection7Item4Salt, privateSection7Item4Seed);
                entries7[privateSection7Item5Index] = privateSection7Item5(privateSection7Item5Salt, privateSection7Item5Seed);
                entries7[privateSection7Item6Index] = privateSection7Item6(privateSection7Item6Salt, privateSection7Item6Seed);
                entries7[privateSection7Item7Index] = privateSection7Item7(privateSection7Item7Salt, privateSection7Item7Seed ^ privateSection7Item7SeedMask);
                entries7[privateSection7Item8Index] = privateSection7Item8(privateSection7Item8Salt & privateSection7Item8SaltMask, privateSection7Item8Seed);
                writeEntries(chatFile, section7, entries7);
            }
            return chatFile.loadFile();
        }

        // The message joins the canonical class name and the channel's toString().
        // getCanonicalName() returns null for anonymous and local classes, which then shows up as
        // "null" in the text.
        throw new IllegalArgumentException(unsupportedTypeMessage(unsupportedTypeMessageSalt & unsupportedTypeMessageSaltMask, unsupportedTypeMessageSeed)
                + channel.getClass().getCanonicalName() + unsupportedTypeSeparator(unsupportedTypeSeparatorSalt, unsupportedTypeSeparatorSeed) + channel);
    }
}
