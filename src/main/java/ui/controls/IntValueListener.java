package ui.controls;

/**
 * Receives the value a slider (SeekBarHorizontal, EqSlider, band panels) was set to.
 */
public interface IntValueListener {

    void onValueChanged(int value);

}
