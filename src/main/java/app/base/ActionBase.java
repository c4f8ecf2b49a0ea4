package app.base;

/**
 * Declares ClientProvider and adds no members of its own.
 */
public final class ActionBase implements ClientProvider {
}
