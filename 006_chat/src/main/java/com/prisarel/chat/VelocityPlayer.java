package com.prisarel.chat;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.LegacyChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.time.Duration;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

public class VelocityPlayer implements ChatUser {
	private static int cacheSize;
	private static int maskIntA;
	private static int textCacheSize;
	private static long keyLongR;
	private static long keyLongL;
	private static int indexA;
	private static int maskIntB;
	private static int flagIntA;
	private static int maskIntJ;
	private static String[] decodedCache;
	private static long keyLongK;
	private static int keyIntE;
	private static int keyIntA;
	private static int maskIntK;
	private static long keyLongC;
	private static long cipherSeed;
	private static int keyIntB;
	private static int indexB;
	private static int maskIntF;
	private static String[] textCache;
	private static int keyIntF;
	private static int minLength;
	private static long keyLongB;
	private static long keyLongG;
	private static long keyLongH;
	private static int maskIntD;
	private static long keyLongI;
	private static long keyLongM;
	private static long keyLongN;
	private static int titleFlagB;
	private static long keyLongP;
	private static int maskIntI;
	private static int messageFlag;
	private static int indexC;
	private static int prefixChar;
	private static int maxIndex;
	private static int keyIntG;
	private final ProxyServer proxy;
	private static long keyLongF;
	private static long keyLongA;
	private static long keyLongD;
	private static long titleFadeInMs;
	private static int maskIntE;
	private final Player player;
	private PacketSender2 pluginMessageHandler;
	private static int titleFlagA;
	private static int maskIntH;
	private static long keyLongQ;
	private static int keyIntC;
	private static long keyLongJ;
	private static int separatorChar;
	private static int keyIntD;
	private static int maskIntC;
	private static long titleStayMs;
	private static int flagIntB;
	static final Map<Player, VelocityPlayer> playerCache;
	private static long keyLongO;
	private final UUID uniqueId = UUID.randomUUID();
	private static long keyLongE;
	private static long titleFadeOutMs;
	private static int hashSeed = Integer.reverse(0);

    @Override
    public void resetTitle() {
        player.resetTitle();
    }

    @Override
    public boolean isConnected() {
        return player.isActive();
    }

	static VelocityPlayer wrap(ProxyServer proxy, Player player) {
		return new VelocityPlayer(player, proxy);
	}

	@Override
	public String getLocale() {
		return player.getPlayerSettings().getLocale().toLanguageTag();
	}

	@Override
	public int hashCode() {
		return Objects.hash(uniqueId, player);
	}

	@Override
	public int getPing() {
		return (int) player.getPing();
	}

	@Override
	public String toString() {
		return decodeText(keyIntC, keyLongM ^ keyLongO) + player + decodeText(keyIntF, keyLongN) + uniqueId + (char) separatorChar;
	}

	@Override
	public UUID getUniqueId() {
		return player.getUniqueId();
	}

	@Override
	public void sendPluginMessage(PluginFacade<?> plugin, ChatMode chatMode, Object channel, byte[] data) {
		ChannelIdentifier channelIdentifier;
		if (channel instanceof String) {
			String channelName = (String) channel;
			String[] split = channelName.split(decodeText(maskIntB & maskIntA, keyLongG));
			if (split.length == maxIndex) {
				channelIdentifier = MinecraftChannelIdentifier.create(split[indexA], split[indexB]);
			} else {
				channelIdentifier = new LegacyChannelIdentifier(channelName);
			}
		} else if (channel instanceof ChannelIdentifier) {
			channelIdentifier = (ChannelIdentifier) channel;
		} else {
			throw new IllegalArgumentException(decodeText(keyIntD, keyLongQ ^ keyLongP) + channel + decodeText(maskIntD & maskIntC, keyLongR) + channel.getClass().getCanonicalName());
		}

		switch (chatMode) {
			case PRIMARY:
				player.sendPluginMessage(channelIdentifier, data);
				break;

			case SECONDARY:
				player.getCurrentServer().ifPresent(serverConnection -> {
					// Only forward when the backend server has connected players.
					if (serverConnection.getServer().getPlayersConnected().isEmpty()) {
						return;
					}
					serverConnection.sendPluginMessage(channelIdentifier, data);
				});
				break;
			default:
				throw new IllegalArgumentException(decodeText(maskIntI, keyLongH ^ keyLongK) + chatMode);
		}
	}

