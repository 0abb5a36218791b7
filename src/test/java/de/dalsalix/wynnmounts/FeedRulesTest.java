package de.dalsalix.wynnmounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.dalsalix.wynnmounts.ReinsCalculator.CalculationResult;
import de.dalsalix.wynnmounts.ReinsCalculator.Stat;
import de.dalsalix.wynnmounts.ReinsCalculator.StatProgress;
import de.dalsalix.wynnmounts.ReinsCalculator.TierAdvice;
import de.dalsalix.wynnmounts.ReinsCalculator.TierSolution;

import java.util.EnumMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The feed solver, the best-tier advice, the training planner and the feed-time estimate. */
class FeedRulesTest {
    private static EnumMap<Stat, Integer> need(int... values) {
        EnumMap<Stat, Integer> need = new EnumMap<>(Stat.class);
        for (Stat stat : Stat.values()) {
            need.put(stat, values[stat.ordinal()]);
        }
        return need;
    }

    /** A mount whose every stat stands at green/limit/max, needing what is given. */
    private static CalculationResult mount(int green, int limit, int max, EnumMap<Stat, Integer> need) {
        EnumMap<Stat, StatProgress> stats = new EnumMap<>(Stat.class);
        for (Stat stat : Stat.values()) {
            stats.put(stat, new StatProgress(green, limit, max));
        }
        return new CalculationResult(MountItemType.WYVERN, "Test", "1", "Grey", need, stats, green, limit);
    }

    @Test
    void solverTakesFewestItemsThenLeastOvershootThenFewestKinds() {
        // Two items either way; Willow Plank with Salmon Meat overshoots by 24, two Willow Planks by 25.
        assertEquals(List.of("1x Willow Plank", "1x Salmon Meat"), ReinsCalculator.solveForTier(need(1, 10, 0, 0, 0, 0, 0, 0), 20).materialLines());
        // Two Gudgeon Meat or Oak Plank with Gudgeon Meat both overshoot by 8: one kind wins.
        TierSolution oneKind = ReinsCalculator.solveForTier(need(0, 8, 0, 8, 0, 0, 0, 0), 0);
        assertEquals(List.of("2x Gudgeon Meat"), oneKind.materialLines());
        assertEquals(2, oneKind.totalItems());
        // A level that is no tier is fed tier 0's materials under its own label.
        TierSolution fallback = ReinsCalculator.solveForTier(need(0, 8, 0, 8, 0, 0, 0, 0), 57);
        assertEquals("Level 57", fallback.tierLabel());
        assertEquals(oneKind.materialLines(), fallback.materialLines());
        assertEquals(List.of(), ReinsCalculator.solveForTier(need(0, 0, 0, 0, 0, 0, 0, 0), 20).materialLines());
    }

    @Test
    void adviceComparesTiersUpToTheLimitAndPrefersTheHigherOnATie() {
        EnumMap<Stat, Integer> need = need(15, 20, 5, 35, 10, 0, 0, 30);
        // Tiers 20 and 30 need 8 items each; 40 needs 7 but is above a limit of 30.
        assertEquals(new TierAdvice(30, 8, true), ReinsCalculator.getBestTierAdvice(mount(20, 30, 60, need)));
        assertEquals(new TierAdvice(40, 7, false), ReinsCalculator.getBestTierAdvice(mount(20, 40, 60, need)));
    }

    @Test
    void trainingThatSavesNoItemIsNotOptimal() {
        EnumMap<Stat, StatProgress> stats = new EnumMap<>(Stat.class);
        for (Stat stat : Stat.values()) {
            stats.put(stat, new StatProgress(20, 30, 30));
        }
        stats.put(Stat.SPEED, new StatProgress(12, 30, 31));
        CalculationResult result = new CalculationResult(MountItemType.WYVERN, "Calm", "1", "Grey", need(1, 0, 0, 0, 0, 0, 0, 0), stats, 20, 30);
        TrainingPathPlan plan = TrainingPathPlanner.build(result);
        assertFalse(plan.optimal());
        assertEquals(20, plan.recommendedTier());
        assertEquals(1, plan.overallItems());
    }

    @Test
    void feedTimeGrowsWithTheAverageLimit() {
        EnumMap<Stat, Integer> none = need(0, 0, 0, 0, 0, 0, 0, 0);
        TierSolution five = new TierSolution(0, "Level 0", List.of("5x Copper Ingot"), 5);
        TierSolution four = new TierSolution(0, "Level 0", List.of("4x Copper Ingot"), 4);
        TierSolution one = new TierSolution(0, "Level 0", List.of("1x Copper Ingot"), 1);
        // Six hours an item from an average limit of 20.
        assertEquals("~1d 6h", FeedTimeEstimator.estimateNormalPath(mount(20, 20, 60, none), five));
        assertEquals("~1d", FeedTimeEstimator.estimateNormalPath(mount(20, 20, 60, none), four));
        assertEquals("~1h", FeedTimeEstimator.estimateNormalPath(mount(15, 15, 60, none), one));
        // From 11 the first item waits a minute; its 12 points raise the average to 12.5, rounded to 13: 15 minutes.
        assertEquals("~16m", FeedTimeEstimator.estimateNormalPath(mount(11, 11, 60, none), new TierSolution(0, "Level 0", List.of("2x Copper Ingot"), 2)));
        TrainingPathPlan plan = new TrainingPathPlan(List.of(new TrainingPathStep("Feed", List.of("1x Copper Ingot")),
                new TrainingPathStep("Train any stat to Level 20", List.of()), new TrainingPathStep("Feed", List.of("1x Copper Ingot"))), 2, true, 10, List.of());
        assertEquals("~16m", FeedTimeEstimator.estimateTrainingPath(mount(11, 11, 60, none), plan));
    }
}
