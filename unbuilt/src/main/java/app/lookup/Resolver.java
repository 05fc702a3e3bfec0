/*
 * Finds TemplateParser objects by id, or resolves a uri with keyword arguments into one.
 */
package app.lookup;

import app.template.TemplateParser;

import org.json.JSONObject;

public interface Resolver {
  TemplateParser resolve(String uri, final JSONObject kwargs);

  TemplateParser get(String id);
}
