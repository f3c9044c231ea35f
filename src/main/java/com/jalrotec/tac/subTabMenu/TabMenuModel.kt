/*
 * Pairs a tab title with its fragment for TabAdapter.
 */
package com.jalrotec.tac.subTabMenu

import androidx.fragment.app.Fragment

class TabMenuModel(var fragment: Fragment?, var title: String)
