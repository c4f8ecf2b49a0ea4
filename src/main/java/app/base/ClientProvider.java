package app.base;

/**
 * Marker for the client that the component hands to the bootstrap; it declares no members.
 */
public interface ClientProvider {
}
