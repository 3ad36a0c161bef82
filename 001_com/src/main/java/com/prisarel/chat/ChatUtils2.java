package com.prisarel.chat;

class ChatUtils2 {
}
