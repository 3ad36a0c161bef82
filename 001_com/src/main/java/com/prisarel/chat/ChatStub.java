package com.prisarel.chat;

class ChatStub {
}
