package com.jalrotec.tac.common.entities;

/**
 * Style of a menu's list rows (type 4) and its background (types 4 and 15), read from the menu's
 * css.
 */
public class Menu_CSS {

	public int backgroundColor;
	public int borderBottom_color = 0xFFDDDDDD;
	public int borderBottom_height = 1;
	public int fontColor = 0xFF000000;
	public float fontSize = 16;
	public String fontName;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
}
