/*
 * A package-private helper in javax.mail. Both methods pass this object and their arguments to an
 * action, run that action through AccessController.doPrivileged, and cast its Object result to
 * URL[].
 */
package javax.mail;

import java.net.URL;
import java.security.AccessController;

/**
 * Looks up resource URLs through ClassLoaderResourcesAction and SystemResourcesAction, run with
 * this code's privileges. Each returns null when nothing is found.
 */
class SecuritySupport12 {

    URL[] getResources(ClassLoader loader, String name) {
        return (URL[]) AccessController.doPrivileged(new ClassLoaderResourcesAction(this, loader, name));
    }

    URL[] getSystemResources(String name) {
        return (URL[]) AccessController.doPrivileged(new SystemResourcesAction(this, name));
    }
}
