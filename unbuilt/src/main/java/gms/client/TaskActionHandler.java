/*
 * Marker interface that adds nothing to internal.BaseTaskActionHandler.
 */
package gms.client;

public interface TaskActionHandler extends internal.BaseTaskActionHandler {

}
