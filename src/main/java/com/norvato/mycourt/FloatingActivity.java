/*
 * Shows the stored records that match a case number as an animated list. onCreate reads the
 * "caseNo" extra and passes it to loadCases. loadCases queries DatabaseHelper, trims each row's
 * HTML description and fills caseList. CaseListAdapter then draws one row per map in caseList,
 * using showTimeAgo for the relative time and the recent-update icon. The list becomes visible
 * only inside the delayed runnable that loadCases posts, so a number with no matching rows leaves
 * the loading animation on screen.
 */
package com.norvato.mycourt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FloatingActivity extends AppCompatActivity {

    SharedPreferences prefs;
    TextView titleView;
    LottieAnimationView loadingAnimation;
    ImageView backButton;
    ListView listView;
    /**
     * Each entry holds the keys "title", "des", "last_update", "case_no" and "tracking_id".
     * loadCases replaces the whole list, and the adapter reads it by row position.
     */
    ArrayList<HashMap<String, String>> caseList = new ArrayList<>();

    private DatabaseHelper database;

    /**
     * Adds a plural "s" only when count is above one: ("day", 1) gives "1 day", ("day", 3) gives
     * "3 days", and ("second", 0) gives "0 second".
     */
    private String formatCountWithUnit(String unit, long count) {
        unit = count > 1 ? unit + "s" : unit;
        return count + " " + unit;
    }

    private void loadCases(String caseNo) {
        // Fills the shared session email from the saved registration only when nothing in this
        // process has set it yet.
        if (AppSession.userEmail == null) AppSession.userEmail = prefs.getString("REG_EMAIL", "");
        // Reads columns 1 to 5 as title, description, last update, tracking id and case number.
        // Column 0 is not read.
        Cursor res = database.findCaseByNumber(caseNo);
        if (res.getCount() > 0) {
            caseList = new ArrayList<>();
            int position = 0;
            while (res.moveToNext()) {
                String title = res.getString(1);
                String des = res.getString(2);
                String last_update = res.getString(3);
                String tracking_id = res.getString(4);
                String case_no = res.getString(5);
                // Sets the "<b>Result:" section aside so it can be appended after trimming. For
                // "A<b>Advocates:B<b>Result:R", res_val becomes "<b>Result:R" and des becomes "A".
                String res_val = des.split("<b>Result:").length > 1 ?
                        "<b>Result:" + des.split("<b>Result:")[1] : "";
                des = des.split("<b>Advocates:")[0];
                // Rows after the first are cut further: everything from "<b>Parties:" onward is
                // dropped. When a "<b>Court Name:" section exists, only that section onward is
                // kept, so "X<b>Court Name:Y<b>Parties:Z" becomes "<b>Court Name:Y".
                if (position > 0) {
                    des = des.split("<b>Parties:")[0];
                    des = des.split("<b>Court Name:").length > 1 ?
                            "<b>Court Name:" + des.split("<b>Court Name:")[1] : des;
                }
                // The marker "<b>Result:" is 10 characters long, so the result is appended only
                // when more than 7 characters follow the marker.
                if (res_val.length() > 17) des += res_val;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("title", title);
                hashMap.put("des", des);
                hashMap.put("last_update", last_update);
                hashMap.put("case_no", case_no);
                hashMap.put("tracking_id", tracking_id);
                caseList.add(hashMap);
                position += 1;
            }
            CaseListAdapter adapter = new CaseListAdapter();
            listView.setAdapter(adapter);

            // hide the loading animation and reveal the list
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 600 ms after the adapter is set. It is posted to the main looper
                    // because views may only be changed on that thread.
                    loadingAnimation.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.startAnimation(AnimationUtils.loadAnimation(FloatingActivity.this, R.anim.up_from_bottom));
                }
            }, 600);
        }
        // The cursor is closed whether or not any row matched.
        res.close();
    }

    /**
     * lastUpdate must match the pattern "MMM d, yyyy h:mm a" with English month names, or the
     * ParseException branch runs.
     */
    private void showTimeAgo(String lastUpdate, TextView txt, ImageView img) {
        SimpleDateFormat sdFormat = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.ENGLISH);
        try {
            // Elapsed time is divided step by step, and the largest non-zero unit is shown. For
            // example, 90,000 seconds gives 1,500 minutes, then 25 hours, then 1 day, so the text
            // reads "1 day ago". A year counts as 365 days.
            long updateTime = sdFormat.parse(lastUpdate).getTime();
            long elapsedSeconds = (System.currentTimeMillis() - updateTime) / 1000;
            long elapsedMinutes = elapsedSeconds / 60;
            long elapsedHours = elapsedMinutes / 60;
            long elapsedDays = elapsedHours / 24;
            long elapsedYears = elapsedDays / 365;
            if (elapsedYears > 0) {
                txt.setText(Html.fromHtml("<b>" + formatCountWithUnit("year", elapsedYears) + "</b> ago"));
            } else if (elapsedDays > 0) {
                txt.setText(Html.fromHtml("<b>" + formatCountWithUnit("day", elapsedDays) + "</b> ago"));
            } else if (elapsedHours > 0) {
                txt.setText(Html.fromHtml("<b>" + formatCountWithUnit("hour", elapsedHours) + "</b> ago"));
            } else if (elapsedMinutes > 0) {
                txt.setText(Html.fromHtml("<b>" + formatCountWithUnit("minute", elapsedMinutes) + "</b> ago"));
            } else if (elapsedSeconds > 0) {
                txt.setText(Html.fromHtml("<b>" + formatCountWithUnit("second", elapsedSeconds) + "</b> ago"));
            } else {
                // An update time at or after the current time leaves elapsedSeconds at zero or
                // below, so "just now" is shown.
                txt.setText(Html.fromHtml("just now"));
            }
            // elapsedHours ≤ 12 already means elapsedDays is 0. So the icon is set only for
            // updates less than 13 hours old, or for times in the future. Otherwise the layout's
            // image is left as it is.
            if (elapsedDays <= 1 && elapsedHours <= 12)
                img.setImageResource(R.drawable.new_icon);
        } catch (ParseException e) {
            // When parsing fails, both the text and the icon keep what the layout gave them.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating);
        prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        database = new DatabaseHelper(this);
        titleView = findViewById(R.id.webTitile);
        loadingAnimation = findViewById(R.id.lottieLoad);
        listView = findViewById(R.id.listView);
        backButton = findViewById(R.id.imgBack);

        // The launching intent must carry a "caseNo" extra. The value is both the query key and
        // the screen title.
        String caseNo = getIntent().getExtras().getString("caseNo");
        loadCases(caseNo);
        titleView.setText(caseNo);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * getItem and getItemId return fixed placeholders, so rows are reached only through the
     * position passed to getView.
     */
    private class CaseListAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return caseList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is not used.
            view = inflater.inflate(R.layout.item_nn_noti, viewGroup, false);
            TextView tvTime = view.findViewById(R.id.tvTime);
            final TextView tvCaseNo = view.findViewById(R.id.tvCaseNo);
            final ImageView imageLeft = view.findViewById(R.id.imageLeft);
            final ImageView imageShare = view.findViewById(R.id.imageShare);
            final HashMap<String, String> hashMap = caseList.get(position);
            final String des = hashMap.get("des");
            final String last_update = hashMap.get("last_update");

            tvCaseNo.setText(Html.fromHtml(des));
            showTimeAgo(last_update, tvTime, imageLeft);

            // share
            imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // Shares the row's displayed text, which is the description after
                    // Html.fromHtml has turned its tags into formatting.
                    share.putExtra(Intent.EXTRA_TEXT, (""+tvCaseNo.getText().toString()));
                    FloatingActivity.this.startActivity(Intent.createChooser(share, "Share via"));
                }
            });

            return view;
        }
    }

}
