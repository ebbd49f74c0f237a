/*
 * Lets the user register a court case or a tender number with the server, then shows the server's
 * reply text in a dialog. onCreate wires two forms. The case form needs a case number, a year and
 * a real case type from the spinner, while the tender form needs only a non-empty number. Each
 * valid click stores the display number in caseNumber, sets isTender, shows that form's progress
 * bar and calls sendCaseRequest. Its Volley callbacks hide both bars, then show either the reply
 * dialog or, on failure, a no-network dialog or a toast.
 */
package com.norvato.mycourt;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.peltatro.searchablespinner.SearchableSpinner;

/**
 * Screen for registering either a case (type, number and year) or a tender number with the server.
 * The caseNumber and isTender fields hold the submission; each request keeps a copy for its
 * parameters and puts it back for its reply dialog.
 */
public class AddCase extends AppCompatActivity {
    EditText caseNoField, yearField, tenderNoField;
    TextView addButton, addTenderButton, caseExampleText;
    ImageView backButton;
    /**
     * Label for the dialog title: "3444/2016" for a case, or the bare tender number. It is
     * overwritten on every valid submit, before the request is built.
     */
    String caseNumber = "";
    boolean isTender = false;
    ProgressBar tenderProgressBar, caseProgressBar;
    SearchableSpinner caseTypeSpinner;
    /**
     * Static, so it is shared by every instance of this screen. Each dialog sets it to true and
     * onCreate clears it; nothing in this class reads it.
     */
    public static boolean dialogShown;

    /**
     * Builds the reply dialog from dialog_add_case and titles it "Tender No. X" or "Case No. X"
     * from the current fields. It then empties the form that was just submitted: only the tender
     * field for a tender, or the case number and year for a case. The spinner selection is kept.
     * Because this runs when the reply arrives, anything typed into that form while the request
     * was pending is cleared too.
     */
    private void showCaseDialog(String msg) {
        dialogShown = true;
        Dialog dialog = new Dialog(AddCase.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_add_case);

        final TextView title = dialog.findViewById(R.id.tvTitle);
        final TextView message = dialog.findViewById(R.id.tvDis);
        final TextView okButton = dialog.findViewById(R.id.tvOkay);

        if (isTender) {
            title.setText("Tender No. " + caseNumber);

        } else {
            title.setText("Case No. " + caseNumber);

        }

        // The empty-string prefix makes a null msg display as the text "null" instead of throwing.
        message.setText("" + msg);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


        // isTender decides which form is cleared, so it must already hold the values of the
        // request being answered.
        if (isTender) {
            tenderNoField.setText("");
            tenderNoField.append("");
        } else {
            yearField.setText("");
            caseNoField.setText("");
            caseNoField.append("");

        }

    }

