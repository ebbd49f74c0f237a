/*
 * Shows the signed-in user's name and photo, lists the newest stored row of each case from
 * DatabaseHelper, and routes taps to the other screens. onCreate fills AppSession.userEmail from
 * preferences when it is unset, wires every control and loads the list once. onResume reloads the
 * list only when AddCase.dialogShown is set, and clears that flag. Data reaches the next screen
 * through static fields (AppSession.updateAction, CaseHistory.caseInfo, BigImage.pendingBitmap)
 * or, for FloatingActivity, through an Intent extra.
 */
package com.norvato.mycourt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The hub that Login and the notifications open: the user's name and photo, the newest stored
 * update of each case, and the way into every other screen.
 */
public class MainActivity extends AppCompatActivity {
    TextView nameText;
    ImageView photoImage;
    ListView listView;
    SharedPreferences prefs;
    ArrayList<HashMap<String, String>> cases = new ArrayList<>();
    private DatabaseHelper database;

    /**
     * Builds a new list from findLatestCases, then sets a new adapter over it. Column 1 goes under
     * "title" and column 5 under "case_no". In the tests these hold the first and fifth values
     * passed to insertCase. For example, insertCase("Hearing", ..., "Civil Appeal 3444/2016",
     * email) gives a row titled "Hearing" with case number "Civil Appeal 3444/2016".
     */
    private void loadCases() {
        cases = new ArrayList<>();
        Cursor res = database.findLatestCases();
        while (res.moveToNext()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("title", res.getString(1));
            item.put("case_no", res.getString(5));
            cases.add(item);
        }
        // The cursor is closed once every row is copied into maps, so the adapter never reads from
        // it.
        res.close();
        listView.setAdapter(new CaseListAdapter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // Only an unset email is replaced, so a value already in the session wins. When nothing is
        // stored under REG_EMAIL, the email becomes "" rather than staying null.
        if (AppSession.userEmail == null) AppSession.userEmail = prefs.getString("REG_EMAIL", "");
        database = new DatabaseHelper(this);

        nameText = findViewById(R.id.tvName);
        photoImage = findViewById(R.id.imgProfile);
        listView = findViewById(R.id.listView);

        if (AppSession.displayName != null) nameText.setText(AppSession.displayName);
        // The placeholder is set before any fetch, so with no photo address the user icon is what
        // shows and what a tap would hand to BigImage.
        photoImage.setImageResource(R.drawable.ic_user);
        if (AppSession.photoUri != null) {
            // The photo is a web address: fetched with Volley; on an error the placeholder stays.
            ImageRequest photoRequest = new ImageRequest(AppSession.photoUri.toString(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    photoImage.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
            // The 0, 0 size limits ask Volley for the image without scaling it down. The request
            // shares the app-wide queue from AppSession.
            AppSession.requestQueue(this).add(photoRequest);
        }

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over whatever bitmap the view shows at tap time, either the fetched photo
                // or the placeholder, through a static field instead of the Intent.
                BigImage.pendingBitmap = ((BitmapDrawable) photoImage.getDrawable()).getBitmap();
                startActivity(new Intent(MainActivity.this, BigImage.class));
            }
        });

        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first three cases open their screen and return. The other three only set
                // updateAction and fall through to the shared UpdateProf start below. Since only
                // the six ids in the loop get this listener, default stands for tvTeam.
                switch (v.getId()) {
                    case R.id.tvAddCase:
                        startActivity(new Intent(MainActivity.this, AddCase.class));
                        return;
                    case R.id.tvCauseList:
                        startActivity(new Intent(MainActivity.this, CauseList.class));
                        return;
                    case R.id.tvRunningItem:
                        startActivity(new Intent(MainActivity.this, RunningItem.class));
                        return;
                    case R.id.tvSms:
                        AppSession.updateAction = "sms";
                        break;
                    case R.id.tvOffice:
                        AppSession.updateAction = "office";
                        break;
                    default:
                        AppSession.updateAction = "team";
                }
                startActivity(new Intent(MainActivity.this, UpdateProf.class));
            }
        };
        // One listener serves all six menu controls; it tells them apart by view id.
        for (int id : new int[]{R.id.tvAddCase, R.id.tvCauseList, R.id.tvRunningItem, R.id.tvSms, R.id.tvOffice, R.id.tvTeam}) {
            findViewById(id).setOnClickListener(menuListener);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, FloatingActivity.class);
                // A plain tap passes the case number as the "caseNo" extra, while a long tap
                // passes it through CaseHistory.caseInfo.
                intent.putExtra("caseNo", cases.get(position).get("case_no"));
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CaseHistory.caseInfo = cases.get(position).get("case_no");
                startActivity(new Intent(MainActivity.this, CaseHistory.class));
                return true;
            }
        });

        loadCases();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by AddCase, UpdateProf and a push message: the stored cases may have changed.
        if (AddCase.dialogShown) {
            // The flag is cleared before reloading, so one change causes one reload, not a reload
            // on every resume.
            AddCase.dialogShown = false;
            loadCases();
        }
    }

    /**
     * getItem and getItemId return placeholders; click handlers look rows up in cases by position
     * instead.
     */
    private class CaseListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return cases.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh row is inflated on every call, and any recycled view is ignored. text1 shows
            // the case number and text2 the title.
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            HashMap<String, String> item = cases.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.get("case_no"));
            ((TextView) view.findViewById(android.R.id.text2)).setText(item.get("title"));
            return view;
        }
    }
}
