package com.evvalia.core.utils.jarloader.registry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The core's licence check: the licence server refuses, so nothing is granted and nothing gets installed. */
class LicenseCheckTest {

    @Test
    void refusalGrantsNothing() {
        LicenseChecker checker = LicenseChecker.create();

        assertFalse(checker.verify());
        assertTrue(checker.getRegistries().isEmpty());
    }
}
