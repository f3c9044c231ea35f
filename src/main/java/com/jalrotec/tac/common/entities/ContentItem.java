package com.jalrotec.tac.common.entities;

/**
 * One block of a type 12 content page, in page order. type tells what the block is ("text" with
 * HTML in value, "image" with its address in url, "video" with a YouTube link in url); css is the
 * block's own JSON style text ("" when it has none).
 */
public class ContentItem {

	public String type;
	public String title;
	public String value;
	public String url;
	public String css;
}
