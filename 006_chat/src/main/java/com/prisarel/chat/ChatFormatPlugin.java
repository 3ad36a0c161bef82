package com.prisarel.chat;

/**
 * A placeholder provider of another plug-in's hook (Vault {@link CostProvider}, Factions
 * {@link FactionChatFormat}, SimpleClans {@link ClanTagFormatter}), registered by command name with
 * {@link ChannelManager#registerCommand}. No folder held this type; written from its
 * implementations.
 */
public interface ChatFormatPlugin extends ChatFormatter {

    String[] getAuthors();
}
