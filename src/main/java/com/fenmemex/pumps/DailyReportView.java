/*
 * Shows one saved daily plan entry for a client as read-only rows and can post the row values back
 * to a web service. onCreate reads the client details and the '#'-joined row fields from the
 * static mapData, which must be filled before the activity starts. getData then inflates one row
 * per objective and keeps each row's report and achieved fields in parallel lists. callSave checks
 * those fields in row order, and callSaveAsync starts a SaveAsync that joins the values with '#'.
 * On a "success" reply, SaveAsync appends a summary map to DailyReport.DailyPlan_Save_Array and
 * closes the screen.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.ExpandableHeightListView;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MyIntent;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyReportView extends AppCompatActivity {

	EditText edClientsName;
	LinearLayout  laySelectClients, layMain;
    ImageView imgLeft, imgRight;
    TextView txtTitle;
    LinearLayout layList;
    LinearLayout layRight, layAddMore;
    String sObjectives[];
    String sObjectivesID[];
    String sTarget[];
    String sMemoReport[];
    String sCashReport[];
    String sCalanderId[];
    String sIsNumeric[];
    EditTextDialog editTextDialog;
    ViewTargetDialog viewTargetDialog;
    SaveAsync saveAsync;
    ConnectionDetector cn;
    ExpandableHeightListView listView;
    int RequestCode = 18;
    /**
     * Input handed over by the caller through a static field. onCreate and getData read ClientId,
     * CompanyName, ClientName, District, Objective, ObjId, Target, MemoReport, CashReport,
     * CalanderId and IsNumeric, so each key must map to a non-null string or the first equals or
     * split on it throws NullPointerException.
     */
    public static HashMap<String, String> mapData = new HashMap<>();
    String sSelectClientsID = "";
    String sSelectCompanyName = "";
    String sSelectContactPersone = "";
    String sSelectMobile = "";
    String sSelectDistrictName = "";
    /**
     * Row views in the order they were inflated, so index i in either list matches index i of
     * every split array.
     */
    ArrayList<EditText> ED_Report_Array = new ArrayList<>();
    ArrayList<EditText> ED_Achieved_Array = new ArrayList<>();
    /**
     * Rebuilt on each callSave run and read by SaveAsync, which only starts after every row has
     * passed the checks.
     */
    ArrayList<String> STR_Report_Array = new ArrayList<>();
    ArrayList<String> STR_Achieved_Array = new ArrayList<>();
    /**
     * Number of '#' entries in Objective. Each other split array is indexed with the same i, so
     * each must have at least this many entries.
     */
    int sizeData = 0;
    /**
     * Set by the button that was pressed. It decides whether a missing party only closes the
     * screen and whether a successful save opens DailyReportReport.
     */
    boolean isAddMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_report_view);


        SetStatusBar.set(DailyReportView.this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("View Report");
        imgRight.setImageResource(R.drawable.righticon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        laySelectClients = (LinearLayout) findViewById(R.id.laySelectClients);
        edClientsName = (EditText) findViewById(R.id.edClientsName);
        layMain = (LinearLayout) findViewById(R.id.layMain);
        layList = (LinearLayout) findViewById(R.id.layList);
        layAddMore = (LinearLayout) findViewById(R.id.layAddMore);
        listView = (ExpandableHeightListView)findViewById(R.id.listView);
        listView.setExpanded(true);


        // Only ClientId, CompanyName and ClientName come from mapData. The mobile starts empty, so
        // the party label shows the contact name alone.
        sSelectClientsID = mapData.get("ClientId");
        sSelectCompanyName = mapData.get("CompanyName");
        sSelectContactPersone = mapData.get("ClientName");
        sSelectMobile = "";


        // A ClientId of "0" marks an entry without a known party. The add-more button is hidden
        // again, along with the save button, before getData runs.
        if(sSelectClientsID.equals("0")){
            layAddMore.setVisibility(View.VISIBLE);
        }else{
            layAddMore.setVisibility(View.GONE);
        }

        // Created up front so that callSaveAsync and onDestroy can call isCancelled on it without
        // a null check.
        saveAsync  =new SaveAsync();
        sSelectDistrictName = mapData.get("District");
        // setPartyName turns an id of "0" or "null" into "" and clears the party fields. After
        // this call, callSave sees such an entry as having no party.
        setPartyName();
        cn = new ConnectionDetector(getApplicationContext());



        laySelectClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!sSelectClientsID.equals("") && !sSelectClientsID.toLowerCase().equals("null")){
                    if(sSelectClientsID.equals("0")){
                    }
                }

            }
        });

        layRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked here so that no progress dialog appears when offline.
                // SaveAsync checks it again before posting.
                if (cn.isConnectingToInternet())
                {

                    isAddMore = false;
                    callSave();


                }
                else
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet", 1);
                }
            }
        });

        layAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cn.isConnectingToInternet()) {
                    isAddMore = true;
                    callSave();
                }else{
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet", 1);
                }

            }
        });

        layAddMore.setVisibility(View.GONE);
        layRight.setVisibility(View.GONE);
        getData();


    }

    /**
     * Opens EditTextDialog bound to the given row field. Because setCancelable(false) runs after
     * setCanceledOnTouchOutside(true), neither the back key nor an outside touch closes the
     * dialog; only its own buttons do.
     */
    public void callEditText(EditText edt) {
        editTextDialog = new DailyReportView.EditTextDialog(DailyReportView.this, edt);
        editTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editTextDialog.setCanceledOnTouchOutside(true);
        editTextDialog.setCancelable(false);
        editTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editTextDialog.show();
    }

    /**
     * Same dialog set-up as callEditText, but read-only: it shows strTitle above the given text.
     * Row taps in getData use it for both targets and reports.
     */
    public void callViewTarget(String strTitle, String target) {
        viewTargetDialog = new DailyReportView.ViewTargetDialog(DailyReportView.this,strTitle, target);
        viewTargetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        viewTargetDialog.setCanceledOnTouchOutside(true);
        viewTargetDialog.setCancelable(false);
        viewTargetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        viewTargetDialog.show();
    }

    public void getData(){
        // DailyReport joins one value per plan row into each field. The limit -1 keeps trailing
        // empty entries, so "a#" yields two elements and a blank final value keeps its place.
        sObjectives = mapData.get("Objective").split("#", -1);
        sObjectivesID = mapData.get("ObjId").split("#", -1);
        sTarget = mapData.get("Target").split("#", -1);
        sMemoReport = mapData.get("MemoReport").split("#", -1);
        sCashReport = mapData.get("CashReport").split("#", -1);
        sCalanderId = mapData.get("CalanderId").split("#", -1);
        sIsNumeric = mapData.get("IsNumeric").split("#", -1);

        // Example: Objective "Visit#Collect" gives two rows, and IsNumeric "0#true" shows the
        // achieved field only on the second row.
        sizeData = sObjectives.length;
        LayoutInflater linf = LayoutInflater.from(DailyReportView.this);
        for (int i=0; i<sizeData; i++){
            View v = linf.inflate(R.layout.report_add_column, null);
            TextView txtOBJ = (TextView) v.findViewById(R.id.txtOBJ);
            TextView txtTRG = (TextView) v.findViewById(R.id.txtTRG);
            final EditText edRPT = (EditText) v.findViewById(R.id.edRPT);
            // Report and achieved fields are made non-focusable, so the keyboard never edits them.
            // Tapping the row opens a view dialog instead.
            edRPT.setFocusable(false);
            edRPT.setFocusableInTouchMode(false);
            LinearLayout layRPT = (LinearLayout) v.findViewById(R.id.layRPT);
            LinearLayout layACV = (LinearLayout) v.findViewById(R.id.layACV);
            EditText edACV = (EditText) v.findViewById(R.id.edACV);
            // "1" or any case of "true" marks a numeric objective. Only those rows show the
            // achieved field filled from CashReport; on other rows it stays hidden but is still
            // added to ED_Achieved_Array to keep the indexes aligned.
            if(sIsNumeric[i].equals("1") || sIsNumeric[i].toLowerCase().equals("true")){
                layACV.setVisibility(View.VISIBLE);
                edACV.setText(sCashReport[i]);
                edACV.setMaxLines(1);
                edACV.setSingleLine(true);
                edACV.setFocusable(false);
                edACV.setFocusableInTouchMode(false);
            }else{
                layACV.setVisibility(View.GONE);
            }

            // The final copy is captured by the click listener so that each row shows its own
            // target.
            final String strTarget = sTarget[i];
            txtTRG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callViewTarget("View Target", strTarget);
                }
            });


            edRPT.setText(sMemoReport[i]);
            edRPT.setMaxLines(1);
            edRPT.setSingleLine(true);
            layRPT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callViewTarget("View Report", edRPT.getText().toString());
                }
            });

            txtOBJ.setText(sObjectives[i]);
            txtTRG.setText(strTarget);


            ED_Report_Array.add(edRPT);
            ED_Achieved_Array.add(edACV);
            layMain.addView(v);

        }




        // The list below the rows shows the summaries saved so far, which SaveAsync appends to
        // after each successful post.
        UnkonwnParty_Add_List_Adapter adapter = new UnkonwnParty_Add_List_Adapter(DailyReportView.this, DailyReport.DailyPlan_Save_Array);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);


        if(DailyReport.DailyPlan_Save_Array.size() > 0){
            layList.setVisibility(View.VISIBLE);
        }else{
            layList.setVisibility(View.GONE);
        }
    }

    public void callSave(){

        // Example: an entry whose id was cleared by setPartyName, with two saved summaries, closes
        // the screen on the save button without posting. The add-more button, or an empty saved
        // list, shows "Please Select Party" instead.
        if(sSelectClientsID.equals("") || sSelectClientsID.equals("0") || sSelectClientsID.toLowerCase().equals("null")){
            if(isAddMore == true || DailyReport.DailyPlan_Save_Array.size() <= 0){
                ToastMsg.mToastMsg(getApplicationContext(), "Please Select Party", 1);
                return;
            }
            finish();
            return;
        }


        STR_Report_Array = new ArrayList<>();
        STR_Achieved_Array = new ArrayList<>();
        boolean isOk = true;

        // The loop stops at the first failing row, so only one error mark and one toast appear at
        // a time. Stale marks are cleared first. A literal "null" in a field counts as empty.
        for (int i=0; i<sizeData; i++){
            String sR = "" + ED_Report_Array.get(i).getText().toString();
            String sA = "" + ED_Achieved_Array.get(i).getText().toString();
            ED_Report_Array.get(i).setError(null);
            ED_Achieved_Array.get(i).setError(null);
            if(sR.toLowerCase().equals("null")){
                sR = "";
            }
            if(sA.toLowerCase().equals("null")){
                sA = "";
            }
            STR_Report_Array.add(sR);
            STR_Achieved_Array.add(sA);
            if(sR.equals("")){
                ED_Report_Array.get(i).setError("Enter Your Report");
                ToastMsg.mToastMsg(getApplicationContext(), "Enter Your Report", 1);
                isOk = false;
                break;
            }else{
                // Achieved is required only on numeric rows. A non-numeric row still sends its
                // hidden field's text.
                if(sIsNumeric[i].equals("1") || sIsNumeric[i].toLowerCase().equals("true")){
                    if(sA.equals("")){
                        ED_Achieved_Array.get(i).setError("Enter Achieved");

                        ToastMsg.mToastMsg(getApplicationContext(), "Enter Achieved", 1);
                        isOk = false;
                        break;
                    }
                }

            }
        }

        if(isOk == true){
            callSaveAsync();
        }
    }

    /**
     * Any earlier task is cancelled and a new one is created, because an AsyncTask instance can
     * run only once.
     */
    public void callSaveAsync(){
        if(saveAsync.isCancelled() == false){
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * Posts the report rows for sSelectClientsID and, on success, records a summary and closes the
     * screen. The progress dialog blocks touches until onPostExecute.
     */
    public class SaveAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String ReportResult = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(DailyReportView.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            if(cn.isConnectingToInternet()) {
                String mCalanderId = "";
                String mReportCashData = "";
                String mReportMemoData = "";
                String mTargetData = "";
                String mObjID = "";

                // Builds '#'-joined strings of calendar ids, targets, objective ids, achieved
                // values and report texts, which the service receives as fields of the parameter
                // list.
                for(int i=0; i<sizeData; i++){
                        if(mReportCashData.equals("")){
                            mCalanderId = sCalanderId[i];
                            mTargetData = sTarget[i];
                            mObjID = sObjectivesID[i];
                            mReportCashData = STR_Achieved_Array.get(i);
                            mReportMemoData = STR_Report_Array.get(i);
                        }else{
                            mCalanderId = mCalanderId + "#" + sCalanderId[i];
                            mTargetData = mTargetData + "#" + sTarget[i];
                            mObjID = mObjID + "#" + sObjectivesID[i];
                            mReportCashData = mReportCashData + "#" + STR_Achieved_Array.get(i);
                            mReportMemoData = mReportMemoData + "#" + STR_Report_Array.get(i);
                        }
                }

                // The list's toString form is what GetDataFromSVC receives. PostDate is today's
                // date from ConvertDate.
                List<String> M = new ArrayList<String>();
                M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                M.add(OB.SetData("ClientId", sSelectClientsID));
                M.add(OB.SetData("ReportCashData", mReportCashData));
                M.add(OB.SetData("ReportMemoData", mReportMemoData));
                M.add(OB.SetData("TargetData", mTargetData));
                M.add(OB.SetData("CalanderId", mCalanderId));
                M.add(OB.SetData("ObjData", mObjID));
                M.add(OB.SetData("PostDate", ConvertDate.getCurrendDateYMD()));


                Log.e("Report Save Para", "-"+M.toString());

                ReportResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_SaveDailyPlanReport");
                Log.e("Report Save Result", "-"+ReportResult);

                // Any reply containing "success" in any letter case counts as saved. The summary
                // map added here is what the adapter list and DailyReport read back.
                if(ReportResult.toLowerCase().contains("success")){
                    HashMap<String, String> m = new HashMap<>();
                    m.put("District", sSelectDistrictName);
                    m.put("ClientName", sSelectContactPersone);
                    m.put("CompanyName", sSelectCompanyName);
                    m.put("CashReport", mReportCashData);
                    m.put("MemoReport", mReportMemoData);
                    DailyReport.DailyPlan_Save_Array.add(m);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {

            // dismiss the progress_bar after receiving data from web
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A reply without "success" leaves the screen open with no message. On success, the
            // new screen is opened before finish, and overridePendingTransition(0, 0) removes the
            // closing animation.
            if(ReportResult.toLowerCase().contains("success")){
                ToastMsg.mToastMsg(getApplicationContext(), "Report Successfully Added", 1);

                if(isAddMore == true){
                    MyIntent.Goto(DailyReportView.this, DailyReportReport.class);
                }
                finish();
                overridePendingTransition(0, 0);

            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a save still running when the screen is destroyed.
        if(saveAsync.isCancelled()  == false){
            saveAsync.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 18 replaces the party with the extras CID, CNM, CPNM, MO and
        // DN, and the label is redrawn.
        if (requestCode == RequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                sSelectClientsID = data.getStringExtra("CID");
                sSelectCompanyName = data.getStringExtra("CNM");
                sSelectContactPersone = data.getStringExtra("CPNM");
                sSelectMobile = data.getStringExtra("MO");
                sSelectDistrictName = data.getStringExtra("DN");
                setPartyName();
            }
        }
    }

    /**
     * Builds the two-line party label. Example: company "Co", contact "P" and mobile "M" give
     * "Co\nP, M". With no contact it gives "Co\nM", and with neither only "Co".
     */
    public void setPartyName(){
        if (sSelectClientsID.equals("0") || sSelectClientsID.toLowerCase().equals("null")) {
            sSelectClientsID = "";
            sSelectCompanyName = "";
            sSelectContactPersone = "";
            sSelectMobile = "";
            sSelectDistrictName = "";
        }
        String s1 = sSelectCompanyName;
        String s2 = "";

        if (sSelectContactPersone.equals("") == true) {
            if (sSelectMobile.equals("") == false) {
                s2 = sSelectMobile;
            }
        } else {
            if (sSelectMobile.equals("") == false) {
                s2 = sSelectContactPersone + ", " + sSelectMobile;
            } else {
                s2 = sSelectContactPersone;
            }
        }

        if (s2.equals("") == false) {
            s1 = s1 + "\n" + s2;
        }
        edClientsName.setText(s1);
    }


    /**
     * Edits the text of one row field through a larger box. The dialog copies the field's text in
     * and writes back only on Add.
     */
    public class EditTextDialog extends Dialog {
        public Context c;
        LinearLayout layCancel, layAdd;
        TextView txtDTitle;
        EditText ed;
        EditText myEditxt;

        public EditTextDialog(Activity a, EditText mEdittext) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
            myEditxt = mEdittext;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.editext_dialog2);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            ed = (EditText) findViewById(R.id.ed);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtDTitle.setText("Add Report");
            ed.setText(myEditxt.getText().toString());

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel clears the bound field as well, so the row becomes empty and fails
                    // callSave's report check.
                    ed.setText("");
                    myEditxt.setText("");
                    dismiss();

                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // '#' is refused because row values are joined with '#' when saved. Allowing
                    // it would shift every later value into the wrong row when the string is split
                    // again.
                    if(ed.getText().toString().contains("#") == false){
                        if(ed.getText().toString().equals("") == false) {
                            myEditxt.setText(ed.getText().toString());
                            dismiss();
                        }else{
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Report", 1);
                        }
                    }else{
                        ToastMsg.mToastMsg(getApplicationContext(), "# Sign not allow.", 1);
                    }



                }
            });

        }
    }

    /**
     * Shows a title and a text read-only until Cancel is pressed.
     */
    public class ViewTargetDialog extends Dialog {
        public Context c;
        LinearLayout layCancel;
        TextView txtDTitle, txtTarget;
        String strTarget = "";
        String strTitle = "";

        public ViewTargetDialog(Activity a, String sTitle, String target) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
            strTarget = target;
            strTitle = sTitle;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_target_dialog);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            txtTarget = (TextView) findViewById(R.id.txtTarget);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtDTitle.setText(strTitle);
            txtTarget.setText(strTarget);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();

                }
            });

        }
    }

}
