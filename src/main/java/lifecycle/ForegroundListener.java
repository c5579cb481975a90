package lifecycle;

/**
 * Receives the edge transitions of the app's started and resumed activity counts.
 */
public interface ForegroundListener {
    void onFirstStarted();
    void onLastStopped();
    void onFirstResumed();
    void onLastPaused();
}
