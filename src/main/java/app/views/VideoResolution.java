/*
 * Immutable width and height pair with value equality and a readable toString.
 */
package app.views;

public final class VideoResolution {
    private final int height;
    private final int width;

    public VideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoResolution)) {
            return false;
        }
        VideoResolution videoResolution = (VideoResolution) obj;
        // Width is compared first and both values must match, so 1920x1080 and 1080x1920 are not
        // equal.
        if (this.width != videoResolution.width) {
            return false;
        }
        return this.height == videoResolution.height;
    }

    @Override
    public final int hashCode() {
        // For example, 1920x1080 hashes to 1920*31+1080 = 60600; large values wrap, as int
        // arithmetic does.
        return (this.width * 31) + this.height;
    }

    @Override
    public final String toString() {
        return new StringBuilder("DivVideoResolution(width=").append(this.width)
                .append(", height=").append(this.height).append(')').toString();
    }
}
