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
 * Lists the live categories of the active playlist; a checked category is hidden. Hidden ones are
 * kept in catptable under AppConfig.portalPassword + name, where HomeActivity looks them up.
 */
public class HideCatActivity extends AppCompatActivity {
    public HashMap<String, String> requestParams;
    public ArrayList<String> categoryNames = new ArrayList<String>();
    public ListView categoryList;
    public ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_cat);
        categoryList = findViewById(R.id.hide_cat_list);
        loadingView = findViewById(R.id.hide_cat_loading);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = AppConfig.portalPassword + categoryNames.get(position);
                DbHelper dbHelper = new DbHelper(HideCatActivity.this);
                if (categoryList.isItemChecked(position)) {
                    dbHelper.addName("catptable", key);
                } else {
                    dbHelper.removeName("catptable", key);
                }
                dbHelper.close();
            }
        });

        requestParams = new HashMap<>();
        requestParams.put("username", AppConfig.portalHost);
        requestParams.put("password", AppConfig.portalToken);
        requestParams.put("action", "get_live_categories");
        HideCatFormRequest request = new HideCatFormRequest(this, Request.Method.POST,
                AppConfig.portalUser + AppConfig.playerApiPath, new HideCatCallback(this), errorListener());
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

    /** Fills the list with the category names and checks the ones already hidden. */
    public static void showCategories(HideCatActivity activity) {
        activity.categoryList.setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_multiple_choice, activity.categoryNames));
        DbHelper dbHelper = new DbHelper(activity);
        Vector<String> hidden = dbHelper.readTable("catptable");
        dbHelper.close();
        for (int i = 0; i < activity.categoryNames.size(); i++) {
            activity.categoryList.setItemChecked(i, hidden.contains(AppConfig.portalPassword + activity.categoryNames.get(i)));
        }
    }
}
