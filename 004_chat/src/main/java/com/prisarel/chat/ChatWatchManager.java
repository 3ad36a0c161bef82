package com.prisarel.chat;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.Channel;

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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.entity.Player;

public class ChatWatchManager {

	private static int excludedChannelIndex = (0 >>> 30 | 0 << -30) & ~0;
	private static int excludedChannelMask = Integer.reverse(-1);
	private static long excludedChannelKey;
	private static int defaultWatchIndex;
	private static long defaultWatchKey;
	private static int removedPrefixIndex;
	private static int removedPrefixMask;
	private static long removedPrefixKey;
	private static int removedSuffixIndex;
	private static long removedSuffixKey;
	private static int addedPrefixIndex;
	private static long addedPrefixKey;
	private static long addedPrefixKeyMask;
	private static int addedSuffixIndex;
	private static long addedSuffixKey;
	private static int globalEntryIndex;
	private static long globalEntryKey;
	private static long globalEntryKeyMask;
	private static int pairEntryIndex;
	private static long pairEntryKey;
	private static int groupEntryIndex;
	private static long groupEntryKey;
	private static long groupEntryKeyMask;
	private static int openEntryIndex;
	private static int openEntryMask;
	private static long openEntryKey;
	private static int permissionSuffixIndex;
	private static long permissionSuffixKey;
	private static int watchAllCheckIndex;
	private static int watchAllCheckMask;
	private static long watchAllCheckKey;
	private static int watchAllOffIndex;
	private static long watchAllOffKey;
	private static long watchAllOffKeyMask;
	private static int watchAllIndex;
	private static int watchAllMask;
	private static long watchAllKey;
	private static int watchAllOnIndex;
	private static int watchAllOnMask;
	private static long watchAllOnKey;
	private static int decryptedCount;
	private static int encryptedCount;
	private static long stringSeed;
	private static String[] decryptedStrings;
	private static String[] encryptedStrings;

	public static final ChatWatchManager INSTANCE;
	private static final Map<ChatPlayer2, Set<String>> trackedPlayers;
	private final Set<String>[] channelSets = new Set[ChatScope.values().length];

	static {
		excludedChannelKey = Long.reverse(-4792376616055414630L);
		removedPrefixIndex = (134217728 >>> 27 | 134217728 << ~27 + 1) & ~0;
		removedPrefixMask = Integer.reverse(-1);
		removedPrefixKey = Long.reverse(-4792376616055414630L);
		removedSuffixIndex = 65536 >>> 79 | 65536 << -79;
		removedSuffixKey = Long.reverse(-4792376616055414630L);
		addedPrefixIndex = Integer.reverse(-1073741824);
		addedPrefixKey = Long.reverse(-901266538007306086L);
		addedPrefixKeyMask = Long.reverse(5620492334958379008L);
		addedSuffixIndex = Integer.reverse(536870912);
		addedSuffixKey = Long.reverse(-4792376616055414630L);
		watchAllCheckIndex = Integer.reverse(-1610612736);
		watchAllCheckMask = -1 >>> 40 | -1 << -40;
		watchAllCheckKey = Long.reverse(-4792376616055414630L);
		watchAllOffIndex = Integer.reverse(1610612736);
		watchAllOffKey = Long.reverse(-901266538007306086L);
		watchAllOffKeyMask = Long.reverse(5620492334958379008L);
		watchAllIndex = Integer.reverse(-536870912);
		watchAllMask = Integer.reverse(-1);
		watchAllKey = Long.reverse(-4792376616055414630L);
		watchAllOnIndex = Integer.reverse(268435456);
		watchAllOnMask = -1 >>> 41 | -1 << -41;
		watchAllOnKey = Long.reverse(-4792376616055414630L);
		globalEntryIndex = (2304 >>> 72 | 2304 << ~72 + 1) & ~0;
		globalEntryKey = Long.reverse(-901266538007306086L);
		globalEntryKeyMask = Long.reverse(5620492334958379008L);
		pairEntryIndex = Integer.reverse(1342177280);
		pairEntryKey = Long.reverse(-4792376616055414630L);
		groupEntryIndex = 180224 >>> 174 | 180224 << ~174 + 1;
		groupEntryKey = Long.reverse(-901266538007306086L);
		groupEntryKeyMask = Long.reverse(5620492334958379008L);
		openEntryIndex = Integer.reverse(805306368);
		openEntryMask = (-1 >>> 236 | -1 << ~236 + 1) & ~0;
		openEntryKey = Long.reverse(-4792376616055414630L);
		permissionSuffixIndex = 13 >>> 64 | 13 << ~64 + 1;
		permissionSuffixKey = Long.reverse(-4792376616055414630L);
		defaultWatchIndex = 1835008 >>> 81 | 1835008 << -81;
		defaultWatchKey = Long.reverse(-4792376616055414630L);
		decryptedCount = (251658240 >>> 56 | 251658240 << ~56 + 1) & ~0;
		encryptedCount = 960 >>> 38 | 960 << -38;
		decryptedStrings = new String[decryptedCount];
		encryptedStrings = new String[encryptedCount];
		initStrings();
		INSTANCE = new ChatWatchManager();
		trackedPlayers = new ConcurrentHashMap<>();
	}

