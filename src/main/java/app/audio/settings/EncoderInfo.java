/*
 * Pairs an encoder's name with its file extensions. getExtensions returns the stored array itself,
 * not a copy.
 */
package app.audio.settings;

public final class EncoderInfo {
    private String[] extensions;
    private String name;

    public EncoderInfo(String name, String[] extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    public final String[] getExtensions() {
        return this.extensions;
    }

    public final String getName() {
        return this.name;
    }
}
