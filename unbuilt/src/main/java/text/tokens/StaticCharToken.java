/*
 * Immutable token holding one char. Two tokens are equal exactly when their chars match, and the
 * hash is the char's numeric code, so 'A' hashes to 65.
 */
package text.tokens;

public final class StaticCharToken extends CharacterToken {
    private final char value;

    public StaticCharToken(char c) {
        this.value = c;
    }

    public final char getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StaticCharToken)) {
            return false;
        }
        return this.value == ((StaticCharToken) o).value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }

    @Override
    public String toString() {
        return "Static(char=" + this.value + ")";
    }
}
