/*
 * Builds and submits a daily plan for one client on the date held in TempData.strDate. The user
 * picks a client, plus a district and client type when the client ID is "0", then fills up to five
 * object slots, each a spinner with a text or numeric target. The object and client-type lists are
 * first drawn from MySession's cached JSON and drawn again once ObjectAsync and ClientsTypeAsync
 * fetch fresh copies. save() checks the form, turns each filled slot into a row sharing one Guid,
 * writes the rows to OfflineStore and starts SaveAsync. SaveAsync sends the stored rows grouped by
 * Guid, drops each group whose reply contains "success", and then the activity finishes.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.ConvertDate;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's date is not owned here: TempData.strDate is read for the title and for every row's
 * PostDate, and checkDate() overwrites it when the user picks an allowed date.
 */
public class DailyPlanAdd extends AppCompatActivity {

    ImageView imgLeft, imgRight;
    TextView txtTitle;
    LinearLayout layTitle, layRight;
    /**
     * Tapping laySelectClients opens Clients_List and tapping laySelectDistrict opens
     * District_List. Their picks come back through onActivityResult and are shown, read-only to
     * the user, in edClientsName and edDistrict.
     */
    LinearLayout laySelectClients, laySelectDistrict;
    EditText edClientsName, edDistrict;
    /**
     * Both rows are shown only while the chosen client ID is "0"; callSetVisibility() switches
     * them, and save() only requires their values in that case.
     */
    RelativeLayout layDistrict, layClientType;
    Spinner spnClientType;

    /**
     * The five object slots are parallel: for N from 1 to 5, spnN picks the object, edN holds a
     * text target typed through the dialog opened from layN, and ednN holds a numeric target typed
     * directly. isNumN records which of the two fields save() must read.
     */
    Spinner spn1, spn2, spn3, spn4, spn5;
    EditText ed1, edn1, ed2, edn2, ed3, edn3, ed4, edn4, ed5, edn5;
    /**
     * layOver sits over the form until a client is returned from Clients_List, catching taps so
     * nothing is filled before a client is chosen.
     */
    LinearLayout lay1, lay2, lay3, lay4, lay5, layOver;

    /**
     * The two request codes let onActivityResult tell a client pick (18) from a district pick
     * (19).
     */
    int RequestCode = 18;
    int RequestCodeDistrict = 19;
    /**
     * Filled from the extras returned by Clients_List. An empty sSelectClientsID means no client
     * yet and makes save() stop, while "0" switches on the district and client-type requirements.
     */
    String sSelectClientsID = "", sSelectCompanyName = "", sSelectContactPersone = "", sSelectMobile = "", sSelectDistrictName = "";

    ConnectionDetector cn;
    ObjectAsync objectAsync;
    /**
     * These keys name both the fields read from the object-list JSON and the entries of each
     * ObjectArray map, so they must match the server's field names.
     */
    public static final String Key_ObjId = "ObjId", Key_ObjName = "ObjName", Key_IsNumeric = "IsNumeric";
    /**
     * ObjectArray and ObjectArray_Name are filled together, so index i of both is spinner position
     * i. Entry 0 is the "Select Object" placeholder, and position 0 means the slot is unused.
     */
    ArrayList<HashMap<String, String>> ObjectArray = new ArrayList<HashMap<String, String>>();
    /**
     * Collects one map per filled slot in save() before they are handed to OfflineStore.
     */
    ArrayList<HashMap<String, String>> DataSaveArray = new ArrayList<HashMap<String, String>>();
    ArrayList<String> ObjectArray_Name = new ArrayList<String>();
    EditTextDialog editTextDialog;
    EditTextNumDialog editTextNumDialog;
    SaveAsync saveAsync;
    /**
     * Set from the District_List result. save() requires sDistrictID for client "0" and blanks it
     * for any other client, so only client-"0" rows carry a district.
     */
    String sDistrictID = "", sDistrictName = "";
    String sStateID = "", sStateName = "";
    String strClientTypeID = "";
    /**
     * Set by each spinner listener from the chosen object's IsNumeric value. They tell save()
     * whether to check and send ednN (numeric) or edN (text).
     */
    boolean isNum1 = false, isNum2 = false, isNum3 = false, isNum4 = false, isNum5 = false;

    /**
     * Parallel like ObjectArray: index i of ClientTypeArray_Name is the label at spnClientType
     * position i, and index i of ClientTypeArray holds its ids, with the placeholder at 0.
     */
    ArrayList<HashMap<String, String>> ClientTypeArray = new ArrayList<HashMap<String, String>>();
    ArrayList<String> ClientTypeArray_Name = new ArrayList<String>();
    ClientsTypeAsync clientsTypeAsync;

    /**
     * Judges strMDate against today through ConvertDate.whichDateGreater. Results 0 and 1 accept
     * the date into TempData.strDate. Result 2 only shows a toast, leaving the previous date in
     * place. Any other result also leaves the date unchanged.
     */
    public void checkDate() {

        if (ConvertDate.whichDateGreater(strMDate, ConvertDate.getCurrendDate()) == 0) {

            TempData.strDate = strMDate;

        } else if (ConvertDate.whichDateGreater(strMDate, ConvertDate.getCurrendDate()) == 1) {

            TempData.strDate = strMDate;

        } else if (ConvertDate.whichDateGreater(strMDate, ConvertDate.getCurrendDate()) == 2) {

            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Current Date Or Before Date", 1);
        }
        // Runs on every branch, so after a rejected pick the title still shows the last accepted
        // date.
        txtTitle.setText("Daily Plan Add : " + TempData.strDate);

    }

    /**
     * Holds the most recent pick in day-month-year form, whether or not checkDate() accepts it.
     */
    String strMDate = "";

