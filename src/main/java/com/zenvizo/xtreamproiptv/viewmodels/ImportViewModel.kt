/*
 * Rebuilds the stored EPG on a background task by clearing the repository's EPG rows, parsing a
 * fresh list with EpgParser, inserting it and setting the imported flag in AppSettings. Callers
 * see the result only through the two LiveData fields posted at the end.
 */
package com.zenvizo.xtreamproiptv.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.repository.LiveRepository
import com.zenvizo.xtreamproiptv.utils.AsyncRunner
import com.zenvizo.xtreamproiptv.utils.epg.EpgParser

class ImportViewModel(
    private val repository: LiveRepository
) : ViewModel() {

    val loadingLiveData = MutableLiveData<Boolean>()
    val completedLiveData = MutableLiveData<Boolean>()

    fun handleEPG() {
        AsyncRunner.execute {
            // Old rows are deleted before parsing, so if parsing throws, the rest of the block is
            // skipped, nothing is posted and the table stays empty.
            repository.deleteAllEpg()
            val parser = EpgParser()
            parser.parse()
            val epgList = parser.getEpgList()
            repository.insertEpg(epgList)
            AppSettings.setEpgImported(true)
            // Completion is posted once the data is stored.
            completedLiveData.postValue(true)
            loadingLiveData.postValue(true)
        }
    }


}
