/** The cache index file, opened by ContentChecker.verifyContentCrc. */
final class ResourceCache {
    static CacheFile2 resourceFile;
}
