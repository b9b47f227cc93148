/*
 * Opens RacesActivity over races written directly into the database and checks the ordering, the
 * filtering by year, the next-race highlight, that the header widths equal the adapter's column
 * widths, and the banner slot with and without the ad-free flag.
 */
package com.rennenia.f1calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.f1.calendar.R;
import com.rennenia.f1calendar.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import g2.RaceListAdapter;
import preferences.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class RacesActivityTest {

    /**
     * The list is filled asynchronously, so the helper returns only once an adapter is set.
     */
    private RacesActivity open(int year) throws InterruptedException {
        RacesActivity activity = Robolectric.buildActivity(RacesActivity.class,
                new Intent().putExtra("year", year)).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void showsTheSeasonInDateOrderWithTheNextRaceMarked() throws Exception {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int year = utc.get(Calendar.YEAR);
        // This race is stored first but falls on the last minute of the year, so date order must
        // place it after the Jan 1 race.
        utc.set(year, Calendar.DECEMBER, 31, 23, 59, 0);
        TestSupport.storeRace(RuntimeEnvironment.getApplication(), utc.getTimeInMillis(), "Abu Dhabi Grand Prix", "Yas Marina");
        utc.set(year, Calendar.JANUARY, 1, 0, 0, 1);
        TestSupport.storeRace(RuntimeEnvironment.getApplication(), utc.getTimeInMillis(), "Bahrain Grand Prix", "Sakhir");
        // 400 days before Jan 1 lies in an earlier year, so this row must not appear among the two
        // shown.
        TestSupport.storeRace(RuntimeEnvironment.getApplication(), utc.getTimeInMillis() - 86400000L * 400, "Old Grand Prix", "Elsewhere");

        RacesActivity activity = open(year);
        ListView list = activity.findViewById(R.id.list_view);
        RaceListAdapter adapter = (RaceListAdapter) list.getAdapter();
        assertEquals("" + year, ((TextView) activity.findViewById(R.id.season)).getText().toString());
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        View next = adapter.getView(1, null, list);
        assertEquals("Bahrain Grand Prix", ((TextView) first.findViewById(R.id.row_grandPrix)).getText().toString());
        assertEquals("Yas Marina", ((TextView) next.findViewById(R.id.row_city)).getText().toString());
        // Jan 1 00:00:01 has already passed, so the December race is the next one and the only
        // tinted row.
        assertEquals(0, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(activity.getColor(R.color.next_race), ((ColorDrawable) next.getBackground()).getColor());

        assertTrue(adapter.grandPrixColumnWidth > adapter.dateColumnWidth);
        // The header must carry the same truncated widths as the rows.
        assertEquals((int) adapter.dateColumnWidth, activity.findViewById(R.id.header_date).getLayoutParams().width);
        assertEquals((int) adapter.hourColumnWidth, activity.findViewById(R.id.header_hour).getLayoutParams().width);
        assertEquals((int) adapter.grandPrixColumnWidth, activity.findViewById(R.id.header_grandPrix).getLayoutParams().width);
    }

    @Test
    public void theAdSlotCollapsesWhenAdFree() throws Exception {
        // A race dated now is enough to give the adapter something to show, so open can return.
        TestSupport.storeRace(RuntimeEnvironment.getApplication(), System.currentTimeMillis(), "Bahrain Grand Prix", "Sakhir");
        int year = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
        View advert = open(year).findViewById(R.id.races_advert_layout);
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // First opening, without the ad-free flag: a 90 dp slot holding one banner, converted with
        // the screen density, for example 180 px at density 2.
        assertEquals(Math.round(90 * density), advert.getLayoutParams().height);
        assertEquals(1, ((ViewGroup) advert).getChildCount());

        // commit writes synchronously, so the second opening already reads the flag.
        PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PreferenceUtils.AD_FREE_KEY, true).commit();
        advert = open(year).findViewById(R.id.races_advert_layout);
        // With the flag on, the slot collapses to height 0 and holds no view.
        assertEquals(0, advert.getLayoutParams().height);
        assertEquals(0, ((ViewGroup) advert).getChildCount());
    }
}
