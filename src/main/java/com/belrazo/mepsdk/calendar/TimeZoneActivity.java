/*
 * Builds one display name per system time-zone id, in the same order, and shows them as a plain
 * list; a tap answers RESULT_OK with the chosen zone wrapped in a TimeZoneHelper and closes the
 * screen.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.TimeZone;

/**
 * Picks a meet's time zone from the system's list; returns it as "data" (a TimeZoneHelper).
 */
public class TimeZoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] ids = TimeZone.getAvailableIDs();
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = new TimeZoneInfo(ids[i]).getDisplayName();
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // names and ids share their order, so the tapped position picks the matching id; ids
            // is final so the listener can read it.
            setResult(RESULT_OK, new Intent().putExtra("data", new TimeZoneHelper(ids[position])));
            finish();
        });
        setContentView(list);
    }
}
