/*
 * Feeds a pager the fragments and titles from a TabMenuModel list. getItem throws if an entry's
 * fragment is null.
 */
package com.jalrotec.tac.subTabMenu

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabAdapter(fm: FragmentManager, var listTabMenu: List<TabMenuModel>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return listTabMenu[position].fragment!!
    }

    override fun getPageTitle(position: Int): CharSequence {
        return listTabMenu[position].title
    }

    override fun getCount(): Int {
        return listTabMenu.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // On notifyDataSetChanged, PlaceHolderFragment pages are dropped and requested again. All
        // other pages stay where they are.
        return if (`object` is PlaceHolderFragment) POSITION_NONE else POSITION_UNCHANGED
    }
}
