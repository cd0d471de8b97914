package unnamed;

/**
 * Receives the finished task itself, so the listener must inspect its outcome.
 */
public interface CompletionListener<TResult> {
    void onComplete(ResultTask<TResult> task);
}
