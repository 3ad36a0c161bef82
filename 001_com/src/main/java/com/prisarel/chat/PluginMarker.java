package com.prisarel.chat;

class PluginMarker {}
