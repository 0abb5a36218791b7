/*
 * Finds the plan that maxes every stat with the fewest feeding items, mixing feeds with training
 * to higher levels that unlock better material tiers. build sets a baseline of feeding everything
 * at the current tier. solve then searches recursively over stat states and the trained level,
 * memoising each result by an encoded key. Each recursive call either raises the level or raises
 * the highest limit, both bounded, so the search ends. The winning steps are compacted and marked
 * optimal only when they beat the baseline.
 */
package de.dalsalix.wynnmounts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TrainingPathPlanner {
    /**
     * Ascending levels the planner may train to or feed a stat up to; the ascending order means
     * training steps are tried from the nearest level upward.
     */
    private static final int[] TIERS = new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 105, 110, 115};

    private TrainingPathPlanner() {
    }

    public static TrainingPathPlan build(ReinsCalculator.CalculationResult result) {
        if (result == null) {
            return new TrainingPathPlan(List.of(), 0, false, 0, List.of());
        }

        // Baseline: feed all outstanding need at the tier that the current highest green level
        // allows.
        int currentUsableTier = ReinsCalculator.floorTierForLevel(result.highestGreen());
        ReinsCalculator.TierSolution currentTierSolution = ReinsCalculator.solveForTier(result.need(), currentUsableTier);

        // Copied so nothing in the search can alter result.stats().
        EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> startState = copyState(result.stats());
        int currentLevel = result.highestGreen();

        Plan bestPlan = solve(startState, currentLevel, new HashMap<>());
        if (bestPlan == null) {
            return new TrainingPathPlan(List.of(), currentTierSolution.totalItems(), false, currentUsableTier, List.of());
        }

        List<TrainingPathStep> compacted = compactSteps(bestPlan.steps);
        // Optimal needs a non-empty plan that uses fewer items than the baseline; a tie counts as
        // not optimal.
        boolean optimal = !compacted.isEmpty() && bestPlan.totalItems < currentTierSolution.totalItems();

        return new TrainingPathPlan(compacted, bestPlan.totalItems, optimal, currentUsableTier, List.of());
    }

    /**
     * Returns the best plan from this state and level, or null when nothing applies; nulls are
     * memoised too, because containsKey is checked rather than the value.
     */
    private static Plan solve(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state, int currentLevel, Map<StateKey, Plan> memo) {
        StateKey key = new StateKey(state, currentLevel);
        if (memo.containsKey(key)) {
            return memo.get(key);
        }

        if (isFullyMaxed(state)) {
            Plan done = new Plan(List.of(), 0, 0);
            memo.put(key, done);
            return done;
        }

        // The highest limit of any stat bounds which levels can be trained to now.
        int currentCap = getCurrentCap(state);
        int usableTier = ReinsCalculator.floorTierForLevel(currentLevel);

        Plan best = null;

        EnumMap<ReinsCalculator.Stat, Integer> allNeed = buildRemainingNeed(state);
        // First option: feed all remaining need at the usable tier in one step; a zero-item
        // solution is not a plan.
        ReinsCalculator.TierSolution finishNow = ReinsCalculator.solveForTier(allNeed, usableTier);
        if (finishNow != null && finishNow.totalItems() > 0) {
            best = new Plan(List.of(new TrainingPathStep("Feed", finishNow.materialLines())), finishNow.totalItems(), 1);
        }

        // Second option: train up to a higher level within the cap. This costs no items and leaves
        // the stats as they are, so only the level changes in the recursion.
        for (int tier : TIERS) {
            if (tier <= currentLevel || tier > currentCap) {
                continue;
            }
            Plan tail = solve(state, tier, memo);
            if (tail == null) {
                continue;
            }
            List<TrainingPathStep> steps = new ArrayList<>();
            steps.add(new TrainingPathStep(buildTrainTitle(findTrainMode(state, tier), tier, null), List.of()));
            steps.addAll(tail.steps);
            Plan candidate = new Plan(steps, tail.totalItems, tail.feedCount);
            if (isBetter(candidate, best)) {
                best = candidate;
            }
        }

        // Third option: feed one stat up to exactly a tier above the current cap but within its
        // max, using the usable tier's materials, to open higher training levels.
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            ReinsCalculator.StatProgress progress = state.get(stat);
            if (progress == null) {
                continue;
            }
            for (int targetTier : TIERS) {
                if (targetTier <= currentCap || targetTier <= progress.limit() || targetTier > progress.max()) {
                    continue;
                }
                // E.g. a limit of 37 and a target of 40 ask for 3 more of that stat only.
                int delta = targetTier - progress.limit();
                if (delta <= 0) {
                    continue;
                }

                EnumMap<ReinsCalculator.Stat, Integer> need = emptyNeedMap();
                need.put(stat, delta);

                ReinsCalculator.TierSolution unlockSolution = ReinsCalculator.solveForTier(need, usableTier);
                if (unlockSolution == null || unlockSolution.totalItems() <= 0) {
                    continue;
                }

                EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> nextState = copyState(state);
                // Materials may also raise other stats; all gains are clamped to each stat's max.
                applySolutionToState(nextState, unlockSolution);

                int nextCap = getCurrentCap(nextState);
                // Clamping can keep the cap from rising; such feeds open nothing and are skipped,
                // which also stops the recursion from looping at the same level.
                if (nextCap <= currentCap) {
                    continue;
                }

                Plan tail = solve(nextState, currentLevel, memo);
                if (tail == null) {
                    continue;
                }

                List<TrainingPathStep> steps = new ArrayList<>();
                steps.add(new TrainingPathStep("Feed", unlockSolution.materialLines()));
                steps.addAll(tail.steps);
                // The feed count grows by one for this step and is used only to break ties.
                Plan candidate = new Plan(steps, unlockSolution.totalItems() + tail.totalItems, 1 + tail.feedCount);
                if (isBetter(candidate, best)) {
                    best = candidate;
                }
            }
        }

        memo.put(key, best);
        return best;
    }

    /**
     * Fewer items wins; on equal items, fewer feed steps wins; a full tie keeps the current plan,
     * so earlier options in solve keep precedence. Example: 40 items in 2 feeds beats 40 items in
     * 3.
     */
    private static boolean isBetter(Plan candidate, Plan current) {
        if (candidate == null) {
            return false;
        }
        if (current == null) {
            return true;
        }
        if (candidate.totalItems < current.totalItems) {
            return true;
        }
        if (candidate.totalItems > current.totalItems) {
            return false;
        }
        return candidate.feedCount < current.feedCount;
    }

    /**
     * For each stat, what is left to its max, never negative; every stat must be present in state.
     */
    private static EnumMap<ReinsCalculator.Stat, Integer> buildRemainingNeed(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state) {
        EnumMap<ReinsCalculator.Stat, Integer> need = new EnumMap<>(ReinsCalculator.Stat.class);
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            ReinsCalculator.StatProgress p = state.get(stat);
            need.put(stat, Math.max(0, p.max() - p.limit()));
        }
        return need;
    }

    /**
     * Every stat is keyed with 0, so solveForTier gets a complete map in which only the chosen
     * stat asks for more.
     */
    private static EnumMap<ReinsCalculator.Stat, Integer> emptyNeedMap() {
        EnumMap<ReinsCalculator.Stat, Integer> need = new EnumMap<>(ReinsCalculator.Stat.class);
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            need.put(stat, 0);
        }
        return need;
    }

    /**
     * Every stat's limit must reach its max.
     */
    private static boolean isFullyMaxed(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state) {
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            ReinsCalculator.StatProgress p = state.get(stat);
            if (p.limit() < p.max()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Highest limit among the stats, 0 for an empty map.
     */
    private static int getCurrentCap(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state) {
        int cap = 0;
        for (ReinsCalculator.StatProgress p : state.values()) {
            cap = Math.max(cap, p.limit());
        }
        return cap;
    }

    /**
     * A new map, so applySolutionToState's puts on it leave the caller's state unchanged.
     */
    private static EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> copyState(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> original) {
        EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> copy = new EnumMap<>(ReinsCalculator.Stat.class);
        for (Map.Entry<ReinsCalculator.Stat, ReinsCalculator.StatProgress> entry : original.entrySet()) {
            ReinsCalculator.StatProgress p = entry.getValue();
            copy.put(entry.getKey(), new ReinsCalculator.StatProgress(p.green(), p.limit(), p.max()));
        }
        return copy;
    }

    /**
     * Sums each material's adds times its count, then raises every limit by its gain, capped at
     * max, and keeps green. E.g. "3x Oak" adding 2 to a stat at 45 of 50 gives a gain of 6, capped
     * to 50.
     */
    private static void applySolutionToState(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state, ReinsCalculator.TierSolution solution) {
        EnumMap<ReinsCalculator.Stat, Integer> gains = new EnumMap<>(ReinsCalculator.Stat.class);
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            gains.put(stat, 0);
        }
        for (String line : solution.materialLines()) {
            int count = extractCount(line);
            String material = extractMaterialName(line);
            EnumMap<ReinsCalculator.Stat, Integer> adds = ReinsCalculator.getMaterialAdds(material);
            for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
                gains.put(stat, gains.get(stat) + (adds.getOrDefault(stat, 0) * count));
            }
        }
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            ReinsCalculator.StatProgress old = state.get(stat);
            int gain = gains.getOrDefault(stat, 0);
            int newLimit = Math.min(old.max(), old.limit() + gain);
            state.put(stat, new ReinsCalculator.StatProgress(old.green(), newLimit, old.max()));
        }
    }

    /**
     * "5x Oak" gives 5; a missing or bad count gives 0, so that line adds nothing.
     */
    private static int extractCount(String line) {
        int idx = line.indexOf("x ");
        if (idx <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(line.substring(0, idx).trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Text after the first "x ", or the whole trimmed line when the marker is absent or ends the
     * line.
     */
    private static String extractMaterialName(String line) {
        int idx = line.indexOf("x ");
        if (idx < 0 || idx + 2 >= line.length()) {
            return line.trim();
        }
        return line.substring(idx + 2).trim();
    }

    /**
     * Names a stat only when exactly one has its green still below the target but its limit
     * already there; none or several give "any stat".
     */
    private static TrainMode findTrainMode(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state, int targetLevel) {
        List<ReinsCalculator.Stat> matching = new ArrayList<>();
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            ReinsCalculator.StatProgress p = state.get(stat);
            if (p.green() < targetLevel && p.limit() >= targetLevel) {
                matching.add(stat);
            }
        }
        if (matching.size() != 1) {
            return new TrainMode(true, null);
        }
        return new TrainMode(false, matching.get(0));
    }

    /**
     * Titles begin with "Train ", which compactSteps relies on to recognise training steps.
     */
    private static String buildTrainTitle(TrainMode mode, int targetLevel, ReinsCalculator.CalculationResult result) {
        if (mode == null || mode.anyStat) {
            return "Train any stat to Level " + targetLevel;
        }
        String statLabel = mode.stat.label;
        if (result != null && mode.stat == ReinsCalculator.Stat.ALTITUDE) {
            statLabel = result.mountItemType().verticalStatLabel();
        }
        return "Train " + statLabel + " to Level " + targetLevel;
    }

    /**
     * Runs of training steps collapse to the last one, e.g. train to 20 then train to 30 becomes
     * train to 30; a step identical to the one before it is dropped.
     */
    private static List<TrainingPathStep> compactSteps(List<TrainingPathStep> steps) {
        List<TrainingPathStep> out = new ArrayList<>();
        for (TrainingPathStep step : steps) {
            if (out.isEmpty()) {
                out.add(step);
                continue;
            }
            TrainingPathStep prev = out.get(out.size() - 1);
            boolean prevTrain = prev.materials().isEmpty() && prev.title().startsWith("Train ");
            boolean curTrain = step.materials().isEmpty() && step.title().startsWith("Train ");
            if (prevTrain && curTrain) {
                out.set(out.size() - 1, step);
                continue;
            }
            if (Objects.equals(prev.title(), step.title()) && Objects.equals(prev.materials(), step.materials())) {
                continue;
            }
            out.add(step);
        }
        return out;
    }

    /**
     * The memo key is a string of the level and each stat's green, limit and max, so equal states
     * match by value in the HashMap.
     */
    private record StateKey(String encoded) {
        private StateKey(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state, int currentLevel) {
            this(encode(state, currentLevel));
        }

        private static String encode(EnumMap<ReinsCalculator.Stat, ReinsCalculator.StatProgress> state, int currentLevel) {
            StringBuilder sb = new StringBuilder();
            sb.append("L=").append(currentLevel).append('|');
            for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
                ReinsCalculator.StatProgress p = state.get(stat);
                sb.append(stat.name()).append(':').append(p.green()).append('/').append(p.limit()).append('/').append(p.max()).append('|');
            }
            return sb.toString();
        }
    }

    /**
     * feedCount counts Feed steps only; training steps add none.
     */
    private record Plan(List<TrainingPathStep> steps, int totalItems, int feedCount) {
    }

    /**
     * anyStat true means no single stat is named, and stat is null.
     */
    private record TrainMode(boolean anyStat, ReinsCalculator.Stat stat) {
    }
}
