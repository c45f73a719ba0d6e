/*
 * Lets the mail package look up every resource of a given name through a supplied class loader,
 * run as a privileged action, and get them back as one URL array.
 */
package javax.mail;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects the URLs of all resources with the given name visible to a class loader,
 * or null if there are none.
 */
class ClassLoaderResourcesAction implements PrivilegedAction {
    private final SecuritySupport12 support;
    private final ClassLoader loader;
    private final String name;

    ClassLoaderResourcesAction(SecuritySupport12 support, ClassLoader loader, String name) {
        this.support = support;
        this.loader = loader;
        this.name = name;
    }

    /**
     * Null URLs from the enumeration are skipped. No matches, an IOException or a
     * SecurityException all give null rather than an empty array, so callers must check for null.
     */
    @Override
    public Object run() {
        URL[] urls = null;
        try {
            Vector urlList = new Vector();
            Enumeration resources = this.loader.getResources(this.name);
            if (resources != null) {
                while (resources.hasMoreElements()) {
                    URL url = (URL)resources.nextElement();
                    if (url != null) {
                        urlList.addElement(url);
                    }
                }
            }
            if (urlList.size() > 0) {
                urls = new URL[urlList.size()];
                urlList.copyInto(urls);
            }
        } catch (IOException e) {
        } catch (SecurityException e) {
        }
        return urls;
    }
}
