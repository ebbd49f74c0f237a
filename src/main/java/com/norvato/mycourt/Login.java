/*
 * Signs a user in with Google, asks the server whether that email is registered, and then either
 * opens MainActivity or collects a mobile number and office address to register the user. onCreate
 * clears the saved registration, starts fetching a Firebase messaging token, wires the buttons and
 * builds the sign-in client. The sign-in result returns through onActivityResult to
 * handleSignInResult and handleSignedInAccount, which starts checkEmailRegistered. That check and
 * registerUser both post to AppConfig.BASE_URL on the AppSession queue. When they succeed, they
 * save REG_EMAIL and USER_TYPE to the same preferences that FloatingActivity reads.
 */
package com.norvato.mycourt;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Request code for the Google sign-in intent; onActivityResult matches on it.
     */
    private static int RC_SIGN_IN = 77;
    /**
     * Request code given to the Play services error dialog. When that dialog returns,
     * onActivityResult shows only a retry message.
     */
    private static final int RC_PLAY_SERVICES = 69;
    /**
     * Time in milliseconds within which a second back press leaves to the home screen.
     */
    private static final int BACK_INTERVAL = 2000;
    LinearLayout logoutLayout, devMobileLayout, devEmailLayout, loginLayout, profileLayout,
            offerLayout;
    TextView devMobileText, devEmailText, privacyText, privacyNoteText, offerText, titleText,
            descriptionText;
    ProgressBar progressBar, regProgressBar;
    Button orderButton;
    EditText officeEdit, mobileEdit;
    private GoogleSignInClient mGoogleSignInClient;
    private long lastBackPressTime;
    /**
     * Filled by handleSignedInAccount and fetchFirebaseToken and read when each server request is
     * built. An empty token is sent if the token fetch has not finished by then.
     */
    private String userEmail = "", displayName = "", firstName = "", firebaseToken = "";
    SharedPreferences prefs;

    /**
     * Passes a span click to an ordinary View.OnClickListener, so a plain listener can act on part
     * of a TextView's text.
     */
    private static class LinkClickSpan extends ClickableSpan {
        private View.OnClickListener listener;

        public LinkClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }
    }

    /**
     * The span covers the whole text, from index 0 to its length. With SPAN_INCLUSIVE_EXCLUSIVE,
     * text inserted at the start joins the span and text added at the end does not.
     */
    private SpannableString makeClickableSpan(CharSequence text, View.OnClickListener listener) {
        final SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new LinkClickSpan(listener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Installs LinkMovementMethod, which a ClickableSpan needs in order to receive taps. This
     * happens only when no LinkMovementMethod is already set and the view allows link clicks.
     */
    private void enableLinkMovement(TextView textView) {
        final MovementMethod movementMethod = textView.getMovementMethod();
        if (movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) {
            if (textView.getLinksClickable()) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * getResult throws ApiException when sign-in failed. A network error gets its own message; any
     * other status runs the Play services check instead, which may show a fix-up dialog.
     */
    private void handleSignInResult (Task<GoogleSignInAccount> completedTask){
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_LONG).show();
            handleSignedInAccount(account);
        } catch (ApiException e) {
            Log.w("googleLogin", "signInResult:failed code=" + e.getStatusCode());
            if(e.getStatusCode()==CommonStatusCodes.NETWORK_ERROR) Toast.makeText(getApplicationContext(), "Something went wrong!" +
                    "\nPlease check your internet connection", Toast.LENGTH_LONG).show();
            else checkPlayServices();
        }
    }

    /**
     * A null account shows an error and stops. Otherwise the email and names go into both this
     * activity's fields and AppSession, and only then does the server check start, since that
     * check reads userEmail.
     */
    private void handleSignedInAccount (GoogleSignInAccount account){
        if (account != null) {
            String displayName = account.getDisplayName();
            account.getFamilyName();
            String userEmail = account.getEmail();
            String firstName = account.getGivenName();
            Uri photoUri = account.getPhotoUrl();
            this.userEmail = userEmail;
            this.displayName = displayName;
            this.firstName = firstName;
            AppSession.userEmail = userEmail;
            AppSession.displayName = displayName;
            AppSession.photoUri = photoUri;
            checkEmailRegistered();
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong!" +
                    "\nPlease try again..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the entered mobile and office with the signed-in email, display name and token; the
     * TOKEN value is the package name. The progress bar is hidden after a parse error or network
     * error, while on success the activity finishes.
     */
    private void registerUser(String mobile,String office) {
        regProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "" + userEmail);
        params.put("TOKEN", "com.norvato.mycourt");
        params.put("mobile", "" + mobile);
        params.put("office", ""+office);
        params.put("name", ""+displayName);
        params.put("firebase_token", "" + firebaseToken);
        CustomJsonRequest getRequest = new CustomJsonRequest(Request.Method.POST,
                AppConfig.BASE_URL + "/user/register.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            // If "status", "REG_EMAIL" or "USER_TYPE" is missing, a JSONException
                            // is thrown and the catch below runs.
                            String status = result.getString("status");
                            String email = result.getString("REG_EMAIL");
                            String type = result.getString("USER_TYPE");
                            // Any status containing "REGISTERED" counts as success. The returned
                            // email and type are saved so that later screens see a registered
                            // user.
                            if(status.contains("REGISTERED") && status.length() > 0){
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("REG_EMAIL", "" +email);
                                editor.putString("USER_TYPE", "" +type);
                                editor.apply();
                                startActivity(new Intent(Login.this, MainActivity.class));
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong!" +
                                        " Please try again...", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong!" +
                                    "\nPlease try again..", Toast.LENGTH_LONG).show();
                            regProgressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong!" +
                        "\nPlease try again..", Toast.LENGTH_LONG).show();
                regProgressBar.setVisibility(View.GONE);
            }
        });
        // The request runs asynchronously, so the listeners above fire later on the main thread.
        AppSession.requestQueue(this).add(getRequest);
    }

    /**
     * Returns true whenever an active network is reported, without checking whether it is actually
     * connected. It is static and works with any Context.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two request codes are different, so at most one of these branches runs for a given
        // result.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        if (requestCode == RC_PLAY_SERVICES) {
            Toast.makeText(getApplicationContext(), "Please try again..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When Play services is unavailable, returns false and, if the user can fix the error, shows
     * the library's dialog for that code. handleSignInResult ignores the returned value.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(getApplicationContext());
        Log.d("checkPlayService: ", "" + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(this, resultCode, RC_PLAY_SERVICES).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Runs asynchronously. firebaseToken stays empty until the fetch completes, and it is left
     * unchanged if the fetch fails.
     */
    private void fetchFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("FirebaseToken", "Fetching FCM registration token failed",
                            task.getException());
                    return;
                }
                String token = task.getResult();
                firebaseToken = token;
                Log.d("FirebaseToken", token);
            }
        });
    }

    /**
     * Asks the server whether the signed-in email is known. A "YES" status saves the returned
     * email and user type, then opens MainActivity. Any other status greets the user by first name
     * and slides in the registration form.
     */
    private void checkEmailRegistered() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "" + userEmail);
        params.put("TOKEN", "com.norvato.mycourt");
        params.put("firebase_token", "" + firebaseToken);
        CustomJsonRequest getRequest = new CustomJsonRequest(Request.Method.POST,
                AppConfig.BASE_URL + "/user/check_email.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            String status = result.getString("status");
                            String email = result.getString("REG_EMAIL");
                            String type = result.getString("USER_TYPE");
                            // trial_days comes back as a string and is parsed with
                            // Integer.parseInt further down.
                            final String d = result.getString("trial_days");

                            Log.d("REG_EMAIL",email);
                            Log.d("USER_TYPE",type);

                            if(status.contains("YES") && status.length() > 0){
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("REG_EMAIL", "" +email);
                                editor.putString("USER_TYPE", "" +type);
                                editor.apply();
                                startActivity(new Intent(Login.this, MainActivity.class));
                                finish();
                            } else {
                                titleText.setText("Hello " + firstName+",");

                                profileLayout.setVisibility(View.VISIBLE);
                                loginLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                profileLayout.startAnimation(AnimationUtils.loadAnimation
                                        (Login.this, R.anim.right_to_left));
                                // A value of "7" shows the banner with "7 days" FREE TRIAL. A
                                // value of "0" or a negative number hides the banner.
                                int fre_days = Integer.parseInt(d);
                                if(fre_days>0){
                                    offerLayout.setVisibility(View.VISIBLE);
                                    offerText.setText(Html.fromHtml("Great News &#129321 <br>You got <b>" +
                                            fre_days +" days</b> FREE TRIAL"));
                                } else {
                                    offerLayout.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong!" +
                                    "\nPlease try again..", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong!" +
                        "\nPlease try again..", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
        AppSession.requestQueue(this).add(getRequest);
    }

    /**
     * The form is swapped back for the sign-in layout in the completion callback, whether or not
     * sign-out succeeded.
     */
    private void signOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                profileLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loginLayout.startAnimation(AnimationUtils.loadAnimation
                        (Login.this, R.anim.right_to_left));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first press at time t shows a hint. A second press before t + 2000 ms, for example
        // at t + 1500, opens the home screen. Every press resets the timestamp, so presses 2.1 s
        // apart never leave.
        if (lastBackPressTime + BACK_INTERVAL > System.currentTimeMillis()) {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is set because the home screen runs in another task. This activity is not
            // finished, only moved to the background.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(getBaseContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name),
                Context.MODE_PRIVATE);
        // Clears the saved registration each time this screen is created. The user counts as
        // unregistered until a server check or registration saves new values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REG_EMAIL", "");
        editor.putString("USER_TYPE", "");
        editor.apply();
        progressBar = findViewById(R.id.progressBar);

        loginLayout = findViewById(R.id.layLogin);
        profileLayout = findViewById(R.id.layProfile);
        titleText = findViewById(R.id.tvTitle);
        descriptionText = findViewById(R.id.tvDes);
        logoutLayout = findViewById(R.id.layLogout);
        devEmailLayout = findViewById(R.id.layDevEmail);
        devMobileLayout = findViewById(R.id.layDevMobile);
        orderButton = findViewById(R.id.bOrderApp);
        devMobileText = findViewById(R.id.tvDevMobile);
        devEmailText = findViewById(R.id.tvDevEmail);
        privacyNoteText = findViewById(R.id.tvPrivacy22);
        regProgressBar = findViewById(R.id.progressBarReg);
        offerText = findViewById(R.id.tvOffer);
        offerLayout = findViewById(R.id.layOffer);
        officeEdit = findViewById(R.id.edOffice);
        mobileEdit = findViewById(R.id.edMobile);

        // Started before any sign-in, so the token has time to arrive before the sign-in result
        // triggers a server request.
        fetchFirebaseToken();

        // logout
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        devMobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the displayed number as the recipient and URL-encodes a message carrying
                // the user's email into the link's text parameter.
                final String smsNumber = devMobileText.getText().toString();
                String smsText = null;
                try {
                    smsText = "https://api.whatsapp.com/send?phone="+smsNumber+"&text="+
                            URLEncoder.encode("Hello! I am interested with AutoMail. Here is my email:  "+userEmail, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // getPackageInfo throws NameNotFoundException when the named package is not
                    // installed. In that case the number is copied to the clipboard instead of
                    // opening the link.
                    getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Intent sendIntent = new Intent("android.intent.action.VIEW");
                    sendIntent.setData(Uri.parse(smsText));
                    startActivity(sendIntent);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("AutoMail", smsNumber);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(Login.this, "Number copied to clipboard.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        devEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message/rfc822 type limits the chooser to mail apps. The recipient comes
                // from the displayed email text, and the body carries the signed-in email.
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "AUTO EMAIL USER REQUEST");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        devEmailText.getText().toString()
                });
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello!\nI am interested with AutoMail. Here is my email: "+ userEmail);
                Intent mailer = Intent.createChooser(emailIntent, null);
                startActivity(mailer);
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String office = officeEdit.getText().toString();
                String mobile = mobileEdit.getText().toString();
                // The mobile must be exactly 11 characters and the office longer than 5. Mobile is
                // checked first, so when both are wrong only the mobile field shows an error.
                if(mobile.length()!=11) {
                    mobileEdit.setError("সঠিক মোবাইল নাম্বার দিন");
                } else if(office.length()>5) {
                    registerUser(mobile,office);
                } else {
                    officeEdit.setError("সঠিক ঠিকানা দিন");
                }
            }
        });

        // Privacy Policy
        SpannableString privacySpan = makeClickableSpan("Privacy Policy", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the span stores the page URL and title in AppSession and then starts
                // WebPage. The same span object is appended to both privacy text views.
                AppSession.webUrl = "https://sites.example/view/mycourt-privacy";
                AppSession.webTitle = "Privacy Policy";
                startActivity(new Intent(Login.this, WebPage.class));
            }
        });
        privacyText = findViewById(R.id.tvPrivacy);
        privacyText.setText("✔ By signing in you agree to our ");
        // Called before and after the append. The second call changes nothing once
        // LinkMovementMethod is already installed.
        enableLinkMovement(privacyText);
        privacyText.append(privacySpan);
        enableLinkMovement(privacyText);

        privacyNoteText.setText("You can check ");
        enableLinkMovement(privacyNoteText);
        privacyNoteText.append(privacySpan);
        privacyNoteText.append(" & learn how it works!");
        enableLinkMovement(privacyNoteText);

        // requestEmail is what lets account.getEmail in handleSignedInAccount return an address,
        // and the server checks use that address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setColorScheme(SignInButton.COLOR_DARK);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check runs before launching the sign-in intent, so an offline
                // tap shows a message instead of a failed sign-in.
                if (isNetworkAvailable(Login.this)) {
                    Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection!" +
                            "\nPlease try again..", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
