import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * Bridge for invoking JavaScript functions from Java applets.
 */
final class JsBridge {
    /**
     * Call a JavaScript function in the browser window.
     *
     * @param value    Guard value, only used in a dead division
     * @param applet   The applet whose window context is used for the call
     * @param function The name of the JavaScript function to invoke
     * @return The return value of the JavaScript function
     * @throws Throwable If the call fails
     */
    final static Object callJavascript(byte value, Applet applet, String function) throws Throwable {
        try {
            // The divisor is 0 for any value from -42 to 24, which throws an ArithmeticException;
            // only values outside that range reach the call.
            int guard = -83 / ((-9 - value) / 34);
            return JSObject.getWindow(applet).call(function, null);
        } catch (RuntimeException runtimeexception) {
            // Runtime exceptions are rethrown unchanged, not wrapped.
            throw runtimeexception;
        }
    }

}
