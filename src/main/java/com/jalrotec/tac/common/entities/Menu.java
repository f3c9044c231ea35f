/*
 * Holds one node of the menu tree as a plain data object whose public fields are read and written
 * directly. subMenuList holds the child nodes, and AppSettings searches them only for container
 * values of menuTypeId. menu_css starts as a new instance, while the other object fields start
 * null.
 */
package com.jalrotec.tac.common.entities;

import com.jalrotec.tac.buttonMenu.ButtonMenuCSS;
import com.jalrotec.tac.imageMenu.SelectedArea;
import com.jalrotec.tac.model.SubTabMenuCSS;
import com.jalrotec.tac.subTabMenu.TabMenuTopImageModel;

import java.util.ArrayList;
import java.util.List;

public class Menu {

	public int id;
	public String contentUrl;
	public String background;
	public ArrayList<TabMenuTopImageModel> tabMenuTopImagesList;
	public String css;
	public String image;
	public String tab_show;

	public Menu_CSS menu_css = new Menu_CSS();
	public ArrayList<Menu> subMenuList;
	public String title;
	public String type;

	public List<SelectedArea> selectedAreaList;

	public ArrayList<String> valueList;
	public String value;

	public int menuTypeId;

	public boolean isFullScreen = false;
	public KenburnSettings kbSettings;

	public String menu_icon;

	public String menu_image;

	public boolean first_view = false;

	public ButtonMenuCSS buttonMenuCSS;
	public SubTabMenuCSS subTabMenuCSS;

	public boolean pdf_share = false;

	public ArrayList<ContentItem> contentList;

}
