package app.geofence2;

/**
 * Implementierung, die nichts tut.
 */
public final class NoOpListener implements Listener {
    /**
     * Does nothing on each tick, for callers that need a Listener.
     */
    @Override
    public void onTick() {}
}
