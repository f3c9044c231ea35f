package com.jalrotec.tac.common.entities;

/**
 * Style of the animated (Ken Burns) panels of a type 1 menu, read through its public fields. The
 * defaults let a panel render when the settings leave keys out.
 */
public class KenburnSettings {

	// screen
	public int kbPanelScreenBgColor = 0xFFFFFFFF;
	public int panelPaddingLeft;
	public int panelPaddingTop;
	public int panelPaddingRight;
	public int panelPaddingBottom;

	// animation
	public double kbAnim_ScaleFrom = 0.8;
	/**
	 * A duration such as "1.5s", read with StringUtils.getSecond.
	 */
	public String kbAnim_Duration = "1s";

	// banner
	public int kbBannerRadius;
	public int kbBorderWidth;
	public int kbBorderColor;
	public int panelCellPaddingBottom = 10;
	/**
	 * [width, height].
	 */
	public float[] imageAspectRatio = {16f, 9f};

	// title strip; the two colours stay CSS strings
	public String kbTitleColor = "rgba(255,255,255,1)";
	public String kbTitleBgColor = "rgba(0,0,0,0.5)";
	public String kbTitleFontName;
	public float kbTitleFontSize = 18;
	public String kbTitleAlign = "Center";
	public boolean kbTitleDisable = false;
	public int kbPaddingLeft = 10;
	public int kbPaddingTop = 5;
	public int kbPaddingRight = 10;
	public int kbPaddingBottom = 5;

	// arrow
	public boolean hideArrow = true;
	public int arrowSize = 24;
	public int arrowColor = 0xFFFFFFFF;
	public String arrowStyle;
}
