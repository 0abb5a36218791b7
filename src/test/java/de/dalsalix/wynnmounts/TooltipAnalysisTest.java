/*
 * Builds item stacks from a name and tooltip lines, runs the analysis on them, and checks what a
 * readable mount gives and the message for each kind of tooltip that is turned down. Each case
 * changes one line of a fixed sample tooltip, so it differs from a good tooltip in only that line.
 */
package de.dalsalix.wynnmounts;

import static de.dalsalix.wynnmounts.Play.GOLDIE;
import static de.dalsalix.wynnmounts.Play.analyze;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsalix.wynnmounts.ReinsCalculator.CalculationResult;
import de.dalsalix.wynnmounts.ReinsCalculator.Stat;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Reading a mount's tooltip: what it gives, and why a tooltip is turned down. */
class TooltipAnalysisTest {
    /**
     * Removes the given line and appends the replacement at the end, or only removes the line when
     * the replacement is null, so a changed stat line also ends up out of its usual place.
     */
    private static String[] goldieWith(String line, String replacement) {
        List<String> lore = new ArrayList<>(List.of(GOLDIE));
        lore.remove(line);
        if (replacement != null) {
            lore.add(replacement);
        }
        return lore.toArray(new String[0]);
    }

    @Test
    void tooltipGivesNeedLevelsAndSignature() {
        // Speed is written in the 12/30 (45) form here. Need is max minus limit for each stat, in
        // enum order; for Speed, 45 − 30 = 15. Training gives the highest level, 20, and the
        // highest limit, 30.
        CalculationResult result = analyze("Goldie Reins", goldieWith("Speed 12/30/45", "Speed 12/30 (45)")).calculationResult();
        assertEquals(List.of(15, 20, 5, 35, 10, 0, 0, 30), List.copyOf(result.need().values()));
        assertEquals(MountItemType.WYVERN, result.mountItemType());
        assertEquals(20, result.highestGreen());
        assertEquals(30, result.highestLimit());
        assertEquals("Goldie", result.mountName());
        assertEquals("120", result.potential());
        assertEquals("Chestnut", result.colorLine());
        // The potential is kept as the text 1.5k, and a Saddle name gives the horse type.
        CalculationResult saddle = analyze("Goldie Saddle", goldieWith("120 Potential", "1.5k Potential")).calculationResult();
        assertEquals("1.5k", saddle.potential());
        assertEquals(MountItemType.HORSE, saddle.mountItemType());
        // sameAs must hold even though these values carry extra spaces and a different letter
        // case.
        assertTrue(result.signature().sameAs(new ReinsCalculator.ReinsSignature(" wyvern|goldie", "120 ", "CHESTNUT")));
        assertEquals(Stat.ALTITUDE, Stat.fromLine("Jump Height 5/10/20"));
    }

    @Test
    void tooltipsThatCannotBeReadSayWhy() {
        // Each case below turns a tooltip down with its own message, and the stat checks name the
        // stat concerned.
        assertEquals("Item name does not contain a supported mount suffix.", analyze("Goldie Bridle", GOLDIE).errorMessage());
        assertEquals("Tooltip does not contain 'Level/Limit/Max'.", analyze("Goldie Reins", goldieWith("Level/Limit/Max", null)).errorMessage());
        assertEquals("Tooltip is missing stat line: Boost", analyze("Goldie Reins", goldieWith("Boost 7/12/12", null)).errorMessage());
        // A level of 31 above the limit of 30 is rejected, as is a limit of 46 above the max of 45
        // below.
        assertEquals("Invalid tooltip: green > limit for Speed", analyze("Goldie Reins", goldieWith("Speed 12/30/45", "Speed 31/30/45")).errorMessage());
        assertEquals("Invalid tooltip: limit > max for Speed", analyze("Goldie Reins", goldieWith("Speed 12/30/45", "Speed 12/46/45")).errorMessage());
    }
}