	@Override
	public void sendActionBar(String json) {
		player.sendActionBar(ComponentFormatter.deserialize(json, flagIntB != 0));
	}

	@Override
	public boolean hasPermission(String permission) {
		return player.hasPermission(permission);
	}

	@Override
	@Nullable
	public InetSocketAddress getAddress() {
		return player.getRemoteAddress();
	}

	@Override
	public void performCommand(String name) {
		if (name.length() >= minLength && name.charAt(indexC) == prefixChar) {
			name = name.substring(keyIntB);
		}
		proxy.getCommandManager().executeImmediatelyAsync(player, name);
	}

	@Override
	public <T> T provide() {
		return (T) player;
	}

	@Override
	public String getName() {
		return player.getUsername();
	}

	@Override
	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		player.showTitle(Title.title(ComponentFormatter.deserialize(title, titleFlagA != 0), ComponentFormatter.deserialize(subtitle, titleFlagB != 0),
				Title.Times.of(Duration.ofMillis(fadeIn * titleFadeInMs), Duration.ofMillis(stay * titleStayMs), Duration.ofMillis(fadeOut * titleFadeOutMs))
		));
	}

	@Override
	public String getDisplayName() {
		return player.getUsername();
	}

	private static synchronized VelocityPlayer getOrCreate(ProxyServer proxy, Player player) {
		VelocityPlayer velocityPlayer = playerCache.get(player);
		return velocityPlayer != null ? velocityPlayer : wrap(proxy, player);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			VelocityPlayer that = (VelocityPlayer) obj;
			return Objects.equals(uniqueId, that.uniqueId) && Objects.equals(player, that.player) ? (equalsTrueFlag & 1) != 0 : (falseFlag & 1) != 0;
		}
		return equalsFalseFlag != 0;
	}

	@Override
	public PacketSender2 getPacketSender() {
		if (pluginMessageHandler == null) {
			pluginMessageHandler = (channel, data) -> {
				throw new UnsupportedOperationException(decodeText(maskIntH & maskIntK, keyLongB));
			};
		}
		return pluginMessageHandler;
	}

	@Override
	public void setDisplayName(String name) {
		throw new UnsupportedOperationException(decodeText(hashSeed, keyLongE));
	}

	@Override
	public void chat(String message) {
		player.spoofChatInput(message);
	}

	@Override
	public void sendMessage(Object packet) {
		if (packet instanceof String) {
			player.sendMessage(ComponentFormatter.deserialize((String) packet, messageFlag != 0));
		} else if (packet instanceof Component) {
			player.sendMessage((Component) packet);
		} else {
			throw new IllegalArgumentException(decodeText(maskIntJ & maskIntE, keyLongA) + packet + decodeText(maskIntF, keyLongI ^ keyLongJ)
					+ packet.getClass().getCanonicalName());
		}
	}

	public static VelocityPlayer find(ProxyServer proxy, Object player) {
		if (player instanceof String) {
			return proxy.getPlayer(((String) player).toLowerCase(Locale.ENGLISH)).map(value -> getOrCreate(proxy, value)).orElse(null);
		} else if (player instanceof Player) {
			return getOrCreate(proxy, (Player) player);
		}
		throw new IllegalArgumentException(decodeText(keyIntG, keyLongD) + player + decodeText(keyIntE, keyLongL)
				+ (player != null ? player.getClass().getCanonicalName() : decodeText(keyIntA, keyLongF ^ keyLongC)));
	}

	@Override
	public CompletableFuture<Void> disconnect(String serverName) {
		CompletableFuture<Void> cf = new CompletableFuture<>();
		player.disconnect(ComponentFormatter.deserialize(serverName, flagIntA != 0));
		cf.complete(null);
		return cf;
	}

	@Generated
	private VelocityPlayer(Player player, ProxyServer proxy) {
		this.player = player;
		this.proxy = proxy;
	}

	private static int equalsTrueFlag;

	private static int equalsFalseFlag;

	private static int falseFlag;

	static {
		keyLongE = Long.reverse(4993123923333714252L);
		messageFlag = Integer.reverse(Integer.MIN_VALUE);
		maskIntJ = Integer.reverse(Integer.MIN_VALUE);
		maskIntE = (-1 >>> 52 | -1 << ~52 + 1) & ~0;
		keyLongA = Long.reverse(4993123923333714252L);
		maskIntF = 32 >>> 228 | 32 << ~228 + 1;
		keyLongI = Long.reverse(-8841934131948449460L);
		keyLongJ = Long.reverse(-4611686018427387904L);
		flagIntB = 33554432 >>> 153 | 33554432 << -153;
		titleFlagA = 1 >>> 128 | 1 << ~128 + 1;
		titleFlagB = Integer.reverse(Integer.MIN_VALUE);
		titleFadeInMs = Long.reverse(5476377146882523136L);
		titleStayMs = Long.reverse(5476377146882523136L);
		titleFadeOutMs = Long.reverse(5476377146882523136L);
		flagIntA = (4096 >>> 172 | 4096 << ~172 + 1) & ~0;
		maskIntB = (25165824 >>> 247 | 25165824 << ~247 + 1) & ~0;
		maskIntA = Integer.reverse(-1);
		keyLongG = Long.reverse(4993123923333714252L);
		maxIndex = (33554432 >>> 152 | 33554432 << ~152 + 1) & ~0;
		indexA = 0 >>> 177 | 0 << ~177 + 1;
		indexB = 4 >>> 34 | 4 << ~34 + 1;
		keyIntD = Integer.reverse(536870912);
		keyLongQ = Long.reverse(-8841934131948449460L);
		keyLongP = Long.reverse(-4611686018427387904L);
		maskIntD = Integer.reverse(-1610612736);
		maskIntC = -1 >>> 174 | -1 << ~174 + 1;
		keyLongR = Long.reverse(4993123923333714252L);
		maskIntI = (6 >>> 224 | 6 << ~224 + 1) & ~0;
		keyLongH = Long.reverse(-8841934131948449460L);
		keyLongK = Long.reverse(-4611686018427387904L);
		minLength = 1048576 >>> 115 | 1048576 << -115;
		indexC = Integer.reverse(0);
		prefixChar = 48128 >>> 10 | 48128 << -10;
		keyIntB = 128 >>> 167 | 128 << ~167 + 1;
		equalsFalseFlag = Integer.reverse(0);
		equalsTrueFlag = Integer.reverse(Integer.MIN_VALUE);
		falseFlag = 0 >>> 223 | 0 << ~223 + 1;
		keyIntC = Integer.reverse(-536870912);
		keyLongM = Long.reverse(-8841934131948449460L);
		keyLongO = Long.reverse(-4611686018427387904L);
		keyIntF = Integer.reverse(268435456);
		keyLongN = Long.reverse(4993123923333714252L);
		separatorChar = 512000 >>> 76 | 512000 << ~76 + 1;
		keyIntG = 288 >>> 133 | 288 << ~133 + 1;
		keyLongD = Long.reverse(4993123923333714252L);
		keyIntE = Integer.reverse(1342177280);
		keyLongL = Long.reverse(4993123923333714252L);
		keyIntA = Integer.reverse(-805306368);
		keyLongF = Long.reverse(-8841934131948449460L);
		keyLongC = Long.reverse(-4611686018427387904L);
		maskIntH = 98304 >>> 205 | 98304 << -205;
		maskIntK = (-1 >>> 90 | -1 << -90) & ~0;
		keyLongB = Long.reverse(4993123923333714252L);
		cacheSize = (-805306368 >>> 92 | -805306368 << ~92 + 1) & ~0;
		textCacheSize = 3328 >>> 72 | 3328 << -72;
		decodedCache = new String[cacheSize];
		textCache = new String[textCacheSize];
		loadTextCache();
		playerCache = new ConcurrentHashMap<>();
	}

	private static void loadTextCache() {
		try {
			cipherSeed = 3641709603634598561L;
			long keySeed = cipherSeed ^ 0xee3a87cc63ffbf2bL;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (22 + 46), (byte) (23 + 46),
					(byte) (60 + 23), (byte) (5 + 42), (byte) (59 + 8), (byte) (48 + 18), (byte) (21 + 46), 47,
					(byte) (59 + 21), (byte) (2 + 73), (byte) (49 + 18), (byte) (60 + 23), (byte) (4 + 49),
					(byte) (55 + 25), (byte) (56 + 41), (byte) (18 + 82), (byte) (16 + 84), 105, (byte) (70 + 40),
					(byte) (75 + 28)}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (19 + 49), 69, 83},
					StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (int) (keySeed >>> 56);
			for (int shift = 1; shift < 8; shift++) {
				keyBytes[shift] = (byte) (int) (keySeed << shift * 8 >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int passes = 1;
			// Only the first pass runs; the other cases are never reached.
			for (int pass = 0; pass < passes; pass++) {
				switch (pass) {
					case 0:
						textCache[0] = SuffixDecoder.decode("\u015f\u0177\u0160\u0181\u01a2\u01a3\u0173\u0188\u0163\u0169\u018a\u019b\u019e\u018c\u017a\u01a5\u019a\u0169\u0172\u01af\u0195\u017f\u017c\u017d",
								(byte) 85, 65);
						textCache[1] = StringDecoderHelper6.unmask("\u0182\u01a1\u01a5\u019f\u0174\u0170\u0162\u017a\u0192\u0188\u0166\u01a4\u01a4\u0161\u0183\u0179\u0190\u01b3\u018a\u01a3\u0181\u01a0\u0195\u01a4\u01b5\u01b8\u018d\u01bb\u01b8\u01aa\u0178\u01b5\u01b3\u01b3\u01a3\u01c3\u0181\u019c\u01b0\u01bc\u0194\u01a6\u0187\u0191",
								(byte) 85, 66);
						textCache[2] = MethodDescriptorDecoder.unshift("\u050a\u050b\u050f\u0501\u051f\u052b\u04ea\u0512\u0511\u04ef\u0529\u04fc",
								(byte) 85, 67);
						textCache[3] = StringDecoderF.unmix("\u057f\u057d\u0576\u0581\u057f\u0559\u054a\u0565\u057b\u054f\u058e\u0559",
								(byte) 85, 69);
						textCache[4] = StringCipherM.unwind("\u0573\u0578\u0566\u0557\u055d\u0583\u0571\u054d\u0573\u056d\u0566\u0585\u0595\u0556\u0590\u0582\u058a\u056d\u0570\u058f\u055c\u0593\u057b\u059f\u058e\u058e\u0560\u0584\u0583\u05a3\u055e\u0578\u0585\u05ac\u0565\u0586\u0581\u056f\u05b0\u0570\u05af\u05a3\u05b2\u0579",
								(byte) 85, 70);
						textCache[5] = StringCipherN.unmix("\u0567\u0568\u056c\u055e\u057c\u0588\u0547\u056f\u056e\u054c\u0586\u0559",
								(byte) 85, 69);
						textCache[6] = MethodDescriptorDecoder.unwind("\u056a\u0589\u058d\u0587\u055c\u0558\u054a\u0562\u057a\u0570\u054d\u0581\u058f\u0592\u0575\u0567\u0556\u056d\u0572\u0588\u0557\u057f\u056d\u0561\u058c\u057f\u055c\u055c\u057a\u059d\u057a\u0571",
								(byte) 85, 70);
						textCache[7] = StringDecoderHelper6.unmask("\u0178\u019a\u016c\u01a6\u019d\u0173\u0199\u015f\u0179\u016a\u018c\u01a0\u017e\u018b\u0162\u0170\u0192\u0170\u01ab\u01b6\u01b4\u0183\u0193\u01b8\u01b5\u01a8\u0174\u0173\u017a\u01b0\u01c0\u01ac\u01c1\u01b2\u01af\u01ba\u01c1\u01c6\u017a\u01c2\u0180\u01b4\u01ac\u0191",
								(byte) 85, 66);
						textCache[8] = StringDecoderHelper6.unshift("\u04eb\u052c\u0524\u050a\u0530\u0509\u0529\u04fe\u050e\u0508\u0529\u0523\u0534\u052f\u050f\u0508\u0536\u04fd\u050c\u053d\u04f8\u0540\u0507\u0508",
								(byte) 85, 67);
						textCache[9] = ErrorMessageDecoderOne.unmix("\u056a\u0589\u058d\u0587\u055c\u0558\u054a\u0562\u057a\u0570\u054c\u0574\u058a\u0555\u0558\u054f\u056b\u058a\u058d\u0557\u0577\u0587\u0580\u0590\u057f\u055f\u055c\u0584\u0576\u0595\u0585\u0571\u0597\u059f\u0585\u0579\u05ab\u056c\u057a\u05a6\u0589\u059e\u056b\u0579",
								(byte) 85, 69);
						textCache[10] = StringDecoderC.unpack("\u050a\u050b\u050f\u0501\u051f\u052b\u04ea\u0512\u0511\u04ef\u0529\u04fc",
								(byte) 85, 68);
						textCache[11] = DesStringDecoder.unshift("\u04e7\u0528\u051c\u050d\u0529\u0522\u0522\u04ef\u0536\u0516\u04ff\u04fc",
								(byte) 85, 67);
						textCache[12] = StringDecoderHelper6.unmask("\u015e\u0182\u018e\u0199\u0160\u0185\u0163\u0174\u0179\u0168\u01ab\u019f\u0168\u0183\u017c\u016b\u019c\u0189\u0188\u01af\u0194\u01b5\u017c\u017d",
								(byte) 85, 66);
						break;
					case 1:
						textCache[0] = StringDecoderSix.unpack("\u04ea\u0502\u04eb\u050c\u052d\u052e\u04fe\u0513\u04ee\u04f4\u0515\u0538\u0517\u0538\u0537\u052e\u04f5\u0532\u0540\u050d\u0538\u051d\u0542\u0522\u0537\u0536\u0525\u0510\u053b\u0534\u0516\u052c",
								(byte) 85, 68);
						textCache[1] = StringDecoderSeven.decode("\u0182\u01a1\u01a5\u019f\u0174\u0170\u0162\u017a\u0192\u0188\u0166\u01a4\u01a4\u0161\u0183\u0179\u0190\u01b3\u018a\u01a3\u0181\u01a0\u0195\u01a4\u01b5\u01b8\u018d\u01bb\u01b8\u01aa\u0178\u01b5\u01af\u0181\u0190\u01c6\u017e\u019c\u01b4\u01b4\u01a4\u01c4\u0183\u0191",
								(byte) 85, 65);
						textCache[2] = HexStringDecoder.unshift("\u0527\u052f\u0519\u04e7\u0520\u0512\u04e5\u052c\u0503\u04ff\u050f\u04fc",
								(byte) 85, 67);
						textCache[3] = StringCipherF.decode("\u0154\u017b\u017b\u018e\u0166\u01a4\u0194\u01a9\u0192\u0162\u0163\u0171",
								(byte) 85, 65);
						textCache[4] = StringDecoderSeven.unshift("\u0516\u051b\u0509\u04fa\u0500\u0526\u0514\u04f0\u0516\u0510\u0509\u0528\u0538\u04f9\u0533\u0525\u052d\u0510\u0513\u0532\u04ff\u0536\u051e\u0542\u0531\u0531\u0503\u0527\u0526\u0546\u0501\u051b\u0536\u0539\u0542\u0541\u0519\u0510\u0529\u0523\u0520\u0549\u052c\u0527\u052f\u0522\u0556\u0528\u052b\u0528\u052b\u052e\u0539\u052a\u0527\u0528",
								(byte) 85, 67);
						textCache[5] = ByteStringDecoder.unwind("\u0545\u0581\u0548\u0548\u054e\u058a\u0578\u056e\u0572\u057c\u0592\u0559",
								(byte) 85, 70);
						textCache[6] = ErrorMessageDecoderTwo.unpack("\u050d\u052c\u0530\u052a\u04ff\u04fb\u04ed\u0505\u051d\u0513\u04f0\u0524\u0532\u0535\u0518\u050a\u04f9\u0510\u0515\u052b\u04fa\u051f\u053d\u0539\u0502\u0547\u0521\u051e\u0515\u0526\u0506\u0525\u051f\u050c\u052c\u0522\u0546\u051a\u0510\u0554\u051f\u0536\u052f\u051c",
								(byte) 85, 68);
						textCache[7] = HexStringDecoder.unpack("\u0503\u0525\u04f7\u0531\u0528\u04fe\u0524\u04ea\u0504\u04f5\u0517\u052b\u0509\u0516\u04ed\u04fb\u051d\u04fb\u0536\u0541\u053f\u050e\u051e\u0543\u0540\u0533\u04ff\u04fe\u0505\u053b\u054b\u0537\u051c\u0506\u0527\u052f\u0508\u0522\u0521\u0535\u0541\u0557\u052f\u0533\u0533\u0531\u054c\u052f\u0558\u0514\u0547\u054b\u0517\u052a\u0527\u0528",
								(byte) 85, 68);
						textCache[8] = StringCipherE.unpack("\u04eb\u052c\u0524\u050a\u0530\u0509\u0529\u04fe\u050e\u0508\u052a\u0504\u0526\u050a\u0523\u0512\u04fc\u052e\u0513\u050a\u0533\u0540\u0507\u0508",
								(byte) 85, 68);
						textCache[9] = ChunkStringDecoder.decode("\u0182\u01a1\u01a5\u019f\u0174\u0170\u0162\u017a\u0192\u0188\u0164\u018c\u01a2\u016d\u0170\u0167\u0183\u01a2\u01a5\u016f\u018f\u019f\u0198\u01a8\u0197\u0177\u0174\u019c\u018e\u01ad\u019d\u0189\u017f\u01a2\u01c0\u01bd\u01a5\u01ba\u01ba\u0197\u0197\u01b3\u0183\u0191",
								(byte) 85, 65);
						textCache[10] = StringDecoderG.unwind("\u0545\u0580\u0558\u0549\u0588\u056f\u054b\u0570\u0561\u056b\u0570\u0559",
								(byte) 85, 70);
						textCache[11] = DescriptorDecoder.unpack("\u04fa\u0529\u052b\u050d\u04ed\u0500\u0502\u0535\u0534\u0535\u04f6\u04fc",
								(byte) 85, 68);
						textCache[12] = StringDecoderC.unpack("\u04e9\u050d\u0519\u0524\u04eb\u0510\u04ee\u04ff\u0504\u04f3\u0536\u0505\u0513\u0508\u0529\u053b\u04f4\u050d\u052e\u04ff\u04fd\u051a\u0507\u0508",
								(byte) 85, 68);
						break;
					case 2:
						textCache[0] = ChunkStringDecoder.unwind("\u0569\u0544\u0589\u055f\u0546\u055c\u0550\u0570\u055f\u057d\u0580\u058b\u0581\u0569\u0561\u058f\u0555\u0563\u058f\u0568\u0554\u059d\u0564\u0565",
								(byte) 85, 70);
						break;
					case 4:
						textCache[0] = StringCipherF.unpack("\u04e3\u0502\u04ea\u04e7\u051d\u0524\u04ee\u04fc\u051d\u0531\u0513\u04fc",
								(byte) 85, 68);
						break;
					default:
						break;
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	// Rethrows the checked exceptions of decrypt unchanged without declaring them.
	private static String decodeText(int keyInt, long keyLong) {
		try {
			return decrypt(keyInt, keyLong);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private static String decrypt(int keyInt, long keyLong) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		long actualKey = keyLong ^ 3L ^ 0xee3a87cc63ffbf2bL;
		if (decodedCache[keyInt] == null) {
			Cipher cipher;
			SecretKeyFactory keyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[]{(byte) (30 + 38), (byte) (17 + 52), (byte) (82 + 1),
						(byte) (15 + 32), 67, (byte) (27 + 39), (byte) (57 + 10), (byte) (41 + 6), (byte) (20 + 60),
						(byte) (12 + 63), (byte) (62 + 5), 83, (byte) (2 + 51), (byte) (19 + 61), (byte) (93 + 4),
						(byte) (29 + 71), (byte) (86 + 14), (byte) (92 + 13), (byte) (21 + 89), (byte) (28 + 75)},
						StandardCharsets.UTF_8));
				keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (44 + 24), 69, 83},
						StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(StringDecoderG.unmask("\u0162\u016f\u016e\u0131\u0171\u016d\u0168\u0171\u017c\u016b\u0138\u016d\u0173\u016d\u0181\u013d\u04d2\u04b9\u04b9\u04ba\u04bc\u04dd\u04c8\u04be\u04d0\u04dc\u04d8\u04d1\u04c4",
						(byte) 64, 66));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (int) (actualKey >>> 56);
			for (int shift = 1; shift < 8; shift++) {
				keyBytes[shift] = (byte) (int) (actualKey << shift * 8 >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			decodedCache[keyInt] = new String(cipher.doFinal(Base64.getDecoder().decode(textCache[keyInt])), StandardCharsets.UTF_8);
		}
		return decodedCache[keyInt];
	}
}
