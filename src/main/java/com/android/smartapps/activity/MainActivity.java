package com.android.smartapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.smartapps.utility.Constants;
import com.smartapps.quranurduaudio.R;

public class MainActivity extends AppCompatActivity {

    // Static, like the player's state: SurahPlayingFragment reads it when it builds its view and
    // on every "ListClick".
    private static int selectedIndex = 0;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView surahList = findViewById(R.id.surahList);
        surahList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Constants.surahTitles));
        surahList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("ListClick"));
            }
        });
    }

    /**
     * The player asks for its permissions through this activity, so their results arrive here and
     * are handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getSupportFragmentManager().findFragmentById(R.id.playerFragment)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
