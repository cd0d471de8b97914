/*
 * Unit tests of FilterEvaluator's static methods, built on a local Rule that serves as both a
 * string filter and a number filter. Results are Boolean: true or false when the rule can be
 * applied, and null when the input or the rule cannot be evaluated. applyNegation flips true and
 * false and passes null through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FilterEvaluatorTest {

    /**
     * Each factory fills only the fields of its own kind and leaves the rest null, so the matching
     * has* methods report them absent.
     */
    private static final class Rule implements StringFilter, NumberFilter {
        StringMatchType matchType;
        String expression;
        boolean caseSensitive;
        /**
         * Starts empty rather than null, so the list count is 0 until a test adds to it.
         */
        List<String> list = new ArrayList<>();
        ComparisonType comparison;
        String value;
        String min;
        String max;

        static Rule string(StringMatchType type, String expression, boolean caseSensitive) {
            Rule r = new Rule();
            r.matchType = type;
            r.expression = expression;
            r.caseSensitive = caseSensitive;
            return r;
        }

        static Rule number(ComparisonType type, String value, String min, String max) {
            Rule r = new Rule();
            r.comparison = type;
            r.value = value;
            r.min = min;
            r.max = max;
            return r;
        }

        public boolean hasMatchType() { return matchType != null; }
        public StringMatchType getMatchType() { return matchType; }
        public boolean hasExpression() { return expression != null; }
        public String getExpression() { return expression; }
        public boolean getCaseSensitive() { return caseSensitive; }
        public int getExpressionListCount() { return list.size(); }
        public List<String> getExpressionList() { return list; }
        public boolean hasComparisonType() { return comparison != null; }
        public ComparisonType getComparisonType() { return comparison; }
        public boolean hasValue() { return value != null; }
        public String getValue() { return value; }
        public boolean hasMinValue() { return min != null; }
        public String getMinValue() { return min; }
        public boolean hasMaxValue() { return max != null; }
        public String getMaxValue() { return max; }
    }

    private static Boolean match(String input, StringMatchType type, String expression, boolean caseSensitive) {
        // A null log provider is passed, since these cases are not expected to log.
        return FilterEvaluator.evaluateStringRule(input, Rule.string(type, expression, caseSensitive), null);
    }

    @Test
    public void stringMatchTypesFollowTheirCaseRule() {
        assertTrue(match("Hello World", StringMatchType.BEGINS_WITH, "hello", false));
        // With case sensitivity on, "hello" no longer matches "Hello".
        assertFalse(match("Hello World", StringMatchType.BEGINS_WITH, "hello", true));
        assertTrue(match("Hello World", StringMatchType.ENDS_WITH, "WORLD", false));
        assertTrue(match("Hello World", StringMatchType.PARTIAL, "o w", false));
        // EXACT needs the whole input, so a prefix fails.
        assertFalse(match("Hello World", StringMatchType.EXACT, "Hello", false));
    }

    @Test
    public void regexpMatchesTheWholeInput() {
        // Without case sensitivity, the upper-case non-ASCII letters in the pattern match the
        // lower-case input.
        assertTrue(match("Größe 42", StringMatchType.REGEXP, "GRÖßE \\d+", false));
        // "\d" takes one digit and the input has two; the whole input must match, so a partial
        // find is not enough.
        assertFalse(match("size 42", StringMatchType.REGEXP, "SIZE \\d", false));
        assertFalse(match("size 42", StringMatchType.REGEXP, "SIZE \\d+", true));
    }

    @Test
    public void invalidRegexpIsLoggedAndGivesNull() {
        List<Object> logged = new ArrayList<>();
        // The provider returns a logger that keeps only the value, and the bad pattern "(" is what
        // gets logged.
        LogProvider logs = () -> (message, value) -> logged.add(value);
        assertNull(FilterEvaluator.evaluateStringRule("x", Rule.string(StringMatchType.REGEXP, "(", true), logs));
        assertEquals(Arrays.asList("("), logged);
    }

    @Test
    public void inListComparesWithTheUpperCasedListAndLeavesItAlone() {
        // IN_LIST reads the list and ignores the expression.
        Rule rule = Rule.string(StringMatchType.IN_LIST, null, false);
        rule.list.addAll(Arrays.asList("red", "Green"));
        // "GREEN" matches "Green" case-insensitively. The list still holds its original case
        // afterwards, so the upper-casing is done on a copy.
        assertTrue(FilterEvaluator.evaluateStringRule("GREEN", rule, null));
        assertFalse(FilterEvaluator.evaluateStringRule("blue", rule, null));
        assertEquals(Arrays.asList("red", "Green"), rule.list);
    }

    @Test
    public void unusableStringRulesGiveNull() {
        // Each of the following gives null: null input, no match type, an unknown type, IN_LIST
        // with an empty list even when an expression is set, and a missing expression.
        assertNull(match(null, StringMatchType.EXACT, "a", true));
        assertNull(FilterEvaluator.evaluateStringRule("a", Rule.string(null, "a", true), null));
        assertNull(match("a", StringMatchType.UNKNOWN_MATCH_TYPE, "a", true));
        assertNull(match("a", StringMatchType.IN_LIST, "a", true));
        assertNull(match("a", StringMatchType.EXACT, null, true));
    }

    @Test
    public void comparesLongsDoublesAndNumericText() {
        // The rule's value is text, parsed before the comparison.
        assertTrue(FilterEvaluator.evaluateLongRule(4, Rule.number(ComparisonType.LESS_THAN, "5", null, null)));
        assertFalse(FilterEvaluator.evaluateLongRule(5, Rule.number(ComparisonType.GREATER_THAN, "5", null, null)));
        // Numeric text is compared by value, so "1.00" equals "1".
        assertTrue(FilterEvaluator.evaluateNumericString("1.00", Rule.number(ComparisonType.EQUAL, "1", null, null)));
        // a double equals within its rounding window
        assertTrue(FilterEvaluator.evaluateDoubleRule(0.1 + 0.2, Rule.number(ComparisonType.EQUAL, "0.3", null, null)));
        // 0.31 lies outside the rounding window that lets 0.1 + 0.2 equal 0.3.
        assertFalse(FilterEvaluator.evaluateDoubleRule(0.31, Rule.number(ComparisonType.EQUAL, "0.3", null, null)));
    }

    @Test
    public void betweenIsInclusive() {
        // BETWEEN uses min and max and leaves value null; both ends count as inside.
        Rule between = Rule.number(ComparisonType.BETWEEN, null, "1", "5");
        assertTrue(FilterEvaluator.evaluateLongRule(1, between));
        assertTrue(FilterEvaluator.evaluateLongRule(5, between));
        assertFalse(FilterEvaluator.evaluateDoubleRule(5.01, between));
    }

    @Test
    public void unusableNumberRulesGiveNull() {
        // Each of the following gives null: non-numeric text, NaN, no comparison type, an unknown
        // type, a missing value, "1e3" in a long rule, BETWEEN without a max, and a min that
        // cannot be parsed.
        assertNull(FilterEvaluator.evaluateNumericString("12abc", Rule.number(ComparisonType.EQUAL, "12", null, null)));
        assertNull(FilterEvaluator.evaluateDoubleRule(Double.NaN, Rule.number(ComparisonType.EQUAL, "1", null, null)));
        assertNull(FilterEvaluator.evaluateLongRule(1, Rule.number(null, "1", null, null)));
        assertNull(FilterEvaluator.evaluateLongRule(1, Rule.number(ComparisonType.UNKNOWN_COMPARISON_TYPE, "1", null, null)));
        assertNull(FilterEvaluator.evaluateLongRule(1, Rule.number(ComparisonType.LESS_THAN, null, null, null)));
        assertNull(FilterEvaluator.evaluateLongRule(1, Rule.number(ComparisonType.LESS_THAN, "1e3", null, null)));
        assertNull(FilterEvaluator.evaluateLongRule(1, Rule.number(ComparisonType.BETWEEN, null, "1", null)));
        assertNull(FilterEvaluator.compareDecimal(BigDecimal.ONE, Rule.number(ComparisonType.BETWEEN, null, "x", "5"), 0));
    }

    @Test
    public void negationFlipsAndKeepsNull() {
        // The first argument is the result and the second says whether to negate it.
        assertFalse(FilterEvaluator.applyNegation(true, true));
        assertTrue(FilterEvaluator.applyNegation(true, false));
        assertNull(FilterEvaluator.applyNegation(null, true));
    }
}