    //------------------------------------Network Checking Codes --------------------------------------//

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null;
    }

    /**
     * Queues one form-encoded POST to BASE_URL plus "/user/add_case.php" on the app's shared
     * request queue. Volley delivers both callbacks on the main thread, so they can change views
     * directly.
     */
    private void sendCaseRequest() {
        // Copied now, because getParams runs later on Volley's network thread.
        final String sentNumber = caseNumber;
        final boolean sentTender = isTender;
        // The spinner text is read even for tenders, where getParams ignores it.
        final String sentType = caseTypeSpinner.getSelectedItem().toString();

        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.BASE_URL + "/user/add_case.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                caseProgressBar.setVisibility(View.GONE);
                tenderProgressBar.setVisibility(View.GONE);
                // Restoring the sent values makes the dialog title and the cleared form match this
                // reply, even if another submit changed the fields while it was in flight.
                caseNumber = sentNumber;
                isTender = sentTender;
                // The raw response body is shown as-is; no status in it is parsed, so any
                // successful HTTP reply opens this dialog.
                showCaseDialog("" + response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", "Volley Error");

                // A failure with some active network is treated as a server or request problem and
                // gets only a toast.
                if (!isNetworkAvailable(AddCase.this)) {

                    showNoInternetDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong! Please try again...", Toast.LENGTH_LONG).show();
                }
                // Both bars are hidden in every outcome so neither keeps spinning. The form is
                // left filled so the user can retry without retyping.
                caseProgressBar.setVisibility(View.GONE);
                tenderProgressBar.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_email", AppSession.userEmail);
                // Example: type "Civil Appeal" with caseNumber "3444/2016" sends user_case_no
                // "Civil Appeal 3444/2016". A tender sends only its bare number plus tender=YES,
                // and cases send no tender key at all.
                if (sentTender) {
                    params.put("user_case_no", sentNumber);
                    params.put("tender", "YES");
                } else {
                    params.put("user_case_no", sentType + " " + sentNumber);

                }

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


    /**
     * Uses the same layout as the reply dialog, with fixed Bengali text for the missing
     * connection. Unlike showCaseDialog, it leaves the form fields untouched so the entry can be
     * resent.
     */
    private void showNoInternetDialog() {
        dialogShown = true;
        Dialog dialog = new Dialog(AddCase.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_add_case);

        final TextView title = dialog.findViewById(R.id.tvTitle);
        final TextView message = dialog.findViewById(R.id.tvDis);
        final TextView okButton = dialog.findViewById(R.id.tvOkay);


        message.setText("ইন্টারনেট সংযোগ আছে কিনা যাচাই করে নিন।");
        title.setText("ইন্টারনেট সংযোগ নেই 😢");


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Fills the spinner from a fixed list. Its first entry, "Select Case Type", is a placeholder
     * that the add handler rejects. Some labels occur more than once; they send identical text, so
     * which copy is picked makes no difference. Only the label text reaches the server, never its
     * position in the list.
     */
    private void loadCaseTypes() {
        final List<String> sCaseTypes = new ArrayList<>();
        sCaseTypes.add("Select Case Type");
        sCaseTypes.add("Civil Petition");
        sCaseTypes.add("Civil Misc Petition");
        sCaseTypes.add("Civil Review Petition");
        sCaseTypes.add("Civil Appeal");
        sCaseTypes.add("Criminal Petition");
        sCaseTypes.add("Writ Petition");
        sCaseTypes.add("Company Matter");
        sCaseTypes.add("Civil Revision");
        sCaseTypes.add("Civil Review");
        sCaseTypes.add("Criminal Appeal");
        sCaseTypes.add("Criminal Revision");
        sCaseTypes.add("Criminal Misc");
        sCaseTypes.add("Criminal Misc Petition");
        sCaseTypes.add("Criminal Review Petition");
        sCaseTypes.add("Review Petition");
        sCaseTypes.add("Trademark Appeal");
        sCaseTypes.add("Family Matter");
        sCaseTypes.add("First Appeal");
        sCaseTypes.add("First Misc Appeal");
        sCaseTypes.add("Second Appeal");
        sCaseTypes.add("Second Misc Appeal");
        sCaseTypes.add("Contempt Petition");
        sCaseTypes.add("Jail Petition");
        sCaseTypes.add("Jail Appeal");
        sCaseTypes.add("Election Petition");
        sCaseTypes.add("Cross Objection");
        sCaseTypes.add("Transfer Appeal");
        sCaseTypes.add("First Appeal Tender");
        sCaseTypes.add("First Misc Appeal Tender");
        sCaseTypes.add("VC Civil Rule");
        sCaseTypes.add("In re : VC F M A");
        sCaseTypes.add("In re : VC F A");
        sCaseTypes.add("VC First Appeal");
        sCaseTypes.add("Civil Rule");
        sCaseTypes.add("Civil Misc");
        sCaseTypes.add("Civil Order");
        sCaseTypes.add("Contempt");
        sCaseTypes.add("Violation Misc");
        sCaseTypes.add("In-re VC Voilation Misc");
        sCaseTypes.add("Violation Case");
        sCaseTypes.add("Violation Misc. Rule");
        sCaseTypes.add("VC Contempt Petition");
        sCaseTypes.add("In re : VC Civil Revision");
        sCaseTypes.add("VC Civil Revision");
        sCaseTypes.add("Misc.");
        sCaseTypes.add("Criminal Rule(Con A)");
        sCaseTypes.add("Criminal Misc (Suo-Muto) Rule");
        sCaseTypes.add("Death Reference");
        sCaseTypes.add("Jail Appeal");
        sCaseTypes.add("Criminal Rule");
        sCaseTypes.add("Jail Appeal Admission");
        sCaseTypes.add("Suo Muto");
        sCaseTypes.add("Govt. Appeal");
        sCaseTypes.add("In re");
        sCaseTypes.add("Criminal Rule(Con)");
        sCaseTypes.add("Transferred Misc Case");
        sCaseTypes.add("Suo-Muto Contempt Rule");
        sCaseTypes.add("Criminal Revision (Suo-Muto)");
        sCaseTypes.add("Govt. Criminal Appeal");
        sCaseTypes.add("Criminal Review Rule");
        sCaseTypes.add("VC Criminal Misc. Case");
        sCaseTypes.add("VC Criminal Appeal");
        sCaseTypes.add("In re : VC");
        sCaseTypes.add("VC Criminal Revision");
        sCaseTypes.add("Letter of Administration Suit");
        sCaseTypes.add("Violation Misc");
        sCaseTypes.add("Suo-Muto Rule (Original)");
        sCaseTypes.add("Execution Case");
        sCaseTypes.add("Contempt Matter");
        sCaseTypes.add("Customs Appeal");
        sCaseTypes.add("Divorce Suit");
        sCaseTypes.add("Income Tax Reference");
        sCaseTypes.add("Merchant Shipping");
        sCaseTypes.add("Trademark Application");
        sCaseTypes.add("VAT Appeal");
        sCaseTypes.add("Admiralty Suit");
        sCaseTypes.add("Arbitration Appeal");
        sCaseTypes.add("Arbitration Application");
        sCaseTypes.add("Cancellation and Design");
        sCaseTypes.add("Contempt Petition");
        sCaseTypes.add("Contempt Rule");
        sCaseTypes.add("Summary Suit");
        sCaseTypes.add("Arbitration Rule");
        sCaseTypes.add("Bank Company Application");
        sCaseTypes.add("VAT Revision");
        sCaseTypes.add("In re : Writ Petition");
        sCaseTypes.add("Contempt Petition");
        sCaseTypes.add("Suo-Muto Rule");
        sCaseTypes.add("Transfer Petiion");
        sCaseTypes.add("Reference Application");
        sCaseTypes.add("I.T.R.");
        sCaseTypes.add("Rule");
        sCaseTypes.add("In re : VC Writ Petition");
        sCaseTypes.add("Copy Right Appeal");
        sCaseTypes.add("VC Writ Petition");


        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, sCaseTypes);


        // Must run before any add click, since the case handler reads the selected item from this
        // adapter.
        caseTypeSpinner.setAdapter(spinnerArrayAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_case);
        // Cleared on every creation of the screen; either dialog sets it back to true.
        dialogShown = false;

        backButton = findViewById(R.id.imgBack);
        caseNoField = findViewById(R.id.edCaseNo);
        yearField = findViewById(R.id.edYear);
        tenderNoField = findViewById(R.id.edTenderNo);
        addButton = findViewById(R.id.tvCaseAdd);
        addTenderButton = findViewById(R.id.tvTenderAdd);
        tenderProgressBar = findViewById(R.id.tenderProgress);
        caseProgressBar = findViewById(R.id.caseProgress);
        caseExampleText = findViewById(R.id.tvCaseExample);
        // Bengali guidance that uses 3444/2016 to show that the number and the year go into
        // separate fields; the case click handler joins them again with "/".
        caseExampleText.setText(Html.fromHtml("ধরুন আপনার মামলা নাম্বার <b>3444/2016</b> তাহলে উক্ত " + "<b>Case No</b> এর স্থলে 3444 এবং <b>Year</b> এর স্থলে 2016 বসাবেন।"));

        caseTypeSpinner = findViewById(R.id.searchableSpinner);

        loadCaseTypes();


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String caseNo = caseNoField.getText().toString();
                String year = yearField.getText().toString();


                // Both fields must be non-empty. The length check does not trim, so a value of
                // only spaces passes.
                if (caseNo.length() > 0 && year.length() > 0) {
                    String caseType = caseTypeSpinner.getSelectedItem().toString();
                    // contains() catches the placeholder first row; any other label is accepted as
                    // a case type.
                    if (caseType == null || caseType.contains("Select Case Type")) {
                        Toast.makeText(getApplicationContext(), "Please select Case Type", Toast.LENGTH_SHORT).show();
                    } else {
                        caseProgressBar.setVisibility(View.VISIBLE);
                        tenderProgressBar.setVisibility(View.GONE);
                        // Example: fields 3444 and 2016 give caseNumber "3444/2016".
                        caseNumber = caseNo + "/" + year;
                        isTender = false;
                        sendCaseRequest();
                    }

                } else {
                    // Only one error is set per click. If both fields are empty, just the case
                    // number field is flagged; the year gets its error on a later click once a
                    // case number is present.
                    if (caseNo.length() <= 0) {
                        caseNoField.setError("Input Case No.");
                    } else if (year.length() <= 0) {
                        yearField.setError("Input Year");
                    }
                }


            }
        });


        addTenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tenderNo = tenderNoField.getText().toString();


                // A tender needs only a non-empty number, with no year or type.
                if (tenderNo.length() > 0) {
                    tenderProgressBar.setVisibility(View.VISIBLE);
                    caseProgressBar.setVisibility(View.GONE);
                    caseNumber = tenderNo;
                    isTender = true;
                    sendCaseRequest();
                } else {
                    tenderNoField.setError("Write Tender No.");
                }


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen lets onDestroy cancel a pending request, so no reply dialog
                // appears afterwards.
                finish();
            }
        });
    }


}
