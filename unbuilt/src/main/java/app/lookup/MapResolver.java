/*
 * A Resolver backed by a map from id to TemplateParser: get looks up the id and casts the value,
 * and resolve delegates to FormatUtils.resolve with this resolver.
 */
package app.lookup;

import app.help.FormatUtils;

import app.template.TemplateParser;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

public final class MapResolver implements Resolver {
  final Map entries;

  MapResolver(ArrayMap entries) {
    this.entries = entries;
  }

  @Override
  public TemplateParser resolve(String uri, final JSONObject kwargs) {
    return FormatUtils.resolve(this, uri, kwargs);
  }

  @Override
  public TemplateParser get(String id) {
    return (TemplateParser)entries.get(id);
  }
}
