package com.prisarel.chat;

class EmptyMarker {
}
