import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * Stand-in for the browser page that holds the applet: its document base and code base are the
 * content server's URL, it has no parameters and no applet context, and it is always active.
 */
public final class BrowserPage implements AppletStub {
    private final URL base;

    public BrowserPage(URL base) {
        this.base = base;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
