import java.io.DataInputStream;
import java.net.URL;

final class ErrorReporter
{
    static final void reportError(final Throwable t, final String s, final boolean skipReset) {
        try {
            ++ErrorReporter.reportCount;
            try {
                String s2 = "";
                if (t != null) {
                    s2 = BufferUtil.formatStackTrace(true, t);
                }
                if (s != null) {
                    if (t != null) {
                        s2 = String.valueOf(s2) + " | ";
                    }
                    s2 = String.valueOf(s2) + s;
                }
                DebugLog.log(96, s2);
                final String replace = StringTools.replace(StringTools.replace(StringTools.replace(StringTools.replace(s2, "%3a", ":", -22759), "%40", "@", -22759), "%26", "&", -22759), "%23", "#", -22759);
                if (StorageLink.instance.applet == null) {
                    return;
                }
                final CacheNode cacheNode = StorageLink.instance.open(88, new URL(StorageLink.instance.applet.getCodeBase(), "clienterror.ws?c=" + Bzip2State.clientId + "&u=" + PacketStream.totalBytes + "&v1=" + DataPacket.appId + "&v2=" + DataPacket.appRevision + "&e=" + replace));
                int i;
                if (client.isDebug) {
                    i = 0;
                }
                else {
                    i = 1;
                }
                // wait until the request has left the pending state
                while (true) {
                    if (i != 0) {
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
        catch (RuntimeException ex2) {
            throw ex2;
        }
    }
    
    static String[] errorMessages;
    int mode;
    static int toStringCount;
    static int hashCount;
    static int reportCount;
    static int[] scratch;
    
    public final String toString() {
        try {
            ++ErrorReporter.toStringCount;
            throw new IllegalStateException();
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.toString(" + ')');
        }
    }
    
    ErrorReporter(final String message, final int mode) {
        try {
            this.mode = mode;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.<init>(" + ((message != null) ? "{...}" : "null") + ',' + mode + ')');
        }
    }
    
    static final long encodeName(final String name, final int check) {
        try {
            ++ErrorReporter.hashCount;
            String s = "";
            for (int i = 0; i < name.length(); ++i) {
                final char char1 = name.charAt(i);
                if (char1 >= 'a' && char1 <= 'z') {
                    s = String.valueOf(s) + char1;
                }
                else if (char1 >= 'A' && char1 <= 'Z') {
                    s = String.valueOf(s) + (char)(char1 + 97 - 65);
                }
                else if (char1 >= '0' && char1 <= '9') {
                    s = String.valueOf(s) + char1;
                }
                else {
                    s = String.valueOf(s) + ' ';
                }
            }
            String trim = s.trim();
            if (trim.length() > 12) {
                trim = trim.substring(0, 12);
            }
            long n = 0L;
            if (check != -14927) {
                return -15L;
            }
            // base-37 packing: letters 1-26, digits 27-36, everything else 0
            for (int j = 0; j < trim.length(); ++j) {
                final char char2 = trim.charAt(j);
                n *= 37L;
                if (char2 >= 'a' && char2 <= 'z') {
                    n += char2 - 97 + 1;
                }
                else if (char2 >= '0' && char2 <= '9') {
                    n += 27 + char2 - 48;
                }
            }
            return n;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.A(" + ((name != null) ? "{...}" : "null") + ',' + check + ')');
        }
    }
    
    static int bitOr(final int a, final int b) {
        try {
            return a | b;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "sa.B(" + a + ',' + b + ')');
        }
    }
    
    static {
        ErrorReporter.errorMessages = new String[] { "Enter number of items to remove and press enter" };
        ErrorReporter.hashCount = 0;
        ErrorReporter.reportCount = 0;
        ErrorReporter.toStringCount = 0;
    }
}
