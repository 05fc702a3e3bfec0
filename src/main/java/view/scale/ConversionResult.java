/*
 * Four scale modes; ScaleTypeSwitchMap maps each ordinal to ordinal plus one.
 */
package view.scale;

public enum ConversionResult {
    NO_SCALE,
    FIT,
    FILL,
    STRETCH
}
