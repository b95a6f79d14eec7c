/*
 * Builds a table from HauntManager.HauntType ordinals to case numbers for switching on the enum:
 * HOME gives 1, WORK gives 2, and every other constant keeps 0.
 */
package app.lifecycle.haunt;

import com.norrilor.serendipity.internal.lifecycle.haunt.HauntManager;

public abstract class HauntSwitchMap {

    public static final int[] $SwitchMap$com$norrilor$serendipity$internal$lifecycle$haunt$HauntManager$HauntType = new int[HauntManager.HauntType.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time is caught and leaves
        // only that slot at 0.
        try {
            $SwitchMap$com$norrilor$serendipity$internal$lifecycle$haunt$HauntManager$HauntType[HauntManager.HauntType.HOME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$norrilor$serendipity$internal$lifecycle$haunt$HauntManager$HauntType[HauntManager.HauntType.WORK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
