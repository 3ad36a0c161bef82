package com.prisarel.chat;

class OldChatStub {
}
