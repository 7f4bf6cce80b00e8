/** Application id and revision sent with every error report. */
final class DataPacket {
    static int appId;
    static int appRevision;
}
