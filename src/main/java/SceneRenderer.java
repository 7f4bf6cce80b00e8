final class SceneRenderer {
    /** Frame counter handed to the loading display. */
    static int frameCount;

    /** Sleeps for millis milliseconds; an interrupt ends the pause early. */
    static final void pause(long millis, boolean flag) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
