package com.zenvizo.xtreamproiptv.utils

import java.util.concurrent.Executors

/** Runs blocks one after another on a single background thread. */
object AsyncRunner {
    /**
     * Blocks run in the order they are submitted, and the daemon thread does not keep the process
     * alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "AsyncRunner").apply { isDaemon = true } }

    @JvmStatic fun execute(block: () -> Unit) {
        executor.execute {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
