/*
 * Groups attribute id arrays as public static constants. The attrs field aliases an array from the
 * generated R.styleable class, while the others are literal arrays.
 */
package resources.attrs;

/**
 * Styleable attribute id arrays.
 */
public abstract class StyleableAttrs {

	/**
	 * Button's own attributes: 0 the layout type, 1 the subtitle, 2 the icon.
	 */
	public static final int[] attrs = ru.syleno.audio.audioeditor.R.styleable.Button;

	/**
	 * The ids in every literal array here are in ascending order, which Android's
	 * obtainStyledAttributes expects. Keep that order when adding an id, and note that an id's
	 * position in its array is the index used to read it from the resulting TypedArray.
	 */
	public static final int[] ATTRS_ROOT     = new int[] {
		2130904035,
		2130904037,
		2130904048,
		2130904049,
		2130904060,
		2130904061,
		2130904067
	};
	/**
	 * Shares no id with ATTRS_ROOT.
	 */
	public static final int[] ATTRS_VIEW     = new int[] {
		2130904034,
		2130904036,
		2130904038,
		2130904039,
		2130904040,
		2130904041,
		2130904042,
		2130904043,
		2130904044,
		2130904045,
		2130904046,
		2130904047,
		2130904050,
		2130904051,
		2130904052,
		2130904053,
		2130904054,
		2130904055,
		2130904056,
		2130904057,
		2130904058,
		2130904059,
		2130904063,
		2130904064,
		2130904066,
		2130904068,
		2130904069
	};
	public static final int[] ATTRS_PAIR    = new int[] {
		2130903411,
		2130903412
	};
	/**
	 * Starts with the same id as ATTRS_ITEM.
	 */
	public static final int[] ATTRS_DISABLED = new int[] {
		16842927,
		16843639
	};
	public static final int[] ATTRS_ITEM    = new int[] {
		16842927,
		2130903098,
		2130903099,
		2130903559
	};
	public static final int[] ATTRS_BANNER = new int[] {
		16842901,
		16842902,
		16842903,
		16842904,
		16842906,
		16842907,
		16843105,
		16843106,
		16843107,
		16843108,
		16843692,
		16844165,
		2130903507,
		2130903516,
		2130904074,
		2130904123
	};
}
