/*
 * Row of the language table: the long id from Entity plus the language name, which LanguageDao
 * stores in l_c.
 */
package eu.valriza.health.enumbers.db;

public class Language extends Entity
{
	private String name;

	public Language()
	{
		super();
	}
	
	public Language(long id, String name)
	{
		super();
		this.id = id;
		this.name = name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
}
