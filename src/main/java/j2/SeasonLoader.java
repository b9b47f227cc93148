/*
 * Asks RemoteClient for the currentSeason database and, when the answer parses into at least one
 * race, replaces that year's stored rows and tells the listener the data changed; a parse failure,
 * an empty answer or a request error only hides the progress bar.
 */
package j2;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.calendar.SeasonInfo;
import app.license.KeyFactory;
import app.license.RemoteClient;
import app.races.SeasonDatabase;
import com.rennenia.f1calendar.activities.MainActivity;

/**
 * Fetches the current season from the season service and stores it in place of that year's rows.
 * The content is a JSON array of races named like the table's columns.
 */
public class SeasonLoader implements RemoteClient.ResultListener {
    private final Context context;
    private final SeasonLoadListener listener;

    public SeasonLoader(Context context, SeasonLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        // Always asks for MainActivity.currentSeason, whatever year the calling screen shows.
        new RemoteClient(context, this, KeyFactory.create(context)).requestDatabase(MainActivity.currentSeason);
    }

    @Override
    public void onContent(int year, String content, RemoteClient.RequestType type) {
        ArrayList<SeasonInfo> seasons = new ArrayList<>();
        try {
            JSONArray races = new JSONArray(content);
            for (int i = 0; i < races.length(); i++) {
                JSONObject race = races.getJSONObject(i);
                // A race missing date_time, grand_prix or city throws, and the whole answer is
                // dropped; only status may be absent, and it then reads 0.
                seasons.add(new SeasonInfo(race.getString("date_time"), race.getString("grand_prix"),
                        race.getString("city"), race.optInt("status")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            seasons.clear();
        }
        if (seasons.isEmpty()) {
            listener.hideProgressBar();
            return;
        }
        SeasonDatabase database = new SeasonDatabase(context);
        // Deleting before inserting keeps the new rows out of the deletion.
        database.deleteYear(year);
        database.insertSeasons(seasons);
        listener.onDataChanged(0);
    }

    @Override
    public void onError(int code) {
        // Every error code ends the same way and leaves the stored races untouched.
        listener.hideProgressBar();
    }

    public interface SeasonLoadListener {
        void onDataChanged(int cellHeight);

        void hideProgressBar();
    }
}