    public void myDatePicker() {
        // The sliding date-time picker is used only when the device runs exactly API level 19.
        // Every other level gets an AlertDialog holding a platform DatePicker. Both paths end by
        // setting strMDate and calling checkDate().
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {

                            // The picker may carry a time as well; getDateToDMY reduces it to the
                            // day-month-year string that checkDate() compares.
                            strMDate = ConvertDate.getDateToDMY(date);
                            checkDate();
                        }
                    })
                    .setInitialDate(new Date())

                    .build()
                    .show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    DailyPlanAdd.this);

            final DatePicker datePicker = new DatePicker(DailyPlanAdd.this);

            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            int mYear = datePicker.getYear();
                            int mMonth = datePicker.getMonth();
                            int mDay = datePicker.getDayOfMonth();
                            // DatePicker months count from 0, so the month index must be raised by
                            // one: index 2 becomes month 3.
                            mMonth = mMonth + 1;

                            // No zero padding is added here: day 5 of month 3 gives "5-3-"
                            // followed by the year, and ConvertDate.sameDMY turns that into the
                            // form checkDate() expects.
                            String dt = "" + mDay + "-" + mMonth + "-"
                                    + mYear;
                            strMDate = ConvertDate.sameDMY(dt);
                            checkDate();

                        }
                    });
            builder.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_plan_add);
        SetStatusBar.set(DailyPlanAdd.this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        layRight = (LinearLayout) findViewById(R.id.layRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        layTitle = (LinearLayout) findViewById(R.id.layTitle);
        // TempData.strDate must already be set before this screen starts, because it is shown at
        // once and used as PostDate when saving.
        txtTitle.setText("Daily Plan Add : " + TempData.strDate);
        imgRight.setImageResource(R.drawable.righticon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        laySelectClients = (LinearLayout) findViewById(R.id.laySelectClients);
        edClientsName = (EditText) findViewById(R.id.edClientsName);

        laySelectDistrict = (LinearLayout) findViewById(R.id.laySelectDistrict);
        edDistrict = (EditText) findViewById(R.id.edDistrict);

        spnClientType = (Spinner) findViewById(R.id.spnClientType);

        layDistrict = (RelativeLayout) findViewById(R.id.layDistrict);
        layClientType = (RelativeLayout) findViewById(R.id.layClientType);

        spn1 = (Spinner) findViewById(R.id.spn1);
        spn2 = (Spinner) findViewById(R.id.spn2);
        spn3 = (Spinner) findViewById(R.id.spn3);
        spn4 = (Spinner) findViewById(R.id.spn4);
        spn5 = (Spinner) findViewById(R.id.spn5);

        ed1 = (EditText) findViewById(R.id.ed1);
        edn1 = (EditText) findViewById(R.id.edn1);
        // One InputFilter instance serves all five numeric fields, which works because the filter
        // keeps no state beyond its two constant limits. Setting the filters array replaces any
        // filters from the layout.
        edn1.setFilters(new InputFilter[]{filter});
        ed2 = (EditText) findViewById(R.id.ed2);
        edn2 = (EditText) findViewById(R.id.edn2);
        edn2.setFilters(new InputFilter[]{filter});
        ed3 = (EditText) findViewById(R.id.ed3);
        edn3 = (EditText) findViewById(R.id.edn3);
        edn3.setFilters(new InputFilter[]{filter});
        ed4 = (EditText) findViewById(R.id.ed4);
        edn4 = (EditText) findViewById(R.id.edn4);
        edn4.setFilters(new InputFilter[]{filter});
        ed5 = (EditText) findViewById(R.id.ed5);
        edn5 = (EditText) findViewById(R.id.edn5);
        edn5.setFilters(new InputFilter[]{filter});

        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        lay3 = (LinearLayout) findViewById(R.id.lay3);
        lay4 = (LinearLayout) findViewById(R.id.lay4);
        lay5 = (LinearLayout) findViewById(R.id.lay5);

        layOver = (LinearLayout) findViewById(R.id.layOver);

        // cn is consulted by the tasks before each network call, so nothing is fetched or sent
        // while offline.
        cn = new ConnectionDetector(getApplicationContext());
        // These first instances are never run. They exist so onDestroy() and the call* methods can
        // call isCancelled() and cancel() without null checks.
        objectAsync = new ObjectAsync();
        clientsTypeAsync = new ClientsTypeAsync();
        saveAsync = new SaveAsync();


        laySelectClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                hideKeyboard();


                Intent intent = new Intent(DailyPlanAdd.this, Clients_List.class);

                Bundle b = new Bundle();
                b.putString("UKN", "1");
                intent.putExtras(b);
                // The chosen client comes back in onActivityResult under RequestCode.
                startActivityForResult(intent, RequestCode);

            }
        });

        // Starts the object-list load. Until setObject() gives the five spinners an adapter, they
        // have no items and their listeners do not run.
        callObject();


        layTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Tapping the title area is how the user changes the plan date.
                myDatePicker();

            }
        });
        laySelectDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                hideKeyboard();


                Intent intent = new Intent(DailyPlanAdd.this, District_List.class);

                // The district comes back in onActivityResult under RequestCodeDistrict.
                startActivityForResult(intent, RequestCodeDistrict);

            }
        });


        // Each selection, including placeholder position 0 whose IsNumeric is "", clears both
        // target fields and chooses text or numeric entry for the slot. pos indexes ObjectArray
        // directly because the adapter was built from the parallel name list.
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // Prefixing "" turns a missing IsNumeric into "null", which falls into text mode
                // rather than throwing.
                String sIsNumeric = "" + ObjectArray.get(pos).get(Key_IsNumeric);
                ed1.setText("");
                edn1.setText("");

                // Only "true" in any letter case, or "1", selects numeric entry; any other value
                // means text entry.
                if (sIsNumeric.toLowerCase().equals("true") || sIsNumeric.equals("1")) {

                    // In numeric mode lay1 is hidden, so the text dialog cannot be opened, and the
                    // value is typed straight into edn1 under the decimal filter.
                    lay1.setVisibility(View.GONE);
                    edn1.setVisibility(View.VISIBLE);
                    ed1.setVisibility(View.GONE);
                    edn1.requestFocus();
                    isNum1 = true;
                } else {
                    edn1.setVisibility(View.GONE);
                    ed1.setVisibility(View.VISIBLE);
                    lay1.setVisibility(View.VISIBLE);
                    ed1.requestFocus();
                    isNum1 = false;
                }

                // hideKeyboard() only acts when the keyboard already looks open, so the
                // requestFocus above does not leave it showing.
                hideKeyboard();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Slot 2 follows the same rule as slot 1 and sets isNum2, which save() reads to choose
        // between edn2 and ed2.
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                String sIsNumeric = "" + ObjectArray.get(pos).get(Key_IsNumeric);
                ed2.setText("");
                edn2.setText("");

                if (sIsNumeric.toLowerCase().equals("true") || sIsNumeric.equals("1")) {
                    isNum2 = true;
                    edn2.setVisibility(View.VISIBLE);
                    ed2.setVisibility(View.GONE);
                    lay2.setVisibility(View.GONE);
                    edn2.requestFocus();

                } else {
                    isNum2 = false;
                    edn2.setVisibility(View.GONE);
                    ed2.setVisibility(View.VISIBLE);
                    lay2.setVisibility(View.VISIBLE);
                    ed2.requestFocus();

                }

                hideKeyboard();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Slot 3 follows the same rule and sets isNum3, which decides whether save() reads edn3 or
        // ed3.
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {


                String sIsNumeric = "" + ObjectArray.get(pos).get(Key_IsNumeric);
                ed3.setText("");
                edn3.setText("");

                if (sIsNumeric.toLowerCase().equals("true") || sIsNumeric.equals("1")) {
                    isNum3 = true;
                    edn3.setVisibility(View.VISIBLE);
                    ed3.setVisibility(View.GONE);
                    lay3.setVisibility(View.GONE);
                    edn3.requestFocus();

                } else {
                    isNum3 = false;

                    edn3.setVisibility(View.GONE);
                    ed3.setVisibility(View.VISIBLE);
                    lay3.setVisibility(View.VISIBLE);
                    ed3.requestFocus();

                }

                hideKeyboard();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Slot 4 follows the same rule and sets isNum4 for save().
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {


                String sIsNumeric = "" + ObjectArray.get(pos).get(Key_IsNumeric);
                ed4.setText("");
                edn4.setText("");

                if (sIsNumeric.toLowerCase().equals("true") || sIsNumeric.equals("1")) {
                    isNum4 = true;
                    edn4.setVisibility(View.VISIBLE);
                    ed4.setVisibility(View.GONE);
                    lay4.setVisibility(View.GONE);
                    edn4.requestFocus();

                } else {

                    isNum4 = false;
                    edn4.setVisibility(View.GONE);
                    ed4.setVisibility(View.VISIBLE);
                    lay4.setVisibility(View.VISIBLE);
                    ed4.requestFocus();

                }
                hideKeyboard();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Slot 5 follows the same rule and sets isNum5 for save().
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {


                String sIsNumeric = "" + ObjectArray.get(pos).get(Key_IsNumeric);
                ed5.setText("");
                edn5.setText("");

                if (sIsNumeric.toLowerCase().equals("true") || sIsNumeric.equals("1")) {
                    isNum5 = true;
                    edn5.setVisibility(View.VISIBLE);
                    ed5.setVisibility(View.GONE);
                    lay5.setVisibility(View.GONE);
                    edn5.requestFocus();

                } else {
                    isNum5 = false;
                    edn5.setVisibility(View.GONE);
                    ed5.setVisibility(View.VISIBLE);
                    lay5.setVisibility(View.VISIBLE);
                    ed5.requestFocus();

                }

                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The text dialog opens only after a real object is chosen. The dialog then writes the
        // entered text into ed1, which save() reads when isNum1 is false.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (spn1.getSelectedItemPosition() != 0) {

                    callEditText(ed1);
                }
            }
        });
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (spn2.getSelectedItemPosition() != 0) {

                    callEditText(ed2);
                }
            }
        });
        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (spn3.getSelectedItemPosition() != 0) {

                    callEditText(ed3);
                }
            }
        });
        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (spn4.getSelectedItemPosition() != 0) {

                    callEditText(ed4);
                }
            }
        });
        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (spn5.getSelectedItemPosition() != 0) {

                    callEditText(ed5);
                }
            }
        });


        // The right-hand title icon is the save action; every check lives in save().
        layRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save();
            }
        });

        // Loads the client-type spinner the same way as the object list: cached list first, then a
        // fetched one.
        callClientsType();

        // At this point sSelectClientsID is still "", so the district and client-type rows start
        // hidden.
        callSetVisibility();

        // Taps on the overlay only show a hint. The overlay is removed in onActivityResult once a
        // client is returned.
        layOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastMsg.mToastMsg(getApplicationContext(), "Please Select Clients", 1);
            }
        });


    }

    /**
     * Client ID "0" is the only value that shows the district and client-type rows. Any other ID,
     * including "" before a pick, hides them.
     */
    public void callSetVisibility() {

        if (sSelectClientsID.equals("0")) {
            layDistrict.setVisibility(View.VISIBLE);
            layClientType.setVisibility(View.VISIBLE);
        } else {
            layDistrict.setVisibility(View.GONE);
            layClientType.setVisibility(View.GONE);
        }
    }

    /**
     * Opens EditTextDialog bound to edt, so the dialog's Add button writes its text back into that
     * field. The keyboard is hidden first, and the dialog window starts with the keyboard hidden.
     */
    public void callEditText(EditText edt) {

        hideKeyboard();
        editTextDialog = new EditTextDialog(DailyPlanAdd.this, edt);
        editTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editTextDialog.setCanceledOnTouchOutside(true);
        editTextDialog.setCancelable(false);
        editTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editTextDialog.show();

    }

    /**
     * Same as callEditText() but opens the numeric dialog variant for edt.
     */
    public void callEditTextNum(EditText edt) {

        hideKeyboard();
        editTextNumDialog = new EditTextNumDialog(DailyPlanAdd.this, edt);
        editTextNumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editTextNumDialog.setCanceledOnTouchOutside(true);
        editTextNumDialog.setCancelable(false);
        editTextNumDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editTextNumDialog.show();

    }

    public void setClientType() {

        // Builds the spinner from the cached result. Position 0 is a placeholder with an empty
        // ClientTypeId, which save() treats as no choice. It is built while it lists no type
        // beyond the placeholder, so the call after the fetch builds it again on an empty cache.
        String ClientResult = MySession.getClientTypeList(getApplicationContext());
        if (ClientTypeArray.size() <= 1) {
            ClientTypeArray.clear();
            ClientTypeArray_Name.clear();

            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("ClientTypeId", "");
            map1.put("ClientType", "");
            ClientTypeArray_Name.add("Select Client Type");
            ClientTypeArray.add(map1);

            JSONObject jsonObject = null;
            try {

                // If the cached text is not a JSON object, this throws JSONException, caught
                // below, and the spinner ends up with only the placeholder. A row missing one of
                // the read keys also throws, keeping only the types added before it.
                jsonObject = new JSONObject(ClientResult);

                if (jsonObject != null && jsonObject.has("ECOUNT")) {

                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        String strType = "" + jsonobjData.getString("ClientTypeCode");
                        // "md" and "office" client types are not offered here
                        if (strType.toLowerCase().equals("md") || strType.toLowerCase().equals("office")) {

                        } else {
                            map.put("ClientTypeId", jsonobjData.getString("ClientTypeId"));
                            map.put("ClientType", jsonobjData.getString("ClientType"));
                            map.put("ClientTypeCode", jsonobjData.getString("ClientTypeCode"));
                            map.put("IsParent", jsonobjData.getString("IsParent"));

                            // The label and the id map are added in the same step, so the two
                            // lists stay in step with each other.
                            ClientTypeArray_Name.add(jsonobjData.getString("ClientType"));
                            ClientTypeArray.add(map);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The adapter wraps ClientTypeArray_Name, so spinner position i maps to
            // ClientTypeArray index i, which save() relies on when reading ClientTypeId.
            ArrayAdapter<String> dataAdapterClientType = new ArrayAdapter<String>(this,
                    R.layout.spinner_text, ClientTypeArray_Name);
            dataAdapterClientType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnClientType.setAdapter(dataAdapterClientType);
        }
    }


    /**
     * Limits the numeric target fields to at most three whole digits, with no leading zero, and at
     * most two decimal places. The field is initialised when the activity object is built, so it
     * is ready before onCreate uses it.
     */
    InputFilter filter = new InputFilter() {

        final int maxDigitsBeforeDecimalPoint = 3;
        final int maxDigitsAfterDecimalPoint = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after the edit by putting the new characters in
            // place of the replaced range, so the whole result is checked rather than only the
            // typed piece.
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            // With the limits 3 and 2 the pattern reads (([1-9])([0-9]{0,2})?)?(\.[0-9]{0,2})?. It
            // accepts "999.99", "12.", ".5" and the empty string. It refuses "0.5", "1000" and
            // "1.234".
            if (!builder.toString().matches(
                    "(([1-9]{1})([0-9]{0," + (maxDigitsBeforeDecimalPoint - 1) + "})?)?(\\.[0-9]{0," + maxDigitsAfterDecimalPoint + "})?"

            )) {
                // An empty source means a deletion. Returning the removed characters puts them
                // back, so a deletion that would leave invalid text is refused: removing "." from
                // "12.34" would give "1234" and is undone.
                if (source.length() == 0)
                    return dest.subSequence(dstart, dend);
                // Rejects typed or pasted text that would break the pattern, keeping the field as
                // it was.
                return "";
            }

            // null accepts the edit unchanged.
            return null;
        }
    };

    /**
     * Cancels the object fetch and the save task when the screen goes away. cancel(true) may
     * interrupt a running background step, and a task that never started will not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!objectAsync.isCancelled()) {
            objectAsync.cancel(true);
        }
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so each call cancels the previous one and
     * starts a fresh instance through MyAsync.callAsync.
     */
    public void callObject() {
        if (!objectAsync.isCancelled()) {
            objectAsync.cancel(true);
        }
        objectAsync = new ObjectAsync();
        MyAsync.callAsync(objectAsync);
    }

    /**
     * Same pattern for the save task: the old instance is cancelled and a new SaveAsync is
     * started, which shows the progress dialog before sending.
     */
    public void callSave() {
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * Same pattern for the client-type fetch.
     */
    public void callClientsType() {
        if (!clientsTypeAsync.isCancelled()) {
            clientsTypeAsync.cancel(true);
        }
        clientsTypeAsync = new ClientsTypeAsync();
        MyAsync.callAsync(clientsTypeAsync);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // The request code and RESULT_OK together pick the branch. A cancelled picker returns
        // another result code and leaves every stored value as it was.
        if (requestCode == RequestCodeDistrict && resultCode == RESULT_OK) {

            sStateName = data.getStringExtra("SN");
            sStateID = data.getStringExtra("SI");
            sDistrictName = data.getStringExtra("DN");
            sDistrictID = data.getStringExtra("DI");

            // Shown as "district, state", for example "North, East" for district "North" in state
            // "East".
            edDistrict.setText(sDistrictName +", " + sStateName);
        } else if (requestCode == RequestCode && resultCode == RESULT_OK) {


            // Extra keys CID, CNM, CPNM, MO and DN carry the client id, company, contact person,
            // mobile and district name returned by Clients_List.
            sSelectClientsID = data.getStringExtra("CID");
            sSelectCompanyName = data.getStringExtra("CNM");
            sSelectContactPersone = data.getStringExtra("CPNM");
            sSelectMobile = data.getStringExtra("MO");
            sSelectDistrictName = data.getStringExtra("DN");

            // The new ID decides whether the district and client-type rows appear, the two-line
            // party text is redrawn, and the overlay is lifted so the form can be used.
            callSetVisibility();
            setPartyName();
            layOver.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the company on the first line and, when present, a contact line below it. Company "A"
     * with person "B" and mobile "123" gives "A\nB, 123". With only the mobile it gives "A\n123".
     * With neither, only "A" is shown.
     */
    public void setPartyName() {

        String sContactLine = "";
        String sPartyName = sSelectCompanyName;
        if (sSelectContactPersone.equals("")) {

            if (!sSelectMobile.equals("")) {

                sContactLine = sSelectMobile;
            }
        } else {

            if (!sSelectMobile.equals("")) {

                sContactLine = sSelectContactPersone + ", " + sSelectMobile;
            } else {

                sContactLine = sSelectContactPersone;
            }
        }

        if (!sContactLine.equals("")) {

            sPartyName = sPartyName + "\n" + sContactLine;
        }

        edClientsName.setText(sPartyName);
    }

    public void setObject() {
        String ObjectResult = MySession.getObjectResult(getApplicationContext());
        // Built while it lists no object beyond the placeholder, so the call after the fetch
        // builds it again on an empty cache.
        if (ObjectArray.size() <= 1) {
            ObjectArray.clear();
            ObjectArray_Name.clear();

            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put(Key_ObjId, "");
            map1.put(Key_ObjName, "");
            map1.put(Key_IsNumeric, "");

            ObjectArray_Name.add("Select Object");
            ObjectArray.add(map1);

            JSONObject jsonObject = null;
            try {

                // If the cached text is not a JSON object, JSONException is caught below and the
                // five spinners get only the "Select Object" placeholder.
                jsonObject = new JSONObject(ObjectResult);

                if (jsonObject != null && jsonObject.has("ECOUNT")) {

                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();
                        // getString throws when an entry lacks ObjId, ObjName or IsNumeric, which
                        // ends the loop and keeps only the objects parsed so far.
                        map.put(Key_ObjId, jsonobjData.getString(Key_ObjId));
                        map.put(Key_ObjName, jsonobjData.getString(Key_ObjName));
                        map.put(Key_IsNumeric, jsonobjData.getString(Key_IsNumeric));

                        ObjectArray_Name.add(jsonobjData.getString(Key_ObjName));
                        ObjectArray.add(map);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            ArrayAdapter<String> dataAdapterObjective = new ArrayAdapter<String>(this,
                    R.layout.spinner_text, ObjectArray_Name);
            dataAdapterObjective.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // All five spinners share one adapter over ObjectArray_Name, so a position means the
            // same object in every slot and indexes ObjectArray directly.
            spn1.setAdapter(dataAdapterObjective);
            spn2.setAdapter(dataAdapterObjective);
            spn3.setAdapter(dataAdapterObjective);
            spn4.setAdapter(dataAdapterObjective);
            spn5.setAdapter(dataAdapterObjective);
        }
    }

    /**
     * Checks the form in a fixed order: a client is chosen, then the client-"0" extras, then at
     * least one slot, then each chosen slot's target field. The first failure shows a message and
     * returns before anything is stored. Only a complete form produces rows and starts SaveAsync.
     */
    public void save() {
        // Read before the checks. Position 0 is the placeholder, whose ClientTypeId is "", so an
        // unchosen type gives an empty id.
        strClientTypeID = ClientTypeArray.get(spnClientType.getSelectedItemPosition()).get("ClientTypeId");
        // One timestamp string serves as the Guid of every row built by this call, which is how
        // SaveAsync later groups them into one request.
        String mGUID = "" + System.currentTimeMillis();
        // An empty client ID means Clients_List has not returned a client yet.
        if (sSelectClientsID.equals("")) {

            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Party Name", 1);
        } else {


            // Only client "0" needs its own district and client type, and both checks return early
            // so no rows are built.
            if (sSelectClientsID.equals("0")) {

                if (sDistrictID.equals("")) {

                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select District", 1);
                    return;
                }
                if (spnClientType.getSelectedItemPosition() == 0) {

                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Client Type", 1);
                    return;
                }
            } else {

                // Any other client sends both ids as "". sDistrictID is cleared in the field
                // itself, so a district picked earlier is dropped.
                strClientTypeID = "";
                sDistrictID = "";
            }


            // A plan needs at least one slot set to a real object; position 0 in every spinner
            // means nothing to save.
            if (spn1.getSelectedItemPosition() == 0
                    && spn2.getSelectedItemPosition() == 0
                    && spn3.getSelectedItemPosition() == 0
                    && spn4.getSelectedItemPosition() == 0
                    && spn5.getSelectedItemPosition() == 0) {
                ToastMsg.mToastMsg(getApplicationContext(), "Please Select At least One Object", 1);

            } else {

                if (spn1.getSelectedItemPosition() != 0) {

                    // A numeric slot must not be empty. Splitting on "." finds extra points:
                    // "1.2.3" gives three parts and is refused, while "12.5" gives two and passes.
                    if (isNum1) {
                        if (edn1.getText().toString().equals("")) {

                            edn1.setError("Can't Be Blank");
                            edn1.requestFocus();
                            return;
                        } else {
                            String[] sLIst = edn1.getText().toString().split("\\.");
                            if (sLIst != null && sLIst.length > 2) {

                                edn1.setError("Only allow one Full Point");
                                edn1.requestFocus();
                                return;
                            }
                        }
                    } else {

                        // A text slot only has to be non-empty; the dialog that fills it has
                        // already refused "#".
                        if (ed1.getText().toString().equals("")) {

                            ed1.setError("Can't Be Blank");
                            ed1.requestFocus();
                            return;
                        }
                    }
                }
                if (spn2.getSelectedItemPosition() != 0) {
                    if (isNum2) {
                        if (edn2.getText().toString().equals("")) {

                            edn2.setError("Can't Be Blank");
                            edn2.requestFocus();
                            return;
                        } else {
                            String[] sLIst = edn2.getText().toString().split("\\.");
                            if (sLIst != null && sLIst.length > 2) {

                                edn2.setError("Only allow one Full Point");
                                edn2.requestFocus();
                                return;
                            }
                        }
                    } else {

                        if (ed2.getText().toString().equals("")) {

                            ed2.setError("Can't Be Blank");
                            ed2.requestFocus();
                            return;
                        }
                    }
                }
                if (spn3.getSelectedItemPosition() != 0) {
                    if (isNum3) {
                        if (edn3.getText().toString().equals("")) {

                            edn3.setError("Can't Be Blank");
                            edn3.requestFocus();
                            return;
                        } else {
                            String[] sLIst = edn3.getText().toString().split("\\.");
                            if (sLIst != null && sLIst.length > 2) {

                                edn3.setError("Only allow one Full Point");
                                edn3.requestFocus();
                                return;
                            }
                        }
                    } else {

                        if (ed3.getText().toString().equals("")) {

                            ed3.setError("Can't Be Blank");
                            ed3.requestFocus();
                            return;
                        }
                    }
                }
                if (spn4.getSelectedItemPosition() != 0) {

                    if (isNum4) {
                        if (edn4.getText().toString().equals("")) {

                            edn4.setError("Can't Be Blank");
                            edn4.requestFocus();
                            return;
                        } else {
                            String[] sLIst = edn4.getText().toString().split("\\.");
                            if (sLIst != null && sLIst.length > 2) {

                                edn4.setError("Only allow one Full Point");
                                edn4.requestFocus();
                                return;
                            }
                        }
                    } else {

                        if (ed4.getText().toString().equals("")) {

                            ed4.setError("Can't Be Blank");
                            ed4.requestFocus();
                            return;
                        }
                    }
                }

                if (spn5.getSelectedItemPosition() != 0) {

                    if (isNum5) {
                        if (edn5.getText().toString().equals("")) {

                            edn5.setError("Can't Be Blank");
                            edn5.requestFocus();
                            return;
                        } else {
                            String[] sLIst = edn5.getText().toString().split("\\.");
                            if (sLIst != null && sLIst.length > 2) {

                                edn5.setError("Only allow one Full Point");
                                edn5.requestFocus();
                                return;
                            }
                        }
                    } else {

                        if (ed5.getText().toString().equals("")) {

                            ed5.setError("Can't Be Blank");
                            ed5.requestFocus();
                            return;
                        }
                    }
                }

                // Every row of this save carries the same user id, Guid, client, date, district
                // and client type; only the object and its target differ between rows.
                String mUID = MySession.getUID(getApplicationContext());

                HashMap<String, String> map;

                if (spn1.getSelectedItemPosition() != 0) {
                    map = new HashMap<String, String>();
                    map.put("UID", mUID);
                    map.put("Guid", mGUID);
                    map.put("ClientId", sSelectClientsID);
                    // PostDate comes from TempData.strDate, the date in the title, converted by
                    // ConvertDate.ddTOyy2.
                    map.put("PostDate", ConvertDate.ddTOyy2(TempData.strDate));
                    map.put("DistrictId", sDistrictID);
                    map.put("ClientTypeId", strClientTypeID);
                    map.put("CompanyName", sSelectCompanyName);
                    map.put("DistrictName", sSelectDistrictName);
                    map.put("DistrictName", sSelectDistrictName);
                    // The selected position indexes ObjectArray to get the object id and name,
                    // which holds because the spinner adapter was built from the parallel name
                    // list.
                    map.put("ObjData", ObjectArray.get(spn1.getSelectedItemPosition()).get(Key_ObjId));
                    map.put("ObjDataName", ObjectArray.get(spn1.getSelectedItemPosition()).get(Key_ObjName));
                    // isNum1 decides which of the two fields holds this slot's target; the hidden
                    // one was cleared when the object was chosen.
                    if (isNum1) {
                        map.put("TargetData", edn1.getText().toString());
                    } else {
                        map.put("TargetData", ed1.getText().toString());
                    }
                    DataSaveArray.add(map);
                }

                // Slot 2 builds its row the same way: it is added only when an object is chosen,
                // and isNum2 picks edn2 or ed2 as its target.
                if (spn2.getSelectedItemPosition() != 0) {
                    map = new HashMap<String, String>();
                    map.put("UID", mUID);
                    map.put("Guid", mGUID);
                    map.put("ClientId", sSelectClientsID);
                    map.put("PostDate", ConvertDate.ddTOyy2(TempData.strDate));
                    map.put("DistrictId", sDistrictID);
                    map.put("ClientTypeId", strClientTypeID);
                    map.put("CompanyName", sSelectCompanyName);
                    map.put("DistrictName", sSelectDistrictName);
                    map.put("ObjData", ObjectArray.get(spn2.getSelectedItemPosition()).get(Key_ObjId));
                    map.put("ObjDataName", ObjectArray.get(spn2.getSelectedItemPosition()).get(Key_ObjName));
                    if (isNum2) {
                        map.put("TargetData", edn2.getText().toString());
                    } else {
                        map.put("TargetData", ed2.getText().toString());
                    }
                    DataSaveArray.add(map);
                }

                // Slot 3 builds its row the same way, using isNum3 to pick the target field.
                if (spn3.getSelectedItemPosition() != 0) {

                    map = new HashMap<String, String>();
                    map.put("UID", mUID);
                    map.put("Guid", mGUID);
                    map.put("ClientId", sSelectClientsID);
                    map.put("PostDate", ConvertDate.ddTOyy2(TempData.strDate));
                    map.put("DistrictId", sDistrictID);
                    map.put("ClientTypeId", strClientTypeID);
                    map.put("CompanyName", sSelectCompanyName);
                    map.put("DistrictName", sSelectDistrictName);
                    map.put("ObjData", ObjectArray.get(spn3.getSelectedItemPosition()).get(Key_ObjId));
                    map.put("ObjDataName", ObjectArray.get(spn3.getSelectedItemPosition()).get(Key_ObjName));
                    if (isNum3) {
                        map.put("TargetData", edn3.getText().toString());
                    } else {
                        map.put("TargetData", ed3.getText().toString());
                    }
                    DataSaveArray.add(map);
                }

                // Slot 4 builds its row the same way, using isNum4 to pick the target field.
                if (spn4.getSelectedItemPosition() != 0) {

                    map = new HashMap<String, String>();
                    map.put("UID", mUID);
                    map.put("Guid", mGUID);
                    map.put("ClientId", sSelectClientsID);
                    map.put("PostDate", ConvertDate.ddTOyy2(TempData.strDate));
                    map.put("DistrictId", sDistrictID);
                    map.put("ClientTypeId", strClientTypeID);
                    map.put("CompanyName", sSelectCompanyName);
                    map.put("DistrictName", sSelectDistrictName);
                    map.put("ObjData", ObjectArray.get(spn4.getSelectedItemPosition()).get(Key_ObjId));
                    map.put("ObjDataName", ObjectArray.get(spn4.getSelectedItemPosition()).get(Key_ObjName));
                    if (isNum4) {
                        map.put("TargetData", edn4.getText().toString());
                    } else {
                        map.put("TargetData", ed4.getText().toString());
                    }
                    DataSaveArray.add(map);
                }

                // Slot 5 builds its row the same way, using isNum5 to pick the target field.
                if (spn5.getSelectedItemPosition() != 0) {

                    map = new HashMap<String, String>();
                    map.put("UID", mUID);
                    map.put("Guid", mGUID);
                    map.put("ClientId", sSelectClientsID);
                    map.put("PostDate", ConvertDate.ddTOyy2(TempData.strDate));
                    map.put("DistrictId", sDistrictID);
                    map.put("ClientTypeId", strClientTypeID);
                    map.put("CompanyName", sSelectCompanyName);
                    map.put("DistrictName", sSelectDistrictName);
                    map.put("ObjData", ObjectArray.get(spn5.getSelectedItemPosition()).get(Key_ObjId));
                    map.put("ObjDataName", ObjectArray.get(spn5.getSelectedItemPosition()).get(Key_ObjName));
                    if (isNum5) {
                        map.put("TargetData", edn5.getText().toString());
                    } else {
                        map.put("TargetData", ed5.getText().toString());
                    }
                    DataSaveArray.add(map);
                }


                // The rows are written to OfflineStore before any network call, and SaveAsync
                // reads them back from there. Rows whose send is not confirmed therefore stay in
                // the store.
                OfflineStore.addDailyPlanOff(getApplicationContext(), DataSaveArray, false);
                // Starting the send is the last step; the screen closes once SaveAsync finishes.
                callSave();
            }
        }
    }

    //====================================ObjectAsync==================================
    public class ObjectAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Shows the cached object list at once, then, if online, fetches a fresh list, caches it
         * and redraws. setObject() touches views, so each call is posted to the UI thread rather
         * than run on this background thread.
         */
        @Override
        protected Void doInBackground(Void... params) {

            DailyPlanAdd.this.runOnUiThread(new Runnable() {
                public void run() {

                    setObject();

                }
            });

            if (cn.isConnectingToInternet()) {

                try {

                    String ObecjectResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetObjectiveList");
                    Log.e("ObecjectResult", "-" + ObecjectResult);
                    // A reply is cached only when it contains the IsNumeric key name, so a reply
                    // without that text leaves the previous cache in place.
                    if (ObecjectResult.contains(Key_IsNumeric)) {

                        MySession.setObjectResult(getApplicationContext(), ObecjectResult);
                        DailyPlanAdd.this.runOnUiThread(new Runnable() {
                            public void run() {

                                setObject();

                            }
                        });

                    }

                } catch (Exception e) {
                    // A failed fetch is only logged; the spinners keep whatever the cached list
                    // gave them.
                    e.printStackTrace();

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {


        }

    }

    //====================================SaveAsync==================================
    public class SaveAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and closed in onPostExecute or onCancelled; it blocks the screen
         * while rows are sent.
         */
        ProgressDialog pd;

        /**
         * Runs on the UI thread before the background work and shows a dialog that neither Back
         * nor an outside tap can close.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(DailyPlanAdd.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        /**
         * Sends every stored row, grouped into one request per saved plan (Guid), and removes the
         * rows of each request that reports success. Nothing is sent without a connection.
         */
        @Override
        protected Void doInBackground(Void... params) {

            // When offline nothing is sent, and every stored row stays in OfflineStore.
            if (cn.isConnectingToInternet()) {
                try {

                    // Reads all stored rows, including any left by earlier saves that were not
                    // confirmed, so those are sent again here.
                    ArrayList<HashMap<String, String>> TempArray = OfflineStore.getDailyPlanOff(getApplicationContext());

                    // Will hold one representative row for each distinct Guid.
                    ArrayList<HashMap<String, String>> TempArray_ID = new ArrayList<HashMap<String, String>>();

                    // Keeps the first stored row of each Guid. That row supplies the ClientId,
                    // PostDate, DistrictId and ClientTypeId sent for the whole plan.
                    for (int i = 0; i < TempArray.size(); i++) {

                        // Prefixing "" turns a missing Guid into "null", so such rows are
                        // grouped together rather than throwing.
                        String sGUID = "" + TempArray.get(i).get("Guid");
                        boolean isAdd = true;
                        for (int j = 0; j < TempArray_ID.size(); j++) {

                            String sGUID2 = "" + TempArray_ID.get(j).get("Guid");

                            if (sGUID.equals(sGUID2)) {

                                isAdd = false;
                                break;
                            }
                        }

                        if (isAdd) {
                            TempArray_ID.add(TempArray.get(i));
                        }
                    }

                    // One request per Guid. The plan-level fields come from the first stored row
                    // of that group.
                    for (int i = 0; i < TempArray_ID.size(); i++) {

                        String sClientID = "" + TempArray_ID.get(i).get("ClientId");
                        String sClientType_Id = "" + TempArray_ID.get(i).get("ClientTypeId");
                        String sDistrict_Id = "" + TempArray_ID.get(i).get("DistrictId");
                        String sClientCompanyName = "" + TempArray_ID.get(i).get("CompanyName");
                        String sDistrictName = "" + TempArray_ID.get(i).get("DistrictName");
                        String sGUID = "" + TempArray_ID.get(i).get("Guid");
                        String sPostDate = "" + TempArray_ID.get(i).get("PostDate");

                        String sObjData = "";
                        String sTargetData = "";
                        String sObjDataName = "";
                        for (int j = 0; j < TempArray.size(); j++) {

                            HashMap<String, String> map = TempArray.get(j);
                            String sGUID2 = "" + map.get("Guid");

                            if (sGUID.equals(sGUID2)) {

                                // An empty sObjData marks the first row of the group, whose values
                                // start each joined string.
                                if (sObjData.equals("")) {

                                    sObjData = map.get("ObjData");
                                    sObjDataName = map.get("ObjDataName");
                                    sTargetData = map.get("TargetData");
                                } else {

                                    // Rows of one plan are joined with "#" in list order, so
                                    // ObjData, ObjDataName and TargetData stay lined up by
                                    // position. Two rows with ObjData 3 and 7 and targets "5" and
                                    // "visit" are sent as "3#7" and "5#visit". This is why both
                                    // input dialogs refuse text that contains "#".
                                    sObjData = sObjData + "#" + map.get("ObjData");
                                    sObjDataName = sObjDataName + "#" + map.get("ObjDataName");
                                    sTargetData = sTargetData + "#" + map.get("TargetData");
                                }
                            }
                        }

                        Log.e("sClientID", "-" + sClientID);
                        Log.e("sObjData", "-" + sObjData);
                        Log.e("sTargetData", "-" + sTargetData);
                        Log.e("sClientCompanyName", "-" + sClientCompanyName);
                        Log.e("sDistrictName", "-" + sDistrictName);

                        // Each parameter is built with OB.SetData, and the list's toString() text
                        // is passed as the request's parameter argument.
                        List<String> M = new ArrayList<String>();
                        M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                        M.add(OB.SetData("ClientId", sClientID));
                        M.add(OB.SetData("PostDate", sPostDate));
                        M.add(OB.SetData("ObjData", sObjData));
                        M.add(OB.SetData("Guid", sGUID));
                        M.add(OB.SetData("TargetData", sTargetData));
                        M.add(OB.SetData("DistrictId", sDistrict_Id));
                        M.add(OB.SetData("ClientTypeId", sClientType_Id));

                        Log.e("Object Save Para", "-" + M.toString());
                        // One call sends the whole plan for this Guid.
                        String ObecjectResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_SaveDailyPlan");
                        Log.e("Object Save Result", "-" + ObecjectResult);

                        // Success is judged by the case-insensitive text "success" anywhere in the
                        // reply.
                        if (ObecjectResult.toLowerCase().contains("success")) {

                            // Re-reads the store and writes it back with every row of this Guid
                            // removed, keeping the rows of all other groups, including groups not
                            // yet sent.
                            ArrayList<HashMap<String, String>> SaveArray1 = OfflineStore.getDailyPlanOff(getApplicationContext());
                            ArrayList<HashMap<String, String>> SaveArray2 = new ArrayList<HashMap<String, String>>();

                            for (int K = 0; K < SaveArray1.size(); K++) {
                                String sSGUID = "" + SaveArray1.get(K).get("Guid");
                                if (!sSGUID.equals(sGUID)) {
                                    HashMap<String, String> map = SaveArray1.get(K);
                                    SaveArray2.add(map);
                                }
                            }

                            OfflineStore.addDailyPlanOff(getApplicationContext(), SaveArray2, true);

                        }
                    }

                } catch (Exception e) {
                    // An exception ends the loop. Groups already confirmed stay removed, and the
                    // rest remain stored for a later send.
                    e.printStackTrace();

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

        /**
         * Runs after the background step whatever happened there: offline, failed requests or an
         * exception. It closes the dialog, shows the added message and finishes the screen.
         */
        @Override
        protected void onPostExecute(Void args) {

            try {
                if (pd.isShowing()) {

                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ToastMsg.mToastMsg(getApplicationContext(), "Data Successfully Added", 1);
            // Closing with no transition animation returns straight to the previous screen.
            finish();
            overridePendingTransition(0, 0);

        }

    }

    //====================================EditTextDialog==================================
    public class EditTextDialog extends Dialog {

        LinearLayout layCancel, layAdd;
        public Context c;
        EditText myEditxt;
        EditText ed;

        /**
         * Holds the form field to edit. The dialog shows its own field, prefilled with that
         * field's text, and writes back only on Add.
         */
        public EditTextDialog(Activity a, EditText mEdittext) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
            this.myEditxt = mEdittext;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.editext_dialog);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            ed = (EditText) findViewById(R.id.ed);
            // Starts from the field's current text, so reopening the dialog edits the earlier
            // entry instead of starting blank.
            ed.setText(myEditxt.getText().toString());
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel clears the form field as well, so the slot is left empty and save()
                    // will ask for it again.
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

                    // Refuses "#" because SaveAsync joins a plan's rows with "#", and refuses
                    // empty text because save() needs a value.
                    if (!ed.getText().toString().contains("#")) {

                        if (!ed.getText().toString().equals("")) {
                            myEditxt.setText(ed.getText().toString());
                            myEditxt.requestFocus();
                            hideKeyboard();
                            dismiss();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Text", 1);
                        }
                    } else {

                        ToastMsg.mToastMsg(getApplicationContext(), "# Sign not allow.", 1);
                    }


                }
            });


        }
    }

    //====================================EditTextNumDialog==================================
    public class EditTextNumDialog extends Dialog {

        LinearLayout layCancel, layAdd;
        public Context c;
        EditText myEditxt;
        EditText ed;

        /**
         * Numeric counterpart of EditTextDialog. It uses the editextnum_dialog layout and
         * otherwise follows the same write-back rules.
         */
        public EditTextNumDialog(Activity a, EditText mEdittext) {
            super(a, R.style.MYDIALOG_Black);
            c = a;
            this.myEditxt = mEdittext;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.editextnum_dialog);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layAdd = (LinearLayout) findViewById(R.id.layAdd);
            ed = (EditText) findViewById(R.id.ed);
            // Prefills the dialog with the target field's current text.
            ed.setText(myEditxt.getText().toString());
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel empties the target field, so save() will report it as blank.
                    hideKeyboard();
                    ed.setText("");
                    myEditxt.setText("");
                    dismiss();
                }
            });

            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same checks as the text dialog: no "#" and not empty.
                    if (!ed.getText().toString().contains("#")) {
                        if (!ed.getText().toString().equals("")) {
                            hideKeyboard();
                            myEditxt.setText(ed.getText().toString());
                            dismiss();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Text", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "# Sign not allow.", 1);
                    }


                }
            });


        }
    }

    //====================================KeyBoard==================================

    public void hideKeyboard() {

        // toggleSoftInput flips the keyboard's state, so it is called only when the keyboard looks
        // open, making the toggle act as a hide. Toggling while hidden would show it.
        if (isKeyboardVisible(DailyPlanAdd.this)) {

            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends more than 15% of the root height
     * above the bottom. Root height 2000 with frame bottom 1200 leaves 800, over 300, so true;
     * frame bottom 1880 leaves 120, so false.
     */
    public boolean isKeyboardVisible(Activity act) {
        Rect r = new Rect();
        View v = act.findViewById(android.R.id.content);
        v.getWindowVisibleDisplayFrame(r);
        int contentHeight = v.getRootView().getHeight();
        int keypadHeight = contentHeight - r.bottom;
        return keypadHeight > contentHeight * .15;
    }

    /**
     * The EditText argument is not used; the window token comes from whichever view has focus. Any
     * failure, such as no focused view, is caught and logged.
     */
    public void hideKeyboard(EditText ed) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("KeyBoardUtil", e.toString(), e);
        }
    }

    //====================================ClientsTypeAsync==================================
    private class ClientsTypeAsync extends AsyncTask<Void, Void, Void> {
        String str = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Same pattern as ObjectAsync: draw the cached client types on the UI thread, fetch a
         * fresh list when online, cache it and draw again.
         */
        @Override
        protected Void doInBackground(Void... params) {

            DailyPlanAdd.this.runOnUiThread(new Runnable() {
                public void run() {

                    setClientType();
                }
            });

            if (cn.isConnectingToInternet()) {

                try {
                    String ClientTypeListResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetClientTypeList");

                    Log.e("ClientTypeListResult", "-" + ClientTypeListResult);

                    // A reply is cached only when it contains the text "ClientType", so a reply
                    // without it leaves the previous cache in place.
                    if (ClientTypeListResult.contains("ClientType")) {

                        MySession.setClientTypeList(getApplicationContext(), ClientTypeListResult);

                        DailyPlanAdd.this.runOnUiThread(new Runnable() {
                            public void run() {

                                setClientType();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failed fetch is only logged; the spinner keeps what the cached list gave
                    // it.
                    try {
                        e.printStackTrace();

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }


                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {


        }

    }
}
