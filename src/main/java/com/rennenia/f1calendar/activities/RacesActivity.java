/*
 * Shows the race calendar for one season, taken from the "year" extra, and sizes a banner ad slot
 * above it. onCreate reads the year and calls setupViews, which starts RacesLoadTask. The task
 * reads that season's events from SeasonDatabase off the UI thread and sorts them by date. Back on
 * the UI thread it either builds the adapter or, when nothing is stored, starts a SeasonLoader,
 * whose onDataChanged callback runs the task again. The races field is written by the background
 * step and read on the UI thread afterwards. setupAdapter and onResume both find the first race
 * not yet started and pass its index to the adapter, and the header column widths are copied from
 * the adapter whenever it reports a header change.
 */
package com.rennenia.f1calendar.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennenia.f1.calendar.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import preferences.PreferenceUtils;
import g2.RaceListAdapter;
import app.races.SeasonDatabase;
import j2.SeasonLoader;
import app.calendar.CalendarEvent;
import w1.AdBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RacesActivity extends AdBaseActivity implements SeasonLoader.SeasonLoadListener {
    private SeasonLoader seasonLoader;
    private ListView listView;
    private RaceListAdapter raceAdapter;
    private ArrayList<CalendarEvent> races;
    private TextView seasonText;
    private LinearLayout racesHeader;

    private ProgressBar progressBar;
    /**
     * Default until readYearFromIntent overwrites it in onCreate.
     */
    private int year = MainActivity.currentSeason;

   @Override protected boolean shouldShowAds() {
        return true;
   }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        View advert = findViewById(R.id.races_advert_layout);
        if (advert != null) {
            // Mutating the existing params sets the slot height, so the slot collapses to 0 for
            // ad-free users.
            advert.getLayoutParams().height = getAdHeight();
        }
        loadAds();
    }

    private int getAdHeight() {
        if (PreferenceUtils.isAdFree(this)) {
            return 0;
        }
        // 90 dp converted to pixels, e.g. at density 2.0 this gives 180 px; it matches the 90 dp
        // height asked for in getAdSize.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
    }



    private void readYearFromIntent() {
        // Falls back to the current season when the extra is missing.
        this.year = getIntent().getIntExtra("year", MainActivity.currentSeason);
    }

    private void setupViews() {
        this.listView = findViewById(R.id.list_view);
        this.seasonText = findViewById(R.id.season);
        this.racesHeader = findViewById(R.id.races_header);
        this.seasonText.setText("" + this.year);
        this.progressBar = findViewById(R.id.db_progress_bar);

        // The thread-pool executor lets this load run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        new RacesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.year);
    }

    private class RacesLoadTask extends AsyncTask<Integer, Integer, Void> {
        /**
         * Set in doInBackground and read in the UI-thread callbacks to choose between showing the
         * list and fetching the season.
         */
        int loadedCount = 0;

        private RacesLoadTask() {
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            RacesActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Integer... seasons) {
            // seasons[0] is the year passed to executeOnExecutor, and this assignment replaces the
            // whole list each time the task runs.
            RacesActivity.this.races = new SeasonDatabase(RacesActivity.this).getSeasonsByYear(seasons[0]);
            this.loadedCount = RacesActivity.this.races.size();
            if (this.loadedCount > 0) {
                // Sorting ascending by date is what lets setupAdapter and onResume take the first
                // future date as the next race.
                Collections.sort(RacesActivity.this.races, new Comparator<CalendarEvent>() {
                    @Override // java.util.Comparator
                    public int compare(CalendarEvent o1, CalendarEvent o2) {
                        return o1.getDate().compareTo(o2.getDate());
                    }
                });
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            // Hides the spinner only if something was loaded, the same rule as in onPostExecute.
            if (this.loadedCount > 0) {
                RacesActivity.this.progressBar.setVisibility(View.GONE);
            }
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When nothing loaded, the spinner stays visible while SeasonLoader fetches. On that
            // path only hideProgressBar hides it.
            if (this.loadedCount > 0) {
                RacesActivity.this.progressBar.setVisibility(View.GONE);
                RacesActivity.this.setupAdapter();
                return;
            }
            // Nothing stored for this season yet: fetch it, the listener reloads afterwards
            RacesActivity.this.seasonLoader = new SeasonLoader(RacesActivity.this, RacesActivity.this);
            RacesActivity.this.seasonLoader.start();
        }

        @Override // android.os.AsyncTask
        protected void onCancelled() {
            super.onCancelled();
            if (this.loadedCount > 0) {
                RacesActivity.this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void updateHeaderWidths() {
        TextView header_date = findViewById(R.id.header_date);
        TextView header_hour = findViewById(R.id.header_hour);
        TextView header_gp = findViewById(R.id.header_grandPrix);
        TextView header_city = findViewById(R.id.header_city);

        // Widths come from the adapter's measured columns, truncated to whole pixels, and only the
        // date, hour and grand prix headers are given explicit widths.
        header_date.setLayoutParams(new LinearLayout.LayoutParams((int) this.raceAdapter.dateColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        header_hour.setLayoutParams(new LinearLayout.LayoutParams((int) this.raceAdapter.hourColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        header_gp.setLayoutParams(new LinearLayout.LayoutParams((int) this.raceAdapter.grandPrixColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void setupAdapter() {
        // Index of the first race that has not started yet, or -1 if all are over
        int nextRaceIndex = 0;
        // Linear scan of the sorted list: for past, past and future dates it stops at i = 2.
        int i = 0;
        while (true) {
            if (i < this.races.size()) {
                try {
                    // The <= means a race starting at this exact millisecond still counts as next,
                    // and a race with no date throws here, is logged and is skipped.
                    if (System.currentTimeMillis() <= this.races.get(i).getDate().getTime()) {
                        nextRaceIndex = i;
                        break;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                i++;
            } else {
                // Reached when every race is over, none has a date, or the list is empty.
                nextRaceIndex = -1;
                break;
            }
        }
        // Each header change reported by the adapter is applied to the header row through
        // updateHeaderWidths.
        this.raceAdapter = new RaceListAdapter(this, this.races, nextRaceIndex, this.listView, new RaceListAdapter.HeaderChangeListener() {
            @Override // g2.RaceListAdapter.HeaderChangeListener
            public void onHeaderChanged() {
                RacesActivity.this.updateHeaderWidths();
            }
        });
        this.listView.setAdapter(this.raceAdapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag value is passed unchanged to the base class setup before the layout is
        // inflated.
        onCreateWithFlags(savedInstanceState, 16389);
        setContentView(R.layout.activity_races);
        // Must run before setupViews, which shows this.year and starts the load for it.
        readYearFromIntent();
        setupViews();
        loadAds();
    }




    @Override
    protected void onResume() {
        super.onResume();
        // races stays null until the first load finishes, so resuming early skips the
        // recalculation.
        if (this.races != null && this.races.size() > 0) {
            // Same search as in setupAdapter, repeated on resume so the highlighted race moves on
            // if one started while the screen was away; this version also skips null entries.
            int nextRaceIndex = 0;
            int i = 0;
            while (true) {
                if (i < this.races.size()) {
                    if (this.races.get(i) != null) {
                        try {
                            if (System.currentTimeMillis() <= this.races.get(i).getDate().getTime()) {
                                nextRaceIndex = i;
                                break;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    i++;
                } else {
                    nextRaceIndex = -1;
                    break;
                }
            }
            // The adapter can still be missing if the list was filled but onPostExecute has not
            // yet built it.
            if (this.raceAdapter != null) {
                this.raceAdapter.setNextRaceIndex(nextRaceIndex);
                this.raceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDataChanged(int cellHeight) {
        // cellHeight is ignored, and the task rereads the database now that SeasonLoader has
        // stored the season.
        new RacesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.year);
    }


    @Override
    protected com.google.android.gms.ads.AdRequest createAdRequest() {
        return super.createAdRequest();
    }

    @Override
    protected com.google.android.gms.ads.AdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Screen width in dp, e.g. 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);
        // Inline adaptive banner for the full width with a maximum height of 90 dp.
        return com.google.android.gms.ads.AdSize.getInlineAdaptiveBannerAdSize(adWidth, 90);
    }

    @Override
    public void hideProgressBar() {
        // On the path where nothing was stored, this is the only place the spinner is hidden.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void updateAdLayout() {
        View advert = findViewById(R.id.races_advert_layout);
        // For ad-free users the slot height is left as it already is.
        if (advert != null && !PreferenceUtils.isAdFree(this)) {
            advert.getLayoutParams().height = getAdHeight();
        }
        super.updateAdLayout();
    }
}
