/*
 * Estimates how long a feeding plan takes, as text like "~1d 3h". Both entry points copy each
 * stat's limit from the result into a fresh map. simulateMinutes then walks the plan one material
 * unit at a time, charging the time for the current rounded average limit before raising the
 * limits by that material's adds. Because the map is changed in place, each training step starts
 * from the limits left by the earlier steps.
 */
package de.dalsalix.wynnmounts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public final class FeedTimeEstimator {
    private FeedTimeEstimator() {}

    public static String estimateNormalPath(ReinsCalculator.CalculationResult result, ReinsCalculator.TierSolution solution) {
        if (result == null || solution == null) {
            return "~0m";
        }
        EnumMap<ReinsCalculator.Stat, Integer> limits = extractLimits(result);
        long minutes = simulateMinutes(limits, solution.materialLines());
        return "~" + formatMinutes(minutes);
    }

    public static String estimateTrainingPath(ReinsCalculator.CalculationResult result, TrainingPathPlan plan) {
        if (result == null || plan == null) {
            return "~0m";
        }
        EnumMap<ReinsCalculator.Stat, Integer> limits = extractLimits(result);
        long totalMinutes = 0L;
        // One limit map is shared by all steps; steps without materials, such as training steps,
        // add no time.
        for (TrainingPathStep step : plan.steps()) {
            if (step.materials() == null || step.materials().isEmpty()) {
                continue;
            }
            totalMinutes += simulateMinutes(limits, step.materials());
        }
        return "~" + formatMinutes(totalMinutes);
    }

    /**
     * Mutates limits in place, which is how progress carries from one step to the next; null or
     * empty input costs 0.
     */
    private static long simulateMinutes(EnumMap<ReinsCalculator.Stat, Integer> limits, List<String> materialLines) {
        if (limits == null || materialLines == null || materialLines.isEmpty()) {
            return 0L;
        }

        List<String> oneByOne = expandMaterialLines(materialLines);

        long totalMinutes = 0L;
        for (String line : oneByOne) {
            // Each unit is charged at the average before it is applied.
            int averageLimit = averageLimit(limits);
            totalMinutes += feedingMinutesForAverageLimit(averageLimit);

            String materialName = extractMaterialName(line);
            EnumMap<ReinsCalculator.Stat, Integer> adds = ReinsCalculator.getMaterialAdds(materialName);
            for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
                int oldValue = limits.getOrDefault(stat, 0);
                int add = adds.getOrDefault(stat, 0);
                limits.put(stat, oldValue + add);
            }
        }
        return totalMinutes;
    }

    private static EnumMap<ReinsCalculator.Stat, Integer> extractLimits(ReinsCalculator.CalculationResult result) {
        EnumMap<ReinsCalculator.Stat, Integer> out = new EnumMap<>(ReinsCalculator.Stat.class);
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            ReinsCalculator.StatProgress progress = result.stats().get(stat);
            out.put(stat, progress != null ? progress.limit() : 0);
        }
        return out;
    }

    /**
     * Turns "3x Oak" into three "1x Oak" entries; a line with an unparseable count yields none and
     * is dropped.
     */
    private static List<String> expandMaterialLines(List<String> materialLines) {
        List<String> expanded = new ArrayList<>();
        for (String line : materialLines) {
            int count = extractCount(line);
            String materialName = extractMaterialName(line);
            for (int i = 0; i < count; i++) {
                expanded.add("1x " + materialName);
            }
        }
        return expanded;
    }

    /**
     * Rounded mean over all stats, with missing ones counted as 0; a sum of 47 over 4 stats is
     * 11.75, giving 12.
     */
    private static int averageLimit(EnumMap<ReinsCalculator.Stat, Integer> limits) {
        int sum = 0;
        int count = 0;
        for (ReinsCalculator.Stat stat : ReinsCalculator.Stat.values()) {
            sum += limits.getOrDefault(stat, 0);
            count++;
        }
        if (count == 0) {
            return 0;
        }
        return Math.round((float) sum / count);
    }

    /**
     * Per-unit minutes: 1 up to 11, then 5, 15, 30 and 60, whole hours from 16, capped at 6 hours
     * from 20; averages below 10 hit the default and cost 1.
     */
    private static int feedingMinutesForAverageLimit(int averageLimit) {
        if (averageLimit >= 20) {
            return 6 * 60;
        }
        return switch (averageLimit) {
            case 10 -> 1;
            case 11 -> 1;
            case 12 -> 5;
            case 13 -> 15;
            case 14 -> 30;
            case 15 -> 60;
            case 16 -> 2 * 60;
            case 17 -> 3 * 60;
            case 18 -> 4 * 60;
            case 19 -> 5 * 60;
            default -> averageLimit <= 10 ? 1 : 6 * 60;
        };
    }

    /**
     * "12x Oak" gives 12; no prefix, "x " at the very start, or a non-number gives 0.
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
     * Takes the text after the first "x "; without that marker, or with nothing after it, the
     * whole trimmed line is the name.
     */
    private static String extractMaterialName(String line) {
        int idx = line.indexOf("x ");
        if (idx < 0 || idx + 2 >= line.length()) {
            return line.trim();
        }
        return line.substring(idx + 2).trim();
    }

    /**
     * Keeps only the two largest units and drops remainders: 1500 gives "1d 1h", 1441 gives "1d",
     * 90 gives "1h", 0 gives "0m".
     */
    private static String formatMinutes(long totalMinutes) {
        long days = totalMinutes / (24 * 60);
        long hours = (totalMinutes % (24 * 60)) / 60;
        long minutes = totalMinutes % 60;
        if (days > 0) {
            if (hours > 0) {
                return days + "d " + hours + "h";
            }
            return days + "d";
        }
        if (hours > 0) {
            return hours + "h";
        }
        return minutes + "m";
    }
}
