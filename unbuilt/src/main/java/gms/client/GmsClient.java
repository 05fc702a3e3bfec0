/*
 * Contract for a client that connects to and disconnects from a service and registers connection
 * and progress callbacks. It also requests the service for a set of scopes and reports its
 * required features, minimum APK version, start action, endpoint package and whether sign-in is
 * needed.
 */
package gms.client;

import com.google.android.gms.common.Feature;

import java.util.Set;

public interface GmsClient {

	void connect();

	void disconnect(String reason);

	void disconnectSafely();

	boolean isConnected();

	boolean isAvailable();

	void setConnectCallbacks(callbacks.ConnectCallbacks connectCallbacks);

	void setConnectionProgressCallbacks(callbacks.ConnectionProgressCallbacks connectProgressCallbacks);

	void getService(callbacks.ServiceAccessor callback, Set scopes);

	Set getScopes();

	Feature[] getRequiredFeatures();

	int getMinApkVersion();

	String getStartServiceAction();

	String getEndpointPackageName();

	boolean requiresSignIn();
}
