/*
 * Marker interface that adds nothing to internal.BaseBindingCallback.
 */
package gms.client;

public interface BindingCallback extends internal.BaseBindingCallback {

}
