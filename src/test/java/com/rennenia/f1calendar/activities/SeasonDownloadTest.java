/*
 * Exercises the download path end to end against the stub season service: a served year fills the
 * database and the list, an unserved year only hides the spinner, and RemoteClient passes version
 * answers and error codes to its listener.
 */
package com.rennenia.f1calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.rennenia.f1.calendar.R;
import com.rennenia.f1calendar.TestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.calendar.CalendarEvent;
import app.license.RemoteClient;
import app.races.SeasonDatabase;

/**
 * Runs against stubs/service.py: the one that service.url points at, or one started here.
 */
@RunWith(RobolectricTestRunner.class)
public class SeasonDownloadTest {
    private static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        // A preset service.url takes precedence; only without it is a stub process started and
        // later torn down here.
        if (System.getProperty("service.url") == null) {
            service = new ProcessBuilder("python3", "stubs/service.py", "0").start();
            // The first line the stub prints is read as its port.
            String port = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
            System.setProperty("service.url", "http://127.0.0.1:" + port + "/");
        }
    }

    @AfterClass
    public static void stopService() {
        if (service != null) {
            service.destroy();
            // Cleared only when this class set it, so a preset value survives.
            System.clearProperty("service.url");
        }
    }

    @Test
    public void racesOfAnEmptySeasonArriveFromTheService() throws Exception {
        // Set before the click so the intent carries 2026, and SeasonLoader, which also reads this
        // field, asks for the same year.
        MainActivity.currentSeason = 2026;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.races_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        RacesActivity races = Robolectric.buildActivity(RacesActivity.class, intent).setup().get();
        ListView list = races.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);

        // The stub serves four races for 2026; the database and the adapter must agree, and the
        // first row is the Australian race.
        assertEquals(4, new SeasonDatabase(races).getSeasonsByYear(2026).size());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Australian Grand Prix", ((CalendarEvent) list.getAdapter().getItem(0)).getTitle());
        assertEquals(View.GONE, races.findViewById(R.id.db_progress_bar).getVisibility());
    }

    @Test
    public void aSeasonTheServiceLacksHidesTheSpinner() throws Exception {
        // 2031 is a year the stub does not serve; once the spinner is gone, nothing at all may be
        // stored.
        MainActivity.currentSeason = 2031;
        RacesActivity races = Robolectric.buildActivity(RacesActivity.class,
                new Intent().putExtra("year", 2031)).setup().get();
        View spinner = races.findViewById(R.id.db_progress_bar);
        TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertTrue(new SeasonDatabase(races).getSeasonsByYear(-1).isEmpty());
    }

    @Test
    public void remoteClientHandsOnVersionAndResultCodes() throws Exception {
        List<String> answers = new ArrayList<>();
        RemoteClient.ResultListener listener = new RemoteClient.ResultListener() {
            @Override
            public void onError(int code) {
                answers.add("error " + code);
            }

            @Override
            public void onContent(int year, String content, RemoteClient.RequestType type) {
                answers.add(type + " " + year + " " + content);
            }
        };
        RemoteClient client = new RemoteClient(RuntimeEnvironment.getApplication(), listener, () -> "key");
        client.requestVersion(2025);
        TestSupport.waitFor(() -> answers.size() == 1);
        // Waiting before the next request keeps the two answers in request order.
        client.requestVersion(1999);
        TestSupport.waitFor(() -> answers.size() == 2);
        // 2025 comes back as a VERSION answer with content 4, while 1999 reaches onError with code
        // 404.
        assertEquals(List.of("VERSION 2025 4", "error 404"), answers);
    }
}
