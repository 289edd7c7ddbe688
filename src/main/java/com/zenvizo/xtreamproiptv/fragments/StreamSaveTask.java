/*
 * Replaces all stored streams of one type, such as movie, series or live, with a downloaded list;
 * ImportFragment.saveStreams runs it on an RxJava io thread.
 */
package com.zenvizo.xtreamproiptv.fragments;

import com.zenvizo.xtreamproiptv.database.ContentRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

final class StreamSaveTask implements Callable<Long> {
    StreamSaveTask(ArrayList list, String type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public final Long call() {
        Collection collection = this.list;
        long inserted;
        if (collection == null || collection.isEmpty()) {
            // Nothing is deleted for a null or empty list; 1 keeps the result non-null so the
            // observer still resumes the next step.
            inserted = 1L;
        } else {
            ContentRepository.ContentRepositoryCompanion companion = ContentRepository.companion;
            companion.getInstance().deleteStreams(this.type);
            inserted = companion.getInstance().insertStreams(this.list, this.type, false);
        }
        return inserted;
    }
    final ArrayList list;
    final String type;
}
