/*
 * Shows a list of court names with their current running items, fetched from the server by a POST
 * request. The screen switches between a progress bar, the list and a status panel for empty,
 * failed or offline results. onCreate binds the views and starts the first load; the status panel
 * and the refresh icon both load again. Each successful response rebuilds the items list, which
 * the inner adapter reads directly to draw rows, and sets the time label. Request errors are split
 * by whether any network is active, which picks either the no-internet or the maintenance
 * animation.
 */
package com.norvato.mycourt;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunningItem extends AppCompatActivity {
    /**
     * Checks only that an active network exists, not that it is connected or can reach the server.
     * It is used only to choose the offline message after a request fails.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }
    /**
     * Each row is a map with court_name, running_item and time. Each response replaces the list
     * rather than clearing it, and the adapter reads this field whenever it draws.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    ListView listView;
    LinearLayout noNetLayout,homeScrollLayout,refreshNoNetLayout,noticeLayout;
    ProgressBar progressBar;
    TextView titleNoNet,descNoNet,timeText,refreshButton;
    LottieAnimationView lottieNoNet;
    ImageView refreshImage,backImage;
    SharedPreferences prefs;

    /**
     * Puts the screen into its loading state and posts a new request on the app's request queue.
     * It is called from onCreate and from both refresh controls, so several requests can overlap,
     * and each response replaces items.
     */
    private void loadRunningItems() {
        // Hides both result views before the request goes out, so only the progress bar shows
        // while waiting; clearAnimation stops any animation running on the list container.
        progressBar.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        homeScrollLayout.setVisibility(View.GONE);
        homeScrollLayout.clearAnimation();

        // Taken once per call and sent as _TOKEN_, so each request carries a different value even
        // if getParams is called again.
        final long time = System.currentTimeMillis();
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.BASE_URL + "/user/show_running_item.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("runningItems: ", response);
                // Starts a fresh list before parsing, so a reply with no valid object leaves items
                // empty and reaches the "working" branch.
                items = new ArrayList<HashMap<String, String>>();

                if (response != null && response.length() > 0) {
                    try {
                        // The server is expected to return a JSON array of objects with
                        // court_name, running_item and time. An object missing any key is skipped
                        // on its own.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject node = jsonArray.getJSONObject(i);
                                String courtName = node.getString("court_name");
                                String runningItem = node.getString("running_item");
                                // This String hides the outer long time only inside the loop; the
                                // request parameter still uses the long.
                                String time = node.getString("time");
                                // Set once for each valid object, so the label ends up showing the
                                // time of the last one. Html.fromHtml renders any tags in the
                                // value.
                                timeText.setText(Html.fromHtml(""+time));

                                // Adding key/value pairs to the item map
                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put("court_name", courtName);
                                item.put("running_item", runningItem);
                                item.put("time", time);
                                items.add(item);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Not a JSON array, such as an error page: handled as an empty reply, so
                        // the maintenance panel shows instead of the "working" one.
                        onResponse("");
                        return;
                    }
                    // An empty array shows the "working" panel.
                    if (items.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.GONE);
                        homeScrollLayout.setVisibility(View.VISIBLE);

                        // A new adapter is set on every successful load, so the list redraws from
                        // the new items.
                        RunningItemAdapter adapter = new RunningItemAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        Log.e("serverRes", "NO RUNNING ITEM ON TABLE!");

                        // The same status panel serves empty, failed and offline results. Each
                        // case replaces its title, text and animation, and tapping the panel runs
                        // loadRunningItems again.
                        titleNoNet.setText("\u0995\u09cb\u09a8 \u099a\u09b2\u09ae\u09be\u09a8 \u0986\u0987\u099f\u09c7\u09ae \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964");
                        descNoNet.setText("\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0995\u09cb\u09b0\u09cd\u099f \u099a\u09b2\u09be\u0995\u09be\u09b2\u09c0\u09a8 \u09b8\u09ae\u09df\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964");
                        refreshNoNetLayout.setVisibility(View.VISIBLE);
                        refreshButton.setText("Reload  ");
                        lottieNoNet.setAnimation(R.raw.working);

                        progressBar.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }

                } else {

                    // Reached for a null or empty reply, and through the recursive call when the
                    // reply is not a JSON array.
                    progressBar.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                    Log.e("serverRes", "Null Response From Server");
                    titleNoNet.setText("Something Went Wrong!");
                    descNoNet.setText("\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a8 \u09aa\u09b0\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8...");
                    refreshButton.setText("Reload  ");
                    refreshNoNetLayout.setVisibility(View.VISIBLE);
                    lottieNoNet.setAnimation(R.raw.maintenance);

                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("onErrorResponse", "Volley Error");
                // Any request error clears AppSession.lastResponse, whether the device is offline
                // or the server failed.
                AppSession.lastResponse = "";
                progressBar.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);

                        // The offline branch sets no button label, so refreshButton keeps whatever
                        // text an earlier result gave it.
                        if (!isNetworkAvailable(RunningItem.this)) {
                            titleNoNet.setText("\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09a8\u09c7\u0987");
                            descNoNet.setText("\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u0986\u099b\u09c7 \u0995\u09bf\u09a8\u09be \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u09c7 \u09a8\u09bf\u09a8\u0964");
                            refreshNoNetLayout.setVisibility(View.VISIBLE);
                            lottieNoNet.setAnimation(R.raw.no_internet);

                        } else {
                    titleNoNet.setText("Something Went Wrong!");
                    descNoNet.setText("\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a8 \u09aa\u09b0\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8...");
                            refreshNoNetLayout.setVisibility(View.VISIBLE);
                            lottieNoNet.setAnimation(R.raw.maintenance);
                }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // user_email is added only when set, so a request without a signed-in user carries
                // just app_ and _TOKEN_.
                params.put("app_", "com.norvato.mycourt");
                params.put("_TOKEN_", ""+time);
                if (AppSession.userEmail != null)
                    params.put("user_email", ""+ AppSession.userEmail);
                return params;
                    }
                };
        AppSession.requestQueue(this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.running_item_lay);

        prefs = getApplicationContext().getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);

        progressBar                 = findViewById(R.id.progressBar);
        noNetLayout                 = findViewById(R.id.layNoNet);
        homeScrollLayout            = findViewById(R.id.layHomeScroll);
        refreshNoNetLayout          = findViewById(R.id.layRefreshNoNet);
        titleNoNet                  = findViewById(R.id.tvTitleNoNet);
        descNoNet                   = findViewById(R.id.tvDesNoNet);
        lottieNoNet                 = findViewById(R.id.lottieNoNet);
        refreshButton               = findViewById(R.id.tvRefreshButton);
        listView                    = findViewById(R.id.listViewHome);
        timeText                    = findViewById(R.id.tvTime);
        refreshImage                    = findViewById(R.id.imgRefresh);
        backImage                    = findViewById(R.id.imgBack);
        noticeLayout                    = findViewById(R.id.layNotice);

        // The status panel itself is the retry control, so each error or empty state can be
        // retried in place.
        refreshNoNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRunningItems();
            }
        });

        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRunningItems();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to the one beneath it.
                finish();
            }
        });


        // The first load runs after every listener is attached, so a fast error reply already
        // finds a clickable panel.
        loadRunningItems();
    }


    private class RunningItemAdapter extends BaseAdapter {
        /**
         * Taken from the enclosing activity when the adapter is created, which is why the adapter
         * is an inner class.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Reads the outer items field at call time, so the count follows the list from the
            // latest response.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            // A fresh row is inflated on every call, so odd rows never carry a background left
            // over from an even one and need no reset.
            View rowView = inflater.inflate(R.layout.running_now_item, parent, false);
            TextView currentItem = rowView.findViewById(R.id.tvCurrentItem);
            TextView courtName = rowView.findViewById(R.id.tvCourtName);
            RelativeLayout rowLayout = rowView.findViewById(R.id.rLay);

            HashMap<String, String> item = items.get(position);

            // Joining with "" shows a missing key as the text "null" instead of throwing.
            currentItem.setText(""+item.get("running_item"));
            courtName.setText(""+item.get("court_name"));

            // Rows at positions 0, 2, 4 and so on get item_back2; odd rows keep the layout's own
            // background, giving alternating stripes.
            if (position % 2 == 0){
                rowLayout.setBackground(ContextCompat.getDrawable(RunningItem.this,R.drawable.item_back2));
            }

            return rowView;
        }
    }
}
