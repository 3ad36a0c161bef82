// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event;

import java.util.Optional;

import net.kyori.adventure.text.Component;

/** An event whose outcome listeners may change. */
public interface ResultedEvent<R extends ResultedEvent.Result> {
    R getResult();

    void setResult(R result);

    /** An outcome: allowed or not. */
    interface Result {
        boolean isAllowed();
    }

    /** Allowed, or denied with a reason shown to the player. */
    final class ComponentResult implements Result {
        private static final ComponentResult ALLOWED = new ComponentResult(true, null);
        private final boolean status;
        private final Component reason;

        private ComponentResult(boolean status, Component reason) {
            this.status = status;
            this.reason = reason;
        }

        @Override
        public boolean isAllowed() {
            return status;
        }

        public Optional<Component> getReasonComponent() {
            return Optional.ofNullable(reason);
        }

        public static ComponentResult allowed() {
            return ALLOWED;
        }

        public static ComponentResult denied(Component reason) {
            return new ComponentResult(false, reason);
        }
    }
}
