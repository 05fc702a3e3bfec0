package pager.listener;

/**
 * Receives the position a slider was touched, moved or released at (SeekBarHorizontal,
 * PositionSliderHorizontal).
 */
public interface PageSelectionListener {

    void onPageSelected(int position);

}
