/*
 * Checks the level factory that the LPS provider hands out: it parses textual level definitions,
 * combines levels with OR, relates levels through implies, and converts levels to and from access
 * levels. A fresh factory is fetched before each test. The assertions compare parsed and combined
 * levels against the shared constants Level.ALL, Level.BLOCKED and Level.TELEPHONY_ONLY, mostly by
 * identity.
 */
package com.jaltatia.apas.lps.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.level.ClassLevel;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LevelFactory;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.exceptions.InvalidDefinitionException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class LpsLevelFactoryTest {

    private LevelFactory factory;

    @Before
    public void getFactory() throws Exception {
        factory = LpsProvider.getLpsProvider().getLevelFactory();
    }

    @Test
    public void constructsCombinesAndImpliesLevels() throws Exception {
        // Keywords resolve to the shared constants themselves, not to equal copies. The padded "
        // BLOCK " shows that surrounding whitespace is ignored.
        assertSame(Level.ALL, factory.constructLevel("ALL"));
        assertSame(Level.BLOCKED, factory.constructLevel(" BLOCK "));
        Level phone = factory.constructLevel("CLASS(Phone)");
        Level video = factory.constructLevel("CLASS(Video)");
        Level both = factory.combineLevels(Arrays.asList(phone, video));
        // Combining a list of levels gives the same level as an explicit OR of their definitions.
        assertEquals(factory.constructLevel("OR(CLASS(Phone);CLASS(Video))"), both);
        // A combined level's definition parses back to an equal level, so definitions round-trip.
        assertEquals(both, factory.constructLevel(both.getDefinition()));
        assertTrue(both.implies(phone));
        assertFalse(phone.implies(both));
        assertFalse(phone.implies(video));
        assertTrue(phone.implies(Level.TELEPHONY_ONLY));
        assertTrue(phone.implies(Level.BLOCKED));
        // A union of two classes is still narrower than ALL, though ALL implies it.
        assertFalse(both.implies(Level.ALL));
        assertTrue(Level.ALL.implies(both));
        // AND of Phone;Video with the negation /CLASS(Video) leaves only Phone.
        assertEquals(phone, factory.constructLevel("AND(CLASS(Phone;Video);/CLASS(Video))"));
        // Phone OR not-Phone covers everything, so the combination collapses to the ALL constant
        // itself.
        assertSame(Level.ALL, factory.combineLevels(Arrays.asList(phone, factory.constructLevel("/CLASS(Phone)"))));
        assertSame(Level.ALL, factory.combineLevels(Arrays.asList(Level.ALL, phone)));
        // BLOCKED adds nothing when combined, so it acts as the identity of combineLevels.
        assertEquals(phone, factory.combineLevels(Arrays.asList(Level.BLOCKED, Level.TELEPHONY_ONLY)));
        // An empty list combines to BLOCKED.
        assertSame(Level.BLOCKED, factory.combineLevels(Arrays.<Level>asList()));
    }

    @Test
    public void refusesDefinitionsTheParserRefuses() {
        // Each definition must be refused: an unknown keyword, an unclosed parenthesis, trailing
        // text after the closing parenthesis, and a bare class name.
        for (String definition : new String[] { "SOME", "CLASS(Phone", "CLASS(Phone)x", "Phone" }) {
            try {
                factory.constructLevel(definition);
                fail(definition);
            } catch (InvalidDefinitionException expected) {
            }
        }
    }

    @Test
    public void convertsLevelsToAndFromAccessLevels() throws Exception {
        assertSame(AccessLevel.EVERYTHING, LevelImpl.toAccessLevel(Level.ALL));
        assertSame(AccessLevel.NOTHING, LevelImpl.toAccessLevel(Level.BLOCKED));
        assertEquals(ClassLevel.create("Phone"), LevelImpl.toAccessLevel(Level.TELEPHONY_ONLY));
        assertSame(Level.ALL, LevelImpl.fromAccessLevel(AccessLevel.EVERYTHING));
        assertSame(Level.BLOCKED, LevelImpl.fromAccessLevel(AccessLevel.NOTHING));
        Level phone = LevelImpl.fromAccessLevel(ClassLevel.create("Phone"));
        assertEquals("CLASS(Phone)", phone.getDefinition());
        assertEquals(ClassLevel.create("Phone"), LevelImpl.toAccessLevel(phone));
        // A Level implemented outside the factory has no access-level form, so toAccessLevel
        // throws IllegalArgumentException for it.
        Level foreign = new Level() {
            public boolean implies(Level level) {
                return false;
            }

            public String getDefinition() {
                return "NONE";
            }
        };
        try {
            LevelImpl.toAccessLevel(foreign);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
