/*
 * Stores the texts of past search queries so the search framework can offer them as suggestions.
 */
package cn.fendelia.mobile;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent consultant searches and offers them as search suggestions.
 */
public class QuerySuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "cn.fendelia.mobile.QuerySuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public QuerySuggestionProvider() {
		// AUTHORITY and MODE must match the values given to SearchRecentSuggestions when queries
		// are saved.
		setupSuggestions(AUTHORITY, MODE);
	}
}
