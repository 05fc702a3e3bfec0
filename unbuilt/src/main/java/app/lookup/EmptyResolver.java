/*
 * A Resolver with no entries: get always returns null and resolve passes itself to
 * FormatUtils.resolve, while wrap builds a MapResolver over a given map.
 */
package app.lookup;

import app.help.FormatUtils;

import app.template.TemplateParser;

import androidx.collection.ArrayMap;

import org.json.JSONObject;

public final class EmptyResolver implements Resolver {

  /**
   * Each call creates a new instance.
   */
  public static EmptyResolver getInstance() {
    return new EmptyResolver();
  }

  public static MapResolver wrap(ArrayMap entries) {
    return new MapResolver(entries);
  }

  @Override
  public TemplateParser resolve(String uri, final JSONObject kwargs) {
    return FormatUtils.resolve(this, uri, kwargs);
  }

  @Override
  public TemplateParser get(String id) {
    return null;
  }
}
