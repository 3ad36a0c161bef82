package com.prisarel.chat.api.lc.bridge;

/**
 * Holds the one {@link LCBridge} nChat registers when its bridge class is first initialised. No
 * folder held it; written from its caller.
 */
public final class LCBridgeHolder {

    private static LCBridge bridge;

    private LCBridgeHolder() {
    }

    public static void init(LCBridge instance) {
        bridge = instance;
    }

    public static LCBridge get() {
        return bridge;
    }
}
