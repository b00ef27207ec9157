/*
 * Builds one multiple-choice list from three player-API requests sent strictly one after another,
 * never in parallel. loadKind sends the request for KINDS[kind]. showCategories, given the
 * activity once categoryNames holds that kind's names, appends them as rows, advances kind and
 * sends the next request. Each row keeps its table in the parallel rowTables list, and a tap
 * writes or deletes portalPassword + name in that table through DbHelper at once.
 */
package com.telbetor.cyvato;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.HideCatCallback;
import app.cyvato.ui.HideCatFormRequest;
import app.cyvato.ui.data.DbHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.shtv.familys23.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Lists the live, movie and series categories of the active playlist, loaded one kind after the
 * other; a checked category is hidden. Hidden ones are kept under AppConfig.portalPassword + name in
 * the table of their kind (catptable, movieptable, seriesptable), where HomeActivity looks them up.
 */
public class HideCatActivity extends AppCompatActivity {
    /**
     * Rebuilt on every loadKind call; holds the form fields of the latest request.
     */
    public HashMap<String, String> requestParams;
    // The player API action listing each kind of category and the table its hidden ones are kept in.
    public static final String[][] KINDS = {{"get_live_categories", "catptable"},
            {"get_vod_categories", "movieptable"}, {"get_series_categories", "seriesptable"}};
    /**
     * Index into KINDS of the kind being fetched; starts at 0 and ends at 3, after the last kind,
     * when no further request is sent.
     */
    public int kind;
    // categoryNames holds the kind just loaded; rowNames and rowTables every row of the list.
    public ArrayList<String> categoryNames = new ArrayList<String>();
    /**
     * rowNames and rowTables always grow together, so index i in both lists describes the same
     * row; rowNames is also the adapter's backing list.
     */
    public ArrayList<String> rowNames = new ArrayList<String>(), rowTables = new ArrayList<String>();
    public ArrayAdapter<String> rowsAdapter;
    public ListView categoryList;
    public ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_cat);
        categoryList = findViewById(R.id.hide_cat_list);
        loadingView = findViewById(R.id.hide_cat_loading);
        // The adapter wraps rowNames itself, so appending to rowNames and calling
        // notifyDataSetChanged is how new rows appear.
        rowsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rowNames);
        categoryList.setAdapter(rowsAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is prefixed with the portal password, so each portal keeps its own
                // hidden set; e.g. password p1 and category News give the key p1News.
                String key = AppConfig.portalPassword + rowNames.get(position);
                // A helper is opened and closed for each tap, so no database handle outlives the
                // click.
                DbHelper dbHelper = new DbHelper(HideCatActivity.this);
                // A checked row is added to its kind's table and an unchecked one removed, so the
                // table follows the checkbox.
                if (categoryList.isItemChecked(position)) {
                    dbHelper.addName(rowTables.get(position), key);
                } else {
                    dbHelper.removeName(rowTables.get(position), key);
                }
                dbHelper.close();
            }
        });
        loadKind();
    }

    /** Asks the player API for the categories of the kind at KINDS[kind]. */
    public void loadKind() {
        requestParams = new HashMap<>();
        requestParams.put("username", AppConfig.playlistUser);
        requestParams.put("password", AppConfig.playlistPassword);
        requestParams.put("action", KINDS[kind][0]);
        HideCatFormRequest request = new HideCatFormRequest(this, Request.Method.POST,
                AppConfig.playlistUrl + AppConfig.playerApiPath, new HideCatCallback(this), errorListener());
        // Not cached, so every visit fetches the category lists afresh.
        request.setShouldCache(false);
        QueueHolder.getQueue(this).add(request);
    }

    /** Failures are only logged. */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error);
            }
        };
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** Adds the category names of the kind just loaded to the list, checks the ones already hidden, then loads the next kind. */
    public static void showCategories(HideCatActivity activity) {
        // The table is taken from the kind just loaded; kind is only advanced at the end of this
        // method.
        String table = KINDS[activity.kind][1];
        DbHelper dbHelper = new DbHelper(activity);
        Vector<String> hidden = dbHelper.readTable(table);
        // Closed right after the read, before any rows are touched.
        dbHelper.close();
        for (String name : activity.categoryNames) {
            activity.rowNames.add(name);
            activity.rowTables.add(table);
            // The new row's index is rowNames.size() - 1, taken just after the add; e.g. with 12
            // live rows already listed, the first movie category lands at index 12.
            activity.categoryList.setItemChecked(activity.rowNames.size() - 1, hidden.contains(AppConfig.portalPassword + name));
        }
        activity.rowsAdapter.notifyDataSetChanged();
        // Pre-increment: after the series kind (index 2) kind becomes 3, which equals
        // KINDS.length, so the chain stops.
        if (++activity.kind < KINDS.length) activity.loadKind();
    }
}
