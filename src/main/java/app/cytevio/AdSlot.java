/*
 * Pairs one ad component with its active and shown flags.
 */
package app.cytevio;

public class AdSlot
{
    public AdComponent component;
    public boolean active, shown;
}
