/*
 * Marker interface: a DivViewCreator with nothing added.
 */
package inject;

import di.DivViewCreator;

public interface BaseFactory extends DivViewCreator {}
