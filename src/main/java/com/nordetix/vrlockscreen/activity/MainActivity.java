/*
 * Builds the home list from a JSON catalog in assets and opens the chosen source. onCreate starts
 * LockScreenService unless ServiceUtil reports it running. loadSources then fills sources, and the
 * names are copied in the same order, so a list position is also an index into sources. A tap
 * passes the VrSource itself to PreviewActivity, and the settings link opens SettingsActivity;
 * each tap is reported through EventUtil first.
 */
package com.nordetix.vrlockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordetix.vrlockscreen.R;
import com.nordetix.vrlockscreen.bean.VrSource;
import com.nordetix.vrlockscreen.service.LockScreenService;
import com.nordetix.vrlockscreen.utils.EventUtil;
import com.nordetix.vrlockscreen.utils.ServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 首页: starts the lock screen service and lists the VR sources of the bundled catalog.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The catalog in assets: "server" is the picture server's address, and each network source's
     * picUri is a file name on it.
     */
    private static final String CATALOG = "sources.json";
    /**
     * Filled once by loadSources in catalog order; onItemClick indexes it by list position.
     */
    private ArrayList<VrSource> sources = new ArrayList<VrSource>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Checked by class name, so reopening the home screen does not send another start to a
        // running service.
        if (!ServiceUtil.isServiceRunning(this, LockScreenService.class.getName())) {
            startService(new Intent(this, LockScreenService.class));
        }
        loadSources();
        ArrayList<String> names = new ArrayList<String>();
        for (VrSource source : sources) {
            names.add(source.getName());
        }
        ListView lvSources = (ListView) findViewById(R.id.lv_sources);
        lvSources.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvSources.setOnItemClickListener(this);
        findViewById(R.id.tv_settings).setOnClickListener(this);
    }

    private void loadSources() {
        try {
            // The whole stream is read into memory because JSONObject parses a complete string,
            // which is decoded as UTF-8.
            InputStream in = getAssets().open(CATALOG);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            JSONObject catalog = new JSONObject(out.toString("UTF-8"));
            String server = catalog.getString("server");
            JSONArray array = catalog.getJSONArray("sources");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                VrSource source = new VrSource();
                source.setId(object.getInt("id"));
                source.setName(object.getString("name"));
                // Missing optional keys fall back to false, 0 and an empty string; a missing id,
                // name or picUri throws and ends the loop at that entry.
                source.setFromNet(object.optBoolean("isFromNet"));
                // Only network entries get the server prefix: server "S/" and picUri "net1.png"
                // give "S/net1.png", while local entries keep a bare drawable name.
                source.setPicUri(source.isFromNet() ? server + object.getString("picUri") : object.getString("picUri"));
                source.setPicSize(object.optInt("picSize"));
                source.setPicMd5(object.optString("picMd5"));
                sources.add(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VrSource source = sources.get(position);
        EventUtil.Home.itemClick(getApplicationContext(), source.getId());
        Intent intent = new Intent(this, PreviewActivity.class);
        // The whole VrSource goes into the intent under PreviewActivity.EXTRA_SOURCE, with its
        // picUri already prefixed.
        intent.putExtra(PreviewActivity.EXTRA_SOURCE, source);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_settings:
                EventUtil.Home.settings(getApplicationContext());
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }
}
