/*
 * Lists saved translations from TranslationDatabase, filters them from a search box, and deletes
 * one after the user confirms a tap on it. loadRecords reads every record, closes the database
 * again, and shows either the list or the no-record view, building a new adapter on each load.
 * Banner and interstitial ads follow the activity lifecycle through AdHelper.
 */
package com.evvavia;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.fsapps.speakvoice.translator.plusdictation.R;
import com.evvavia.model.DbModel;

import java.util.ArrayList;
import java.util.Locale;

import adapters.RecordsAdapter;

import app.db.TranslationDatabase;

import app.util.AdHelper;
import app.util.AppUtils;

public class RecordsActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * A raw list of DbModel entries from the last load; the positions of tapped items index into
     * it.
     */
    private ArrayList records;
    private TranslationDatabase database;
    private RecordsAdapter adapter;

    @Override
    public void onBackPressed() {
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppUtils.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.ot_trans_saved);
        AdHelper.init(this);

        AdHelper.loadBanner(this, findViewById(R.id.otr_adView));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Translated");
        }
        listView = findViewById(R.id.SearchResultsList);
        database = new TranslationDatabase(this);
        // The database is also reopened around each read and each delete, and closed after them.
        database.openWritableDatabase();

        loadRecords();
        setupDeleteOnClick();
    }

    private void setupDeleteOnClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, final int position, long l) {

                new AlertDialog.Builder(RecordsActivity.this).setMessage("Are you sure you want to delete?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        database.openWritableDatabase();
                        // The id is passed as a string; a result above 0 counts as success for the
                        // toast.
                        long r = database.deleteTranslation("" + ((DbModel) records.get(position)).getId());
                        database.close();
                        AppUtils.showToast(RecordsActivity.this, (r > 0) ? "Record Deleted.!" : "Failed to Delete.!");
                        // Reloading creates a new adapter from the full result, which replaces the
                        // old one, so the list reflects the deletion.
                        loadRecords();
                        AdHelper.showInterstitial(RecordsActivity.this);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Does nothing before the first non-empty load, while adapter is still null.
     */
    private void filterRecords(String newText) {
        if (adapter != null) {
            adapter.filter(newText);
        }
    }

    private void loadRecords() {
        database.openWritableDatabase();
        records = database.getAllTranslations();
        database.close();
        // A null or empty result shows noRecordFound and keeps any earlier adapter on the hidden
        // list.
        if (records != null && records.size() > 0) {
            showOnlyView(listView);
            adapter = new RecordsAdapter(this, records);
            listView.setAdapter(adapter);
        } else {
            showOnlyView(findViewById(R.id.noRecordFound));
        }
    }

    /**
     * Hides both the list and the empty view, then shows the one passed in.
     */
    private void showOnlyView(View view) {
        listView.setVisibility(View.GONE);
        findViewById(R.id.noRecordFound).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ot_search_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_rec).getActionView();
        // Without a SearchManager no query listener is set, so typing filters nothing.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String str) {
                    // Queries are lowercased in the default locale before filtering; returning
                    // false leaves the SearchView to its default handling.
                    String lowerCase = !str.isEmpty() ? str.toLowerCase(Locale.getDefault()) : "";
                    filterRecords(lowerCase);
                    return false;
                }

                public boolean onQueryTextSubmit(String str) {
                    return false;
                }
            });
        }
        return true;
    }

    
    
    
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up closes the screen directly, without the interstitial that back shows.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * Ads are destroyed before the activity is destroyed, paused before it pauses, and resumed
     * after it resumes.
     */
    protected void onDestroy() {
        AdHelper.destroyAds();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AdHelper.pauseAds();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.resumeAds();
    }
}
