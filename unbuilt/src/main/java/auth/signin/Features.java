/*
 * Declares a single Play services Feature and a one-element array holding it.
 */
package auth.signin;

import com.google.android.gms.common.Feature;

public abstract class Features {
    public static final Feature telemetryFeature = new Feature("CLIENT_TELEMETRY");
    public static final Feature[] telemetryFeatures = new Feature[]{telemetryFeature};
}
