/*
 * Test helpers that write a race straight into the database in the service's UTC text form, and
 * that poll a condition while advancing Robolectric's main looper.
 */
package com.rennenia.f1calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.calendar.SeasonInfo;
import app.races.SeasonDatabase;

public class TestSupport {
    /** Stores one race starting at the given time, as the season download does. */
    public static void storeRace(Context context, long time, String grandPrix, String city) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // UTC matches the date_time form documented on SeasonInfo, whatever the test machine's
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        new SeasonDatabase(context).insertSeasons(Collections.singletonList(
                new SeasonInfo(format.format(new Date(time)), grandPrix, city, 0)));
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time and a 20 ms real sleep, about 4 s of wall time
        // for background threads; after that the assertion fails if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