	@Generated
	private ChatWatchManager() {
		for (ChatScope scope : ChatScope.values()) {
			channelSets[scope.ordinal()] = ConcurrentHashMap.newKeySet();
		}
	}

	public boolean addEntry(ChatScope scope, String value) {
		return channelSets[scope.ordinal()].add(value);
	}

	public boolean isExcludedChannel(Channel channel) {
		return channelSets[ChatScope.CHANNEL.ordinal()]
				.contains(excludedChannelText(excludedChannelIndex & excludedChannelMask, excludedChannelKey))
				|| channelSets[ChatScope.CHANNEL.ordinal()].contains(channel.getName().toLowerCase());
	}

	public boolean remove2(ChatScope scope, String value) {
		return channelSets[scope.ordinal()].remove(value);
	}

	public boolean contains2(ChatScope scope, String value) {
		return channelSets[scope.ordinal()].contains(value);
	}

	public boolean addIfAbsent(ChatScope scope, String value) {
		if (addEntry(scope, value)) {
			return true;
		} else {
			remove2(scope, value);
			return false;
		}
	}

	public static void toggleWatch(ChatPlayer2 player) {
		Set<String> watching = trackedPlayers.get(player);
		if (watching != null
				&& watching.contains(watchAllCheckText(watchAllCheckIndex & watchAllCheckMask, watchAllCheckKey))) {
			trackedPlayers.remove(player);
			player.sendMessage(watchAllOffText(watchAllOffIndex, watchAllOffKey ^ watchAllOffKeyMask));
		} else {
			if (watching == null) {
				watching = new HashSet<>();
				trackedPlayers.put(player, watching);
			} else if (!watching.isEmpty()) {
				watching.clear();
			}

			watching.add(watchAllText(watchAllIndex & watchAllMask, watchAllKey));
			player.sendMessage(watchAllOnText(watchAllOnIndex & watchAllOnMask, watchAllOnKey));
		}
	}

	public static void toggleTracking(ChatPlayer2 player, String value) {
		Set<String> tracking = trackedPlayers.computeIfAbsent(player, key -> new HashSet<>());
		if (tracking.remove(value)) {
			if (tracking.isEmpty()) {
				trackedPlayers.remove(player);
			}

			player.sendMessage(removedPrefixText(removedPrefixIndex & removedPrefixMask, removedPrefixKey) + value
					+ removedSuffixText(removedSuffixIndex, removedSuffixKey));
		} else {
			tracking.add(value);
			player.sendMessage(addedPrefixText(addedPrefixIndex, addedPrefixKey ^ addedPrefixKeyMask) + value
					+ addedSuffixText(addedSuffixIndex, addedSuffixKey));
		}
	}

	public static void startTracking(ChatPlayer2 player) {
		if (!ChatConfig.instance.isEnabled()) {
			return;
		}

		if (!trackedPlayers.containsKey(player)) {
			Set<String> tracking = new HashSet<>();
			tracking.add(defaultWatchText(defaultWatchIndex, defaultWatchKey));
			trackedPlayers.put(player, tracking);
		}
	}

