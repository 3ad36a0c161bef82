package com.prisarel.chat;

public interface Marker {
}
