package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvizo.xtreamproiptv.fragments.ImportFragment;

/**
 * Hosts the import: the "type" extra refreshes one section; without it (after login) everything
 * is imported. The fragment opens the dashboard when it is done.
 */
public class ImportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on the first create; after a recreate the fragment manager restores the
        // existing one, so none is added twice. A null type imports everything.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ImportFragment.Companion.newInstance(getIntent().getStringExtra("type")))
                    .commit();
        }
    }
}
