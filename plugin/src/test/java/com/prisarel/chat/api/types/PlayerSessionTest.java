package com.prisarel.chat.api.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * PlayerSession's rules: ignored players come back as distinct ids, the last and focused chatters
 * map to their ids, and a name/id pair needs both.
 */
class PlayerSessionTest {

    @Test
    void sessionDerivesIdsFromItsPairs() throws Throwable {
        UUID id = UUID.randomUUID();
        PlayerNameIdPair ana = new PlayerNameIdPair(id, "Ana");
        PlayerSession session = (PlayerSession) Proxy.newProxyInstance(PlayerSession.class.getClassLoader(), new Class<?>[]{PlayerSession.class},
                (proxy, method, args) -> {
                    if (method.isDefault()) {
                        return java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, args);
                    }
                    return switch (method.getName()) {
                        case "getIgnored" -> List.of(ana, ana);
                        case "getLastPrivateChatterPlayer" -> Optional.of(ana);
                        case "getFocusedPrivateChatterPlayer" -> Optional.empty();
                        case "isPrivateChannelEnabled" -> false;
                        default -> null;
                    };
                });
        assertEquals(Set.of(id), session.getIgnoredPlayers());
        assertEquals(Optional.of(id), session.getLastPrivateChatter());
        assertEquals(Optional.empty(), session.getFocusedPrivateChatter());
        assertTrue(session.isPrivateChannelDisabled());
    }

    @Test
    void pairNeedsIdAndName() {
        assertThrows(IllegalArgumentException.class, () -> new PlayerNameIdPair(null, "Ana"));
        assertThrows(IllegalArgumentException.class, () -> new PlayerNameIdPair(UUID.randomUUID(), ""));
    }
}
