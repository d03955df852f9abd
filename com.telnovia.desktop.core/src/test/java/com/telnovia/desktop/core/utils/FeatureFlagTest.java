/*
 * Checks how a FeatureFlag reads its state from JVM system properties. The tests never clear the
 * properties they set, so each one uses its own property name.
 */
package com.telnovia.desktop.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;

import org.junit.jupiter.api.Test;

class FeatureFlagTest {
    @Test
    void booleanFlagFollowsItsSystemProperty() {
        // With DYNAMIC the test expects each isEnabled call to read the property again; it is
        // unset at first.
        FeatureFlag flag = new FeatureFlag("TEST_FLAG_BOOL", ImmutableSet.of(FeatureOption.DYNAMIC));
        assertFalse(flag.isEnabled());
        // Surrounding spaces and upper case still read as disabled; "1" reads as enabled.
        System.setProperty("TEST_FLAG_BOOL", " FALSE ");
        assertFalse(flag.isEnabled());
        System.setProperty("TEST_FLAG_BOOL", "1");
        assertTrue(flag.isEnabled());
    }

    @Test
    void disablingTwinWins() {
        System.setProperty("TEST_FLAG_TWIN", "1");
        // A second property named with a leading minus, set to "yes", turns the flag off although
        // the plain property is "1".
        System.setProperty("-TEST_FLAG_TWIN", "yes");
        assertFalse(new FeatureFlag("TEST_FLAG_TWIN").isEnabled());
    }

    @Test
    void valueFlagKeepsItsFirstReading() {
        // With HAS_VALUE the value read first is kept, so the later "second" is ignored, and a set
        // value also counts as enabled.
        FeatureFlag flag = new FeatureFlag("TEST_FLAG_VALUE", ImmutableSet.of(FeatureOption.HAS_VALUE), "fallback");
        System.setProperty("TEST_FLAG_VALUE", "first");
        assertEquals("first", flag.getValue());
        System.setProperty("TEST_FLAG_VALUE", "second");
        assertEquals("first", flag.getValue());
        assertTrue(flag.isEnabled());
    }
}
