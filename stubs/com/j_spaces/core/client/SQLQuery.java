/*
 * Stand-in for GigaSpaces' SQLQuery: selects entries of a class by a where clause over their fields, as far as the
 * callers write them: "field = ?", "field <> ?", "field is [not] null", joined by and/or, with parentheses.
 * Parameters are numbered from 1 in the order of their '?'. As in SQL, a comparison with null is false.
 */
package com.j_spaces.core.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openspaces.core.GigaSpace;

public class SQLQuery<T> {
    private static final Pattern TOKEN = Pattern.compile("\\s*(<>|=|\\(|\\)|\\?|[A-Za-z_][A-Za-z0-9_]*)");

    private final Class<T> type;
    private final String where;
    private final Map<Integer, Object> parameters = new HashMap<>();

    public SQLQuery(Class<T> type, String where) {
        this.type = type;
        this.where = where;
    }

    public SQLQuery<T> setParameter(int index, Object value) {
        parameters.put(index, value);
        return this;
    }

    /** True when the entry is of the query's class and meets the where clause. */
    public boolean matches(Object entry) {
        return type.isInstance(entry) && new Evaluation(entry).run();
    }

    @Override
    public String toString() {
        return "SQLQuery[" + type.getSimpleName() + " where " + where + ", " + parameters + "]";
    }

    private final class Evaluation {
        private final Object entry;
        private final List<String> tokens = new ArrayList<>();
        private int pos;
        private int parameter;

        Evaluation(Object entry) {
            this.entry = entry;
            Matcher m = TOKEN.matcher(where);
            int end = 0;
            while (m.lookingAt()) {
                tokens.add(m.group(1).toLowerCase());
                end = m.end();
                m.region(end, where.length());
            }
            if (!where.substring(end).trim().isEmpty()) {
                throw new IllegalArgumentException("unsupported query: " + where);
            }
        }

        boolean run() {
            boolean result = or();
            if (pos != tokens.size()) {
                throw new IllegalArgumentException("unsupported query: " + where);
            }
            return result;
        }

        // every operand is evaluated, so that the parameters are counted in their order
        private boolean or() {
            boolean result = and();
            while (accept("or")) {
                result |= and();
            }
            return result;
        }

        private boolean and() {
            boolean result = condition();
            while (accept("and")) {
                result &= condition();
            }
            return result;
        }

        private boolean condition() {
            if (accept("(")) {
                boolean result = or();
                expect(")");
                return result;
            }
            Object value = GigaSpace.valueOf(entry, next());
            if (accept("is")) {
                boolean not = accept("not");
                expect("null");
                return (value == null) != not;
            }
            boolean equal = accept("=");
            if (!equal) {
                expect("<>");
            }
            expect("?");
            Object other = parameters.get(++parameter);
            if (value == null || other == null) {
                return false;
            }
            return equal == (value.equals(other) || value.toString().equals(other.toString()));
        }

        private boolean accept(String token) {
            if (pos < tokens.size() && tokens.get(pos).equals(token)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) {
                throw new IllegalArgumentException("unsupported query, " + token + " expected: " + where);
            }
        }

        private String next() {
            if (pos == tokens.size()) {
                throw new IllegalArgumentException("unsupported query: " + where);
            }
            return tokens.get(pos++);
        }
    }
}
