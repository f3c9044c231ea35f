// Stand-in for the permissions-manager library, which no registry serves: see stubs/README.md.
package net.ralphpina.permissionsmanager;

import android.app.Application;

public class PermissionsManager {

    /** The app asks for no permission through it, so there is nothing to set up. */
    public static void init(Application app) {
    }
}
