package unnamed;

/**
 * Has a piece of work that an OwnerRunnable runs for it.
 */
public interface WorkOwner {
    void doWork();

    static void runWork(WorkOwner owner) {
        owner.doWork();
    }
}
