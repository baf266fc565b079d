package app.levelcache;

/**
 * Objects that can be started by a single call with no arguments.
 */
public interface Startable {
	void start();
}
