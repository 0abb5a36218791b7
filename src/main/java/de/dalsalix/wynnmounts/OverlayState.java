/*
 * Keeps the whole state of a mount-feeding overlay in static fields and draws it as a
 * right-aligned panel. Callers push a calculation result, an error or queued material counts
 * through the setters, and each change marks a layout cache dirty. Each render call rebuilds that
 * cache if needed, then draws the main panel and an optional training-path panel, recording hit
 * boxes that the mouse handlers test on later events. Pinning keeps the reins signature and queued
 * counts through ordinary clears. Training paths are planned on a background thread, and a job
 * counter lets only the newest job publish its plan.
 */
package de.dalsalix.wynnmounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_10799;
import net.minecraft.class_11876;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;

public final class OverlayState {
    /**
     * setError and setResult keep error and result mutually exclusive; while error is set, render
     * draws nothing at all.
     */
    private static String error;
    private static ReinsCalculator.CalculationResult result;
    /**
     * While pinned, clear() does nothing, and setError, clearForced and clearQueueCounts keep the
     * queued counts.
     */
    private static boolean pinned = false;
    private static ReinsCalculator.ReinsSignature pinnedSignature;
    /**
     * Keyed by the normalizeMaterialName form, so a line naming "Oak Plank" looks up the key "OAK
     * PLANK".
     */
    private static final Map<String, Integer> queueCounts = new HashMap<>();
    /**
     * Filled lazily by getIconsForMaterialLine and keyed by the raw material name; names without
     * icons are cached as empty lists too.
     */
    private static final Map<String, List<class_2960>> MATERIAL_ICON_CACHE = new HashMap<>();
    /**
     * Levels the tier arrows step through; selectedTierIndex indexes this array and cycleTier
     * clamps it to 0..13.
     */
    private static final int[] DISPLAY_TIER_LEVELS = new int[] {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 105, 110, 115};
    private static int selectedTierIndex = 0;
    /**
     * A value of -1 in either coordinate means no slot is selected, which is what hasSelectedSlot
     * tests.
     */
    private static int selectedSlotX = -1;
    private static int selectedSlotY = -1;
    /**
     * Box bounds from the latest render, in overlay-scaled units; mouseScrolled uses them as its
     * hover area.
     */
    private static int lastX;
    private static int lastY;
    private static int lastW;
    private static int lastH;
    /**
     * Hit boxes written while drawing and read by mouseClicked and by the warning tooltip check,
     * so they always describe the most recently drawn frame.
     */
    private static int lastPinX;
    private static int lastPinY;
    private static int lastLeftArrowX;
    private static int lastLeftArrowY;
    private static int lastRightArrowX;
    private static int lastRightArrowY;
    private static int lastArrowSize;
    private static int lastWarningX;
    private static int lastWarningY;
    private static int lastWarningW;
    private static int lastWarningH;
    private static boolean lastWarningVisible;
    /**
     * Scroll position in scaled pixels; both mouseScrolled and render clamp it to 0..(content
     * minus viewport), because the content height can shrink between frames.
     */
    private static int scrollOffset = 0;
    private static int scrollContentHeight = 0;
    private static int visibleViewportHeight = 0;

    private static final int GUI_MARGIN = 10;
    private static final int PIN_W = 55;
    private static final int PIN_H = 20;
    /**
     * The pin textures are 61x22 in source and are drawn scaled to 55x20.
     */
    private static final int PIN_SOURCE_W = 61;
    private static final int PIN_SOURCE_H = 22;
    private static final int ICON_SIZE = 8;
    private static final int ICON_GAP = 1;
    private static final int TEXT_ICON_GAP = 4;
    private static final int NEED_ICON_TEXT_GAP = 4;
    /**
     * Stat icons and arrows are sampled from 16x16 sources and drawn at 8 or 14 pixels.
     */
    private static final int ICON_SOURCE_SIZE = 16;
    private static final int ARROW_SIZE = 14;
    private static final int ARROW_GAP = 0;
    private static final int TIER_TEXT_BOX_W = 78;
    /**
     * Picked by getQueueColor: red for nothing queued, yellow for partly queued, green once the
     * queued count reaches the requirement.
     */
    private static final int QUEUE_TEXT_GREEN = 0xFF7DFFB0;
    private static final int QUEUE_TEXT_YELLOW = 0xFFFFD966;
    private static final int QUEUE_TEXT_RED = 0xFFFF7B7B;
    private static final int WARNING_COLOR = 0xFFFFD966;
    private static final int WARNING_LIMIT_COLOR = 0xFFFF6B6B;
    private static final int NORMAL_TEXT_COLOR = 0xFFBFBFBF;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int TRAINING_PATH_TITLE_COLOR = 0xFFFFFFFF;
    private static final int TRAINING_PATH_TEXT_COLOR = NORMAL_TEXT_COLOR;

    private static final class_2960 SPEED_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/speed.png");
    private static final class_2960 ACCELERATION_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/acceleration.png");
    private static final class_2960 ALTITUDE_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/altitude.png");
    private static final class_2960 ENERGY_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/energy.png");
    private static final class_2960 HANDLING_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/handling.png");
    private static final class_2960 TOUGHNESS_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/toughness.png");
    private static final class_2960 BOOST_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/boost.png");
    private static final class_2960 TRAINING_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/training.png");
    private static final class_2960 PINNED_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/pinned.png");
    private static final class_2960 UNPINNED_ICON = class_2960.method_60655("wynnmounts", "textures/gui/stats/unpinned.png");
    private static final class_2960 TIER_ARROW_LEFT = class_2960.method_60655("wynnmounts", "textures/gui/stats/tier_arrow_left.png");
    private static final class_2960 TIER_ARROW_LEFT_HOVER = class_2960.method_60655("wynnmounts", "textures/gui/stats/tier_arrow_left_hover.png");
    private static final class_2960 TIER_ARROW_RIGHT = class_2960.method_60655("wynnmounts", "textures/gui/stats/tier_arrow_right.png");
    private static final class_2960 TIER_ARROW_RIGHT_HOVER = class_2960.method_60655("wynnmounts", "textures/gui/stats/tier_arrow_right_hover.png");

