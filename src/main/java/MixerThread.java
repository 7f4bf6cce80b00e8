/** The sound thread that ResourceQueue.close detaches from. */
final class MixerThread {
    static ClientThread soundThread;
}
