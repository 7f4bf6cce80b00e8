/**
 * Declares no fields or methods, so only its type name can be used.
 */
final class Registry {
}
