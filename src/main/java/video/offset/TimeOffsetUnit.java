/*
 * Unit tag that VastTimeOffsetParser attaches to each offset it returns.
 */
package video.offset;

public enum TimeOffsetUnit {
    MILLISECONDS,
    PERCENTS,
    POSITION
}
