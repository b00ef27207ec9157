/*
 * Volley success handler for a category request. It parses the response string as a JSON array,
 * rebuilds the activity's categoryNames from each entry's category_name, and asks the activity to
 * display them.
 */
package app.cyvato.ui;

import com.android.volley.Response;
import com.telbetor.cyvato.HideCatActivity;

import org.json.JSONArray;

public class HideCatCallback implements Response.Listener {
    public final HideCatActivity activity;

    public HideCatCallback(HideCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object obj) {

        String response = (String) obj;

        try {

            activity.hideLoading();

            // The list is cleared before parsing. A response that fails to parse therefore leaves
            // the list empty or partly filled, and showCategories is then skipped.
            activity.categoryNames.clear();
            JSONArray categoriesArray = new JSONArray(response);
            for (int i = 0; i < categoriesArray.length(); i++) {
                activity.categoryNames.add(categoriesArray.getJSONObject(i).getString("category_name"));
            }



            HideCatActivity.showCategories(activity);

        } catch (Exception e) {

            activity.hideLoading();
            e.printStackTrace();
        }
    }
}
