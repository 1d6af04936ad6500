package helper;

import java.util.Locale;

public class BenefitUtils {
    /** A count with thousands separators, as 10,500. */
    public static String formatCount(int count) {
        return String.format(Locale.US, "%,d", count);
    }
}
