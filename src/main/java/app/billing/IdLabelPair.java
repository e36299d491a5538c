/*
 * Holds an id and a label; index is not set by the constructor and starts at 0.
 */
package app.billing;

public class IdLabelPair
{
    public Long id;
    public String label;
    public int index;

    public IdLabelPair (Long id, String label)
    {
        this.id = id;
        this.label = label;
    }
}
