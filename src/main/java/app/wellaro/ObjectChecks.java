/*
 * Static check that throws ClassCastException when the given object is not null.
 */
package app.wellaro;

public abstract class ObjectChecks {

    public static void requireNull(Object o) {
        if(o != null) {
            throw new ClassCastException();
        }

    }
}
