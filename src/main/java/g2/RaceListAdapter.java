/*
 * Binds stored races to list rows and fixes the date, hour and grand prix columns to widths
 * measured once, up front, over all races given; the screen's header reads the public widths back
 * when the posted callback fires, and that callback also scrolls to the highlighted next race.
 */
package g2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.f1.calendar.R;

import java.util.ArrayList;

import app.calendar.CalendarEvent;

/**
 * One row per race: date, hour, grand prix and city. The first three columns are as wide as their
 * widest text, so the screen's header can take the same widths.
 */
public class RaceListAdapter extends ArrayAdapter<CalendarEvent> {
    public float dateColumnWidth;
    public float hourColumnWidth;
    public float grandPrixColumnWidth;
    /**
     * Row index to highlight and scroll to; a negative value means neither happens.
     */
    private int nextRaceIndex;

    public RaceListAdapter(Context context, ArrayList<CalendarEvent> races, int nextRaceIndex, final ListView listView,
                           final HeaderChangeListener listener) {
        super(context, R.layout.race_row, races);
        this.nextRaceIndex = nextRaceIndex;
        // The row's own TextView gives the paint and padding that the texts are measured with.
        TextView probe = LayoutInflater.from(context).inflate(R.layout.race_row, listView, false).findViewById(R.id.row_date);
        // Widths come only from the races passed here and stay 0 for an empty list; every column
        // is measured with the date view's paint and padding.
        for (CalendarEvent race : races) {
            dateColumnWidth = Math.max(dateColumnWidth, measure(probe, race.formatShortDate(context)));
            hourColumnWidth = Math.max(hourColumnWidth, measure(probe, race.formatTime(context)));
            grandPrixColumnWidth = Math.max(grandPrixColumnWidth, measure(probe, race.getTitle()));
        }
        // Posted, so that the listener runs once the caller holds this adapter.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listener.onHeaderChanged();
                // The field is read when the callback runs, so a setNextRaceIndex call made before
                // then still decides the scroll.
                if (RaceListAdapter.this.nextRaceIndex >= 0) {
                    listView.setSelection(RaceListAdapter.this.nextRaceIndex);
                }
            }
        });
    }

    private static float measure(TextView probe, String text) {
        // Ceiling of the text width plus both paddings: a text of 101.3 px with 8 px on each side
        // gives 102 + 16 = 118.
        return (float) Math.ceil(probe.getPaint().measureText(text)) + probe.getPaddingLeft() + probe.getPaddingRight();
    }

    public void setNextRaceIndex(int nextRaceIndex) {
        this.nextRaceIndex = nextRaceIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.race_row, parent, false);
        CalendarEvent race = getItem(position);
        setColumn(row, R.id.row_date, race.formatShortDate(getContext()), dateColumnWidth);
        setColumn(row, R.id.row_hour, race.formatTime(getContext()), hourColumnWidth);
        setColumn(row, R.id.row_grandPrix, race.getTitle(), grandPrixColumnWidth);
        ((TextView) row.findViewById(R.id.row_city)).setText(race.getDescription());
        // Recycled rows keep their old background, so every bind sets it again; 0 is fully
        // transparent.
        row.setBackgroundColor(position == nextRaceIndex ? getContext().getColor(R.color.next_race) : 0);
        return row;
    }

    private void setColumn(View row, int id, String text, float width) {
        TextView column = row.findViewById(id);
        column.setText(text);
        // The float width is truncated to int, so 118.7 becomes 118, the same truncated value the
        // header is expected to carry.
        column.setLayoutParams(new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public interface HeaderChangeListener {
        void onHeaderChanged();
    }
}
