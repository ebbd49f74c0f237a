/*
 * Screen for changing one profile field, chosen by the text in AppSession.updateAction: an action
 * containing "team" shows three member fields, and any other action shows the single text field,
 * labelled for sms or office. onCreate fills the fields from values already held in AppSession.
 * The buttons check the input and then call submitProfileUpdate, which posts the user email, the
 * action, the joined team text and the single field's text to the profile update endpoint. While
 * the request runs, the matching progress bar shows and both update buttons are hidden; a reply or
 * an error restores them, and a reply is shown as text in a dialog.
 */
package com.norvato.mycourt;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdateProf extends AppCompatActivity {

    ImageView backImage , closeMobileImage , cross1Image , cross2Image, cross3Image;
    TextView titleMobileText , statusMobileText , updateMobileText , updateTeamText;
    EditText mobileEdit , team1Edit , team2Edit , team3Edit;
    ProgressBar mobileProgress , teamProgress;
    LinearLayout mobileLayout , teamLayout;
    /**
     * Joined team list sent as insert_team; it stays empty for the single-field actions.
     */
    String teamText = "";

    /**
     * Builds a dialog without a title bar from the add-case layout and puts the server reply in
     * its text view; OK only dismisses it.
     */
    private void showResponseDialog(String response) {

        // Sets the shared AddCase.dialogShown flag as the dialog opens.
        AddCase.dialogShown = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back button closes it as well as the OK text.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_add_case);

        TextView title = dialog.findViewById(R.id.tvTitle);
        TextView text = dialog.findViewById(R.id.tvDis);
        TextView ok = dialog.findViewById(R.id.tvOkay);

        // Any successful HTTP reply reaches here, so the body is shown as it came, whatever it
        // says.
        text.setText(""+response);

        title.setText("Response \uD83D\uDE0D");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    private void submitProfileUpdate() {
        // Picks the progress bar of the visible form, using the same "team" test as onCreate.
        if (AppSession.updateAction.contains("team")) {
            teamProgress.setVisibility(View.VISIBLE);
        } else {
            mobileProgress.setVisibility(View.VISIBLE);
        }

        // Both update buttons stay hidden until the reply or error handler shows them again.
        updateTeamText.setVisibility(View.GONE);
        updateMobileText.setVisibility(View.GONE);

        // For the team action, teamText is rebuilt here from all three fields on every submit,
        // whatever it held before. Empty fields keep their place, so clearing the second of A, B
        // and C sends "A, , C".
        if (AppSession.updateAction.contains("team")) {
            teamText = "";
            teamText = teamText + team1Edit.getText().toString();
            teamText = teamText + ", " + team2Edit.getText().toString();
            teamText = teamText + ", " + team3Edit.getText().toString();
        }

        // Volley sends the map from getParams as a form-encoded POST body.
        StringRequest request = new StringRequest(Request.Method.POST,AppConfig.BASE_URL + "/user/update_profile.php", new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // Both progress bars are hidden whatever the action, since only one was
                        // shown.
                        teamProgress.setVisibility(View.GONE);
                        mobileProgress.setVisibility(View.GONE);

                        updateTeamText.setVisibility(View.VISIBLE);
                        updateMobileText.setVisibility(View.VISIBLE);

                        showResponseDialog(""+response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the user gets a toast and the form is
                        // restored; no dialog appears.
                        Log.d("onErrorResponse", "Volley Error");
                        Toast.makeText(getApplicationContext(),  "Something Went Wrong! Please try again...",
                                Toast.LENGTH_LONG).show();

                        teamProgress.setVisibility(View.GONE);
                        mobileProgress.setVisibility(View.GONE);

                        updateTeamText.setVisibility(View.VISIBLE);
                        updateMobileText.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {

                // Volley calls this when it builds the body, not when the request is created, so
                // it reads the field and teamText as they are then. insert_team and ed_value are
                // sent with every action; for the one not in use, the value is an empty string or
                // the hidden field's text.
                Map<String, String>  params = new HashMap<>();
                params.put("user_email", AppSession.userEmail);
                params.put("action", AppSession.updateAction);
                params.put("TOKEN", AppConfig.APPLICATION_ID);
                params.put("insert_team", ""+teamText);
                params.put("ed_value", ""+mobileEdit.getText().toString());
                return params;
            }
        };
        // Tagged with this screen, which cancels it when it is destroyed.
        request.setTag(this);
        AppSession.requestQueue(this).add(request);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped instead of shown in a dialog.
        AppSession.requestQueue(this).cancelAll(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_prof);

        backImage = findViewById(R.id.imgBack);

        closeMobileImage = findViewById(R.id.imgCrossMobile);

        titleMobileText = findViewById(R.id.tvTitleMobile);
        statusMobileText = findViewById(R.id.tvStatusMobile);
        updateMobileText = findViewById(R.id.tvUpdateMobile);

        mobileEdit = findViewById(R.id.edMobile);

        mobileProgress = findViewById(R.id.progressMobile);

        mobileLayout = findViewById(R.id.layUpdateMobile);
        teamLayout = findViewById(R.id.layUpdateTeam);

        cross1Image = findViewById(R.id.imgCross1);
        cross2Image = findViewById(R.id.imgCross2);
        cross3Image = findViewById(R.id.imgCross3);

        updateTeamText = findViewById(R.id.tvUpdateTeam);

        team1Edit = findViewById(R.id.edTeam1);
        team2Edit = findViewById(R.id.edTeam2);
        team3Edit = findViewById(R.id.edTeam3);

        teamProgress = findViewById(R.id.progressTeam);


        // Only one of the two forms is visible; the test matches the one in submitProfileUpdate.
        if (AppSession.updateAction.contains("team")) {
            teamLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        } else {
            mobileLayout.setVisibility(View.VISIBLE);
            teamLayout.setVisibility(View.GONE);
        }

        // Labels, hint, input type and starting text follow the action; an action with none of
        // sms, office or team keeps the layout's defaults on the single field.
        if (AppSession.updateAction.contains("sms")) {
            titleMobileText.setText("Mobile No. (For SMS)");
            statusMobileText.setText("আপনি এখানে যে মোবাইল নাম্বারটি যুক্ত করবেন সেই নাম্বারে মামলার আপডেট SMS যাবে।");
            mobileEdit.setHint("01787xxxxxx");

            // Pre-fills only when a non-empty number is already known.
            if (AppSession.smsMobile!=null&&AppSession.smsMobile.length()>0){
                mobileEdit.setText(""+AppSession.smsMobile);
            }

            // Number input limits the keyboard to digits; the 11-character rule is checked on
            // submit.
            mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        } else if (AppSession.updateAction.contains("office")) {
            titleMobileText.setText("Office Address");
            mobileEdit.setHint("Input your office address here...");

            // The office form has no status note, so the text is cleared.
            statusMobileText.setText("");

            if (AppSession.officeAddress!=null&&AppSession.officeAddress.length()>0){
                mobileEdit.setText(""+AppSession.officeAddress);
            }

            mobileEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        } else if (AppSession.updateAction.contains("team")) {

            if (AppSession.teamMembers!=null&&AppSession.teamMembers.length()>0){
                int i = 0;
                // Splits the stored list on a comma plus a space, the same separator
                // submitProfileUpdate joins with. Parts after the third are ignored, and with
                // fewer parts the remaining fields stay empty.
                for (String s : AppSession.teamMembers.split(", ")) {

                    if (i==0) {
                        team1Edit.setText(s);
                    }

                    if (i==1) {
                        team2Edit.setText(s);
                    }

                    if (i==2) {
                        team3Edit.setText(s);
                    }

                    i++;
                }
            }

        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeMobileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the field; nothing is sent until the update button is pressed.
                mobileEdit.setText("");
            }
        });

        updateMobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-empty text is sent, except that an sms number must be exactly 11 characters
                // long; a 10-digit entry is refused with an error on the field.
                if (mobileEdit.getText().toString().length() > 0) {
                    if (AppSession.updateAction.contains("sms") && !(mobileEdit.getText().toString().length() == 11)) {
                        mobileEdit.setError("সঠিক মোবাইল নম্বর লিখুন");
                        return;
                    }
                    submitProfileUpdate();
                } else {
                    // Empty input shows an error for sms and office and does nothing for any other
                    // action.
                    if (AppSession.updateAction.contains("sms")) {
                        mobileEdit.setError("সঠিক মোবাইল নম্বর লিখুন");
                    } else if (AppSession.updateAction.contains("office")) {
                        mobileEdit.setError("অফিসের ঠিকানা লিখুন");
                    } else {
                        return;
                    }
                }

            }
        });

        // Clears the field, then submits at once; the rebuilt list keeps its slot empty.
        cross1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (team1Edit.getText().toString().length() > 0) {
                    team1Edit.setText("");
                }
                submitProfileUpdate();
            }
        });

        cross2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (team2Edit.getText().toString().length() > 0) {
                    team2Edit.setText("");
                }
                submitProfileUpdate();
            }
        });

        cross3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (team3Edit.getText().toString().length() > 0) {
                    team3Edit.setText("");
                }
                submitProfileUpdate();
            }
        });

        updateTeamText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                teamText = "";

                if (team1Edit.getText().toString().length() > 5) {
                    teamText = teamText + team1Edit.getText().toString();
                }

                if (team2Edit.getText().toString().length() > 5) {
                    teamText = teamText + ", " + team2Edit.getText().toString();
                }

                if (team3Edit.getText().toString().length() > 5) {
                    teamText = teamText + ", " + team3Edit.getText().toString();
                }

                submitProfileUpdate();

            }
        });


    }

}
