package com.prisarel.chat;

class LegacyPluginMarker {}
