/*
 * Lists the mount item kinds, each with the word that ends its item name and the label its
 * vertical stat uses; fromDisplayName finds the kind from a display name.
 */
package de.dalsalix.wynnmounts;

import java.util.Locale;

public enum MountItemType {
    WYVERN("Reins", "Altitude"),
    HORSE("Saddle", "Jump Height"),
    ADASAUR("Harness", "Jump Height");

    private final String itemSuffix;
    private final String verticalStatLabel;

    MountItemType(String itemSuffix, String verticalStatLabel) {
        this.itemSuffix = itemSuffix;
        this.verticalStatLabel = verticalStatLabel;
    }

    public String itemSuffix() {
        return this.itemSuffix;
    }

    public String verticalStatLabel() {
        return this.verticalStatLabel;
    }

    /**
     * Case-insensitive substring match checked in the order REINS, SADDLE, HARNESS, so the first
     * hit wins; null input or no match gives null.
     */
    public static MountItemType fromDisplayName(String displayName) {
        if (displayName == null) {
            return null;
        }
        String upper = displayName.trim().toUpperCase(Locale.ROOT);
        if (upper.contains("REINS")) {
            return WYVERN;
        }
        if (upper.contains("SADDLE")) {
            return HORSE;
        }
        if (upper.contains("HARNESS")) {
            return ADASAUR;
        }
        return null;
    }
}
