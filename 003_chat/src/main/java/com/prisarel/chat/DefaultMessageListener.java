/*
 * Screens public, private and proxy private chat messages for a name, and reports matches to
 * players who hold a permission. processMessage tries the configured patterns first and, in split
 * mode, rebuilds the message from word fragments and passes each chunk to extractNickname. On a
 * hit it logs the match and asks checkRateLimit how to report it: either a single notice through
 * sendMessages right away, or one grouped notice scheduled later, while pendingNames collects
 * senders for sendPending to replay. Every literal comes from a decodeStringN wrapper, which links
 * a call site once per slot through CallSiteCache and invokes it with an (int, long) pair. The
 * static method a has that shape and decrypts a Base64 entry of encodedStrings into
 * decodedStrings, so the static initializer must allocate both arrays and run initStrings before
 * any decoded field is set.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.channel.Channel;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Implements MessageHandler for the three message events. The one shared instance holds the
 * rate-limit state and the pending-name set, so every sender feeds the same limiter rather than
 * one per player.
 */
public class DefaultMessageListener implements MessageHandler {
	/**
	 * The only instance, since the constructor is private; state, windowStart, running and
	 * pendingNames are therefore global across all senders and channels.
	 */
	public static final DefaultMessageListener INSTANCE = new DefaultMessageListener();
	/**
	 * The texts and ints from here down are assigned once in the static initializer from
	 * decodeString0 to decodeString4 and the seed constants; of these texts, only thirdText is
	 * public.
	 */
	private static final String fourthText;
	public static final String thirdText;
	private static final String secondText;
	private static final String firstText;
	private static final String fifthText;
	/**
	 * Compiled from the result of decodeString5; in split mode processMessage keeps only this
	 * pattern's matches from each word.
	 */
	private static final Pattern wordPattern;
	/**
	 * Caffeine cache whose entries expire cacheSeconds after they are written. checkRateLimit
	 * passes it to RecentTimestampCache.isFresh, and all players share it.
	 */
	private static final Cache<String, Long> recentCache;
	private static final int firstValue;
	private static final int secondValue;
	private static final int fourthValue;
	private static final int thirdValue;
	/**
	 * The constants from here to passResult drive checkRateLimit. Each *Result value becomes its
	 * boolean return through a != 0 test, and the state* values are compared with or written into
	 * the state field.
	 */
	private static final int clockSkewResult = (8 >>> 131 | 8 << ~131 + 1);
	private static final int stateUnset = (-1 >>> 106 | -1 << ~106 + 1);
	private static final int stateReset = Integer.reverse(0);
	/**
	 * Window length in milliseconds: once current time minus windowStart reaches it, the next call
	 * opens a fresh window.
	 */
	private static final long windowMillis = Long.reverse(1281274093986906112L);
	private static final int stateFirst = ((4 >>> 226 | 4 << -226) & -1);
	/**
	 * Ceiling for state inside a window. Once state reaches it, the next sender that isFresh
	 * accepts starts a block instead of being counted.
	 */
	private static final int burstLimit = ((-1073741824 >>> 222 | -1073741824 << ~222 + 1) & -1);
	/**
	 * Added to the current time when a block starts, so windowStart moves into the future and the
	 * elapsed time stays negative until the block runs out.
	 */
	private static final long blockMillis = Long.reverse(320318523496726528L);
	private static final int stateBlocked = Integer.reverse(-1);
	private static final int blockedResult = (131072 >>> 17 | 131072 << -17);
	/**
	 * Amount added to state for each sender that isFresh accepts inside an open window.
	 */
	private static final int countStep = Integer.reverse(-2147483648);
	private static final int passResult = ((0 >>> 166 | 0 << -166) & -1);
	/**
	 * Guards the grouped notice: processMessage schedules a task only when getAndSet returns
	 * false, and the task writes unlockOnDone or unlockOnError back when it ends or fails.
	 */
	private final AtomicBoolean running = new AtomicBoolean();
	/**
	 * Names queued while the limiter is blocked. Every access locks the set itself, because it is
	 * touched by checkRateLimit, by the grouped line in sendMessages and by sendPending.
	 */
	private final Set<String> pendingNames;
	/**
	 * Mode and counter of the limiter; it is read and written only inside the synchronized
	 * checkRateLimit.
	 */
	private int state;
	/**
	 * Epoch milliseconds at which the current window began, or a future instant while a block
	 * lasts.
	 */
	private long windowStart;
	/**
	 * Sizes the Object[] of null slots given to ChatConfig.formatter in sendPending.
	 * ignoredArgCount, formatArgCount, commandArgCount and deniedArgCount size the same kind of
	 * array in the other formatter calls.
	 */
	private static final int pendingArgCount = (0 >>> 189 | 0 << ~189 + 1);
	private static final int ignoredArgCount = (0 >>> 75 | 0 << ~75 + 1);
	/**
	 * Ids and key halves for the decodeStringN calls. Where a name has IdA and IdB parts, the slot
	 * index passed is their bitwise AND; where it has KeyA and KeyB, the key is their XOR; single
	 * values are passed as they are.
	 */
	private static final int decode40Id = ((0 >>> 61 | 0 << -61) & -1);
	private static final long decode40KeyA = Long.reverse(6509996286553504944L);
	private static final long decode40KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode6Id = Integer.reverse(-2147483648);
	private static final long decode6KeyA = Long.reverse(6509996286553504944L);
	private static final long decode6KeyB = Long.reverse(-4899916394579099648L);
	/**
	 * isChatFiltered reads only bit 0 of noPermBits and permBits.
	 */
	private static final int noPermBits = Integer.reverse(-2147483648);
	private static final int permBits = ((0 >>> 65 | 0 << ~65 + 1) & -1);
	/**
	 * Positions inside each Object[] from ChatConfig.getPatterns: the Pattern sits at patternIndex
	 * and the name to search for at stringIndex. groupIndex picks the regex group that is
	 * collected, and zeroLength empties the buffer.
	 */
	private static final int patternIndex = ((0 >>> 93 | 0 << -93) & -1);
	private static final int groupIndex = Integer.reverse(0);
	private static final int stringIndex = Integer.reverse(-2147483648);
	private static final int zeroLength = Integer.reverse(0);
	private static final int decode19Id = (268435456 >>> 251 | 268435456 << ~251 + 1);
	private static final long decode19Key = Long.reverse(-1848684621846135632L);
	/**
	 * Starting indices of the split-mode loops and the regex group kept from wordPattern matches.
	 */
	private static final int firstIndex = Integer.reverse(0);
	private static final int wordGroup = Integer.reverse(0);
	private static final int zeroLengthB = Integer.reverse(0);
	private static final int firstIndexB = Integer.reverse(0);
	/**
	 * How far back strict split mode looks in the words array for the neighbouring word when it
	 * decides whether to insert a separator.
	 */
	private static final int prevOffset = ((8 >>> 3 | 8 << ~3 + 1) & -1);
	private static final int decode20Id = Integer.reverse(-1073741824);
	private static final long decode20KeyA = Long.reverse(6509996286553504944L);
	private static final long decode20KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode21IdA = Integer.reverse(536870912);
	private static final int decode21IdB = (-1 >>> 44 | -1 << -44);
	private static final long decode21Key = Long.reverse(-1848684621846135632L);
	private static final int decode22Id = ((671088640 >>> 219 | 671088640 << -219) & -1);
	private static final long decode22KeyA = Long.reverse(6509996286553504944L);
	private static final long decode22KeyB = Long.reverse(-4899916394579099648L);
	private static final int firstIndexC = (0 >>> 236 | 0 << -236);
	private static final int decode23IdA = ((786432 >>> 17 | 786432 << -17) & -1);
	private static final int decode23IdB = (-1 >>> 242 | -1 << -242);
	private static final long decode23Key = Long.reverse(-1848684621846135632L);
	private static final int decode24Id = Integer.reverse(-536870912);
	private static final long decode24Key = Long.reverse(-1848684621846135632L);
	private static final int firstIndexD = Integer.reverse(0);
	private static final int decode25Id = Integer.reverse(268435456);
	private static final long decode25KeyA = Long.reverse(6509996286553504944L);
	private static final long decode25KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode26IdA = Integer.reverse(-1879048192);
	private static final int decode26IdB = ((-1 >>> 102 | -1 << ~102 + 1) & -1);
	private static final long decode26Key = Long.reverse(-1848684621846135632L);
	private static final int decode27Id = (160 >>> 164 | 160 << ~164 + 1);
	private static final long decode27KeyA = Long.reverse(6509996286553504944L);
	private static final long decode27KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode28IdA = (1408 >>> 199 | 1408 << -199);
	private static final int decode28IdB = Integer.reverse(-1);
	private static final long decode28Key = Long.reverse(-1848684621846135632L);
	private static final int decode29Id = Integer.reverse(805306368);
	private static final long decode29KeyA = Long.reverse(6509996286553504944L);
	private static final long decode29KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode30Id = Integer.reverse(-1342177280);
	private static final long decode30KeyA = Long.reverse(6509996286553504944L);
	private static final long decode30KeyB = Long.reverse(-4899916394579099648L);
	/**
	 * Settings for the grouped notice: lockOn is written into running before scheduling, asyncFlag
	 * is passed to the scheduler, and delaySeconds is the delay. groupFlag and singleFlag select
	 * the template in sendMessages.
	 */
	private static final int lockOn = ((16777216 >>> 216 | 16777216 << ~216 + 1) & -1);
	private static final int asyncFlag = Integer.reverse(-2147483648);
	private static final long delaySeconds = Long.reverse(-6917529027641081856L);
	private static final int singleFlag = Integer.reverse(0);
	private static final int deniedArgCount = (0 >>> 54 | 0 << -54);
	private static final int formatArgCount = Integer.reverse(0);
	private static final int decode31Id = Integer.reverse(1879048192);
	private static final long decode31Key = Long.reverse(-1848684621846135632L);
	private static final int decode32IdA = Integer.reverse(-268435456);
	private static final int decode32IdB = ((-1 >>> 93 | -1 << -93) & -1);
	private static final long decode32Key = Long.reverse(-1848684621846135632L);
	private static final int decode33Id = ((8 >>> 255 | 8 << ~255 + 1) & -1);
	private static final long decode33Key = Long.reverse(-1848684621846135632L);
	private static final int decode34Id = ((1140850688 >>> 250 | 1140850688 << ~250 + 1) & -1);
	private static final long decode34Key = Long.reverse(-1848684621846135632L);
	private static final int decode35Id = (9 >>> 255 | 9 << -255);
	private static final long decode35Key = Long.reverse(-1848684621846135632L);
	private static final int decode36Id = Integer.reverse(-939524096);
	private static final long decode36KeyA = Long.reverse(6509996286553504944L);
	private static final long decode36KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode37IdA = (80 >>> 98 | 80 << -98);
	private static final int decode37IdB = Integer.reverse(-1);
	private static final long decode37Key = Long.reverse(-1848684621846135632L);
	private static final int firstPartIndex = ((0 >>> 149 | 0 << ~149 + 1) & -1);
	private static final int decode38Id = (-2147483638 >>> 191 | -2147483638 << ~191 + 1);
	private static final long decode38KeyA = Long.reverse(6509996286553504944L);
	private static final long decode38KeyB = Long.reverse(-4899916394579099648L);
	/**
	 * Limits used by extractNickname. minParts is the fewest pieces a segment may have, lastOffset
	 * and prefixOffset count back from the end to pick the final piece and its neighbour, maxLen
	 * and minLen bound the final piece, and separatorCode is the char placed between the two
	 * pieces.
	 */
	private static final int minParts = Integer.reverse(1073741824);
	private static final int lastOffset = Integer.reverse(-2147483648);
	private static final int maxLen = Integer.reverse(-1610612736);
	private static final int minLen = ((256 >>> 167 | 256 << -167) & -1);
	private static final int prefixOffset = ((1 >>> 127 | 1 << -127) & -1);
	private static final int separatorCode = ((376832 >>> 237 | 376832 << -237) & -1);
	private static final int decode39Id = Integer.reverse(1744830464);
	private static final long decode39KeyA = Long.reverse(6509996286553504944L);
	private static final long decode39KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode10Id = ((1472 >>> 230 | 1472 << -230) & -1);
	private static final long decode10KeyA = Long.reverse(6509996286553504944L);
	private static final long decode10KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode9Id = (100663296 >>> 54 | 100663296 << -54);
	private static final long decode9KeyA = Long.reverse(6509996286553504944L);
	private static final long decode9KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode8IdA = (838860800 >>> 25 | 838860800 << -25);
	private static final int decode8IdB = Integer.reverse(-1);
	private static final long decode8Key = Long.reverse(-1848684621846135632L);
	private static final int decode11IdA = (53248 >>> 11 | 53248 << ~11 + 1);
	private static final int decode11IdB = Integer.reverse(-1);
	private static final long decode11Key = Long.reverse(-1848684621846135632L);
	private static final int decode12IdA = (1769472 >>> 80 | 1769472 << -80);
	private static final int decode12IdB = Integer.reverse(-1);
	private static final long decode12Key = Long.reverse(-1848684621846135632L);
	/**
	 * Marker test in sendMessages: a trimmed line is sent as a component only when its char at
	 * firstCharIndex equals openChar and its char lastCharOffset from the end equals closeChar.
	 */
	private static final int firstCharIndex = Integer.reverse(0);
	private static final int openChar = Integer.reverse(-637534208);
	private static final int lastCharOffset = (268435456 >>> 124 | 268435456 << -124);
	private static final int closeChar = (47616 >>> 201 | 47616 << -201);
	private static final int decode13Id = ((224 >>> 227 | 224 << -227) & -1);
	private static final long decode13KeyA = Long.reverse(6509996286553504944L);
	private static final long decode13KeyB = Long.reverse(-4899916394579099648L);
	private static final int commandArgCount = Integer.reverse(0);
	private static final int decode14Id = Integer.reverse(-1207959552);
	private static final long decode14Key = Long.reverse(-1848684621846135632L);
	private static final int decode17Id = Integer.reverse(2013265920);
	private static final long decode17KeyA = Long.reverse(6509996286553504944L);
	private static final long decode17KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode18IdA = Integer.reverse(-134217728);
	private static final int decode18IdB = ((-1 >>> 254 | -1 << -254) & -1);
	private static final long decode18Key = Long.reverse(-1848684621846135632L);
	private static final int decode15IdA = Integer.reverse(67108864);
	private static final int decode15IdB = Integer.reverse(-1);
	private static final long decode15Key = Long.reverse(-1848684621846135632L);
	private static final int decode16IdA = ((8448 >>> 232 | 8448 << -232) & -1);
	private static final int decode16IdB = (-1 >>> 28 | -1 << -28);
	private static final long decode16Key = Long.reverse(-1848684621846135632L);
	private static final int decode7IdA = ((139264 >>> 12 | 139264 << ~12 + 1) & -1);
	private static final int decode7IdB = Integer.reverse(-1);
	private static final long decode7Key = Long.reverse(-1848684621846135632L);
	private static final int groupFlag = Integer.reverse(-2147483648);
	private static final int unlockOnDone = ((0 >>> 202 | 0 << -202) & -1);
	private static final int unlockOnError = ((0 >>> 90 | 0 << -90) & -1);
	/**
	 * Sizes of decodedStrings and encodedStrings; both arrays are allocated before initStrings
	 * writes any slot.
	 */
	private static final int decodedCount = Integer.reverse(-1811939328);
	private static final int encodedCount = (21495808 >>> 179 | 21495808 << -179);
	private static final int separatorInit = ((46 >>> 192 | 46 << -192) & -1);
	private static final int decode0Id = (18350080 >>> 147 | 18350080 << ~147 + 1);
	private static final long decode0KeyA = Long.reverse(6509996286553504944L);
	private static final long decode0KeyB = Long.reverse(-4899916394579099648L);
	private static final int decode1Id = Integer.reverse(603979776);
	private static final long decode1Key = Long.reverse(-1848684621846135632L);
	private static final int decode2IdA = Integer.reverse(-1543503872);
	private static final int decode2IdB = ((-1 >>> 237 | -1 << ~237 + 1) & -1);
	private static final long decode2Key = Long.reverse(-1848684621846135632L);
	private static final int firstValueSeed = Integer.reverse(298319872);
	private static final int secondValueSeed = ((1250 >>> 188 | 1250 << ~188 + 1) & -1);
	private static final int decode3Id = (1245184 >>> 15 | 1245184 << -15);
	private static final long decode3Key = Long.reverse(-1848684621846135632L);
	private static final int decode4Id = Integer.reverse(-469762048);
	private static final long decode4Key = Long.reverse(-1848684621846135632L);
	private static final int thirdValueSeed = Integer.reverse(-1610612736);
	private static final int fourthValueSeed = Integer.reverse(-1073741824);
	private static final int decode5Id = ((2560 >>> 230 | 2560 << ~230 + 1) & -1);
	private static final long decode5KeyA = Long.reverse(6509996286553504944L);
	private static final long decode5KeyB = Long.reverse(-4899916394579099648L);
	/**
	 * Expiry of recentCache entries, in seconds after each write.
	 */
	private static final long cacheSeconds = Long.reverse(-4611686018427387904L);
	/**
	 * Base64 ciphertexts, one per slot, filled by initStrings and read by a.
	 */
	private static String[] encodedStrings;
	private static final char separatorChar;
	/**
	 * Plaintexts filled on demand by a and indexed like encodedStrings; a null slot has not been
	 * decrypted yet.
	 */
	private static String[] decodedStrings;
	/**
	 * Set by initStrings and XORed there with a fixed constant to form the DES key bytes.
	 */
	private static long desSeed;

