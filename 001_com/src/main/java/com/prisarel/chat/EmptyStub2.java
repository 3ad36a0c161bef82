package com.prisarel.chat;

class EmptyStub2 {}
