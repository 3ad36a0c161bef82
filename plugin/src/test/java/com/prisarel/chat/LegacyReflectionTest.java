package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The older plug-in's quiet reflective call of a static method hands the method its arguments. */
class LegacyReflectionTest {

    @Test
    void quietCallPassesItsArgumentsToAStaticMethod() throws Exception {
        Integer larger = ReflectionUtil.invokeQuietly(Math.class.getMethod("max", int.class, int.class), 1, 2);
        assertEquals(2, larger);
    }
}