	public static boolean isListening(nChat plugin, ChatPlayer2 player, String speaker) {
		Set<String> tracking = trackedPlayers.get(player);
		if (tracking == null) {
			return false;
		}

		if (!player.isOnline()) {
			return false;
		}

		AuthChecker authChecker = plugin.getServices().getAuthChecker();
		if (authChecker != null && !authChecker.isAuthenticated2(player.getName())) {
			return false;
		}

		return tracking.contains(speaker);
	}

	public static void untrack(ChatPlayer2 player) {
		trackedPlayers.remove(player);
	}

	public static void broadcastComponents(nChat plugin, String sender, String nickname, Set<ChatPlayer2> muted,
			MessagePieceMap components) {
		if (trackedPlayers.isEmpty()) {
			return;
		}

		AuthChecker authChecker = plugin.getServices().getAuthChecker();
		Object[] nativeComponents = null;
		for (Map.Entry<ChatPlayer2, Set<String>> entry : trackedPlayers.entrySet()) {
			ChatPlayer2 watcher = entry.getKey();
			if (muted.contains(watcher)) {
				continue;
			}

			Set<String> tracking = entry.getValue();
			if (tracking == null) {
				untrack(watcher);
				continue;
			}

			if (!watcher.isOnline()) {
				untrack(watcher);
				continue;
			}

			if (authChecker != null && !authChecker.isAuthenticated2(watcher.getName())) {
				continue;
			}

			String key = globalEntryText(globalEntryIndex, globalEntryKey ^ globalEntryKeyMask);
			if (!tracking.contains(key)) {
				if (muted.size() == 2) {
					key = pairEntryText(pairEntryIndex, pairEntryKey);
				} else {
					key = groupEntryText(groupEntryIndex, groupEntryKey ^ groupEntryKeyMask);
				}

				if (!tracking.contains(key)) {
					key = sender.toLowerCase();
				}

				if (!tracking.contains(key)) {
					continue;
				}
			}

			boolean listen = key.equals(openEntryText(openEntryIndex & openEntryMask, openEntryKey));
			if (!listen && !watcher.matches(nickname + permissionSuffixText(permissionSuffixIndex, permissionSuffixKey))) {
				tracking.remove(key);
				if (tracking.isEmpty()) {
					untrack(watcher);
				}
				continue;
			}

			if (nativeComponents == null) {
				nativeComponents = TextPiece.toNativeComponents(components);
			}

			MessageSender.sendComponents((Player) watcher.getPlayer(), nativeComponents, false);
		}
	}

