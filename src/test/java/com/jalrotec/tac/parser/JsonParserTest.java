/*
 * Checks the static parsing rules the start depends on. A nested menu array builds a tree that can
 * be searched by id, and JSON values are kept as text. CSS-like header settings turn into ARGB
 * colours and pixel sizes. Padding shorthand is read the CSS way, and popup settings come back as
 * JSON text that is never null. Missing keys leave the defaults of a new UiSettings.
 */
package com.jalrotec.tac.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrotec.tac.common.entities.AppSettings;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.model.UiSettings;
import com.jalrotec.tac.utils.ColorUtils;

import org.json.JSONObject;
import org.junit.Test;

/** The parser's rules that the start rests on: the menu tree, colours, sizes, paddings, popups. */
public class JsonParserTest {

	@Test
	public void menusNestAndAreFoundById() throws Exception {
		AppSettings settings = JsonParser.parseAppSettings(new JSONObject("{\"appID\":\"7\",\"menu_location_type\":1,"
				+ "\"menu\":[{\"id\":1,\"title\":\"Home\",\"menuTypeId\":1,\"menu\":[{\"id\":11,\"title\":\"News\",\"menuTypeId\":5,"
				+ "\"value\":{\"u\":1}}]},{\"id\":2,\"title\":\"List\",\"menuTypeId\":4,\"display\":\"fullscreen\","
				+ "\"values\":[{\"key\":\"k\"}]}]}"));
		assertEquals("7", settings.getAppID());
		assertEquals(1, settings.getMenu_location_type());
		// Id 11 sits one level down, under menu 1, so findMenuWithID searches submenus too. An
		// object value is kept as its JSON text.
		Menu news = settings.findMenuWithID(11);
		assertEquals("News", news.title);
		assertEquals("{\"u\":1}", news.value);
		// A menu without its own "menu" array gets a null submenu list, not an empty one.
		assertNull(news.subMenuList);
		Menu list = settings.findMenuWithID(2);
		assertTrue(list.isFullScreen);
		assertEquals("{\"key\":\"k\"}", list.valueList.get(0));
		// "display":"fullscreen" sets isFullScreen. Each element of "values" is kept as text, and
		// a missing tab_show reads as "0".
		assertEquals("0", list.tab_show);
		assertTrue(JsonParser.parseAppSettings(new JSONObject("{}")).getMenuArrayList().isEmpty());
	}

	@Test
	public void coloursSizesAndMissingKeys() throws Exception {
		UiSettings ui = JsonParser.parseUiSettings(new JSONObject("{\"rememberLastOpened\":\"true\","
				+ "\"headerCss\":{\"backgroundColor\":\"rgba(255,0,0,0.5)\",\"height\":\"80px\",\"borderBottom\":\"3px solid #00FF00\"}}"));
		assertEquals("true", ui.isRememberLastOpened());
		// The alpha is scaled and rounded: 0.5 × 255 = 127.5, which becomes 0x80, giving
		// 0x80FF0000.
		assertEquals(0x80FF0000, ui.getHeader_color());
		assertEquals(80, ui.getHeader_height());
		// "3px solid #00FF00" is split into a width of 3 and an opaque colour of 0xFF00FF00.
		assertEquals(3, ui.getHeader_borderBottom_height());
		assertEquals(0xFF00FF00, ui.getHeader_borderBottom_color());
		UiSettings defaults = new UiSettings();
		UiSettings empty = JsonParser.parseUiSettings(new JSONObject("{}"));
		// An empty object leaves sizes at a new UiSettings' values, and icon-only stays false.
		assertEquals(defaults.getTabMenu_height(), empty.getTabMenu_height());
		assertFalse(empty.isTabMenu_icon_only());
		assertEquals(0xFF112233, ColorUtils.getARGBColorFromRGBA("#112233"));
		// A six-digit hex colour becomes opaque. Text that cannot be read falls back to
		// DEFAULT_COLOR rather than throwing.
		assertEquals(ColorUtils.DEFAULT_COLOR, ColorUtils.getARGBColorFromRGBA("not a colour"));
	}

	@Test
	public void paddingShorthandSides() {
		// Sides are indexed top 0, right 1, bottom 2, left 3. With four values, side 3 is 4.
		assertEquals(4, JsonParser.getPadding("1px 2px 3px 4px", 3));
		// With two values, left repeats right, so "1px 2px" gives 2 for side 3. With three, "1px
		// 2px 3px" gives top 1 and left 2.
		assertEquals(2, JsonParser.getPadding("1px 2px", 3));
		assertEquals(1, JsonParser.getPadding("1px 2px 3px", 0));
		assertEquals(2, JsonParser.getPadding("1px 2px 3px", 3));
		assertEquals(5, JsonParser.getPadding("5px", 2));
		// One value applies to every side, and null gives 0.
		assertEquals(0, JsonParser.getPadding(null, 0));
	}

	@Test
	public void popupsAreKeptAsTextAndNeverNull() throws Exception {
		String popups = JsonParser.parsePopupSettings(new JSONObject("{\"popups\":{\"rate_popup\":{\"isShow\":true}}}"));
		assertTrue(new JSONObject(popups).getJSONObject("rate_popup").getBoolean("isShow"));
		// With no "popups" key the result is the text "{}", not null.
		assertEquals("{}", JsonParser.parsePopupSettings(new JSONObject("{}")));
	}
}
