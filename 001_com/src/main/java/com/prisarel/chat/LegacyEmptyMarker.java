package com.prisarel.chat;

class LegacyEmptyMarker {
}
