// Stand-in for the other app version's in-house network callback.
package commonlibrary.net;

/**
 * Gets the parsed reply of a request model, on the main thread.
 */
public interface BaseCallback {
    void loadNetData(Object response, int requestCode);
}
