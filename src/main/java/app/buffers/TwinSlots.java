/*
 * Holds two Slot instances that the constructor creates, and each getter returns that same object
 * on every call.
 */
package app.buffers;

public final class TwinSlots {
    private Slot firstSlot;
    private Slot secondSlot;

    public TwinSlots() {
        super();
        this.firstSlot = new Slot();
        this.secondSlot = new Slot();
    }

    public final Slot getSecondSlot() {
        return this.secondSlot;
    }

    public final Slot getFirstSlot() {
        return this.firstSlot;
    }

    public final class Slot { }
}