	static {
		// Both arrays must exist before initStrings runs and before the first decodeString call,
		// because a indexes them directly. With a null array that indexing fails and class
		// initialization fails with it.
		decodedStrings = new String[decodedCount];
		encodedStrings = new String[encodedCount];
		// Runs before the decodeString calls below, because they decrypt entries that this method
		// writes.
		initStrings();
		separatorChar = (char) separatorInit;
		firstText = decodeString0(decode0Id, decode0KeyA ^ decode0KeyB);
		secondText = decodeString1(decode1Id, decode1Key);
		thirdText = decodeString2(decode2IdA & decode2IdB, decode2Key);
		firstValue = firstValueSeed;
		secondValue = secondValueSeed;
		fourthText = decodeString3(decode3Id, decode3Key);
		fifthText = decodeString4(decode4Id, decode4Key);
		thirdValue = thirdValueSeed;
		fourthValue = fourthValueSeed;
		// wordPattern depends on decodeString5, so it is compiled in this block after initStrings.
		// A field initializer would run before the block and find the tables empty.
		wordPattern = Pattern.compile(decodeString5(decode5Id, decode5KeyA ^ decode5KeyB));
		// Built once here; every checkRateLimit call shares this cache.
		recentCache = Caffeine.newBuilder().expireAfterWrite(cacheSeconds, TimeUnit.SECONDS).build();
	}

