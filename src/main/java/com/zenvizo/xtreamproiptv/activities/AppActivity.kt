package com.zenvizo.xtreamproiptv.activities

import android.app.Application
import android.content.Context
import com.zenvizo.xtreamproiptv.database.AppPreferences
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.database.EpgDatabase

/** The application: sets up the stores and hands out the application context. */
class AppActivity : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first, so getContext() already returns it while the stores below are set up.
        appContext = this
        AppPreferences.instance.init(this)
        AppSettings.init(this)
        // The guide's shared helper is opened again with this application's context (a new app under test).
        EpgDatabase.setInstance(null)
    }

    companion object {
        /**
         * lateinit: getContext() throws if it is called before onCreate has run.
         */
        private lateinit var appContext: Context
        fun getContext(): Context = appContext
    }
}
