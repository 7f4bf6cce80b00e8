/*
 * Checks that JsBridge.callJavascript, given an applet whose stub is a BrowserPage, prints one
 * line naming the called function and the page URL.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

/** A call from the applet into its page's script, through the browser stand-in. */
class BrowserTest {
    @Test
    void theAppletCallsTheFunctionOnItsPage() throws Throwable {
        Applet applet = new Applet();
        applet.setStub(new BrowserPage(new URL("http://127.0.0.1:8080/")));
        // System.out is swapped for a buffer to catch that line, and it is restored in finally
        // even when the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            JsBridge.callJavascript((byte) 100, applet, "loaded");
        } finally {
            System.setOut(out);
        }
        assertEquals("window.loaded() called by the applet of http://127.0.0.1:8080/" + System.lineSeparator(), printed.toString());
    }
}