	/**
	 * Private so that INSTANCE stays the only listener; pendingNames starts empty.
	 */
	private DefaultMessageListener() {
		pendingNames = new HashSet<>();
	}

	/**
	 * Bootstrap for the decodeString call sites. It finds a static method of this class by a name
	 * built from a byte array and a type parsed from a descriptor string. asType then adapts that
	 * method to the type the caller asked for, so invokeExact at the call site matches. The
	 * MutableCallSite is returned as Object to fit the (Lookup, String, MethodType) shape that
	 * bootstrapType describes.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			return new MutableCallSite(lookup.findStatic(DefaultMessageListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder05.unmask("", (byte) 95, 69), DefaultMessageListener.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			// The lookup exception is kept as the cause, and the message records the requested
			// name and type.
			throw new RuntimeException(StringDecoder13Helper.unscramble("", (byte) 95, 68) + name + ConfigStringDecoder.unmask("", (byte) 95, 69) + type.toString(), e);
		}
	}

	/**
	 * Decides whether a sender's messages are screened at all. A player lacking the permission
	 * from decodeString6 gets bit 0 of noPermBits, and a player holding it gets bit 0 of permBits.
	 * Each handle* method runs processMessage only when this returns true.
	 */
	private boolean isChatFiltered(Player player) {
		return !player.hasPermission(decodeString6(decode6Id, decode6KeyA ^ decode6KeyB)) ? (noPermBits & 1) != 0 : (permBits & 1) != 0;
	}

