package unnamed;

/**
 * How a string filter matches. FilterEvaluator switches on the ordinal, so the order is fixed.
 */
public enum StringMatchType {
    UNKNOWN_MATCH_TYPE,
    REGEXP,
    BEGINS_WITH,
    ENDS_WITH,
    PARTIAL,
    EXACT,
    IN_LIST
}
