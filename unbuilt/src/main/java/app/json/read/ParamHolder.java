/*
 * Accepts a ParamSource or an ExportSession, yet stores neither argument.
 */
package app.json.read;

public final class ParamHolder extends BaseDefaults {

    public ParamHolder(ParamSource content) {

    }

    public ParamHolder(ExportSession content) {

    }
}
