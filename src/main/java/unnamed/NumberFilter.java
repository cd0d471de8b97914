package unnamed;

/**
 * A number rule as FilterEvaluator reads it; values are decimal text, the has* methods tell
 * whether a field is set.
 */
public interface NumberFilter {
    boolean hasComparisonType();

    ComparisonType getComparisonType();

    boolean hasValue();

    String getValue();

    boolean hasMinValue();

    String getMinValue();

    boolean hasMaxValue();

    String getMaxValue();
}
