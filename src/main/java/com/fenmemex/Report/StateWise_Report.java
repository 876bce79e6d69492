/*
 * Shows one branch's sales report: a background load fetches per-month rows for the branch id held
 * in TempData.mapState, lists them, and sums the first row's months into four quarter totals.
 * Header figures and both bar charts come from target and actual values already in
 * TempData.mapState, not from the reply. onCreate binds the views and hides the bars, then calls
 * callData, which runs DataAsync. DataAsync fills DataArray and the quarter sums off the UI
 * thread, and onPostExecute binds the list and header before calling setChart to size and animate
 * the bars. setChart depends on views bound in onCreate and runs only once a load has finished.
 */
package com.fenmemex.Report;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.pumps.R;
import com.fenmemex.pumps.TempData;
import com.fenmemex.utils.ConvertDPPX;
import com.fenmemex.utils.ExpandableHeightListView;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateWise_Report extends AppCompatActivity {
    ImageView imgLeft, imgRight;
    TextView txtTitle;
    /**
     * Header figures are yearly sales target and actual, monthly sales target and actual, and
     * monthly collection target and actual, all filled in onPostExecute from TempData.mapState.
     */
    TextView txtName, txtY_TGT, txtM_TGT, txtY_ACT, txtM_ACT, txtCM_ACT, txtCM_TGT;
    /**
     * Quarter totals are summed from the first returned row, April to March in three-month groups.
     */
    TextView txtQ1, txtQ2, txtQ3, txtQ4;
    /**
     * Monthly chart parts are five scale labels, the sales and collection percentages, and the
     * value labels over each target and actual bar.
     */
    TextView txtStep1, txtStep2, txtStep3, txtStep4, txtStep5, txtPerSales, txtPerCollection, txtSBar1, txtSBar2, txtCBar1, txtCBar2;
    /**
     * Value labels for the yearly target bar and the yearly actual bar.
     */
    TextView txtT, txtA;
    /**
     * laySBarTrans and layCBarTrans are sized to the monthly targets, laySBar and layCBar to the
     * monthly actuals; layT and layA are the yearly bars.
     */
    LinearLayout layT, layA, laySBarTrans, laySBar, layCBarTrans, layCBar;
    /**
     * Holds the newest load, replaced on each callData, so onDestroy cancels the latest one.
     */
    DataAsync dataAsync;
    ExpandableHeightListView listView;
    /**
     * Each key is both the JSON field read from a returned row and the map key given to the list
     * adapter; the month keys run April to March.
     */
    public static final String Key_BranchId = "BranchId";
    public static final String Key_BranchName = "BranchName";
    public static final String Key_Year = "Year";
    public static final String Key_APR = "APR";
    public static final String Key_MAY = "MAY";
    public static final String Key_JUNE = "JUNE";
    public static final String Key_JULY = "JULY";
    public static final String Key_AUG = "AUG";
    public static final String Key_SEP = "SEP";
    public static final String Key_OCT = "OCT";
    public static final String Key_NOV = "NOV";
    public static final String Key_DEC = "DEC";
    public static final String Key_JAN = "JAN";
    public static final String Key_FEB = "FEB";
    public static final String Key_MAR = "MAR";
    public static final String Key_TOTAL = "TOTAL";
    /**
     * Holds one map per returned row. onPreExecute replaces it and it is filled off the UI thread,
     * so it is complete only once onPostExecute runs.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state_wise_report);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("State Wise");
        // The left image closes the screen.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created here so onDestroy and callData always have a task to check; callData replaces it
        // before any load runs.
        dataAsync = new DataAsync();

        txtName = (TextView) findViewById(R.id.txtName);
        txtY_TGT = (TextView) findViewById(R.id.txtY_TGT);
        txtY_ACT = (TextView) findViewById(R.id.txtY_ACT);
        txtM_TGT = (TextView) findViewById(R.id.txtM_TGT);
        txtM_ACT = (TextView) findViewById(R.id.txtM_ACT);
        txtCM_TGT = (TextView) findViewById(R.id.txtCM_TGT);
        txtCM_ACT = (TextView) findViewById(R.id.txtCM_ACT);


        listView = (ExpandableHeightListView) findViewById(R.id.listView);
        listView.setExpanded(true);


        txtQ1 = (TextView) findViewById(R.id.txtQ1);
        txtQ2 = (TextView) findViewById(R.id.txtQ2);
        txtQ3 = (TextView) findViewById(R.id.txtQ3);
        txtQ4 = (TextView) findViewById(R.id.txtQ4);

        layT = (LinearLayout) findViewById(R.id.layT);
        layA = (LinearLayout) findViewById(R.id.layA);
        txtT = (TextView) findViewById(R.id.txtT);
        txtA = (TextView) findViewById(R.id.txtA);
        // The yearly bars stay hidden until their slide animation starts in setChart.
        layT.setVisibility(View.GONE);
        layA.setVisibility(View.GONE);

        txtStep1 = (TextView) findViewById(R.id.txtStep1);
        txtStep2 = (TextView) findViewById(R.id.txtStep2);
        txtStep3 = (TextView) findViewById(R.id.txtStep3);
        txtStep4 = (TextView) findViewById(R.id.txtStep4);
        txtStep5 = (TextView) findViewById(R.id.txtStep5);
        txtPerSales = (TextView) findViewById(R.id.txtPerSales);
        txtPerCollection = (TextView) findViewById(R.id.txtPerCollection);

        laySBarTrans = (LinearLayout) findViewById(R.id.laySBarTrans);
        laySBar = (LinearLayout) findViewById(R.id.laySBar);
        layCBarTrans = (LinearLayout) findViewById(R.id.layCBarTrans);
        layCBar = (LinearLayout) findViewById(R.id.layCBar);

        // The monthly actual bars stay hidden until setChart slides them in.
        laySBar.setVisibility(View.GONE);
        layCBar.setVisibility(View.GONE);

        txtSBar1 = (TextView) findViewById(R.id.txtSBar1);
        txtSBar2 = (TextView) findViewById(R.id.txtSBar2);
        txtCBar1 = (TextView) findViewById(R.id.txtCBar1);
        txtCBar2 = (TextView) findViewById(R.id.txtCBar2);
        // The value labels appear only as setChart animates them.
        txtSBar1.setVisibility(View.GONE);
        txtSBar2.setVisibility(View.GONE);
        txtCBar1.setVisibility(View.GONE);
        txtCBar2.setVisibility(View.GONE);

        // Loading starts at once; the figures and charts are filled only when it finishes.
        callData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task never reaches onPostExecute, so a load finishing after the screen
        // closes does not write to its views.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    public void callData() {
        // Any earlier load is cancelled first, so only the newest task can reach onPostExecute and
        // fill the views.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        // Starting the task is left to MyAsync.callAsync rather than done here.
        MyAsync.callAsync(dataAsync);
    }

    //=================Synchronization
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and not cancelable by the user; it is closed in onPostExecute or
         * onCancelled.
         */
        ProgressDialog pd;
        /**
         * These sums are written in doInBackground and read in onPostExecute; each stays 0 when no
         * rows come back.
         */
        double dQ1 = 0, dQ2 = 0, dQ3 = 0, dQ4 = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(StateWise_Report.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // A fresh list for each load, so a reload does not append to the previous rows.
            DataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //==============Get Value
            List<String> M = new ArrayList<String>();
            // The request carries the session UID and the branch id held in TempData.mapState; the
            // list's toString() text is what gets sent.
            M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            M.add(OB.SetData(Key_BranchId, TempData.mapState.get(Key_BranchId)));

            Log.e("DataReport Para", "-" + M.toString());
            // The "" + turns a null reply into the text "null", which does not parse as an object
            // and ends in the JSONException catch with no rows.
            String DataResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetSingelStateReport");
            Log.e("SP", "-" + "storeA_GetSingelStateReport");
            Log.e("DataReport", "-" + DataResult);

            try {
                JSONObject jsonObject = new JSONObject(DataResult);
                // A reply without ECOUNT counts as no data: DataArray stays empty and the quarters
                // stay 0.
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        // getString throws on any absent field, which ends the loop in the outer
                        // catch; rows already added stay, and the failing row and later ones are
                        // dropped.
                        map.put(Key_BranchId, jsonobjData.getString(Key_BranchId));
                        map.put(Key_BranchName, jsonobjData.getString(Key_BranchName));
                        map.put(Key_Year, jsonobjData.getString(Key_Year));
                        map.put(Key_APR, jsonobjData.getString(Key_APR));
                        map.put(Key_MAY, jsonobjData.getString(Key_MAY));
                        map.put(Key_JUNE, jsonobjData.getString(Key_JUNE));
                        map.put(Key_JULY, jsonobjData.getString(Key_JULY));
                        map.put(Key_AUG, jsonobjData.getString(Key_AUG));
                        map.put(Key_SEP, jsonobjData.getString(Key_SEP));
                        map.put(Key_OCT, jsonobjData.getString(Key_OCT));
                        map.put(Key_NOV, jsonobjData.getString(Key_NOV));
                        map.put(Key_DEC, jsonobjData.getString(Key_DEC));
                        map.put(Key_JAN, jsonobjData.getString(Key_JAN));
                        map.put(Key_FEB, jsonobjData.getString(Key_FEB));
                        map.put(Key_MAR, jsonobjData.getString(Key_MAR));
                        map.put(Key_TOTAL, jsonobjData.getString(Key_TOTAL));

                        // Only the first row feeds the quarter totals; later rows appear in the
                        // list but add nothing to dQ1 to dQ4.
                        if (i == 0) {
                            try {
                                double d1, d2, d3;

                                d1 = 0;
                                d2 = 0;
                                d3 = 0;
                                // Each month parses in its own try, so one bad value counts as 0
                                // without losing the other two: APR 10, MAY 20 and a non-numeric
                                // JUNE give dQ1 = 30.
                                try {
                                    d1 = Double.parseDouble(map.get(Key_APR));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d2 = Double.parseDouble(map.get(Key_MAY));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d3 = Double.parseDouble(map.get(Key_JUNE));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                dQ1 = d1 + d2 + d3;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The second quarter is July to September, summed the same way.
                            try {
                                double d1, d2, d3;

                                d1 = 0;
                                d2 = 0;
                                d3 = 0;
                                try {
                                    d1 = Double.parseDouble(map.get(Key_JULY));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d2 = Double.parseDouble(map.get(Key_AUG));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d3 = Double.parseDouble(map.get(Key_SEP));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                dQ2 = d1 + d2 + d3;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The third quarter is October to December.
                            try {
                                double d1, d2, d3;

                                d1 = 0;
                                d2 = 0;
                                d3 = 0;
                                try {
                                    d1 = Double.parseDouble(map.get(Key_OCT));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d2 = Double.parseDouble(map.get(Key_NOV));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d3 = Double.parseDouble(map.get(Key_DEC));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                dQ3 = d1 + d2 + d3;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The fourth quarter is January to March, which closes the April-start
                            // year.
                            try {
                                double d1, d2, d3;

                                d1 = 0;
                                d2 = 0;
                                d3 = 0;
                                try {
                                    d1 = Double.parseDouble(map.get(Key_JAN));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d2 = Double.parseDouble(map.get(Key_FEB));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    d3 = Double.parseDouble(map.get(Key_MAR));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                dQ4 = d1 + d2 + d3;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The row is kept whether or not its months parsed.
                        DataArray.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled load never reaches onPostExecute, so its dialog is closed here; the
            // task made in onCreate and cancelled unstarted by callData showed none.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {
            // pd is set in onPreExecute, which always runs before this on the same task.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The list shows every returned row, including the first one the quarters came from.
            Yearly_View_List_Adapter adapter = new Yearly_View_List_Adapter(StateWise_Report.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);


            // These figures come from TempData.mapState, not from the reply; each parses on its
            // own, so a non-numeric value shows as 0.
            double dTGT = 0, dACT = 0, dSALES_M_TGT = 0, dSALES_M_ACT = 0, dCOLLECTION_M_TGT = 0, dCOLLECTION_M_ACT = 0;

            try {
                dTGT = Double.parseDouble(TempData.mapState.get("SALES_Y_TGT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                dACT = Double.parseDouble(TempData.mapState.get("SALES_Y_ACT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                dSALES_M_TGT = Double.parseDouble(TempData.mapState.get("SALES_M_TGT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                dSALES_M_ACT = Double.parseDouble(TempData.mapState.get("SALES_M_ACT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                dCOLLECTION_M_TGT = Double.parseDouble(TempData.mapState.get("COLLECTION_M_TGT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                dCOLLECTION_M_ACT = Double.parseDouble(TempData.mapState.get("COLLECTION_M_ACT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            txtName.setText("STATE : " + TempData.mapState.get("StateName") + "  --  Branch : " + TempData.mapState.get("BranchName"));

            // The pattern keeps at most two decimals, drops trailing zeros and adds no grouping:
            // 2.0 shows as 2, and 1234.5 as 1234.5.
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            txtY_TGT.setText("" + decimalFormat.format(dTGT));
            txtY_ACT.setText("" + decimalFormat.format(dACT));
            txtM_TGT.setText("" + decimalFormat.format(dSALES_M_TGT));
            txtM_ACT.setText("" + decimalFormat.format(dSALES_M_ACT));
            txtCM_TGT.setText("" + decimalFormat.format(dCOLLECTION_M_TGT));
            txtCM_ACT.setText("" + decimalFormat.format(dCOLLECTION_M_ACT));


            // With no rows, the quarter labels keep their layout text instead of showing 0.
            if (DataArray.size() >= 1) {
                txtQ1.setText("" + decimalFormat.format(dQ1));
                txtQ2.setText("" + decimalFormat.format(dQ2));
                txtQ3.setText("" + decimalFormat.format(dQ3));
                txtQ4.setText("" + decimalFormat.format(dQ4));
            }


            // The chart reads the same TempData.mapState values as the header, so it is drawn even
            // when the reply brought no rows.
            setChart();
        }
    }

    //======================Set Graph======================
    public void setChart() {

        // Float copies of the header values, because the chart works in fractional dp before
        // rounding to pixels.
        float iY_TGT = 0, iY_ACT = 0, iSALES_M_TGT = 0, iSALES_M_ACT = 0, iCOLLECTION_M_TGT = 0, iCOLLECTION_M_ACT = 0;
        // Each value parses on its own, as in the header above, so an unparseable value leaves
        // only itself at 0.
        try {
            iY_TGT = Float.parseFloat(TempData.mapState.get("SALES_Y_TGT"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            iY_ACT = Float.parseFloat(TempData.mapState.get("SALES_Y_ACT"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            iSALES_M_TGT = Float.parseFloat(TempData.mapState.get("SALES_M_TGT"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            iSALES_M_ACT = Float.parseFloat(TempData.mapState.get("SALES_M_ACT"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            iCOLLECTION_M_TGT = Float.parseFloat(TempData.mapState.get("COLLECTION_M_TGT"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            iCOLLECTION_M_ACT = Float.parseFloat(TempData.mapState.get("COLLECTION_M_ACT"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        DecimalFormat df = new DecimalFormat("#.##");

        float totalize = 0, totalSlabSize;
        float h1 = 0, h2 = 0, h3 = 0, h4 = 0, h5 = 0;
        float salesPer, collectionPer;
        // The top of the scale is the larger monthly target, so the taller target bar fills the
        // full height. A sales target of 500 and a collection target of 400 give 500; equal
        // targets use the sales one.
        if (iSALES_M_TGT > iCOLLECTION_M_TGT) {
            totalize = iSALES_M_TGT;
        } else if (iCOLLECTION_M_TGT > iSALES_M_TGT) {
            totalize = iCOLLECTION_M_TGT;
        } else {
            totalize = iSALES_M_TGT;
        }

        // Percentages compare monthly actual with monthly target: 450 of 500 shows as 90%. A zero
        // target shows 0%.
        salesPer = iSALES_M_TGT == 0 ? 0 : 100 * iSALES_M_ACT / iSALES_M_TGT;
        collectionPer = iCOLLECTION_M_TGT == 0 ? 0 : 100 * iCOLLECTION_M_ACT / iCOLLECTION_M_TGT;

        // The scale splits into five equal steps: a top of 500 gives axis labels 100, 200, 300,
        // 400 and 500.
        totalSlabSize = totalize / 5;
        h1 = totalSlabSize * 1;
        h2 = totalSlabSize * 2;
        h3 = totalSlabSize * 3;
        h4 = totalSlabSize * 4;
        h5 = totalSlabSize * 5;

        txtStep1.setText(df.format(h1));
        txtStep2.setText(df.format(h2));
        txtStep3.setText(df.format(h3));
        txtStep4.setText(df.format(h4));
        txtStep5.setText(df.format(h5));

        txtPerSales.setText("" + df.format(salesPer) + "%");
        txtPerCollection.setText("" + df.format(collectionPer) + "%");

        txtSBar1.setText("" + df.format(iSALES_M_TGT));
        txtSBar2.setText("" + df.format(iSALES_M_ACT));
        txtCBar1.setText("" + df.format(iCOLLECTION_M_TGT));
        txtCBar2.setText("" + df.format(iCOLLECTION_M_ACT));

        // The monthly bars are 60dp wide.
        int fullWidth = 60;
        int width = Math.round(ConvertDPPX.convertDpToPixel(fullWidth, getApplicationContext()));
        int marginSide = Math.round(ConvertDPPX.convertDpToPixel(10, getApplicationContext()));


        float sHeight = 0, sHeightA = 0, cHeight = 0, cHeightA = 0;
        // Bar heights are worked out in dp out of 150 and then turned into pixels; any bar over
        // 155dp is held at 155, so an actual far above target stops just over the top of the
        // scale.
        int fullHeight = 150;


        // Target bar: a sales target of 500 on a scale of 500 gives 150dp, and a collection target
        // of 400 gives 120dp.
        sHeight = (iSALES_M_TGT / totalize) * fullHeight;
        if (sHeight > (fullHeight + 5)) {
            sHeight = (fullHeight + 5);
        }
        int sHeight1 = Math.round(ConvertDPPX.convertDpToPixel(sHeight, getApplicationContext()));

        // Actual bars scale against the shared scale too, so they read off the same axis as the
        // target bars. Sales actual 450 on a scale of 500 gives 0.9 * 150 = 135dp.
        sHeightA = (iSALES_M_ACT / totalize) * fullHeight;
        if (sHeightA > (fullHeight + 5)) {
            sHeightA = (fullHeight + 5);
        }
        int sHeightA1 = Math.round(ConvertDPPX.convertDpToPixel(sHeightA, getApplicationContext()));

        cHeight = (iCOLLECTION_M_TGT / totalize) * fullHeight;
        if (cHeight > (fullHeight + 5)) {
            cHeight = (fullHeight + 5);
        }
        int cHeight1 = Math.round(ConvertDPPX.convertDpToPixel(cHeight, getApplicationContext()));

        // A collection actual of 600 on a scale of 500 works out to 180dp and is held at 155dp.
        cHeightA = (iCOLLECTION_M_ACT / totalize) * fullHeight;
        if (cHeightA > (fullHeight + 5)) {
            cHeightA = (fullHeight + 5);
        }
        int cHeightA1 = Math.round(ConvertDPPX.convertDpToPixel(cHeightA, getApplicationContext()));

        LinearLayout.LayoutParams LLParams;

        try {
            // The target container takes the target height and stacks its children centred along
            // its bottom edge.
            LLParams = new LinearLayout.LayoutParams(width, Math.round(sHeight1));
            laySBarTrans.setLayoutParams(LLParams);
            laySBarTrans.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The actual bar takes its own height at the same 60dp width.
            LLParams = new LinearLayout.LayoutParams(width, Math.round(sHeightA1));
            laySBar.setLayoutParams(LLParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LLParams = new LinearLayout.LayoutParams(width, Math.round(cHeight1));
            layCBarTrans.setLayoutParams(LLParams);
            layCBarTrans.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LLParams = new LinearLayout.LayoutParams(width, Math.round(cHeightA1));
            layCBar.setLayoutParams(LLParams);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both target value labels slide in at once from one shared animation; the actual labels
        // wait for their bars.
        final Animation Anim_Fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        txtSBar1.setVisibility(View.VISIBLE);
        txtSBar1.startAnimation(Anim_Fade);
        txtCBar1.setVisibility(View.VISIBLE);
        txtCBar1.startAnimation(Anim_Fade);

        // Load the animation like this
        final Animation Anim_Fade1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        // There are separate copies because each one carries its own listener, which shows only
        // its own label.
        final Animation Anim_Fade2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        // The bar starts its own height lower and slides up into place over 1.5s, so it seems to
        // rise from the baseline.
        final Animation anim3 = new TranslateAnimation(0, 0, sHeightA1, 0);
        // Now set the animation's parameters
        anim3.setDuration(1500);
        anim3.setFillAfter(true); // keep position after animation
        anim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The bar has been GONE since onCreate and becomes visible only as the slide
                // begins, so it never shows at full size first.
                laySBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The sales actual label animates only after its bar has finished rising.
                txtSBar2.startAnimation(Anim_Fade1);
            }
        });

        Anim_Fade1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The label becomes visible just as its slide-in begins.
                txtSBar2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The collection actual bar rises the same way, from its own height below, and then hands
        // off to its label.
        final Animation anim4 = new TranslateAnimation(0, 0, cHeightA1, 0);
        // Now set the animation's parameters
        anim4.setDuration(1500);
        anim4.setFillAfter(true); // keep position after animation
        anim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layCBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtCBar2.startAnimation(Anim_Fade2);
            }
        });

        Anim_Fade2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                txtCBar2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both actual bars rise together, and each value label follows from its own bar's end.
        laySBar.startAnimation(anim3);
        layCBar.startAnimation(anim4);

        // The yearly bars are narrower, 40dp, with 10dp each side of the gap: a right margin on
        // the target bar and a left margin on the actual bar.
        fullWidth = 40;
        width = Math.round(ConvertDPPX.convertDpToPixel(fullWidth, getApplicationContext()));
        marginSide = Math.round(ConvertDPPX.convertDpToPixel(10, getApplicationContext()));

        float yearlyHeightA = 0;
        // The yearly target bar always fills the full 180dp, and the actual bar is its share of
        // the target: 800 of 1000 gives 144dp, capped at 185dp.
        fullHeight = 180;

        yearlyHeightA = (iY_ACT / iY_TGT) * fullHeight;
        if (yearlyHeightA > (fullHeight + 5)) {
            yearlyHeightA = (fullHeight + 5);
        }

        int heightT = Math.round(ConvertDPPX.convertDpToPixel(fullHeight, getApplicationContext()));
        int heightA = Math.round(ConvertDPPX.convertDpToPixel(yearlyHeightA, getApplicationContext()));

        try {
            LLParams = new LinearLayout.LayoutParams(width, heightT);
            LLParams.setMargins(0, 0, marginSide, 0);
            layT.setLayoutParams(LLParams);
            txtT.setText("" + df.format(iY_TGT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LLParams = new LinearLayout.LayoutParams(width, heightA);
            LLParams.setMargins(marginSide, 0, 0, 0);
            layA.setLayoutParams(LLParams);
            txtA.setText("" + df.format(iY_ACT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each yearly bar slides up by its own height like the monthly bars; its value label is
        // set directly with no follow-up animation.
        final Animation anim1 = new TranslateAnimation(0, 0, heightT, 0);
        // Now set the animation's parameters
        anim1.setDuration(1500);
        anim1.setFillAfter(true); // keep position after animation
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The yearly target bar appears only as its slide starts.
                layT.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        final Animation anim2 = new TranslateAnimation(0, 0, heightA, 0);
        // Now set the animation's parameters
        anim2.setDuration(1500);
        anim2.setFillAfter(true); // keep position after animation
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The yearly actual bar appears only as its slide starts.
                layA.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The yearly bars start alongside the monthly actual bars, all running for 1.5s.
        layT.startAnimation(anim1);
        layA.startAnimation(anim2);
    }
}
