package com.prisarel.chat;

class EmptyPlaceholder {
}
