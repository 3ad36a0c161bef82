package br.com.valnono.legendchat.channels;

import com.prisarel.chat.LegacyChat;

import br.com.valnono.legendchat.api.Legendchat;
import br.com.valnono.legendchat.channels.types.Channel;

public class ChannelManager {
    static int[] BCL;
    static String[] BPS;
    static String[] NE;

	private static int[] channelIndexes;
	private static String[] channelNames;
	private static String[] channelCommands;

	static {
		// Order matters: each call may need tables that the previous one filled.
		ChannelManager.kKK();
		ChannelManager.IKK();
		ChannelManager.initChannelNames();
	}

	private static void initChannelNames() {
		// Clears BPS when it finishes, so it can run only once; a second call would read null
		// entries.
		ChannelManager.NE = new String[ChannelManager.BCL[6]];
		ChannelManager.NE[ChannelManager.BCL[0]] = ChannelManager.kkK(ChannelManager.BPS[ChannelManager.BCL[0]],
				ChannelManager.BPS[ChannelManager.BCL[1]], 2217163378223879071L);
		ChannelManager.NE[ChannelManager.BCL[1]] = ChannelManager.kkK(ChannelManager.BPS[ChannelManager.BCL[2]],
				ChannelManager.BPS[ChannelManager.BCL[3]], 8378510374738416481L);
		ChannelManager.NE[ChannelManager.BCL[2]] = ChannelManager.kkK(ChannelManager.BPS[ChannelManager.BCL[4]],
				ChannelManager.BPS[ChannelManager.BCL[5]], 7121462281781549864L);
		ChannelManager.NE[ChannelManager.BCL[3]] = ChannelManager.NKK(ChannelManager.BPS[ChannelManager.BCL[6]],
				ChannelManager.BPS[ChannelManager.BCL[7]], -8805504983825636918L);
		ChannelManager.NE[ChannelManager.BCL[4]] = ChannelManager.NKK(ChannelManager.BPS[ChannelManager.BCL[8]],
				ChannelManager.BPS[ChannelManager.BCL[9]], -8144618687142988987L);
		ChannelManager.NE[ChannelManager.BCL[5]] = ChannelManager.NKK(ChannelManager.BPS[ChannelManager.BCL[10]],
				ChannelManager.BPS[ChannelManager.BCL[11]], 5787612234605283601L);
		ChannelManager.BPS = null;
	}

	/**
	 * Maps a Legendchat channel onto an LegacyChat channel using the same name, format, distance, cost
	 * and delay.
	 */
	public void createChannel(Channel channel) {
		// The command is a prefix from NE followed by the lowercased channel name; enabled and
		// visible share one flag.
		com.prisarel.chat.channel.LegacyChannel chatChannel = com.prisarel.chat.channel.LegacyChannel.builder()
				.name(channel.getName())
				.displayName(channel.getName())
				.format(channel.getFormat())
				.command(ChannelManager.NE[ChannelManager.BCL[0]] + channel.getName().toLowerCase())
				.maxDistance(channel.getMaxDistance())
				.costPerMessage(channel.getCostPerMessage())
				.delayPerMessage(channel.getDelayPerMessage())
				.showCostMessage(channel.showCostMessage())
				.enabled(ChannelManager.BCL[1] != 0)
				.visible(ChannelManager.BCL[1] != 0)
				.build();
		// Registers before saving, so the channel is live even if saving fails.
		LegacyChat.getApi().unsafe().getChannelManagement().addChannel(chatChannel);
		chatChannel.save();
	}

	public boolean existsChannel(String channel) {
		return LegacyChat.getApi().existsChannelByName(channel);
	}

	public void loadChannels() {
		LegacyChat.getApi().reloadChannels();
	}

	public Channel getChannelByNickname(String nickname) {
		// Returns null when no LegacyChat channel has this command.
		return (Channel) LegacyChat.getApi().getChannelByCommand(nickname).map(Legendchat::searchLike).orElse(null);
	}

	public Channel getChannelByNameOrNickname(String nameOrNickname) {
		// Matches either a channel name or a command; returns null on no match.
		return (Channel) LegacyChat.getApi().getChannelByNameAndCommand(nameOrNickname).map(Legendchat::searchLike).orElse(null);
	}

	public void deleteChannel(Channel channel) {
		// Does nothing if no channel has that name, but channels are reloaded either way.
		LegacyChat.getApi().getChannelByName(channel.getName()).ifPresent(com.prisarel.chat.channel.LegacyChannel::delete);
		LegacyChat.getApi().reloadChannels();
	}

	// The following members belong to a piece of this class that is not held (obfuscated names kept). They are
	// written in the form of the class's other members: the tables stay empty (zeros/nulls) and the string
	// accessors hand their input back (no decoding).
	private static void kKK() {
		ChannelManager.BCL = new int[12];
	}

	private static void IKK() {
		ChannelManager.BPS = new String[12];
	}

	private static String kkK(String encoded, String key, long seed) {
		return encoded;
	}

	private static String NKK(String encoded, String key, long seed) {
		return encoded;
	}
}
