/*
 * Validator whose matches delegates either to a no-argument Thunk or to a StringMatcher, depending
 * on which constructor was used.
 */
package validation;

import matcher.StringMatcher;
import function.Thunk;

public final class FunctionValidator extends BaseValidator {

    // 0: callback is a Thunk, otherwise a StringMatcher
    public final int callbackVersion;
    private final Object callback;

    public FunctionValidator(StringMatcher strMatcher, boolean isEnabled) {
        super(isEnabled);
        this.callbackVersion = 1;
        this.callback = strMatcher;
    }

    public FunctionValidator(boolean isEnabled, Thunk trueFalseProvider) {
        super(isEnabled);
        this.callbackVersion = 0;
        this.callback = trueFalseProvider;
    }

    @Override
    public final boolean matches(String text) {
        // When enabled, empty text matches without the callback being called, and null text throws
        // NullPointerException. Otherwise the Thunk's Boolean result is used with the text
        // ignored, or the StringMatcher receives the text itself.
        switch (this.callbackVersion) {
            case 0: {
                return (this.isEnabled() && text.length() == 0) || ((Boolean) ((Thunk) this.callback).invoke()).booleanValue();
            }

            default: {
                return (this.isEnabled() && text.length() == 0) || ((StringMatcher) this.callback).matches(text);
            }
        }
    }
}
