/*
 * Runs the screen where a user reports against each objective of a daily plan handed over in the
 * static mapData, then posts the report to a web service. onCreate reads the party from mapData
 * and calls getData, which inflates one row per objective and keeps each row's report and achieved
 * fields in index-ordered lists. The text dialogs write into those fields, callSave checks them,
 * and SaveAsync joins every row's values with '#' and posts them with storeA_SaveDailyPlanReport.
 * A successful save appends an entry to DailyReport.DailyPlan_Save_Array and either closes the
 * screen or, for Add More, opens it again. The caller must fill mapData before starting this
 * activity.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class DailyReportReport extends AppCompatActivity {

    ImageView imgLeft, imgRight;
    LinearLayout layRight;
    TextView txtTitle;
    LinearLayout layMain, layList, layAddMore;
    ExpandableHeightListView listView;
    SaveAsync saveAsync;
    /**
     * Parallel arrays filled by getData, all indexed by row; a row whose sIsNumeric entry is "1"
     * or "true" (any case) also needs an achieved value.
     */
    String sObjectives[], sObjectivesID[], sTarget[], sMemoReport[], sCashReport[], sCalanderId[], sIsNumeric[];
    EditTextDialog editTextDialog;
    ConnectionDetector cn;
    EditTextNumDialog editTextNumDialog;
    ViewTargetDialog viewTargetDialog;
    LinearLayout laySelectClients;
    EditText edClientsName;
    /**
     * Passed to startActivityForResult for the party picker and compared again in
     * onActivityResult.
     */
    int RequestCode = 18;
    /**
     * The selected party; an id of "", "0" or "null" is treated everywhere as no party.
     */
    String sSelectClientsID = "", sSelectCompanyName = "", sSelectContactPersone = "", sSelectMobile = "", sSelectDistrictName = "";

    /**
     * One field per row, in the order getData adds them, so index i here matches index i of the
     * string arrays above; callSave reads them.
     */
    ArrayList<EditText> ED_Report_Array = new ArrayList<EditText>();
    ArrayList<EditText> ED_Achieved_Array = new ArrayList<EditText>();
    /**
     * Rebuilt by callSave on the UI thread and read by SaveAsync in the background.
     */
    ArrayList<String> STR_Report_Array = new ArrayList<String>();
    ArrayList<String> STR_Achieved_Array = new ArrayList<String>();
    int sizeData = 0;
    /**
     * Static, so it outlives this instance: the screen reopened by Add More reads the same values
     * again.
     */
    public static HashMap<String, String> mapData = new HashMap<String, String>();
    /**
     * isAddMore is set by whichever button was pressed, before callSave runs, and decides what
     * both callSave and onPostExecute do.
     */
    boolean isAddMore = false, isAddClients = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_report_report);
        SetStatusBar.set(DailyReportReport.this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Report");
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
        listView = (ExpandableHeightListView) findViewById(R.id.listView);
        listView.setExpanded(true);
        sSelectClientsID = mapData.get("ClientId");
        sSelectCompanyName = mapData.get("CompanyName");
        sSelectContactPersone = mapData.get("ClientName");
        sSelectMobile = "";

        // Must run before setPartyName, which turns an id of "0" into "", so that Add More is
        // shown only when mapData itself held "0".
        if (sSelectClientsID.equals("0")) {
            layAddMore.setVisibility(View.VISIBLE);
        } else {
            layAddMore.setVisibility(View.GONE);
        }
        // Never executed; it only gives callSaveAsync and onDestroy a non-null task to call
        // isCancelled on before the first save.
        saveAsync = new SaveAsync();
        sSelectDistrictName = mapData.get("District");
        setPartyName();
        cn = new ConnectionDetector(getApplicationContext());


        // Decided once here. Picking a party later does not change it, so the picker stays open to
        // a user who started without a party.
        if (sSelectClientsID.equals("") || sSelectClientsID.toLowerCase().equals("null") || sSelectClientsID.equals("0")) {
            isAddClients = true;
        } else {
            isAddClients = false;
        }

        laySelectClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAddClients) {
                    // The chosen party comes back through onActivityResult under RequestCode.
                    Intent i = new Intent(DailyReportReport.this, Clients_List.class);
                    Bundle b = new Bundle();
                    b.putString("UKN", "0");
                    i.putExtras(b);
                    startActivityForResult(i, RequestCode);
                }
            }
        });

        layRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the right button reaches callSave with isAddMore false, i.e. a plain save.
                if (cn.isConnectingToInternet()) {
                    isAddMore = false;
                    callSave();
                } else {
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
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet", 1);
                }
            }
        });
        getData();
    }

    /**
     * Limits the achieved field to at most three digits before the point and two after, with no
     * leading zero.
     */
    InputFilter filter = new InputFilter() {
        final int maxDigitsBeforeDecimalPoint = 3;
        final int maxDigitsAfterDecimalPoint = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            // The text is checked as it would look after the edit. Example: "12.3" plus "4" gives
            // "12.34", which matches, while plus "5" gives "12.345", which does not; "0" fails
            // because the integer part must start with 1 to 9, so values below one are typed as
            // ".5".
            if (!builder.toString().matches("(([1-9]{1})([0-9]{0,2})?)?(\\.[0-9]{0,2})?")) {
                // A rejected deletion returns the removed text, which puts it back; for example,
                // deleting the point from "123.4" would leave "1234", so the point stays.
                if (source.length() == 0)
                    return dest.subSequence(dstart, dend);
                return "";
            }
            // Null lets the edit through unchanged.
            return null;
        }
    };

    /**
     * Opens the free-text dialog bound to one row's report field; the dialog writes its result
     * straight into that field.
     */
    public void callEditText(EditText edt) {
        editTextDialog = new EditTextDialog(DailyReportReport.this, edt);
        editTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editTextDialog.setCanceledOnTouchOutside(true);
        editTextDialog.setCancelable(false);
        editTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editTextDialog.show();
    }

    public void callEditTextNum(EditText edt) {
        editTextNumDialog = new EditTextNumDialog(DailyReportReport.this, edt);
        editTextNumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editTextNumDialog.setCanceledOnTouchOutside(true);
        editTextNumDialog.setCancelable(false);
        editTextNumDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editTextNumDialog.show();
    }

    /**
     * Shows one row's target text read-only, which helps when the row's label is too short to show
     * all of it.
     */
    public void callViewTarget(String target) {
        viewTargetDialog = new ViewTargetDialog(DailyReportReport.this, target);
        viewTargetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        viewTargetDialog.setCanceledOnTouchOutside(true);
        viewTargetDialog.setCancelable(false);
        viewTargetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        viewTargetDialog.show();
    }

    public class ViewTargetDialog extends Dialog {

        public Context c;
        LinearLayout layCancel;
        TextView txtTarget, txtDTitle;
        String strTarget = "";

        public ViewTargetDialog(Activity a, String target) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
            strTarget = target;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_target_dialog);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            txtTarget = (TextView) findViewById(R.id.txtTarget);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtDTitle.setText("View Target");
            txtTarget.setText(strTarget);
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Same flow as EditTextDialog, but with its own layout and title for achieved values.
     */
    public class EditTextNumDialog extends Dialog {

        public Context c;
        LinearLayout layAdd, layCancel;
        TextView txtDTitle;
        EditText ed;
        EditText myEditxt;

        public EditTextNumDialog(Activity a, EditText mEdittext) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
            myEditxt = mEdittext;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.editextnum_dialog);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            ed = (EditText) findViewById(R.id.ed);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtDTitle.setText("Add Achieve");
            ed.setText(myEditxt.getText().toString());
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel also empties the bound field, not just the dialog's own box.
                    ed.setText("");
                    myEditxt.setText("");
                    myEditxt.requestFocus();
                    hideKeyboard();
                    dismiss();
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // '#' is refused because SaveAsync joins row values with '#'; an embedded one
                    // would split a value into two and shift every later row on the receiving
                    // side.
                    if (!ed.getText().toString().contains("#")) {
                        if (!ed.getText().toString().equals("")) {
                            myEditxt.setText(ed.getText().toString());
                            myEditxt.requestFocus();
                            hideKeyboard();
                            dismiss();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Report", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "# Sign not allow.", 1);
                    }
                }
            });
        }
    }


    /**
     * Edits one row's report text. Add copies non-empty text without '#' back into the bound
     * field; Cancel clears it.
     */
    public class EditTextDialog extends Dialog {

        public Context c;
        LinearLayout layAdd, layCancel;
        TextView txtDTitle;
        EditText ed;
        EditText myEditxt;

        public EditTextDialog(Activity a, EditText mEdittext) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
            myEditxt = mEdittext;
        }

        @Override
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
                    ed.setText("");
                    myEditxt.setText("");
                    myEditxt.requestFocus();
                    hideKeyboard();
                    dismiss();
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ed.getText().toString().contains("#")) {
                        if (!ed.getText().toString().equals("")) {
                            myEditxt.setText(ed.getText().toString());
                            myEditxt.requestFocus();
                            hideKeyboard();
                            dismiss();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Report", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "# Sign not allow.", 1);
                    }
                }
            });
        }
    }

    /**
     * Builds the rows once, from mapData, so it must run after mapData is filled. It also shows
     * what has already been saved in DailyReport.DailyPlan_Save_Array.
     */
    public void getData() {
        // All seven fields are '#'-joined lists read in parallel by index i, and sizeData comes
        // from Objective alone. DailyReport joins one value per plan row into each, so they have
        // as many entries; the limit -1 keeps trailing empty entries ("a#" yields two).
        sObjectives = mapData.get("Objective").split("#", -1);
        sObjectivesID = mapData.get("ObjId").split("#", -1);
        sTarget = mapData.get("Target").split("#", -1);
        sMemoReport = mapData.get("MemoReport").split("#", -1);
        sCashReport = mapData.get("CashReport").split("#", -1);
        sCalanderId = mapData.get("CalanderId").split("#", -1);
        sIsNumeric = mapData.get("IsNumeric").split("#", -1);
        sizeData = sObjectives.length;
        LayoutInflater linf = LayoutInflater.from(this);
        for (int i = 0; i < sizeData; i++) {
            // Each row is added to layMain, and its two fields are added to the lists in the same
            // pass, which keeps the indexes aligned.
            View v = linf.inflate(R.layout.report_add_column, null);
            TextView txtOBJ = (TextView) v.findViewById(R.id.txtOBJ);
            TextView txtTRG = (TextView) v.findViewById(R.id.txtTRG);
            final EditText edRPT = (EditText) v.findViewById(R.id.edRPT);
            LinearLayout layRPT = (LinearLayout) v.findViewById(R.id.layRPT);
            LinearLayout layACV = (LinearLayout) v.findViewById(R.id.layACV);
            EditText edACV = (EditText) v.findViewById(R.id.edACV);
            edACV.setFilters(new InputFilter[]{filter});

            // The achieved box is shown only on numeric rows, and callSave requires a value only
            // on those rows.
            if (sIsNumeric[i].equals("1") || sIsNumeric[i].toLowerCase().equals("true")) {
                layACV.setVisibility(View.VISIBLE);
            } else {
                layACV.setVisibility(View.GONE);
            }
            // Copied into a final local so that each row's click listener keeps its own target
            // text.
            final String strTarget = sTarget[i];
            txtTRG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callViewTarget(strTarget);
                }
            });
            layRPT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callEditText(edRPT);
                }
            });

            txtOBJ.setText(sObjectives[i]);
            txtTRG.setText(strTarget);
            ED_Report_Array.add(edRPT);
            ED_Achieved_Array.add(edACV);
            layMain.addView(v);
        }

        // Lists the earlier saves held in the static array; the list area is hidden when there are
        // none.
        UnkonwnParty_Add_List_Adapter unkonwnParty_add_list_adapter = new UnkonwnParty_Add_List_Adapter(DailyReportReport.this, DailyReport.DailyPlan_Save_Array);
        unkonwnParty_add_list_adapter.notifyDataSetChanged();
        listView.setAdapter(unkonwnParty_add_list_adapter);
        if (DailyReport.DailyPlan_Save_Array.size() > 0) {
            layList.setVisibility(View.VISIBLE);
        } else {
            layList.setVisibility(View.GONE);
        }
    }

    /**
     * Checks rows in order and stops at the first failure, marking that field with an error.
     * SaveAsync starts only when every row passes.
     */
    public void callSave() {
        boolean isOk = true;
        // "", "0" and "null" all mean no party. Add More is refused without one, and so is a plain
        // save when nothing has been saved yet in DailyReport; a plain save after earlier saves
        // closes the screen without saving.
        if (sSelectClientsID.equals("") || sSelectClientsID.equals("0") || sSelectClientsID.toLowerCase().equals("null")) {
            if (isAddMore || DailyReport.DailyPlan_Save_Array.size() <= 0) {
                ToastMsg.mToastMsg(getApplicationContext(), "Please Select Party", 1);
                return;
            }
            finish();
            return;
        }
        // New lists on each call, so a retry does not append to the values gathered by an earlier
        // attempt.
        STR_Report_Array = new ArrayList<String>();
        STR_Achieved_Array = new ArrayList<String>();
        for (int i = 0; i < sizeData; i++) {
            String sR = "" + ED_Report_Array.get(i).getText().toString();
            String sA = "" + ED_Achieved_Array.get(i).getText().toString();
            // Old error marks are cleared before the row is checked again, so a corrected field
            // loses its mark.
            ED_Report_Array.get(i).setError(null);
            ED_Achieved_Array.get(i).setError(null);
            // The literal text "null", in any case, counts as empty.
            if (sR.toLowerCase().equals("null")) {
                sR = "";
            }
            if (sA.toLowerCase().equals("null")) {
                sA = "";
            }
            STR_Report_Array.add(sR);
            STR_Achieved_Array.add(sA);
            // After a break the string lists hold only the rows up to the failing one, but isOk is
            // false, so they are never sent.
            if (sR.equals("")) {
                ED_Report_Array.get(i).setError("Enter Your Report");
                ToastMsg.mToastMsg(getApplicationContext(), "Enter Your Report", 1);
                isOk = false;
                break;
            } else if (sIsNumeric[i].equals("1") || sIsNumeric[i].toLowerCase().equals("true")) {
                if (sA.equals("")) {
                    ED_Achieved_Array.get(i).setError("Enter Achieved");
                    ToastMsg.mToastMsg(getApplicationContext(), "Enter Achieved", 1);
                    isOk = false;
                    break;
                } else {
                    // Example: "1.2.3" splits into three parts and is refused; "12." gives one
                    // part, because split drops trailing empty strings, and passes.
                    String sLIst[] = ED_Achieved_Array.get(i).getText().toString().split("\\.");
                    if (sLIst != null && sLIst.length > 2) {
                        ED_Achieved_Array.get(i).setError("Only allow one Full Point");
                        ED_Achieved_Array.get(i).requestFocus();
                        isOk = false;
                        break;
                    }
                }

            }
        }
        if (isOk) {
            callSaveAsync();
        }
    }

    /**
     * Posts all rows as one request off the UI thread. Only the UI-thread callbacks touch the
     * progress dialog or finish the screen.
     */
    public class SaveAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String ReportResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(DailyReportReport.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The first save for the plan (the saved list is still empty) sends each row's real
            // calendar id; every later save sends "0" in each row's place.
            if (DailyReport.DailyPlan_Save_Array.size() > 0) {
                isCallIDAdd = false;
            } else {
                isCallIDAdd = true;
            }
        }

        boolean isCallIDAdd = true;

        @Override
        protected Void doInBackground(Void... params) {
            if (cn.isConnectingToInternet()) {
                String mCalanderId = "", mReportCashData = "", mReportMemoData = "", mTargetData = "", mObjData = "", mObjID = "";

                // Example: with reports "a" and "b" and achieved "" and "5", ReportMemoData
                // becomes "a#b" and ReportCashData becomes "#5", so each row keeps its position.
                for (int i = 0; i < sizeData; i++) {
                    // The empty memo string means nothing has been joined yet, so the first row
                    // goes in without a leading '#'.
                    if (mReportMemoData.equals("")) {
                        if (isCallIDAdd) {
                            mCalanderId = "" + sCalanderId[i];
                        } else {
                            mCalanderId = "" + "0";
                        }
                        mTargetData = "" + sTarget[i];
                        mObjData = "" + sObjectives[i];
                        mObjID = sObjectivesID[i];
                        mReportCashData = "" + STR_Achieved_Array.get(i);
                        mReportMemoData = "" + STR_Report_Array.get(i);
                    } else {
                        if (isCallIDAdd) {
                            mCalanderId = mCalanderId + "#" + sCalanderId[i];
                        } else {
                            mCalanderId = mCalanderId + "#" + "0";
                        }
                        mTargetData = mTargetData + "#" + sTarget[i];
                        mObjData = mObjData + "#" + sObjectives[i];
                        mObjID = mObjID + "#" + sObjectivesID[i];
                        mReportCashData = mReportCashData + "#" + STR_Achieved_Array.get(i);
                        mReportMemoData = mReportMemoData + "#" + STR_Report_Array.get(i);
                    }
                }
                // The current time in milliseconds is sent as the Guid of this save.
                String mGUID = "" + System.currentTimeMillis();
                List<String> params2 = new ArrayList<String>();
                params2.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                params2.add(OB.SetData("ClientId", sSelectClientsID));
                params2.add(OB.SetData("ReportCashData", mReportCashData));
                params2.add(OB.SetData("ReportMemoData", mReportMemoData));
                params2.add(OB.SetData("TargetData", mTargetData));
                params2.add(OB.SetData("CalanderId", mCalanderId));
                // The ObjData parameter carries the objective ids, not the objective text.
                params2.add(OB.SetData("ObjData", mObjID));
                params2.add(OB.SetData("Guid", mGUID));
                params2.add(OB.SetData("PostDate", ConvertDate.getCurrendDateYMD()));
                Log.e("Report Save Para", "-" + params2.toString());
                // Prefixing "" turns a null reply into the text "null", which fails the success
                // test below instead of throwing.
                ReportResult = "" + GetDataFromSVC.GetData("ED", params2.toString(), "storeA_SaveDailyPlanReport");
                Log.e("Report Save Result", "-" + ReportResult);
                // Any reply containing "success", in any case, counts as saved.
                if (ReportResult.toLowerCase().contains("success")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("District", sSelectDistrictName);
                    map.put("ClientName", sSelectContactPersone);
                    map.put("CompanyName", sSelectCompanyName);
                    map.put("CashReport", mReportCashData);
                    map.put("MemoReport", mReportMemoData);
                    // The next getData, on this or a reopened screen, lists this entry, and its
                    // presence switches later saves to "0" calendar ids.
                    DailyReport.DailyPlan_Save_Array.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A task cancelled at onDestroy gets no onPostExecute, so its dialog is closed here; pd
            // is still null when the task was cancelled before it ran.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            // Guarded because the activity's window may already be gone when the task ends.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure nothing happens here; the screen stays open with its fields, so the user
            // can save again.
            if (ReportResult.toLowerCase().contains("success")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Report Successfully Added", 1);
                // Add More opens a fresh copy of this screen, which reads the same static mapData,
                // and finishes this one; overridePendingTransition(0, 0) hides the swap.
                if (isAddMore) {
                    MyIntent.Goto(DailyReportReport.this, DailyReportReport.class);
                }
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * A running save is cancelled before a new task is made, because one AsyncTask object can run
     * only once.
     */
    public void callSaveAsync() {
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last task, so its onPostExecute does not run on a destroyed screen.
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode) {
            if (resultCode == MainActivity.RESULT_OK) {
                // Replaces every party field with the picker's extras, then refreshes the shown
                // name.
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
     * Clears the party when its id is "0" or "null", then shows the company name plus a contact
     * line. Example: company "C", person "P" and mobile "M" give "C\nP, M"; with no person only
     * "M" is added, and with neither only "C" is shown.
     */
    public void setPartyName() {
        if (sSelectClientsID.equals("0") || sSelectClientsID.toLowerCase().equals("null")) {
            sSelectClientsID = "";
            sSelectCompanyName = "";
            sSelectContactPersone = "";
            sSelectMobile = "";
            sSelectDistrictName = "";
        }
        String contact = "", name = sSelectCompanyName;
        if (sSelectContactPersone.equals("")) {
            if (!sSelectMobile.equals("")) {
                contact = sSelectMobile;
            }
        } else {
            if (!sSelectMobile.equals("")) {
                contact = sSelectContactPersone + ", " + sSelectMobile;
            } else {
                contact = sSelectContactPersone;
            }
        }
        if (!contact.equals("")) {
            name = name + "\n" + contact;
        }
        edClientsName.setText(name);
    }


    /**
     * Toggling would show a hidden keyboard, so it is called only when the keyboard is detected as
     * visible.
     */
    public void hideKeyboard() {
        if (isKeyboardVisible(DailyReportReport.this)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Treats the keyboard as open when the part of the window it covers exceeds 15% of the root
     * view's height. Example: with a height of 2000 and a visible bottom of 1200, 800 > 300, so it
     * returns true.
     */
    public boolean isKeyboardVisible(Activity activity) {
        Rect r = new Rect();
        View contentView = activity.findViewById(android.R.id.content);
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;
        return keypadHeight > screenHeight * 0.15; // 0.15 ratio is perhaps enough to determine keypad height.
    }


}
