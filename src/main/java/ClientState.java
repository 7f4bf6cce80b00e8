/** The canvas that verifyContentCrc was given. */
final class ClientState {
    static ContentChecker canvas;
}
