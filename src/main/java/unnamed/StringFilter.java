package unnamed;

import java.util.List;

/**
 * A string rule as FilterEvaluator reads it; the has* methods tell whether a field is set.
 */
public interface StringFilter {
    boolean hasMatchType();

    StringMatchType getMatchType();

    boolean hasExpression();

    String getExpression();

    boolean getCaseSensitive();

    int getExpressionListCount();

    List<String> getExpressionList();
}
