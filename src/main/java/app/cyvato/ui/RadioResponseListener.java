/*
 * Parses the radio response as a JSON array and converts each element with ChannelItem.fromJson.
 * Non-null results are appended to the activity's channelItems, and a new ItemListAdapter over
 * that list is then installed. Items are appended rather than replaced, so a second response adds
 * to the entries already there. If parsing fails partway, the items added so far stay in the list
 * but no adapter is set.
 */
package app.cyvato.ui;

import app.cyvato.ui.adapter.ItemListAdapter;

import com.telbetor.cyvato.RadioPlayerActivity;

import org.json.JSONArray;

public class RadioResponseListener implements com.android.volley.Response.Listener {
    public final RadioPlayerActivity activity;
    public RadioResponseListener(RadioPlayerActivity radioPlayerActivity) {this.activity=radioPlayerActivity;}

    @Override
    public void onResponse(Object response) {
        String data = (String) response;
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                ChannelItem channel = ChannelItem
                        .fromJson(array.getJSONObject(i));
                if (channel != null){
                    activity.channelItems.add(channel);
                }
            }
            ItemListAdapter adp = new ItemListAdapter(activity.channelItems, activity);
            activity.channelList.setAdapter(adp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
