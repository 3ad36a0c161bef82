package com.prisarel.chat;

class LegacyPlaceholder2 {
}
