/*
 * Shows a user's court cause list for one day, fetched from the server and shown as a list of
 * cases. onCreate binds the views and wires the date picker, the reload pane and the refresh icon,
 * each of which calls loadCauseList; onCreate also calls it once at start. loadCauseList posts the
 * selected date and session email through the shared request queue. Its response handler fills
 * causeItems and then either attaches a new CauseListAdapter or switches to the shared noNet pane
 * with a message and an animation. Clicking a row opens a dialog with that case's details, which
 * can be shared as plain text.
 */
package com.norvato.mycourt;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CauseList extends AppCompatActivity {
    TextView timeText, webTitleText, titleNoNetText, refreshButtonText, descNoNetText;
    SharedPreferences prefs;
    /**
     * Rows parsed from the latest response, one map per case keyed by the server's field names.
     * Each response replaces it with a new list, and CauseListAdapter reads it by position.
     */
    ArrayList<HashMap<String, String>> causeItems = new ArrayList<>();
    ListView homeListView;
    ImageView refreshImage, backImage;
    LottieAnimationView noNetAnimation;
    LinearLayout noticeLayout, datePickerLayout, noNetLayout, homeScrollLayout, refreshNoNetLayout;
    ProgressBar progressBar;
    /**
     * selectedDate stays empty until a date is picked. After that it holds epoch milliseconds as a
     * decimal string and is sent as user_date on every later load, including reloads. targetDate
     * comes from a reply's header element and keeps its previous value if that header has no
     * target_date.
     */
    String selectedDate = "", targetDate = "";

    /**
     * True whenever the system reports an active network, whether or not that network can reach
     * the server. The error listener uses it only to choose between the no-internet message and
     * the generic failure message.
     */
    public static boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Sends one POST for the current selectedDate and moves the screen between three states:
     * spinner, list pane and the shared noNet pane. The spinner is shown and both panes are hidden
     * first, so neither a stale list nor an old error stays visible while the request is in
     * flight.
     */
    private void loadCauseList() {
        progressBar.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        homeScrollLayout.setVisibility(View.GONE);
        homeScrollLayout.clearAnimation();
        // A one-element array so the anonymous request subclass can read it. It holds the time
        // this call started and is sent as _TOKEN_.
        final long[] loadTime = {System.currentTimeMillis()};

        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.BASE_URL + "/user/cause_list_today.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        Log.d("CauseList: ", jsonString);
                        // A new list for each response means rows from an earlier reply are never
                        // mixed into this one.
                        causeItems = new ArrayList<>();
                        if (jsonString != null && jsonString.length() > 0) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsonString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject node = jsonArray.getJSONObject(i);
                                        // Element 0 is a header holding only target_date, and
                                        // every later element is one case. Example: an array of
                                        // three objects gives the header plus two cases, so the
                                        // title shows a count of 2.
                                        if (i == 0) {
                                            targetDate = node.getString("target_date");
                                            CauseList.this.timeText.setText(Html.fromHtml("Your updates for " + targetDate));
                                        } else {
                                            // Any missing key makes getString throw. The inner
                                            // catch then drops only this element, and the loop
                                            // carries on with the next one.
                                            String user_case_no = node.getString("user_case_no");
                                            String serial_no = node.getString("serial_no");
                                            String case_no = node.getString("case_no");
                                            String case_for = node.getString("case_for");
                                            String date = node.getString("date");
                                            String sms_date = node.getString("smsDate");
                                            String last_update = node.getString("last_update");
                                            String parties = node.getString("parties");
                                            String result = node.getString("result");
                                            String advocates = node.getString("advocates");
                                            String court_name = node.getString("court_name");
                                            String venue = node.getString("venue");

                                            HashMap<String, String> item = new HashMap<>();

                                            item.put("user_case_no", user_case_no);
                                            item.put("serial_no", serial_no);
                                            item.put("case_no", case_no);
                                            item.put("case_for", case_for);
                                            item.put("date", date);
                                            item.put("smsDate", sms_date);
                                            item.put("parties", parties);
                                            item.put("advocates", advocates);
                                            item.put("court_name", court_name);
                                            item.put("last_update", last_update);
                                            item.put("result", result);
                                            item.put("venue", venue);

                                            causeItems.add(item);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Not a JSON array, such as an error page: handled as an empty
                                // reply, so the error pane shows instead of "no updates".
                                onResponse("");
                                return;
                            }

                            // An empty list here means a valid array with only the header or no complete row.
                            if (causeItems.size() > 0) {
                                progressBar.setVisibility(View.GONE);
                                noNetLayout.setVisibility(View.GONE);
                                homeScrollLayout.setVisibility(View.VISIBLE);
                                // A new adapter is set for each successful response. It reads the
                                // causeItems field, so it sees this response's list.
                                CauseListAdapter homeAdapter = new CauseListAdapter();
                                homeListView.setAdapter(homeAdapter);
                                webTitleText.setText("আমার কজ লিস্ট (" + causeItems.size() + ")");
                            } else {
                                Log.e("serverRes", "No Cause List For This Date!");
                                // An empty list reuses the noNet pane with the date animation and
                                // a message naming targetDate. If the header lacked target_date,
                                // the message shows the previous or empty date.
                                titleNoNetText.setText(targetDate + " তারিখের জন্য কোন আপডেট নেই");
                                descNoNetText.setText("অনুগ্রহ করে কিছুক্ষণ পরে আবার চেষ্টা করুন অথবা তারিখ পরিবর্তন করে চেষ্টা করুন।");
                                refreshNoNetLayout.setVisibility(View.VISIBLE);
                                refreshButtonText.setText("Reload  ");
                                refreshNoNetLayout.setVisibility(View.GONE);
                                noNetAnimation.setAnimation(R.raw.date);
                                progressBar.setVisibility(View.GONE);
                                noNetLayout.setVisibility(View.VISIBLE);
                                webTitleText.setText("আমার কজ লিস্ট");
                            }
                        } else {
                            // Reached for an empty body and also, through the retry above, for any
                            // body that is not a JSON array.
                            Log.e("serverRes", "Null Response From Server");
                            titleNoNetText.setText("Something Went Wrong!");
                            descNoNetText.setText("অনুগ্রহ করে কিছুক্ষন পরে আবার চেষ্টা করুন...");
                            refreshButtonText.setText("Reload  ");
                            refreshNoNetLayout.setVisibility(View.VISIBLE);
                            noNetAnimation.setAnimation(R.raw.maintenance);
                            progressBar.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", "Volley Error");
                // Every Volley failure, including timeouts and server errors, clears the shared
                // session token before the message is chosen.
                AppSession.sessionToken = "";
                if (isNetworkAvailable(CauseList.this)) {
                    titleNoNetText.setText("Something Went Wrong!");
                    descNoNetText.setText("অনুগ্রহ করে কিছুক্ষন পরে আবার চেষ্টা করুন...");
                    refreshNoNetLayout.setVisibility(View.VISIBLE);
                    noNetAnimation.setAnimation(R.raw.maintenance);
                } else {
                    titleNoNetText.setText("ইন্টারনেট সংযোগ নেই");
                    descNoNetText.setText("ইন্টারনেট সংযোগ আছে কিনা যাচাই করে নিন।");
                    refreshNoNetLayout.setVisibility(View.VISIBLE);
                    noNetAnimation.setAnimation(R.raw.no_internet);
                }
                progressBar.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields. _TOKEN_ is the start time of this load. user_date is empty
                // on the first load, so the server receives an empty string. user_email is left
                // out entirely when the session has no email.
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_", "com.example.mycourt");
                params.put("_TOKEN_", "" + loadTime[0]);
                params.put("user_date", "" + selectedDate);

                if (AppSession.userEmail != null) {
                    params.put("user_email", "" + AppSession.userEmail);
                }
                return params;
            }
        };

        // Repeated taps can overlap. Whichever response arrives last replaces the list and the panes.
        AppSession.requestQueue(this).add(request);
    }

    /**
     * Builds one row per entry of causeItems. getItem and getItemId return placeholders, so row
     * content comes only from causeItems inside getView.
     */
    private class CauseListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) CauseList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public CauseListAdapter() {
        }

        @Override
        public int getCount() {
            return causeItems.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused. As a result,
            // each row's click listener captures that row's own values.
            View rowView = inflater.inflate(R.layout.cause_list_item, parent, false);
            TextView caseText = rowView.findViewById(R.id.tvCase);
            TextView courtText = rowView.findViewById(R.id.tvCourt);
            TextView serialText = rowView.findViewById(R.id.tvItem);
            TextView tvFor = rowView.findViewById(R.id.tvFor);
            LinearLayout caseTitleLayout = rowView.findViewById(R.id.layCaseTitle);

            // The ListView asks only for positions from 0 to getCount()-1, so get() stays in
            // bounds while causeItems is unchanged.
            HashMap<String, String> item = causeItems.get(position);

            final String user_case_no = item.get("user_case_no");
            final String serial_no = item.get("serial_no");
            final String case_no = item.get("case_no");
            final String case_for = item.get("case_for");
            final String date = item.get("date");
            final String sms_date = item.get("smsDate");
            final String parties = item.get("parties");
            final String advocates = item.get("advocates");
            final String court_name = item.get("court_name");
            final String venue = item.get("venue");
            final String last_update = item.get("last_update");
            final String result = item.get("result");

            // Values pass through Html.fromHtml, so any markup in the server text is rendered. The
            // "" prefix turns a null value into the text "null" instead of failing.
            caseText.setText(Html.fromHtml("" + user_case_no));
            courtText.setText(Html.fromHtml("" + court_name));
            tvFor.setText(Html.fromHtml("<b>" + case_for + "</b>"));
            serialText.setText(Html.fromHtml("" + serial_no));

            caseTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(CauseList.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_case_status);
                    final TextView title = dialog.findViewById(R.id.tvTitle);
                    final TextView tvDis = dialog.findViewById(R.id.tvDis);
                    TextView tvOkayButton = dialog.findViewById(R.id.tvOkay);
                    TextView tvShare = dialog.findViewById(R.id.tvShare);
                    tvShare.setVisibility(View.VISIBLE);

                    // The detail text is built as HTML with one labelled line per field and
                    // rendered by fromHtml. The dialog and the shared message therefore show the
                    // same content.
                    String hearingInfo = "";
                    hearingInfo += "Last Update On<br>";
                    hearingInfo += "<b>" + last_update + "</b><br><br>";
                    hearingInfo += "<b>Case No:</b> " + case_no + "<br>";
                    hearingInfo += "<b>Court Name:</b> " + court_name + "<br>";
                    hearingInfo += "<b>Case For:</b> " + case_for + "<br>";
                    hearingInfo += "<b>Date:</b> " + date + "<br>";
                    hearingInfo += "<b>Serial No:</b> " + serial_no + "<br>";
                    hearingInfo += "<b>Parties:</b> " + parties + "<br>";
                    hearingInfo += "<b>Advocates:</b> " + advocates + "<br>";
                    hearingInfo += "<b>Venue:</b> " + venue + "<br>";
                    hearingInfo += "<b>Result:</b> " + result;

                    tvDis.setText(Html.fromHtml(hearingInfo));
                    // The dialog title copies the rendered case number shown in the row.
                    title.setText(caseText.getText().toString());
                    tvOkayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // Shares the rendered plain text of tvDis, so tags such as <b> are not
                            // in the message and each <br> has already become a line break.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + tvDis.getText().toString());
                            // createChooser lets the user pick a target app each time instead of
                            // going straight to a default.
                            startActivity(Intent.createChooser(sendIntent, "Share via"));
                        }
                    });
                    dialog.show();
                }
            });

            return rowView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cause_list_lay);
        // Opens the preferences file named after the app_name string, in private mode.
        prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar);
        noNetLayout = findViewById(R.id.layNoNet);
        homeScrollLayout = findViewById(R.id.layHomeScroll);
        refreshNoNetLayout = findViewById(R.id.layRefreshNoNet);
        titleNoNetText = findViewById(R.id.tvTitleNoNet);
        descNoNetText = findViewById(R.id.tvDesNoNet);
        noNetAnimation = findViewById(R.id.lottieNoNet);
        refreshButtonText = findViewById(R.id.tvRefreshButton);
        homeListView = findViewById(R.id.listViewHome);
        timeText = findViewById(R.id.tvTime);
        refreshImage = findViewById(R.id.imgRefresh);
        backImage = findViewById(R.id.imgBack);
        noticeLayout = findViewById(R.id.layNotice);
        datePickerLayout = findViewById(R.id.layDatePicker);
        webTitleText = findViewById(R.id.webTitile);

        // Opens a date picker that starts at today's date. Confirming a date starts a new load for
        // that day.
        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(CauseList.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                final Calendar cal = Calendar.getInstance();
                                // The picked day is fixed at 10:00 local time. Seconds and
                                // milliseconds stay from the current time because set() does not
                                // clear them. DatePicker months are zero-based like Calendar's, so
                                // monthOfYear passes through unchanged.
                                cal.set(year, monthOfYear, dayOfMonth, 10, 0);
                                long pTime = cal.getTimeInMillis();
                                // selectedDate is set before loadCauseList, so the new request's
                                // getParams sends this date.
                                selectedDate = pTime + "";
                                loadCauseList();
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.setCancelable(true);
                datePickerDialog.show();
            }
        });

        // The reload pane and the refresh icon both rerun the load with the current selectedDate.
        refreshNoNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCauseList();
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCauseList();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first load runs with an empty selectedDate.
        loadCauseList();
    }
}
