/*
 * Callbacks for ad events: a click with its URL, lifecycle steps, a reward amount and an error
 * reason.
 */
package app.cytevio;

public interface AdListener {
    void onClick(String url);
    void onShown();
    void onDismissed();
    void onLoaded();
    void onClosed();
    void onReward(String amount);
    void onError(String reason);
}
