/*
 * Marker interface with no methods; EMPTY is its shared, member-less implementation.
 */
package layout.precreate;

public interface PreCreationProfile {
    EmptyPreCreationProfile EMPTY = new EmptyPreCreationProfile();
}
