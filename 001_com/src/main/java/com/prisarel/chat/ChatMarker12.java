package com.prisarel.chat;

public interface ChatMarker12 {

}
