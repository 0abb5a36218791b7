/*
 * Tells whether a line names the vertical stat, matching either MountItemType label anywhere in
 * it, ignoring case.
 */
package de.dalsalix.wynnmounts;

import java.util.Locale;

public final class MountStatAliases {
    private MountStatAliases() {
    }

    public static boolean matchesAltitudeSlot(String line) {
        if (line == null) {
            return false;
        }

        String upper = line.toUpperCase(Locale.ROOT);

        return upper.contains("ALTITUDE") || upper.contains("JUMP HEIGHT");
    }
}
