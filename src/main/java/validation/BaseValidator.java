/*
 * Base for validators that hold an enabled flag; isEnabled and isActive both report it, and
 * subclasses supply matches.
 */
package validation;

public abstract class BaseValidator {

    private final boolean isEnabled;

    public BaseValidator(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public abstract boolean matches(String text);

    public boolean isEnabled() { return this.isEnabled; }

    public boolean isActive() { return this.isEnabled; }
}
