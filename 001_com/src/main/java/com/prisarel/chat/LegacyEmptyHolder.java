package com.prisarel.chat;

class LegacyEmptyHolder {
}
