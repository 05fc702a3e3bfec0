/*
 * Turns a JSON object into a UnitSource, given a ParserHolder for context.
 */
package app.template;

import org.json.JSONObject;

public interface TemplateParser {
    UnitSource parse(ParserHolder container, JSONObject json);
}