	@Override
	public void handleProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
		// Only stage 0 is handled; other stages of the same proxy event pass through untouched.
		if (event.getStage() == 0) {
			// The proxy event carries the sender as a name, so the Player is looked up by exact
			// name; when the lookup returns null, the check below skips the message.
			Player sender = ((PluginHost) plugin).enableAsync().getPlayerExact(event.getSender());
			if (sender != null && isChatFiltered(sender)) {
				processMessage(plugin, event, sender, event.getChannel(), event.getMessage());
			}
		}
	}

	/**
	 * Builds and delivers the notice for one match. The audience is computed once from the
	 * permission from decodeString7. Then each line of the group or player template has its
	 * channel, name and message tokens filled in. Group notices also get the current size of
	 * pendingNames, and single notices get the sender's name.
	 */
	private void sendMessages(String senderName, Channel channel, String message, String matchedName, boolean group) {
		Set<Player> audience = ChatMessageHelper.filterPlayers(target -> target.hasPermission(decodeString7(decode7IdA & decode7IdB, decode7Key)));
		// getLines receives formatArgCount null slots; the tokens are filled afterwards by the
		// replace chain below.
		List<String> template = group ? ChatMessages.groupFormat.getLines(new Object[formatArgCount]) : ChatMessages.playerFormat.getLines(new Object[formatArgCount]);

		for (String line : template) {
			// Empty lines skip all substitution and fall through to the plain send loop, so blank
			// lines reach the audience unchanged.
			if (!line.isEmpty()) {
				// Tokens from decodeString10, 9 and 8 are replaced in that order. Each replace
				// scans the output of the one before, so text inserted for an earlier token is
				// itself searched for the later tokens.
				String formatted = line.replace(decodeString10(decode10Id, decode10KeyA ^ decode10KeyB), channel.getName())
						.replace(decodeString9(decode9Id, decode9KeyA ^ decode9KeyB), matchedName)
						.replace(decodeString8(decode8IdA & decode8IdB, decode8Key), message);
				if (group) {
					// The set is locked only to read its size, so the count comes from a
					// consistent snapshot while checkRateLimit or sendPending may be changing it.
					synchronized (this.pendingNames) {
						line = formatted.replace(decodeString11(decode11IdA & decode11IdB, decode11Key), Integer.toString(this.pendingNames.size()));
					}
				} else {
					line = formatted.replace(decodeString12(decode12IdA & decode12IdB, decode12Key), senderName);
				}
				// The marker test uses the trimmed text, but the component is built from the
				// untrimmed line, so any surrounding spaces stay in what players see.
				String trimmed = line.trim();
				// lines wrapped in the marker characters are sent as clickable components
				if (!trimmed.isEmpty() && trimmed.charAt(firstCharIndex) == openChar
						&& trimmed.charAt(trimmed.length() - lastCharOffset) == closeChar) {
					// Grouped notices use one fixed command from decodeString13, while single
					// notices take the output of ChatConfig.formatter. In both cases the
					// decodeString14 token is then replaced by the name of the sender who
					// triggered the notice.
					String rawCommand = group
							? decodeString13(decode13Id, decode13KeyA ^ decode13KeyB)
							: ChatConfig.formatter.format(new Object[commandArgCount]);
					String command = rawCommand.replace(decodeString14(decode14Id, decode14Key), senderName);
					// Two more substitutions are applied to the line before it becomes a text
					// component: the decodeString17 text becomes the decodeString18 text, then
					// decodeString15 becomes decodeString16. editCommand attaches the command, and
					// toNative converts the component once, so the same object goes to every
					// player.
					Object component = ComponentSender
							.toNative(
									ComponentSender
											.textComponent(
													line.replace(decodeString17(decode17Id,
															decode17KeyA ^ decode17KeyB),
															decodeString18(decode18IdA & decode18IdB, decode18Key))
															.replace(decodeString15(decode15IdA & decode15IdB, decode15Key),
																	decodeString16(decode16IdA & decode16IdB, decode16Key)))
											.editCommand(command));
					for (Player player : audience) {
						ComponentSender.sendComponent(player, component);
					}
					// Skips the plain-text loop below, so a marker line is delivered only as a
					// component.
					continue;
				}
			}

			// Reached for empty lines and for lines that lack either marker.
			for (Player player : audience) {
				player.sendMessage(line);
			}
		}

	}

	/**
	 * Returns the decoded text for index and key through the call site cached in cell 0. On first
	 * use it links a site with bootstrapHandle and CallSiteCache.link and stores it through
	 * compareAndSet, so threads racing here all invoke the one stored site. A LinkageError during
	 * linking is stored instead, and get rethrows it on this and every later call. invokeExact
	 * needs the exact (int, long) to String type that decodeType supplies at link time. This
	 * result becomes firstText.
	 */
	private static String decodeString0(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(0);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(0, null, e);
				}
			}
			// Any Throwable, checked or not, leaves through sneakyThrow without being wrapped.
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Same scheme using cell 2; cell 1 holds the bootstrap handle, so from here each wrapper's
	 * cell number is one above its own number. Supplies secondText.
	 */
	private static String decodeString1(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(2);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(2, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 3; supplies thirdText.
	 */
	private static String decodeString2(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(3);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(3, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 4; supplies fourthText.
	 */
	private static String decodeString3(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(4);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(4, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 5; supplies fifthText.
	 */
	private static String decodeString4(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(5);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(5, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 6; supplies the regex source of wordPattern.
	 */
	private static String decodeString5(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(6);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(6, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 7; supplies the permission tested in isChatFiltered.
	 */
	private static String decodeString6(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(7);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(7, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 8; supplies the permission that selects the audience in sendMessages.
	 */
	private static String decodeString7(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(8);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(8, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 9; the template token that is replaced by the message.
	 */
	private static String decodeString8(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(9);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(9, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(9, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 10; the token for the matched name.
	 */
	private static String decodeString9(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(10);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(10, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(10, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 11; the token for the channel name.
	 */
	private static String decodeString10(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(11);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(11, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(11, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 12; the token for the pending-name count in grouped notices.
	 */
	private static String decodeString11(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(12);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(12, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(12, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 13; the token for the sender's name in single notices.
	 */
	private static String decodeString12(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(13);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(13, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(13, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 14; the fixed command attached to grouped marker lines.
	 */
	private static String decodeString13(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(14);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(14, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(14, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 15; the token inside the command that is replaced by the sender's name.
	 */
	private static String decodeString14(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(15);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(15, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(15, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 16; the search text whose replacement comes from decodeString16 when a component is
	 * built.
	 */
	private static String decodeString15(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(16);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(16, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(16, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 17; replacement text for the decodeString15 search.
	 */
	private static String decodeString16(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(17);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(17, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(17, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 18; the search text replaced by the decodeString18 result.
	 */
	private static String decodeString17(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(18);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(18, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(18, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 19; replacement text for the decodeString17 search.
	 */
	private static String decodeString18(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(19);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(19, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(19, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 20; the regex that splits the normalized message into words in split mode.
	 */
	private static String decodeString19(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(20);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(20, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(20, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 21; the suffix on the neighbouring word that suppresses a separator in strict mode.
	 */
	private static String decodeString20(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(21);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(21, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(21, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 22; the prefix on the current word that suppresses a separator in strict mode.
	 */
	private static String decodeString21(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(22);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(22, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(22, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 23; the separator inserted between words in strict mode.
	 */
	private static String decodeString22(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(23);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(23, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(23, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 24; the separator placed between every pair of words in plain split mode.
	 */
	private static String decodeString23(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(24);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(24, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(24, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 25; the regex that cuts the rejoined text into chunks for extractNickname.
	 */
	private static String decodeString24(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(25);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(25, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(25, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 26; the opening piece of the debug log line, placed before the sender's name.
	 */
	private static String decodeString25(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(26);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(26, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(26, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 27; the log piece placed before the event class name.
	 */
	private static String decodeString26(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(27);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(27, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(27, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 28; the log piece placed before the channel name.
	 */
	private static String decodeString27(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(28);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(28, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(28, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 29; the log piece placed before the matched name.
	 */
	private static String decodeString28(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(29);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(29, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(29, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 30; the log piece placed before the unmasked message.
	 */
	private static String decodeString29(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(30);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(30, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(30, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 31; the closing piece of the log line.
	 */
	private static String decodeString30(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(31);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(31, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(31, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 32; only its length is used, as the minimum a chunk must exceed before the first prefix
	 * is tested.
	 */
	private static String decodeString31(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(32);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(32, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(32, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 33; the first prefix tested on a chunk.
	 */
	private static String decodeString32(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(33);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(33, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(33, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 34; its length is the number of chars removed when the first prefix matches.
	 */
	private static String decodeString33(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(34);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(34, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(34, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 35; only its length is used, as the bound for the second prefix test.
	 */
	private static String decodeString34(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(35);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(35, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(35, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 36; the second prefix tested on a chunk.
	 */
	private static String decodeString35(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(36);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(36, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(36, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 37; its length is the number of chars removed when the second prefix matches.
	 */
	private static String decodeString36(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(37);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(37, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(37, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 38; the regex whose first piece becomes the segment in extractNickname.
	 */
	private static String decodeString37(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(38);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(38, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(38, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 39; the regex that splits the segment into the pieces a candidate is built from.
	 */
	private static String decodeString38(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(39);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(39, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(39, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 40; supplies the handler name returned by getName.
	 */
	private static String decodeString39(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(40);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(40, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(40, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Cell 41, the last of the 42 cells; the token in sendPending that is replaced by each queued
	 * name.
	 */
	private static String decodeString40(int index, long key) {
		CallSiteCache cache = CallSiteCache.cells.get(41);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(41, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(),
							"",
							decodeType()),
							null);
				} catch (LinkageError e) {
					cache = CallSiteCache.store(41, null, e);
				}
			}
			return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	/**
	 * Looks for a name in one message and acts on a hit. The message is normalized, and the
	 * configured patterns are tried in order: the first entry whose collected matches contain its
	 * own string wins. Only when none wins and split mode is on does the fallback rebuild the
	 * words and ask extractNickname for a candidate not listed in ignoredWords. A hit is logged
	 * and passed through checkRateLimit, then the event gets setSpoofSend or the sender receives
	 * spoofDenied.
	 */
	private void processMessage(nChat plugin, SpoofableEvent event, Player sender, Channel channel, String message) {
		String clean = TagLabelStripper.normalizeText(message);
		String matchedName = null;
		StringBuilder buffer = new StringBuilder();

		for (Object[] entry : ChatConfig.getPatterns()) {
			// Matching runs on the normalized text rather than the raw message, so both passes see
			// the same input.
			Matcher matcher = ((Pattern) entry[patternIndex]).matcher(clean);

			while (matcher.find()) {
				// Every match of the group is lower-cased with Locale.ROOT and appended, so a name
				// split across several matches can still be found. For example, matches ab and cd
				// give abcd, which contains bc.
				buffer.append(matcher.group(groupIndex).toLowerCase(Locale.ROOT));
			}

			// Nothing matched for this entry, so there is nothing to compare; move on to the next
			// pattern.
			if (buffer.length() <= 0) {
				buffer.setLength(zeroLength);
				continue;
			}

			String nameFromEntry = (String) entry[stringIndex];
			// contains is case-sensitive and the buffer is lower case, so an entry string with
			// upper-case letters can never match here.
			if (buffer.toString().contains(nameFromEntry)) {
				matchedName = nameFromEntry;
				break;
			}

			// Cleared so that one entry's matches do not leak into the next entry's test.
			buffer.setLength(zeroLength);
		}

		if (matchedName == null && ChatConfig.splitMode.isEnabled()) {
			String[] words = clean.split(decodeString19(decode19Id, decode19Key));
			StringBuilder cleaned = new StringBuilder(clean.length());

			for (int i = firstIndex; i < words.length; i++) {
				String word = words[i];
				// Each word is replaced in place by the lower-cased concatenation of its
				// wordPattern matches. A word with no match becomes empty and is skipped when the
				// words are rejoined.
				Matcher matcher = wordPattern.matcher(word);

				while (matcher.find()) {
					cleaned.append(matcher.group(wordGroup).toLowerCase(Locale.ROOT));
				}

				words[i] = cleaned.toString();
				// The same builder is reused for every word and afterwards for the rejoined text,
				// so it must be empty when this loop finishes.
				cleaned.setLength(zeroLengthB);
			}

			// Strict mode joins the fragments and inserts a separator between two non-empty words
			// only when the neighbour lacks the suffix and the current word lacks the prefix.
			// Plain mode always inserts one.
			if (ChatConfig.strictSplit.isEnabled()) {
				for (int i = firstIndexB; i < words.length; i++) {
					String word = words[i];
					if (word.isEmpty()) {
						continue;
					}

					// A non-empty builder means some word has already been appended, which is the
					// only case where a separator can be needed.
					if (cleaned.length() > 0) {
						// The neighbour is looked up by position in words, prevOffset slots back,
						// and not as the last word appended, so it may be a word emptied above.
						String prev = words[i - prevOffset];
						if (!prev.endsWith(decodeString20(decode20Id, decode20KeyA ^ decode20KeyB))
								&& !word.startsWith(decodeString21(decode21IdA & decode21IdB, decode21Key))) {
							cleaned.append(decodeString22(decode22Id, decode22KeyA ^ decode22KeyB));
						}
					}

					cleaned.append(word);
				}
			} else {
				for (String word : words) {
					if (word.isEmpty()) {
						continue;
					}

					if (cleaned.length() > 0) {
						cleaned.append(decodeString23(decode23IdA & decode23IdB, decode23Key));
					}

					cleaned.append(word);
				}
			}

			// The rejoined text is cut into chunks, and each chunk is tried in order.
			String[] chunks = cleaned.toString().split(decodeString24(decode24Id, decode24Key));

			for (String chunk : chunks) {
				String candidate = extractNickname(chunk);
				// ignoredWords is read again for every chunk; the first candidate not on that list
				// becomes the match, and later chunks are not examined.
				if (candidate != null
						&& !ChatConfig.ignoredWords.getLines(new Object[ignoredArgCount]).contains(candidate)) {
					matchedName = candidate;
					break;
				}
			}
		}

		if (matchedName != null) {
			String senderName = sender.getName();
			// The debug line records the sender, the event class, the channel, the matched name
			// and the normalized text; ColorCodec.unmaskMarkers is applied only to this logged
			// copy.
			DebugLog.info(decodeString25(decode25Id, decode25KeyA ^ decode25KeyB) + senderName
					+ decodeString26(decode26IdA & decode26IdB, decode26Key) + event.getClass().getSimpleName()
					+ decodeString27(decode27Id, decode27KeyA ^ decode27KeyB)
					+ channel.getName() + decodeString28(decode28IdA & decode28IdB, decode28Key) + matchedName
					+ decodeString29(decode29Id, decode29KeyA ^ decode29KeyB) + ColorCodec.unmaskMarkers(clean)
					+ decodeString30(decode30Id, decode30KeyA ^ decode30KeyB));
			// A true result from checkRateLimit leads to a single grouped notice scheduled
			// delaySeconds later. A false result sends a single notice at once, on the calling
			// thread.
			if (checkRateLimit(senderName)) {
				// getAndSet returns the previous flag, so only a caller that finds it false
				// schedules a task; calls made while that task is pending schedule nothing more.
				if (!this.running.getAndSet(lockOn != 0)) {
					// Copied into a local because a lambda can capture only effectively final
					// variables, and matchedName is reassigned above.
					String finalMatchedName = matchedName;
					plugin.getScheduler().schedule(asyncFlag != 0, () -> {
						try {
							// The task sends the normalized text, not the original message; its
							// count comes from pendingNames at the moment it runs.
							sendMessages(senderName, channel, clean, finalMatchedName, groupFlag != 0);
						} catch (Throwable e) {
							// The flag is written before the exception is rethrown, so the guard
							// is updated on the failure path as well as after success.
							this.running.set(unlockOnError != 0);
							throw e;
						}
						this.running.set(unlockOnDone != 0);
					}, delaySeconds, TimeUnit.SECONDS);
				}
			} else {
				this.sendMessages(senderName, channel, clean, matchedName, singleFlag != 0);
			}

			// Runs for every match, whichever way the notice was sent.
			if (ChatConfig.spoofEnabled.isEnabled()) {
				event.setSpoofSend();
			} else {
				sender.sendMessage(ChatMessages.spoofDenied.format(new Object[deniedArgCount]));
			}
		}

	}

	/**
	 * Fills encodedStrings before any decoding. It derives an 8-byte DES key from desSeed XOR a
	 * fixed constant and prepares a decrypting cipher, then runs the switch once for each n below
	 * count. With count at 1, the case 0 branch sets slots 0 to 40 from the helper decoders. Any
	 * Throwable escapes unwrapped through sneakyThrow, so a failure here fails class
	 * initialization.
	 */
	private static void initStrings() {
		desSeed = 953712715965405786L;
		long combined = desSeed ^ 0xcb199cf8c40d0c08L;
		int count = 1;

		try {
			Cipher dCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory dSkf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			byte[] key = new byte[8];
			// Key bytes are taken most significant first. For combined 0x1122334455667788, byte 0
			// is 0x11; iteration i shifts left by 8·i and then right by 56, giving 0x22 for i = 1
			// up to 0x88 for i = 7.
			key[0] = (byte) ((int) (combined >>> 56));

			for (int i = 1; i < 8; ++i) {
				key[i] = (byte) ((int) ((combined << i * 8) >>> 56));
			}

			DESKeySpec dks = new DESKeySpec(key);
			SecretKey sk = dSkf.generateSecret(dks);
			// Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
			dCipher.init(2, sk, new IvParameterSpec(new byte[8]));

			for (int n = 0; n < count; ++n) {
				switch (n) {
					case 0 :
						encodedStrings[0] = ObfuscatedStringsHelper.decode("", (byte) 116, 65);
						encodedStrings[1] = StringDecoder22.decipher("", (byte) 116, 67);
						encodedStrings[2] = ErrorMessageDecoder.unmask("", (byte) 116, 69);
						encodedStrings[3] = StringDecoder27.decode("", (byte) 116, 65);
						encodedStrings[4] = AliasStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[5] = CommandStringDecoder.unscramble("", (byte) 116, 68);
						encodedStrings[6] = MethodTypeCodec.unmask("", (byte) 116, 69);
						encodedStrings[7] = StringDecoder16Helper.decode("", (byte) 116, 65);
						encodedStrings[8] = StringDecoder27.reveal("", (byte) 116, 70);
						encodedStrings[9] = StringDecoder25.decipher("", (byte) 116, 67);
						encodedStrings[10] = StringDecoder03.decrypt("", (byte) 116, 66);
						encodedStrings[11] = StringDecoder12Helper3.unscramble("", (byte) 116, 68);
						encodedStrings[12] = StringDecoder03.decrypt("", (byte) 116, 66);
						encodedStrings[13] = AliasStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[14] = StringDecoder26.reveal("", (byte) 116, 70);
						encodedStrings[15] = MethodTypeCodec.unscramble("", (byte) 116, 68);
						encodedStrings[16] = StringDecoder25.decrypt("", (byte) 116, 66);
						encodedStrings[17] = StringDecoder17Helper3.decipher("", (byte) 116, 67);
						encodedStrings[18] = StringDecoder17Helper3.reveal("", (byte) 116, 70);
						encodedStrings[19] = StringDecoder20.decipher("", (byte) 116, 67);
						encodedStrings[20] = ConfigStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[21] = ConfigStringDecoder.reveal("", (byte) 116, 70);
						encodedStrings[22] = StringDecoder12Helper3.decrypt("", (byte) 116, 66);
						encodedStrings[23] = StringDecoder12Helper3.decrypt("", (byte) 116, 66);
						encodedStrings[24] = StringDecoder20.decipher("", (byte) 116, 67);
						encodedStrings[25] = StringDecoderK.reveal("", (byte) 116, 70);
						encodedStrings[26] = StringDecoder07.unmask("", (byte) 116, 69);
						encodedStrings[27] = StringDecoder02.decrypt("", (byte) 116, 66);
						encodedStrings[28] = CommandStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[29] = StringDecoder14.unscramble("", (byte) 116, 68);
						encodedStrings[30] = StringDecoder25.decode("", (byte) 116, 65);
						encodedStrings[31] = StringDecoder02.unscramble("", (byte) 116, 68);
						encodedStrings[32] = StringDecoder24.unscramble("", (byte) 116, 68);
						encodedStrings[33] = StringDecoder15.decipher("", (byte) 116, 67);
						encodedStrings[34] = StringDecoder06.unmask("", (byte) 116, 69);
						encodedStrings[35] = StringDecoder12Helper3.unmask("", (byte) 116, 69);
						encodedStrings[36] = StringDecoder26.decode("", (byte) 116, 65);
						encodedStrings[37] = StringDecoder15.decipher("", (byte) 116, 67);
						encodedStrings[38] = StringDecoder20.unmask("", (byte) 116, 69);
						encodedStrings[39] = CommandStringDecoder.unscramble("", (byte) 116, 68);
						encodedStrings[40] = ChatStringDecoderHelper.decode("", (byte) 116, 65);
						break;
					case 1 :
						encodedStrings[0] = StringDecoder10Helper3.decrypt("", (byte) 116, 66);
						encodedStrings[1] = StringDecoder06.decode("", (byte) 116, 65);
						encodedStrings[2] = MessageDecoderHelper3.decipher("", (byte) 116, 67);
						encodedStrings[3] = StringDecoder02.reveal("", (byte) 116, 70);
						encodedStrings[4] = StringDecoder03.decipher("", (byte) 116, 67);
						encodedStrings[5] = StringDecoder06.decode("", (byte) 116, 65);
						encodedStrings[6] = StringDecoder07.unscramble("", (byte) 116, 68);
						encodedStrings[7] = StringDecoder25.decipher("", (byte) 116, 67);
						encodedStrings[8] = StringDecoder03.decipher("", (byte) 116, 67);
						encodedStrings[9] = MuteStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[10] = ChatStringDecoderHelper.unmask("", (byte) 116, 69);
						encodedStrings[11] = MessageDecoderHelper3.decipher("", (byte) 116, 67);
						encodedStrings[12] = MethodTypeCodec.decipher("", (byte) 116, 67);
						encodedStrings[13] = StringDecoder20.decrypt("", (byte) 116, 66);
						encodedStrings[14] = StringDecoder07.decode("", (byte) 116, 65);
						encodedStrings[15] = ConfigStringDecoder.unmask("", (byte) 116, 69);
						encodedStrings[16] = ConfigStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[17] = StringDecoder12Helper3.unscramble("", (byte) 116, 68);
						encodedStrings[18] = StringDecoder06.decipher("", (byte) 116, 67);
						encodedStrings[19] = CommandStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[20] = CommandStringDecoder.decipher("", (byte) 116, 67);
						encodedStrings[21] = StringDecoder27.decode("", (byte) 116, 65);
						encodedStrings[22] = MuteStringDecoder.reveal("", (byte) 116, 70);
						encodedStrings[23] = StringDecoder22.decrypt("", (byte) 116, 66);
						encodedStrings[24] = StringDecoder17Helper3.unscramble("", (byte) 116, 68);
						encodedStrings[25] = ErrorMessageDecoder.decrypt("", (byte) 116, 66);
						encodedStrings[26] = StringDecoder26.decode("", (byte) 116, 65);
						encodedStrings[27] = StringDecoder02.unscramble("", (byte) 116, 68);
						encodedStrings[28] = ObfuscatedStringsHelper.decipher("", (byte) 116, 67);
						encodedStrings[29] = MethodTypeCodec.decipher("", (byte) 116, 67);
						encodedStrings[30] = ErrorMessageDecoder.decipher("", (byte) 116, 67);
						encodedStrings[31] = StringDecoder15.reveal("", (byte) 116, 70);
						encodedStrings[32] = StringDecoder27.unmask("", (byte) 116, 69);
						encodedStrings[33] = StringDecoder10Helper3.decipher("", (byte) 116, 67);
						encodedStrings[34] = StringDecoder22.unscramble("", (byte) 116, 68);
						encodedStrings[35] = CommandStringDecoder.decode("", (byte) 116, 65);
						encodedStrings[36] = StringDecoder09.decode("", (byte) 116, 65);
						encodedStrings[37] = StringDecoder13Helper.unmask("", (byte) 116, 69);
						encodedStrings[38] = StringDecoder09.decipher("", (byte) 116, 67);
						encodedStrings[39] = StringDecoder10Helper3.decipher("", (byte) 116, 67);
						encodedStrings[40] = StringDecoder25.unscramble("", (byte) 116, 68);
						break;
					case 2 :
						encodedStrings[0] = AliasStringDecoder.decipher("", (byte) 116, 67);
						break;
					case 4 :
						encodedStrings[0] = ErrorMessageDecoder.decipher("", (byte) 116, 67);
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}

	/**
	 * Rethrows any Throwable, checked ones included, without declaring it: the cast to T is
	 * erased, so nothing is checked at runtime. The RuntimeException return type lets callers
	 * write throw sneakyThrow(e) and still satisfy the compiler's flow analysis.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Rate-limit state machine shared by all senders; it is synchronized on this so that state and
	 * windowStart always change together. A block lasts until the clock passes windowStart, and a
	 * window restarts after windowMillis without a new one. Inside a window, senders that isFresh
	 * accepts raise state by countStep until burstLimit; after that the next accepted sender
	 * starts a block of blockMillis and is queued. The return value picks grouped or single
	 * notices in processMessage.
	 */
	private synchronized boolean checkRateLimit(String playerName) {
		long current = System.currentTimeMillis();
		// While state equals stateUnset, a negative elapsed time means windowStart still lies
		// ahead, as it does after the block branch below moves it forward. The sender is then
		// queued and clockSkewResult returned, with the window left untouched.
		if (this.state == stateUnset) {
			if (current - this.windowStart < 0L) {
				synchronized (this.pendingNames) {
					this.pendingNames.add(playerName);
				}

				return clockSkewResult != 0;
			}

			// Once that time has passed, state resets and the queued names are discarded, and the
			// normal checks below run in the same call.
			this.state = stateReset;
			synchronized (this.pendingNames) {
				this.pendingNames.clear();
			}
		}

		// A zero state, or a window older than windowMillis, opens a new window at the current
		// time.
		if (this.state == 0 || current - this.windowStart >= windowMillis) {
			this.windowStart = current;
			this.state = stateFirst;
			return passResult != 0;
		} else if (this.state >= burstLimit) {
			if (RecentTimestampCache.isFresh(playerName, recentCache)) {
				// A block starting at time t sets windowStart to t + blockMillis, so a call at t +
				// 1 sees an elapsed time of 1 - blockMillis, which stays negative while
				// blockMillis is greater than 1.
				this.windowStart = current + blockMillis;
				this.state = stateBlocked;
				synchronized (this.pendingNames) {
					this.pendingNames.add(playerName);
				}
			}

			// Returned whether or not isFresh accepted the sender.
			return blockedResult != 0;
		} else {
			// Only senders that isFresh accepts restart the window and count toward the burst;
			// others pass without changing state.
			if (RecentTimestampCache.isFresh(playerName, recentCache)) {
				this.windowStart = current;
				this.state += countStep;
			}

			return passResult != 0;
		}
	}

	/**
	 * Returns the MethodHandle held in cell 1, which every decodeStringN wrapper passes to link.
	 * failure turns a ReflectiveOperationException from the lookup into the matching LinkageError,
	 * which is stored like any other. A failed lookup is therefore rethrown on every later call
	 * instead of being retried.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteCache cache = CallSiteCache.cells.get(1);
		try {
			if (cache == null) {
				try {
					cache = CallSiteCache.store(1,
							MethodHandles.lookup().findStatic(DefaultMessageListener.class, "",
									bootstrapType()),
							null);
				} catch (ReflectiveOperationException e) {
					cache = CallSiteCache.store(1, null, CallSiteCache.failure(e));
				} catch (LinkageError e) {
					cache = CallSiteCache.store(1, null, e);
				}
			}
			return (MethodHandle) cache.get();
		} catch (Throwable e) {
			throw CallSiteCache.sneakyThrow(e);
		}
	}

	@Nullable
	private String extractNickname(String chunk) {
		int chunkLen = chunk.length();
		// The length bound and the amount removed come from separate decodeString calls; the chunk
		// must be strictly longer than the bound before the prefix is tested.
		if (chunkLen > decodeString31(decode31Id, decode31Key).length()
				&& chunk.startsWith(decodeString32(decode32IdA & decode32IdB, decode32Key))) {
			chunk = chunk.substring(decodeString33(decode33Id, decode33Key).length());
		} else if (chunkLen > decodeString34(decode34Id, decode34Key).length()
				&& chunk.startsWith(decodeString35(decode35Id, decode35Key))) {
			chunk = chunk.substring(decodeString36(decode36Id, decode36KeyA ^ decode36KeyB).length());
		}

		String[] parts = chunk.split(decodeString37(decode37IdA & decode37IdB, decode37Key));
		// split drops trailing empty strings and returns an empty array when the chunk holds
		// nothing but separators; the whole chunk is used in that case.
		String seg = parts.length > 0 ? parts[firstPartIndex] : chunk;
		String[] segParts = seg.split(decodeString38(decode38Id, decode38KeyA ^ decode38KeyB));
		// Too few pieces to form both parts of a candidate.
		if (segParts.length < minParts) {
			return null;
		} else {
			String last = segParts[segParts.length - lastOffset];
			// Both length bounds are inclusive, and matches() requires the whole piece to fit
			// nickPattern, not just part of it.
			if (last.length() <= maxLen
					&& last.length() >= minLen
					&& ChatConfig.nickPattern.matcher(last)
							.matches()) {
				String secondLast = segParts[segParts.length - prefixOffset];
				// Locale.ENGLISH keeps lower-casing independent of the server's default locale, so
				// the same chunk always gives the same candidate.
				String nickname = (secondLast + (char) separatorCode + last).toLowerCase(Locale.ENGLISH);
				return nickname;
			} else {
				return null;
			}
		}
	}

	/**
	 * (Lookup, String, MethodType) returning Object: the shape of bootstrap, and the type
	 * bootstrapHandle asks findStatic for.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(Object.class, params);
	}

	@Override
	public void handlePublicMessage(PublicMessageEvent event, nChat plugin) {
		Player sender = event.getSender();
		if (isChatFiltered(sender)) {
			processMessage(plugin, event, sender, event.getChannel(), event.getMessage());
		}
	}

	@Override
	public String getName() {
		return decodeString39(decode39Id, decode39KeyA ^ decode39KeyB);
	}

	/**
	 * (int, long) returning String: the type every decodeString call site must have, which link
	 * checks against the site's target.
	 */
	private static MethodType decodeType() {
		Class<?>[] params = {Integer.TYPE, Long.TYPE};
		return MethodType.methodType(String.class, params);
	}

	/**
	 * Replays every queued name through the given player. One formatted text is built, the
	 * decodeString40 token is replaced by each name in turn, and player.chat sends the result as
	 * if that player had typed it. The set is cleared under the same lock, so names added
	 * afterwards wait for the next call; HashSet iteration gives no fixed order.
	 */
	public void sendPending(Player player) {
		String formatted = ChatConfig.formatter.format(new Object[pendingArgCount]);
		synchronized (this.pendingNames) {
			for (String pendingName : this.pendingNames) {
				player.chat(formatted.replace(decodeString40(decode40Id, decode40KeyA ^ decode40KeyB), pendingName));
			}
			this.pendingNames.clear();
		}
	}

	// looked up by name from the bootstrap method
	private static String a(int index, long key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException {
		// Mixes the caller's key with two fixed constants; the resulting 8 bytes become the DES
		// key, most significant first, as in initStrings.
		long combined = key ^ 0x3dL ^ 0xcb199cf8c40d0c08L;
		// Decryption happens once per slot; later calls return the cached text without touching
		// the cipher.
		if (decodedStrings[index] == null) {
			Cipher dCipher;
			SecretKeyFactory dSkf;
			try {
				dCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
				dSkf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			} catch (Exception e) {
				// Failure to obtain the cipher or key factory is reported as a RuntimeException,
				// without the cause attached.
				throw new RuntimeException(StringDecoder06.unscramble("", (byte) 65, 68));
			}

			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) ((int) (combined >>> 56));

			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) ((int) ((combined << i * 8) >>> 56));
			}

			DESKeySpec dks = new DESKeySpec(keyBytes);
			SecretKey sk = dSkf.generateSecret(dks);
			dCipher.init(2, sk, new IvParameterSpec(new byte[8]));
			// The slot is Base64-decoded, decrypted with a zero IV and read as UTF-8. Key or
			// padding problems leave as the checked exceptions this method declares.
			decodedStrings[index] = new String(
					dCipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
		}

		return decodedStrings[index];
	}

	@Override
	public void handlePrivateMessage(PrivateMessageEvent event, nChat plugin) {
		Player sender = event.getSender();
		if (isChatFiltered(sender)) {
			processMessage(plugin, event, sender, event.getSenderChannel(), event.getMessage());
		}
	}

	/**
	 * Write-once holder for linked call sites and the bootstrap handle, with one slot per index in
	 * a 42-entry AtomicReferenceArray. Slot 1 holds the bootstrap handle, and the decodeStringN
	 * wrappers use slot 0 and slots 2 to 41. Each holder carries either a value or the
	 * LinkageError that linking raised.
	 */
	private static final class CallSiteCache {
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(42);
		final Object value;
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet succeeds only on an empty slot, so the first holder stored wins. The
		 * method returns whatever the slot holds afterwards, and a thread that lost the race
		 * discards its own result.
		 */
		static CallSiteCache store(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteCache(value, error));
			return cells.get(index);
		}

		/**
		 * A stored error is thrown on every call, so a failed link is never retried.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}

			return this.value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
		 * CallSite whose target type equals arguments[2]; any other target type would make the
		 * later invokeExact fail. Errors propagate unchanged and other Throwables become
		 * BootstrapMethodError, a LinkageError that the wrappers store.
		 */
		static Object link(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}

				if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}

				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Invokes a bootstrap whose first parameter is Lookup and that takes at least two
		 * parameters, then passes the result through the identity handle for the class in
		 * arguments[2], which converts the value to that class. Any other bootstrap shape gets a
		 * BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() >= 2
						&& bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					Object value = bootstrap.invokeWithArguments(arguments);
					return MethodHandles.identity((Class<?>) arguments[2])
							.invoke(value);
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Maps a reflective failure to the LinkageError the JVM would raise. A LinkageError cause
		 * is returned as it is. Otherwise IllegalAccessException, NoSuchMethodException and
		 * NoSuchFieldException map to the matching Error, anything else to
		 * IncompatibleClassChangeError. The cause, or the exception itself when there is none, is
		 * attached.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}

			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}

			if (e instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e.getMessage());
			}

			if (e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}

			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		/**
		 * The same unchecked rethrow as the outer sneakyThrow, kept here for the wrappers and
		 * bootstrapHandle.
		 */
		static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
			throw (T) t;
		}
	}
}
