package app.views;

public final class PlaceholderView extends BaseFrameView {
    protected PlaceholderView() {
        // Passes a null Context; ViewFactory.createView ignores the context it is given.
        super(null);
    }
}
