final class DebugLog {
    /** Prints one line to standard output. */
    static final void log(int guard, String line) {
        System.out.println(line);
    }
}
