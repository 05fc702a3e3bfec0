package view.scale;

/**
 * Maps {@link ConversionResult} ordinals to switch case numbers.
 */
public abstract class ScaleTypeSwitchMap {

	public static final int[] $SwitchMap$view$scale$ConversionResult;

	static {

		// The case number is the ordinal plus 1; FILL, at ordinal 2, maps to 3.
		int[] map = new int[ConversionResult.values().length];
		map[0] = 1;
		map[1] = 2;
		map[2] = 3;
		map[3] = 4;
		$SwitchMap$view$scale$ConversionResult = map;
	}
}
