package com.jalrotec.tac.contact;

/**
 * Style of the type 11 contact form, read from the menu's css. Sizes are pixels (font sizes sp),
 * colours ARGB ints.
 */
public class ContactCss {

	public int leftPadding;
	public int topPadding;
	public int rightPadding;
	public int bottomPadding;
	public int spaceBetweenFormElements;

	public int headerFontColor;
	public float headerFontSize;
	public String headerFontStyle;

	public int labelFontColor;
	public float labelFontSize;
	public String labelFontStyle;

	public int inputBackgroundColor;
	public int inputFontColor;
	public String inputFontStyle;

	public int buttonColor;
	public int buttonFontColor;
	public float buttonFontSize;
	public String buttonFontStyle;
}
