/*
 * Holds a fixed capacity number for each of seventeen view kinds and exposes each one through a
 * getter. Every field is a final int set to a constant, so all instances carry identical values.
 * Because of that, equals treats any two instances as equal, hashCode returns a constant and
 * toString prints a hard-coded description.
 */
package layout.precreate;

public final class FixedPreCreationProfile {
    /**
     * There are no setters or constructor arguments, so changing a capacity means editing its
     * initializer here and also the matching number in the toString literal, which does not read
     * these fields.
     */
    private final int customCapacity = 2;
    private final int galleryCapacity = 6;
    private final int gifImageCapacity = 3;
    private final int imageCapacity = 20;
    private final int indicatorCapacity = 2;
    private final int inputCapacity = 2;
    private final int linearContainerCapacity = 12;
    private final int overlapContainerCapacity = 8;
    private final int pagerCapacity = 2;
    private final int selectCapacity = 2;
    private final int sliderCapacity = 2;
    private final int stateCapacity = 4;
    private final int tabCapacity = 2;
    private final int textCapacity = 20;
    private final int videoCapacity = 2;
    private final int wrapContainerCapacity = 4;
    private final int gridCapacity = 4;

    public int getCustomCapacity() {
        return this.customCapacity;
    }

    public int getGalleryCapacity() {
        return this.galleryCapacity;
    }

    public int getGifImageCapacity() {
        return this.gifImageCapacity;
    }

    public int getGridCapacity() {
        return this.gridCapacity;
    }

    public int getImageCapacity() {
        return this.imageCapacity;
    }

    public int getIndicatorCapacity() {
        return this.indicatorCapacity;
    }

    public int getInputCapacity() {
        return this.inputCapacity;
    }

    public int getLinearContainerCapacity() {
        return this.linearContainerCapacity;
    }

    public int getOverlapContainerCapacity() {
        return this.overlapContainerCapacity;
    }

    public int getPagerCapacity() {
        return this.pagerCapacity;
    }

    public int getSelectCapacity() {
        return this.selectCapacity;
    }

    public int getSliderCapacity() {
        return this.sliderCapacity;
    }

    public int getStateCapacity() {
        return this.stateCapacity;
    }

    public int getTabCapacity() {
        return this.tabCapacity;
    }

    public int getTextCapacity() {
        return this.textCapacity;
    }

    public int getVideoCapacity() {
        return this.videoCapacity;
    }

    public int getWrapContainerCapacity() {
        return this.wrapContainerCapacity;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any other FixedPreCreationProfile is equal, since no field can differ; null fails the
        // instanceof test and gives false.
        if (!(o instanceof FixedPreCreationProfile)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash stays consistent with equals, because all instances compare equal.
        return 852263941;
    }

    @Override
    public final String toString() {
        // Lists the fields in a different order from their declarations, starting with
        // textCapacity and imageCapacity.
        return "FixedPreCreationProfile(textCapacity=20, imageCapacity=20, gifImageCapacity=3, overlapContainerCapacity=8, linearContainerCapacity=12, wrapContainerCapacity=4, gridCapacity=4, galleryCapacity=6, pagerCapacity=2, tabCapacity=2, stateCapacity=4, customCapacity=2, indicatorCapacity=2, sliderCapacity=2, inputCapacity=2, selectCapacity=2, videoCapacity=2)";
    }
}
