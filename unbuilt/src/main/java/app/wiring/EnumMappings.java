/*
 * Builds a table from each DivAlignmentHorizontal ordinal to a case number, 1 to 5 in ordinal
 * order, indexed by ordinal(); ordinal 2 maps to 3, and any slot past the fifth stays 0.
 */
package app.wiring;

import app.json.read.DivAlignmentHorizontal;
import app.json.read.DivAlignmentVertical;

public abstract class EnumMappings {
    public static final int[] $SwitchMap$app$json$read$DivAlignmentHorizontal;

    static {
        int[] horizontal = new int[DivAlignmentHorizontal.values().length];
        horizontal[0] = 1;
        horizontal[1] = 2;
        horizontal[2] = 3;
        horizontal[3] = 4;
        horizontal[4] = 5;
        $SwitchMap$app$json$read$DivAlignmentHorizontal = horizontal;
        // this mapping is built but not kept
        int[] vertical = new int[DivAlignmentVertical.values().length];
        vertical[0] = 1;
        vertical[1] = 2;
        vertical[4] = 3;
        vertical[5] = 4;
        vertical[3] = 5;
        vertical[2] = 6;
    }
}
