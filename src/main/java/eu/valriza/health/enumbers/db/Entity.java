/*
 * Base class giving each stored row a long id, set directly by subclasses or through setId.
 */
package eu.valriza.health.enumbers.db;

public class Entity
{
	protected long id;

	public long getId()
    {
        return id;
    }

	public void setId(long id)
    {
        this.id = id;
    }
}
