/*
 * Hands each requested ViewModel the same LiveRepository it was built with. Any class the two
 * branches do not match throws IllegalArgumentException.
 */
package com.zenvizo.xtreamproiptv.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenvizo.xtreamproiptv.repository.LiveRepository
import com.zenvizo.xtreamproiptv.viewmodels.ImportViewModel
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel

/** Builds StreamCatViewModel and ImportViewModel over one LiveRepository. */
class LiveViewModelFactory(private val repository: LiveRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // isAssignableFrom matches the requested class or any supertype of it, so
        // create(ViewModel::class.java) takes this first branch and returns a StreamCatViewModel.
        modelClass.isAssignableFrom(StreamCatViewModel::class.java) -> StreamCatViewModel(repository) as T
        modelClass.isAssignableFrom(ImportViewModel::class.java) -> ImportViewModel(repository) as T
        else -> throw IllegalArgumentException("Unknown ViewModel " + modelClass.name)
    }
}
