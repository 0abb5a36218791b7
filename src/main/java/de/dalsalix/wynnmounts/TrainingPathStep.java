/*
 * A step's title plus material lines; training steps have none.
 */
package de.dalsalix.wynnmounts;

import java.util.List;

public record TrainingPathStep(String title, List<String> materials) {
}
