/*
 * Reports progress as current out of size, errors as an int state with a message, and completion.
 */
package task.callback;

public interface ProgressListener {
    void onProgress(int current, int size);

    void onError(int errorState, String message);

    void onComplete();
}
