package app.action;

/**
 * Its receiver scheduling does nothing; the subclass is final, so no further override can add any.
 */
public final class ActionHandler extends SdkBootstrap {
    @Override public final void scheduleReceivers() {
    }
}
