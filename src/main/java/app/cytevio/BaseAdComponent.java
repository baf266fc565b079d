/*
 * Adds nothing to AdComponent; concrete subclasses still implement its four abstract methods.
 */
package app.cytevio;

public abstract class BaseAdComponent extends AdComponent {
}
