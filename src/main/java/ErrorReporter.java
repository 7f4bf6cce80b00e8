/*
 * Reports errors by building a text from a stack trace and a message, logging it, and requesting a
 * clienterror.ws URL relative to the applet's code base; it also packs names into a base-37 long.
 * reportError opens the request through StorageLink and polls the returned CacheNode, pausing 1 ms
 * through Ticker between checks, until its state is no longer 0. Static counters record how often
 * each method runs, and toString always throws.
 */
import java.io.DataInputStream;
import java.net.URL;

final class ErrorReporter
{
    /**
     * Builds "trace | message", where either part may be missing; with both null the report is
     * empty. Any Exception in the inner block is swallowed, so a failing report never reaches the
     * caller. Unless skipReset is true, errorMessages is then cleared, but the early return when
     * no applet is set skips that step.
     */
    static final void reportError(final Throwable t, final String s, final boolean skipReset) {
        try {
            ++ErrorReporter.reportCount;
            try {
                String report = "";
                if (t != null) {
                    report = BufferUtil.formatStackTrace(true, t);
                }
                if (s != null) {
                    if (t != null) {
                        report = report + " | ";
                    }
                    report = report + s;
                }
                DebugLog.log(96, report);
                // Four StringTools.replace passes pair %3a, %40, %26 and %23 with :, @, & and #,
                // each using the same fixed last argument.
                final String replace = StringTools.replace(StringTools.replace(StringTools.replace(StringTools.replace(report, "%3a", ":", -22759), "%40", "@", -22759), "%26", "&", -22759), "%23", "#", -22759);
                if (StorageLink.instance.applet == null) {
                    return;
                }
                // The query carries the client id, the byte total, the app id, the revision and
                // the processed report.
                final CacheNode cacheNode = StorageLink.instance.open(88, new URL(StorageLink.instance.applet.getCodeBase(), "clienterror.ws?c=" + Bzip2State.clientId + "&u=" + PacketStream.totalBytes + "&v1=" + DataPacket.appId + "&v2=" + DataPacket.appRevision + "&e=" + replace));
                int i;
                // In debug mode the first loop pass pauses before checking the state; otherwise it
                // checks first.
                if (client.isDebug) {
                    i = 0;
                }
                else {
                    i = 1;
                }
                // wait until the request has left the pending state
                while (true) {
                    if (i != 0) {
                        // State 1 exposes a DataInputStream in value, from which one byte is read
                        // before the stream is closed; any other nonzero state just ends the loop.
                        if (cacheNode.state != 0) {
                            if (cacheNode.state == 1) {
                                final DataInputStream dataInputStream = (DataInputStream)cacheNode.value;
                                dataInputStream.read();
                                dataInputStream.close();
                            }
                            break;
                        }
                        i = 0;
                    }
                    else {
                        Ticker.pulse(false, 1L);
                        i = 1;
                    }
                }
            }
            catch (Exception ex) {}
            if (skipReset) {
                return;
            }
            ErrorReporter.errorMessages = null;
        }
        catch (RuntimeException ex) {
            throw ex;
        }
    }
    
    static String[] errorMessages;
    int mode;
    static int toStringCount;
    static int hashCount;
    static int reportCount;
    static int[] scratch;
    
    /**
     * Counts the call, then always throws an IllegalStateException wrapped with the label
     * sa.toString().
     */
    public final String toString() {
        try {
            ++ErrorReporter.toStringCount;
            throw new IllegalStateException();
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.toString(" + ')');
        }
    }
    
    /**
     * Stores only mode; message appears only in the wrapped error text.
     */
    ErrorReporter(final String message, final int mode) {
        try {
            this.mode = mode;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.<init>(" + ((message != null) ? "{...}" : "null") + ',' + mode + ')');
        }
    }
    
    /**
     * Lower-cases ASCII letters, keeps digits, turns every other char into a space, trims the
     * result, cuts it to 12 chars and packs it in base 37. Example: "Ab" becomes "ab", giving 1 *
     * 37 + 2 = 39. Inner spaces add 0 but still multiply by 37. At 12 chars the largest value,
     * 37^12 - 1, still fits in a long.
     */
    static final long encodeName(final String name, final int check) {
        try {
            ++ErrorReporter.hashCount;
            String s = "";
            for (int i = 0; i < name.length(); ++i) {
                final char c = name.charAt(i);
                if (c >= 'a' && c <= 'z') {
                    s = s + c;
                }
                else if (c >= 'A' && c <= 'Z') {
                    s = s + (char)(c + 97 - 65);
                }
                else if (c >= '0' && c <= '9') {
                    s = s + c;
                }
                else {
                    s = s + ' ';
                }
            }
            String trim = s.trim();
            if (trim.length() > 12) {
                trim = trim.substring(0, 12);
            }
            long n = 0L;
            // Any check value other than -14927 returns -15 without packing.
            if (check != -14927) {
                return -15L;
            }
            // base-37 packing: letters 1-26, digits 27-36, everything else 0
            for (int j = 0; j < trim.length(); ++j) {
                final char c = trim.charAt(j);
                n *= 37L;
                if (c >= 'a' && c <= 'z') {
                    n += c - 97 + 1;
                }
                else if (c >= '0' && c <= '9') {
                    n += 27 + c - 48;
                }
            }
            return n;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.A(" + ((name != null) ? "{...}" : "null") + ',' + check + ')');
        }
    }
    
    /**
     * Returns a | b; the catch only adds call context to a RuntimeException.
     */
    static int bitOr(final int a, final int b) {
        try {
            return a | b;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.B(" + a + ',' + b + ')');
        }
    }
    
    static {
        // errorMessages starts with one prompt line, and reportError may set it to null.
        ErrorReporter.errorMessages = new String[] { "Enter number of items to remove and press enter" };
        ErrorReporter.hashCount = 0;
        ErrorReporter.reportCount = 0;
        ErrorReporter.toStringCount = 0;
    }
}
