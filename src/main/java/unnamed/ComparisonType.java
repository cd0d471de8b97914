package unnamed;

/**
 * How a number filter compares. FilterEvaluator switches on the ordinal, so the order is fixed.
 */
public enum ComparisonType {
    UNKNOWN_COMPARISON_TYPE,
    LESS_THAN,
    GREATER_THAN,
    EQUAL,
    BETWEEN
}
