package com.jalrotec.tac.subTabMenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

/**
 * Empty page of a sub-tab menu: stands for a menu type that has no page here, and for a rewards
 * page until its settings arrive (TabAdapter then swaps it out).
 */
class PlaceHolderFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context)
    }
}
