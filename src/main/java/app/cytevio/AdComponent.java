/*
 * Abstract base for a timed ad element. Subclasses supply reset, update, isFinished and matches,
 * while this class holds the shared state fields and a millisecond clock set by start and stop.
 */
package app.cytevio;

public abstract class AdComponent
{
    public long startTime = 0;
    public long endTime = 0;
    public String state = "not_set";
    public String value = "NA";
    public String label = "NA";
    public String source = "NA";
    public String url = null;
    public int index = 0;
    public String mode = "NA";

    public abstract void reset();

    public abstract void update(String value);

    public abstract boolean isFinished();

    public abstract boolean matches(String state, String value);

    /**
     * Turns the millisecond span into seconds. For example, start 1000 and end 3500 give 2.5; if
     * neither start nor stop has run, both are 0 and the result is 0.
     */
    public float getElapsedSeconds() {
        return (endTime - startTime) / 1000f;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void stop() {
        endTime = System.currentTimeMillis();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * The float is stored as text, so 2.5f becomes "2.5".
     */
    public void setValue(float value) {
        this.value = "" + value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
