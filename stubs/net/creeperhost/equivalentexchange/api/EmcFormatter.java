// Stand-in for the Equivalent Exchange API's EmcFormatter: an EMC value with thousands separators.
package net.creeperhost.equivalentexchange.api;

import java.util.Locale;

public final class EmcFormatter {
    private EmcFormatter() {
    }

    // Whole values print without decimals ("8,589,934,592"), others with two ("12.50").
    public static String formatEmcValue(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 9.0E18) {
            return String.format(Locale.ROOT, "%,d", (long) value);
        }
        return String.format(Locale.ROOT, "%,.2f", value);
    }
}
