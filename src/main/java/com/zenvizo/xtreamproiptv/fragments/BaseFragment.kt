package com.zenvizo.xtreamproiptv.fragments

import androidx.fragment.app.Fragment

/** Base of the app's fragments: each keeps a view cache that it drops with its view. */
abstract class BaseFragment : Fragment() {
    /**
     * Subclasses drop their cached views here so none outlive the fragment's view.
     */
    abstract fun clearViewCache()
}
