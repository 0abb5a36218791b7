/*
 * Reads a mount item's tooltip, decides whether it is a supported reins item, and turns its eight
 * stat lines into how far each stat's limit is from its max. analyze validates the item and calls
 * parse, which cleans each line with readable, maps it to a Stat, matches STAT_PATTERN, and aborts
 * through IllegalArgumentException when data is missing or inconsistent. The resulting
 * CalculationResult feeds solveForTier, a branch-and-bound search (dfs pruned by lowerBound) over
 * one tier's table of eight materials that covers every need with the fewest items.
 * getBestTierAdvice repeats that search per tier. ReinsSignature lets callers tell whether a
 * hovered stack is the same item as an earlier result. Search state lives in a SolveState created
 * per call, and the tables and patterns are static constants that the code only reads.
 */
package de.dalsalix.wynnmounts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ReinsCalculator {
    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private ReinsCalculator() {}

    /**
     * Declaration order matters: ordinal() indexes the per-stat int arrays built by vec, toArray
     * and sumTotals, so reordering constants without rewriting every table would shift material
     * values onto the wrong stats.
     */
    public enum Stat {
        SPEED("Speed"),
        ACCELERATION("Acceleration"),
        ALTITUDE("Altitude"),
        ENERGY("Energy"),
        HANDLING("Handling"),
        TOUGHNESS("Toughness"),
        BOOST("Boost"),
        TRAINING("Training");

        /**
         * Human-readable name used in parse's error messages.
         */
        public final String label;

        Stat(String label) {
            this.label = label;
        }

        /**
         * Checks keywords in a fixed order and returns the first hit, so a line naming two stats
         * maps to the earlier one. Altitude is decided by MountStatAliases on the unconverted line
         * rather than by a keyword. Returns null for a line naming no stat, which callers treat as
         * a line to skip.
         */
        public static Stat fromLine(String line) {
            String upper = line.toUpperCase(Locale.ROOT);
            if (upper.contains("SPEED")) return SPEED;
            if (upper.contains("ACCELERATION")) return ACCELERATION;
            if (MountStatAliases.matchesAltitudeSlot(line)) return ALTITUDE;
            if (upper.contains("ENERGY")) return ENERGY;
            if (upper.contains("HANDLING")) return HANDLING;
            if (upper.contains("TOUGHNESS")) return TOUGHNESS;
            if (upper.contains("BOOST")) return BOOST;
            if (upper.contains("TRAINING")) return TRAINING;
            return null;
        }
    }

    /**
     * Identifies one mount item by its mount key (type name and mount name joined by '|'), its
     * potential text and its color line.
     */
    public record ReinsSignature(String mountKey, String potential, String colorLine) {
        /**
         * Compares all three parts after trimming and upper-casing, with null counted as an empty
         * string, so ' abc ' and 'ABC' match and a null potential equals a blank one; a null other
         * is never equal.
         */
        public boolean sameAs(ReinsSignature other) {
            if (other == null) return false;
            return normalize(mountKey).equals(normalize(other.mountKey))
                    && normalize(potential).equals(normalize(other.potential))
                    && normalize(colorLine).equals(normalize(other.colorLine));
        }

        private static String normalize(String value) {
            return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        }
    }

    /**
     * As built by analyze: on success errorMessage is null and calculationResult is set; on
     * failure the message is set and the result is null.
     */
    public record AnalyzeResult(boolean success, String errorMessage, CalculationResult calculationResult) {}

    /**
     * Public copy of one stat's parsed numbers: green value, current limit and maximum.
     */
    public record StatProgress(int green, int limit, int max) {}

    /**
     * materialLines hold entries such as '3x Oak Plank' for each material used, and totalItems is
     * the sum of those counts; both are empty or zero when nothing was found or nothing was
     * needed.
     */
    public record TierSolution(int tierLevel, String tierLabel, List<String> materialLines, int totalItems) {}

    /**
     * alreadyUsingBest compares item counts only: it is true when the tier at or below
     * highestGreen needs as many items as the best tier, even if the two levels differ.
     */
    public record TierAdvice(int tierLevel, int totalItems, boolean alreadyUsingBest) {}

    /**
     * need holds max minus limit per stat; highestGreen and highestLimit are the largest green and
     * limit values over all stat lines, which getBestTierAdvice uses to pick the current tier and
     * to cap which tiers it tries.
     */
    public record CalculationResult(
            MountItemType mountItemType,
            String mountName,
            String potential,
            String colorLine,
            EnumMap<Stat, Integer> need,
            EnumMap<Stat, StatProgress> stats,
            int highestGreen,
            int highestLimit) {
        /**
         * Builds the mount key in the same 'TYPE|name' form as extractSignature, so a stored
         * result can be compared with a freshly hovered stack through sameAs.
         */
        public ReinsSignature signature() {
            return new ReinsSignature(mountItemType.name() + "|" + mountName, potential, colorLine);
        }
    }

    /**
     * One stat's parsed values, validated by parse so that green <= limit <= max.
     */
    private record Triple(int green, int limit, int max) {}
    /**
     * Everything parse extracts in one pass; analyze repackages it into the public
     * CalculationResult.
     */
    private record ParsedItem(
            EnumMap<Stat, Triple> stats,
            EnumMap<Stat, Integer> need,
            int highestGreen,
            int highestLimit,
            MountItemType mountItemType,
            String mountName,
            String potential,
            String colorLine) {}

    /**
     * Matches a stat value written as 'green/limit/max' or 'green/limit (max)', with optional
     * spaces around separators. '12/20/30' fills groups 1 to 3 with 12, 20 and 30, while '12/20
     * (30)' puts 30 in group 4 and leaves group 3 null.
     */
    private static final Pattern STAT_PATTERN =
            Pattern.compile("(\\d+)\\s*/\\s*(\\d+)(?:\\s*/\\s*(\\d+)|\\s*\\(\\s*(\\d+)\\s*\\))");
    /**
     * Captures the number before the word Potential, with optional decimals and a k or M suffix in
     * either case: '1.5k Potential' yields '1.5k'. The text is kept as a string and never parsed
     * as a number.
     */
    private static final Pattern POTENTIAL_PATTERN =
            Pattern.compile("([0-9]+(?:\\.[0-9]+)?[kKmM]?)\\s+Potential", Pattern.CASE_INSENSITIVE);

    /**
     * Ascending tier levels, one per material table in tierForExact. getAvailableTierLevels,
     * floorTierForLevel, nextTierAbove and the tie-break in getBestTierAdvice all rely on this
     * ascending order.
     */
    private static final int[] ALL_TIER_LEVELS = {
            0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 105, 110, 115
    };

    /**
     * The same names as the tier tables, in blocks of eight per tier in ascending tier order.
     * extractMaterialName returns the first entry found in a candidate line, so this order decides
     * the winner when a line contains several names.
     */
    private static final String[] ALL_MATERIAL_NAMES = {
            "Copper Ingot", "Copper Gem", "Oak Plank", "Oak Paper", "Wheat String", "Wheat Grains", "Gudgeon Oil", "Gudgeon Meat",
            "Granite Ingot", "Granite Gem", "Birch Plank", "Birch Paper", "Barley String", "Barley Grains", "Trout Oil", "Trout Meat",
            "Gold Ingot", "Gold Gem", "Willow Plank", "Willow Paper", "Oat String", "Oat Grains", "Salmon Oil", "Salmon Meat",
            "Sandstone Ingot", "Sandstone Gem", "Acacia Plank", "Acacia Paper", "Malt String", "Malt Grains", "Carp Oil", "Carp Meat",
            "Iron Ingot", "Iron Gem", "Spruce Plank", "Spruce Paper", "Hops String", "Hops Grains", "Icefish Oil", "Icefish Meat",
            "Silver Ingot", "Silver Gem", "Jungle Plank", "Jungle Paper", "Rye String", "Rye Grains", "Piranha Oil", "Piranha Meat",
            "Cobalt Ingot", "Cobalt Gem", "Dark Plank", "Dark Paper", "Millet String", "Millet Grains", "Koi Oil", "Koi Meat",
            "Kanderstone Ingot", "Kanderstone Gem", "Light Plank", "Light Paper", "Decay String", "Decay Grains", "Gylia Oil", "Gylia Meat",
            "Diamond Ingot", "Diamond Gem", "Pine Plank", "Pine Paper", "Rice String", "Rice Grains", "Bass Oil", "Bass Meat",
            "Molten Ingot", "Molten Gem", "Avo Plank", "Avo Paper", "Sorghum String", "Sorghum Grains", "Molten Oil", "Molten Meat",
            "Voidstone Ingot", "Voidstone Gem", "Sky Plank", "Sky Paper", "Hemp String", "Hemp Grains", "Starfish Oil", "Starfish Meat",
            "Dernic Ingot", "Dernic Gem", "Dernic Plank", "Dernic Paper", "Dernic String", "Dernic Grains", "Dernic Oil", "Dernic Meat",
            "Titanium Ingot", "Titanium Gem", "Maple Plank", "Maple Paper", "Jute String", "Jute Grains", "Sturgeon Oil", "Sturgeon Meat",
            "Cinnabar Ingot", "Cinnabar Gem", "Redwood Plank", "Redwood Paper", "Heather String", "Heather Grains", "Mahseer Oil", "Mahseer Meat"
    };

    /**
     * Three gates in order: the display name must map to a MountItemType, some tooltip line must
     * contain 'Level/Limit', and at least eight lines must both name a stat and match
     * STAT_PATTERN. Lines are counted, not distinct stats, so a repeated stat line counts twice;
     * parse still rejects an item missing any stat.
     */
    public static boolean isSupportedReinsItem(class_310 client, class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        List<String> lines = getTooltipLines(client, stack);
        if (!hasSupportedMountName(stack)) return false;
        if (!hasLevelLimitMaxLine(lines)) return false;

        int statLines = 0;
        for (String rawLine : lines) {
            String line = cleanLine(readable(rawLine));
            Stat stat = Stat.fromLine(line);
            Matcher matcher = STAT_PATTERN.matcher(line);
            if (stat != null && matcher.find()) {
                statLines++;
            }
        }
        return statLines >= 8;
    }

    /**
     * Returns null for a null client or stack, a stack failing the method_7960 check, or anything
     * isSupportedReinsItem rejects. The key format matches CalculationResult.signature, so the two
     * can be compared with sameAs.
     */
    public static ReinsSignature extractSignature(class_310 client, class_1799 stack) {
        if (client == null || stack == null || stack.method_7960()) return null;
        if (!isSupportedReinsItem(client, stack)) return null;
        List<String> lines = getTooltipLines(client, stack);
        MountItemType type = MountItemType.fromDisplayName(readable(stack.method_7964().getString()));
        if (type == null) return null;
        return new ReinsSignature(
                type.name() + "|" + extractMountName(stack, type),
                extractPotential(lines),
                extractColorLine(lines)
        );
    }

    /**
     * Collects the display name first and then each non-blank tooltip line, all passed through
     * readable, and for each candidate in that order scans ALL_MATERIAL_NAMES for a
     * case-insensitive substring match. The first hit is returned, so a material in the display
     * name is preferred over one in the tooltip; null when nothing matches.
     */
    public static String extractMaterialName(class_310 client, class_1799 stack) {
        if (client == null || stack == null || stack.method_7960()) return null;

        List<String> candidates = new ArrayList<>();
        String displayName = readable(stack.method_7964().getString());
        if (!displayName.isBlank()) candidates.add(displayName);

        for (String rawLine : getTooltipLines(client, stack)) {
            String cleaned = readable(rawLine);
            if (!cleaned.isBlank()) candidates.add(cleaned);
        }

        for (String candidate : candidates) {
            String upperCandidate = candidate.toUpperCase(Locale.ROOT);
            for (String material : ALL_MATERIAL_NAMES) {
                if (upperCandidate.contains(material.toUpperCase(Locale.ROOT))) {
                    return material;
                }
            }
        }
        return null;
    }

    /**
     * Expects a non-null client and stack. The name and 'Level/Limit' checks run before parsing so
     * each gives its own message; any IllegalArgumentException from parse, including a
     * NumberFormatException from an oversized number, becomes a failure result instead of
     * propagating.
     */
    public static AnalyzeResult analyze(class_310 client, class_1799 stack) {
        List<String> lines = getTooltipLines(client, stack);

        if (!hasSupportedMountName(stack)) {
            return new AnalyzeResult(false, "Item name does not contain a supported mount suffix.", null);
        }
        if (!hasLevelLimitMaxLine(lines)) {
            return new AnalyzeResult(false, "Tooltip does not contain 'Level/Limit/Max'.", null);
        }

        ParsedItem parsed;
        try {
            parsed = parse(stack, lines);
        } catch (IllegalArgumentException ex) {
            return new AnalyzeResult(false, ex.getMessage(), null);
        }

        // Copies the internal triples into public StatProgress records, keyed by the same eight
        // stats parse required.
        EnumMap<Stat, StatProgress> statProgress = new EnumMap<>(Stat.class);
        for (Map.Entry<Stat, Triple> entry : parsed.stats().entrySet()) {
            Triple t = entry.getValue();
            statProgress.put(entry.getKey(), new StatProgress(t.green(), t.limit(), t.max()));
        }

        CalculationResult result = new CalculationResult(
                parsed.mountItemType(),
                parsed.mountName(),
                parsed.potential(),
                parsed.colorLine(),
                parsed.need(),
                statProgress,
                parsed.highestGreen(),
                parsed.highestLimit()
        );

        return new AnalyzeResult(true, null, result);
    }

    /**
     * Lists every tier at or below highestGreen in ascending order: 47 gives [0, 10, 20, 30, 40].
     * A negative value matches nothing, and the fallback still returns [0] so callers always get
     * at least one tier.
     */
    public static List<Integer> getAvailableTierLevels(int highestGreen) {
        List<Integer> out = new ArrayList<>();
        for (int level : ALL_TIER_LEVELS) {
            if (highestGreen >= level) out.add(level);
        }
        if (out.isEmpty()) out.add(0);
        return out;
    }

    /**
     * Searches one tier's eight materials for counts whose summed adds reach every need value. A
     * level not in ALL_TIER_LEVELS uses the tier-0 table through tierForExact.
     */
    public static TierSolution solveForTier(EnumMap<Stat, Integer> need, int tierLevel) {
        Material[] tierMaterials = tierForExact(tierLevel);
        String tierLabel = tierNameFor(tierLevel);

        // The search consumes a clone of the need array so originalNeed stays intact for the
        // overshoot score of each complete combination.
        SolveState state = new SolveState(toArray(need));
        dfs(0, state.originalNeed.clone(), new int[tierMaterials.length], 0, tierMaterials, state);

        // bestCounts stays null only if no combination covers the need. An all-zero need is solved
        // at once with zero items and also yields an empty list.
        if (state.bestCounts == null) {
            return new TierSolution(tierLevel, tierLabel, List.of(), 0);
        }

        List<String> materialLines = new ArrayList<>();
        // Lines follow table order and skip materials with a zero count; the total is the search's
        // bestCount, the sum of all counts.
        for (int i = 0; i < tierMaterials.length; i++) {
            if (state.bestCounts[i] > 0) {
                materialLines.add(state.bestCounts[i] + "x " + tierMaterials[i].name());
            }
        }
        return new TierSolution(tierLevel, tierLabel, materialLines, state.bestCount);
    }

    /**
     * Runs the full search for each tier at or below highestLimit and keeps the one needing the
     * fewest items. Tiers are visited in ascending order and ties take the higher level, so if
     * tiers 30 and 40 both need 5 items, 40 is chosen. With highestLimit at least 0, tier 0 is
     * always tried.
     */
    public static TierAdvice getBestTierAdvice(CalculationResult result) {
        if (result == null) return new TierAdvice(0, 0, false);

        int bestLevel = 0;
        int bestItems = Integer.MAX_VALUE;

        for (int level : ALL_TIER_LEVELS) {
            if (level > result.highestLimit()) {
                continue;
            }

            TierSolution solution = solveForTier(result.need(), level);
            int items = solution.totalItems();
            if (items < bestItems || (items == bestItems && level > bestLevel)) {
                bestLevel = level;
                bestItems = items;
            }
        }

        if (bestItems == Integer.MAX_VALUE) {
            bestItems = 0;
        }

        // currentLevel is the highest tier not above highestGreen, the same value
        // floorTierForLevel gives: a highestGreen of 57 gives 50.
        int currentLevel = 0;
        for (int level : ALL_TIER_LEVELS) {
            if (level <= result.highestGreen()) {
                currentLevel = level;
            }
        }

        // A second search for the current tier; its item count, not its level, is compared with
        // the best count.
        TierSolution currentSolution = solveForTier(result.need(), currentLevel);
        boolean alreadyUsingBest = currentSolution.totalItems() == bestItems;

        return new TierAdvice(bestLevel, bestItems, alreadyUsingBest);
    }

    /**
     * Returns the plain string of each tooltip text in order; callers clean each line with
     * readable before matching.
     */
    private static List<String> getTooltipLines(class_310 client, class_1799 stack) {
        List<class_2561> tooltipTexts = stack.method_7950(class_1792.class_9635.field_51353, client.field_1724, class_1836.field_41070);
        List<String> lines = new ArrayList<>(tooltipTexts.size());
        for (class_2561 text : tooltipTexts) {
            lines.add(text.getString());
        }
        return lines;
    }

    /**
     * Supported means MountItemType recognises the cleaned display name.
     */
    private static boolean hasSupportedMountName(class_1799 stack) {
        String displayName = readable(stack.method_7964().getString());
        return MountItemType.fromDisplayName(displayName) != null;
    }

    /**
     * A line containing 'LEVEL/LIMIT' anywhere, in any case, is enough.
     */
    private static boolean hasLevelLimitMaxLine(List<String> lines) {
        for (String rawLine : lines) {
            if (cleanUpper(readable(rawLine)).contains("LEVEL/LIMIT")) return true;
        }
        return false;
    }

    /**
     * Each line is cleaned, mapped to a stat and matched against STAT_PATTERN; lines failing
     * either step are skipped. A later line for the same stat replaces the earlier one in both
     * maps, while highestGreen and highestLimit keep the largest value seen across all matched
     * lines.
     */
    private static ParsedItem parse(class_1799 stack, List<String> lines) {
        EnumMap<Stat, Triple> stats = new EnumMap<>(Stat.class);
        EnumMap<Stat, Integer> need = new EnumMap<>(Stat.class);

        int highestGreen = 0;
        int highestLimit = 0;

        for (String rawLine : lines) {
            String line = cleanLine(readable(rawLine));
            Stat stat = Stat.fromLine(line);
            if (stat == null) continue;

            Matcher matcher = STAT_PATTERN.matcher(line);
            if (!matcher.find()) continue;

            int green = Integer.parseInt(matcher.group(1));
            int limit = Integer.parseInt(matcher.group(2));
            // Group 3 holds the max in the slash form and group 4 in the parenthesised form;
            // exactly one is set whenever the pattern matched.
            String maxGroup = matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            int max = Integer.parseInt(maxGroup);

            // Enforces green <= limit <= max; a breach aborts the whole parse with a message
            // naming the stat, which analyze returns as its error message.
            if (green > limit) {
                throw new IllegalArgumentException("Invalid tooltip: green > limit for " + stat.label);
            }
            if (limit > max) {
                throw new IllegalArgumentException("Invalid tooltip: limit > max for " + stat.label);
            }

            stats.put(stat, new Triple(green, limit, max));
            // Need is the gap from limit to max: '12/20/30' gives 10. The zero floor keeps it
            // non-negative.
            need.put(stat, Math.max(0, max - limit));
            highestGreen = Math.max(highestGreen, green);
            highestLimit = Math.max(highestLimit, limit);
        }

        // All eight stats must be present; the first missing one in declaration order is named in
        // the error.
        for (Stat stat : Stat.values()) {
            if (!stats.containsKey(stat)) {
                throw new IllegalArgumentException("Tooltip is missing stat line: " + stat.label);
            }
        }

        // The item type comes from the display name; a null type aborts with its own message.
        MountItemType mountItemType = MountItemType.fromDisplayName(readable(stack.method_7964().getString()));
        if (mountItemType == null) {
            throw new IllegalArgumentException("Unsupported mount item type.");
        }

        String mountName = extractMountName(stack, mountItemType);
        String potential = extractPotential(lines);
        String colorLine = extractColorLine(lines);
        return new ParsedItem(stats, need, highestGreen, highestLimit, mountItemType, mountName, potential, colorLine);
    }

    /**
     * Cuts the name at the last case-insensitive occurrence of the type's suffix and drops
     * everything from there on: if the suffix were 'Reins', 'Swift Reins' would become 'Swift'. If
     * nothing is left, 'Unknown' is returned.
     */
    private static String extractMountName(class_1799 stack, MountItemType type) {
        String name = readable(stack.method_7964().getString()).trim();
        if (type != null) {
            String suffix = type.itemSuffix().toLowerCase(Locale.ROOT);
            int idx = name.toLowerCase(Locale.ROOT).lastIndexOf(suffix);
            if (idx >= 0) {
                name = name.substring(0, idx).trim();
            }
        }
        if (name.isEmpty()) return "Unknown";
        return name;
    }

    /**
     * Returns the number text from the first tooltip line that matches, or '?' when no line does.
     */
    private static String extractPotential(List<String> lines) {
        for (String raw : lines) {
            String line = readable(raw).trim();
            Matcher m = POTENTIAL_PATTERN.matcher(line);
            if (m.find()) return m.group(1).trim();
        }
        return "?";
    }

    /**
     * Picks the first non-blank line that contains none of the listed keywords and consists only
     * of letters, spaces, apostrophes and hyphens. Any digit, slash or other kept symbol
     * disqualifies a line, which rules out the stat lines. 'Unknown' when no line qualifies.
     */
    private static String extractColorLine(List<String> lines) {
        for (String raw : lines) {
            String line = readable(raw).trim();
            if (line.isEmpty()) continue;

            String lower = line.toLowerCase(Locale.ROOT);
            // A line containing any of these words in any case is skipped, even when the word is
            // part of a longer word.
            if (lower.contains("potential")
                    || lower.contains("energy")
                    || lower.contains("combat level")
                    || lower.contains("quest")
                    || lower.contains("level/limit")
                    || lower.contains("breeding in")
                    || lower.contains("feeding in")
                    || lower.contains("ready to feed")
                    || lower.contains("must be placed")
                    || lower.contains("left-click")
                    || lower.contains("right-click")
                    || lower.contains("reins")
                    || lower.contains("saddle")
                    || lower.contains("harness")) {
                continue;
            }

            if (line.matches("[A-Za-z'\\- ]+")) {
                return line;
            }
        }
        return "Unknown";
    }

    /**
     * Keeps letters, digits, whitespace and the symbols / + - ' : ( ) . and drops every other
     * character, then collapses whitespace runs to one space and trims. STAT_PATTERN,
     * POTENTIAL_PATTERN and the 'Level/Limit' check depend on '/', '(', ')' and '.' surviving this
     * step.
     */
    private static String readable(String input) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || c == '/' || c == '+' || c == '-' || c == '\'' || c == ':' || c == '(' || c == ')' || c == '.') {
                out.append(c);
            }
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * Upper-cased variant of cleanLine, used so keyword checks ignore case.
     */
    private static String cleanUpper(String value) {
        return value.replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim()
                .toUpperCase(Locale.ROOT);
    }

    /**
     * Turns non-breaking spaces into spaces, collapses whitespace runs and trims, leaving case
     * unchanged.
     */
    private static String cleanLine(String value) {
        return value.replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    // Branch-and-bound search for the fewest items; ties go to less overshoot, then fewer distinct materials.
    private static void dfs(int index, int[] remaining, int[] counts, int used, Material[] materials, SolveState state) {
        // Prunes only when strictly worse, so branches using as many items as the best so far
        // still run and can win on smaller overshoot or variety.
        if (used > state.bestCount) return;

        // All needs met: the combination is scored and a copy of counts is kept, because the array
        // itself is reused for the rest of the search.
        if (isDone(remaining)) {
            int[] totals = sumTotals(counts, materials);
            int overshoot = overshoot(state.originalNeed, totals);
            int variety = variety(counts);

            if (used < state.bestCount
                    || (used == state.bestCount && overshoot < state.bestOvershoot)
                    || (used == state.bestCount && overshoot == state.bestOvershoot && variety < state.bestVariety)) {
                state.bestCount = used;
                state.bestOvershoot = overshoot;
                state.bestVariety = variety;
                state.bestCounts = counts.clone();
            }
            return;
        }

        // Every material has a count but some need is still open, so this branch has no solution.
        if (index >= materials.length) return;

        // This bound also uses >, which keeps equal-count branches alive for the tie-breaks.
        int lowerBound = lowerBound(remaining, index, materials);
        if (used + lowerBound > state.bestCount) return;

        Material material = materials[index];
        // maxUsefulCount is the most of this material that can still help: ceil(remaining/add) for
        // each stat it adds to and still needs, taking the largest. With Wheat Grains (8 speed, 4
        // altitude) and 10 speed plus 3 altitude remaining, that is max(2, 1) = 2; a third would
        // only add overshoot. A material adding nothing still needed gets 0.
        int maxUsefulCount = 0;
        for (int i = 0; i < remaining.length; i++) {
            int add = material.adds()[i];
            if (add > 0 && remaining[i] > 0) {
                maxUsefulCount = Math.max(maxUsefulCount, ceilDiv(remaining[i], add));
            }
        }

        // Tries the largest count first so a full solution, and with it a tight bestCount for
        // pruning, is found early. Each count gets its own copy of remaining, clamped at zero so
        // overshoot never turns into negative need.
        for (int count = maxUsefulCount; count >= 0; count--) {
            counts[index] = count;
            int[] nextRemaining = remaining.clone();
            if (count > 0) {
                for (int i = 0; i < nextRemaining.length; i++) {
                    nextRemaining[i] = Math.max(0, nextRemaining[i] - material.adds()[i] * count);
                }
            }
            dfs(index + 1, nextRemaining, counts, used + count, materials, state);
        }
        // Resets this slot so that slots beyond the current index are always zero when a completed
        // combination is scored or the caller tries its next count.
        counts[index] = 0;
    }

    /**
     * A cheap minimum of further items: for each open stat, the largest single add among
     * not-yet-assigned materials decides how many items that stat alone still needs, and the
     * largest such count is the bound. Example: 17 toughness left with a best add of 8 needs at
     * least 3 more items.
     */
    private static int lowerBound(int[] remaining, int startIndex, Material[] materials) {
        int lb = 0;
        for (int statIndex = 0; statIndex < remaining.length; statIndex++) {
            if (remaining[statIndex] <= 0) continue;

            int bestAdd = 0;
            for (int i = startIndex; i < materials.length; i++) {
                bestAdd = Math.max(bestAdd, materials[i].adds()[statIndex]);
            }
            // No remaining material can cover this stat, so the branch is hopeless.
            if (bestAdd == 0) return Integer.MAX_VALUE / 4;
            lb = Math.max(lb, ceilDiv(remaining[statIndex], bestAdd));
        }
        return lb;
    }

    /**
     * Adds count times each material's per-stat value into one total per stat, in the same ordinal
     * layout as the need array.
     */
    private static int[] sumTotals(int[] counts, Material[] materials) {
        int[] totals = new int[Stat.values().length];
        for (int i = 0; i < materials.length; i++) {
            if (counts[i] == 0) continue;
            for (int s = 0; s < totals.length; s++) {
                totals[s] += materials[i].adds()[s] * counts[i];
            }
        }
        return totals;
    }

    /**
     * Sums, over all stats, how far the totals exceed the original need; shortfalls add nothing.
     * Need 10 speed with a total of 16 adds 6.
     */
    private static int overshoot(int[] originalNeed, int[] totals) {
        int overshoot = 0;
        for (int i = 0; i < originalNeed.length; i++) {
            overshoot += Math.max(0, totals[i] - originalNeed[i]);
        }
        return overshoot;
    }

    /**
     * Number of materials with a non-zero count, used by dfs as the last tie-break.
     */
    private static int variety(int[] counts) {
        int variety = 0;
        for (int count : counts) {
            if (count > 0) variety++;
        }
        return variety;
    }

    private static boolean isDone(int[] remaining) {
        for (int value : remaining) {
            if (value > 0) return false;
        }
        return true;
    }

    /**
     * Integer ceiling for positive a and b: (10 + 4 - 1) / 4 = 3. dfs and lowerBound only call it
     * with both positive.
     */
    private static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    /**
     * Flattens the need map into the ordinal-indexed array; stats absent from the map count as 0
     * need.
     */
    private static int[] toArray(EnumMap<Stat, Integer> need) {
        int[] out = new int[Stat.values().length];
        for (Stat stat : Stat.values()) {
            out[stat.ordinal()] = need.getOrDefault(stat, 0);
        }
        return out;
    }

    /**
     * adds holds one value per stat in Stat declaration order, as built by vec.
     */
    private record Material(String name, int[] adds) {}

    /**
     * Parameter order mirrors the Stat constants, so each table row reads speed, acceleration,
     * altitude, energy, handling, toughness, boost, training.
     */
    private static int[] vec(int speed, int acceleration, int altitude, int energy, int handling, int toughness, int boost, int training) {
        return new int[]{speed, acceleration, altitude, energy, handling, toughness, boost, training};
    }

    /**
     * Maps an exact tier level to its table; any unlisted level, such as 55, falls back to the
     * tier-0 materials.
     */
    private static Material[] tierForExact(int level) {
        return switch (level) {
            case 0 -> TIER_0;
            case 10 -> TIER_10;
            case 20 -> TIER_20;
            case 30 -> TIER_30;
            case 40 -> TIER_40;
            case 50 -> TIER_50;
            case 60 -> TIER_60;
            case 70 -> TIER_70;
            case 80 -> TIER_80;
            case 90 -> TIER_90;
            case 100 -> TIER_100;
            case 105 -> TIER_105;
            case 110 -> TIER_110;
            case 115 -> TIER_115;
            default -> TIER_0;
        };
    }

    /**
     * Each table holds eight materials in the same order as its block in ALL_MATERIAL_NAMES. dfs
     * tries them in this order and keeps the first of several equally scored combinations, so
     * reordering rows can change which one is reported.
     */
    private static final Material[] TIER_0 = new Material[]{
            new Material("Copper Ingot", vec(0, 0, 0, 4, 0, 8, 0, 0)),
            new Material("Copper Gem", vec(4, 0, 0, 2, 0, 0, 0, 6)),
            new Material("Oak Plank", vec(2, 6, 0, 0, 0, 4, 0, 0)),
            new Material("Oak Paper", vec(0, 0, 8, 0, 0, 0, 4, 0)),
            new Material("Wheat String", vec(0, 2, 0, 0, 4, 0, 6, 0)),
            new Material("Wheat Grains", vec(8, 0, 4, 0, 0, 0, 0, 0)),
            new Material("Gudgeon Oil", vec(0, 0, 2, 0, 6, 0, 0, 4)),
            new Material("Gudgeon Meat", vec(0, 4, 0, 8, 0, 0, 0, 0))
    };

    private static final Material[] TIER_10 = new Material[]{
            new Material("Granite Ingot", vec(0, 0, 0, 5, 0, 10, 0, 0)),
            new Material("Granite Gem", vec(5, 0, 0, 2, 0, 0, 0, 8)),
            new Material("Birch Plank", vec(2, 8, 0, 0, 0, 5, 0, 0)),
            new Material("Birch Paper", vec(0, 0, 10, 0, 0, 0, 5, 0)),
            new Material("Barley String", vec(0, 2, 0, 0, 5, 0, 8, 0)),
            new Material("Barley Grains", vec(10, 0, 5, 0, 0, 0, 0, 0)),
            new Material("Trout Oil", vec(0, 0, 2, 0, 8, 0, 0, 5)),
            new Material("Trout Meat", vec(0, 5, 0, 10, 0, 0, 0, 0))
    };

    private static final Material[] TIER_20 = new Material[]{
            new Material("Gold Ingot", vec(0, 0, 0, 5, 0, 12, 0, 0)),
            new Material("Gold Gem", vec(6, 0, 0, 3, 0, 0, 0, 9)),
            new Material("Willow Plank", vec(3, 9, 0, 0, 0, 6, 0, 0)),
            new Material("Willow Paper", vec(0, 0, 12, 0, 0, 0, 5, 0)),
            new Material("Oat String", vec(0, 3, 0, 0, 6, 0, 9, 0)),
            new Material("Oat Grains", vec(12, 0, 5, 0, 0, 0, 0, 0)),
            new Material("Salmon Oil", vec(0, 0, 3, 0, 9, 0, 0, 6)),
            new Material("Salmon Meat", vec(0, 5, 0, 12, 0, 0, 0, 0))
    };

    private static final Material[] TIER_30 = new Material[]{
            new Material("Sandstone Ingot", vec(0, 0, 0, 6, 0, 14, 0, 0)),
            new Material("Sandstone Gem", vec(6, 0, 0, 3, 0, 0, 0, 11)),
            new Material("Acacia Plank", vec(3, 11, 0, 0, 0, 6, 0, 0)),
            new Material("Acacia Paper", vec(0, 0, 14, 0, 0, 0, 6, 0)),
            new Material("Malt String", vec(0, 3, 0, 0, 6, 0, 11, 0)),
            new Material("Malt Grains", vec(14, 0, 6, 0, 0, 0, 0, 0)),
            new Material("Carp Oil", vec(0, 0, 3, 0, 11, 0, 0, 6)),
            new Material("Carp Meat", vec(0, 6, 0, 14, 0, 0, 0, 0))
    };

    private static final Material[] TIER_40 = new Material[]{
            new Material("Iron Ingot", vec(0, 0, 0, 6, 0, 16, 0, 0)),
            new Material("Iron Gem", vec(7, 0, 0, 3, 0, 0, 0, 12)),
            new Material("Spruce Plank", vec(3, 12, 0, 0, 0, 7, 0, 0)),
            new Material("Spruce Paper", vec(0, 0, 16, 0, 0, 0, 6, 0)),
            new Material("Hops String", vec(0, 3, 0, 0, 7, 0, 12, 0)),
            new Material("Hops Grains", vec(16, 0, 6, 0, 0, 0, 0, 0)),
            new Material("Icefish Oil", vec(0, 0, 3, 0, 12, 0, 0, 7)),
            new Material("Icefish Meat", vec(0, 6, 0, 16, 0, 0, 0, 0))
    };

    private static final Material[] TIER_50 = new Material[]{
            new Material("Silver Ingot", vec(0, 0, 0, 7, 0, 18, 0, 0)),
            new Material("Silver Gem", vec(8, 0, 0, 4, 0, 0, 0, 14)),
            new Material("Jungle Plank", vec(4, 14, 0, 0, 0, 8, 0, 0)),
            new Material("Jungle Paper", vec(0, 0, 18, 0, 0, 0, 7, 0)),
            new Material("Rye String", vec(0, 4, 0, 0, 8, 0, 14, 0)),
            new Material("Rye Grains", vec(18, 0, 7, 0, 0, 0, 0, 0)),
            new Material("Piranha Oil", vec(0, 0, 4, 0, 14, 0, 0, 8)),
            new Material("Piranha Meat", vec(0, 7, 0, 18, 0, 0, 0, 0))
    };

    private static final Material[] TIER_60 = new Material[]{
            new Material("Cobalt Ingot", vec(0, 0, 0, 8, 0, 20, 0, 0)),
            new Material("Cobalt Gem", vec(9, 0, 0, 4, 0, 0, 0, 15)),
            new Material("Dark Plank", vec(4, 15, 0, 0, 0, 9, 0, 0)),
            new Material("Dark Paper", vec(0, 0, 20, 0, 0, 0, 8, 0)),
            new Material("Millet String", vec(0, 4, 0, 0, 9, 0, 15, 0)),
            new Material("Millet Grains", vec(20, 0, 8, 0, 0, 0, 0, 0)),
            new Material("Koi Oil", vec(0, 0, 4, 0, 15, 0, 0, 9)),
            new Material("Koi Meat", vec(0, 8, 0, 20, 0, 0, 0, 0))
    };

    private static final Material[] TIER_70 = new Material[]{
            new Material("Kanderstone Ingot", vec(0, 0, 0, 8, 0, 22, 0, 0)),
            new Material("Kanderstone Gem", vec(10, 0, 0, 4, 0, 0, 0, 17)),
            new Material("Light Plank", vec(4, 17, 0, 0, 0, 10, 0, 0)),
            new Material("Light Paper", vec(0, 0, 22, 0, 0, 0, 8, 0)),
            new Material("Decay String", vec(0, 4, 0, 0, 10, 0, 17, 0)),
            new Material("Decay Grains", vec(22, 0, 8, 0, 0, 0, 0, 0)),
            new Material("Gylia Oil", vec(0, 0, 4, 0, 17, 0, 0, 10)),
            new Material("Gylia Meat", vec(0, 8, 0, 22, 0, 0, 0, 0))
    };

    private static final Material[] TIER_80 = new Material[]{
            new Material("Diamond Ingot", vec(0, 0, 0, 9, 0, 24, 0, 0)),
            new Material("Diamond Gem", vec(10, 0, 0, 4, 0, 0, 0, 18)),
            new Material("Pine Plank", vec(4, 18, 0, 0, 0, 10, 0, 0)),
            new Material("Pine Paper", vec(0, 0, 24, 0, 0, 0, 9, 0)),
            new Material("Rice String", vec(0, 4, 0, 0, 10, 0, 18, 0)),
            new Material("Rice Grains", vec(24, 0, 9, 0, 0, 0, 0, 0)),
            new Material("Bass Oil", vec(0, 0, 4, 0, 18, 0, 0, 10)),
            new Material("Bass Meat", vec(0, 9, 0, 24, 0, 0, 0, 0))
    };

    private static final Material[] TIER_90 = new Material[]{
            new Material("Molten Ingot", vec(0, 0, 0, 9, 0, 26, 0, 0)),
            new Material("Molten Gem", vec(11, 0, 0, 5, 0, 0, 0, 20)),
            new Material("Avo Plank", vec(5, 20, 0, 0, 0, 11, 0, 0)),
            new Material("Avo Paper", vec(0, 0, 26, 0, 0, 0, 9, 0)),
            new Material("Sorghum String", vec(0, 5, 0, 0, 11, 0, 20, 0)),
            new Material("Sorghum Grains", vec(26, 0, 9, 0, 0, 0, 0, 0)),
            new Material("Molten Oil", vec(0, 0, 5, 0, 20, 0, 0, 11)),
            new Material("Molten Meat", vec(0, 9, 0, 26, 0, 0, 0, 0))
    };

    private static final Material[] TIER_100 = new Material[]{
            new Material("Voidstone Ingot", vec(0, 0, 0, 10, 0, 28, 0, 0)),
            new Material("Voidstone Gem", vec(12, 0, 0, 5, 0, 0, 0, 21)),
            new Material("Sky Plank", vec(5, 21, 0, 0, 0, 12, 0, 0)),
            new Material("Sky Paper", vec(0, 0, 28, 0, 0, 0, 10, 0)),
            new Material("Hemp String", vec(0, 5, 0, 0, 12, 0, 21, 0)),
            new Material("Hemp Grains", vec(28, 0, 10, 0, 0, 0, 0, 0)),
            new Material("Starfish Oil", vec(0, 0, 5, 0, 21, 0, 0, 12)),
            new Material("Starfish Meat", vec(0, 10, 0, 28, 0, 0, 0, 0))
    };

    private static final Material[] TIER_105 = new Material[]{
            new Material("Dernic Ingot", vec(0, 0, 0, 10, 0, 29, 0, 0)),
            new Material("Dernic Gem", vec(12, 0, 0, 5, 0, 0, 0, 22)),
            new Material("Dernic Plank", vec(5, 22, 0, 0, 0, 12, 0, 0)),
            new Material("Dernic Paper", vec(0, 0, 29, 0, 0, 0, 10, 0)),
            new Material("Dernic String", vec(0, 5, 0, 0, 12, 0, 22, 0)),
            new Material("Dernic Grains", vec(29, 0, 10, 0, 0, 0, 0, 0)),
            new Material("Dernic Oil", vec(0, 0, 5, 0, 22, 0, 0, 12)),
            new Material("Dernic Meat", vec(0, 10, 0, 29, 0, 0, 0, 0))
    };

    private static final Material[] TIER_110 = new Material[]{
            new Material("Titanium Ingot", vec(0, 0, 0, 11, 0, 30, 0, 0)),
            new Material("Titanium Gem", vec(13, 0, 0, 5, 0, 0, 0, 23)),
            new Material("Maple Plank", vec(5, 23, 0, 0, 0, 13, 0, 0)),
            new Material("Maple Paper", vec(0, 0, 30, 0, 0, 0, 11, 0)),
            new Material("Jute String", vec(0, 5, 0, 0, 13, 0, 23, 0)),
            new Material("Jute Grains", vec(30, 0, 11, 0, 0, 0, 0, 0)),
            new Material("Sturgeon Oil", vec(0, 0, 5, 0, 23, 0, 0, 13)),
            new Material("Sturgeon Meat", vec(0, 11, 0, 30, 0, 0, 0, 0))
    };

    private static final Material[] TIER_115 = new Material[]{
            new Material("Cinnabar Ingot", vec(0, 0, 0, 11, 0, 31, 0, 0)),
            new Material("Cinnabar Gem", vec(13, 0, 0, 5, 0, 0, 0, 23)),
            new Material("Redwood Plank", vec(5, 23, 0, 0, 0, 13, 0, 0)),
            new Material("Redwood Paper", vec(0, 0, 31, 0, 0, 0, 11, 0)),
            new Material("Heather String", vec(0, 5, 0, 0, 13, 0, 23, 0)),
            new Material("Heather Grains", vec(31, 0, 11, 0, 0, 0, 0, 0)),
            new Material("Mahseer Oil", vec(0, 0, 5, 0, 23, 0, 0, 13)),
            new Material("Mahseer Meat", vec(0, 11, 0, 31, 0, 0, 0, 0))
    };

    /**
     * Best solution found so far in one solveForTier call. The MAX_VALUE starting scores let the
     * first complete combination win, and bestCounts stays null until one is found.
     */
    private static final class SolveState {
        private final int[] originalNeed;
        private int bestCount = Integer.MAX_VALUE;
        private int bestOvershoot = Integer.MAX_VALUE;
        private int bestVariety = Integer.MAX_VALUE;
        private int[] bestCounts;

        private SolveState(int[] originalNeed) {
            this.originalNeed = originalNeed;
        }
    }

    /**
     * Highest tier not above level, relying on ascending order: 57 gives 50, anything at or above
     * 115 gives 115, and anything below 0 gives 0.
     */
    public static int floorTierForLevel(int level) {
        int out = 0;
        for (int tier : ALL_TIER_LEVELS) {
            if (tier <= level) out = tier;
        }
        return out;
    }

    /**
     * First tier strictly above level: 50 gives 60 and 112 gives 115. At 115 or beyond there is
     * none, and level itself is returned unchanged.
     */
    public static int nextTierAbove(int level) {
        for (int tier : ALL_TIER_LEVELS) {
            if (tier > level) return tier;
        }
        return level;
    }

    /**
     * Scans all tier tables in ascending order for a case-insensitive name match and returns that
     * material's value for every stat. An unknown or null name yields a map with all eight stats
     * set to 0 rather than null or an empty map.
     */
    public static EnumMap<Stat, Integer> getMaterialAdds(String materialName) {
        EnumMap<Stat, Integer> out = new EnumMap<>(Stat.class);
        Material[][] tiers = {
                TIER_0, TIER_10, TIER_20, TIER_30, TIER_40,
                TIER_50, TIER_60, TIER_70, TIER_80, TIER_90,
                TIER_100, TIER_105, TIER_110, TIER_115
        };
        for (Material[] tier : tiers) {
            for (Material material : tier) {
                if (material.name().equalsIgnoreCase(materialName)) {
                    int[] adds = material.adds();
                    Stat[] stats = Stat.values();
                    for (int i = 0; i < stats.length; i++) {
                        out.put(stats[i], adds[i]);
                    }
                    return out;
                }
            }
        }
        for (Stat stat : Stat.values()) out.put(stat, 0);
        return out;
    }

    /**
     * Label stored in a TierSolution: 40 gives 'Level 40'.
     */
    private static String tierNameFor(int level) {
        return "Level " + level;
    }
}
