// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest (no registry serves a
// version built on the support library): the callback a rationale dialog drives.
package permissions.dispatcher;

public interface PermissionRequest {

    /**
     * Goes on with the permission request.
     */
    void proceed();

    /**
     * Gives the request up.
     */
    void cancel();
}
