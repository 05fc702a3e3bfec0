/*
 * Labels where a token came from; each constant carries a fixed string that getValue returns.
 */
package app.identity;

public enum TokenSource {
    UNKNOWN(""),
    APP("app"),
    DEVELOPER("developer");
    
    private final String value;

    TokenSource(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
