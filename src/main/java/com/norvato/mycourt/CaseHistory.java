/*
 * Looks up a court case's history inside a WebView and hands the scraped result to the app's own
 * history page. onCreate reads the static caseInfo text and picks one of two paths. Tender text
 * yields a tender number. Any other text is parsed by find_case into a type name, number and year,
 * which find_case_type turns into the numeric ids the search form expects. Those values are baked
 * into two JavaScript strings. onPageFinished runs the first after each page load, the button tap
 * runs the second, and the page-finish handler reveals the WebView once a history page arrives.
 */
package com.norvato.mycourt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CaseHistory extends AppCompatActivity {
    /**
     * Loads the search page, runs both generated scripts inside it, and is finally shown with the
     * history result.
     */
    WebView mWebView;
    /**
     * Loading panel around the animation; shown during each wait and hidden only when a history
     * page has finished loading.
     */
    LinearLayout layLoad;
    /**
     * Shows the caseInfo text and starts the scrape when tapped; onPageFinished makes it visible
     * 2.5 s after the search page loads.
     */
    TextView bHistory;
    TextView bHistoryDes;
    LottieAnimationView lottieLoad;

    ImageView imgBack;

    /**
     * Filled by loadCaseTypes only on the non-tender path; in tender mode it stays empty and
     * find_case is never called.
     */
    ArrayList<String> mCaseType = new ArrayList<String>();


    /**
     * Read once in onCreate, so it must hold the case text before the activity is created, e.g.
     * "Civil Petition 575/23" or text containing "Tender No. : ".
     */
    public static String caseInfo ="";

    /**
     * These four are static, so they keep the last case's values until find_case and
     * find_case_type overwrite them. Each is pasted unquoted into web_js, so each is expected to
     * be a plain number.
     */
    public static String divId="0"; // Div ID
    public static String caseTypeId="0"; // case type
    public static  String caseNumber = "0"; // case no
    public static  String caseYear = "0"; // case year

    /**
     * Set in onCreate from caseInfo; it selects which pair of scripts is built and which page
     * element they read and write.
     */
    boolean isTender = false;
    /**
     * Holds the caseInfo text after "Tender No. : "; it is quoted before going into the tender
     * script.
     */
    String tender_no = "";


    //JavaScript to search and read the case list
    String web_js = "";
    /**
     * Scrape script run by the history button; built in onCreate, so a tap before onCreate
     * finishes has nothing to run.
     */
    String web_js_to_fill = "";



    /**
     * Fixed mobile browser user agent sent with every WebView request in place of the default one.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 " +
            "(KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";

    /**
     * Reports true whenever the system has an active network; it does not check that the internet
     * can actually be reached.
     */
    public static boolean isInternetConnected(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetInfo != null);
    }

    /**
     * Maps a case type display name to divId and caseTypeId by testing the branches in order, and
     * the first match wins. Most branches set the local case_type and fall through to the
     * assignment at the end. Two branches set caseTypeId and return, and the final else resets all
     * four statics.
     */
    private  void find_case_type(String case_type){
        // contains() with an equal length is the same as an exact match. "Criminal Rule(Con A)"
        // contains "Criminal Rule" but has length 20, not 13, so it skips this branch and reaches
        // its own.
        if(case_type.contains("Criminal Rule") && case_type.length() == 13){
            divId="2"; // new fetched case type id need
            case_type="55";
        }
        else if(case_type.contains("Civil Rule") && case_type.length() == 10){
            divId="2"; // new fetched case type id need
            case_type="5";
        }
        else if(case_type.contains("Misc.") && case_type.length() == 5){
            divId="2"; // new fetched case type id need
            case_type="74";
        }
        else if(case_type.contains("Civil Misc") && case_type.length() == 10){
            divId="2"; // new fetched case type id need
            case_type="7";
        }
        else if(case_type.contains("Civil Misc Petition") && case_type.length() == 19){
            divId="1"; // new fetched case type id need
            case_type="37";
        }
        else if(case_type.contains("Review Petition") && case_type.length() == 15){
            divId="2"; // new fetched case type id need
            case_type="67";
        }
        else if(case_type.contains("Contempt Petition") && case_type.length() == 17){
            divId="2"; // new fetched case type id need
            case_type="69";
        }
        else if(case_type.contains("Contempt Matter") && case_type.length() == 15){
            divId="2"; // new fetched case type id need
            case_type="23";
        }
        else if(case_type.contains("Arbitration Rule") && case_type.length() == 16){
            divId="2"; // new fetched case type id need
            case_type="79";
        }
        else if(case_type.contains("Copy Right Appeal") && case_type.length() == 17){
            divId="2"; // new fetched case type id need
            case_type="86";
        }
        else if(case_type.contains("Suo Muto") && case_type.length() == 8){
            divId="2"; // new fetched case type id need
            case_type="56";
        }
        else if(case_type.contains("In re : VC F M A") && case_type.length() == 16){
            divId="2"; // new fetched case type id need
            case_type="94";
        }
        else if(case_type.contains("Admiralty Suit") && case_type.length() == 14){
            divId="2"; // new fetched case type id need
            case_type="18";
        }
        else if(case_type.contains("In re : VC Writ Petition") && case_type.length() == 24){
            divId="2"; // new fetched case type id need
            case_type="90";
        }
        else if(case_type.contains("Writ Petition") && case_type.length() == 13){
            divId="2"; // new fetched case type id need
            case_type="13";
        }else if(case_type.contains("Civil Review") && case_type.length() == 12){
            divId="2"; // new fetched case type id need
            case_type="81";
        }
        else if(case_type.contains("Violation Misc") && case_type.length() == 14){
            divId="2"; // new fetched case type id need
            case_type="89";
        }
        else if(case_type.contains("I.T.R.") && case_type.length() == 6){
            divId="2"; // new fetched case type id need
            case_type="59";
        }
        else if(case_type.contains("Criminal Rule(Con A)") && case_type.length() == 20){
            divId="2"; // new fetched case type id need
            case_type="72";
        }
        else if(case_type.contains("Criminal Misc (Suo-Muto) Rule") && case_type.length() == 29){
            divId="2"; // new fetched case type id need
            case_type="76";
        }
        else if(case_type.contains("Arbitration Appeal") && case_type.length() == 18){
            divId="2"; // new fetched case type id need
            case_type="19";
        }
        else if(case_type.contains("Income Tax Reference") && case_type.length() == 20){
            divId="2"; // new fetched case type id need
            case_type="26";
        }
        else if(case_type.contains("Company Matter") && case_type.length() == 14){
            divId="2"; // new fetched case type id need
            case_type="22";
        }
        else if(case_type.contains("In-re VC Voilation Misc") && case_type.length() == 23){
            divId="2"; // new fetched case type id need
            case_type="100";
        }
        else if(case_type.contains("Contempt Petition") && case_type.length() == 17){
            divId="0";
            case_type="0";
        }
        else if(case_type.contains("Criminal Appeal") && case_type.length() == 15){
            divId="0";
            case_type="0";
        }
        else if(case_type.contains("Criminal Revision") && case_type.length() == 17){
            divId="2"; // new fetched case type id need
            case_type="10";
        }
        else if(case_type.contains("Criminal Misc") && case_type.length() == 13){
            divId="2"; // new fetched case type id need
            case_type="11";
        }
        else if(case_type.contains("Divorce Suit") && case_type.length() == 12){
            divId="2"; // new fetched case type id need
            case_type="25";
        }
        else if(case_type.contains("Family Matter") && case_type.length() == 13){
            divId="2";  // new fetched case type id need
            case_type="80";
        }else if(case_type.contains("Criminal Petition") && case_type.length() == 17){
            divId="1";
            case_type="40";
        }
        else if(case_type.contains("Civil Review Petition") && case_type.length() == 21){
            divId="1"; // new fetched case type id need
            case_type="38";
        }else if(case_type.contains("Civil Appeal") && case_type.length() == 12){
            divId="1"; // new fetched case type id need
            case_type="35";
        }
        else if(case_type.contains("Civil Petition") && case_type.length() == 14){
            divId="1"; // new fetched case type id need
            case_type="36";
        }
        else if(case_type.contains("In re") && case_type.length() == 5){
            divId="2"; // new fetched case type id need
            case_type="62";
        }
        else if(case_type.contains("Letter of Administration Suit") && case_type.length() == 29){
            divId="2"; // new fetched case type id need
            case_type="66";
        }
        else if(case_type.contains("Contempt Rule") && case_type.length() == 13){
            divId="2"; // new fetched case type id need
            case_type="64";
        }
        else if(case_type.contains("VAT Revision") && case_type.length() == 12){
            divId="2"; // new fetched case type id need
            case_type="87";
        }
        else if(case_type.contains("Trademark Appeal") && case_type.length() == 16){
            divId="2"; // new fetched case type id need
            case_type="28";
        }
        else if(case_type.contains("VAT Appeal") && case_type.length() == 10){
            divId="2"; // new fetched case type id need
            case_type="30";
        }
        else if(case_type.contains("In re : VC F A") && case_type.length() == 14){
            divId="2"; // new fetched case type id need
            case_type="96";
        }
        else if(case_type.contains("VC First Appeal") && case_type.length() == 15){
            divId="2"; // new fetched case type id need
            case_type="102";
        }
        else if(case_type.contains("VC Criminal Misc. Case") && case_type.length() == 22){
            divId="2"; // new fetched case type id need
            case_type="95";
        }
        else if(case_type.contains("VC Criminal Revision") && case_type.length() == 20){
            divId="2"; // new fetched case type id need
            case_type="104";
        }
        else if(case_type.contains("First Misc Appeal") && case_type.length() == 17){
            // Sets caseTypeId directly and returns, so the local case_type and the final
            // assignment are bypassed.
            divId="2";
            caseTypeId="2";
            return;
        }else if(case_type.contains("VC Contempt Petition") && case_type.length() == 20){
            divId="0";
            case_type="0";
        }
        else if(case_type.contains("Customs Appeal") && case_type.length() == 14){
            divId="2"; // new fetched case type id need
            case_type="24";
        }
        else if(case_type.contains("Suo-Muto Rule") && case_type.length() == 13){
            divId="2"; // new fetched case type id need
            case_type="16";
        }
        else if(case_type.contains("In re : Writ Petition") && case_type.length() == 21){
            divId="2"; // new fetched case type id need
            case_type="61";
        }
        else if(case_type.contains("Reference Application") && case_type.length() == 21){
            divId="2"; // new fetched case type id need
            case_type="51";
        }
        else if(case_type.contains("Criminal Review Rule") && case_type.length() == 20){
            divId="2"; // new fetched case type id need
            case_type="84";
        }
        else if(case_type.contains("Bank Company Application") && case_type.length() == 24){
            divId="2"; // new fetched case type id need
            case_type="78";
        }
        else if(case_type.contains("Jail Appeal Admission") && case_type.length() == 21){
            divId="2"; // new fetched case type id need
            case_type="50";
        }
        else if(case_type.contains("Death Reference") && case_type.length() == 15){
            divId="2"; // new fetched case type id need
            case_type="46";
        }
        else if(case_type.contains("Violation Case") && case_type.length() == 14){
            divId="2"; // new fetched case type id need
            case_type="83";
        }
        else if(case_type.contains("Transfer Petiion") && case_type.length() == 16){
            divId="2"; // new fetched case type id need
            case_type="17";
        }
        else if(case_type.contains("Criminal Review Petition") && case_type.length() == 24){
            divId="1"; // new fetched case type id need
            case_type="42";
        }else if(case_type.contains("Suo-Muto Rule (Original)") && case_type.length() == 24){
            divId="2"; // new fetched case type id need
            case_type="73";
        }else if(case_type.contains("Arbitration Application") && case_type.length() == 23){
            divId="2"; // new fetched case type id need
            case_type="20";
        }
        else if(case_type.contains("Cancellation and Design") && case_type.length() == 23){
            divId="2"; // new fetched case type id need
            case_type="21";
        }
        else if(case_type.contains("Merchant Shipping") && case_type.length() == 17){
            divId="2"; // new fetched case type id need
            case_type="27";
        }
        else if(case_type.contains("Cross Objection") && case_type.length() == 15){
            divId="2"; // new fetched case type id need
            case_type="3";
        }
        else if(case_type.contains("Second Appeal") && case_type.length() == 13){
            divId="2"; // new fetched case type id need
            case_type="32";
        }
        else if(case_type.contains("Second Misc Appeal") && case_type.length() == 18){
            divId="2"; // new fetched case type id need
            case_type="33";
        }
        else if(case_type.contains("Criminal Misc Petition") && case_type.length() == 22){
            divId="1"; // new fetched case type id need
            case_type="41";
        }
        else if(case_type.contains("Jail Petition") && case_type.length() == 13){
            divId="1"; // new fetched case type id need
            case_type="43";
        }
        else if(case_type.contains("Civil Revision") && case_type.length() == 14){
            divId="2"; // new fetched case type id need
            case_type="6";
        }
        else if(case_type.contains("Jail Appeal") && case_type.length() == 11){
            divId="2"; // new fetched case type id need
            case_type="";
        }
        else if(case_type.contains("Summary Suit") && case_type.length() == 12){
            divId="2"; // new fetched case type id need
            case_type="65";
        }
        else if(case_type.contains("Election Petition") && case_type.length() == 17){
            divId="2"; // new fetched case type id need
            case_type="47";
        }
        else if(case_type.contains("Govt. Criminal Appeal") && case_type.length() == 21){
            divId="2"; // new fetched case type id need
            case_type="85";
        }else if(case_type.contains("Transferred Misc Case") && case_type.length() == 21){
            divId="2"; // new fetched case type id need
            case_type="75";
        }else if(case_type.contains("Violation Misc. Rule") && case_type.length() == 20){
            divId="2"; // new fetched case type id need
            case_type="88";
        }
        else if(case_type.contains("Criminal Rule(Con)") && case_type.length() == 18){
            divId="2"; // new fetched case type id need
            case_type="71";
        }
        else if(case_type.contains("Criminal Revision (Suo-Muto)") && case_type.length() == 28){
            divId="2"; // new fetched case type id need
            case_type="82";
        }
        else if(case_type.contains("Transfer Appeal") && case_type.length() == 15){
            divId="2"; // new fetched case type id need
            case_type="4";
        }
        else if(case_type.contains("First Appeal Tender") && case_type.length() == 19){
            divId="2"; // new fetched case type id need
            case_type="48";
        }
        else if(case_type.contains("First Misc Appeal Tender") && case_type.length() == 24){
            divId="2"; // new fetched case type id need
            case_type="49";
        }
        else if(case_type.contains("Govt. Appeal") && case_type.length() == 12){
            divId="2"; // new fetched case type id need
            case_type="57";
        }
        else if(case_type.contains("First Appeal") && case_type.length() == 12){
            // Like "First Misc Appeal", this branch writes caseTypeId itself and returns early.
            divId="2"; // new fetched case type id need
            caseTypeId="1";
            return;
        }
        else if(case_type.contains("Civil Order") && case_type.length() == 11){
            divId="2";
            case_type="8";
        }
        else if(case_type.contains("Contempt") && case_type.length() == 8){
            divId="2";
            case_type="58";
        }
        else if(case_type.contains("VC Civil Rule") && case_type.length() == 13){
            divId="2";
            case_type="93";
        }
        else if(case_type.contains("VC Writ Petition") && case_type.length() == 16){
            divId="2";
            case_type="92";
        }
        else if(case_type.contains("Rule") && case_type.length() == 4){
            divId="2";
            case_type="60";
        }
        else if(case_type.contains("Suo-Muto Contempt Rule") && case_type.length() == 22){
            divId="2";
            case_type="77";
        }
        else if(case_type.contains("In re : VC Civil Revision") && case_type.length() == 25){
            divId="2";
            case_type="98";
        }
        else if(case_type.contains("VC Civil Revision") && case_type.length() == 17){
            divId="2";
            case_type="99";
        }
        else if(case_type.contains("VC Criminal Appeal") && case_type.length() == 18){
            divId="2";
            case_type="97";
        }
        else if(case_type.contains("In re : VC") && case_type.length() == 10){
            divId="2";
            case_type="91";
        }
        else if(case_type.contains("Execution Case") && case_type.length() == 14){
            divId="2";
            case_type="34";
        }
        else if(case_type.contains("Trademark Application") && case_type.length() == 21){
            divId="2";
            case_type="29";
        }
        else if(case_type.contains("Violation Misc") && case_type.length() == 14){
            divId="2";
            case_type="70";
        }
        else if(case_type.contains("Review Petition") && case_type.length() == 15){
            divId="2";
            case_type="15";
        }
        else{
            // Unknown case type: back to the initial ids, so no earlier case's history is requested
            divId="0";
            caseTypeId="0";
            caseNumber="0";
            caseYear="0";
            return;
        }

        // Reached only by branches that fell through; copies the chosen id into the static field
        // that web_js reads.
        caseTypeId=case_type;
    }



    /**
     * Finds which known type name starts caseInfo and splits the rest into caseNumber and
     * caseYear. It returns the matched name, or an empty result when nothing fits. An unmatched
     * result matches no branch in find_case_type, so its else path resets all ids.
     */
    private String find_case(){
        String split="";
        // Names are tried in list order and the loop stops at the first accepted one, so the list
        // order decides ties.
        for (int i=0;i<mCaseType.size();i++){
            String type_name = mCaseType.get(i);
            // Case type names contain characters such as '.' and '(' that must match literally
            String[] caseNo = caseInfo.split(Pattern.quote(type_name+" "));

            // More than one piece means the name plus a trailing space occurs somewhere in
            // caseInfo.
            if(caseNo.length>1){
                String type = caseNo[0];
                String no = caseNo[1]; // 575/23

                // The name must begin the text, with at most one character before it, and be
                // followed by a single token. For "Criminal Misc Petition 5/21", the name
                // "Criminal Misc" leaves "Petition 5/21". That contains a space, so it is rejected
                // and "Criminal Misc Petition" is tried later and accepted.
                if(!no.contains(" ") && type.length()<2){
                    // "575/23" splits into caseNumber "575" and caseYear "23"; both are used as
                    // they stand, with no padding.
                    String[] s1 = no.split("/");
                    caseNumber=s1[0];
                    caseYear=s1[1];
                    split = type_name;
                    break;
                }
            }
        }

        // Debug trace of the parsed type, number and year; caseNumber and caseYear may still be
        // the old values when no name matched.
        Log.d("Splitted: ","CaseType: "+split+" CaseNo: "+caseNumber+" CaseYear: "+caseYear);

        // The caller passes this straight to find_case_type, which needs the exact name to choose
        // the ids.
        return split;
    }


    /**
     * Wires the views, works out the search values from caseInfo, builds both scripts, installs
     * the page-finish handler and only then loads the search page. The handler reads web_js, so
     * the scripts must exist before the first page finishes.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_history);


        mWebView = findViewById(R.id.mWebView);
        imgBack = findViewById(R.id.imgBack) ;
        layLoad = findViewById(R.id.layLoad) ;
        lottieLoad = findViewById(R.id.lottieLoad) ;
        bHistory = findViewById(R.id.bHistory) ;
        bHistoryDes = findViewById(R.id.bHistoryDes) ;


        // caseInfo is inserted as HTML, so any markup it holds is rendered rather than shown as
        // text.
        bHistory.setText(Html.fromHtml("<b>SHOW HISTORY</b><br>"+caseInfo));

        // Both generated scripts run inside the page, so nothing works with JavaScript turned off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setUserAgentString(USER_AGENT);

        mWebView.getSettings().setAppCacheEnabled(true);
        // The loading panel appears at once and stays until the history page has loaded.
        layLoad.setVisibility(View.VISIBLE);
        lottieLoad.playAnimation();




        // A tender marker in caseInfo switches off the case-type parsing entirely; the tender
        // number is all that is sent.
        if(caseInfo.contains("Tender No. : ")){
            isTender = true;
            // tender[1] is the text after the first marker, up to a second marker if one exists.
            String[] tender = caseInfo.split("Tender No. : ");
            if(tender.length>1){
                tender_no=tender[1];
            }
        }
        else{
            isTender = false;
            // The list must be filled before find_case runs, because find_case only tries names
            // from it.
            loadCaseTypes();
            // find_case sets caseNumber and caseYear and returns the type name; find_case_type
            // then sets divId and caseTypeId.
            find_case_type(find_case());
        }


        if(!isTender){
            // Posts the four ids to the form's list endpoint, relative to whichever page is
            // loaded, and writes the reply into div_body. For "Civil Petition 575/23" the body is
            // case_number=575&year=23&div_id=1&case_type_id=36. The final line shows a placeholder
            // until the reply arrives.
            web_js = "javascript:var div_id ="+divId+
                    ";" +
                    "var case_type_id ="+caseTypeId+
                    ";" +
                    "var case_number ="+caseNumber+
                    ";" +
                    "var year ="+caseYear+
                    ";" +
                    "xmlhttp=new XMLHttpRequest();\n" +
                    "\txmlhttp.onreadystatechange=function()\n" +
                    "\t\t  {\n" +
                    "\t\t  if (xmlhttp.readyState==4 && xmlhttp.status==200)\n" +
                    "\t\t\t{\n" +
                    "\t\t\tdocument.getElementById('div_body').innerHTML=xmlhttp.responseText;\n" +
                    "\t\t\t}\n" +
                    "\t\t  }\n" +
                    "\t\txmlhttp.open('POST', 'case_history/case_list.php', true);\n" +
                    "\t\txmlhttp.setRequestHeader('Content-type','application/x-www-form-urlencoded');\n" +
                    "\t\txmlhttp.send(\n" +
                    "\t\t\t'case_number='+case_number+\n" +
                    "\t\t\t'&year='+year+\n" +
                    "\t\t\t'&div_id='+div_id+\n" +
                    "\t\t\t'&case_type_id='+case_type_id );\n" +
                    "\t\t//alert();\n" +
                    "\t\tdocument.getElementById('div_body').innerHTML='<table width=100% height=100%><tr><td valign=middle align=center> ></td></tr></table>';";


            // Scrapes form3 by splitting its HTML on each show_case_history( call. For a link
            // holding show_case_history(123,4) with text "Details", the piece yields
            // "123,4,Details@". Pieces whose text before ')' is 100 characters or longer are
            // skipped. The joined string is then sent as the html parameter to the app server's
            // history page.
            web_js_to_fill ="javascript:var myHtml = document.forms['form3'].innerHTML;var main ='';var values = myHtml.split('show_case_history(');for (var x=0; x<values.length; x++){var value = values[x];var contents = value.split('</a>');var content = contents[0];var X = content.split(')');var part1 = X[0];var Y = content.split('>');var part2 = Y[1];part2 = part2.replace(/<[^>]*(>|$)|&nbsp;|&zwnj;|&raquo;|&laquo;|&gt;/g, ' ');if(part1.length <100) main = main+part1+','+part2+'@';}window.location.replace('"+AppConfig.BASE_URL+"/user/v2/case_history.php?html='+main);";

        }
        else{
            // Quoted as a JS string, so a tender number with letters or a slash is sent as typed
            web_js = "javascript:var tender_no =" +JSONObject.quote(tender_no)+
                    ";" +
                    "\txmlhttp=new XMLHttpRequest();\n" +
                    "\txmlhttp.onreadystatechange=function()\n" +
                    "\t\t  {\n" +
                    "\t\t  if (xmlhttp.readyState==4 && xmlhttp.status==200)\n" +
                    "\t\t\t{\n" +
                    "\t\t\tdocument.getElementById(\"div_body_tender\").innerHTML=xmlhttp.responseText;\n" +
                    "\t\t\t}\n" +
                    "\t\t  }\n" +
                    "\t\txmlhttp.open(\"POST\", \"case_history/case_list_tender.php\", true);\n" +
                    "\t\txmlhttp.setRequestHeader(\"Content-type\",\"application/x-www-form-urlencoded\");\n" +
                    "\t\txmlhttp.send(\n" +
                    "\t\t\t\"tender_no=\"+tender_no );\n" +
                    "\t\t//alert();\n" +
                    "\t\tdocument.getElementById(\"div_body_tender\").innerHTML=\"<table width=100% height=100%><tr><td valign=middle align=center><img src='img/animated_elephant.gif'></td></tr></table>\";";

            // Same scrape as the case path, but it reads div_body_tender, where the tender script
            // put its reply.
            web_js_to_fill ="javascript:var myHtml =  document.getElementById('div_body_tender').innerHTML;var main ='';var values = myHtml.split('show_case_history(');for (var x=0; x<values.length; x++){var value = values[x];var contents = value.split('</a>');var content = contents[0];var X = content.split(')');var part1 = X[0];var Y = content.split('>');var part2 = Y[1];part2 = part2.replace(/<[^>]*(>|$)|&nbsp;|&zwnj;|&raquo;|&laquo;|&gt;/g, ' ');if(part1.length <100) main = main+part1+','+part2+'@';}window.location.replace('"+AppConfig.BASE_URL+"/user/v2/case_history.php?html='+main);";

        }


        // A default chrome client is installed alongside the page client below.
        mWebView.setWebChromeClient(new WebChromeClient());

        // Set before the first loadUrl so that the very first page finish is already handled.
        mWebView.setWebViewClient(new WebViewClient() {
            // Runs for every page that finishes loading. It injects web_js each time, then decides
            // from the URL whether to show the history button, strip links, or reveal the WebView.
            @Override
            public void onPageFinished(WebView view, String url) {

                //Fill Case No, Case Year & submit
                view.evaluateJavascript(web_js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The button appears only after the search page itself has finished and
                        // the injected request has had 2.5 s to return.
                        if(url.contains("supremecourt.gov.bd/web/?page=case_search.php")){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Swaps the searching animation for the found one and shows
                                    // the history button and its description.
                                    lottieLoad.setAnimation(R.raw.search_found);
                                    lottieLoad.playAnimation();
                                    lottieLoad.setRepeatCount(1);
                                    bHistory.setVisibility(View.VISIBLE);
                                    bHistoryDes.setVisibility(View.VISIBLE);
                                    layLoad.setVisibility(View.VISIBLE);

                                }
                            }, 2500);
                        }
                    }
                });

                //Remove Links
                if(url.contains("supremecourt.gov.bd/web/case_history/case_history.php")){

                    // On the court's history page every link loses its href, so taps in the shown
                    // history cannot navigate away.
                    mWebView.loadUrl("javascript:var all_links = document.querySelectorAll('a');\n" +
                            "for(var i=0; i<all_links.length; i++){\n" +
                            "    all_links[i].removeAttribute('href');\n" +
                            "}");
                }




                // Either history page, the app server's or the court's, ends the wait and shows
                // the WebView.
                if(url.contains(AppConfig.BASE_URL + "/user/v2/case_history.php") || url.contains("supremecourt.gov.bd/web/case_history/case_history.php")){
                    // The 1.5 s delay gives the page time to render before the loading panel is
                    // removed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layLoad.setVisibility(View.GONE);
                            bHistory.setVisibility(View.GONE);
                            bHistoryDes.setVisibility(View.GONE);
                            mWebView.setVisibility(View.VISIBLE);
                            // The WebView is shown and slides up from the bottom as the loading
                            // panel goes away.
                            mWebView.startAnimation(AnimationUtils.loadAnimation(CaseHistory.this,R.anim.up_from_bottom));
                        }
                    }, 1500);
                }

            }
        });



        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen; the static case fields keep their values for the next
                // launch.
                finish();
            }
        });


        bHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the loading panel with the searching animation and hides the button, so
                // it cannot be tapped twice during the scrape.
                layLoad.setVisibility(View.VISIBLE);
                lottieLoad.setAnimation(R.raw.searching);
                lottieLoad.playAnimation();
                lottieLoad.setRepeatCount(10);
                bHistory.setVisibility(View.GONE);
                bHistoryDes.setVisibility(View.GONE);

                // A javascript: URL runs in the current page, which still holds the search reply;
                // the script then navigates to the app server page.
                mWebView.loadUrl(web_js_to_fill);

            }
        });

        // Starts the whole chain: this page's finish triggers web_js and, later, the history
        // button.
        String searchUrl = Constants.baseUrl+"?page=case_search.php";
        mWebView.loadUrl(searchUrl);


    }

    private  void loadCaseTypes(){
        // Builds a new list each call, so repeat calls never stack duplicate entries.
        mCaseType = new ArrayList<String>();
        // Order matters for find_case because the first accepted name wins. Shorter prefixes such
        // as "Civil Review" are filtered out by the single-token check, not by their position in
        // the list.
        mCaseType.add("Civil Petition");
        mCaseType.add("Civil Misc Petition");
        mCaseType.add("Civil Review Petition");
        mCaseType.add("Civil Appeal");
        mCaseType.add("Criminal Petition");
        mCaseType.add("Writ Petition");
        mCaseType.add("Company Matter");
        mCaseType.add("Civil Revision");
        mCaseType.add("Civil Review");
        mCaseType.add("Criminal Appeal");
        mCaseType.add("Criminal Revision");
        mCaseType.add("Criminal Misc");
        mCaseType.add("Criminal Misc Petition");
        mCaseType.add("Criminal Review Petition");
        mCaseType.add("Review Petition");
        mCaseType.add("Trademark Appeal");
        mCaseType.add("Family Matter");
        mCaseType.add("First Appeal");
        mCaseType.add("First Misc Appeal");
        mCaseType.add("Second Appeal");
        mCaseType.add("Second Misc Appeal");
        mCaseType.add("Contempt Petition");
        mCaseType.add("Jail Petition");
        mCaseType.add("Jail Appeal");
        mCaseType.add("Election Petition");
        mCaseType.add("Cross Objection");
        mCaseType.add("Transfer Appeal");
        mCaseType.add("First Appeal Tender");
        mCaseType.add("First Misc Appeal Tender");
        mCaseType.add("VC Civil Rule");
        mCaseType.add("In re : VC F M A");
        mCaseType.add("In re : VC F A");
        mCaseType.add("VC First Appeal");
        mCaseType.add("Civil Rule");
        mCaseType.add("Civil Misc");
        mCaseType.add("Civil Order");
        mCaseType.add("Contempt");
        mCaseType.add("Violation Misc");
        mCaseType.add("In-re VC Voilation Misc");
        mCaseType.add("Violation Case");
        mCaseType.add("Violation Misc. Rule");
        mCaseType.add("VC Contempt Petition");
        mCaseType.add("In re : VC Civil Revision");
        mCaseType.add("VC Civil Revision");
        // Matched with its dot literally because find_case quotes each name before splitting.
        mCaseType.add("Misc.");
        mCaseType.add("Criminal Rule(Con A)");
        mCaseType.add("Criminal Misc (Suo-Muto) Rule");
        mCaseType.add("Death Reference");
        mCaseType.add("Jail Appeal");
        mCaseType.add("Criminal Rule");
        mCaseType.add("Jail Appeal Admission");
        mCaseType.add("Suo Muto");
        mCaseType.add("Govt. Appeal");
        mCaseType.add("In re");
        mCaseType.add("Criminal Rule(Con)");
        mCaseType.add("Transferred Misc Case");
        mCaseType.add("Suo-Muto Contempt Rule");
        mCaseType.add("Criminal Revision (Suo-Muto)");
        mCaseType.add("Govt. Criminal Appeal");
        mCaseType.add("Criminal Review Rule");
        mCaseType.add("VC Criminal Misc. Case");
        mCaseType.add("VC Criminal Appeal");
        mCaseType.add("In re : VC");
        mCaseType.add("VC Criminal Revision");
        mCaseType.add("Letter of Administration Suit");
        mCaseType.add("Violation Misc");
        mCaseType.add("Suo-Muto Rule (Original)");
        mCaseType.add("Execution Case");
        mCaseType.add("Contempt Matter");
        mCaseType.add("Customs Appeal");
        mCaseType.add("Divorce Suit");
        mCaseType.add("Income Tax Reference");
        mCaseType.add("Merchant Shipping");
        mCaseType.add("Trademark Application");
        mCaseType.add("VAT Appeal");
        mCaseType.add("Admiralty Suit");
        mCaseType.add("Arbitration Appeal");
        mCaseType.add("Arbitration Application");
        mCaseType.add("Cancellation and Design");
        mCaseType.add("Contempt Petition");
        mCaseType.add("Contempt Rule");
        mCaseType.add("Summary Suit");
        mCaseType.add("Arbitration Rule");
        mCaseType.add("Bank Company Application");
        mCaseType.add("VAT Revision");
        mCaseType.add("In re : Writ Petition");
        mCaseType.add("Contempt Petition");
        mCaseType.add("Suo-Muto Rule");
        mCaseType.add("Transfer Petiion");
        mCaseType.add("Reference Application");
        mCaseType.add("I.T.R.");
        mCaseType.add("Rule");
        mCaseType.add("In re : VC Writ Petition");
        mCaseType.add("Copy Right Appeal");
        mCaseType.add("VC Writ Petition");


    }


}
