/*
 * Checks access levels parsed by Utils.createFromString: their printed form, normalisation and the
 * algebra of imply, and, or, andNot and invert. The grammar used here is ALL, BLOCK, CLASS with
 * ';'-separated classes, a leading '/' for negation, and AND or OR over ';'-separated levels.
 * Levels with the same meaning compare equal whatever text produced them.
 */
package com.jaltatia.apas.access.level;

import static com.jaltatia.apas.access.level.AccessLevel.EVERYTHING;
import static com.jaltatia.apas.access.level.AccessLevel.NOTHING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UtilsTest {

    static AccessLevel level(String definition) throws InvalidStringFormatException {
        return Utils.createFromString(definition);
    }

    @Test
    public void parsesLevelsAndGivesThemBack() throws Exception {
        for (String definition : new String[] { "ALL", "BLOCK", "CLASS(phone)", "/CLASS(phone)" }) {
            // Simple levels print back exactly as written.
            assertEquals(definition, level(definition).toString());
        }
        for (String definition : new String[] { "CLASS(phone;work)", "AND(/CLASS(phone);/CLASS(work))" }) {
            // Compound levels may print differently, but the printed text parses back to an equal
            // level.
            assertEquals(level(definition), level(level(definition).toString()));
        }
        assertEquals(level("CLASS(phone;work)"), level("OR(CLASS(phone); CLASS(work))"));
        // The phone class already lies outside work, so adding it to "not work" changes nothing.
        assertEquals(level("/CLASS(work)"), level("OR(CLASS(phone);/CLASS(work))"));
        assertEquals(level("CLASS(phone)"), level("AND(CLASS(phone;work);/CLASS(work))"));
        assertEquals(NOTHING, level("AND(CLASS(phone);CLASS(work))")); // a tuple has one class
        assertEquals(NOTHING, level("/ALL"));
        // Surrounding spaces are ignored, and negating BLOCK gives EVERYTHING.
        assertEquals(EVERYTHING, level(" /BLOCK "));
    }

    @Test
    public void rejectsMalformedLevels() {
        // An unknown keyword, an unclosed parenthesis, trailing text and an OR with no operands
        // must all raise InvalidStringFormatException.
        for (String definition : new String[] { "SOME", "CLASS(phone", "CLASS(phone)x", "OR()" }) {
            try {
                level(definition);
                fail(definition);
            } catch (InvalidStringFormatException expected) {
            }
        }
    }

    @Test
    public void levelsImplyAndCombine() throws Exception {
        AccessLevel phone = level("CLASS(phone)");
        AccessLevel work = level("CLASS(work)");
        AccessLevel both = level("CLASS(phone;work)");
        assertTrue(both.isImplying(phone));
        assertFalse(phone.isImplying(both));
        assertTrue(EVERYTHING.isImplying(both));
        // Every class other than phone, work included, lies under "not phone".
        assertTrue(phone.invert().isImplying(work));
        assertFalse(phone.invert().isImplying(phone));
        // NOTHING does not count as implying even itself.
        assertFalse(NOTHING.isImplying(NOTHING));

        assertEquals(both, phone.or(work));
        assertEquals(phone, both.and(phone));
        assertEquals(work, both.andNot(phone));
        assertEquals(NOTHING, phone.and(work));
        assertEquals(EVERYTHING, phone.or(phone.invert()));
        // Removing both classes from EVERYTHING gives the AND of their negations.
        assertEquals(level("AND(/CLASS(phone);/CLASS(work))"), EVERYTHING.andNot(both));
        assertEquals(both, both.invert().invert());
        assertEquals(phone, Utils.and(both, work.invert()));
    }
}
