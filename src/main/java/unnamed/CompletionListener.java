/*
 * Callback that receives a finished Task so the receiver can read its outcome.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface CompletionListener<TResult> {
    void onComplete(Task<TResult> task);
}
