/*
 * Evaluates string and numeric filter rules and returns a three-valued Boolean, where null means
 * the rule or value could not be evaluated. String rules go through evaluateStringRule, which
 * checks the rule and normalises case, and then matchString does the match. Long, double and
 * numeric-string values become BigDecimal and go to compareDecimal with a tolerance that only
 * EQUAL uses. applyNegation flips a result afterwards and keeps null as null.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class FilterEvaluator {
    public final String ruleName;
    public final int ruleType;
    public Boolean cachedResult;
    public Boolean negatedResult;
    public Long lowerBound;
    public Long upperBound;

    public FilterEvaluator(String ruleName, int ruleType) {
        this.ruleName = ruleName;
        this.ruleType = ruleType;
    }

    public abstract int getTypeCode();

    public abstract boolean isCaseSensitive();

    public abstract boolean hasValue();

    /**
     * Every type except IN_LIST needs a non-null comparison value, and IN_LIST needs a non-empty
     * list; otherwise the result is null. For case-insensitive matching the input is upper-cased
     * here, and the caller must already have upper-cased the rule values: BEGINS_WITH with ABC
     * turns input abcdef into ABCDEF, which matches.
     */
    public static Boolean matchString(String input, StringMatchType matchType, boolean caseSensitive, String upperValue, List<String> valueList, String regexPattern, LogProvider logger) {
        if (matchType != StringMatchType.IN_LIST) {
            if (upperValue == null) {
                return null;
            }
        } else if (valueList == null || valueList.size() == 0) {
            return null;
        }

        // REGEXP is excluded because its case handling comes from the pattern flags rather than
        // from rewriting the input.
        if (!caseSensitive && matchType != StringMatchType.REGEXP) {
            input = input.toUpperCase(Locale.ENGLISH);
        }

        switch (matchType) {
            case REGEXP:
                if (regexPattern == null) {
                    return null;
                }
                int patternFlags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                try {
                    Pattern pattern = Pattern.compile(regexPattern, patternFlags);
                    return pattern.matcher(input).matches();
                } catch (PatternSyntaxException e) {
                    if (logger != null) {
                        logger.getLogger().log("Invalid regular expression in REGEXP audience filter. expression", regexPattern);
                    }
                    return null;
                }
            case BEGINS_WITH:
                return input.startsWith(upperValue);
            case ENDS_WITH:
                return input.endsWith(upperValue);
            case PARTIAL:
                return input.contains(upperValue);
            case EXACT:
                return input.equals(upperValue);
            case IN_LIST:
                if (valueList == null) {
                    return null;
                }
                return valueList.contains(input);
            case UNKNOWN_MATCH_TYPE:
            default:
                return null;
        }
    }

    /**
     * Negation is an XOR: true negated gives false, false negated gives true, and null stays null,
     * so an unevaluable rule never turns into a match.
     */
    public static Boolean applyNegation(Boolean rawResult, boolean isNegated) {
        if (rawResult == null) {
            return null;
        }

        return rawResult ^ isNegated;
    }

    /**
     * Returns null before any matching for a null value, a missing or unknown match type, or a
     * missing expression (an empty list for IN_LIST).
     */
    public static Boolean evaluateStringRule(String ruleValue, StringFilter rule, LogProvider logger) {
        Checks.checkNotNull(rule);

        if (ruleValue == null) {
            return null;
        }
        if (!rule.hasMatchType()) return null;
        if (rule.getMatchType() == StringMatchType.UNKNOWN_MATCH_TYPE) return null;
        if (rule.getMatchType() == StringMatchType.IN_LIST) {
            if (rule.getExpressionListCount() == 0) {
                return null;
            }
        } else if (!rule.hasExpression()) {
            return null;
        }

        StringMatchType matchType = rule.getMatchType();
        boolean caseSensitive = rule.getCaseSensitive();
        // The expression is upper-cased only for case-insensitive BEGINS_WITH, ENDS_WITH, PARTIAL
        // and EXACT; REGEXP keeps it raw for the pattern, and IN_LIST ignores it.
        String ruleUpperValue = caseSensitive || matchType == StringMatchType.REGEXP || matchType == StringMatchType.IN_LIST ?
                rule.getExpression() : rule.getExpression().toUpperCase(Locale.ENGLISH);

        List<String> valueList;
        if (rule.getExpressionListCount() == 0) {
            valueList = null;
        } else {
            valueList = rule.getExpressionList();
            // A case-insensitive list is upper-cased into a new read-only copy so it compares with
            // the upper-cased input.
            if (!caseSensitive) {
                List<String> newList = new ArrayList<>(valueList.size());
                for (String item : valueList) {
                    String newItem = item.toUpperCase(Locale.ENGLISH);
                    newList.add(newItem);
                }
                valueList = Collections.unmodifiableList(newList);
            }
        }

        String pattern = matchType == StringMatchType.REGEXP ? ruleUpperValue : null;

        return matchString(ruleValue, matchType, caseSensitive, ruleUpperValue, valueList, pattern, logger);
    }

    /**
     * A long converts exactly, so the tolerance is 0 and EQUAL needs exact equality.
     */
    public static Boolean evaluateLongRule(long value, NumberFilter rule) {
        try {
            BigDecimal ruleValue = new BigDecimal(value);
            return compareDecimal(ruleValue, rule, 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Boolean evaluateDoubleRule(double value, NumberFilter rule) {
        try {
            // new BigDecimal(double) rejects NaN and infinities with NumberFormatException, which
            // becomes null; the tolerance is one ulp, about 2.2e-16 for 1.0.
            BigDecimal ruleValue = new BigDecimal(value);
            return compareDecimal(ruleValue, rule, Math.ulp(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Boolean evaluateNumericString(String numericValue, NumberFilter rule) {
        if (!MeasurementUtils.isNumeric(numericValue)) {
            return null;
        }

        try {
            BigDecimal ruleValue = new BigDecimal(numericValue);
            return compareDecimal(ruleValue, rule, 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Boolean compareDecimal(BigDecimal value, NumberFilter rule, double epsilon) {
        Checks.checkNotNull(rule);

        if (!rule.hasComparisonType()) return null;
        if (rule.getComparisonType() == ComparisonType.UNKNOWN_COMPARISON_TYPE) return null;

        // Setup the filter comparison values.
        BigDecimal comparisonValue = null;
        BigDecimal minComparisonValue = null;
        BigDecimal maxComparisonValue = null;

        ComparisonType comparisonType = rule.getComparisonType();

        // BETWEEN reads the min and max strings and every other type reads the single value; any
        // operand that is absent or non-numeric yields null.
        if (rule.getComparisonType() == ComparisonType.BETWEEN) {
            if (!rule.hasMinValue() || !rule.hasMaxValue()) {
                return null;
            }
            if (!MeasurementUtils.isNumeric(rule.getMinValue()) || !MeasurementUtils.isNumeric(rule.getMaxValue())) {
                return null;
            }
            try {
                minComparisonValue = new BigDecimal(rule.getMinValue());
                maxComparisonValue = new BigDecimal(rule.getMaxValue());
            } catch (NumberFormatException e) {
                return null;
            }

        } else {
            if (!rule.hasValue()) {
                return null;
            }
            if (!MeasurementUtils.isNumeric(rule.getValue())) {
                return null;
            }
            try {
                comparisonValue = new BigDecimal(rule.getValue());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if (comparisonType != ComparisonType.BETWEEN) {
            if (comparisonValue == null) {
                return null;
            }
        } else if (minComparisonValue == null) {
            return null;
        }

        switch (comparisonType) {
            case LESS_THAN:
                // BigDecimal.compareTo returns exactly -1, 0 or 1 and ignores scale, so 2.0 and 2
                // compare as equal.
                return value.compareTo(comparisonValue) == -1;
            case GREATER_THAN:
                return value.compareTo(comparisonValue) == 1;
            case EQUAL:
                // With a tolerance, the target must lie strictly within two tolerances of the
                // value: for value 1.0 and tolerance 2.2e-16, targets in the open interval 1.0 ±
                // 4.4e-16 match.
                if (epsilon != 0) {
                    return value.compareTo(comparisonValue.subtract(new BigDecimal(epsilon).multiply(new BigDecimal(2)))) == 1
                            && value.compareTo(comparisonValue.add(new BigDecimal(epsilon).multiply(new BigDecimal(2)))) == -1;
                } else {
                    return value.compareTo(comparisonValue) == 0;
                }
            case BETWEEN:
                // Both bounds are inclusive: with min 1 and max 5, the values 1 and 5 match and
                // 5.01 does not.
                return value.compareTo(minComparisonValue) != -1 && value.compareTo(maxComparisonValue) != 1;
            case UNKNOWN_COMPARISON_TYPE:
            default:
                return null;
        }
    }
}
