package com.prisarel.chat;

import org.bukkit.event.Listener;

public interface LegacyChatListener2 extends Listener, ChatEventSupport {

}
