/*
 * Adapts a WorkOwner to Runnable; run calls the static WorkOwner.runWork with the stored owner.
 */
package unnamed;

public final class OwnerRunnable implements Runnable {
    public final WorkOwner owner;

    public OwnerRunnable(WorkOwner owner) {
        this.owner = owner;
    }

    public static Runnable create(WorkOwner owner) {
        return new OwnerRunnable(owner);
    }

    public void run() {
        WorkOwner.runWork(this.owner);
    }
}
