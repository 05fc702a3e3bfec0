/*
 * Final PreCreationProfile with no members; PreCreationProfile.EMPTY holds a shared instance.
 */
package layout.precreate;

public final class EmptyPreCreationProfile implements PreCreationProfile {
}
