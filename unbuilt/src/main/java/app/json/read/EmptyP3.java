/*
 * Marker type that implements UnitSource and declares no members of its own.
 */
package app.json.read;

import app.template.UnitSource;

public final class EmptyP3 implements UnitSource {
}
