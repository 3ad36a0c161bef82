package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import java.util.Arrays;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Writes PublicChannel and PrivateChannel settings into per-channel files through LineReader2.
 * Each file is keyed by the lowercased channel name. Default sections are added whenever the
 * branch's marker entry is missing.
 */
public class ChannelSaver {

    private final nChat plugin;

    /**
     * Insertion order is kept, which fixes the order of lookups and of the reload in
     * loadChannels2.
     * Keeps PublicChannel objects in insertion order and drops duplicates by equals and hashCode.
     * This set belongs to each instance, while every salt, seed, mask, size and index field is
     * static and shared by all instances.
     * LinkedHashSet keeps channels in load order, which getChannelByName depends on through
     * findFirst. Entries that are equal by equals are stored once.
     */
    private final Set<PublicChannel> publicChannels = new LinkedHashSet<>();
    private final Set<PrivateChannel> privateChannels = new LinkedHashSet<>();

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
    private static int emptyNameMessageIndex;
    private static long nullNameMessageSeedMask;
    private static long privateCapslockPathSeed;
    private static int privateConfigPathPrefixIndex;
    private static int privateConfigPathSuffixIndex;
    private static int privateConfigSeparatorIndex;
    private static long privateDelayPathSeed;
    private static int privateLoadedResult;
    private static long privateLoggablePathSeedMask;
    private static int privatePermissionPathIndex;
    private static long privateProxyServersPathSeed;
    private static int privateReloadErrorPrefixIndex;
    private static long privateReloadErrorPrefixSeed;
    private static int privateRequiredPathIndexMask;
    private static int privateSenderFormatPathIndex;
    private static long privateSenderFormatPathSeedMask;
    private static long publicCommandPathSeed;
    private static long publicCommandsCheckPathSeedMask;
    private static int publicCommandsPathIndex;
    private static long publicConfigPathPrefixSeed;
    private static int publicConfigPathSuffixIndex;
    private static long publicConfigPathSuffixSeed;
    private static int publicDelayPathIndex;
    private static long publicDelayPathSeed;
    private static int publicDistancePathIndex;
    private static long publicDistancePathSeedMask;
    private static int publicFormatPathIndex;
    private static long publicHighlightPathSeedMask;
    private static int publicLoadedResult;
    private static long publicLoggablePathSeed;
    private static long publicLoggablePathSeedMask;
    private static int publicMentionablePathIndex;
    private static long publicMentionablePathSeed;
    private static long publicMentionablePathSeedMask;
    private static long publicMessageCostPathSeed;
    private static long publicNamePathSeed;
    private static int publicReloadErrorSuffixIndex;
    private static int publicShowCostPathIndex;
    private static int publicSpyFormatPathIndex;
    private static int unsupportedChannelPrefixIndex;
    private static long unsupportedChannelPrefixSeedMask;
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

    private static int decodedStringsSize;
    private static int dataNamesSize;

