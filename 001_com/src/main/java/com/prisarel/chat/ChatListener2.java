package com.prisarel.chat;

import org.bukkit.event.Listener;

public interface ChatListener2 extends Listener, ChatEventSupport {

}