    /**
     * Set by markDirty and cleared at the end of rebuildCache; the cached fields below match the
     * current state only while this is false.
     */
    private static boolean cacheDirty = true;
    private static ReinsCalculator.TierSolution cachedSolution;
    /**
     * Volatile because the executor thread writes these two fields in its callbacks while the
     * render thread reads them.
     */
    private static volatile TrainingPathPlan cachedTrainingPlan;
    private static volatile boolean trainingPathComputing = false;
    private static List<String> cachedLines = List.of();
    private static boolean cachedReadyToBreed = false;
    /**
     * Defaults in use until the first rebuildCache runs.
     */
    private static int cachedBoxW = 215;
    private static int cachedMainPanelH = 60;
    private static int cachedTrainingPanelH = 0;
    private static int cachedFullContentHeight = 60;
    /**
     * A single daemon worker, so queued planning jobs run one at a time and the thread does not
     * keep the JVM alive.
     */
    private static final ExecutorService TRAINING_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wynnmounts-training-path");
        t.setDaemon(true);
        return t;
    });
    /**
     * Incremented both to start a job and to invalidate one; a finishing job publishes only if its
     * id still equals the current value.
     */
    private static final AtomicLong TRAINING_JOB_COUNTER = new AtomicLong(0L);

    private OverlayState() {
    }

    /**
     * Replaces any result with an error and resets scrolling. Queued counts survive only while
     * pinned, and the training plan is invalidated.
     */
    public static void setError(String message) {
        error = message;
        result = null;
        if (!pinned) {
            queueCounts.clear();
        }
        scrollOffset = 0;
        markDirty(true);
    }

    /**
     * Also moves the tier selection to the highest display level not above highestGreen, so each
     * new result opens on a level the mount has already reached.
     */
    public static void setResult(ReinsCalculator.CalculationResult newResult) {
        result = newResult;
        error = null;
        if (newResult != null) {
            selectedTierIndex = getDefaultTierIndex(newResult.highestGreen());
        }
        scrollOffset = 0;
        markDirty(true);
    }

    /**
     * Does nothing while pinned, so a pinned overlay keeps its result and counts through ordinary
     * clears.
     */
    public static void clear() {
        if (pinned) {
            return;
        }
        error = null;
        result = null;
        queueCounts.clear();
        clearSelectedSlot();
        scrollOffset = 0;
        markDirty(true);
    }

    /**
     * Drops error and result even while pinned; when pinned, the pinned signature, queued counts
     * and selected slot are kept, so getActiveSignature can still report the pinned mount.
     */
    public static void clearForced() {
        error = null;
        result = null;
        if (!pinned) {
            pinnedSignature = null;
            queueCounts.clear();
            clearSelectedSlot();
        }
        scrollOffset = 0;
        markDirty(true);
    }

    public static boolean hasContent() {
        return error != null || result != null;
    }

    public static boolean isPinned() {
        return pinned;
    }

    public static ReinsCalculator.ReinsSignature getPinnedSignature() {
        return pinnedSignature;
    }

    /**
     * Prefers the live result's signature and falls back to the pinned one, which is null unless
     * pinning happened while a result existed.
     */
    public static ReinsCalculator.ReinsSignature getActiveSignature() {
        if (result != null) {
            return result.signature();
        }
        return pinnedSignature;
    }

    /**
     * Pinning captures the signature only if a result exists. Unpinning drops the signature, and
     * also drops queued counts when no result remains to show them against.
     */
    public static void togglePinned() {
        pinned = !pinned;
        if (pinned) {
            if (result != null) {
                pinnedSignature = result.signature();
            }
        } else {
            pinnedSignature = null;
            if (result == null) {
                queueCounts.clear();
            }
        }
        playPinSound();
    }

    public static void setSelectedSlot(int slotX, int slotY) {
        selectedSlotX = slotX;
        selectedSlotY = slotY;
    }

    public static boolean hasSelectedSlot() {
        return selectedSlotX >= 0 && selectedSlotY >= 0;
    }

    public static int getSelectedSlotX() {
        return selectedSlotX;
    }

    public static int getSelectedSlotY() {
        return selectedSlotY;
    }

    private static void clearSelectedSlot() {
        selectedSlotX = -1;
        selectedSlotY = -1;
    }

    /**
     * Mouse coordinates are divided by the overlay scale because the stored hit boxes are in the
     * scaled space the panel is drawn in. The pin test runs first, and arrows react only while a
     * result exists.
     */
    public static boolean mouseClicked(double mouseX, double mouseY) {
        if (!hasContent()) return false;
        double scale = getEffectiveOverlayScale();
        double scaledMouseX = mouseX / scale;
        double scaledMouseY = mouseY / scale;
        if (scaledMouseX >= lastPinX && scaledMouseX < lastPinX + PIN_W
            && scaledMouseY >= lastPinY && scaledMouseY < lastPinY + PIN_H) {
            togglePinned();
            return true;
        }
        if (result != null) {
            if (scaledMouseX >= lastLeftArrowX && scaledMouseX < lastLeftArrowX + lastArrowSize
                    && scaledMouseY >= lastLeftArrowY && scaledMouseY < lastLeftArrowY + lastArrowSize) {
                // A click at either end of the tier range still consumes the event; cycleTier
                // reports no change, and a lower-pitched sound plays instead.
                boolean changed = cycleTier(-1);
                playArrowSound(changed, false);
                return true;
            }
            if (scaledMouseX >= lastRightArrowX && scaledMouseX < lastRightArrowX + lastArrowSize
                    && scaledMouseY >= lastRightArrowY && scaledMouseY < lastRightArrowY + lastArrowSize) {
                boolean changed = cycleTier(+1);
                playArrowSound(changed, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the wheel only when the cursor is over the last drawn box and the content is taller
     * than the viewport.
     */
    public static boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        if (!hasContent()) return false;
        double scale = getEffectiveOverlayScale();
        double scaledMouseX = mouseX / scale;
        double scaledMouseY = mouseY / scale;
        boolean hovered = scaledMouseX >= lastX && scaledMouseX < lastX + lastW
                && scaledMouseY >= lastY && scaledMouseY < lastY + lastH;
        if (!hovered) return false;
        int maxScroll = Math.max(0, scrollContentHeight - visibleViewportHeight);
        if (maxScroll <= 0) return false;
        // Each wheel unit moves 12 pixels, and scrolling up (positive amount) reduces the offset;
        // with content 300 and viewport 200, maxScroll is 100 and a single notch up from 100 gives
        // 88.
        scrollOffset -= (int) (verticalAmount * 12);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        return true;
    }

    /**
     * Clamps instead of wrapping, and invalidates the training plan only on a real change, so
     * repeated clicks at an end do not restart planning.
     */
    private static boolean cycleTier(int delta) {
        int oldIndex = selectedTierIndex;
        selectedTierIndex += delta;
        if (selectedTierIndex < 0) selectedTierIndex = 0;
        if (selectedTierIndex >= DISPLAY_TIER_LEVELS.length) selectedTierIndex = DISPLAY_TIER_LEVELS.length - 1;
        boolean changed = selectedTierIndex != oldIndex;
        if (changed) {
            markDirty(true);
        }
        return changed;
    }

    /**
     * Replaces the map wholesale; a null argument leaves it empty. Only widths change, so the
     * training plan is kept.
     */
    public static void setQueueCounts(Map<String, Integer> newCounts) {
        queueCounts.clear();
        if (newCounts != null) {
            queueCounts.putAll(newCounts);
        }
        markDirty(false);
    }

    public static void clearQueueCounts() {
        if (!pinned) {
            queueCounts.clear();
            markDirty(false);
        }
    }

    /**
     * Recomputes the solution for the selected tier rather than reading cachedSolution, so it is
     * current even before the next render. If two lines normalize to the same name, the later
     * count overwrites the earlier one.
     */
    public static Map<String, Integer> getRequiredMaterialCounts() {
        Map<String, Integer> out = new HashMap<>();
        if (result == null) {
            return out;
        }
        ReinsCalculator.TierSolution solution = getCurrentSolution();
        for (String line : solution.materialLines()) {
            int count = extractMaterialCount(line);
            String materialName = extractMaterialName(line);
            out.put(normalizeMaterialName(materialName), count);
        }
        return out;
    }

    /**
     * Null becomes the empty string; " oak plank " becomes "OAK PLANK".
     */
    public static String normalizeMaterialName(String name) {
        return name == null ? "" : name.trim().toUpperCase();
    }

    /**
     * Draws nothing for an error or an empty state. Otherwise the cache must be rebuilt before the
     * cached width and heights are read, and every coordinate below is in scaled units.
     */
    public static void render(class_332 context, int x, int y, int mouseX, int mouseY, int screenWidth, int screenHeight) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1772 == null || !hasContent()) return;

        if (error != null) return;
        if (result == null) return;

        rebuildCache(mc);

        // Mouse and screen sizes are divided by the same scale that the matrix applies, so hover
        // tests and placement match what is drawn.
        float scale = getEffectiveOverlayScale();
        int scaledMouseX = (int) (mouseX / scale);
        int scaledMouseY = (int) (mouseY / scale);
        int scaledScreenWidth = (int) (screenWidth / scale);
        int scaledScreenHeight = (int) (screenHeight / scale);

        int boxW = cachedBoxW;
        // The box is capped to the screen height minus both margins, but never below 80; anything
        // taller scrolls.
        int maxVisibleH = Math.max(80, scaledScreenHeight - (GUI_MARGIN * 2));
        int boxH = Math.min(cachedFullContentHeight, maxVisibleH);
        visibleViewportHeight = boxH;
        scrollContentHeight = cachedFullContentHeight;
        int maxScroll = Math.max(0, scrollContentHeight - visibleViewportHeight);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        // The x and y arguments are replaced: the box is anchored to the top-right corner with a
        // 10-pixel margin.
        x = scaledScreenWidth - boxW - GUI_MARGIN;
        y = GUI_MARGIN;
        lastX = x;
        lastY = y;
        lastW = boxW;
        lastH = boxH;

        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);

        // This call with the box rectangle and method_44380 after the training panel bracket all
        // scrolled content; the scrollbar and tooltip are drawn after it.
        context.method_44379(x, y, x + boxW, y + boxH);

        // Content is drawn shifted up by the scroll offset while the box stays fixed on screen.
        int contentTopY = y - scrollOffset;
        renderMainPanel(context, mc, x, contentTopY, boxW, cachedMainPanelH, scaledMouseX, scaledMouseY);
        if (!cachedReadyToBreed && WynnmountsConfig.get().showTrainingPath) {
            // The 8-pixel gap matches the 8 added to cachedFullContentHeight in rebuildCache.
            int trainingY = contentTopY + cachedMainPanelH + 8;
            if (trainingPathComputing) {
                renderTrainingLoadingPanel(context, mc, x, trainingY, boxW);
            } else if (cachedTrainingPlan != null) {
                renderTrainingPathPanel(context, mc, x, trainingY, boxW, cachedTrainingPlan);
            }
        }
        context.method_44380();
        renderScrollbar(context, x, y, boxW, boxH);

        // The warning hit box comes from drawTierControls earlier in this same call, so hovering
        // it works only while the warning sign is showing.
        if (lastWarningVisible && scaledMouseX >= lastWarningX && scaledMouseX < lastWarningX + lastWarningW
                && scaledMouseY >= lastWarningY && scaledMouseY < lastWarningY + lastWarningH) {
            context.method_74037(class_11876.field_62455);
            int currentTier = DISPLAY_TIER_LEVELS[selectedTierIndex];
            boolean exceedsLimit = result != null && currentTier > result.highestLimit();
            // When the level exceeds both thresholds, the limit message wins, matching the red
            // warning colour.
            String warningText = exceedsLimit ? "This exceeds your current limit." : "This exceeds your current level.";
            int tooltipWidth = mc.field_1772.method_1727(warningText) + 8;
            // The tooltip's right edge sits 8 pixels left of the cursor, and its top sits 14
            // pixels above it.
            drawSimpleTooltip(context, mc, warningText, scaledMouseX - tooltipWidth - 8, scaledMouseY - 14);
        }

        context.method_51448().popMatrix();
    }

    /**
     * Draws the framed background, the pin toggle, the text lines with their icons and queue
     * suffixes, and the tier controls pinned to the bottom of the panel.
     */
    private static void renderMainPanel(class_332 context, class_310 mc, int x, int y, int boxW, int boxH, int mouseX, int mouseY) {
        int bg = 0xD0101010;
        int border = 0xFF3A3A3A;
        context.method_25294(x, y, x + boxW, y + boxH, bg);
        context.method_25294(x, y, x + boxW, y + 1, border);
        context.method_25294(x, y + boxH - 1, x + boxW, y + boxH, border);
        context.method_25294(x, y, x + 1, y + boxH, border);
        context.method_25294(x + boxW - 1, y, x + boxW, y + boxH, border);

        // The pin sits flush with the right edge; its position is stored for the next
        // mouseClicked.
        int pinX = x + boxW - PIN_W;
        int pinY = y + 6;
        lastPinX = pinX;
        lastPinY = pinY;
        boolean pinHovered = mouseX >= pinX && mouseX < pinX + PIN_W && mouseY >= pinY && mouseY < pinY + PIN_H;
        if (pinHovered) {
            context.method_74037(class_11876.field_62455);
        }
        context.method_25302(class_10799.field_56883, pinned ? PINNED_ICON : UNPINNED_ICON, pinX, pinY, 0, 0, PIN_W, PIN_H, PIN_SOURCE_W, PIN_SOURCE_H, PIN_SOURCE_W, PIN_SOURCE_H);

        int lineY = y + 8;
        if (!cachedLines.isEmpty()) {
            int titleX = x + 8;
            context.method_27535(mc.field_1772, class_2561.method_43470(cachedLines.get(0)), titleX, lineY, TITLE_COLOR);
            context.method_51439(mc.field_1772, class_2561.method_43470(" by example_dev"), titleX + mc.field_1772.method_1727(cachedLines.get(0)), lineY, 0xFF555555, false);
            lineY += 14;
        }
        for (int i = 1; i < cachedLines.size(); i++) {
            String line = cachedLines.get(i);
            int textX = x + 8;
            if (isNeedStatLine(line)) {
                class_2960 statIcon = getIconForNeedLine(line);
                if (statIcon != null) {
                    // Centres the 8-pixel icon within the font line height.
                    int iconY = lineY + ((mc.field_1772.field_2000 - ICON_SIZE) / 2);
                    context.method_25302(class_10799.field_56883, statIcon, textX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE);
                    textX += ICON_SIZE + NEED_ICON_TEXT_GAP;
                }
            }
            context.method_51439(mc.field_1772, class_2561.method_43470(line), textX, lineY, NORMAL_TEXT_COLOR, false);
            int afterTextX = textX + mc.field_1772.method_1727(line);
            if (isMaterialLine(line)) {
                // The suffix shows queued over required, and its colour follows the same two
                // numbers, so both must parse the line the same way.
                String queueSuffix = buildQueueSuffix(line);
                if (!queueSuffix.isEmpty()) {
                    int queueColor = getQueueColor(line);
                    context.method_51439(mc.field_1772, class_2561.method_43470(queueSuffix), afterTextX, lineY, queueColor, false);
                    afterTextX += mc.field_1772.method_1727(queueSuffix);
                }
                List<class_2960> icons = getIconsForMaterialLine(line);
                if (!icons.isEmpty()) {
                    int iconX = afterTextX + TEXT_ICON_GAP;
                    int iconY = lineY + ((mc.field_1772.field_2000 - ICON_SIZE) / 2);
                    for (class_2960 icon : icons) {
                        context.method_25302(class_10799.field_56883, icon, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE);
                        iconX += ICON_SIZE + ICON_GAP;
                    }
                }
            }
            lineY += 10;
        }

        // Tier controls are hidden once the mount is ready to breed, which is why rebuildCache
        // reserves less height in that case.
        if (!cachedReadyToBreed) {
            drawTierControls(context, mc, x, y, boxW, boxH, mouseX, mouseY);
        }
    }

    /**
     * Only result or tier changes drop the training plan, and supersede a job still running, so a
     * new one starts. Width-only changes such as queue counts keep it.
     */
    private static void markDirty(boolean invalidateTrainingPlan) {
        // Tier or result changes (true) drop the plan and bump the job counter, so any running
        // job's output is discarded.
        cacheDirty = true;
        if (invalidateTrainingPlan) {
            cachedTrainingPlan = null;
            TRAINING_JOB_COUNTER.incrementAndGet();
            trainingPathComputing = false;
        }
    }

    /**
     * Regenerates the text lines, the box width and the panel heights from result and the selected
     * tier. It is a no-op while clean, and also the point where training-path planning gets
     * started.
     */
    private static void rebuildCache(class_310 mc) {
        if (!cacheDirty || mc == null || mc.field_1772 == null || result == null) return;
        cachedSolution = getCurrentSolution();
        // Ready to breed means every needed stat is zero; an empty need map also counts as ready,
        // since allMatch on an empty stream is true.
        cachedReadyToBreed = result.need().values().stream().allMatch(v -> v == 0);
        List<String> lines = new ArrayList<>();
        lines.add("Wynnmounts");
        lines.add(result.mountName() + " " + result.mountItemType().itemSuffix());
        lines.add("Potential: " + result.potential());
        lines.add(result.colorLine());
        if (cachedReadyToBreed) {
            lines.add("");
            lines.add("Ready to breed");
            lines.add("No more feeding required");
        } else {
            lines.add("");
            lines.add("Need:");
            for (Map.Entry<ReinsCalculator.Stat, Integer> entry : result.need().entrySet()) {
                if (entry.getValue() > 0) {
                    // Altitude uses a label from the mount item type, which is why isNeedStatLine
                    // and getIconForNeedLine also accept "Jump Height +".
                    String statLabel = entry.getKey() == ReinsCalculator.Stat.ALTITUDE
                        ? result.mountItemType().verticalStatLabel()
                        : entry.getKey().label;
                    // Only stats with a positive need get a line, for example "Speed +12".
                    lines.add(statLabel + " +" + entry.getValue());
                }
            }
            lines.add("");
            String normalTime = FeedTimeEstimator.estimateNormalPath(result, cachedSolution);
            lines.add("Items: " + cachedSolution.totalItems() + " (" + normalTime + ")");
            lines.add("Use:");
            lines.addAll(cachedSolution.materialLines());
        }
        cachedLines = lines;

        // Width per line is the text plus, for material lines, the queue suffix and icon strip,
        // and for stat lines the leading icon.
        int contentWidth = 0;
        for (String line : cachedLines) {
            int width = mc.field_1772.method_1727(line);
            if (isMaterialLine(line)) {
                int iconCount = getIconsForMaterialLine(line).size();
                if (iconCount > 0) {
                    // An icon strip of n icons takes 4 + 8n + (n-1) pixels; three icons take 30.
                    width += TEXT_ICON_GAP + (iconCount * ICON_SIZE) + ((iconCount - 1) * ICON_GAP);
                }
                String queueSuffix = buildQueueSuffix(line);
                if (!queueSuffix.isEmpty()) {
                    width += mc.field_1772.method_1727(queueSuffix);
                }
            }
            if (isNeedStatLine(line)) {
                width += ICON_SIZE + NEED_ICON_TEXT_GAP;
            }
            contentWidth = Math.max(contentWidth, width);
        }
        // Room for both arrows and the fixed text box plus padding: 14*2 + 0 + 78 + 10 = 116.
        int tierControlsWidth = (ARROW_SIZE * 2) + ARROW_GAP + TIER_TEXT_BOX_W + 10;
        contentWidth = Math.max(contentWidth, tierControlsWidth);
        cachedTrainingPanelH = 0;
        if (!cachedReadyToBreed && WynnmountsConfig.get().showTrainingPath) {
            // A plan is requested only when none is cached and none is running, so rebuilds
            // triggered by queue counts do not start duplicate jobs.
            if (cachedTrainingPlan == null && !trainingPathComputing) {
                requestTrainingPathAsync();
            }
            if (cachedTrainingPlan != null) {
                contentWidth = Math.max(contentWidth, measureTrainingPathWidth(mc, cachedTrainingPlan));
                cachedTrainingPanelH = measureTrainingPathHeight(mc, cachedTrainingPlan);
            } else if (trainingPathComputing) {
                // While a plan is being computed, the box reserves a fixed 30-pixel panel sized
                // for the loading text.
                contentWidth = Math.max(contentWidth, mc.field_1772.method_1727("Calculating Training Path...") + 24);
                cachedTrainingPanelH = 30;
            }
        } else {
            cachedTrainingPlan = null;
            trainingPathComputing = false;
        }
        // Adds 26 pixels of padding to the content width and never goes below 215.
        cachedBoxW = Math.max(215, contentWidth + 26);
        // Ten pixels per line after an 8-pixel top; 42 extra pixels leave room for the tier
        // controls, and only 12 are added when ready. Fourteen lines, not ready, give 8 + 140 + 42
        // = 190.
        cachedMainPanelH = Math.max(60, 8 + (cachedLines.size() * 10) + (cachedReadyToBreed ? 12 : 42));
        cachedFullContentHeight = cachedMainPanelH;
        if (cachedTrainingPanelH > 0) {
            cachedFullContentHeight += 8 + cachedTrainingPanelH;
        }
        scrollContentHeight = cachedFullContentHeight;
        cacheDirty = false;
    }

    /**
     * Starts planning for the current result unless nothing needs planning, in which case it
     * clears the plan and the busy flag.
     */
    private static void requestTrainingPathAsync() {
        if (result == null || cachedReadyToBreed || !WynnmountsConfig.get().showTrainingPath) {
            cachedTrainingPlan = null;
            trainingPathComputing = false;
            return;
        }
        // Taking a fresh id makes any older in-flight job stale.
        long jobId = TRAINING_JOB_COUNTER.incrementAndGet();
        // The job works on this captured result, so later setResult calls do not change its input.
        ReinsCalculator.CalculationResult snapshot = result;
        trainingPathComputing = true;
        // Results of superseded jobs are discarded by comparing the job id.
        CompletableFuture.supplyAsync(() -> TrainingPathPlanner.build(snapshot), TRAINING_EXECUTOR)
            .thenAccept(plan -> {
                // Runs on the executor thread; a stale job returns without touching the shared
                // fields.
                if (jobId != TRAINING_JOB_COUNTER.get()) return;
                cachedTrainingPlan = plan;
                trainingPathComputing = false;
                // Marking dirty without invalidation makes the next render re-measure the box
                // around the new plan.
                markDirty(false);
            })
            .exceptionally(ex -> {
                if (jobId == TRAINING_JOB_COUNTER.get()) {
                    cachedTrainingPlan = null;
                    trainingPathComputing = false;
                    markDirty(false);
                }
                return null;
            });
    }

    /**
     * The fixed 30-pixel height matches the cachedTrainingPanelH reserved in rebuildCache while
     * computing.
     */
    private static void renderTrainingLoadingPanel(class_332 context, class_310 mc, int x, int y, int boxW) {
        int boxH = 30;
        int bg = 0xD0101010;
        int border = 0xFF3A3A3A;
        context.method_25294(x, y, x + boxW, y + boxH, bg);
        context.method_25294(x, y, x + boxW, y + 1, border);
        context.method_25294(x, y + boxH - 1, x + boxW, y + boxH, border);
        context.method_25294(x, y, x + 1, y + boxH, border);
        context.method_25294(x + boxW - 1, y, x + boxW, y + boxH, border);

        context.method_27535(mc.field_1772, class_2561.method_43470("Training Path"), x + 8, y + 8, TRAINING_PATH_TITLE_COLOR);
        context.method_51439(mc.field_1772, class_2561.method_43470("Calculating..."), x + 8, y + 18, TRAINING_PATH_TEXT_COLOR, false);
    }

    private static void renderTrainingPathPanel(class_332 context, class_310 mc, int x, int y, int boxW, TrainingPathPlan plan) {
        // The height comes from measureTrainingPathHeight, so the frame matches the space
        // rebuildCache reserved.
        int boxH = measureTrainingPathHeight(mc, plan);
        int bg = 0xD0101010;
        int border = 0xFF3A3A3A;
        context.method_25294(x, y, x + boxW, y + boxH, bg);
        context.method_25294(x, y, x + boxW, y + 1, border);
        context.method_25294(x, y + boxH - 1, x + boxW, y + boxH, border);
        context.method_25294(x, y, x + 1, y + boxH, border);
        context.method_25294(x + boxW - 1, y, x + boxW, y + boxH, border);

        int lineX = x + 8;
        int lineY = y + 8;
        context.method_27535(mc.field_1772, class_2561.method_43470("Training Path"), lineX, lineY, TRAINING_PATH_TITLE_COLOR);
        lineY += 14;

        // A plan that is not optimal shows only two advice lines, naming the recommended level, in
        // place of the steps.
        if (!plan.optimal()) {
            context.method_51439(mc.field_1772, class_2561.method_43470("Training Path is not optimal."), lineX, lineY, TRAINING_PATH_TEXT_COLOR, false);
            lineY += 10;
            context.method_51439(mc.field_1772, class_2561.method_43470("Use normal method for Level " + plan.recommendedTier()), lineX, lineY, TRAINING_PATH_TEXT_COLOR, false);
            return;
        }

        for (int i = 0; i < plan.steps().size(); i++) {
            TrainingPathStep step = plan.steps().get(i);
            context.method_51439(mc.field_1772, class_2561.method_43470((i + 1) + ". " + step.title()), lineX, lineY, TRAINING_PATH_TEXT_COLOR, false);
            lineY += 10;
            if (step.materials() != null && !step.materials().isEmpty()) {
                for (String materialLine : step.materials()) {
                    // Material lines are indented 8 pixels under their numbered step title.
                    int textX = lineX + 8;
                    context.method_51439(mc.field_1772, class_2561.method_43470(materialLine), textX, lineY, TRAINING_PATH_TEXT_COLOR, false);
                    int afterTextX = textX + mc.field_1772.method_1727(materialLine);
                    List<class_2960> icons = getIconsForMaterialLine(materialLine);
                    if (!icons.isEmpty()) {
                        int iconX = afterTextX + TEXT_ICON_GAP;
                        int iconY = lineY + ((mc.field_1772.field_2000 - ICON_SIZE) / 2);
                        for (class_2960 icon : icons) {
                            context.method_25302(class_10799.field_56883, icon, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE);
                            iconX += ICON_SIZE + ICON_GAP;
                        }
                    }
                    lineY += 10;
                }
            }
            // A 2-pixel gap separates consecutive steps, with none after the last.
            if (i < plan.steps().size() - 1) {
                lineY += 2;
            }
        }
        lineY += 2;
        // The totals line is measured the same way in measureTrainingPathWidth, so the box fits
        // it.
        String overallTime = FeedTimeEstimator.estimateTrainingPath(result, plan);
        context.method_51439(mc.field_1772, class_2561.method_43470("Overall Items: " + plan.overallItems() + " (" + overallTime + ")"), lineX, lineY, 0xFFFFFFFF, false);
    }

    /**
     * Lays out the arrows and the level text centred along the panel bottom, records their hit
     * boxes, and adds a warning sign when the level is above highestGreen or highestLimit.
     */
    private static void drawTierControls(class_332 context, class_310 mc, int x, int y, int boxW, int boxH, int mouseX, int mouseY) {
        int arrowY = y + boxH - ARROW_SIZE - 6;
        int currentTier = DISPLAY_TIER_LEVELS[selectedTierIndex];
        boolean exceedsLevel = result != null && currentTier > result.highestGreen();
        boolean exceedsLimit = result != null && currentTier > result.highestLimit();
        boolean exceeds = exceedsLevel || exceedsLimit;
        String tierText = "Level " + currentTier;
        int warningGap = exceeds ? 6 : 0;
        int warningSlotW = exceeds ? 7 : 0;
        // With boxW 215 and no warning, totalWidth is 106 and the left arrow sits at x + 54; with
        // a warning, 13 more pixels give 119, a left arrow at x + 48 and a right arrow at x + 153.
        int totalWidth = ARROW_SIZE + ARROW_GAP + TIER_TEXT_BOX_W + warningGap + warningSlotW + ARROW_GAP + ARROW_SIZE;
        int leftX = x + (boxW - totalWidth) / 2;
        int textBoxX = leftX + ARROW_SIZE + ARROW_GAP;
        int rightX = textBoxX + TIER_TEXT_BOX_W + warningGap + warningSlotW + ARROW_GAP;
        lastLeftArrowX = leftX;
        lastLeftArrowY = arrowY;
        lastRightArrowX = rightX;
        lastRightArrowY = arrowY;
        lastArrowSize = ARROW_SIZE;

        boolean leftHovered = mouseX >= leftX && mouseX < leftX + ARROW_SIZE && mouseY >= arrowY && mouseY < arrowY + ARROW_SIZE;
        boolean rightHovered = mouseX >= rightX && mouseX < rightX + ARROW_SIZE && mouseY >= arrowY && mouseY < arrowY + ARROW_SIZE;
        if (leftHovered || rightHovered) {
            context.method_74037(class_11876.field_62455);
        }

        class_2960 leftTex = leftHovered ? TIER_ARROW_LEFT_HOVER : TIER_ARROW_LEFT;
        class_2960 rightTex = rightHovered ? TIER_ARROW_RIGHT_HOVER : TIER_ARROW_RIGHT;
        context.method_25302(class_10799.field_56883, leftTex, leftX, arrowY, 0, 0, ARROW_SIZE, ARROW_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE);
        context.method_25302(class_10799.field_56883, rightTex, rightX, arrowY, 0, 0, ARROW_SIZE, ARROW_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE, ICON_SOURCE_SIZE);

        int tierTextWidth = mc.field_1772.method_1727(tierText);
        int tierTextX = textBoxX + (TIER_TEXT_BOX_W - tierTextWidth) / 2;
        int tierTextY = arrowY + (ARROW_SIZE - mc.field_1772.field_2000) / 2;
        context.method_51439(mc.field_1772, class_2561.method_43470(tierText), tierTextX, tierTextY, NORMAL_TEXT_COLOR, false);
        // Reset every frame, so a stale warning box cannot trigger the tooltip after the level
        // comes back into range.
        lastWarningVisible = false;
        if (exceeds) {
            String warn = "\u26a0";
            int warnW = mc.field_1772.method_1727(warn);
            int warnX = tierTextX + tierTextWidth + 4;
            // Exceeding the limit takes the stronger colour even when the level is exceeded too.
            int warnColor = exceedsLimit ? WARNING_LIMIT_COLOR : WARNING_COLOR;
            context.method_51439(mc.field_1772, class_2561.method_43470(warn), warnX, tierTextY, warnColor, false);
            lastWarningVisible = true;
            lastWarningX = warnX;
            lastWarningY = tierTextY;
            lastWarningW = warnW;
            lastWarningH = mc.field_1772.field_2000;
        }
    }

    /**
     * A framed box padded 4 pixels on each side around a single text line.
     */
    private static void drawSimpleTooltip(class_332 context, class_310 mc, String text, int x, int y) {
        int pad = 4;
        int w = mc.field_1772.method_1727(text) + pad * 2;
        int h = mc.field_1772.field_2000 + pad * 2;
        context.method_25294(x, y, x + w, y + h, 0xE0101010);
        context.method_25294(x, y, x + w, y + 1, 0xFF3A3A3A);
        context.method_25294(x, y + h - 1, x + w, y + h, 0xFF3A3A3A);
        context.method_25294(x, y, x + 1, y + h, 0xFF3A3A3A);
        context.method_25294(x + w - 1, y, x + w, y + h, 0xFF3A3A3A);
        context.method_51439(mc.field_1772, class_2561.method_43470(text), x + pad, y + pad, 0xFFFFFFFF, false);
    }

    private static void renderScrollbar(class_332 context, int x, int y, int w, int h) {
        // The lower bound of 1 keeps the division below from dividing by zero; the early return
        // covers content that needs no scrolling.
        int maxScroll = Math.max(1, scrollContentHeight - visibleViewportHeight);
        if (scrollContentHeight <= visibleViewportHeight) return;

        int barX = x + w - 4;
        int barY = y + 2;
        int barH = h - 4;
        context.method_25294(barX, barY, barX + 2, barY + barH, 0xFF2A2A2A);

        // The thumb is proportional to viewport over content, with a minimum of 10; viewport 200,
        // content 400 and barH 196 give 98, and an offset of 100 out of 200 puts it 49 pixels down
        // the bar.
        int thumbH = Math.max(10, (visibleViewportHeight * barH) / Math.max(visibleViewportHeight, scrollContentHeight));
        int thumbY = barY + ((barH - thumbH) * scrollOffset) / maxScroll;
        context.method_25294(barX, thumbY, barX + 2, thumbY + thumbH, 0xFF7A7A7A);
    }

    /**
     * Returns the last index whose level is at or below highestGreen; 57 gives index 5 (level 50),
     * and any value below 0 stays at index 0.
     */
    private static int getDefaultTierIndex(int highestGreen) {
        int index = 0;
        for (int i = 0; i < DISPLAY_TIER_LEVELS.length; i++) {
            if (DISPLAY_TIER_LEVELS[i] <= highestGreen) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Without a result, returns an empty level-0 solution, so callers can iterate its material
     * lines without null checks.
     */
    private static ReinsCalculator.TierSolution getCurrentSolution() {
        if (result == null) {
            return new ReinsCalculator.TierSolution(0, "Level 0", List.of(), 0);
        }
        int level = DISPLAY_TIER_LEVELS[selectedTierIndex];
        return ReinsCalculator.solveForTier(result.need(), level);
    }

    /**
     * Builds the suffix such as " (5/12)"; names with nothing queued show 0.
     */
    private static String buildQueueSuffix(String materialLine) {
        int required = extractMaterialCount(materialLine);
        String materialName = extractMaterialName(materialLine);
        int queued = queueCounts.getOrDefault(normalizeMaterialName(materialName), 0);
        return " (" + queued + "/" + required + ")";
    }

    private static int getQueueColor(String materialLine) {
        int required = extractMaterialCount(materialLine);
        String materialName = extractMaterialName(materialLine);
        int queued = queueCounts.getOrDefault(normalizeMaterialName(materialName), 0);
        if (queued <= 0) {
            return QUEUE_TEXT_RED;
        }
        if (queued >= required) {
            return QUEUE_TEXT_GREEN;
        }
        return QUEUE_TEXT_YELLOW;
    }

    /**
     * Any line containing "x " counts as a material line, such as "12x Oak Plank".
     */
    private static boolean isMaterialLine(String line) {
        return line != null && line.contains("x ");
    }

    /**
     * Blank separator lines are rejected first, so they never get a stat icon.
     */
    private static boolean isNeedStatLine(String line) {
        if (line == null || line.isBlank()) return false;
        return line.startsWith("Speed +")
                || line.startsWith("Acceleration +")
                || line.startsWith("Altitude +")
                || line.startsWith("Jump Height +")
                || line.startsWith("Energy +")
                || line.startsWith("Handling +")
                || line.startsWith("Toughness +")
                || line.startsWith("Boost +")
                || line.startsWith("Training +");
    }

    /**
     * Kept in step with isNeedStatLine; both stat altitude labels share one icon.
     */
    private static class_2960 getIconForNeedLine(String line) {
        if (line.startsWith("Speed +")) {
            return SPEED_ICON;
        }
        if (line.startsWith("Acceleration +")) {
            return ACCELERATION_ICON;
        }
        if (line.startsWith("Altitude +")) {
            return ALTITUDE_ICON;
        }
        if (line.startsWith("Jump Height +")) {
            return ALTITUDE_ICON;
        }
        if (line.startsWith("Energy +")) {
            return ENERGY_ICON;
        }
        if (line.startsWith("Handling +")) {
            return HANDLING_ICON;
        }
        if (line.startsWith("Toughness +")) {
            return TOUGHNESS_ICON;
        }
        if (line.startsWith("Boost +")) {
            return BOOST_ICON;
        }
        if (line.startsWith("Training +")) {
            return TRAINING_ICON;
        }
        return null;
    }

    /**
     * The cache key is the extracted, non-normalized name, so case or spelling variants each get
     * their own entry.
     */
    private static List<class_2960> getIconsForMaterialLine(String materialLine) {
        String material = extractMaterialName(materialLine);
        return MATERIAL_ICON_CACHE.computeIfAbsent(material, OverlayState::buildIconsForMaterial);
    }

    /**
     * Maps a material family to the stat icons shown beside it; a name outside these lists gets no
     * icons.
     */
    private static List<class_2960> buildIconsForMaterial(String material) {
        List<class_2960> icons = new ArrayList<>();
        switch (material) {
            case "Copper Ingot", "Granite Ingot", "Gold Ingot", "Sandstone Ingot", "Iron Ingot",
                 "Silver Ingot", "Cobalt Ingot", "Kanderstone Ingot", "Diamond Ingot", "Molten Ingot",
                 "Voidstone Ingot", "Dernic Ingot", "Titanium Ingot", "Cinnabar Ingot" -> {
                icons.add(ENERGY_ICON);
                icons.add(TOUGHNESS_ICON);
            }
            case "Copper Gem", "Granite Gem", "Gold Gem", "Sandstone Gem", "Iron Gem",
                 "Silver Gem", "Cobalt Gem", "Kanderstone Gem", "Diamond Gem", "Molten Gem",
                 "Voidstone Gem", "Dernic Gem", "Titanium Gem", "Cinnabar Gem" -> {
                icons.add(SPEED_ICON);
                icons.add(ENERGY_ICON);
                icons.add(TRAINING_ICON);
            }
            case "Oak Plank", "Birch Plank", "Willow Plank", "Acacia Plank", "Spruce Plank",
                 "Jungle Plank", "Dark Plank", "Light Plank", "Pine Plank", "Avo Plank",
                 "Sky Plank", "Dernic Plank", "Maple Plank", "Redwood Plank" -> {
                icons.add(SPEED_ICON);
                icons.add(ACCELERATION_ICON);
                icons.add(TOUGHNESS_ICON);
            }
            case "Oak Paper", "Birch Paper", "Willow Paper", "Acacia Paper", "Spruce Paper",
                 "Jungle Paper", "Dark Paper", "Light Paper", "Pine Paper", "Avo Paper",
                 "Sky Paper", "Dernic Paper", "Maple Paper", "Redwood Paper" -> {
                icons.add(ALTITUDE_ICON);
                icons.add(BOOST_ICON);
            }
            case "Wheat String", "Barley String", "Oat String", "Malt String", "Hops String",
                 "Rye String", "Millet String", "Decay String", "Rice String", "Sorghum String",
                 "Hemp String", "Dernic String", "Jute String", "Heather String" -> {
                icons.add(ACCELERATION_ICON);
                icons.add(HANDLING_ICON);
                icons.add(BOOST_ICON);
            }
            case "Wheat Grains", "Barley Grains", "Oat Grains", "Malt Grains", "Hops Grains",
                 "Rye Grains", "Millet Grains", "Decay Grains", "Rice Grains", "Sorghum Grains",
                 "Hemp Grains", "Dernic Grains", "Jute Grains", "Heather Grains" -> {
                icons.add(SPEED_ICON);
                icons.add(ALTITUDE_ICON);
            }
            case "Gudgeon Oil", "Trout Oil", "Salmon Oil", "Carp Oil", "Icefish Oil",
                 "Piranha Oil", "Koi Oil", "Gylia Oil", "Bass Oil", "Molten Oil",
                 "Starfish Oil", "Dernic Oil", "Sturgeon Oil", "Mahseer Oil" -> {
                icons.add(ALTITUDE_ICON);
                icons.add(HANDLING_ICON);
                icons.add(TRAINING_ICON);
            }
            case "Gudgeon Meat", "Trout Meat", "Salmon Meat", "Carp Meat", "Icefish Meat",
                 "Piranha Meat", "Koi Meat", "Gylia Meat", "Bass Meat", "Molten Meat",
                 "Starfish Meat", "Dernic Meat", "Sturgeon Meat", "Mahseer Meat" -> {
                icons.add(ACCELERATION_ICON);
                icons.add(ENERGY_ICON);
            }
            default -> {
            }
        }
        // An immutable copy, so the shared cached list cannot be changed through a caller.
        return List.copyOf(icons);
    }

    /**
     * Parses the text before the first "x "; "12x Oak Plank" gives 12. A line without "x ", one
     * starting with it, or with a non-numeric prefix gives 0.
     */
    private static int extractMaterialCount(String materialLine) {
        int idx = materialLine.indexOf("x ");
        if (idx <= 0) return 0;
        try {
            return Integer.parseInt(materialLine.substring(0, idx).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Takes the text after the first "x ", trimmed; if "x " is missing or ends the line, the whole
     * trimmed line is returned.
     */
    private static String extractMaterialName(String materialLine) {
        int idx = materialLine.indexOf("x ");
        if (idx >= 0 && idx + 2 < materialLine.length()) {
            return materialLine.substring(idx + 2).trim();
        }
        return materialLine.trim();
    }

    private static List<String> collectTrainingPathMaterials(TrainingPathPlan plan) {
        List<String> out = new ArrayList<>();
        if (plan == null || plan.steps() == null) {
            return out;
        }
        for (TrainingPathStep step : plan.steps()) {
            if (step.materials() == null || step.materials().isEmpty()) continue;
            out.addAll(step.materials());
        }
        return out;
    }
    private static void playPinSound() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        // Pitch tells the two states apart: 1.10 when pinning, 0.95 when unpinning. The sound is
        // skipped when no player exists.
        mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.55f, pinned ? 1.10f : 0.95f);
    }

    /**
     * The same sound plays at pitch 0.65 when the tier hit a range end, and otherwise higher for
     * right (1.08) than for left (0.92).
     */
    private static void playArrowSound(boolean changed, boolean right) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        if (!changed) {
            mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.55f, 0.65f);
            return;
        }
        mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.45f, right ? 1.08f : 0.92f);
    }

    /**
     * Returns 1.0 unless the config asks to follow the game GUI scale and the options are
     * available; a setting of 0 or less is treated as 2.
     */
    private static float getEffectiveOverlayScale() {
        WynnmountsConfig config = WynnmountsConfig.get();
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null) return 1.0f;
        if (!config.followMinecraftGuiScale) return 1.0f;
        int guiScale = mc.field_1690.method_42474().method_41753();
        if (guiScale <= 0) guiScale = 2;
        // Larger Minecraft GUI scales shrink the overlay, clamped to a sane range.
        float autoScale = 1.40f - (0.20f * guiScale);
        if (autoScale < 0.45f) autoScale = 0.45f;
        if (autoScale > 1.20f) autoScale = 1.20f;
        return autoScale;
    }

    /**
     * Mirrors the layout of renderTrainingPathPanel line by line, including the 8-pixel indent and
     * icon strips, and adds 16 for the side padding.
     */
    private static int measureTrainingPathWidth(class_310 mc, TrainingPathPlan plan) {
        int width = mc.field_1772.method_1727("Training Path");
        if (!plan.optimal()) {
            width = Math.max(width, mc.field_1772.method_1727("Training Path is not optimal."));
            width = Math.max(width, mc.field_1772.method_1727("Use normal method for Level " + plan.recommendedTier()));
        } else {
            for (int i = 0; i < plan.steps().size(); i++) {
                TrainingPathStep step = plan.steps().get(i);
                width = Math.max(width, mc.field_1772.method_1727((i + 1) + ". " + step.title()));
                if (step.materials() != null) {
                    for (String materialLine : step.materials()) {
                        int lineWidth = 8 + mc.field_1772.method_1727(materialLine);
                        List<class_2960> icons = getIconsForMaterialLine(materialLine);
                        if (!icons.isEmpty()) {
                            lineWidth += TEXT_ICON_GAP + (icons.size() * ICON_SIZE) + ((icons.size() - 1) * ICON_GAP);
                        }
                        width = Math.max(width, lineWidth);
                    }
                }
            }
            String overallTime = FeedTimeEstimator.estimateTrainingPath(result, plan);
            width = Math.max(width, mc.field_1772.method_1727("Overall Items: " + plan.overallItems() + " (" + overallTime + ")"));
        }
        return width + 16;
    }

    /**
     * Follows the same layout: a base of 28 covers the top padding and title, steps add 10 per
     * line plus 2-pixel gaps, 12 covers the totals line, and 6 closes the frame. Two steps with
     * three materials each give 28 + 40 + 2 + 40 + 12 + 6 = 128.
     */
    private static int measureTrainingPathHeight(class_310 mc, TrainingPathPlan plan) {
        int h = 28;
        if (!plan.optimal()) {
            h += 10;
            h += 10;
        } else {
            for (int i = 0; i < plan.steps().size(); i++) {
                TrainingPathStep step = plan.steps().get(i);
                h += 10;
                if (step.materials() != null && !step.materials().isEmpty()) {
                    h += step.materials().size() * 10;
                }
                if (i < plan.steps().size() - 1) {
                    h += 2;
                }
            }
            h += 12;
        }
        return h + 6;
    }
}
