/*
 * Immutable holder for an article's title, description and permalink. The constructor sets them
 * once and the getters only read them back.
 */
package com.jalrotec.tac.rss;

/**
 * One article of the RSS proxy's answer.
 */
public class RssItem {

	private final String title;
	private final String description;
	/**
	 * The link is stored exactly as given, with no check or rewriting.
	 */
	private final String permalink;

	public RssItem(String title, String description, String permalink) {
		this.title = title;
		this.description = description;
		this.permalink = permalink;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPermalink() {
		return permalink;
	}
}