	private static void initStrings() {
		try {
			stringSeed = 6415100986782678735L;
			long seed = stringSeed ^ 0x5446f805c823d93bL;

			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

			byte[] key = new byte[8];
			key[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; i++) {
				key[i] = (byte) (seed << i * 8 >>> 56);
			}

			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(new byte[8]));

			int passes = 1;
			for (int pass = 0; pass < passes; pass++) {
				switch (pass) {
					case 0:
						encryptedStrings[0] = SlotZeroStrings.restore("", (byte) 36, 68);
						encryptedStrings[1] = BootstrapMessages.resolve("", (byte) 36, 67);
						encryptedStrings[2] = SlotTwoStrings.reveal("", (byte) 36, 70);
						encryptedStrings[3] = SlotThreeStrings.restore("", (byte) 36, 68);
						encryptedStrings[4] = SlotFourStrings.reveal("", (byte) 36, 70);
						encryptedStrings[5] = SlotFiveStrings.recover("", (byte) 36, 69);
						encryptedStrings[6] = SlotTwoStrings.resolve("", (byte) 36, 67);
						encryptedStrings[7] = SlotSevenStrings.reveal("", (byte) 36, 70);
						encryptedStrings[8] = SlotEightStrings.decode("", (byte) 36, 65);
						encryptedStrings[9] = SlotNineStrings.expand("", (byte) 36, 66);
						encryptedStrings[10] = SlotFiveStrings.restore("", (byte) 36, 68);
						encryptedStrings[11] = SlotElevenStrings.resolve("", (byte) 36, 67);
						encryptedStrings[12] = CipherMessages.decode("", (byte) 36, 65);
						encryptedStrings[13] = SlotThirteenStrings.recover("", (byte) 36, 69);
						encryptedStrings[14] = SlotFourteenStrings.resolve("", (byte) 36, 67);
						break;
					case 1:
						encryptedStrings[0] = SpareSlotZeroStrings.expand("", (byte) 36, 66);
						encryptedStrings[1] = SpareSlotZeroStrings.decode("", (byte) 36, 65);
						encryptedStrings[2] = SlotSevenStrings.expand("", (byte) 36, 66);
						encryptedStrings[3] = BootstrapMessages.resolve("", (byte) 36, 67);
						encryptedStrings[4] = SpareSlotFourStrings.decode("", (byte) 36, 65);
						encryptedStrings[5] = SpareSlotFiveStrings.resolve("", (byte) 36, 67);
						encryptedStrings[6] = SpareSlotSixStrings.decode("", (byte) 36, 65);
						encryptedStrings[7] = SpareSlotSevenStrings.reveal("", (byte) 36, 70);
						encryptedStrings[8] = SpareSlotEightStrings.resolve("", (byte) 36, 67);
						encryptedStrings[9] = SpareSlotNineStrings.resolve("", (byte) 36, 67);
						encryptedStrings[10] = SpareSlotTenStrings.reveal("", (byte) 36, 70);
						encryptedStrings[11] = SpareSlotElevenStrings.restore("", (byte) 36, 68);
						encryptedStrings[12] = SpareSlotTwelveStrings.resolve("", (byte) 36, 67);
						encryptedStrings[13] = SlotThirteenStrings.recover("", (byte) 36, 69);
						encryptedStrings[14] = SpareSlotFourteenStrings.decode("", (byte) 36, 65);
						break;
					case 2:
						encryptedStrings[0] = BootstrapMessages.restore("", (byte) 36, 68);
						break;
					case 4:
						encryptedStrings[0] = SpareSlotTwelveStrings.resolve("", (byte) 36, 67);
						break;
					default:
						break;
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Looked up by name from the bootstrap method; decrypts and caches one string.
	private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		seed ^= 0x72L ^ 0x5446f805c823d93bL;
		if (decryptedStrings[index] == null) {
			Cipher cipher;
			SecretKeyFactory factory;
			try {
				cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
				factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(CipherMessages.reveal("", (byte) 46, 70));
			}

			byte[] key = new byte[8];
			key[0] = (byte) (seed >>> 56);

			for (int i = 1; i < 8; i++) {
				key[i] = (byte) (seed << i * 8 >>> 56);
			}

			cipher.init(Cipher.DECRYPT_MODE,
					factory.generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(new byte[8]));
			decryptedStrings[index] = new String(
					cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
					StandardCharsets.UTF_8);
		}
		return decryptedStrings[index];
	}

	private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
		try {
			MethodHandle target = caller.findStatic(ChatWatchManager.class,
					new String(new byte[]{'a'}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(DescriptorStrings.reveal("", (byte) 9, 70),
							ChatWatchManager.class.getClassLoader()));
			return new MutableCallSite(target.asType(type));
		} catch (Exception e) {
			throw new RuntimeException(
					BootstrapMessages.recover("", (byte) 9, 69) + name + SignatureMessages.decode("", (byte) 9, 65)
							+ type.toString(),
					e);
		}
	}

	private static String excludedChannelText(int index, long key) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(ChatWatchManager.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String defaultWatchText(int index, long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String removedPrefixText(int index, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String removedSuffixText(int index, long key) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String addedPrefixText(int index, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String addedSuffixText(int index, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String globalEntryText(int index, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String pairEntryText(int index, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String groupEntryText(int index, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String openEntryText(int index, long key) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String permissionSuffixText(int index, long key) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String watchAllCheckText(int index, long key) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String watchAllOffText(int index, long key) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String watchAllText(int index, long key) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String watchAllOnText(int index, long key) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Links each string call site once through the bootstrap method and caches the result or failure.
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
