// Stand-in for Forge's Event: base of all bus events, with cancellation for cancelable ones.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** True for event classes Forge marks cancelable; such classes override this. */
    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event: " + getClass().getName());
        canceled = cancel;
    }
}
