/** The content server that verifyContentCrc was given. */
final class ContentConfig {
    static java.net.URL baseUrl;
}
