/*
 * Planner output: steps, total items, whether it beats feeding now, tier.
 */
package de.dalsalix.wynnmounts;

import java.util.List;

public record TrainingPathPlan(List<TrainingPathStep> steps, int overallItems, boolean optimal, int recommendedTier, List<String> recommendedMaterials) {
}
