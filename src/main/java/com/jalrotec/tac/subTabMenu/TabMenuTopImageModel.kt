package com.jalrotec.tac.subTabMenu

/**
 * One header image of a sub-tab menu (type 14) or a button menu (type 16).
 */
class TabMenuTopImageModel(var imageUrl: String?)