    /*
     * The static initialiser of this class, merged from the piece ChannelManager (first-commit file
     * of 003, whose fields carried other names: each was matched to the field of this class that
     * reads it, by use order and type; see notes/w3.session3.md). From its comments: all of the
     * static state (ints, longs, doubles and the two string tables) is assigned here during class
     * initialization, once, under the class-initialization lock. None of these fields has an
     * initializer, so each one holds 0, 0.0 or null until its line below runs.
     */
    // Sets up the class-wide constant table, then allocates the two string tables and fills them.
    static {
        // The int assignments below use one of two forms. Integer.reverse mirrors the 32 bits, so bit
        // 31 becomes bit 0, bit 30 becomes bit 1, and so on. The form x >>> n | x << ~n + 1 rotates x
        // right by n. Because + binds tighter than <<, ~n + 1 is evaluated first and equals -n. The |
        // is applied last. Long.reverse mirrors all 64 bits in the same way. Only three distinct long
        // literals appear, so every long field here ends up with one of three values.
        nullMessageSeed = Long.reverse(-3474352259282992740L);
        // An int shift uses only the low five bits of its distance. A distance of 105 therefore acts
        // as 9, and -105 acts as 23. 512 >>> 9 is 1, and 512 << 23 is 2^32, which overflows to 0, so
        // text89Index is 1. The trailing & ~0 masks with all ones and never changes an int.
        text89Index = (512 >>> 105 | 512 << ~105 + 1) & ~0;
        text89KeyA = Long.reverse(-6356656020800110180L);
        text89KeyB = Long.reverse(7493989779944505344L);
        // Integer.reverse(1073741824) moves bit 30 to bit 1, giving 2. Integer.reverse(-1073741824) on
        // line 263 sets bits 0 and 1, giving 3.
        nullCommandMessageIndex = Integer.reverse(1073741824);
        // Takes the same value as nullMessageSeed because the literal is the same. Lines that repeat a literal
        // always yield identical fields.
        nullCommandMessageSeed = Long.reverse(-3474352259282992740L);
        text117Index = Integer.reverse(-1073741824);
        text117KeyA = Long.reverse(-6356656020800110180L);
        text117KeyB = Long.reverse(7493989779944505344L);
        // 536870912 is 2^29, and mirroring moves that bit to bit 2, so text102Index is 4.
        text102Index = Integer.reverse(536870912);
        text102KeyA = Long.reverse(-6356656020800110180L);
        text102KeyB = Long.reverse(7493989779944505344L);
        // 213 masks to 21 for the right shift and -213 masks to 11 for the left shift. 10485760 is 10
        // × 2^20. Shifting right by 21 gives 5. Shifting left by 11 gives 5 × 2^32, which wraps to 0.
        // The result is 5.
        text103Index = (10485760 >>> 213 | 10485760 << ~213 + 1) & ~0;
        text103Key = Long.reverse(-3474352259282992740L);
        // 1610612736 has bits 30 and 29 set. Mirrored they become bits 1 and 2, so text104Index is 6.
        text104Index = Integer.reverse(1610612736);
        text104KeyA = Long.reverse(-6356656020800110180L);
        text104KeyB = Long.reverse(7493989779944505344L);
        // Integer.reverse(Integer.MIN_VALUE) is 1, because the only set bit moves from 31 to 0.
        proxyIndex = Integer.reverse(Integer.MIN_VALUE);
        // Integer.reverse(0) is 0 and Integer.reverse(-1) is -1. Rotating 0 or -1 by any distance also
        // returns the input unchanged. Every line built on 0 or -1 therefore yields 0 or -1, whatever
        // the distance.
        directIndex = Integer.reverse(0);
        // 202 masks to 10. 7168 is 7 × 1024, so the right shift gives 7 and the left shift by 22 wraps
        // to 0. dataNameKey is 7.
        dataNameKey = (7168 >>> 202 | 7168 << ~202 + 1) & ~0;
        dataNameMask = Integer.reverse(-1);
        dataNameSeed = Long.reverse(-3474352259282992740L);
        // 134217728 is 2^27. Shifting right by 24 gives 8, and shifting left by 8 gives 2^35, which
        // wraps to 0. dataErrorPrefixKey is 8. This line omits the & ~0 found on others, and the result is the same.
        dataErrorPrefixKey = 134217728 >>> 24 | 134217728 << ~24 + 1;
        dataErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        dataErrorPrefixMask = Long.reverse(7493989779944505344L);
        // 233 masks to 9, and 4608 is 9 × 512, so dataErrorSuffixKey is 9.
        dataErrorSuffixKey = (4608 >>> 233 | 4608 << ~233 + 1) & ~0;
        // -1 rotated by any amount stays -1, so dataErrorSuffixMask is -1.
        dataErrorSuffixMask = -1 >>> 25 | -1 << -25;
        dataErrorSuffixSeed = Long.reverse(-3474352259282992740L);
        // 1342177280 has bits 30 and 28 set. Mirrored they become bits 1 and 3, so publicNameKey is 2 + 8 =
        // 10.
        publicNameKey = Integer.reverse(1342177280);
        publicNameSeed = Long.reverse(-3474352259282992740L);
        // 210 masks to 18, and 2883584 is 11 × 2^18, so publicErrorPrefixKey is 11.
        publicErrorPrefixKey = (2883584 >>> 210 | 2883584 << ~210 + 1) & ~0;
        // publicErrorPrefixSeed and publicErrorSuffixSeed are both assigned Long.reverse(-6356656020800110180L), so they always start
        // out equal. Changing either literal makes them differ.
        publicErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        publicErrorPrefixMask = Long.reverse(7493989779944505344L);
        // 805306368 has bits 29 and 28 set. Mirrored they become bits 2 and 3, so publicErrorSuffixKey is 12.
        publicErrorSuffixKey = Integer.reverse(805306368);
        publicErrorSuffixSeed = Long.reverse(-6356656020800110180L);
        // publicErrorSuffixMask and publicErrorPrefixMask are both assigned Long.reverse(7493989779944505344L), so they start out equal.
        publicErrorSuffixMask = Long.reverse(7493989779944505344L);
        // -1342177280 has bits 31, 29 and 28 set. Mirrored they become bits 0, 2 and 3, so privateNameKey is
        // 13.
        privateNameKey = Integer.reverse(-1342177280);
        privateNameSeed = Long.reverse(-3474352259282992740L);
        // Negative inputs still rotate cleanly, because >>> fills with zeros and the << half brings
        // back the bits that were shifted out. -1073741823 has bits 31, 30 and 0 set. 189 masks to 29,
        // so the right shift gives 6, and -189 masks to 3, so the left shift gives 8. privateErrorPrefixKey is 6 | 8,
        // which is 14.
        privateErrorPrefixKey = (-1073741823 >>> 189 | -1073741823 << -189) & ~0;
        privateErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        privateErrorPrefixMask = Long.reverse(7493989779944505344L);
        // -268435456 has the top four bits set. Mirrored they become the low four bits, so privateErrorSuffixKey is
        // 15.
        privateErrorSuffixKey = Integer.reverse(-268435456);
        privateErrorSuffixSeed = Long.reverse(-3474352259282992740L);
        // Rotating 0 always gives 0, so loopStart is 0 however the distance is changed.
        loopStart = 0 >>> 178 | 0 << ~178 + 1;
        // 134217728 is 2^27, and mirroring moves that bit to bit 4, so extensionKey is 16.
        extensionKey = Integer.reverse(134217728);
        extensionSeed = Long.reverse(-6356656020800110180L);
        extensionMask = Long.reverse(7493989779944505344L);
        // -2147483640 has bits 31 and 3 set. 63 masks to 31, so bit 31 rotates down to bit 0. -63
        // masks to 1, so bit 3 moves to bit 4. moveErrorPrefixKey is 1 + 16 = 17.
        moveErrorPrefixKey = (-2147483640 >>> 63 | -2147483640 << -63) & ~0;
        moveErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        moveErrorPrefixMask = Long.reverse(7493989779944505344L);
        // 1207959552 has bits 30 and 27 set. Mirrored they become bits 1 and 4, so moveErrorMiddleKey is 18.
        moveErrorMiddleKey = Integer.reverse(1207959552);
        moveErrorMiddleSeed = Long.reverse(-3474352259282992740L);
        // Set in the static block to Integer.reverse(-939524096), which is 19. The input's set bits 31,
        // 30 and 27 become bits 0, 1 and 4 after mirroring.
        moveErrorSuffixKey = Integer.reverse(-939524096);
        moveErrorSuffixSeed = Long.reverse(-3474352259282992740L);
        // 335544320 is 20 × 2^24. Rotating right by 24 gives 20, and the left half wraps to 0.
        text90Index = 335544320 >>> 24 | 335544320 << ~24 + 1;
        text90KeyA = Long.reverse(-6356656020800110180L);
        text90KeyB = Long.reverse(7493989779944505344L);
        // 255 masks to 31, so Integer.MIN_VALUE rotates its single bit down to bit 0, giving 1. That
        // matches Integer.reverse(Integer.MIN_VALUE) on other lines.
        formatThreshold = Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << -255;
        formatStart = Integer.reverse(0);
        // 33554432 is 2^25, and 57 masks to 25, so the result is 1.
        formatEnd = (33554432 >>> 57 | 33554432 << ~57 + 1) & ~0;
        // 160 masks to 0, so both shifts leave 1 unchanged and 1 | 1 is 1. Line 327 works the same
        // way: 32 masks to 0 and the value stays 23.
        commandCount = (1 >>> 160 | 1 << ~160 + 1) & ~0;
        nameIndex0 = (0 >>> 1 | 0 << ~1 + 1) & ~0;
        text92Index = Integer.reverse(-1476395008);
        text92Key = Long.reverse(-3474352259282992740L);
        text91Index = Integer.reverse(1744830464);
        text91KeyA = Long.reverse(-6356656020800110180L);
        text91KeyB = Long.reverse(7493989779944505344L);
        // The double comes from a raw bit pattern, not a decimal literal. Long.reverse moves the
        // literal's low bits into the top of the 64-bit word, where Double.longBitsToDouble reads the
        // sign and exponent. A small change to the literal can therefore change the double by many
        // orders of magnitude.
        distanceValue = Double.longBitsToDouble(Long.reverse(37378L));
        publicDefaultDelayMessage = Double.longBitsToDouble(Long.reverse(10242L));
        highlightFlag = 0 >>> 103 | 0 << -103;
        text93Index = (23 >>> 32 | 23 << -32) & ~0;
        text93Mask = (-1 >>> 160 | -1 << ~160 + 1) & ~0;
        text93Key = Long.reverse(-3474352259282992740L);
        text94Index = Integer.reverse(402653184);
        text94Mask = Integer.reverse(-1);
        text94Key = Long.reverse(-3474352259282992740L);
        text95Index = Integer.reverse(-1744830464);
        text95KeyA = Long.reverse(-6356656020800110180L);
        text95KeyB = Long.reverse(7493989779944505344L);
        secondaryCommandCount = Integer.reverse(Integer.MIN_VALUE);
        secondaryCommandSlot = Integer.reverse(0);
        text96Index = Integer.reverse(1476395008);
        text96Key = Long.reverse(-3474352259282992740L);
        text99Index = Integer.reverse(-671088640);
        text99Mask = Integer.reverse(-1);
        text99Key = Long.reverse(-3474352259282992740L);
        text98Index = Integer.reverse(939524096);
        text98Mask = Integer.reverse(-1);
        text98Key = Long.reverse(-3474352259282992740L);
        text97Index = Integer.reverse(-1207959552);
        text97KeyA = Long.reverse(-6356656020800110180L);
        text97KeyB = Long.reverse(7493989779944505344L);
        secondaryMinBalance = Double.longBitsToDouble(Long.reverse(192770L));
        messageCostValue = Double.longBitsToDouble(Long.reverse(37378L));
        delayMessageValue = Double.longBitsToDouble(Long.reverse(9218L));
        showCostFlag = (32 >>> 229 | 32 << -229) & ~0;
        mentionableFlag = Integer.reverse(Integer.MIN_VALUE);
        secondaryHighlightFlag = Integer.reverse(0);
        fileScanStart = Integer.reverse(0);
        text100Index = 251658240 >>> 183 | 251658240 << -183;
        text100KeyA = Long.reverse(-6356656020800110180L);
        text100KeyB = Long.reverse(7493989779944505344L);
        minNameLength = Integer.reverse(-1610612736);
        sliceStart = Integer.reverse(0);
        sliceTail = (268435456 >>> 122 | 268435456 << ~122 + 1) & ~0;
        text101Index = Integer.reverse(-134217728);
        text101KeyA = Long.reverse(-6356656020800110180L);
        text101KeyB = Long.reverse(7493989779944505344L);
        publicFolderNameIndex = Integer.reverse(67108864);
        publicFolderNameSeed = Long.reverse(-6356656020800110180L);
        publicFolderNameSeedMask = Long.reverse(7493989779944505344L);
        publicFolderErrorPrefixIndex = Integer.reverse(-2080374784);
        publicFolderErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        publicFolderErrorPrefixSeedMask = Long.reverse(7493989779944505344L);
        publicFolderErrorSuffixIndex = (1073741828 >>> 221 | 1073741828 << -221) & ~0;
        publicFolderErrorSuffixSeed = Long.reverse(-3474352259282992740L);
        oldPublicFolderNameIndex = Integer.reverse(-1006632960);
        oldPublicFolderNameSeed = Long.reverse(-3474352259282992740L);
        listFilesErrorPrefixIndex = (301989888 >>> 183 | 301989888 << -183) & ~0;
        listFilesErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        listFilesErrorPrefixSeedMask = Long.reverse(7493989779944505344L);
        listFilesErrorSuffixIndex = 1212416 >>> 239 | 1212416 << -239;
        listFilesErrorSuffixIndexMask = Integer.reverse(-1);
        listFilesErrorSuffixSeed = Long.reverse(-3474352259282992740L);
        movedFileStart = (0 >>> 208 | 0 << ~208 + 1) & ~0;
        privateFolderNameIndex = 318767104 >>> 215 | 318767104 << -215;
        privateFolderNameIndexMask = (-1 >>> 100 | -1 << -100) & ~0;
        privateFolderNameSeed = Long.reverse(-3474352259282992740L);
        privateFolderErrorPrefixIndex = (312 >>> 131 | 312 << ~131 + 1) & ~0;
        privateFolderErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        privateFolderErrorPrefixSeedMask = Long.reverse(7493989779944505344L);
        privateFolderErrorSuffixIndex = Integer.reverse(335544320);
        privateFolderErrorSuffixSeed = Long.reverse(-3474352259282992740L);
        defaultChannelNameIndex = (536870917 >>> 221 | 536870917 << -221) & ~0;
        defaultChannelNameSeed = Long.reverse(-6356656020800110180L);
        defaultChannelNameSeedMask = Long.reverse(7493989779944505344L);
        defaultChannelPreventCapslock = Integer.reverse(Integer.MIN_VALUE);
        defaultSenderFormatIndex = Integer.reverse(1409286144);
        defaultSenderFormatIndexMask = -1 >>> 240 | -1 << ~240 + 1;
        defaultSenderFormatSeed = Long.reverse(-3474352259282992740L);
        defaultTargetFormatIndex = Integer.reverse(-738197504);
        defaultTargetFormatSeed = Long.reverse(-6356656020800110180L);
        defaultTargetFormatSeedMask = Long.reverse(7493989779944505344L);
        defaultSpyFormatIndex = 738197504 >>> 24 | 738197504 << -24;
        defaultSpyFormatIndexMask = (-1 >>> 172 | -1 << ~172 + 1) & ~0;
        defaultSpyFormatSeed = Long.reverse(-3474352259282992740L);
        defaultDelayMessage = Double.longBitsToDouble(Long.reverse(4098L));
        defaultPermissionIndex = 184320 >>> 108 | 184320 << -108;
        defaultPermissionSeed = Long.reverse(-6356656020800110180L);
        defaultPermissionSeedMask = Long.reverse(7493989779944505344L);
        defaultChannelFileNameIndex = 23 >>> 127 | 23 << ~127 + 1;
        defaultChannelFileNameSeed = Long.reverse(-6356656020800110180L);
        defaultChannelFileNameSeedMask = Long.reverse(7493989779944505344L);
        exampleChannelFileNameIndex = 48128 >>> 138 | 48128 << ~138 + 1;
        exampleChannelFileNameSeed = Long.reverse(-6356656020800110180L);
        exampleChannelFileNameSeedMask = Long.reverse(7493989779944505344L);
        exampleChannelNameIndex = Integer.reverse(201326592);
        exampleChannelNameSeed = Long.reverse(-6356656020800110180L);
        exampleChannelNameSeedMask = Long.reverse(7493989779944505344L);
        exampleChannelPreventCapslock = Integer.reverse(Integer.MIN_VALUE);
        exampleSenderFormatIndex = Integer.reverse(-1946157056);
        exampleSenderFormatSeed = Long.reverse(-6356656020800110180L);
        exampleSenderFormatSeedMask = Long.reverse(7493989779944505344L);
        exampleTargetFormatIndex = -1879048191 >>> 155 | -1879048191 << -155;
        exampleTargetFormatIndexMask = (-1 >>> 210 | -1 << -210) & ~0;
        exampleTargetFormatSeed = Long.reverse(-3474352259282992740L);
        exampleSpyFormatIndex = Integer.reverse(-872415232);
        exampleSpyFormatSeed = Long.reverse(-3474352259282992740L);
        examplePermissionIndex = Integer.reverse(738197504);
        examplePermissionSeed = Long.reverse(-6356656020800110180L);
        examplePermissionSeedMask = Long.reverse(7493989779944505344L);
        bungeeDefaultNameIndex = Integer.reverse(-1409286144);
        bungeeDefaultNameSeed = Long.reverse(-6356656020800110180L);
        bungeeDefaultNameSeedMask = Long.reverse(7493989779944505344L);
        bungeeDefaultProxyChannel = 1 >>> 160 | 1 << -160;
        bungeeDefaultPreventCapslock = Integer.reverse(Integer.MIN_VALUE);
        bungeeDefaultSenderFormatIndex = 1728 >>> 165 | 1728 << -165;
        bungeeDefaultSenderFormatSeed = Long.reverse(-6356656020800110180L);
        bungeeDefaultSenderFormatSeedMask = Long.reverse(7493989779944505344L);
        bungeeDefaultTargetFormatIndex = (-1207959551 >>> 251 | -1207959551 << ~251 + 1) & ~0;
        bungeeDefaultTargetFormatSeed = Long.reverse(-3474352259282992740L);
        bungeeDefaultSpyFormatIndex = Integer.reverse(469762048);
        bungeeDefaultSpyFormatIndexMask = (-1 >>> 115 | -1 << ~115 + 1) & ~0;
        bungeeDefaultSpyFormatSeed = Long.reverse(-3474352259282992740L);
        bungeeDefaultDelayMessage = Double.longBitsToDouble(Long.reverse(4098L));
        bungeeDefaultPermissionIndex = (119537664 >>> 149 | 119537664 << ~149 + 1) & ~0;
        bungeeDefaultPermissionSeed = Long.reverse(-3474352259282992740L);
        bungeeDefaultFileNameIndex = 232 >>> 162 | 232 << ~162 + 1;
        bungeeDefaultFileNameIndexMask = (-1 >>> 90 | -1 << ~90 + 1) & ~0;
        bungeeDefaultFileNameSeed = Long.reverse(-3474352259282992740L);
        bungeeExampleFileNameIndex = (3776 >>> 102 | 3776 << -102) & ~0;
        bungeeExampleFileNameSeed = Long.reverse(-6356656020800110180L);
        bungeeExampleFileNameSeedMask = Long.reverse(7493989779944505344L);
        bungeeExampleNameIndex = 480 >>> 227 | 480 << -227;
        bungeeExampleNameSeed = Long.reverse(-6356656020800110180L);
        bungeeExampleNameSeedMask = Long.reverse(7493989779944505344L);
        bungeeExampleProxyChannel = Integer.reverse(Integer.MIN_VALUE);
        bungeeExamplePreventCapslock = Integer.reverse(Integer.MIN_VALUE);
        bungeeExampleSenderFormatIndex = Integer.reverse(-1140850688);
        bungeeExampleSenderFormatSeed = Long.reverse(-3474352259282992740L);
        bungeeExampleTargetFormatIndex = Integer.reverse(2080374784);
        bungeeExampleTargetFormatSeed = Long.reverse(-6356656020800110180L);
        bungeeExampleTargetFormatSeedMask = Long.reverse(7493989779944505344L);
        bungeeExampleSpyFormatIndex = Integer.reverse(-67108864);
        bungeeExampleSpyFormatIndexMask = (-1 >>> 2 | -1 << ~2 + 1) & ~0;
        bungeeExampleSpyFormatSeed = Long.reverse(-3474352259282992740L);
        bungeeExamplePermissionIndex = Integer.reverse(33554432);
        bungeeExamplePermissionSeed = Long.reverse(-3474352259282992740L);
        overrideCount = 16 >>> 35 | 16 << ~35 + 1;
        defaultOverrideSlot = Integer.reverse(0);
        bungeeOverrideSlot = (33554432 >>> 153 | 33554432 << -153) & ~0;
        privateFileStart = 0 >>> 22 | 0 << ~22 + 1;
        privateFileSuffixIndex = (1090519040 >>> 24 | 1090519040 << -24) & ~0;
        privateFileSuffixSeed = Long.reverse(-6356656020800110180L);
        privateFileSuffixSeedMask = Long.reverse(7493989779944505344L);
        privateFileMinLength = 640 >>> 39 | 640 << ~39 + 1;
        privateNameStart = (0 >>> 247 | 0 << ~247 + 1) & ~0;
        // 134217728 is 2^27, and 57 masks to 25, so the right shift gives 4. The left shift by 7 gives
        // 2^34, which wraps to 0. privateSuffixLength is 4.
        privateSuffixLength = (134217728 >>> 57 | 134217728 << -57) & ~0;
        privateSkippedNameIndex = Integer.reverse(1107296256);
        privateSkippedNameIndexMask = -1 >>> 85 | -1 << ~85 + 1;
        privateSkippedNameSeed = Long.reverse(-3474352259282992740L);
        privateLookupProxy = Integer.reverse(0);
        publicFileStart = 0 >>> 84 | 0 << -84;
        publicFileSuffixIndex = 17152 >>> 40 | 17152 << -40;
        publicFileSuffixIndexMask = -1 >>> 246 | -1 << -246;
        publicFileSuffixSeed = Long.reverse(-3474352259282992740L);
        publicFileMinLength = Integer.reverse(-1610612736);
        publicNameStart = (0 >>> 171 | 0 << -171) & ~0;
        publicSuffixLength = Integer.reverse(536870912);
        publicSkippedNameIndex = 2228224 >>> 175 | 2228224 << ~175 + 1;
        publicSkippedNameSeed = Long.reverse(-6356656020800110180L);
        publicSkippedNameSeedMask = Long.reverse(7493989779944505344L);
        publicLookupProxy = Integer.reverse(Integer.MIN_VALUE);
        publicFileProxyChannel = 512 >>> 169 | 512 << ~169 + 1;
        nullChannelMessageIndex = (1342177284 >>> 60 | 1342177284 << -60) & ~0;
        nullChannelMessageIndexMask = Integer.reverse(-1);
        nullChannelMessageSeed = Long.reverse(-3474352259282992740L);
        nullNameMessageIndex = 293601280 >>> 54 | 293601280 << -54;
        nullNameMessageSeed = Long.reverse(-6356656020800110180L);
        nullNameMessageSeedMask = Long.reverse(7493989779944505344L);
        emptyNameMessageIndex = 36352 >>> 105 | 36352 << ~105 + 1;
        emptyNameMessageSeed = Long.reverse(-6356656020800110180L);
        emptyNameMessageSeedMask = Long.reverse(7493989779944505344L);
        publicConfigPathPrefixIndex = (144 >>> 193 | 144 << -193) & ~0;
        publicConfigPathPrefixIndexMask = Integer.reverse(-1);
        publicConfigPathPrefixSeed = Long.reverse(-3474352259282992740L);
        publicConfigPathSuffixIndex = Integer.reverse(-1845493760);
        publicConfigPathSuffixSeed = Long.reverse(-6356656020800110180L);
        publicConfigPathSuffixSeedMask = Long.reverse(7493989779944505344L);
        publicLoadedResult = 0 >>> 97 | 0 << ~97 + 1;
        publicConfigFlag = Integer.reverse(0);
        publicReloadErrorPrefixIndex = Integer.reverse(1375731712);
        publicReloadErrorPrefixSeed = Long.reverse(-6356656020800110180L);
        publicReloadErrorPrefixSeedMask = Long.reverse(7493989779944505344L);
        publicReloadErrorSuffixIndex = Integer.reverse(-771751936);
        publicReloadErrorSuffixSeed = Long.reverse(-6356656020800110180L);
        publicReloadErrorSuffixSeedMask = Long.reverse(7493989779944505344L);
        publicNamePathIndex = 19456 >>> 72 | 19456 << -72;
        publicNamePathSeed = Long.reverse(-6356656020800110180L);
        publicNamePathSeedMask = Long.reverse(7493989779944505344L);
        publicCommandsCheckPathIndex = Integer.reverse(-1308622848);
        publicCommandsCheckPathSeed = Long.reverse(-6356656020800110180L);
        publicCommandsCheckPathSeedMask = Long.reverse(7493989779944505344L);
        publicCommandsPathIndex = Integer.reverse(1912602624);
        publicCommandsPathSeed = Long.reverse(-6356656020800110180L);
        publicCommandsPathSeedMask = Long.reverse(7493989779944505344L);
        publicCommandPathIndex = Integer.reverse(-234881024);
        publicCommandPathSeed = Long.reverse(-6356656020800110180L);
        publicCommandPathSeedMask = Long.reverse(7493989779944505344L);
        publicPermissionPathIndex = Integer.reverse(167772160);
        publicPermissionPathSeed = Long.reverse(-3474352259282992740L);
        publicDistancePathIndex = (2592 >>> 69 | 2592 << -69) & ~0;
        publicDistancePathSeed = Long.reverse(-6356656020800110180L);
        publicDistancePathSeedMask = Long.reverse(7493989779944505344L);
        publicDelayPathIndex = Integer.reverse(1241513984);
        publicDelayPathIndexMask = (-1 >>> 235 | -1 << ~235 + 1) & ~0;
        publicDelayPathSeed = Long.reverse(-3474352259282992740L);
        publicLoggablePathIndex = Integer.reverse(-905969664);
        publicLoggablePathSeed = Long.reverse(-6356656020800110180L);
        publicLoggablePathSeedMask = Long.reverse(7493989779944505344L);
        publicMentionablePathIndex = Integer.reverse(704643072);
        publicMentionablePathSeed = Long.reverse(-6356656020800110180L);
        publicMentionablePathSeedMask = Long.reverse(7493989779944505344L);
        publicHighlightPathIndex = 170 >>> 65 | 170 << -65;
        publicHighlightPathSeed = Long.reverse(-6356656020800110180L);
        publicHighlightPathSeedMask = Long.reverse(7493989779944505344L);
        publicHighlightFallbackPathIndex = Integer.reverse(1778384896);
        publicHighlightFallbackPathSeed = Long.reverse(-6356656020800110180L);
        publicHighlightFallbackPathSeedMask = Long.reverse(7493989779944505344L);
        publicCapslockPathIndex = Integer.reverse(-369098752);
        publicCapslockPathSeed = Long.reverse(-3474352259282992740L);
        publicFormatPathIndex = 2883584 >>> 79 | 2883584 << ~79 + 1;
        publicFormatPathSeed = Long.reverse(-3474352259282992740L);
        publicSpyFormatPathIndex = (91136 >>> 42 | 91136 << ~42 + 1) & ~0;
        publicSpyFormatPathSeed = Long.reverse(-3474352259282992740L);
        publicMinBalancePathIndex = (188743680 >>> 117 | 188743680 << ~117 + 1) & ~0;
        publicMinBalancePathSeed = Long.reverse(-6356656020800110180L);
        publicMinBalancePathSeedMask = Long.reverse(7493989779944505344L);
        publicMessageCostPathIndex = Integer.reverse(-637534208);
        publicMessageCostPathIndexMask = -1 >>> 149 | -1 << -149;
        publicMessageCostPathSeed = Long.reverse(-3474352259282992740L);
        publicShowCostPathIndex = (96468992 >>> 212 | 96468992 << -212) & ~0;
        publicShowCostPathSeed = Long.reverse(-3474352259282992740L);
        publicProxyPathIndex = 761856 >>> 141 | 761856 << ~141 + 1;
        publicProxyPathSeed = Long.reverse(-3474352259282992740L);
        publicProxyServersPathIndex = Integer.reverse(2046820352);
        publicProxyServersPathSeed = Long.reverse(-3474352259282992740L);
        publicServersArraySize = Integer.reverse(0);
        publicRequiredPathIndex = Integer.reverse(-100663296);
        publicRequiredPathIndexMask = Integer.reverse(-1);
        publicRequiredPathSeed = Long.reverse(-3474352259282992740L);
        missingPublicConfigResult = (33554432 >>> 89 | 33554432 << -89) & ~0;
        privateConfigPathPrefixIndex = Integer.reverse(100663296);
        privateConfigPathPrefixSeed = Long.reverse(-3474352259282992740L);
        proxyPathPartIndex = Integer.reverse(-2046820352);
        proxyPathPartSeed = Long.reverse(-6356656020800110180L);
        proxyPathPartSeedMask = Long.reverse(7493989779944505344L);
        privatePathPartIndex = Integer.reverse(1174405120);
        privatePathPartSeed = Long.reverse(-3474352259282992740L);
        privateConfigSeparatorIndex = Integer.reverse(-973078528);
        privateConfigSeparatorSeed = Long.reverse(-6356656020800110180L);
        privateConfigSeparatorSeedMask = Long.reverse(7493989779944505344L);
        privateConfigPathSuffixIndex = 1638400 >>> 14 | 1638400 << ~14 + 1;
        privateConfigPathSuffixIndexMask = Integer.reverse(-1);
        privateConfigPathSuffixSeed = Long.reverse(-3474352259282992740L);
        privateLoadedResult = 0 >>> 206 | 0 << -206;
        privateConfigFlag = Integer.reverse(0);
        privateReloadErrorPrefixIndex = 847249408 >>> 151 | 847249408 << ~151 + 1;
        privateReloadErrorPrefixIndexMask = Integer.reverse(-1);
        privateReloadErrorPrefixSeed = Long.reverse(-3474352259282992740L);
        privateReloadErrorSuffixIndex = 6528 >>> 102 | 6528 << ~102 + 1;
        privateReloadErrorSuffixSeed = Long.reverse(-3474352259282992740L);
        privateNamePathIndex = 939524099 >>> 91 | 939524099 << -91;
        privateNamePathSeed = Long.reverse(-6356656020800110180L);
        privateNamePathSeedMask = Long.reverse(7493989779944505344L);
        privatePermissionPathIndex = (27262976 >>> 210 | 27262976 << -210) & ~0;
        privatePermissionPathSeed = Long.reverse(-3474352259282992740L);
        privateDelayPathIndex = (536870925 >>> 29 | 536870925 << ~29 + 1) & ~0;
        privateDelayPathSeed = Long.reverse(-3474352259282992740L);
        privateLoggablePathIndex = Integer.reverse(1442840576);
        privateLoggablePathSeed = Long.reverse(-6356656020800110180L);
        privateLoggablePathSeedMask = Long.reverse(7493989779944505344L);
        privateCapslockPathIndex = (897581056 >>> 55 | 897581056 << -55) & ~0;
        privateCapslockPathSeed = Long.reverse(-3474352259282992740L);
        privateSenderFormatPathIndex = Integer.reverse(905969664);
        privateSenderFormatPathSeed = Long.reverse(-6356656020800110180L);
        privateSenderFormatPathSeedMask = Long.reverse(7493989779944505344L);
        privateTargetFormatPathIndex = (114294784 >>> 148 | 114294784 << -148) & ~0;
        privateTargetFormatPathSeed = Long.reverse(-6356656020800110180L);
        privateTargetFormatPathSeedMask = Long.reverse(7493989779944505344L);
        privateSpyFormatPathIndex = 880 >>> 67 | 880 << ~67 + 1;
        privateSpyFormatPathSeed = Long.reverse(-3474352259282992740L);
        privateMinBalancePathIndex = 1818624 >>> 142 | 1818624 << -142;
        privateMinBalancePathSeed = Long.reverse(-3474352259282992740L);
        privateMessageCostPathIndex = 114688 >>> 138 | 114688 << -138;
        privateMessageCostPathSeed = Long.reverse(-6356656020800110180L);
        privateMessageCostPathSeedMask = Long.reverse(7493989779944505344L);
        privateProxyServersPathIndex = Integer.reverse(-1912602624);
        privateProxyServersPathIndexMask = -1 >>> 88 | -1 << -88;
        privateProxyServersPathSeed = Long.reverse(-3474352259282992740L);
        privateServersArraySize = (0 >>> 93 | 0 << ~93 + 1) & ~0;
        privateRequiredPathIndex = -1879048189 >>> 91 | -1879048189 << -91;
        privateRequiredPathIndexMask = (-1 >>> 69 | -1 << ~69 + 1) & ~0;
        privateRequiredPathSeed = Long.reverse(-3474352259282992740L);
        missingPrivateConfigResult = Integer.reverse(Integer.MIN_VALUE);
        unsupportedChannelPrefixIndex = Integer.reverse(-838860800);
        unsupportedChannelPrefixSeed = Long.reverse(-6356656020800110180L);
        unsupportedChannelPrefixSeedMask = Long.reverse(7493989779944505344L);
        unsupportedChannelSeparatorIndex = Integer.reverse(771751936);
        unsupportedChannelSeparatorSeed = Long.reverse(-6356656020800110180L);
        unsupportedChannelSeparatorSeedMask = Long.reverse(7493989779944505344L);
        nullChannelMessageSalt = Integer.reverse(-1375731712);
        nullChannelMessageSaltMask = -1 >>> 176 | -1 << -176;
        nullChannelMessageSeed = Long.reverse(-3474352259282992740L);
        nullNameMessageSalt = Integer.reverse(1845493760);
        nullNameMessageSeed = Long.reverse(-6356656020800110180L);
        nullNameMessageSeedMask = Long.reverse(7493989779944505344L);
        emptyNameMessageSalt = Integer.reverse(-301989888);
        emptyNameMessageSeed = Long.reverse(-6356656020800110180L);
        emptyNameMessageSeedMask = Long.reverse(7493989779944505344L);
        publicPathPrefixSalt = 30 >>> 254 | 30 << ~254 + 1;
        publicPathPrefixSeed = Long.reverse(-6356656020800110180L);
        publicPathPrefixSeedMask = Long.reverse(7493989779944505344L);
        publicPathSuffixSalt = 126877696 >>> 148 | 126877696 << -148;
        publicPathSuffixSeed = Long.reverse(-6356656020800110180L);
        publicPathSuffixSeedMask = Long.reverse(7493989779944505344L);
        publicNameEntrySalt = Integer.reverse(1577058304);
        publicNameEntrySeed = Long.reverse(-6356656020800110180L);
        publicNameEntrySeedMask = Long.reverse(7493989779944505344L);
        publicCommandsEntrySalt = Integer.reverse(-570425344);
        publicCommandsEntrySeed = Long.reverse(-6356656020800110180L);
        publicCommandsEntrySeedMask = Long.reverse(7493989779944505344L);
        publicPermissionEntrySalt = Integer.reverse(1040187392);
        publicPermissionEntrySaltMask = (-1 >>> 80 | -1 << -80) & ~0;
        publicPermissionEntrySeed = Long.reverse(-3474352259282992740L);
        defaultPermissionPrefixSalt = Integer.reverse(-1107296256);
        defaultPermissionPrefixSaltMask = (-1 >>> 117 | -1 << -117) & ~0;
        defaultPermissionPrefixSeed = Long.reverse(-3474352259282992740L);
        publicDistanceEntrySalt = Integer.reverse(2113929216);
        publicDistanceEntrySeed = Long.reverse(-6356656020800110180L);
        publicDistanceEntrySeedMask = Long.reverse(7493989779944505344L);
        publicDelayEntrySalt = 2080768 >>> 14 | 2080768 << ~14 + 1;
        publicDelayEntrySeed = Long.reverse(-6356656020800110180L);
        publicDelayEntrySeedMask = Long.reverse(7493989779944505344L);
        publicLoggableEntrySalt = Integer.reverse(16777216);
        publicLoggableEntrySeed = Long.reverse(-6356656020800110180L);
        publicLoggableEntrySeedMask = Long.reverse(7493989779944505344L);
        publicMentionableEntrySalt = Integer.reverse(-2130706432);
        publicMentionableEntrySeed = Long.reverse(-6356656020800110180L);
        publicMentionableEntrySeedMask = Long.reverse(7493989779944505344L);
        publicHighlightEntrySalt = 1090519040 >>> 247 | 1090519040 << ~247 + 1;
        publicHighlightEntrySeed = Long.reverse(-6356656020800110180L);
        publicHighlightEntrySeedMask = Long.reverse(7493989779944505344L);
        publicCapslockEntrySalt = Integer.reverse(-1056964608);
        publicCapslockEntrySeed = Long.reverse(-3474352259282992740L);
        publicFormatEntrySalt = (4224 >>> 37 | 4224 << ~37 + 1) & ~0;
        publicFormatEntrySeed = Long.reverse(-3474352259282992740L);
        publicSpyFormatEntrySalt = Integer.reverse(-1593835520);
        publicSpyFormatEntrySeed = Long.reverse(-6356656020800110180L);
        publicSpyFormatEntrySeedMask = Long.reverse(7493989779944505344L);
        publicMinBalanceEntrySalt = (137216 >>> 10 | 137216 << ~10 + 1) & ~0;
        publicMinBalanceEntrySaltMask = Integer.reverse(-1);
        publicMinBalanceEntrySeed = Long.reverse(-3474352259282992740L);
        publicMessageCostEntrySalt = (4320 >>> 37 | 4320 << ~37 + 1) & ~0;
        publicMessageCostEntrySeed = Long.reverse(-3474352259282992740L);
        publicShowCostEntrySalt = Integer.reverse(285212672);
        publicShowCostEntrySeed = Long.reverse(-6356656020800110180L);
        publicShowCostEntrySeedMask = Long.reverse(7493989779944505344L);
        publicProxyEntrySalt = Integer.reverse(-1862270976);
        publicProxyEntrySaltMask = Integer.reverse(-1);
        publicProxyEntrySeed = Long.reverse(-3474352259282992740L);
        publicProxyServersEntrySalt = 2260992 >>> 78 | 2260992 << -78;
        publicProxyServersEntrySeed = Long.reverse(-6356656020800110180L);
        publicProxyServersEntrySeedMask = Long.reverse(7493989779944505344L);
        publicRemovedEntrySalt = Integer.reverse(-788529152);
        publicRemovedEntrySeed = Long.reverse(-3474352259282992740L);
        publicDefaultsMarkerSalt = 4587520 >>> 239 | 4587520 << ~239 + 1;
        publicDefaultsMarkerSeed = Long.reverse(-6356656020800110180L);
        publicDefaultsMarkerSeedMask = Long.reverse(7493989779944505344L);
        publicSection1Salt = Integer.reverse(-1325400064);
        publicSection1Seed = Long.reverse(-6356656020800110180L);
        publicSection1SeedMask = Long.reverse(7493989779944505344L);
        publicSection1Size = Integer.reverse(536870912);
        publicSection1Item1Index = Integer.reverse(0);
        publicSection1Item1Salt = Integer.reverse(1895825408);
        publicSection1Item1SaltMask = (-1 >>> 158 | -1 << -158) & ~0;
        publicSection1Item1Seed = Long.reverse(-3474352259282992740L);
        publicSection1Item2Index = 268435456 >>> 188 | 268435456 << -188;
        publicSection1Item2Salt = Integer.reverse(-251658240);
        publicSection1Item2SaltMask = Integer.reverse(-1);
        publicSection1Item2Seed = Long.reverse(-3474352259282992740L);
        publicSection1Item3Index = 1024 >>> 105 | 1024 << -105;
        publicSection1Item3Salt = Integer.reverse(150994944);
        publicSection1Item3Seed = Long.reverse(-6356656020800110180L);
        publicSection1Item3SeedMask = Long.reverse(7493989779944505344L);
        publicSection1Item4Index = 25165824 >>> 151 | 25165824 << ~151 + 1;
        publicSection1Item4Salt = 18560 >>> 135 | 18560 << -135;
        publicSection1Item4Seed = Long.reverse(-6356656020800110180L);
        publicSection1Item4SeedMask = Long.reverse(7493989779944505344L);
        publicSection2Salt = 1073741842 >>> 157 | 1073741842 << ~157 + 1;
        publicSection2Seed = Long.reverse(-6356656020800110180L);
        publicSection2SeedMask = Long.reverse(7493989779944505344L);
        publicSection2Size = 512 >>> 39 | 512 << ~39 + 1;
        publicSection2Item1Index = Integer.reverse(0);
        publicSection2Item1Salt = Integer.reverse(-922746880);
        publicSection2Item1Seed = Long.reverse(-6356656020800110180L);
        publicSection2Item1SeedMask = Long.reverse(7493989779944505344L);
        publicSection2Item2Index = (2048 >>> 43 | 2048 << -43) & ~0;
        publicSection2Item2Salt = 671088641 >>> 217 | 671088641 << ~217 + 1;
        publicSection2Item2Seed = Long.reverse(-6356656020800110180L);
        publicSection2Item2SeedMask = Long.reverse(7493989779944505344L);
        publicSection2Item3Index = 8192 >>> 172 | 8192 << -172;
        publicSection2Item3Salt = Integer.reverse(-1459617792);
        publicSection2Item3SaltMask = -1 >>> 170 | -1 << -170;
        publicSection2Item3Seed = Long.reverse(-3474352259282992740L);
        publicSection2Item4Index = (24 >>> 131 | 24 << ~131 + 1) & ~0;
        publicSection2Item4Salt = (314572800 >>> 245 | 314572800 << ~245 + 1) & ~0;
        publicSection2Item4Seed = Long.reverse(-6356656020800110180L);
        publicSection2Item4SeedMask = Long.reverse(7493989779944505344L);
        publicSection3Salt = 1236992 >>> 141 | 1236992 << -141;
        publicSection3SaltMask = Integer.reverse(-1);
        publicSection3Seed = Long.reverse(-3474352259282992740L);
        publicSection3Size = Integer.reverse(536870912);
        publicSection3Item1Index = 0 >>> 44 | 0 << ~44 + 1;
        publicSection3Item1Salt = Integer.reverse(419430400);
        publicSection3Item1SaltMask = Integer.reverse(-1);
        publicSection3Item1Seed = Long.reverse(-3474352259282992740L);
        publicSection3Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection3Item2Salt = Integer.reverse(-1728053248);
        publicSection3Item2Seed = Long.reverse(-3474352259282992740L);
        publicSection3Item3Index = (2097152 >>> 148 | 2097152 << -148) & ~0;
        publicSection3Item3Salt = (-805306364 >>> 123 | -805306364 << ~123 + 1) & ~0;
        publicSection3Item3Seed = Long.reverse(-6356656020800110180L);
        publicSection3Item3SeedMask = Long.reverse(7493989779944505344L);
        publicSection3Item4Index = Integer.reverse(-1073741824);
        publicSection3Item4Salt = -1342177271 >>> 220 | -1342177271 << ~220 + 1;
        publicSection3Item4Seed = Long.reverse(-6356656020800110180L);
        publicSection3Item4SeedMask = Long.reverse(7493989779944505344L);
        publicSection4Salt = Integer.reverse(956301312);
        publicSection4SaltMask = Integer.reverse(-1);
        publicSection4Seed = Long.reverse(-3474352259282992740L);
        publicSection4Size = (1048576 >>> 210 | 1048576 << ~210 + 1) & ~0;
        publicSection4Item1Index = 0 >>> 26 | 0 << ~26 + 1;
        publicSection4Item1Salt = Integer.reverse(-1191182336);
        publicSection4Item1Seed = Long.reverse(-3474352259282992740L);
        publicSection4Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection4Item2Salt = 647168 >>> 204 | 647168 << -204;
        publicSection4Item2Seed = Long.reverse(-6356656020800110180L);
        publicSection4Item2SeedMask = Long.reverse(7493989779944505344L);
        publicSection4Item3Index = 4194304 >>> 149 | 4194304 << -149;
        publicSection4Item3Salt = (10420224 >>> 48 | 10420224 << ~48 + 1) & ~0;
        publicSection4Item3SaltMask = (-1 >>> 148 | -1 << ~148 + 1) & ~0;
        publicSection4Item3Seed = Long.reverse(-3474352259282992740L);
        publicSection4Item4Index = Integer.reverse(-1073741824);
        publicSection4Item4Salt = Integer.reverse(83886080);
        publicSection4Item4Seed = Long.reverse(-3474352259282992740L);
        publicSection5Salt = (1318912 >>> 109 | 1318912 << -109) & ~0;
        publicSection5SaltMask = Integer.reverse(-1);
        publicSection5Seed = Long.reverse(-3474352259282992740L);
        publicSection5Size = (8388608 >>> 245 | 8388608 << ~245 + 1) & ~0;
        publicSection5Item1Index = 0 >>> 41 | 0 << ~41 + 1;
        publicSection5Item1Salt = 268435461 >>> 155 | 268435461 << ~155 + 1;
        publicSection5Item1SaltMask = Integer.reverse(-1);
        publicSection5Item1Seed = Long.reverse(-3474352259282992740L);
        publicSection5Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection5Item2Salt = (85458944 >>> 51 | 85458944 << ~51 + 1) & ~0;
        publicSection5Item2Seed = Long.reverse(-6356656020800110180L);
        publicSection5Item2SeedMask = Long.reverse(7493989779944505344L);
        publicSection5Item3Index = (32768 >>> 174 | 32768 << -174) & ~0;
        publicSection5Item3Salt = 42991616 >>> 50 | 42991616 << ~50 + 1;
        publicSection5Item3Seed = Long.reverse(-6356656020800110180L);
        publicSection5Item3SeedMask = Long.reverse(7493989779944505344L);
        publicSection5Item4Index = Integer.reverse(-1073741824);
        publicSection5Item4Salt = 10813440 >>> 144 | 10813440 << ~144 + 1;
        publicSection5Item4Seed = Long.reverse(-6356656020800110180L);
        publicSection5Item4SeedMask = Long.reverse(7493989779944505344L);
        publicSection6Salt = 1275068417 >>> 121 | 1275068417 << ~121 + 1;
        publicSection6Seed = Long.reverse(-6356656020800110180L);
        publicSection6SeedMask = Long.reverse(7493989779944505344L);
        publicSection6Size = (128 >>> 69 | 128 << -69) & ~0;
        publicSection6Item1Index = Integer.reverse(0);
        publicSection6Item1Salt = Integer.reverse(-452984832);
        publicSection6Item1Seed = Long.reverse(-6356656020800110180L);
        publicSection6Item1SeedMask = Long.reverse(7493989779944505344L);
        publicSection6Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection6Item2Salt = Integer.reverse(352321536);
        publicSection6Item2Seed = Long.reverse(-6356656020800110180L);
        publicSection6Item2SeedMask = Long.reverse(7493989779944505344L);
        // A distance of 0 makes both shifts no-ops, so publicSection6Item3Index is 2 | 2, which is 2.
        publicSection6Item3Index = 2 >>> 0 | 2 << -0;
        publicSection6Item3Salt = (88604672 >>> 83 | 88604672 << ~83 + 1) & ~0;
        publicSection6Item3Seed = Long.reverse(-3474352259282992740L);
        publicSection6Item4Index = Integer.reverse(-1073741824);
        publicSection6Item4Salt = Integer.reverse(1426063360);
        publicSection6Item4Seed = Long.reverse(-3474352259282992740L);
        publicSection7Salt = (11206656 >>> 112 | 11206656 << ~112 + 1) & ~0;
        publicSection7SaltMask = (-1 >>> 195 | -1 << -195) & ~0;
        publicSection7Seed = Long.reverse(-3474352259282992740L);
        publicSection7Size = (1024 >>> 40 | 1024 << -40) & ~0;
        publicSection7Item1Index = Integer.reverse(0);
        publicSection7Item1Salt = 90177536 >>> 19 | 90177536 << -19;
        publicSection7Item1Seed = Long.reverse(-6356656020800110180L);
        publicSection7Item1SeedMask = Long.reverse(7493989779944505344L);
        publicSection7Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection7Item2Salt = -1610612715 >>> 157 | -1610612715 << ~157 + 1;
        publicSection7Item2Seed = Long.reverse(-3474352259282992740L);
        publicSection7Item3Index = 524288 >>> 50 | 524288 << -50;
        publicSection7Item3Salt = Integer.reverse(1962934272);
        publicSection7Item3Seed = Long.reverse(-6356656020800110180L);
        publicSection7Item3SeedMask = Long.reverse(7493989779944505344L);
        publicSection7Item4Index = (24576 >>> 13 | 24576 << -13) & ~0;
        publicSection7Item4Salt = Integer.reverse(-184549376);
        publicSection7Item4Seed = Long.reverse(-6356656020800110180L);
        publicSection7Item4SeedMask = Long.reverse(7493989779944505344L);
        publicSection8Salt = Integer.reverse(218103808);
        publicSection8Seed = Long.reverse(-6356656020800110180L);
        publicSection8SeedMask = Long.reverse(7493989779944505344L);
        publicSection8Size = (512 >>> 39 | 512 << ~39 + 1) & ~0;
        publicSection8Item1Index = Integer.reverse(0);
        publicSection8Item1Salt = (2899968 >>> 174 | 2899968 << -174) & ~0;
        publicSection8Item1Seed = Long.reverse(-6356656020800110180L);
        publicSection8Item1SeedMask = Long.reverse(7493989779944505344L);
        publicSection8Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection8Item2Salt = Integer.reverse(1291845632);
        publicSection8Item2SaltMask = (-1 >>> 36 | -1 << -36) & ~0;
        publicSection8Item2Seed = Long.reverse(-3474352259282992740L);
        publicSection8Item3Index = Integer.reverse(1073741824);
        publicSection8Item3Salt = Integer.reverse(-855638016);
        publicSection8Item3Seed = Long.reverse(-6356656020800110180L);
        publicSection8Item3SeedMask = Long.reverse(7493989779944505344L);
        publicSection8Item4Index = (201326592 >>> 186 | 201326592 << -186) & ~0;
        publicSection8Item4Salt = Integer.reverse(754974720);
        publicSection8Item4Seed = Long.reverse(-6356656020800110180L);
        publicSection8Item4SeedMask = Long.reverse(7493989779944505344L);
        publicSection9Salt = (-738197502 >>> 154 | -738197502 << ~154 + 1) & ~0;
        publicSection9Seed = Long.reverse(-6356656020800110180L);
        publicSection9SeedMask = Long.reverse(7493989779944505344L);
        publicSection9Size = 16 >>> 162 | 16 << -162;
        publicSection9Item1Index = (0 >>> 249 | 0 << ~249 + 1) & ~0;
        publicSection9Item1Salt = Integer.reverse(1828716544);
        publicSection9Item1SaltMask = (-1 >>> 173 | -1 << -173) & ~0;
        publicSection9Item1Seed = Long.reverse(-3474352259282992740L);
        publicSection9Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection9Item2Salt = Integer.reverse(-318767104);
        publicSection9Item2SaltMask = Integer.reverse(-1);
        publicSection9Item2Seed = Long.reverse(-3474352259282992740L);
        publicSection9Item3Index = Integer.reverse(1073741824);
        publicSection9Item3Salt = (11776 >>> 38 | 11776 << ~38 + 1) & ~0;
        publicSection9Item3SaltMask = -1 >>> 240 | -1 << -240;
        publicSection9Item3Seed = Long.reverse(-3474352259282992740L);
        publicSection9Item4Index = Integer.reverse(-1073741824);
        publicSection9Item4Salt = Integer.reverse(-1660944384);
        publicSection9Item4SaltMask = Integer.reverse(-1);
        publicSection9Item4Seed = Long.reverse(-3474352259282992740L);
        publicSection10Salt = (761856 >>> 44 | 761856 << ~44 + 1) & ~0;
        publicSection10Seed = Long.reverse(-6356656020800110180L);
        publicSection10SeedMask = Long.reverse(7493989779944505344L);
        publicSection10Size = 131072 >>> 175 | 131072 << ~175 + 1;
        publicSection10Item1Index = Integer.reverse(0);
        publicSection10Item1Salt = -1342177269 >>> 156 | -1342177269 << ~156 + 1;
        publicSection10Item1SaltMask = Integer.reverse(-1);
        publicSection10Item1Seed = Long.reverse(-3474352259282992740L);
        publicSection10Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection10Item2Salt = Integer.reverse(1023410176);
        publicSection10Item2Seed = Long.reverse(-6356656020800110180L);
        publicSection10Item2SeedMask = Long.reverse(7493989779944505344L);
        publicSection10Item3Index = Integer.reverse(1073741824);
        publicSection10Item3Salt = 12386304 >>> 48 | 12386304 << -48;
        publicSection10Item3SaltMask = (-1 >>> 155 | -1 << ~155 + 1) & ~0;
        publicSection10Item3Seed = Long.reverse(-3474352259282992740L);
        publicSection10Item4Index = Integer.reverse(-1073741824);
        publicSection10Item4Salt = Integer.reverse(2097152000);
        publicSection10Item4SaltMask = Integer.reverse(-1);
        publicSection10Item4Seed = Long.reverse(-3474352259282992740L);
        publicSection11Salt = (97792 >>> 41 | 97792 << ~41 + 1) & ~0;
        publicSection11SaltMask = Integer.reverse(-1);
        publicSection11Seed = Long.reverse(-3474352259282992740L);
        publicSection11Size = Integer.reverse(268435456);
        publicSection11Item1Index = 0 >>> 113 | 0 << -113;
        publicSection11Item1Salt = Integer.reverse(50331648);
        publicSection11Item1Seed = Long.reverse(-6356656020800110180L);
        publicSection11Item1SeedMask = Long.reverse(7493989779944505344L);
        publicSection11Item2Index = Integer.reverse(Integer.MIN_VALUE);
        publicSection11Item2Salt = (98816 >>> 9 | 98816 << -9) & ~0;
        publicSection11Item2SaltMask = (-1 >>> 129 | -1 << -129) & ~0;
        publicSection11Item2Seed = Long.reverse(-3474352259282992740L);
        publicSection11Item3Index = 131072 >>> 48 | 131072 << -48;
        publicSection11Item3Salt = Integer.reverse(1124073472);
        publicSection11Item3Seed = Long.reverse(-6356656020800110180L);
        publicSection11Item3SeedMask = Long.reverse(7493989779944505344L);
        publicSection11Item4Index = (24576 >>> 109 | 24576 << -109) & ~0;
        publicSection11Item4Salt = 817889280 >>> 86 | 817889280 << ~86 + 1;
        publicSection11Item4Seed = Long.reverse(-3474352259282992740L);
        publicSection11Item5Index = 1 >>> 254 | 1 << ~254 + 1;
        publicSection11Item5Salt = 802816 >>> 108 | 802816 << ~108 + 1;
        publicSection11Item5SaltMask = Integer.reverse(-1);
        publicSection11Item5Seed = Long.reverse(-3474352259282992740L);
        publicSection11Item6Index = Integer.reverse(-1610612736);
        publicSection11Item6Salt = (1342177292 >>> 188 | 1342177292 << ~188 + 1) & ~0;
        publicSection11Item6Seed = Long.reverse(-6356656020800110180L);
        publicSection11Item6SeedMask = Long.reverse(7493989779944505344L);
        publicSection11Item7Index = 805306368 >>> 91 | 805306368 << ~91 + 1;
        publicSection11Item7Salt = Integer.reverse(1660944384);
        publicSection11Item7Seed = Long.reverse(-6356656020800110180L);
        publicSection11Item7SeedMask = Long.reverse(7493989779944505344L);
        publicSection11Item8Index = (939524096 >>> 155 | 939524096 << -155) & ~0;
        publicSection11Item8Salt = Integer.reverse(-486539264);
        publicSection11Item8SaltMask = Integer.reverse(-1);
        publicSection11Item8Seed = Long.reverse(-3474352259282992740L);
        publicSection12Salt = 25 >>> 189 | 25 << -189;
        publicSection12SaltMask = -1 >>> 255 | -1 << ~255 + 1;
        publicSection12Seed = Long.reverse(-3474352259282992740L);
        publicSection12Size = Integer.reverse(1610612736);
        publicSection12Item1Index = Integer.reverse(0);
        publicSection12Item1Salt = Integer.reverse(-1828716544);
        publicSection12Item1SaltMask = (-1 >>> 6 | -1 << ~6 + 1) & ~0;
        publicSection12Item1Seed = Long.reverse(-3474352259282992740L);
        publicSection12Item2Index = (Integer.MIN_VALUE >>> 159 | Integer.MIN_VALUE << -159) & ~0;
        publicSection12Item2Salt = Integer.reverse(1392508928);
        publicSection12Item2SaltMask = -1 >>> 93 | -1 << ~93 + 1;
        publicSection12Item2Seed = Long.reverse(-3474352259282992740L);
        publicSection12Item3Index = Integer.reverse(1073741824);
        publicSection12Item3Salt = -889192448 >>> 56 | -889192448 << -56;
        publicSection12Item3SaltMask = (-1 >>> 236 | -1 << -236) & ~0;
        publicSection12Item3Seed = Long.reverse(-3474352259282992740L);
        publicSection12Item4Index = (50331648 >>> 216 | 50331648 << ~216 + 1) & ~0;
        publicSection12Item4Salt = 1671168 >>> 173 | 1671168 << ~173 + 1;
        publicSection12Item4Seed = Long.reverse(-6356656020800110180L);
        publicSection12Item4SeedMask = Long.reverse(7493989779944505344L);
        publicSection12Item5Index = Integer.reverse(536870912);
        publicSection12Item5Salt = 419840 >>> 203 | 419840 << -203;
        publicSection12Item5SaltMask = (-1 >>> 141 | -1 << -141) & ~0;
        publicSection12Item5Seed = Long.reverse(-3474352259282992740L);
        publicSection12Item6Index = 41943040 >>> 87 | 41943040 << -87;
        publicSection12Item6Salt = 6592 >>> 5 | 6592 << ~5 + 1;
        publicSection12Item6Seed = Long.reverse(-6356656020800110180L);
        publicSection12Item6SeedMask = Long.reverse(7493989779944505344L);
        privatePathPrefixSalt = Integer.reverse(-218103808);
        privatePathPrefixSeed = Long.reverse(-6356656020800110180L);
        privatePathPrefixSeedMask = Long.reverse(7493989779944505344L);
        proxyPathPartSalt = Integer.reverse(184549376);
        proxyPathPartSeed = Long.reverse(-6356656020800110180L);
        proxyPathPartSeedMask = Long.reverse(7493989779944505344L);
        localPathPartSalt = (219152384 >>> 116 | 219152384 << ~116 + 1) & ~0;
        localPathPartSeed = Long.reverse(-3474352259282992740L);
        privatePathInfixSalt = Integer.reverse(1258291200);
        privatePathInfixSeed = Long.reverse(-3474352259282992740L);
        privatePathSuffixSalt = Integer.reverse(-889192448);
        privatePathSuffixSaltMask = Integer.reverse(-1);
        privatePathSuffixSeed = Long.reverse(-3474352259282992740L);
        privateNameEntrySalt = (13893632 >>> 80 | 13893632 << ~80 + 1) & ~0;
        privateNameEntrySeed = Long.reverse(-6356656020800110180L);
        privateNameEntrySeedMask = Long.reverse(7493989779944505344L);
        privatePermissionEntrySalt = Integer.reverse(-1426063360);
        privatePermissionEntrySeed = Long.reverse(-6356656020800110180L);
        privatePermissionEntrySeedMask = Long.reverse(7493989779944505344L);
        privateDelayEntrySalt = Integer.reverse(1795162112);
        privateDelayEntrySeed = Long.reverse(-6356656020800110180L);
        privateDelayEntrySeedMask = Long.reverse(7493989779944505344L);
        privateLoggableEntrySalt = Integer.reverse(-352321536);
        privateLoggableEntrySeed = Long.reverse(-6356656020800110180L);
        privateLoggableEntrySeedMask = Long.reverse(7493989779944505344L);
        privateCapslockEntrySalt = Integer.reverse(452984832);
        privateCapslockEntrySeed = Long.reverse(-3474352259282992740L);
        privateSenderFormatEntrySalt = Integer.reverse(-1694498816);
        privateSenderFormatEntrySeed = Long.reverse(-6356656020800110180L);
        privateSenderFormatEntrySeedMask = Long.reverse(7493989779944505344L);
        privateTargetFormatEntrySalt = Integer.reverse(1526726656);
        privateTargetFormatEntrySeed = Long.reverse(-3474352259282992740L);
        privateSpyFormatEntrySalt = 3504 >>> 132 | 3504 << ~132 + 1;
        privateSpyFormatEntrySeed = Long.reverse(-6356656020800110180L);
        privateSpyFormatEntrySeedMask = Long.reverse(7493989779944505344L);
        privateMinBalanceEntrySalt = Integer.reverse(989855744);
        privateMinBalanceEntrySeed = Long.reverse(-6356656020800110180L);
        privateMinBalanceEntrySeedMask = Long.reverse(7493989779944505344L);
        privateMessageCostEntrySalt = (28288 >>> 135 | 28288 << -135) & ~0;
        privateMessageCostEntrySeed = Long.reverse(-6356656020800110180L);
        privateMessageCostEntrySeedMask = Long.reverse(7493989779944505344L);
        privateProxyServersEntrySalt = Integer.reverse(2063597568);
        privateProxyServersEntrySeed = Long.reverse(-6356656020800110180L);
        privateProxyServersEntrySeedMask = Long.reverse(7493989779944505344L);
        // ~0 + 1 is 0, so the distance here is 0 and proxyRemovedEntrySalt keeps the value 223.
        proxyRemovedEntrySalt = 223 >>> 0 | 223 << ~0 + 1;
        proxyRemovedEntrySeed = Long.reverse(-3474352259282992740L);
        localRemovedEntrySalt = (14680064 >>> 80 | 14680064 << ~80 + 1) & ~0;
        localRemovedEntrySeed = Long.reverse(-3474352259282992740L);
        privateDefaultsMarkerSalt = (268435470 >>> 92 | 268435470 << -92) & ~0;
        privateDefaultsMarkerSaltMask = Integer.reverse(-1);
        privateDefaultsMarkerSeed = Long.reverse(-3474352259282992740L);
        privateSection1Salt = Integer.reverse(1191182336);
        privateSection1Seed = Long.reverse(-6356656020800110180L);
        privateSection1SeedMask = Long.reverse(7493989779944505344L);
        privateSection1Size = 8192 >>> 43 | 8192 << -43;
        privateSection1Item1Index = Integer.reverse(0);
        privateSection1Item1Salt = 1610612764 >>> 29 | 1610612764 << ~29 + 1;
        privateSection1Item1Seed = Long.reverse(-3474352259282992740L);
        privateSection1Item2Index = (33554432 >>> 217 | 33554432 << ~217 + 1) & ~0;
        privateSection1Item2Salt = (29184 >>> 231 | 29184 << ~231 + 1) & ~0;
        privateSection1Item2Seed = Long.reverse(-3474352259282992740L);
        privateSection1Item3Index = Integer.reverse(1073741824);
        privateSection1Item3Salt = (458 >>> 193 | 458 << -193) & ~0;
        privateSection1Item3Seed = Long.reverse(-3474352259282992740L);
        privateSection1Item4Index = 50331648 >>> 216 | 50331648 << -216;
        privateSection1Item4Salt = 29440 >>> 103 | 29440 << -103;
        privateSection1Item4Seed = Long.reverse(-3474352259282992740L);
        privateSection2Salt = 60555264 >>> 146 | 60555264 << -146;
        privateSection2SaltMask = Integer.reverse(-1);
        privateSection2Seed = Long.reverse(-3474352259282992740L);
        privateSection2Size = (64 >>> 68 | 64 << -68) & ~0;
        privateSection2Item1Index = 0 >>> 179 | 0 << ~179 + 1;
        privateSection2Item1Salt = (-2147483634 >>> 92 | -2147483634 << ~92 + 1) & ~0;
        privateSection2Item1Seed = Long.reverse(-6356656020800110180L);
        privateSection2Item1SeedMask = Long.reverse(7493989779944505344L);
        // 219 masks to 27, and 134217728 is 2^27, so privateSection2Item2Index is 1.
        privateSection2Item2Index = 134217728 >>> 219 | 134217728 << -219;
        privateSection2Item2Salt = Integer.reverse(-1761607680);
        privateSection2Item2Seed = Long.reverse(-6356656020800110180L);
        privateSection2Item2SeedMask = Long.reverse(7493989779944505344L);
        privateSection2Item3Index = Integer.reverse(1073741824);
        privateSection2Item3Salt = 239616 >>> 10 | 239616 << -10;
        privateSection2Item3Seed = Long.reverse(-6356656020800110180L);
        privateSection2Item3SeedMask = Long.reverse(7493989779944505344L);
        // 248 masks to 24, and 50331648 is 3 × 2^24, so privateSection2Item4Index is 3.
        privateSection2Item4Index = 50331648 >>> 248 | 50331648 << -248;
        privateSection2Item4Salt = 985661440 >>> 182 | 985661440 << ~182 + 1;
        privateSection2Item4Seed = Long.reverse(-3474352259282992740L);
        privateSection3Salt = 30208 >>> 135 | 30208 << ~135 + 1;
        privateSection3Seed = Long.reverse(-6356656020800110180L);
        privateSection3SeedMask = Long.reverse(7493989779944505344L);
        privateSection3Size = 64 >>> 164 | 64 << ~164 + 1;
        privateSection3Item1Index = 0 >>> 108 | 0 << -108;
        privateSection3Item1Salt = Integer.reverse(-1224736768);
        privateSection3Item1Seed = Long.reverse(-3474352259282992740L);
        privateSection3Item2Index = Integer.reverse(Integer.MIN_VALUE);
        privateSection3Item2Salt = 1949696 >>> 237 | 1949696 << -237;
        privateSection3Item2SaltMask = Integer.reverse(-1);
        privateSection3Item2Seed = Long.reverse(-3474352259282992740L);
        privateSection3Item3Index = 134217728 >>> 154 | 134217728 << ~154 + 1;
        privateSection3Item3Salt = (244736 >>> 106 | 244736 << -106) & ~0;
        privateSection3Item3Seed = Long.reverse(-6356656020800110180L);
        privateSection3Item3SeedMask = Long.reverse(7493989779944505344L);
        privateSection3Item4Index = Integer.reverse(-1073741824);
        privateSection3Item4Salt = -268435456 >>> 120 | -268435456 << ~120 + 1;
        privateSection3Item4Seed = Long.reverse(-6356656020800110180L);
        privateSection3Item4SeedMask = Long.reverse(7493989779944505344L);
        privateSection4Salt = Integer.reverse(-1895825408);
        privateSection4Seed = Long.reverse(-6356656020800110180L);
        privateSection4SeedMask = Long.reverse(7493989779944505344L);
        privateSection4Size = 1048576 >>> 146 | 1048576 << ~146 + 1;
        privateSection4Item1Index = Integer.reverse(0);
        privateSection4Item1Salt = 126877696 >>> 115 | 126877696 << ~115 + 1;
        privateSection4Item1SaltMask = Integer.reverse(-1);
        privateSection4Item1Seed = Long.reverse(-3474352259282992740L);
        privateSection4Item2Index = Integer.reverse(Integer.MIN_VALUE);
        privateSection4Item2Salt = Integer.reverse(-822083584);
        privateSection4Item2Seed = Long.reverse(-6356656020800110180L);
        privateSection4Item2SeedMask = Long.reverse(7493989779944505344L);
        privateSection4Item3Index = Integer.reverse(1073741824);
        privateSection4Item3Salt = -2147483618 >>> 253 | -2147483618 << ~253 + 1;
        privateSection4Item3SaltMask = Integer.reverse(-1);
        privateSection4Item3Seed = Long.reverse(-3474352259282992740L);
        privateSection4Item4Index = Integer.reverse(-1073741824);
        privateSection4Item4Salt = 7840 >>> 133 | 7840 << -133;
        privateSection4Item4Seed = Long.reverse(-6356656020800110180L);
        privateSection4Item4SeedMask = Long.reverse(7493989779944505344L);
        privateSection5Salt = Integer.reverse(1862270976);
        privateSection5Seed = Long.reverse(-6356656020800110180L);
        privateSection5SeedMask = Long.reverse(7493989779944505344L);
        privateSection5Size = Integer.reverse(536870912);
        privateSection5Item1Index = (0 >>> 39 | 0 << -39) & ~0;
        privateSection5Item1Salt = Integer.reverse(-285212672);
        privateSection5Item1Seed = Long.reverse(-6356656020800110180L);
        privateSection5Item1SeedMask = Long.reverse(7493989779944505344L);
        privateSection5Item2Index = Integer.reverse(Integer.MIN_VALUE);
        privateSection5Item2Salt = 992 >>> 98 | 992 << ~98 + 1;
        privateSection5Item2Seed = Long.reverse(-6356656020800110180L);
        privateSection5Item2SeedMask = Long.reverse(7493989779944505344L);
        privateSection5Item3Index = 8 >>> 226 | 8 << ~226 + 1;
        privateSection5Item3Salt = Integer.reverse(-1627389952);
        privateSection5Item3Seed = Long.reverse(-3474352259282992740L);
        privateSection5Item4Index = (24 >>> 35 | 24 << -35) & ~0;
        privateSection5Item4Salt = (256000 >>> 170 | 256000 << ~170 + 1) & ~0;
        privateSection5Item4SaltMask = -1 >>> 17 | -1 << ~17 + 1;
        privateSection5Item4Seed = Long.reverse(-3474352259282992740L);
        privateSection6Salt = (251 >>> 128 | 251 << -128) & ~0;
        privateSection6Seed = Long.reverse(-6356656020800110180L);
        privateSection6SeedMask = Long.reverse(7493989779944505344L);
        privateSection6Size = Integer.reverse(536870912);
        privateSection6Item1Index = Integer.reverse(0);
        privateSection6Item1Salt = Integer.reverse(1056964608);
        privateSection6Item1Seed = Long.reverse(-6356656020800110180L);
        privateSection6Item1SeedMask = Long.reverse(7493989779944505344L);
        privateSection6Item2Index = Integer.reverse(Integer.MIN_VALUE);
        privateSection6Item2Salt = Integer.reverse(-1090519040);
        privateSection6Item2Seed = Long.reverse(-6356656020800110180L);
        privateSection6Item2SeedMask = Long.reverse(7493989779944505344L);
        privateSection6Item3Index = 32768 >>> 46 | 32768 << ~46 + 1;
        privateSection6Item3Salt = Integer.reverse(2130706432);
        privateSection6Item3Seed = Long.reverse(-6356656020800110180L);
        privateSection6Item3SeedMask = Long.reverse(7493989779944505344L);
        privateSection6Item4Index = 402653184 >>> 251 | 402653184 << -251;
        privateSection6Item4Salt = -67108861 >>> 26 | -67108861 << ~26 + 1;
        privateSection6Item4Seed = Long.reverse(-3474352259282992740L);
        privateSection7Salt = Integer.reverse(8388608);
        privateSection7Seed = Long.reverse(-6356656020800110180L);
        privateSection7SeedMask = Long.reverse(7493989779944505344L);
        privateSection7Size = 512 >>> 198 | 512 << ~198 + 1;
        privateSection7Item1Index = 0 >>> 15 | 0 << ~15 + 1;
        privateSection7Item1Salt = Integer.reverse(-2139095040);
        privateSection7Item1Seed = Long.reverse(-6356656020800110180L);
        privateSection7Item1SeedMask = Long.reverse(7493989779944505344L);
        privateSection7Item2Index = 4194304 >>> 22 | 4194304 << ~22 + 1;
        privateSection7Item2Salt = Integer.reverse(1082130432);
        privateSection7Item2SaltMask = Integer.reverse(-1);
        privateSection7Item2Seed = Long.reverse(-3474352259282992740L);
        privateSection7Item3Index = 8192 >>> 204 | 8192 << -204;
        // 530432 is 259 × 2048, and 11 is already under 32. Shifting right by 11 gives 259. Shifting
        // left by 21 gives 259 × 2^32, which wraps to 0. privateSection7Item3Salt is 259, so these fields are not
        // limited to a single byte.
        privateSection7Item3Salt = (530432 >>> 11 | 530432 << -11) & ~0;
        privateSection7Item3Seed = Long.reverse(-3474352259282992740L);
        privateSection7Item4Index = Integer.reverse(-1073741824);
        privateSection7Item4Salt = Integer.reverse(545259520);
        privateSection7Item4Seed = Long.reverse(-3474352259282992740L);
        privateSection7Item5Index = Integer.reverse(536870912);
        privateSection7Item5Salt = 1094713344 >>> 150 | 1094713344 << -150;
        privateSection7Item5Seed = Long.reverse(-3474352259282992740L);
        privateSection7Item6Index = 320 >>> 102 | 320 << -102;
        privateSection7Item6Salt = 805306376 >>> 123 | 805306376 << ~123 + 1;
        privateSection7Item6Seed = Long.reverse(-3474352259282992740L);
        privateSection7Item7Index = Integer.reverse(1610612736);
        privateSection7Item7Salt = (551550976 >>> 85 | 551550976 << ~85 + 1) & ~0;
        privateSection7Item7Seed = Long.reverse(-6356656020800110180L);
        privateSection7Item7SeedMask = Long.reverse(7493989779944505344L);
        privateSection7Item8Index = Integer.reverse(-536870912);
        privateSection7Item8Salt = (-2147483632 >>> 92 | -2147483632 << -92) & ~0;
        privateSection7Item8SaltMask = (-1 >>> 183 | -1 << -183) & ~0;
        privateSection7Item8Seed = Long.reverse(-3474352259282992740L);
        unsupportedTypeMessageSalt = Integer.reverse(-1870659584);
        unsupportedTypeMessageSaltMask = Integer.reverse(-1);
        unsupportedTypeMessageSeed = Long.reverse(-3474352259282992740L);
        unsupportedTypeSeparatorSalt = Integer.reverse(1350565888);
        unsupportedTypeSeparatorSeed = Long.reverse(-3474352259282992740L);
        pairSize = (32768 >>> 46 | 32768 << -46) & ~0;
        oddValuesMessageIndex = Integer.reverse(-796917760);
        oddValuesMessageIndexMask = (-1 >>> 220 | -1 << ~220 + 1) & ~0;
        oddValuesMessageSeed = Long.reverse(-3474352259282992740L);
        storeKeyPrefixIndex = Integer.reverse(813694976);
        storeKeyPrefixSeed = Long.reverse(-6356656020800110180L);
        storeKeyPrefixSeedMask = Long.reverse(7493989779944505344L);
        firstDataIndex = 0 >>> 186 | 0 << ~186 + 1;
        storeKeySeparatorIndex = 564133888 >>> 149 | 564133888 << -149;
        storeKeySeparatorSeed = Long.reverse(-3474352259282992740L);
        text105Index = 8847360 >>> 143 | 8847360 << ~143 + 1;
        text105KeyA = Long.reverse(-6356656020800110180L);
        text105KeyB = Long.reverse(7493989779944505344L);
        text106Index = 34688 >>> 71 | 34688 << ~71 + 1;
        text106Mask = -1 >>> 238 | -1 << -238;
        text106Key = Long.reverse(-3474352259282992740L);
        text107Index = Integer.reverse(142606336);
        text107KeyA = Long.reverse(-6356656020800110180L);
        text107KeyB = Long.reverse(7493989779944505344L);
        text108Index = Integer.reverse(-2004877312);
        text108Mask = Integer.reverse(-1);
        text108Key = Long.reverse(-3474352259282992740L);
        text109Index = (274 >>> 128 | 274 << -128) & ~0;
        text109KeyA = Long.reverse(-6356656020800110180L);
        text109KeyB = Long.reverse(7493989779944505344L);
        autoLoadPublic = Integer.reverse(0);
        text110Index = 2252800 >>> 237 | 2252800 << -237;
        text110KeyA = Long.reverse(-6356656020800110180L);
        text110KeyB = Long.reverse(7493989779944505344L);
        text111Index = Integer.reverse(679477248);
        text111KeyA = Long.reverse(-6356656020800110180L);
        text111KeyB = Long.reverse(7493989779944505344L);
        text112Index = Integer.reverse(-1468006400);
        text112Mask = (-1 >>> 179 | -1 << -179) & ~0;
        text112Key = Long.reverse(-3474352259282992740L);
        text113Index = Integer.reverse(1753219072);
        text113Mask = (-1 >>> 153 | -1 << -153) & ~0;
        text113Key = Long.reverse(-3474352259282992740L);
        text114Index = (1543503876 >>> 122 | 1543503876 << -122) & ~0;
        text114KeyA = Long.reverse(-6356656020800110180L);
        text114KeyB = Long.reverse(7493989779944505344L);
        autoLoadPrivate = (0 >>> 26 | 0 << -26) & ~0;
        text115Index = Integer.reverse(411041792);
        text115Mask = Integer.reverse(-1);
        text115Key = Long.reverse(-3474352259282992740L);
        text116Index = Integer.reverse(-1736441856);
        text116KeyA = Long.reverse(-6356656020800110180L);
        text116KeyB = Long.reverse(7493989779944505344L);
        commandPrefixChar = (24064 >>> 105 | 24064 << ~105 + 1) & ~0;
        commandMatchResult = Integer.reverse(Integer.MIN_VALUE);
        commandMismatchResult = Integer.reverse(0);
        commandPrefix = (1540096 >>> 47 | 1540096 << ~47 + 1) & ~0;
        // Rotating 256 right by 8 gives 1, because its only bit moves from 8 to 0.
        publicMatchFlag = (256 >>> 8 | 256 << -8) & ~0;
        publicNoMatchFlag = 0 >>> 42 | 0 << ~42 + 1;
        privateMatchFlag = (512 >>> 137 | 512 << ~137 + 1) & ~0;
        noMatchFlag = (0 >>> 232 | 0 << ~232 + 1) & ~0;
        // 1484783616 is 0x58800000, with bits 30, 28, 27 and 23 set. Mirroring moves them to bits 1,
        // 3, 4 and 8, so the size is 282. This assignment must come before the allocation below. If it
        // ran after, the field would still be 0 and the table would be created empty.
        decodedStringsSize = Integer.reverse(1484783616);
        // -1929379840 is 0x8D000000. 55 masks to 23, so the right shift gives 0x11A, which is 282. -55
        // masks to 9, and that left shift pushes every set bit past bit 31, leaving 0. Both tables are
        // therefore 282 long.
        dataNamesSize = -1929379840 >>> 55 | -1929379840 << ~55 + 1;
        // Both tables must exist before initStrings is called to fill them. Until these two lines run,
        // both fields are null.
        decodedStrings = new String[decodedStringsSize];
        dataNames = new String[dataNamesSize];
        // Runs last, after every field above has been assigned, so anything it reads from this class
        // sees the computed values and not the defaults. If it throws, class initialization fails with
        // ExceptionInInitializerError. Every later attempt to use the class in the same class loader
        // then gets NoClassDefFoundError.
        initStrings();
    }

