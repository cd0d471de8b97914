package unnamed;

import java.util.regex.Pattern;

/**
 * Helpers for measurement values.
 */
public final class MeasurementUtils {
    // An optional minus, digits, and optionally a point followed by digits.
    private static final Pattern NUMERIC = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    private MeasurementUtils() {
    }

    /** True for plain decimal text such as "-12" or "3.5"; false for null, "", "1e5" or "1.". */
    public static boolean isNumeric(String value) {
        return value != null && NUMERIC.matcher(value).matches();
    }
}
