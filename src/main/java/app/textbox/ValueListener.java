/*
 * Receives a progress value and an enabled flag.
 */
package app.textbox;

public interface ValueListener {
    void setProgress(float value);

    void setEnabled(boolean enabled);
}