    /**
     * A null command throws instead of returning empty. With several matches, the earliest-added
     * channel is returned, since the set keeps insertion order.
     */
    public synchronized Optional<PublicChannel> getChannelByCommand(String command) {
        if (command == null) throw new IllegalArgumentException(decryptString0(nullCommandMessageIndex, nullCommandMessageSeed));

        return publicChannels.stream().filter(c -> {
            String cmd = c.getCommand();
            // A command matches when the prefix character plus the channel's command equals the
            // input, ignoring case. Only the lowest bit of each result field decides the outcome.
            // A channel with a null command takes the mismatch result.
            return cmd != null && ((char) commandPrefixChar + cmd).equalsIgnoreCase(command) ? (commandMatchResult & 1) != 0 : (commandMismatchResult & 1) != 0;
        }).findFirst();
    }

    public ChannelSaver(nChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates both folders, moves the old public folder's files, loads and if needed writes the
     * default and proxy default channels, then loads each channel file. Any exception thrown
     * partway leaves the sets partly filled.
     */
    private synchronized void loadChannels2(File dir) {
        File publicFolder = new File(dir, decryptString1(publicFolderNameIndex, publicFolderNameSeed ^ publicFolderNameSeedMask));
        // mkdirs is tried only when the folder is missing. A false result then means it could not
        // be created, and the load stops.
        if (!publicFolder.exists() && !publicFolder.mkdirs()) throw new RuntimeException(decryptString2(publicFolderErrorPrefixIndex, publicFolderErrorPrefixSeed ^ publicFolderErrorPrefixSeedMask) + publicFolder + decryptString3(publicFolderErrorSuffixIndex, publicFolderErrorSuffixSeed));

        // the files of the old folder are moved into publicFolder
        File oldPublicFolder = new File(dir, decryptString4(oldPublicFolderNameIndex, oldPublicFolderNameSeed));
        if (oldPublicFolder.exists()) {
            File[] files = oldPublicFolder.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read. That case
            // throws rather than silently skipping the move.
            if (files == null) throw new IllegalStateException(decryptString5(listFilesErrorPrefixIndex, listFilesErrorPrefixSeed ^ listFilesErrorPrefixSeedMask) + oldPublicFolder + decryptString6(listFilesErrorSuffixIndex & listFilesErrorSuffixIndexMask, listFilesErrorSuffixSeed));
            // Iteration starts at movedFileStart, so entries before it are never moved. renameTo's
            // result is not checked. A file left behind keeps the old folder non-empty, and
            // File.delete does not remove a non-empty directory, so the old folder then stays.
            for (int index = movedFileStart; index < files.length; index++) {
                File file = files[index];
                file.renameTo(new File(publicFolder, file.getName()));
            }
            oldPublicFolder.delete();
        }
        File privateFolder = new File(dir, decryptString7(privateFolderNameIndex & privateFolderNameIndexMask, privateFolderNameSeed));
        if (!privateFolder.exists() && !privateFolder.mkdirs())
            throw new RuntimeException(decryptString8(privateFolderErrorPrefixIndex, privateFolderErrorPrefixSeed ^ privateFolderErrorPrefixSeedMask) + privateFolder + decryptString9(privateFolderErrorSuffixIndex, privateFolderErrorSuffixSeed));

        PrivateChannel defaultChannel = PrivateChannel.builder().name(decryptString10(defaultChannelNameIndex, defaultChannelNameSeed ^ defaultChannelNameSeedMask)).minBalance(0.0D).messageCost(0.0D).preventCapslock(defaultChannelPreventCapslock != 0).senderFormat(decryptString11(defaultSenderFormatIndex & defaultSenderFormatIndexMask, defaultSenderFormatSeed)).targetFormat(decryptString12(defaultTargetFormatIndex, defaultTargetFormatSeed ^ defaultTargetFormatSeedMask)).spyFormat(decryptString13(defaultSpyFormatIndex & defaultSpyFormatIndexMask, defaultSpyFormatSeed)).delayMessage(defaultDelayMessage).permission(decryptString14(defaultPermissionIndex, defaultPermissionSeed ^ defaultPermissionSeedMask)).build();
        // The default channel is loaded from its file before the existence check below. When the
        // file is missing it keeps the builder values, and those are what saveChannel then
        // receives.
        saveChannel2(defaultChannel);
        if (!new File(privateFolder, decryptString15(defaultChannelFileNameIndex, defaultChannelFileNameSeed ^ defaultChannelFileNameSeedMask)).exists()) {
            // The example is written only when neither the default file nor the example file
            // exists. Deleting just the example never brings it back while the default file is
            // present.
            if (!new File(privateFolder, decryptString16(exampleChannelFileNameIndex, exampleChannelFileNameSeed ^ exampleChannelFileNameSeedMask)).exists()) {
                saveChannel(PrivateChannel.builder().name(decryptString17(exampleChannelNameIndex, exampleChannelNameSeed ^ exampleChannelNameSeedMask)).minBalance(0.0D).messageCost(0.0D).preventCapslock(exampleChannelPreventCapslock != 0).senderFormat(decryptString18(exampleSenderFormatIndex, exampleSenderFormatSeed ^ exampleSenderFormatSeedMask)).targetFormat(decryptString19(exampleTargetFormatIndex & exampleTargetFormatIndexMask, exampleTargetFormatSeed)).spyFormat(decryptString20(exampleSpyFormatIndex, exampleSpyFormatSeed)).delayMessage(0.0D).permission(decryptString21(examplePermissionIndex, examplePermissionSeed ^ examplePermissionSeedMask)).build());
            }
            saveChannel(defaultChannel);
        }
        PrivateChannel bungeeDefaultChannel = PrivateChannel.builder().name(decryptString22(bungeeDefaultNameIndex, bungeeDefaultNameSeed ^ bungeeDefaultNameSeedMask)).proxyChannel(bungeeDefaultProxyChannel != 0).minBalance(0.0D).messageCost(0.0D).preventCapslock(bungeeDefaultPreventCapslock != 0).senderFormat(decryptString23(bungeeDefaultSenderFormatIndex, bungeeDefaultSenderFormatSeed ^ bungeeDefaultSenderFormatSeedMask)).targetFormat(decryptString24(bungeeDefaultTargetFormatIndex, bungeeDefaultTargetFormatSeed)).spyFormat(decryptString25(bungeeDefaultSpyFormatIndex & bungeeDefaultSpyFormatIndexMask, bungeeDefaultSpyFormatSeed)).delayMessage(bungeeDefaultDelayMessage).permission(decryptString26(bungeeDefaultPermissionIndex, bungeeDefaultPermissionSeed)).build();
        saveChannel2(bungeeDefaultChannel);
        // The existence checks for the proxy default and its example look in publicFolder,
        // although the channel is a PrivateChannel with the proxy flag.
        if (!new File(publicFolder, decryptString27(bungeeDefaultFileNameIndex & bungeeDefaultFileNameIndexMask, bungeeDefaultFileNameSeed)).exists()) {
            if (!new File(publicFolder, decryptString28(bungeeExampleFileNameIndex, bungeeExampleFileNameSeed ^ bungeeExampleFileNameSeedMask)).exists()) {
                saveChannel(PrivateChannel.builder().name(linkedString29(bungeeExampleNameIndex, bungeeExampleNameSeed ^ bungeeExampleNameSeedMask)).proxyChannel(bungeeExampleProxyChannel != 0).minBalance(0.0D).messageCost(0.0D).preventCapslock(bungeeExamplePreventCapslock != 0).senderFormat(linkedString30(bungeeExampleSenderFormatIndex, bungeeExampleSenderFormatSeed)).targetFormat(linkedString31(bungeeExampleTargetFormatIndex, bungeeExampleTargetFormatSeed ^ bungeeExampleTargetFormatSeedMask)).spyFormat(linkedString32(bungeeExampleSpyFormatIndex & bungeeExampleSpyFormatIndexMask, bungeeExampleSpyFormatSeed)).delayMessage(0.0D).permission(linkedString33(bungeeExamplePermissionIndex, bungeeExamplePermissionSeed)).build());
            }
            saveChannel(bungeeDefaultChannel);
        }

        // Built after both defaults were loaded, so the slots hold their file values. Both slot
        // indices must be below overrideCount, or this throws ArrayIndexOutOfBoundsException.
        // Equal indices leave only the proxy default.
        PrivateChannel[] channels = new PrivateChannel[overrideCount];
        channels[defaultOverrideSlot] = defaultChannel;
        channels[bungeeOverrideSlot] = bungeeDefaultChannel;
        this.privateChannelArray = channels;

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
                if (privateName.endsWith(linkedString34(privateFileSuffixIndex, privateFileSuffixSeed ^ privateFileSuffixSeedMask)) && privateName.length() >= privateFileMinLength) {
                    // The start and suffix length must match the suffix tested above. With start 0
                    // and suffix length 4, a 9-character file name keeps its first 5 characters.
                    privateName = privateName.substring(privateNameStart, privateName.length() - privateSuffixLength);
                    // The skipped name is compared ignoring case. A file whose name matches an
                    // existing private channel is skipped, so the first file loaded for a name
                    // wins.
                    if (!linkedString35(privateSkippedNameIndex & privateSkippedNameIndexMask, privateSkippedNameSeed).equalsIgnoreCase(privateName) && !getPrivateChannelByName(privateName, privateLookupProxy != 0).isPresent()) {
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
                if (publicName.endsWith(linkedString36(publicFileSuffixIndex & publicFileSuffixIndexMask, publicFileSuffixSeed)) && publicName.length() >= publicFileMinLength) {
                    // The same rule holds as for private files: publicFileMinLength must exceed
                    // publicNameStart plus publicSuffixLength, or an empty or negative-length
                    // substring aborts the load.
                    publicName = publicName.substring(publicNameStart, publicName.length() - publicSuffixLength);
                    // Files in publicFolder are built as PrivateChannel with the proxy flag from
                    // publicFileProxyChannel, and duplicates are checked with publicLookupProxy.
                    if (!linkedString37(publicSkippedNameIndex, publicSkippedNameSeed ^ publicSkippedNameSeedMask).equalsIgnoreCase(publicName) && !getPrivateChannelByName(publicName, publicLookupProxy != 0).isPresent()) {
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
    private void storeValues(LineReader2 fileStore, String category, String... data) {
        // An odd-length data array is rejected before anything is stored, so no half-written pair
        // reaches the store. Empty data passes and stores nothing.
        if (data.length % pairSize != 0) throw new IllegalArgumentException(linkedString38(oddValuesMessageIndex & oddValuesMessageIndexMask, oddValuesMessageSeed));
        String prefix = linkedString39(storeKeyPrefixIndex, storeKeyPrefixSeed ^ storeKeyPrefixSeedMask);
        // The loop advances index twice per pair, once here and once inside the body, so
        // firstDataIndex must be even. An odd start with an even length reads one element past the
        // end. For example, {"a","1","b","2"} from 0 stores key "a" as "1" and key "b" as "2".
        for (int index = firstDataIndex; index < data.length; index++) {
            String key = data[index];
            String value = data[++index];
            fileStore.set(prefix + category + linkedString40(storeKeySeparatorIndex, storeKeySeparatorSeed) + key, value);
        }
    }

    /**
     * Reads the channel's file and copies its values onto the given channel; the return value
     * reports whether the file existed. Null channel, null name and empty name are rejected in
     * that order, before the type is checked. Any channel type other than public or private
     * throws.
     */
    public synchronized boolean saveChannel2(Channel channel) {
        if (channel == null) throw new IllegalArgumentException(linkedString41(nullChannelMessageIndex & nullChannelMessageIndexMask, nullChannelMessageSeed));
        String name = channel.getName();
        if (name == null) throw new IllegalArgumentException(linkedString42(nullNameMessageIndex, nullNameMessageSeed ^ nullNameMessageSeedMask));
        if (name.isEmpty()) throw new IllegalArgumentException(linkedString43(emptyNameMessageIndex, emptyNameMessageSeed ^ emptyNameMessageSeedMask));
        if (channel instanceof PublicChannel) {
            PublicChannel publicChannel = (PublicChannel) channel;
            LineReader2 config = new LineReader2(linkedString44(publicConfigPathPrefixIndex & publicConfigPathPrefixIndexMask, publicConfigPathPrefixSeed) + name.toLowerCase(Locale.ROOT) + linkedString45(publicConfigPathSuffixIndex, publicConfigPathSuffixSeed ^ publicConfigPathSuffixSeedMask), publicConfigFlag != 0);
            if (config.exists()) {
                // A file that exists but fails to reload throws, which stops loadChannels2 for all
                // later channels.
                if (!config.load())
                    throw new IllegalArgumentException(linkedString46(publicReloadErrorPrefixIndex, publicReloadErrorPrefixSeed ^ publicReloadErrorPrefixSeedMask) + name + linkedString47(publicReloadErrorSuffixIndex, publicReloadErrorSuffixSeed ^ publicReloadErrorSuffixSeedMask));
                // The new name is applied only when non-empty. The file path was already built
                // from the old name, so a renamed channel is still read from the same file.
                String newName = config.getString(linkedString48(publicNamePathIndex, publicNamePathSeed ^ publicNamePathSeedMask));
                if (newName != null && !newName.isEmpty())
                    publicChannel.setName(newName);

                // A list of commands takes precedence once the check key exists. The single
                // command key is read only without it, and a missing single command leaves the
                // current one.
                if (config.containsKey(linkedString49(publicCommandsCheckPathIndex, publicCommandsCheckPathSeed ^ publicCommandsCheckPathSeedMask))) {
                    publicChannel.setCommands(((List<String>) config.getStringList(linkedString50(publicCommandsPathIndex, publicCommandsPathSeed ^ publicCommandsPathSeedMask))).toArray(new String[0]));
                } else {
                    String savedCommand = config.getString(linkedString51(publicCommandPathIndex, publicCommandPathSeed ^ publicCommandPathSeedMask));
                    if (savedCommand != null) publicChannel.setCommands(new String[]{savedCommand});
                }
                String newPermission = config.getString(linkedString52(publicPermissionPathIndex, publicPermissionPathSeed));
                // An empty permission string from the file is applied here. Private channels
                // ignore an empty one.
                if (newPermission != null)
                    publicChannel.setPermission(newPermission);
                publicChannel.setDistance(config.getDoubleOrDefault(linkedString53(publicDistancePathIndex, publicDistancePathSeed ^ publicDistancePathSeedMask), publicChannel.getDistance()));
                publicChannel.setDelayMessage(config.getDoubleOrDefault(linkedString54(publicDelayPathIndex & publicDelayPathIndexMask, publicDelayPathSeed), publicChannel.getDelayMessage()));
                publicChannel.setLoggable(config.getBooleanOrDefault(linkedString55(publicLoggablePathIndex, publicLoggablePathSeed ^ publicLoggablePathSeedMask), publicChannel.isLoggable()));
                publicChannel.setMentionable(config.getBooleanOrDefault(linkedString56(publicMentionablePathIndex, publicMentionablePathSeed ^ publicMentionablePathSeedMask), publicChannel.isMentionable()));
                // The fallback key is read first and becomes the default for the primary key. The
                // primary key wins when present, then the fallback, then the channel's current
                // value.
                publicChannel.setHighlight(config.getBooleanOrDefault(linkedString57(publicHighlightPathIndex, publicHighlightPathSeed ^ publicHighlightPathSeedMask), config.getBooleanOrDefault(linkedString58(publicHighlightFallbackPathIndex, publicHighlightFallbackPathSeed ^ publicHighlightFallbackPathSeedMask), publicChannel.isHighlight())));
                publicChannel.setPreventCapslock(config.getBooleanOrDefault(linkedString59(publicCapslockPathIndex, publicCapslockPathSeed), publicChannel.isPreventCapslock()));
                String newFormat = config.getString(linkedString60(publicFormatPathIndex, publicFormatPathSeed));
                if (newFormat != null)
                    publicChannel.setFormat(newFormat);
                String newSpyFormat = config.getString(linkedString61(publicSpyFormatPathIndex, publicSpyFormatPathSeed));
                if (newSpyFormat != null)
                    publicChannel.setSpyFormat(newSpyFormat);
                publicChannel.setMinBalance(config.getDoubleOrDefault(linkedString62(publicMinBalancePathIndex, publicMinBalancePathSeed ^ publicMinBalancePathSeedMask), publicChannel.getMinBalance()));
                publicChannel.setMessageCost(config.getDoubleOrDefault(linkedString63(publicMessageCostPathIndex & publicMessageCostPathIndexMask, publicMessageCostPathSeed), publicChannel.getMessageCost()));
                publicChannel.setShowMessageCost(config.getBooleanOrDefault(linkedString64(publicShowCostPathIndex, publicShowCostPathSeed), publicChannel.isShowMessageCost()));
                boolean proxyChannel = config.getBooleanOrDefault(linkedString65(publicProxyPathIndex, publicProxyPathSeed), publicChannel.isProxyChannel());
                publicChannel.setProxyChannel(proxyChannel);
                // toArray returns an array of length max(list size, publicServersArraySize). A
                // list of 2 with a size of 0 gives exactly 2 entries. A larger size leaves
                // trailing null slots.
                publicChannel.setProxyServers(((List<String>) config.getStringList(site66(publicProxyServersPathIndex, publicProxyServersPathSeed))).toArray(new String[publicServersArraySize]));
                // This runs after every value has been read, so the channel passed to saveChannel
                // already carries the file's values plus defaults for keys the file lacks.
                if (!config.containsKey(site67(publicRequiredPathIndex & publicRequiredPathIndexMask, publicRequiredPathSeed))) {
                    saveChannel(publicChannel);
                }

                // Applied last, after any saveChannel, with the proxy flag as read from the file
                // rather than the channel's earlier value.
                ChannelRegistry.applyChannel(publicChannel, config, proxyChannel);

                return publicLoadedResult != 0;
            } else return missingPublicConfigResult != 0;
        } else if (channel instanceof PrivateChannel) {
            PrivateChannel privateChannel = (PrivateChannel) channel;
            LineReader2 config = new LineReader2(site68(privateConfigPathPrefixIndex, privateConfigPathPrefixSeed)
                    + (privateChannel.isProxyChannel() ? site69(proxyPathPartIndex, proxyPathPartSeed ^ proxyPathPartSeedMask) : site70(privatePathPartIndex, privatePathPartSeed)) + site71(privateConfigSeparatorIndex, privateConfigSeparatorSeed ^ privateConfigSeparatorSeedMask) + name.toLowerCase() + site72(privateConfigPathSuffixIndex & privateConfigPathSuffixIndexMask, privateConfigPathSuffixSeed), privateConfigFlag != 0);
            if (config.exists()) {
                // As with public channels, a failed reload throws and stops any surrounding load.
                if (!config.load())
                    throw new IllegalArgumentException(site73(privateReloadErrorPrefixIndex & privateReloadErrorPrefixIndexMask, privateReloadErrorPrefixSeed) + name + site74(privateReloadErrorSuffixIndex, privateReloadErrorSuffixSeed));
                // Same as public channels: only a non-empty name replaces the channel name, and
                // the path stays tied to the old name.
                String newName = config.getString(site75(privateNamePathIndex, privateNamePathSeed ^ privateNamePathSeedMask));
                if (newName != null && !newName.isEmpty()) privateChannel.setName(newName);
                String newPermission = config.getString(site76(privatePermissionPathIndex, privatePermissionPathSeed));
                // Unlike public channels, an empty permission in the file is ignored and the
                // current one kept.
                if (newPermission != null && !newPermission.isEmpty()) privateChannel.setPermission(newPermission);
                privateChannel.setDelayMessage(config.getDoubleOrDefault(site77(privateDelayPathIndex, privateDelayPathSeed), privateChannel.getDelayMessage()));
                privateChannel.setLoggable(config.getBooleanOrDefault(site78(privateLoggablePathIndex, privateLoggablePathSeed ^ privateLoggablePathSeedMask), privateChannel.isLoggable()));
                privateChannel.setPreventCapslock(config.getBooleanOrDefault(site79(privateCapslockPathIndex, privateCapslockPathSeed), privateChannel.isPreventCapslock()));
                String newFormat = config.getString(site80(privateSenderFormatPathIndex, privateSenderFormatPathSeed ^ privateSenderFormatPathSeedMask));
                if (newFormat != null) privateChannel.setSenderFormat(newFormat);
                newFormat = config.getString(site81(privateTargetFormatPathIndex, privateTargetFormatPathSeed ^ privateTargetFormatPathSeedMask));
                if (newFormat != null) privateChannel.setTargetFormat(newFormat);
                newFormat = config.getString(site82(privateSpyFormatPathIndex, privateSpyFormatPathSeed));
                if (newFormat != null) privateChannel.setSpyFormat(newFormat);
                privateChannel.setMinBalance(config.getDoubleOrDefault(site83(privateMinBalancePathIndex, privateMinBalancePathSeed), privateChannel.getMinBalance()));
                privateChannel.setMessageCost(config.getDoubleOrDefault(site84(privateMessageCostPathIndex, privateMessageCostPathSeed ^ privateMessageCostPathSeedMask), privateChannel.getMessageCost()));

                if (privateChannel.isProxyChannel()) {
                    // Same toArray sizing as for public channels. Servers are read only for proxy
                    // channels, while public channels always read them.
                    privateChannel.setProxyServers(((List<String>) config.getStringList(site85(privateProxyServersPathIndex & privateProxyServersPathIndexMask, privateProxyServersPathSeed))).toArray(new String[privateServersArraySize]));
                }

                if (!config.containsKey(site86(privateRequiredPathIndex & privateRequiredPathIndexMask, privateRequiredPathSeed))) {
                    saveChannel(privateChannel);
                }

                // Uses the channel's own proxy flag, which this method never changes for private
                // channels.
                ChannelRegistry.applyChannel(privateChannel, config, privateChannel.isProxyChannel());

                return privateLoadedResult != 0;
            } else return missingPrivateConfigResult != 0;
        } else throw new IllegalArgumentException(site87(unsupportedChannelPrefixIndex, unsupportedChannelPrefixSeed ^ unsupportedChannelPrefixSeedMask) + channel.getClass().getCanonicalName() + site88(unsupportedChannelSeparatorIndex, unsupportedChannelSeparatorSeed ^ unsupportedChannelSeparatorSeedMask) + channel);
    }

    private static int commandPrefix;
    private static int text112Index;
    private static int text106Index;
    private static long text107KeyA;
    private static long extraTextKey;
    private static long text117KeyB;
    private static long text101KeyA;
    private static int text90Index;
    private static double secondaryMinBalance;
    private static int text113Index;
    private static int text97Index;
    private static long text95KeyA;
    private static long text94Key;
    private static int text109Index;
    private static int publicNoMatchFlag;
    private static int extraTextIndex;
    private static long text107KeyB;
    private static int text102Index;
    private static long text114KeyB;
    private static long text93Key;
    private static int mentionableFlag;
    private static long text103Key;
    private static long text105KeyB;
    private static int secondaryCommandCount;
    private static int text101Index;
    private static int text99Index;
    private static long text96Key;
    private static int text93Index;
    private static String[] decodedStrings;
    private static long text95KeyB;
    private static int text91Index;
    private static long text100KeyA;
    private static String[] dataNames;
    private static int text92Index;
    private static long text116KeyA;
    private static int text99Mask;
    private static int text115Mask;
    private static int noMatchFlag;
    private static long text111KeyB;
    private static long text91KeyB;
    private static long text113Key;
    private static int secondaryCommandSlot;
    private static int highlightFlag;
    private static int text108Mask;
    private static long text117KeyA;
    private static long text91KeyA;
    private static int autoLoadPrivate;
    private static int formatEnd;
    private static int minNameLength;
    private static long text111KeyA;
    private static long text99Key;
    private static long text101KeyB;
    private static long text109KeyA;
    private static long text89KeyB;
    private static long text106Key;
    private static int text110Index;
    private static long text98Key;
    private static int sliceStart;
    private static int autoLoadPublic;
    private static int nameIndex0;
    private static long text105KeyA;
    private static long text102KeyA;
    private static long text102KeyB;
    private static int directIndex;
    private static int text93Mask;
    private static int text98Index;
    private static int text94Index;
    private static long text104KeyB;
    private static long text97KeyA;
    private static int text112Mask;
    private static int text105Index;
    private static double messageCostValue;
    private static int text116Index;
    private static double delayMessageValue;
    private static int secondaryHighlightFlag;
    private static int text104Index;
    private static int text103Index;
    private static long text109KeyB;
    /**
     * Filled in by loadChannels2 and null until it runs.
     */
    private PrivateChannel[] privateChannelArray;
    private static int sliceTail;
    private static int text96Index;
    private static int text89Index;
    private static int commandCount;
    private static long text104KeyA;
    private static long text90KeyB;
    private static int text113Mask;
    private static long text90KeyA;
    private static long text92Key;
    private static int text114Index;
    private static int showCostFlag;
    private static int text100Index;
    private static int text95Index;
    private static int text94Mask;
    private static int proxyIndex;
    private static long text110KeyA;
    private static long text108Key;
    private static long text97KeyB;
    private static int text108Index;
    private static double distanceValue;
    private static double publicDefaultDelayMessage;
    private static long text114KeyA;
    private static int text115Index;
    private static int fileScanStart;
    private static int publicMatchFlag;
    private static int text106Mask;
    private static long text100KeyB;
    private static int text111Index;
    private static int text107Index;
    private static int text117Index;
    private static long text116KeyB;
    private static int formatStart;
    private static long text110KeyB;
    private static int text98Mask;
    private static long text89KeyA;
    private static int formatThreshold;
    private static int privateMatchFlag;
    private static long text115Key;
    private static long text112Key;

    public synchronized Optional<PublicChannel> getChannelByNameAndCommand(String s) {
        if (s == null) {
            throw new IllegalArgumentException(site89(text89Index, text89KeyA ^ text89KeyB));
        }
        return publicChannels.stream().filter(channel -> {
            String command = channel.getCommand();
            return command != null && ((char) commandPrefix + command).equalsIgnoreCase(s) || channel.getName().equalsIgnoreCase(s) ? (publicMatchFlag & 1) != 0 : (publicNoMatchFlag & 1) != 0;
        }).findFirst();
    }

    private synchronized void loadChannels(File file) {
        String s = plugin.getMessages().getString(site90(text90Index, text90KeyA ^ text90KeyB));
        PublicChannel channel;
        if (s == null || s.isEmpty()) {
            channel = null;
        } else {
            String s1 = s.length() > formatThreshold ? s.substring(formatStart, formatEnd) : s;
            PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(s);
            String[] ss = new String[commandCount];
            ss[nameIndex0] = s1;
            channel = builder.commands(ss).format(site92(text92Index, text92Key)).permission(site91(text91Index, text91KeyA ^ text91KeyB) + s.toLowerCase())
                    .distance(distanceValue).delayMessage(publicDefaultDelayMessage).highlight(highlightFlag != 0).build();
            if (!new File(file, s + site93(text93Index & text93Mask, text93Key)).exists()) {
                if (!new File(file, site94(text94Index & text94Mask, text94Key)).exists()) {
                    PublicChannel.PublicChannelBuilder builder1 = PublicChannel.builder().name(site95(text95Index, text95KeyA ^ text95KeyB));
                    String[] ss1 = new String[secondaryCommandCount];
                    ss1[secondaryCommandSlot] = site96(text96Index, text96Key);
                    PublicChannel channel1 = builder1.commands(ss1).format(site99(text99Index & text99Mask, text99Key)).spyFormat(site98(text98Index & text98Mask, text98Key)).permission(site97(text97Index, text97KeyA ^ text97KeyB)).distance(0.0).minBalance(secondaryMinBalance).messageCost(messageCostValue).delayMessage(delayMessageValue).showMessageCost(showCostFlag != 0).mentionable(mentionableFlag != 0).highlight(secondaryHighlightFlag != 0).build();
                    saveChannel(channel1);
                    addChannel(channel1);
                }
                saveChannel(channel);
            } else {
                saveChannel2(channel);
            }
            addChannel(channel);
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (int index = fileScanStart; index < files.length; index++) {
                File file1 = files[index];
                if (!file1.isDirectory()) {
                    String name = file1.getName();
                    if (name.endsWith(site100(text100Index, text100KeyA ^ text100KeyB)) && name.length() >= minNameLength) {
                        String s1 = name.substring(sliceStart, name.length() - sliceTail);
                        if (!getChannelByName(s1).isPresent()) {
                            PublicChannel channel1 = PublicChannel.builder().name(s1).build();
                            saveChannel2(channel1);
                            addChannel(channel1);
                        }
                    }
                }
            }
        }
        Map map = new HashMap<>();
        ChannelRegistry.getChannelAssignments().forEach((s2, s3) -> map.put(s2, !s3.isEmpty() ? channel : null));
        for (PublicChannel channel1 : this.publicChannels) {
            saveChannel2(channel1);
            ChannelRegistry.getAssignmentsFor(channel1.getName()).forEach(s2 -> map.put(s2, channel1));
            ChatLCBridge.getInstance().wrapAndSetChannel(channel1);
        }
        if (channel != null) {
            map.put(site101(text101Index, text101KeyA ^ text101KeyB), channel);
            ChatLCBridge.getInstance().wrapAndSetDefaultChannel(channel);
        }
        ChannelRegistry.setChannelAssignments(map);
    }

    public Set<PublicChannel> getPublicChannels() {
        return publicChannels;
    }

    // Links a call site to the static string lookup of this class.
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelSaver.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatStringDecoderH.decode("", (byte) 5, 69), ChannelSaver.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.decode("", (byte) 5, 70) + s + Base64Decoder.decode("", (byte) 5, 69) + type.toString(), e);
        }
    }

    public synchronized void addChannel(Channel channel) {
        if (channel == null) {
            throw new IllegalArgumentException(site102(text102Index, text102KeyA ^ text102KeyB));
        }
        if (channel instanceof PublicChannel) {
            PublicChannel channel1 = (PublicChannel) channel;
            if (!getChannelByName(channel1.getName()).isPresent()) {
                publicChannels.add(channel1);
                ChannelCommand.dispatch(plugin, channel1);
            }
        } else {
            if (!(channel instanceof PrivateChannel)) {
                throw new IllegalArgumentException(stringFromSlot104(text103Index, text103Key) + channel.getClass().getCanonicalName() + stringFromSlot105(text104Index, text104KeyA ^ text104KeyB) + channel);
            }
            PrivateChannel channel1 = (PrivateChannel) channel;
            if (!getPrivateChannelByName(channel1.getName(), channel1.isProxyChannel()).isPresent()) {
                privateChannels.add(channel1);
            }
        }
    }

    public synchronized boolean deleteChannel(Channel channel) {
        if (channel == null) {
            throw new IllegalArgumentException(stringFromSlot106(text105Index, text105KeyA ^ text105KeyB));
        }
        String name = channel.getName();
        if (name == null) {
            throw new IllegalArgumentException(stringFromSlot107(text106Index & text106Mask, text106Key));
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException(stringFromSlot108(text107Index, text107KeyA ^ text107KeyB));
        }
        if (channel instanceof PublicChannel) {
            LineReader2 store = new LineReader2(stringFromSlot109(text108Index & text108Mask, text108Key) + name.toLowerCase() + stringFromSlot110(text109Index, text109KeyA ^ text109KeyB), autoLoadPublic != 0);
            boolean removed = store.exists();
            store.delete();
            return removed;
        }
        if (channel instanceof PrivateChannel) {
            PrivateChannel channel1 = (PrivateChannel) channel;
            LineReader2 store = new LineReader2(stringFromSlot111(text110Index, text110KeyA ^ text110KeyB) + (channel1.isProxyChannel() ? stringFromSlot112(text111Index, text111KeyA ^ text111KeyB) : stringFromSlot113(text112Index & text112Mask, text112Key))
                    + stringFromSlot114(text113Index & text113Mask, text113Key) + name.toLowerCase() + stringFromSlot115(text114Index, text114KeyA ^ text114KeyB), autoLoadPrivate != 0);
            boolean removed = store.exists();
            store.delete();
            return removed;
        }
        throw new IllegalArgumentException(stringFromSlot116(text115Index & text115Mask, text115Key) + channel.getClass().getCanonicalName() + stringFromSlot117(text116Index, text116KeyA ^ text116KeyB) + channel);
    }

    public synchronized Optional<PrivateChannel> getPrivateChannelByName(String s, boolean z) {
        if (s == null) {
            throw new IllegalArgumentException(stringFromSlot118(text117Index, text117KeyA ^ text117KeyB));
        }
        return privateChannels.stream().filter(channel -> (z && channel.isProxyChannel() || !z && !channel.isProxyChannel()) && channel.getName().equalsIgnoreCase(s) ? (privateMatchFlag & 1) != 0 : (noMatchFlag & 1) != 0).findFirst();
    }

    /**
     * Called last in the static block, once both tables exist, to fill the encrypted table
     * (dataNames) as the initStrings of the sibling classes do. No folder holds this class's
     * table data or its initStrings, so nothing is filled here: a(int, long) stops at run time
     * at the hidden strings, like every other string of this class.
     */
    private static void initStrings() {
    }

    // Decrypts the stored string at the given index once and caches it.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = l ^ 0x16L ^ 0xb58a28a08fd725c9L;
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder17.decode("", (byte) 63, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                keyBytes[i1] = (byte) (int) (key << i1 * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(dataNames[i])), StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    public synchronized PrivateChannel getChannel(ChatUser connection, boolean z) {
        for (PrivateChannel channel : privateChannels) {
            boolean proxyChannel = channel.isProxyChannel();
            if (proxyChannel && !z || !proxyChannel && z) {
                continue;
            }
            String permission = channel.getPermission();
            if (!(permission == null || connection.hasPermission(permission))) {
                continue;
            }
            return channel;
        }
        return privateChannelArray[z ? proxyIndex : directIndex];
    }


    /**
     * These static fields are shared by every ChannelSaver. Each call in saveChannel reads its own
     * salt, its seed and, where used, its mask from this list. Sizes and indexes decide how each
     * default section's array is laid out.
     */
    private static long publicSection2Item1SeedMask;
    private static int privateSection7Item3Salt;
    private static long localPathPartSeed;
    private static int localRemovedEntrySalt;
    private static long localRemovedEntrySeed;
    private static int nullChannelMessageSaltMask;
    private static int nullNameMessageSalt;
    private static long privateCapslockEntrySeed;
    private static int privateDefaultsMarkerSalt;
    private static int privateDefaultsMarkerSaltMask;
    private static long privateDefaultsMarkerSeed;
    private static long privateDelayEntrySeed;
    private static long privateLoggableEntrySeed;
    private static int privateMessageCostEntrySalt;
    private static long privateMessageCostEntrySeed;
    private static long privateMessageCostEntrySeedMask;
    private static int privateMinBalanceEntrySalt;
    private static long privateMinBalanceEntrySeedMask;
    private static int privateNameEntrySalt;
    private static long privateNameEntrySeed;
    private static long privateNameEntrySeedMask;
    private static int privatePathInfixSalt;
    private static long privatePathInfixSeed;
    private static int privatePathPrefixSalt;
    private static long privatePathPrefixSeedMask;
    private static int privatePermissionEntrySalt;
    private static long privateProxyServersEntrySeed;
    private static int privateSection1Item1Index;
    private static int privateSection1Item1Salt;
    private static int privateSection1Item2Index;
    private static int privateSection1Item2Salt;
    private static int privateSection1Item3Index;
    private static int privateSection1Item4Index;
    private static int privateSection1Item4Salt;
    private static int privateSection1Salt;
    private static long privateSection1Seed;
    private static long privateSection1SeedMask;
    private static int privateSection1Size;
    private static int privateSection2Item1Index;
    private static int privateSection2Item1Salt;
    private static long privateSection2Item1Seed;
    private static long privateSection2Item2SeedMask;
    private static int privateSection2Item3Index;
    private static long privateSection2Item3Seed;
    private static long privateSection2Item3SeedMask;
    private static long privateSection2Item4Seed;
    private static long privateSection2Seed;
    private static int privateSection2Size;
    private static int privateSection3Item1Index;
    private static long privateSection3Item1Seed;
    private static int privateSection3Item2Index;
    private static int privateSection3Item2SaltMask;
    private static int privateSection3Item3Index;
    private static long privateSection3Item3Seed;
    private static long privateSection3Item3SeedMask;
    private static int privateSection3Item4Index;
    private static long privateSection3Item4Seed;
    private static long privateSection3Item4SeedMask;
    private static long privateSection3Seed;
    private static int privateSection3Size;
    private static int privateSection4Item1Salt;
    private static long privateSection4Item1Seed;
    private static int privateSection4Item2Index;
    private static int privateSection4Item2Salt;
    private static long privateSection4Item2Seed;
    private static int privateSection4Item3Index;
    private static int privateSection4Item3SaltMask;
    private static int privateSection4Item4Salt;
    private static long privateSection4Item4Seed;
    private static long privateSection4Item4SeedMask;
    private static long privateSection4Seed;
    private static int privateSection5Item1Salt;
    private static long privateSection5Item1Seed;
    private static int privateSection5Item2Index;
    private static int privateSection5Item2Salt;
    private static long privateSection5Item2Seed;
    private static int privateSection5Item3Index;
    private static int privateSection5Item4SaltMask;
    private static long privateSection5SeedMask;
    private static int privateSection5Size;
    private static int privateSection6Item1Index;
    private static int privateSection6Item1Salt;
    private static long privateSection6Item1Seed;
    private static int privateSection6Item2Index;
    private static int privateSection6Item2Salt;
    private static long privateSection6Item2SeedMask;
    private static long privateSection6Item3SeedMask;
    private static int privateSection6Item4Salt;
    private static long privateSection6SeedMask;
    private static int privateSection6Size;
    private static int privateSection7Item1Salt;
    private static int privateSection7Item2Index;
    private static int privateSection7Item4Salt;
    private static long privateSection7Item4Seed;
    private static long privateSection7Item5Seed;
    private static int privateSection7Item6Salt;
    private static long privateSection7Item6Seed;
    private static int privateSection7Item7Index;
    private static int privateSection7Item7Salt;
    private static long privateSection7Item7SeedMask;
    private static int privateSection7Item8SaltMask;
    private static long privateSection7Item8Seed;
    private static long privateSection7Seed;
    private static int privateSenderFormatEntrySalt;
    private static int privateSpyFormatEntrySalt;
    private static long privateSpyFormatEntrySeed;
    private static long privateSpyFormatEntrySeedMask;
    private static long privateTargetFormatEntrySeed;
    private static int proxyPathPartSalt;
    private static int proxyRemovedEntrySalt;
    private static long proxyRemovedEntrySeed;
    private static int publicCapslockEntrySalt;
    private static long publicCommandsEntrySeed;
    private static int publicDefaultsMarkerSalt;
    private static long publicDefaultsMarkerSeed;
    private static int publicDelayEntrySalt;
    private static long publicDelayEntrySeed;
    private static int publicFormatEntrySalt;
    private static int publicHighlightEntrySalt;
    private static long publicHighlightEntrySeed;
    private static long publicHighlightEntrySeedMask;
    private static long publicLoggableEntrySeed;
    private static long publicLoggableEntrySeedMask;
    private static long publicMentionableEntrySeed;
    private static long publicMentionableEntrySeedMask;
    private static int publicMessageCostEntrySalt;
    private static long publicMessageCostEntrySeed;
    private static int publicMinBalanceEntrySalt;
    private static long publicNameEntrySeedMask;
    private static long publicPathPrefixSeedMask;
    private static int publicPathSuffixSalt;
    private static long publicPathSuffixSeed;
    private static int publicPermissionEntrySalt;
    private static int publicPermissionEntrySaltMask;
    private static int publicProxyEntrySalt;
    private static int publicProxyEntrySaltMask;
    private static long publicProxyEntrySeed;
    private static int publicRemovedEntrySalt;
    private static int publicSection10Item1Salt;
    private static long publicSection10Item1Seed;
    private static int publicSection10Item2Index;
    private static long publicSection10Item2SeedMask;
    private static int publicSection10Item3Index;
    private static int publicSection10Item3SaltMask;
    private static int publicSection10Item4Salt;
    private static int publicSection10Item4SaltMask;
    private static long publicSection10Item4Seed;
    private static long publicSection10SeedMask;
    private static int publicSection10Size;
    private static int publicSection11Item1Salt;
    private static long publicSection11Item1Seed;
    private static int publicSection11Item2Salt;
    private static int publicSection11Item3Index;
    private static long publicSection11Item3Seed;
    private static int publicSection11Item4Index;
    private static long publicSection11Item4Seed;
    private static int publicSection11Item5Index;
    private static int publicSection11Item5SaltMask;
    private static long publicSection11Item6Seed;
    private static long publicSection11Item6SeedMask;
    private static int publicSection11Item7Salt;
    private static long publicSection11Item7Seed;
    private static int publicSection11Item8SaltMask;
    private static long publicSection11Seed;
    private static int publicSection12Item1Index;
    private static int publicSection12Item1Salt;
    private static long publicSection12Item1Seed;
    private static int publicSection12Item2SaltMask;
    private static int publicSection12Item3Index;
    private static int publicSection12Item4Index;
    private static int publicSection12Item4Salt;
    private static long publicSection12Item4Seed;
    private static long publicSection12Item4SeedMask;
    private static int publicSection12Item5Salt;
    private static int publicSection12Item5SaltMask;
    private static long publicSection12Item5Seed;
    private static int publicSection12Item6Salt;
    private static long publicSection12Item6Seed;
    private static int publicSection1Item1Salt;
    private static int publicSection1Item1SaltMask;
    private static long publicSection1Item1Seed;
    private static int publicSection1Item2Index;
    private static int publicSection1Item2Salt;
    private static int publicSection1Item2SaltMask;
    private static int publicSection1Item3Index;
    private static int publicSection1Item3Salt;
    private static long publicSection1Item3Seed;
    private static int publicSection1Item4Index;
    private static int publicSection1Item4Salt;
    private static int publicSection1Salt;
    private static long publicSection1SeedMask;
    private static long publicSection2Item1Seed;
    private static int publicSection2Item2Index;
    private static long publicSection2Item2Seed;
    private static int publicSection2Item3Salt;
    private static int publicSection2Item4Index;
    private static long publicSection2Item4Seed;
    private static long publicSection2Item4SeedMask;
    private static long publicSection2Seed;
    private static int publicSection2Size;
    private static int publicSection3Item1Index;
    private static int publicSection3Item1SaltMask;
    private static long publicSection3Item2Seed;
    private static int publicSection3Item3Index;
    private static int publicSection3Item3Salt;
    private static long publicSection3Item3Seed;
    private static long publicSection3Item3SeedMask;
    private static int publicSection3Salt;
    private static long publicSection3Seed;
    private static int publicSection4Item1Salt;
    private static long publicSection4Item1Seed;
    private static long publicSection4Item2SeedMask;
    private static int publicSection4Item3Index;
    private static int publicSection4Item3Salt;
    private static int publicSection4Item4Index;
    private static long publicSection4Item4Seed;
    private static int publicSection4Salt;
    private static int publicSection4SaltMask;
    private static long publicSection4Seed;
    private static int publicSection4Size;
    private static int publicSection5Item1SaltMask;
    private static int publicSection5Item2Index;
    private static int publicSection5Item2Salt;
    private static long publicSection5Item2Seed;
    private static long publicSection5Item2SeedMask;
    private static int publicSection5Item3Salt;
    private static long publicSection5Item3Seed;
    private static int publicSection5Item4Index;
    private static int publicSection5Item4Salt;
    private static long publicSection5Item4SeedMask;
    private static int publicSection5SaltMask;
    private static int publicSection6Item1Index;
    private static int publicSection6Item2Index;
    private static int publicSection6Item2Salt;
    private static long publicSection6Item2Seed;
    private static long publicSection6Item2SeedMask;
    private static long publicSection6Item3Seed;
    private static int publicSection6Item4Index;
    private static int publicSection6Item4Salt;
    private static int publicSection6Salt;
    private static long publicSection6Seed;
    private static long publicSection6SeedMask;
    private static int publicSection6Size;
    private static int publicSection7Item1Salt;
    private static long publicSection7Item1SeedMask;
    private static int publicSection7Item2Salt;
    private static int publicSection7Item3Index;
    private static int publicSection7Item3Salt;
    private static long publicSection7Item3Seed;
    private static long publicSection7Item3SeedMask;
    private static long publicSection7Item4Seed;
    private static int publicSection7SaltMask;
    private static int publicSection7Size;
    private static int publicSection8Item1Index;
    private static int publicSection8Item1Salt;
    private static long publicSection8Item1Seed;
    private static long publicSection8Item1SeedMask;
    private static int publicSection8Item3Index;
    private static long publicSection8Item3Seed;
    private static long publicSection8Item4SeedMask;
    private static int publicSection8Salt;
    private static long publicSection8SeedMask;
    private static int publicSection9Item2Index;
    private static long publicSection9Item2Seed;
    private static int publicSection9Item3Salt;
    private static int publicSection9Item4Index;
    private static int publicSection9Item4SaltMask;
    private static long publicSection9Item4Seed;
    private static int publicSection9Salt;
    private static long publicSection9Seed;
    private static long publicSection9SeedMask;
    private static int publicSection9Size;
    private static int publicShowCostEntrySalt;
    private static long publicShowCostEntrySeed;
    private static long publicShowCostEntrySeedMask;
    private static int publicSpyFormatEntrySalt;
    private static long unsupportedTypeMessageSeed;
    private static long unsupportedTypeSeparatorSeed;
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
            throw new IllegalArgumentException(stringFromSlot119(nullChannelMessageSalt & nullChannelMessageSaltMask, nullChannelMessageSeed));
        }
        String channelName = channel.getName();
        // Null is checked before isEmpty() so that a missing name raises IllegalArgumentException
        // rather than NullPointerException.
        if (channelName == null) {
            throw new IllegalArgumentException(stringFromSlot120(nullNameMessageSalt, nullNameMessageSeed ^ nullNameMessageSeedMask));
        }
        if (channelName.isEmpty()) {
            throw new IllegalArgumentException(stringFromSlot121(emptyNameMessageSalt, emptyNameMessageSeed ^ emptyNameMessageSeedMask));
        }

        if (channel instanceof PublicChannel) {
            PublicChannel publicChannel = (PublicChannel) channel;
            // The file name uses the lowercased channel name, while the name entry keeps the
            // original case. So "Global" and "global" share one file, and the later save
            // overwrites the earlier values. toLowerCase() follows the JVM default locale, so the
            // same name can map to a different file under another default locale.
            LineReader2 chatFile = new LineReader2(stringFromSlot122(publicPathPrefixSalt, publicPathPrefixSeed ^ publicPathPrefixSeedMask)
                    + channelName.toLowerCase() + stringFromSlot123(publicPathSuffixSalt, publicPathSuffixSeed ^ publicPathSuffixSeedMask));
            // A missing file gets one loadFile() call before any store. The result of that call is
            // discarded; only the final loadFile() decides the return value.
            if (!chatFile.exists()) {
                chatFile.load();
            }

            chatFile.set(stringFromSlot124(publicNameEntrySalt, publicNameEntrySeed ^ publicNameEntrySeedMask), (Object) channelName);
            String[] channelCommands = publicChannel.getCommands();
            // Arrays.asList throws NullPointerException when the array itself is null, so
            // getCommands() must not return null. The list is a fixed-size view over that same
            // array.
            chatFile.set(stringFromSlot125(publicCommandsEntrySalt, publicCommandsEntrySeed ^ publicCommandsEntrySeedMask), (Object) Arrays.asList(channelCommands));
            String permission = publicChannel.getPermission();
            // A null permission falls back to the default prefix followed by the lowercased name.
            // A channel named "Trade" with no permission therefore stores the prefix plus "trade".
            // Any non-null permission is stored unchanged.
            chatFile.set(stringFromSlot126(publicPermissionEntrySalt & publicPermissionEntrySaltMask, publicPermissionEntrySeed),
                    permission == null ? (Object) (stringFromSlot127(defaultPermissionPrefixSalt & defaultPermissionPrefixSaltMask, defaultPermissionPrefixSeed) + channelName.toLowerCase()) : (Object) permission);
            // Numeric values are boxed as Double whatever numeric type the getter returns, because
            // the argument widens to double. Code that reads them back must expect a Double.
            chatFile.set(stringFromSlot128(publicDistanceEntrySalt, publicDistanceEntrySeed ^ publicDistanceEntrySeedMask), Double.valueOf(publicChannel.getDistance()));
            chatFile.set(stringFromSlot129(publicDelayEntrySalt, publicDelayEntrySeed ^ publicDelayEntrySeedMask), Double.valueOf(publicChannel.getDelayMessage()));
            // Flags are stored boxed as Boolean, one entry per flag, in a fixed order ahead of the
            // format and cost entries.
            chatFile.set(stringFromSlot130(publicLoggableEntrySalt, publicLoggableEntrySeed ^ publicLoggableEntrySeedMask), Boolean.valueOf(publicChannel.isLoggable()));
            chatFile.set(stringFromSlot131(publicMentionableEntrySalt, publicMentionableEntrySeed ^ publicMentionableEntrySeedMask), Boolean.valueOf(publicChannel.isMentionable()));
            chatFile.set(stringFromSlot132(publicHighlightEntrySalt, publicHighlightEntrySeed ^ publicHighlightEntrySeedMask), Boolean.valueOf(publicChannel.isHighlight()));
            chatFile.set(stringFromSlot133(publicCapslockEntrySalt, publicCapslockEntrySeed), Boolean.valueOf(publicChannel.isPreventCapslock()));
            chatFile.set(stringFromSlot134(publicFormatEntrySalt, publicFormatEntrySeed), (Object) publicChannel.getFormat());
            chatFile.set(stringFromSlot135(publicSpyFormatEntrySalt, publicSpyFormatEntrySeed ^ publicSpyFormatEntrySeedMask), (Object) publicChannel.getSpyFormat());
            chatFile.set(stringFromSlot136(publicMinBalanceEntrySalt & publicMinBalanceEntrySaltMask, publicMinBalanceEntrySeed), Double.valueOf(publicChannel.getMinBalance()));
            chatFile.set(stringFromSlot137(publicMessageCostEntrySalt, publicMessageCostEntrySeed), Double.valueOf(publicChannel.getMessageCost()));
            chatFile.set(stringFromSlot138(publicShowCostEntrySalt, publicShowCostEntrySeed ^ publicShowCostEntrySeedMask), Boolean.valueOf(publicChannel.isShowMessageCost()));
            chatFile.set(stringFromSlot139(publicProxyEntrySalt & publicProxyEntrySaltMask, publicProxyEntrySeed), Boolean.valueOf(publicChannel.isProxyChannel()));
            // Same rule as the commands list: a null array from getProxyServers() makes
            // Arrays.asList throw NullPointerException before this entry is stored.
            chatFile.set(stringFromSlot140(publicProxyServersEntrySalt, publicProxyServersEntrySeed ^ publicProxyServersEntrySeedMask), (Object) Arrays.asList(publicChannel.getProxyServers()));

            // This entry is removed on every public save, after all current values have been
            // stored.
            chatFile.remove(decodeString140(publicRemovedEntrySalt, publicRemovedEntrySeed));

            // default sections are written only while their marker entry is missing
            if (!chatFile.containsKey(decodeString141(publicDefaultsMarkerSalt, publicDefaultsMarkerSeed ^ publicDefaultsMarkerSeedMask))) {
                // All twelve sections are rebuilt and written, in numeric order, on every save
                // that finds the marker entry absent. This happens after the channel values above
                // have been stored.
                String section1 = decodeString142(publicSection1Salt, publicSection1Seed ^ publicSection1SeedMask);
                // Each array gets the length held in its size field and is filled at the slots
                // named by its index fields. An index outside [0, size) throws
                // ArrayIndexOutOfBoundsException. When that happens, the sections before it have
                // already gone to writeEntries and the final loadFile() is skipped. If two indexes
                // are equal, the later item replaces the earlier one. Any slot no index reaches is
                // still null when the array is passed to writeEntries.
                String[] entries1 = new String[publicSection1Size];
                entries1[publicSection1Item1Index] = decodeString143(publicSection1Item1Salt & publicSection1Item1SaltMask, publicSection1Item1Seed);
                entries1[publicSection1Item2Index] = decodeString144(publicSection1Item2Salt & publicSection1Item2SaltMask, publicSection1Item2Seed);
                entries1[publicSection1Item3Index] = decodeString145(publicSection1Item3Salt, publicSection1Item3Seed ^ publicSection1Item3SeedMask);
                entries1[publicSection1Item4Index] = decodeString146(publicSection1Item4Salt, publicSection1Item4Seed ^ publicSection1Item4SeedMask);
                storeValues(chatFile, section1, entries1);
                String section2 = decodeString147(publicSection2Salt, publicSection2Seed ^ publicSection2SeedMask);
                String[] entries2 = new String[publicSection2Size];
                entries2[publicSection2Item1Index] = decodeString148(publicSection2Item1Salt, publicSection2Item1Seed ^ publicSection2Item1SeedMask);
                entries2[publicSection2Item2Index] = decodeString149(publicSection2Item2Salt, publicSection2Item2Seed ^ publicSection2Item2SeedMask);
                entries2[publicSection2Item3Index] = decodeString150(publicSection2Item3Salt & publicSection2Item3SaltMask, publicSection2Item3Seed);
                entries2[publicSection2Item4Index] = decodeString151(publicSection2Item4Salt, publicSection2Item4Seed ^ publicSection2Item4SeedMask);
                storeValues(chatFile, section2, entries2);
                String section3 = decodeString152(publicSection3Salt & publicSection3SaltMask, publicSection3Seed);
                String[] entries3 = new String[publicSection3Size];
                entries3[publicSection3Item1Index] = decodeString153(publicSection3Item1Salt & publicSection3Item1SaltMask, publicSection3Item1Seed);
                entries3[publicSection3Item2Index] = decodeString154(publicSection3Item2Salt, publicSection3Item2Seed);
                entries3[publicSection3Item3Index] = decodeString155(publicSection3Item3Salt, publicSection3Item3Seed ^ publicSection3Item3SeedMask);
                entries3[publicSection3Item4Index] = decodeString156(publicSection3Item4Salt, publicSection3Item4Seed ^ publicSection3Item4SeedMask);
                storeValues(chatFile, section3, entries3);
                String section4 = decodeString157(publicSection4Salt & publicSection4SaltMask, publicSection4Seed);
                String[] entries4 = new String[publicSection4Size];
                entries4[publicSection4Item1Index] = decodeString158(publicSection4Item1Salt, publicSection4Item1Seed);
                entries4[publicSection4Item2Index] = decodeString159(publicSection4Item2Salt, publicSection4Item2Seed ^ publicSection4Item2SeedMask);
                entries4[publicSection4Item3Index] = decodeString160(publicSection4Item3Salt & publicSection4Item3SaltMask, publicSection4Item3Seed);
                entries4[publicSection4Item4Index] = decodeString161(publicSection4Item4Salt, publicSection4Item4Seed);
                storeValues(chatFile, section4, entries4);
                String section5 = decodeString162(publicSection5Salt & publicSection5SaltMask, publicSection5Seed);
                String[] entries5 = new String[publicSection5Size];
                entries5[publicSection5Item1Index] = decodeString163(publicSection5Item1Salt & publicSection5Item1SaltMask, publicSection5Item1Seed);
                entries5[publicSection5Item2Index] = decodeString164(publicSection5Item2Salt, publicSection5Item2Seed ^ publicSection5Item2SeedMask);
                entries5[publicSection5Item3Index] = decodeString165(publicSection5Item3Salt, publicSection5Item3Seed ^ publicSection5Item3SeedMask);
                entries5[publicSection5Item4Index] = decodeString166(publicSection5Item4Salt, publicSection5Item4Seed ^ publicSection5Item4SeedMask);
                storeValues(chatFile, section5, entries5);
                String section6 = decodeString167(publicSection6Salt, publicSection6Seed ^ publicSection6SeedMask);
                String[] entries6 = new String[publicSection6Size];
                entries6[publicSection6Item1Index] = decodeString168(publicSection6Item1Salt, publicSection6Item1Seed ^ publicSection6Item1SeedMask);
                entries6[publicSection6Item2Index] = decodeString169(publicSection6Item2Salt, publicSection6Item2Seed ^ publicSection6Item2SeedMask);
                entries6[publicSection6Item3Index] = decodeString170(publicSection6Item3Salt, publicSection6Item3Seed);
                entries6[publicSection6Item4Index] = decodeString171(publicSection6Item4Salt, publicSection6Item4Seed);
                storeValues(chatFile, section6, entries6);
                String section7 = decodeString172(publicSection7Salt & publicSection7SaltMask, publicSection7Seed);
                String[] entries7 = new String[publicSection7Size];
                entries7[publicSection7Item1Index] = decodeString173(publicSection7Item1Salt, publicSection7Item1Seed ^ publicSection7Item1SeedMask);
                entries7[publicSection7Item2Index] = decodeString174(publicSection7Item2Salt, publicSection7Item2Seed);
                entries7[publicSection7Item3Index] = decodeString175(publicSection7Item3Salt, publicSection7Item3Seed ^ publicSection7Item3SeedMask);
                entries7[publicSection7Item4Index] = decodeString176(publicSection7Item4Salt, publicSection7Item4Seed ^ publicSection7Item4SeedMask);
                storeValues(chatFile, section7, entries7);
                String section8 = stringAt177(publicSection8Salt, publicSection8Seed ^ publicSection8SeedMask);
                String[] entries8 = new String[publicSection8Size];
                entries8[publicSection8Item1Index] = stringAt178(publicSection8Item1Salt, publicSection8Item1Seed ^ publicSection8Item1SeedMask);
                entries8[publicSection8Item2Index] = stringAt179(publicSection8Item2Salt & publicSection8Item2SaltMask, publicSection8Item2Seed);
                entries8[publicSection8Item3Index] = stringAt180(publicSection8Item3Salt, publicSection8Item3Seed ^ publicSection8Item3SeedMask);
                entries8[publicSection8Item4Index] = stringAt181(publicSection8Item4Salt, publicSection8Item4Seed ^ publicSection8Item4SeedMask);
                storeValues(chatFile, section8, entries8);
                String section9 = stringAt182(publicSection9Salt, publicSection9Seed ^ publicSection9SeedMask);
                String[] entries9 = new String[publicSection9Size];
                entries9[publicSection9Item1Index] = stringAt183(publicSection9Item1Salt & publicSection9Item1SaltMask, publicSection9Item1Seed);
                entries9[publicSection9Item2Index] = stringAt184(publicSection9Item2Salt & publicSection9Item2SaltMask, publicSection9Item2Seed);
                entries9[publicSection9Item3Index] = stringAt185(publicSection9Item3Salt & publicSection9Item3SaltMask, publicSection9Item3Seed);
                entries9[publicSection9Item4Index] = stringAt186(publicSection9Item4Salt & publicSection9Item4SaltMask, publicSection9Item4Seed);
                storeValues(chatFile, section9, entries9);
                String section10 = stringAt187(publicSection10Salt, publicSection10Seed ^ publicSection10SeedMask);
                String[] entries10 = new String[publicSection10Size];
                entries10[publicSection10Item1Index] = stringAt188(publicSection10Item1Salt & publicSection10Item1SaltMask, publicSection10Item1Seed);
                entries10[publicSection10Item2Index] = stringAt189(publicSection10Item2Salt, publicSection10Item2Seed ^ publicSection10Item2SeedMask);
                entries10[publicSection10Item3Index] = stringAt190(publicSection10Item3Salt & publicSection10Item3SaltMask, publicSection10Item3Seed);
                entries10[publicSection10Item4Index] = stringAt191(publicSection10Item4Salt & publicSection10Item4SaltMask, publicSection10Item4Seed);
                storeValues(chatFile, section10, entries10);
                String section11 = stringAt192(publicSection11Salt & publicSection11SaltMask, publicSection11Seed);
                // Section 11 fills eight slots, so publicSection11Size must be at least 8 for all
                // eight items to land in distinct slots.
                String[] entries11 = new String[publicSection11Size];
                entries11[publicSection11Item1Index] = stringAt193(publicSection11Item1Salt, publicSection11Item1Seed ^ publicSection11Item1SeedMask);
                entries11[publicSection11Item2Index] = stringAt194(publicSection11Item2Salt & publicSection11Item2SaltMask, publicSection11Item2Seed);
                entries11[publicSection11Item3Index] = stringAt195(publicSection11Item3Salt, publicSection11Item3Seed ^ publicSection11Item3SeedMask);
                entries11[publicSection11Item4Index] = stringAt196(publicSection11Item4Salt, publicSection11Item4Seed);
                entries11[publicSection11Item5Index] = stringAt197(publicSection11Item5Salt & publicSection11Item5SaltMask, publicSection11Item5Seed);
                entries11[publicSection11Item6Index] = stringAt198(publicSection11Item6Salt, publicSection11Item6Seed ^ publicSection11Item6SeedMask);
                entries11[publicSection11Item7Index] = stringAt199(publicSection11Item7Salt, publicSection11Item7Seed ^ publicSection11Item7SeedMask);
                entries11[publicSection11Item8Index] = stringAt200(publicSection11Item8Salt & publicSection11Item8SaltMask, publicSection11Item8Seed);
                storeValues(chatFile, section11, entries11);
                String section12 = stringAt201(publicSection12Salt & publicSection12SaltMask, publicSection12Seed);
                // Section 12 fills six slots; its size field must be at least 6 for the items to
                // stay distinct.
                String[] entries12 = new String[publicSection12Size];
                entries12[publicSection12Item1Index] = stringAt202(publicSection12Item1Salt & publicSection12Item1SaltMask, publicSection12Item1Seed);
                entries12[publicSection12Item2Index] = stringAt203(publicSection12Item2Salt & publicSection12Item2SaltMask, publicSection12Item2Seed);
                entries12[publicSection12Item3Index] = stringAt204(publicSection12Item3Salt & publicSection12Item3SaltMask, publicSection12Item3Seed);
                entries12[publicSection12Item4Index] = stringAt205(publicSection12Item4Salt, publicSection12Item4Seed ^ publicSection12Item4SeedMask);
                entries12[publicSection12Item5Index] = stringAt206(publicSection12Item5Salt & publicSection12Item5SaltMask, publicSection12Item5Seed);
                entries12[publicSection12Item6Index] = stringAt207(publicSection12Item6Salt, publicSection12Item6Seed ^ publicSection12Item6SeedMask);
                storeValues(chatFile, section12, entries12);
            }
            // The returned boolean comes from this second loadFile() call, made after every store,
            // remove and default section above has run.
            return chatFile.load();
        }
        if (channel instanceof PrivateChannel) {
            PrivateChannel privateChannel = (PrivateChannel) channel;
            // The proxy flag chooses one of two path parts. A proxy and a non-proxy private
            // channel with the same name therefore live in separate files. Flipping the flag makes
            // later saves go to the other file, and nothing here touches the file used before.
            LineReader2 chatFile = new LineReader2(stringAt208(privatePathPrefixSalt, privatePathPrefixSeed ^ privatePathPrefixSeedMask)
                    + (privateChannel.isProxyChannel() ? stringAt209(proxyPathPartSalt, proxyPathPartSeed ^ proxyPathPartSeedMask) : stringAt210(localPathPartSalt, localPathPartSeed))
                    + stringAt211(privatePathInfixSalt, privatePathInfixSeed) + channelName.toLowerCase()
                    + stringAt212(privatePathSuffixSalt & privatePathSuffixSaltMask, privatePathSuffixSeed));
            if (!chatFile.exists()) {
                chatFile.load();
            }

            // The name is stored with its original case, while the path above uses the lowercased
            // form.
            chatFile.set(stringAt213(privateNameEntrySalt, privateNameEntrySeed ^ privateNameEntrySeedMask), (Object) channelName);
            // Unlike the public branch, the private permission is stored exactly as returned, with
            // no fallback when it is null.
            chatFile.set(linkedString214(privatePermissionEntrySalt, privatePermissionEntrySeed ^ privatePermissionEntrySeedMask), (Object) privateChannel.getPermission());
            chatFile.set(linkedString215(privateDelayEntrySalt, privateDelayEntrySeed ^ privateDelayEntrySeedMask), Double.valueOf(privateChannel.getDelayMessage()));
            chatFile.set(linkedString216(privateLoggableEntrySalt, privateLoggableEntrySeed ^ privateLoggableEntrySeedMask), Boolean.valueOf(privateChannel.isLoggable()));
            // Private files get fewer keys than public ones: no commands, distance, mention,
            // highlight, plain format or show-cost entries are written here.
            chatFile.set(linkedString217(privateCapslockEntrySalt, privateCapslockEntrySeed), Boolean.valueOf(privateChannel.isPreventCapslock()));
            chatFile.set(linkedString218(privateSenderFormatEntrySalt, privateSenderFormatEntrySeed ^ privateSenderFormatEntrySeedMask), (Object) privateChannel.getSenderFormat());
            chatFile.set(linkedString219(privateTargetFormatEntrySalt, privateTargetFormatEntrySeed), (Object) privateChannel.getTargetFormat());
            chatFile.set(linkedString220(privateSpyFormatEntrySalt, privateSpyFormatEntrySeed ^ privateSpyFormatEntrySeedMask), (Object) privateChannel.getSpyFormat());
            chatFile.set(linkedString221(privateMinBalanceEntrySalt, privateMinBalanceEntrySeed ^ privateMinBalanceEntrySeedMask), Double.valueOf(privateChannel.getMinBalance()));
            chatFile.set(linkedString222(privateMessageCostEntrySalt, privateMessageCostEntrySeed ^ privateMessageCostEntrySeedMask), Double.valueOf(privateChannel.getMessageCost()));
            // Only proxy channels get a servers entry. The two branches remove different entries,
            // so each kind of file drops only its own obsolete key.
            if (privateChannel.isProxyChannel()) {
                // A null array from getProxyServers() throws NullPointerException here. The
                // earlier private entries have already been stored when that happens.
                chatFile.set(linkedString223(privateProxyServersEntrySalt, privateProxyServersEntrySeed ^ privateProxyServersEntrySeedMask), (Object) Arrays.asList(privateChannel.getProxyServers()));
                chatFile.remove(linkedString224(proxyRemovedEntrySalt, proxyRemovedEntrySeed));
            } else {
                chatFile.remove(linkedString225(localRemovedEntrySalt, localRemovedEntrySeed));
            }

            // default sections are written only while their marker entry is missing
            if (!chatFile.containsKey(linkedString226(privateDefaultsMarkerSalt & privateDefaultsMarkerSaltMask, privateDefaultsMarkerSeed))) {
                // The private defaults follow the same rule as the public ones. Seven sections are
                // rebuilt and written in order whenever the private marker entry is absent.
                String section1 = linkedString227(privateSection1Salt, privateSection1Seed ^ privateSection1SeedMask);
                String[] entries1 = new String[privateSection1Size];
                entries1[privateSection1Item1Index] = linkedString228(privateSection1Item1Salt, privateSection1Item1Seed);
                entries1[privateSection1Item2Index] = linkedString229(privateSection1Item2Salt, privateSection1Item2Seed);
                entries1[privateSection1Item3Index] = linkedString230(privateSection1Item3Salt, privateSection1Item3Seed);
                entries1[privateSection1Item4Index] = linkedString231(privateSection1Item4Salt, privateSection1Item4Seed);
                storeValues(chatFile, section1, entries1);
                String section2 = linkedString232(privateSection2Salt & privateSection2SaltMask, privateSection2Seed);
                String[] entries2 = new String[privateSection2Size];
                entries2[privateSection2Item1Index] = linkedString233(privateSection2Item1Salt, privateSection2Item1Seed ^ privateSection2Item1SeedMask);
                entries2[privateSection2Item2Index] = linkedString234(privateSection2Item2Salt, privateSection2Item2Seed ^ privateSection2Item2SeedMask);
                entries2[privateSection2Item3Index] = linkedString235(privateSection2Item3Salt, privateSection2Item3Seed ^ privateSection2Item3SeedMask);
                entries2[privateSection2Item4Index] = linkedString236(privateSection2Item4Salt, privateSection2Item4Seed);
                storeValues(chatFile, section2, entries2);
                String section3 = linkedString237(privateSection3Salt, privateSection3Seed ^ privateSection3SeedMask);
                String[] entries3 = new String[privateSection3Size];
                entries3[privateSection3Item1Index] = linkedString238(privateSection3Item1Salt, privateSection3Item1Seed);
                entries3[privateSection3Item2Index] = linkedString239(privateSection3Item2Salt & privateSection3Item2SaltMask, privateSection3Item2Seed);
                entries3[privateSection3Item3Index] = linkedString240(privateSection3Item3Salt, privateSection3Item3Seed ^ privateSection3Item3SeedMask);
                entries3[privateSection3Item4Index] = linkedString241(privateSection3Item4Salt, privateSection3Item4Seed ^ privateSection3Item4SeedMask);
                storeValues(chatFile, section3, entries3);
                String section4 = linkedString242(privateSection4Salt, privateSection4Seed ^ privateSection4SeedMask);
                String[] entries4 = new String[privateSection4Size];
                entries4[privateSection4Item1Index] = linkedString243(privateSection4Item1Salt & privateSection4Item1SaltMask, privateSection4Item1Seed);
                entries4[privateSection4Item2Index] = linkedString244(privateSection4Item2Salt, privateSection4Item2Seed ^ privateSection4Item2SeedMask);
                entries4[privateSection4Item3Index] = linkedString245(privateSection4Item3Salt & privateSection4Item3SaltMask, privateSection4Item3Seed);
                entries4[privateSection4Item4Index] = linkedString246(privateSection4Item4Salt, privateSection4Item4Seed ^ privateSection4Item4SeedMask);
                storeValues(chatFile, section4, entries4);
                String section5 = linkedString247(privateSection5Salt, privateSection5Seed ^ privateSection5SeedMask);
                String[] entries5 = new String[privateSection5Size];
                entries5[privateSection5Item1Index] = linkedString248(privateSection5Item1Salt, privateSection5Item1Seed ^ privateSection5Item1SeedMask);
                entries5[privateSection5Item2Index] = linkedString249(privateSection5Item2Salt, privateSection5Item2Seed ^ privateSection5Item2SeedMask);
                entries5[privateSection5Item3Index] = linkedString250(privateSection5Item3Salt, privateSection5Item3Seed);
                entries5[privateSection5Item4Index] = decryptSite251(privateSection5Item4Salt & privateSection5Item4SaltMask, privateSection5Item4Seed);
                storeValues(chatFile, section5, entries5);
                String section6 = decryptSite252(privateSection6Salt, privateSection6Seed ^ privateSection6SeedMask);
                String[] entries6 = new String[privateSection6Size];
                entries6[privateSection6Item1Index] = decryptSite253(privateSection6Item1Salt, privateSection6Item1Seed ^ privateSection6Item1SeedMask);
                entries6[privateSection6Item2Index] = decryptSite254(privateSection6Item2Salt, privateSection6Item2Seed ^ privateSection6Item2SeedMask);
                entries6[privateSection6Item3Index] = decryptSite255(privateSection6Item3Salt, privateSection6Item3Seed ^ privateSection6Item3SeedMask);
                entries6[privateSection6Item4Index] = decryptSite256(privateSection6Item4Salt, privateSection6Item4Seed);
                storeValues(chatFile, section6, entries6);
                String section7 = decryptSite257(privateSection7Salt, privateSection7Seed ^ privateSection7SeedMask);
                // Private section 7 fills eight slots, so privateSection7Size must be at least 8
                // for distinct indexes.
                String[] entries7 = new String[privateSection7Size];
                entries7[privateSection7Item1Index] = decryptSite258(privateSection7Item1Salt, privateSection7Item1Seed ^ privateSection7Item1SeedMask);
                entries7[privateSection7Item2Index] = decryptSite259(privateSection7Item2Salt & privateSection7Item2SaltMask, privateSection7Item2Seed);
                entries7[privateSection7Item3Index] = decryptSite260(privateSection7Item3Salt, privateSection7Item3Seed);
                entries7[privateSection7Item4Index] = decryptSite261(privateSection7Item4Salt, privateSection7Item4Seed);
                entries7[privateSection7Item5Index] = decryptSite262(privateSection7Item5Salt, privateSection7Item5Seed);
                entries7[privateSection7Item6Index] = decryptSite263(privateSection7Item6Salt, privateSection7Item6Seed);
                entries7[privateSection7Item7Index] = decryptSite264(privateSection7Item7Salt, privateSection7Item7Seed ^ privateSection7Item7SeedMask);
                entries7[privateSection7Item8Index] = decryptSite265(privateSection7Item8Salt & privateSection7Item8SaltMask, privateSection7Item8Seed);
                storeValues(chatFile, section7, entries7);
            }
            return chatFile.load();
        }

        // The message joins the canonical class name and the channel's toString().
        // getCanonicalName() returns null for anonymous and local classes, which then shows up as
        // "null" in the text.
        throw new IllegalArgumentException(decryptSite266(unsupportedTypeMessageSalt & unsupportedTypeMessageSaltMask, unsupportedTypeMessageSeed)
                + channel.getClass().getCanonicalName() + decryptSite267(unsupportedTypeSeparatorSalt, unsupportedTypeSeparatorSeed) + channel);
    }


    private static int moveErrorSuffixKey;
    private static long publicErrorPrefixSeed;
    private static long publicErrorSuffixMask;
    private static long publicErrorPrefixMask;
    private static long dataNameSeed;
    private static long dataErrorPrefixSeed;
    private static long publicErrorSuffixSeed;
    private static long dataErrorSuffixSeed;
    private static long moveErrorPrefixMask;
    private static int privateErrorPrefixKey;
    private static int publicNameKey;
    private static int dataErrorSuffixKey;
    private static int extensionKey;
    private static int privateErrorSuffixKey;
    private static long nullMessageSeed;
    private static long moveErrorSuffixSeed;
    private static int dataNameKey;
    private static long moveErrorPrefixSeed;
    private static long privateErrorSuffixSeed;
    private static int moveErrorMiddleKey;
    private static long moveErrorMiddleSeed;
    private static int loopStart;
    private static long publicNameSeed;
    private static int publicErrorSuffixKey;
    private static int publicErrorPrefixKey;
    private static long privateErrorPrefixSeed;
    private static int moveErrorPrefixKey;
    private static long privateErrorPrefixMask;
    private static int dataErrorPrefixKey;
    private static long extensionMask;
    private static int dataNameMask;
    private static long dataErrorPrefixMask;
    private static long privateNameSeed;
    private static int nullMessageKey = (0 >>> 193 | 0 << ~193 + 1) & ~0;
    private static int privateNameKey;
    private static long cipherSeed;
    private static int dataErrorSuffixMask;
    private static long extensionSeed;


    /**
     * This is synchronized on the same monitor as getChannelByName, so a lookup never runs against
     * sets that are half cleared or half loaded. Both sets are cleared first. If a directory
     * cannot be created, the exception leaves both sets empty until a later reload succeeds.
     */
    public synchronized void reloadChannels() {
        this.publicChannels.clear();
        this.privateChannels.clear();

        // This is cleared before any directory work, so it is cleared even when a later step
        // throws.
        ChannelCommand.clearCache();

        // The data folder sits under the path returned by plugin.decodedStrings(). The key here is
        // masked with & before use. Each key, seed and mask pairing in this method must stay as
        // written, since the value passed is what selects the text.
        File data = new File(this.plugin.getPluginFile(), decryptSite268(dataNameKey & dataNameMask, dataNameSeed));
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there, which would otherwise raise the error on every reload after the first.
        if (!data.exists() && !data.mkdirs()) {
            throw new RuntimeException(decryptSite269(dataErrorPrefixKey, dataErrorPrefixSeed ^ dataErrorPrefixMask) + data + decryptSite270(dataErrorSuffixKey & dataErrorSuffixMask, dataErrorSuffixSeed));
        }

        File publicDir = new File(data, decryptSite271(publicNameKey, publicNameSeed));
        if (!publicDir.exists() && !publicDir.mkdirs()) {
            throw new RuntimeException(decryptSite272(publicErrorPrefixKey, publicErrorPrefixSeed ^ publicErrorPrefixMask) + publicDir + decryptSite273(publicErrorSuffixKey, publicErrorSuffixSeed ^ publicErrorSuffixMask));
        }

        File privateDir = new File(data, decryptSite274(privateNameKey, privateNameSeed));
        if (!privateDir.exists() && !privateDir.mkdirs()) {
            throw new RuntimeException(decryptSite275(privateErrorPrefixKey, privateErrorPrefixSeed ^ privateErrorPrefixMask) + privateDir + decryptSite276(privateErrorSuffixKey, privateErrorSuffixSeed));
        }

        // Loose channel files in the data folder are moved into the public folder.
        File[] list = data.listFiles();
        // listFiles returns null on an I/O error. In that case the move step is skipped and
        // loading still goes ahead.
        if (list != null) {
            int length = list.length;
            for (int index = loopStart; index < length; index++) {
                File file = list[index];
                // Directories are skipped, which includes the public and private folders
                // themselves. The name is lower-cased before the suffix test, so the suffix has to
                // be lower case to match anything. Names ending in it with any casing, upper case
                // included, are then moved.
                if (file.isDirectory() || !file.getName().toLowerCase().endsWith(decryptSite277(extensionKey, extensionSeed ^ extensionMask))) {
                    continue;
                }

                File moveTo = new File(publicDir, file.getName());
                // A failed rename is only logged, and the loop goes on with the next file. The
                // file stays in the data folder and is not loaded in this reload. It is tried
                // again on the next reload.
                if (!file.renameTo(moveTo)) {
                    DebugLog.info(decryptSite278(moveErrorPrefixKey, moveErrorPrefixSeed ^ moveErrorPrefixMask) + file + decryptSite279(moveErrorMiddleKey, moveErrorMiddleSeed) + moveTo + decryptSite280(moveErrorSuffixKey, moveErrorSuffixSeed));
                }
            }
        }

        // Public channels are loaded before private ones, each from its own folder.
        loadChannels(publicDir);
        loadChannels2(privateDir);
    }

    public PrivateChannel[] getChatArray() {
        // The array itself is returned, so changes made through it are seen by every caller.
        return this.privateChannelArray;
    }

    /**
     * This returns the live set, not a copy. Holders see it cleared and refilled by
     * reloadChannels, and unlike getChannelByName the access is not synchronized.
     */
    public Set<PrivateChannel> getPrivateChannels() {
        return this.privateChannels;
    }

    /**
     * Only public channels are searched. A null name is rejected rather than left to throw inside
     * the filter. The match ignores case. If two channels differ only in case, the first one in
     * load order wins, because the set is a LinkedHashSet. The result is Optional.empty() when
     * nothing matches.
     */
    public synchronized Optional<PublicChannel> getChannelByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException(decryptSite281(nullMessageKey, nullMessageSeed));
        }
        return this.publicChannels
                .stream()
                .filter(channel -> channel.getName().equalsIgnoreCase(name))
                .findFirst();
    }

