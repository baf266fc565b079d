/*
 * Contract for an object that can be started and can report an integer count.
 */
package app.wellaro;

public interface Worker {
    public void start();
    public int count();
}
