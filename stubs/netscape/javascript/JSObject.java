package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's Java plug-in, which JDK 17 no longer has: the window object of the
 * page that holds an applet. There is no page or script engine here, so a call is reported on
 * standard output with the page it was made on, and gives no result.
 */
public class JSObject {
    private final Applet applet;

    private JSObject(Applet applet) {
        this.applet = applet;
    }

    public static JSObject getWindow(Applet applet) {
        return new JSObject(applet);
    }

    public Object call(String function, Object[] args) {
        System.out.println("window." + function + "() called by the applet of " + applet.getDocumentBase());
        return null;
    }
}