    /**
     * The type parameter lets any Throwable, checked or not, be thrown without a throws clause.
     * The cast to T is unchecked and erased, so the same object propagates unchanged. The method
     * never returns normally. Its RuntimeException return type only lets callers write "throw
     * rethrow(x)" so flow analysis sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The call site is built once per cache slot, on the first call, and kept through
     * CallSiteLinkage.keep. If linking fails, the LinkageError is kept in place of the site. All
     * later calls then go through linked.get() without relinking.
     */
    private static String decryptString0(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The name string goes to the bootstrap unchanged. decryptString0 and
                // decryptString1 pass the same name, so the only difference between them is their
                // cache slot.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly: (int, long)
            // returning String, with the cast in place. If a parameter is widened, boxed or
            // reordered, or the cast is dropped, the call throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 of CallSiteLinkage.cells is reserved for this handle and is shared by every
     * decryptStringN. That is why decryptString0 uses slot 0 and decryptStringN uses slot N + 1
     * from N = 1 on. A new method of this kind must not take slot 1 or any slot already in use.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic only succeeds if c is static and its type is exactly (Lookup, String,
                // MethodType) returning Object, as built by bootstrapType. A change to that
                // signature surfaces here as a ReflectiveOperationException.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelSaver.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures pass through CallSiteLinkage.failure before they are stored.
                // A LinkageError below is stored as it is. Either way the slot is filled, so the
                // lookup is not repeated on the next call.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * These are the three leading bootstrap parameters: lookup, name and type. The return type is
     * Object, not CallSite, so the caller has to cast the linked value to CallSite before calling
     * getTarget.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This is the type every call site is linked with. It must stay identical to the
     * decryptStringN parameter and return types that invokeExact uses.
     */
    private static MethodType intLongStringType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptString1(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString2(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString3(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString4(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString5(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString6(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString7(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString8(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString9(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString10(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString11(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString12(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString13(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString14(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString15(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString16(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString17(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString18(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString19(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString20(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString21(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString22(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString23(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString24(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString25(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString26(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString27(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString28(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /*
     * Every accessor here takes (int, long), returns String and differs from the others only in its
     * slot number and name constant. A new accessor needs a slot that no other accessor uses.
     */


    // Each accessor links its call site on first use, caches it in a shared slot, then invokes it.
    private static String linkedString29(int intArg, long longArg) {
        // A null cell means nothing has been kept for this slot yet. Only then is linking tried;
        // after a keep, every call skips straight to the invoke.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive, so it carries ChannelSaver's own
                // access rights into linking. Moving this call into a helper in another class
                // would change which members the target can reach.
                linked = CallSiteLinkage.keep(30,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                // A LinkageError is handed to keep with a null site instead of being thrown here,
                // so a failed link is recorded in the slot just as a success is. What the caller
                // then sees comes from get() on that cell.
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        // This block runs both on the first call and on every cached call, so any rule about the
        // invoked target applies on each call.
        try {
            // invokeExact requires the call's static type to match the target's type exactly:
            // (int, long) in and String out, with the cast written as shown. Widening an argument,
            // boxing it or dropping the cast makes the call a different type and fails with
            // WrongMethodTypeException.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            // Every Throwable from get() or from the target, including checked ones, goes through
            // pass. Writing throw in front of the call lets the compiler see that this path never
            // falls through without a return value.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkedString29, on slot 31.
     */
    private static String linkedString30(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString31(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString32(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString33(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString34(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString35(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString36(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString37(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The name constant here also appears in linkedString41. Separate slots mean the two are
     * linked and cached independently, and a failure kept for one does not fill the other's slot.
     */
    private static String linkedString38(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shares its name constant with linkedString42 but keeps its own slot, so each is linked once
     * on its own first call.
     */
    private static String linkedString39(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shares its name constant with linkedString43. Merging the two onto one slot would also merge
     * their cached result, including a kept linkage failure.
     */
    private static String linkedString40(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 42 holds its own call site even though linkedString38 links with the same name. The
     * second link happens on this accessor's first call.
     */
    private static String linkedString41(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked independently of linkedString39 despite the equal name constant, because each keeps
     * its result in a different slot.
     */
    private static String linkedString42(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Linked independently of linkedString40. The equal name constant does not make the two slots
     * share anything.
     */
    private static String linkedString43(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slots from 45 onward are used by one accessor each, with no shared name constants among
     * them.
     */
    private static String linkedString44(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString45(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString46(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString47(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString48(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString49(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString50(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString51(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString52(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString53(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString54(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString55(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString56(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString57(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString58(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString59(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString60(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString61(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString62(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString63(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String linkedString64(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 66 is the highest slot used in this class. A new accessor placed after this one would
     * take slot 67.
     */
    private static String linkedString65(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", intLongStringType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /*
     * All sites in this class follow one pattern and differ only in the map key and the name literal.
     * Every site is a static method taking (int, long) and returning String, and that shape is fixed
     * by the exact-type invocation each one makes.
     */


    // Each site links its call site on first use, keeping either the call site or the linkage error, then invokes it.
    private static String site66(int intArg, long longArg) {
        // The key is always the method's number plus one, from 67 here to 103 in site102. Keys
        // must stay distinct across sites, because two sites using the same key would share one
        // cached entry and one linked target.
        Integer k = 67;
        // A null entry means this key has not been linked yet. A non-null entry is reused without
        // any further check, so linking runs at most once per key unless two threads race the
        // first call.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        // No lock covers the gap between this lookup and keep. Concurrent first calls can each
        // link, and each thread then uses the entry its own keep call returned.
        if (entry == null) {
            try {
                // MethodHandles.lookup() is evaluated inside ChannelSaver, so the lookup carries
                // this class's access rights. Moving the method to another class changes which
                // members the link can reach.
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", intLongStringType());
                // The call site is stored with a null error, which marks a successful link.
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                // A LinkageError is stored in the entry rather than rethrown here. Because the
                // entry is then non-null, later calls skip linking and never retry it. Exceptions
                // other than LinkageError leave nothing stored and propagate out, so the next call
                // tries to link again.
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        // This step runs both after a fresh link and on every cached call. The failed-link case
        // reaches it too, with a stored error and a null call site.
        try {
            // invokeExact requires the call's static type to match the target exactly, here (int,
            // long) returning String. The String cast and the primitive parameter types are part
            // of that type. Removing the cast, widening a parameter, or boxing an argument makes
            // the call fail with WrongMethodTypeException instead of converting.
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            // invokeExact declares Throwable, so it has to be caught. Writing throw in front of
            // the value pass returns tells the compiler the method ends here, which is why no
            // return follows.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 68 with its own name literal.
     */
    private static String site67(int intArg, long longArg) {
        Integer k = 68;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 69. Nearby sites each use a different name literal and a
     * different key.
     */
    private static String site68(int intArg, long longArg) {
        Integer k = 69;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site69(int intArg, long longArg) {
        Integer k = 70;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 71.
     */
    private static String site70(int intArg, long longArg) {
        Integer k = 71;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site71(int intArg, long longArg) {
        Integer k = 72;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site72(int intArg, long longArg) {
        Integer k = 73;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 74.
     */
    private static String site73(int intArg, long longArg) {
        Integer k = 74;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site74(int intArg, long longArg) {
        Integer k = 75;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site75(int intArg, long longArg) {
        Integer k = 76;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 77.
     */
    private static String site76(int intArg, long longArg) {
        Integer k = 77;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site77(int intArg, long longArg) {
        Integer k = 78;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site78(int intArg, long longArg) {
        Integer k = 79;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 80.
     */
    private static String site79(int intArg, long longArg) {
        Integer k = 80;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef2", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site80(int intArg, long longArg) {
        Integer k = 81;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef5", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site81(int intArg, long longArg) {
        Integer k = 82;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef8", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 83.
     */
    private static String site82(int intArg, long longArg) {
        Integer k = 83;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efb", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site83(int intArg, long longArg) {
        Integer k = 84;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efe", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site84(int intArg, long longArg) {
        Integer k = 85;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f01", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 86.
     */
    private static String site85(int intArg, long longArg) {
        Integer k = 86;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f04", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site86(int intArg, long longArg) {
        Integer k = 87;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f07", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site87(int intArg, long longArg) {
        Integer k = 88;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0a", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 89.
     */
    private static String site88(int intArg, long longArg) {
        Integer k = 89;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0d", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * This site passes the same name literal as site90 and site102. Each still caches under its
     * own key (90, 91 and 103), so the three link and fail independently.
     */
    private static String site89(int intArg, long longArg) {
        Integer k = 90;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                // Sharing this literal with other sites does not share the entry, because caching
                // is keyed only by k.
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Key 91 with the same name literal as site89. A link failure here is cached under 91 alone
     * and leaves key 90 untouched.
     */
    private static String site90(int intArg, long longArg) {
        Integer k = 91;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                // Keeping this literal equal to site89's is what makes the two sites link the same
                // way. Changing only one of them makes them diverge.
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 92.
     */
    private static String site91(int intArg, long longArg) {
        Integer k = 92;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 93.
     */
    private static String site92(int intArg, long longArg) {
        Integer k = 93;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site93(int intArg, long longArg) {
        Integer k = 94;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site94(int intArg, long longArg) {
        Integer k = 95;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 96.
     */
    private static String site95(int intArg, long longArg) {
        Integer k = 96;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site96(int intArg, long longArg) {
        Integer k = 97;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site97(int intArg, long longArg) {
        Integer k = 98;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 99.
     */
    private static String site98(int intArg, long longArg) {
        Integer k = 99;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site99(int intArg, long longArg) {
        Integer k = 100;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site100(int intArg, long longArg) {
        Integer k = 101;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same steps as site66, under key 102.
     */
    private static String site101(int intArg, long longArg) {
        Integer k = 102;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * This is the last site, under key 103, and its name literal matches site89 and site90. A new
     * site needs a key outside 67 to 103 to avoid colliding with an existing entry.
     */
    private static String site102(int intArg, long longArg) {
        Integer k = 103;
        CallSiteLinkage entry = CallSiteLinkage.cells.get(k); CallSite cs;
        if (entry == null) {
            try {
                // The name literal repeats site89's, but the call site is linked and stored
                // separately under key 103.
                cs = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType());
                entry = CallSiteLinkage.keep(k, cs, null);
            }
            catch (LinkageError t) {
                cs = null; entry = CallSiteLinkage.keep(k, cs, t);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(intArg, longArg);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Each method links its call site on first use and keeps the site, or the linkage error, in its slot.


    /**
     * Returns the String produced by the call site for slot 104 when invoked with intArg and
     * longArg. The site is linked on the first call, and later calls reuse whatever the slot
     * holds.
     */
    private static String stringFromSlot104(int intArg, long longArg) {
        // The number 104 appears three times in this method: here and in both keep calls. All
        // three must match, or a site stored under one slot would be read back under another.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(104);
        // A null cell is the only trigger for linking. Once keep has returned a value, this method
        // never builds the site again.
        if (linked == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive, so the site is linked with
                // ChannelSaver's own access rights. Moving this code to another class changes what
                // the bootstrap can reach. After this point only keep's return value is used, so
                // the value keep hands back, not the site built here, is what gets invoked.
                linked = CallSiteLinkage.keep(104, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                // Only LinkageError is recorded. It goes to keep in place of a site, so the
                // failure is stored under the slot rather than thrown here. Any other exception
                // from bootstrapHandle, site or stringSiteType escapes before keep runs, and the
                // slot stays empty.
                linked = CallSiteLinkage.keep(104, null, error);
            }
        }
        try {
            // invokeExact demands an exact type match. The (String) cast and the int and long
            // arguments fix the call's type at (int,long)String, and stringSiteType() must
            // describe exactly that, or the call fails with WrongMethodTypeException. Widening an
            // argument or dropping the cast breaks every call. linked.get() must yield a CallSite,
            // or the cast throws ClassCastException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            // invokeExact declares Throwable, so every failure from the target, checked or not,
            // passes through pass, and whatever pass returns is thrown. If pass throws instead,
            // that exception propagates.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as slot 104, with slot 105 and its own name literal.
     */
    private static String stringFromSlot105(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(105);
        if (linked == null) {
            try {
                // The name literal is passed to site unchanged. Each slot keeps the literal
                // written here, and swapping literals between slots changes which site each method
                // links.
                linked = CallSiteLinkage.keep(105, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(105, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot106(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(106);
        if (linked == null) {
            try {
                // Slot 106 uses the same name literal as slots 118 and 119, but each is linked and
                // cached separately under its own number.
                linked = CallSiteLinkage.keep(106, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(106, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as slot 104, with slot 107.
     */
    private static String stringFromSlot107(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(107);
        if (linked == null) {
            try {
                // This literal is identical to the one in slots 104 and 120. The slot number, not
                // the name, keys the cache, so the bootstrap runs once per slot even for repeated
                // names.
                linked = CallSiteLinkage.keep(107, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(107, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot108(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(108);
        if (linked == null) {
            try {
                // Same literal as slots 105 and 121. This slot is still linked on its own, on its
                // first call.
                linked = CallSiteLinkage.keep(108, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(108, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot109(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(109);
        if (linked == null) {
            try {
                // Slot 109 shares its literal with slot 122. Linking one does not fill the other.
                linked = CallSiteLinkage.keep(109, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(109, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot110(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(110);
        if (linked == null) {
            try {
                // Slot 110 shares its literal with slot 123, and each slot is linked
                // independently.
                linked = CallSiteLinkage.keep(110, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(110, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot111(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(111);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(111, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(111, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot112(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(112);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(112, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(112, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot113(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(113);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(113, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(113, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot114(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(114);
        if (linked == null) {
            try {
                // If this linkage fails, only slot 114 records the error. Slot 127, which uses the
                // same literal, is still attempted on its own first call.
                linked = CallSiteLinkage.keep(114, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(114, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot115(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(115);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(115, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(115, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot116(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(116);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(116, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(116, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot117(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(117);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(117, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(117, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as slot 104, with slot 118.
     */
    private static String stringFromSlot118(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(118);
        if (linked == null) {
            try {
                // Slots 106, 118 and 119 all pass the same literal. Because the cache is keyed by
                // slot, each one triggers its own bootstrap call and may hold a different site.
                linked = CallSiteLinkage.keep(118, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(118, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot119(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(119);
        if (linked == null) {
            try {
                // Same literal as slot 118, yet this slot is linked and cached separately under
                // 119.
                linked = CallSiteLinkage.keep(119, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(119, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as slot 104, with slot 120.
     */
    private static String stringFromSlot120(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(120);
        if (linked == null) {
            try {
                // Third slot using this literal, after 104 and 107. Each link attempt is
                // independent.
                linked = CallSiteLinkage.keep(120, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(120, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot121(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(121);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(121, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(121, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot122(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(122);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(122, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(122, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot123(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(123);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(123, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(123, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot124(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(124);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(124, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(124, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot125(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(125);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(125, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(125, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot126(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(126);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(126, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(126, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot127(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(127);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(127, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(127, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot128(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(128);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(128, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(128, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot129(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(129);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(129, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(129, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot130(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(130);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(130, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(130, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot131(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(131);
        if (linked == null) {
            try {
                // From slot 131 on, each literal appears only once in this class.
                linked = CallSiteLinkage.keep(131, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(131, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot132(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(132);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(132, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(132, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot133(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(133);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(133, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(133, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot134(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(134);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(134, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(134, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot135(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(135);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(135, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(135, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot136(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(136);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(136, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(136, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot137(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(137);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(137, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(137, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot138(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(138);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(138, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(138, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringFromSlot139(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(139);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(139, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(139, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 140 is the last one here. The slots in this class run from 104 to 140 without gaps.
     */
    private static String stringFromSlot140(int intArg, long longArg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(140);
        if (linked == null) {
            try {
                // As in every slot, a LinkageError is stored rather than thrown at this point, and
                // the later invocation goes through linked.get().
                linked = CallSiteLinkage.keep(140, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(140, null, error);
            }
        }
        try {
            // Arguments are passed through unchanged. No null or range check is possible or needed
            // for int and long, and the returned String comes straight from the site's target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intArg, longArg);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Each accessor links its call site on first use, caches the result (or the linkage error) by index, and then invokes it.


    /**
     * Links on first use, then runs, the call site kept in cell 141. The cell index is always one
     * above the number in the method name, so decodeString176 uses cell 177. Both arguments reach
     * the target unchanged.
     */
    private static String decodeString140(int siteKey, long bsmId) {
        // A null cell means nothing has been kept for index 141 yet, so the linking path below
        // runs only in that case.
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(141);
        if (siteLinkage == null) {
            try {
                // MethodHandles.lookup() is called here so the lookup carries this class's access
                // rights. A lookup created in another class would see a different set of members.
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", intLongStringType());
                // The cell that keep returns is used from here on, not the local site. If two
                // threads both saw a null cell and both linked, keep's return value decides what
                // each one invokes.
                siteLinkage = CallSiteLinkage.keep(141, site, null);
            } catch (LinkageError failure) {
                // A LinkageError is kept in place of a site, so the failure is recorded under
                // index 141. Any other throwable from site() is not caught here, so this method
                // keeps nothing and the next call links again.
                siteLinkage = CallSiteLinkage.keep(141, null, failure);
            }
        }
        try {
            // If the cell does not hold a CallSite, this cast throws ClassCastException. That
            // exception is routed through pass like any other failure.
            CallSite attachedSite = (CallSite) siteLinkage.get();
            // The target is read on every call rather than cached. A later setTarget on a mutable
            // site therefore takes effect on the next call.
            MethodHandle target = attachedSite.getTarget();
            // invokeExact requires the exact type (int, long)String, which comes from the argument
            // types and the String cast. Dropping the cast or widening siteKey to long makes the
            // call throw WrongMethodTypeException.
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            // This method declares no checked exceptions, so the declared return type of pass must
            // be unchecked for this throw to compile. Failures from get, the cast and invokeExact
            // all pass through here.
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Follows the same steps as decodeString140 with cell 142 and its own site name. The index
     * must not be shared with another accessor, or both would run the same cached site.
     */
    private static String decodeString141(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(142);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(142, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(142, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 143.
     */
    private static String decodeString142(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(143);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(143, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(143, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 144.
     */
    private static String decodeString143(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(144);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(144, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(144, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 145.
     */
    private static String decodeString144(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(145);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(145, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(145, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 146.
     */
    private static String decodeString145(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(146);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(146, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(146, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 147.
     */
    private static String decodeString146(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(147);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(147, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(147, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 148.
     */
    private static String decodeString147(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(148);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(148, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(148, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 149.
     */
    private static String decodeString148(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(149);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(149, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(149, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 150.
     */
    private static String decodeString149(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(150);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(150, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(150, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 151.
     */
    private static String decodeString150(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(151);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(151, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(151, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 152.
     */
    private static String decodeString151(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(152);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(152, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(152, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 153.
     */
    private static String decodeString152(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(153);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(153, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(153, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 154.
     */
    private static String decodeString153(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(154);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(154, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(154, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 155.
     */
    private static String decodeString154(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(155);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(155, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(155, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 156.
     */
    private static String decodeString155(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(156);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(156, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(156, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 157.
     */
    private static String decodeString156(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(157);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef2", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(157, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(157, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 158.
     */
    private static String decodeString157(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(158);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef5", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(158, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(158, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 159.
     */
    private static String decodeString158(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(159);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef8", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(159, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(159, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 160.
     */
    private static String decodeString159(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(160);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efb", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(160, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(160, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 161.
     */
    private static String decodeString160(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(161);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efe", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(161, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(161, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 162.
     */
    private static String decodeString161(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(162);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f01", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(162, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(162, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 163.
     */
    private static String decodeString162(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(163);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f04", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(163, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(163, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 164.
     */
    private static String decodeString163(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(164);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f07", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(164, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(164, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 165.
     */
    private static String decodeString164(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(165);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0a", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(165, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(165, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 166.
     */
    private static String decodeString165(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(166);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0d", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(166, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(166, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 167.
     */
    private static String decodeString166(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(167);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f10", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(167, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(167, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 168.
     */
    private static String decodeString167(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(168);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f13", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(168, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(168, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 169.
     */
    private static String decodeString168(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(169);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f16", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(169, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(169, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 170.
     */
    private static String decodeString169(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(170);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f19", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(170, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(170, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 171.
     */
    private static String decodeString170(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(171);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1c", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(171, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(171, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 172.
     */
    private static String decodeString171(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(172);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1f", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(172, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(172, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 173.
     */
    private static String decodeString172(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(173);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f22", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(173, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(173, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 174.
     */
    private static String decodeString173(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(174);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f25", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(174, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(174, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 175.
     */
    private static String decodeString174(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(175);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f28", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(175, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(175, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 176.
     */
    private static String decodeString175(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(176);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f2b", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(176, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(176, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Same flow as decodeString140, using cell 177, the highest index used in this class. A new
     * accessor needs an index that no other accessor uses.
     */
    private static String decodeString176(int siteKey, long bsmId) {
        CallSiteLinkage siteLinkage = CallSiteLinkage.cells.get(177);
        if (siteLinkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f2e", intLongStringType());
                siteLinkage = CallSiteLinkage.keep(177, site, null);
            } catch (LinkageError failure) {
                siteLinkage = CallSiteLinkage.keep(177, null, failure);
            }
        }
        try {
            CallSite attachedSite = (CallSite) siteLinkage.get();
            MethodHandle target = attachedSite.getTarget();
            return (String) target.invokeExact(siteKey, bsmId);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /*
     * Holds thirty-seven private accessors bound to slots 178 through 214 of CallSiteLinkage.cells.
     * All share the shape (int, long) returning String. Each slot number and name constant must belong
     * to one method only, because a filled slot is used as-is by any accessor that reads it. Two
     * methods on one slot would invoke the same site.
     */


    // Each accessor links its call site once, caches it by index and invokes it.
    private static String stringAt177(int i, long name) {
        // The slot is one above the number in the method name: stringAt177 reads slot 178. Null
        // marks a slot that has not been linked yet.
        CallSiteLinkage cell = CallSiteLinkage.cells.get(178);
        // This check is not under a lock. Two threads arriving together may both link slot 178,
        // and both may call keep for it.
        if (cell == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive, so the site is resolved with
                // ChannelSaver's access rights. Moving this call into another class changes what
                // the bootstrap can reach. The name constant is passed on unchanged.
                cell = CallSiteLinkage.keep(178, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f31", intLongStringType()), null);
            } catch (LinkageError e) {
                // Only LinkageError is caught here. It is handed to keep with a null site, so the
                // error takes the site's place for slot 178. Any other exception thrown while
                // linking leaves the method directly.
                cell = CallSiteLinkage.keep(178, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly: (int, long)
            // in, String out. Dropping the cast, or passing an Integer or an int where the long
            // goes, compiles but fails at run time with WrongMethodTypeException.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            // invokeExact declares Throwable, so everything from the target, checked exceptions
            // included, goes through pass. For this throw to compile without a throws clause, pass
            // must return an unchecked type. The throw also ends the method without needing a
            // return.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 179; same linking and failure rules as stringAt177.
     */
    private static String stringAt178(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(179);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(179, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f34", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(179, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 180; same linking and failure rules as stringAt177.
     */
    private static String stringAt179(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(180);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(180, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f37", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(180, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 181; same linking and failure rules as stringAt177.
     */
    private static String stringAt180(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(181);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(181, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f3a", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(181, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 182; same linking and failure rules as stringAt177.
     */
    private static String stringAt181(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(182);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(182, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f3d", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(182, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 183; same linking and failure rules as stringAt177.
     */
    private static String stringAt182(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(183);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(183, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f40", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(183, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 184; same linking and failure rules as stringAt177.
     */
    private static String stringAt183(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(184);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(184, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f43", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(184, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 185; same linking and failure rules as stringAt177.
     */
    private static String stringAt184(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(185);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(185, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f46", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(185, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 186; same linking and failure rules as stringAt177.
     */
    private static String stringAt185(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(186);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(186, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f49", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(186, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 187; same linking and failure rules as stringAt177.
     */
    private static String stringAt186(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(187);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(187, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f4c", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(187, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 188; same linking and failure rules as stringAt177.
     */
    private static String stringAt187(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(188);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(188, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f4f", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(188, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 189; same linking and failure rules as stringAt177.
     */
    private static String stringAt188(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(189);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(189, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f52", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(189, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 190; same linking and failure rules as stringAt177.
     */
    private static String stringAt189(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(190);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(190, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f55", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(190, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 191; same linking and failure rules as stringAt177.
     */
    private static String stringAt190(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(191);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(191, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f58", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(191, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 192; same linking and failure rules as stringAt177.
     */
    private static String stringAt191(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(192);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(192, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f5b", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(192, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 193; same linking and failure rules as stringAt177.
     */
    private static String stringAt192(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(193);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(193, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f5e", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(193, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 194; same linking and failure rules as stringAt177.
     */
    private static String stringAt193(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(194);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(194, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f61", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(194, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 195; same linking and failure rules as stringAt177.
     */
    private static String stringAt194(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(195);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(195, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f64", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(195, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 196; same linking and failure rules as stringAt177.
     */
    private static String stringAt195(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(196);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(196, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f67", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(196, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 197; same linking and failure rules as stringAt177.
     */
    private static String stringAt196(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(197);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(197, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f6a", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(197, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 198; same linking and failure rules as stringAt177.
     */
    private static String stringAt197(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(198);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(198, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f6d", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(198, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 199; same linking and failure rules as stringAt177.
     */
    private static String stringAt198(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(199);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(199, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f70", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(199, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 200; same linking and failure rules as stringAt177.
     */
    private static String stringAt199(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(200);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(200, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f73", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(200, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 201; same linking and failure rules as stringAt177.
     */
    private static String stringAt200(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(201);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(201, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f76", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(201, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 202; same linking and failure rules as stringAt177.
     */
    private static String stringAt201(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(202);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(202, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f79", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(202, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 203; same linking and failure rules as stringAt177.
     */
    private static String stringAt202(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(203);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(203, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f7c", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(203, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 204; same linking and failure rules as stringAt177.
     */
    private static String stringAt203(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(204);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(204, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f7f", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(204, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 205; same linking and failure rules as stringAt177.
     */
    private static String stringAt204(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(205);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(205, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f82", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(205, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 206; same linking and failure rules as stringAt177.
     */
    private static String stringAt205(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(206);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(206, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f85", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(206, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 207; same linking and failure rules as stringAt177.
     */
    private static String stringAt206(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(207);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(207, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f88", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(207, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 208; same linking and failure rules as stringAt177.
     */
    private static String stringAt207(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(208);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(208, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f8b", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(208, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 209; same linking and failure rules as stringAt177.
     */
    private static String stringAt208(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(209);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(209, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f8e", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(209, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 210; same linking and failure rules as stringAt177.
     */
    private static String stringAt209(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(210);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(210, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f91", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(210, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 211; same linking and failure rules as stringAt177.
     */
    private static String stringAt210(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(211);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(211, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f94", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(211, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 212; same linking and failure rules as stringAt177.
     */
    private static String stringAt211(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(212);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(212, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f97", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(212, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 213; same linking and failure rules as stringAt177.
     */
    private static String stringAt212(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(213);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(213, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f9a", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(213, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 214, the highest used here; same linking and failure rules as stringAt177.
     */
    private static String stringAt213(int i, long name) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(214);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(214, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f9d", intLongStringType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(214, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, name);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /*
     * Every method here follows one shape: it reads one fixed slot in Linkage.cells, links that slot
     * on the first call, and then invokes the linked target with (ownerId, salt). Each slot number
     * belongs to exactly one method. If two methods shared a number, the second would get the first
     * one's target.
     */


    // Each method links its call site on first use, caches it (or the linkage error) in its slot, then invokes it.
    private static String linkedString214(int ownerId, long salt) {
        // The slot read here is 215, one above the number in the method name. Every method below
        // keeps that offset, so renumbering one side without the other would mix up targets.
        CallSiteLinkage site = CallSiteLinkage.cells.get(215);
        // No lock guards this null check, so concurrent first calls can each run the bootstrap for
        // the same slot.
        if (site == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive. It carries this class's access
                // rights to the bootstrap, so the call has to stay inside ChannelSaver and can't
                // move into a shared helper elsewhere. The name literal is specific to this slot
                // and has to stay paired with 215.
                site = CallSiteLinkage.keep(215, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fa0", intLongStringType()), null);
            } catch (LinkageError error) {
                // Only LinkageError is turned into a stored result here. Any other exception from
                // linking propagates to the caller and leaves the slot unset, so the next call
                // tries to link again.
                site = CallSiteLinkage.keep(215, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type. Changing the String cast,
            // widening ownerId, or passing a boxed salt fails with WrongMethodTypeException
            // instead of converting.
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            // The result of pass is thrown, which ends this path for the compiler, so no return
            // statement is needed after the catch.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking and invocation rules as above. Slot 216 is this method's alone and stays paired
     * with its own name literal.
     */
    private static String linkedString215(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(216);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(216, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fa3", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(216, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 217 belongs only to this method.
     */
    private static String linkedString216(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(217);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(217, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fa6", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(217, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 218 belongs only to this method.
     */
    private static String linkedString217(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(218);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(218, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fa9", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(218, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 219 belongs only to this method.
     */
    private static String linkedString218(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(219);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(219, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fac", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(219, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 220 belongs only to this method.
     */
    private static String linkedString219(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(220);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(220, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3faf", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(220, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 221 belongs only to this method.
     */
    private static String linkedString220(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(221);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(221, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fb2", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(221, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 222 belongs only to this method.
     */
    private static String linkedString221(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(222);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(222, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fb5", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(222, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 223 belongs only to this method.
     */
    private static String linkedString222(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(223);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(223, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fb8", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(223, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 224 belongs only to this method.
     */
    private static String linkedString223(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(224);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(224, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fbb", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(224, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 225 belongs only to this method.
     */
    private static String linkedString224(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(225);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(225, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fbe", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(225, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 226 belongs only to this method.
     */
    private static String linkedString225(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(226);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(226, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fc1", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(226, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 227 belongs only to this method.
     */
    private static String linkedString226(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(227);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(227, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fc4", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(227, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 228 belongs only to this method.
     */
    private static String linkedString227(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(228);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(228, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fc7", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(228, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 229 belongs only to this method.
     */
    private static String linkedString228(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(229);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(229, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fca", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(229, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 230 belongs only to this method.
     */
    private static String linkedString229(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(230);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(230, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fcd", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(230, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 231 belongs only to this method.
     */
    private static String linkedString230(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(231);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(231, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fd0", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(231, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 232 belongs only to this method.
     */
    private static String linkedString231(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(232);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(232, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fd3", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(232, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 233 belongs only to this method.
     */
    private static String linkedString232(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(233);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(233, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fd6", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(233, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 234 belongs only to this method.
     */
    private static String linkedString233(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(234);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(234, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fd9", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(234, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 235 belongs only to this method.
     */
    private static String linkedString234(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(235);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(235, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fdc", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(235, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 236 belongs only to this method.
     */
    private static String linkedString235(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(236);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(236, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fdf", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(236, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 237 belongs only to this method.
     */
    private static String linkedString236(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(237);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(237, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fe2", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(237, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 238 belongs only to this method.
     */
    private static String linkedString237(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(238);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(238, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fe5", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(238, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 239 belongs only to this method.
     */
    private static String linkedString238(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(239);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(239, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fe8", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(239, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 240 belongs only to this method.
     */
    private static String linkedString239(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(240);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(240, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3feb", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(240, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 241 belongs only to this method.
     */
    private static String linkedString240(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(241);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(241, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3fee", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(241, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 242 belongs only to this method.
     */
    private static String linkedString241(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(242);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(242, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ff1", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(242, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 243 belongs only to this method.
     */
    private static String linkedString242(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(243);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(243, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ff4", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(243, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 244 belongs only to this method.
     */
    private static String linkedString243(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(244);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(244, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ff7", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(244, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 245 belongs only to this method.
     */
    private static String linkedString244(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(245);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(245, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ffa", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(245, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 246 belongs only to this method.
     */
    private static String linkedString245(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(246);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(246, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ffd", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(246, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 247 belongs only to this method.
     */
    private static String linkedString246(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(247);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(247, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u4000", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(247, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 248 belongs only to this method.
     */
    private static String linkedString247(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(248);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(248, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u4003", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(248, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 249 belongs only to this method.
     */
    private static String linkedString248(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(249);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(249, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u4006", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(249, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 250 belongs only to this method.
     */
    private static String linkedString249(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(250);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(250, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u4009", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(250, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same rules as above. Slot 251 is the highest slot used in this class and belongs only to
     * this method.
     */
    private static String linkedString250(int ownerId, long salt) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(251);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(251, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u400c", intLongStringType()), null);
            } catch (LinkageError error) {
                site = CallSiteLinkage.keep(251, null, error);
            }
        }

        try {
            return (String)((CallSite)site.get()).getTarget().invokeExact(ownerId, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /*
     * Each decryptSite method links one call site through bootstrapHandle() on first use and stores it
     * in its own cell of CallSiteLinkage.cells, so later calls skip the bootstrap. The cell index is
     * always one more than the number in the method's name.
     */


    // Caches one bootstrapped call site, or the error that linking it raised, per cell.
    private static final class CallSiteLinkage {
        /**
         * 283 slots, indices 0 to 282; the methods below use 252 through 282. A cell goes from
         * null to an entry once and is never cleared or replaced.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(283);

        /**
         * In every entry the shown callers create, exactly one of value and error is non-null.
         */
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * The first writer wins: if another thread filled the cell first, the entry built here is
         * dropped and the stored one is returned. Every racing thread therefore ends up with the
         * same call site or the same error, even if several ran the bootstrap.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached linkage error is rethrown on every call, so a cell that failed to link stays
         * failed and is never retried.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * args are passed in bootstrap order: the lookup, the name, then the expected method type
         * at args[2]. Errors pass through unchanged. Any other throwable is wrapped in
         * BootstrapMethodError, a LinkageError, so callers cache it like any other link failure.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object callSite;
            try {
                callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                // MethodType.equals compares the return type and every parameter type, so a target
                // that differs only in its return type is still rejected here.
                if (!((CallSite)callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
            }
            catch (Error error) { throw error; }
            catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
            return callSite;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>)args[2]).invoke(value);
            }
            catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The cast to the erased T is unchecked, so checked exceptions get through without being
         * declared. In `throw pass(t)` inside a method with no throws clause, T is inferred as
         * RuntimeException. The method never returns; its return type only lets callers write
         * `throw`, so the compiler treats the branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
    }

    /**
     * Takes an int and a long and returns a String through the call site cached in cell 252.
     */
    private static String decryptSite251(int n, long n2) {
        // A null cell means no thread has linked this site yet.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(252);
        if (callSiteLinkage == null) {
            try {
                // The lookup is ChannelSaver's own, so the bootstrap resolves members with this
                // class's access. Only LinkageError is caught and cached; any other Error from the
                // bootstrap escapes without filling the cell, so the next call runs the bootstrap
                // again.
                callSiteLinkage = CallSiteLinkage.keep(
                        252,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u400f", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                // The failure is stored so that every later call rethrows this same error instead
                // of running the bootstrap again.
                callSiteLinkage = CallSiteLinkage.keep(
                        252,
                        null,
                        linkageError
                );
            }
        }
        try {
            // invokeExact uses the symbolic type (int, long)String formed by the argument types
            // and the (String) cast. Dropping the cast or widening an argument changes that type,
            // and the call then throws WrongMethodTypeException, because site() has already
            // required the target to match callSiteType() exactly.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            // Whatever the target throws, checked or not, reaches the caller unchanged and
            // unwrapped.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same lazy link-and-cache pattern as decryptSite251, using cell 253.
     */
    private static String decryptSite252(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(253);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        253,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4012", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        253,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 254.
     */
    private static String decryptSite253(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(254);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        254,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4015", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        254,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 255.
     */
    private static String decryptSite254(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(255);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        255,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4018", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        255,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 256.
     */
    private static String decryptSite255(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(256);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        256,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u401b", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        256,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 257.
     */
    private static String decryptSite256(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(257);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        257,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u401e", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        257,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 258.
     */
    private static String decryptSite257(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(258);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        258,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4021", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        258,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 259.
     */
    private static String decryptSite258(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(259);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        259,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4024", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        259,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 260.
     */
    private static String decryptSite259(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(260);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        260,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4027", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        260,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 261.
     */
    private static String decryptSite260(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(261);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        261,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u402a", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        261,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 262.
     */
    private static String decryptSite261(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(262);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        262,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u402d", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        262,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 263.
     */
    private static String decryptSite262(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(263);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        263,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4030", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        263,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 264.
     */
    private static String decryptSite263(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(264);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        264,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4033", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        264,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 265.
     */
    private static String decryptSite264(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(265);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        265,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4036", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        265,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 266.
     */
    private static String decryptSite265(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(266);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        266,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u4039", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        266,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 267.
     */
    private static String decryptSite266(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(267);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        267,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u403c", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        267,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 268.
     */
    private static String decryptSite267(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(268);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        268,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u403f", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        268,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 269.
     */
    private static String decryptSite268(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(269);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        269,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        269,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 270.
     */
    private static String decryptSite269(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(270);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        270,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        270,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 271.
     */
    private static String decryptSite270(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(271);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        271,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e86", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        271,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 272.
     */
    private static String decryptSite271(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(272);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        272,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e89", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        272,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 273.
     */
    private static String decryptSite272(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(273);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        273,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        273,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 274.
     */
    private static String decryptSite273(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(274);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        274,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        274,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 275.
     */
    private static String decryptSite274(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(275);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        275,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e92", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        275,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 276.
     */
    private static String decryptSite275(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(276);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        276,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e95", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        276,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 277.
     */
    private static String decryptSite276(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(277);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        277,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e98", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        277,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 278.
     */
    private static String decryptSite277(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(278);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        278,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        278,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 279.
     */
    private static String decryptSite278(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(279);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        279,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        279,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 280.
     */
    private static String decryptSite279(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(280);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        280,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        280,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 281.
     */
    private static String decryptSite280(int n, long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(281);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        281,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        281,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as decryptSite251, using cell 282, the last slot. Any new site needs a larger
     * array, since index 283 would throw IndexOutOfBoundsException.
     */
    private static String decryptSite281(int n, long n2) {
        // Each cell has its own linked call site, even when two methods pass the same name to the
        // bootstrap.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(282);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(
                        282,
                        CallSiteLinkage.site(ChannelSaver.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()),
                        null
                );
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(
                        282,
                        null,
                        linkageError
                );
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
}
