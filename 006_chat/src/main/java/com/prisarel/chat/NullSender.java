package com.prisarel.chat;

/**
 * The console stand-in {@link ConsoleSenderAdapter#of} hands out when the server has no console
 * sender: it has no permissions and drops what it is sent. No folder held it; written from its
 * caller.
 */
enum NullSender implements TextSetter {
    INSTANCE;

    @Override
    public <T> T provide() {
        return null;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void setText(String message) {
    }
}
