/**
 * Declares no fields or methods, so other code can use only its type name.
 */
final class ResourceEntry {
}
