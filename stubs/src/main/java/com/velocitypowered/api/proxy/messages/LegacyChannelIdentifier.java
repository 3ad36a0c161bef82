// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy.messages;

/** A channel of the old, un-namespaced form. */
public final class LegacyChannelIdentifier implements ChannelIdentifier {
    private final String name;

    public LegacyChannelIdentifier(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name must not be empty");
        }
        this.name = name;
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LegacyChannelIdentifier && ((LegacyChannelIdentifier) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
