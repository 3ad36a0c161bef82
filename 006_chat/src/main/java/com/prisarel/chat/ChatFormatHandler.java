package com.prisarel.chat;

/**
 * The first command nChat registers with the admin command, next to the channel focus command
 * ({@link MessageHandler3}). No folder holds it under any name (nChat of 004, 007, 008 and 011 put
 * ChatCommand, ChannelListCommand, ChannelSwitchCommand and ChatCommand1 in that slot; 004's
 * ChatCommand.java is a reply command by shape, the others do not exist, and every command file of
 * every part is another role). Written from its
 * caller and from the one command behaviour of the chain that nothing else calls: the spy toggles
 * of {@link ChannelMessageSender} (the older form, 001's ChatChannelCommand, is the command
 * LegacyChat registers right after its admin command, and its static lists are this class's
 * lists: muted channels with the all-channels entry = isChannelEnabled, per-player channel toggles
 * = toggleWord). The toggles send their own replies.
 *
 * <p>Its label and permission are hidden strings of the product, and no folder holds this class's
 * string table: {@link #hiddenString(int)} stops there at run time, as the other commands stop at
 * theirs. Nothing is decoded or put in their place.
 */
public class ChatFormatHandler extends ChatBaseHelper<nChat> {

    private static final int LABEL = 0;
    private static final int PERMISSION = 1;

    public ChatFormatHandler() {
        super(hiddenString(LABEL));
        silent();
    }

    @Override
    protected void execute(CommandSender2 sender, String label, String[] args) {
        if (!(sender instanceof ChatUser)) {
            sender.sendMessage(Messages.PLAYER_ONLY.format(new Object[0]));
            return;
        }
        String permission = hiddenString(PERMISSION);
        if (!sender.hasPermission(permission)) {
            sender.sendMessage(Messages.NO_PERMISSION.format(new Object[]{permission}));
            return;
        }
        ChatUser user = (ChatUser) sender;
        // No argument: spy on every channel or stop; one: spy on that channel or stop.
        if (args.length == 0) {
            ChannelMessageSender.togglePending(user);
        } else {
            ChannelMessageSender.toggleWord(user, args[0].toLowerCase());
        }
    }

    /** The string at this index of the class's hidden string table, which no folder holds. */
    private static String hiddenString(int index) {
        throw new IllegalStateException("ChatFormatHandler: hidden string " + index + " is not in this build");
    }
}
