/*
 * Declares the read lookups the app uses: a language by name, a category by id, category aliases
 * and detail search results.
 */
package eu.valriza.health.enumbers.db;

import java.util.List;

public interface DataAccess
{
	public Language findLanguage(String name);
	public Category findCategory(long categoryId);
	public List<Alias> findCategoryAliases(String[] parameters);
	public List<SearchResult> findDetails(String[] parameters);
}
