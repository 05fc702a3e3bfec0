/*
 * Holds fixed tables of int values grouped into public static arrays, with no code here that reads
 * them; several groups are empty and some values appear in more than one group.
 */
package ui;

/**
 * Abstract and holding only static members, so it acts as a namespace and cannot be instantiated
 * directly.
 */
public abstract class Styleables
{
    /**
     * Length zero, so any index into it throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrGroup1 = new int[0];

    public static final int[] attrGroup2 = new int[0];

    /**
     * final fixes only the reference; any caller can still overwrite elements, and the change is
     * seen everywhere.
     */
    public static final int[] attrGroup3 = new int[]
    {
        2130903228,
        2130903231
    };

    public static final int[] attrGroup4 = new int[]
    {
        2130903229,
        2130903753,
        2130903943
    };

    public static final int[] attrGroup5 = new int[]
    {
        2130903130,
        2130903131
    };

    public static final int[] attrGroup6 = new int[0];

    /**
     * Its single value is also the first value of attrGroup5.
     */
    public static final int[] attrGroup7 = new int[]
    {
        2130903130
    };

    public static final int[] attrGroup8 = new int[]
    {
        2130903594,
        2130903700
    };

    public static final int[] attrGroup9 = new int[]
    {
        16843017,
        16843264,
        2130903520
    };

    public static final int[] attrGroup10 = new int[]
    {
        16843296,
        16843916,
        2130903971,
        2130903972,
        2130903973,
        2130903974
    };

    public static final int[] attrGroup11 = new int[0];

    public static final int[] attrGroup12 = new int[]
    {
        16842766,
        2130903193,
        2130903942,
        2130903977
    };

    public static final int[] attrGroup13 = new int[0];

    public static final int[] attrGroup14 = new int[0];

    public static final int[] attrGroup15 = new int[0];

    public static final int[] attrGroup16 = new int[]
    {
        2130903177,
        2130904200
    };

    public static final int[] attrGroup17 = new int[]
    {
        2130903944,
        2130903952
    };

    /**
     * Shares its last two values with attrGroup19 and differs only in the first.
     */
    public static final int[] attrGroup18 = new int[]
    {
        16843958,
        16844159,
        2130903699
    };

    public static final int[] attrGroup19 = new int[]
    {
        16842804,
        16844159,
        2130903699
    };

    public static final int[] attrGroup20 = new int[]
    {
        2130903718,
        2130903720,
        2130903851,
        2130904022,
        2130904149
    };

    public static final int[] attrGroup21 = new int[]
    {
        2130903753
    };

    public static final int[] attrGroup22 = new int[]
    {
        2130903137
    };

    /**
     * The largest group, with ten entries that run in sequence except for one skipped value in the
     * middle.
     */
    public static final int[] attrGroup23 = new int[]
    {
        2130903324,
        2130903325,
        2130903326,
        2130903327,
        2130903328,
        2130903330,
        2130903331,
        2130903332,
        2130903333,
        2130903334
    };

    public static final int[] attrGroup24 = new int[0];

    public static final int[] attrGroup25 = new int[0];

    public static final int[] attrGroup26 = new int[0];

    public static final int[] attrGroup27 = new int[]
    {
        2130904118
    };

    public static final int[] attrGroup28 = new int[0];

    public static final int[] attrGroup29 = new int[]
    {
        16842804,
        2130903423,
        2130903424
    };
}
