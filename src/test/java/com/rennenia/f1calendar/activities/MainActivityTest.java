/*
 * Checks that the start button launches RacesActivity for the static current season.
 */
package com.rennenia.f1calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennenia.f1.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void buttonOpensRacesOfCurrentSeason() {
        // setupActivity runs the full create-to-resume cycle before the click.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.races_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RacesActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison, since the current season is
        // a real year.
        assertEquals(MainActivity.currentSeason, started.getIntExtra("year", -1));
    }
}
