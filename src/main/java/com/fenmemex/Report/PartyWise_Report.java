/*
 * Shows a report screen for one party whose details sit in the shared TempData.mapParty map. It
 * fetches that party's month-by-month rows in the background, lists them, fills in the header
 * totals and then draws animated bar charts. onCreate binds every view, hides the bars and labels
 * that animations later reveal, and calls callData, which replaces any earlier DataAsync and
 * starts a new one through MyAsync. The task's doInBackground turns the service reply into
 * DataArray and quarter sums, and onPostExecute binds the list, writes the header figures and ends
 * by calling setChart. setChart reads the same mapParty figures again, sizes the monthly sales,
 * collection and yearly bars, and starts their rise animations.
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
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyWise_Report extends AppCompatActivity {
    /**
     * Rows of the report, one map per element of the reply's ECOUNT array, keyed by the Key_
     * constants below. onPreExecute replaces it with an empty list, doInBackground fills it off
     * the main thread, and onPostExecute hands it to the list adapter, so it should only be read
     * after the load completes.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    /**
     * Each key is used both to read a field from a reply element and to store it in the row map,
     * so these strings must match the reply's field names exactly; the month keys run in
     * April-to-March order.
     */
    public static final String Key_ClientId = "ClientId";
    public static final String Key_CompanyName = "CompanyName";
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
    ExpandableHeightListView listView;
    TextView txtName,txtTitle;
    /**
     * Header figures: the yearly target and actual, then the monthly sales target and actual, then
     * the monthly collection target and actual, all filled in onPostExecute from
     * TempData.mapParty.
     */
    TextView txtY_TGT,txtY_ACT,
            txtM_TGT,txtM_ACT,
            txtCM_TGT,txtCM_ACT;
    /**
     * txtQ1 to txtQ4 show the quarter sums of the first reply row; txtT and txtA label the yearly
     * target and actual bars layT and layA.
     */
    TextView txtQ1,txtQ2,txtQ3,txtQ4,txtT,txtA;
    LinearLayout layT,layA;
    ImageView imgLeft,imgRight;
    /**
     * The current loading task; it is never null after onCreate, which lets callData and onDestroy
     * check it without a null test.
     */
    DataAsync dataAsync;

    //my custom progress bar
    TextView txtStep1,txtStep2,txtStep3,txtStep4,txtStep5;
    /**
     * txtPerSales and txtPerCollection show actual as a percentage of target; the Bar1 labels
     * carry the target figures and the Bar2 labels the actuals. The Trans layouts are sized to the
     * targets, and laySBar and layCBar to the actuals.
     */
    TextView txtPerSales,txtPerCollection,txtSBar1,txtSBar2,txtCBar1,txtCBar2;
    LinearLayout laySBarTrans,laySBar,layCBarTrans,layCBar;

    /**
     * Binds every view before callData runs, since the task's onPostExecute and setChart write to
     * these fields without checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_wise_report);
        SetStatusBar.set(PartyWise_Report.this,R.color.colorPrimaryDark);

        imgLeft= (ImageView)findViewById(R.id.imgLeft);

        imgRight= (ImageView)findViewById(R.id.imgRight);

        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText("Party Wise");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A task is made here only so callData has one to cancel; it is never executed, so
        // cancelling it shows no dialog and does no work.
        dataAsync=new DataAsync();

        txtName=(TextView)findViewById(R.id.txtName);
        txtY_TGT=(TextView)findViewById(R.id.txtY_TGT);
        txtY_ACT=(TextView)findViewById(R.id.txtY_ACT);
        txtM_TGT=(TextView)findViewById(R.id.txtM_TGT);
        txtM_ACT=(TextView)findViewById(R.id.txtM_ACT);
        txtCM_TGT=(TextView)findViewById(R.id.txtCM_TGT);
        txtCM_ACT=(TextView)findViewById(R.id.txtCM_ACT);

        listView=(ExpandableHeightListView)findViewById(R.id.listView);
        listView.setExpanded(true);

        txtQ1=(TextView)findViewById(R.id.txtQ1);
        txtQ2=(TextView)findViewById(R.id.txtQ2);
        txtQ3=(TextView)findViewById(R.id.txtQ3);
        txtQ4=(TextView)findViewById(R.id.txtQ4);

        layT=(LinearLayout)findViewById(R.id.layT);
        layA=(LinearLayout)findViewById(R.id.layA);

        txtT=(TextView)findViewById(R.id.txtT);
        txtA=(TextView)findViewById(R.id.txtA);

        // The yearly bars stay hidden until their rise animations in setChart make them visible.
        layT.setVisibility(View.GONE);
        layA.setVisibility(View.GONE);

        txtStep1=(TextView)findViewById(R.id.txtStep1);
        txtStep2=(TextView)findViewById(R.id.txtStep2);
        txtStep3=(TextView)findViewById(R.id.txtStep3);
        txtStep4=(TextView)findViewById(R.id.txtStep4);
        txtStep5=(TextView)findViewById(R.id.txtStep5);

        txtPerSales=(TextView)findViewById(R.id.txtPerSales);
        txtPerCollection=(TextView)findViewById(R.id.txtPerCollection);

        laySBarTrans=(LinearLayout)findViewById(R.id.laySBarTrans);
        laySBar=(LinearLayout)findViewById(R.id.laySBar);
        layCBarTrans=(LinearLayout)findViewById(R.id.layCBarTrans);
        layCBar=(LinearLayout)findViewById(R.id.layCBar);

        // The actual bars and their labels start hidden as well; setChart reveals them as their
        // animations start, while the target labels appear at once.
        laySBar.setVisibility(View.GONE);
        layCBar.setVisibility(View.GONE);

        txtSBar1=(TextView)findViewById(R.id.txtSBar1);
        txtSBar2=(TextView)findViewById(R.id.txtSBar2);
        txtCBar1=(TextView)findViewById(R.id.txtCBar1);
        txtCBar2=(TextView)findViewById(R.id.txtCBar2);

        txtSBar1.setVisibility(View.GONE);
        txtSBar2.setVisibility(View.GONE);
        txtCBar1.setVisibility(View.GONE);
        txtCBar2.setVisibility(View.GONE);

        // Starts the load; the screen's figures and charts appear only when it completes.
        callData();

    }

    /**
     * Stops a load still in progress when the screen goes away. cancel(true) also interrupts the
     * background thread, and AsyncTask then calls onCancelled instead of onPostExecute, so the
     * results are not written to the destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    /**
     * Cancels the previous task before starting a fresh one, because an AsyncTask instance can run
     * only once and a cancelled task skips its onPostExecute. The new task is handed to
     * MyAsync.callAsync to run.
     */
    public void callData(){
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync=new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Reads the six figures from TempData.mapParty again, as floats, and lays out three charts:
     * the monthly sales and collection bars on a shared axis, and the yearly target-versus-actual
     * pair. Each bar height is computed in dp, converted to pixels, and used both as the layout
     * height and as the distance its rise animation covers.
     */
    public void setChart(){
        String sY_TGT=TempData.mapParty.get("Y_TGT");
        String sY_ACT=TempData.mapParty.get("Y_ACT");
        String sSALES_M_TGT=TempData.mapParty.get("SALES_M_TGT");
        String sSALES_M_ACT=TempData.mapParty.get("SALES_M_ACT");
        String sCOLLECTION_M_TGT=TempData.mapParty.get("COLLECTION_M_TGT");
        String sCOLLECTION_M_ACT=TempData.mapParty.get("COLLECTION_M_ACT");

        float fY_TGT=0;
        float fY_ACT=0;
        float fSALES_M_TGT=0;
        float fSALES_M_ACT=0;
        float fCOLLECTION_M_TGT=0;
        float fCOLLECTION_M_ACT=0;

        // Each value is parsed on its own, as in the header, so an unparsable value leaves only
        // itself at 0.
        try {
            fY_TGT = Float.parseFloat(sY_TGT);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        try {
            fY_ACT = Float.parseFloat(sY_ACT);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        try {
            fSALES_M_TGT = Float.parseFloat(sSALES_M_TGT);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        try {
            fSALES_M_ACT = Float.parseFloat(sSALES_M_ACT);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        try {
            fCOLLECTION_M_TGT = Float.parseFloat(sCOLLECTION_M_TGT);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        try {
            fCOLLECTION_M_ACT = Float.parseFloat(sCOLLECTION_M_ACT);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 prints as "12.5" and
        // 80.0 as "80".
        DecimalFormat df=new DecimalFormat("#.##");

        // The monthly axis runs up to the larger of the two monthly targets, and equal targets
        // take the sales one. With a sales target of 400 and a collection target of 300, dTotal is
        // 400.
        float dTotal=0;
        if(fSALES_M_TGT>fCOLLECTION_M_TGT){
            dTotal=fSALES_M_TGT;
        }
        else if (fCOLLECTION_M_TGT>fSALES_M_TGT){
            dTotal=fCOLLECTION_M_TGT;
        }
        else {
            dTotal=fSALES_M_TGT;
        }

        // Each percentage is measured against its own target: 200 actual on a 400 target gives
        // 200*100/400 = 50, shown as "50%". A zero target shows "0%".
        float dSPer=fSALES_M_TGT==0?0:(100*fSALES_M_ACT)/(fSALES_M_TGT);
        float dCPer=fCOLLECTION_M_TGT==0?0:(100*fCOLLECTION_M_ACT)/(fCOLLECTION_M_TGT);

        // The axis is split into five equal steps for the labels txtStep1 to txtStep5: a dTotal of
        // 400 gives 80, 160, 240, 320 and 400.
        float dSlab=dTotal/5;
        float dSlab1=dSlab*1;
        float dSlab2=dSlab*2;
        float dSlab3=dSlab*3;
        float dSlab4=dSlab*4;
        float dSlab5=dSlab*5;

        txtStep1.setText(df.format(dSlab1));
        txtStep2.setText(df.format(dSlab2));
        txtStep3.setText(df.format(dSlab3));
        txtStep4.setText(df.format(dSlab4));
        txtStep5.setText(df.format(dSlab5));

        txtPerSales.setText(df.format(dSPer)+"%");
        txtPerCollection.setText(df.format(dCPer)+"%");

        txtSBar1.setText(df.format(fSALES_M_TGT));
        txtSBar2.setText(df.format(fSALES_M_ACT));
        txtCBar1.setText(df.format(fCOLLECTION_M_TGT));
        txtCBar2.setText(df.format(fCOLLECTION_M_ACT));

        //set sales chart
        int maxHeight=150;
        int width=Math.round(ConvertDPPX.convertDpToPixel(60,getApplicationContext()));
        int margin=Math.round(ConvertDPPX.convertDpToPixel(10,getApplicationContext()));

        float sHeight=(maxHeight*fSALES_M_TGT)/(dTotal);
        float maxSHeight=155;
        if(sHeight>maxSHeight){
            sHeight=maxSHeight;
        }
        // ConvertDPPX turns the dp height into pixels, rounded because LayoutParams takes whole
        // pixels.
        int iSHeight=Math.round(ConvertDPPX.convertDpToPixel(sHeight,getApplicationContext()));

        // The actual bar is scaled against dTotal too, so it reads off the same axis: 200 against a
        // dTotal of 400 gives 75dp. Above about 103% of dTotal the bar stops growing at the 155dp cap.
        float sHeightA=(maxHeight*fSALES_M_ACT)/(dTotal);
        float maxSHeightA=155;
        if(sHeightA>maxSHeightA){
            sHeightA=maxSHeightA;
        }
        int iSHeightA=Math.round(ConvertDPPX.convertDpToPixel(sHeightA,getApplicationContext()));

        //set collection chart
        float cHeight=(maxHeight*fCOLLECTION_M_TGT)/(dTotal);
        float maxCHeight=155;
        if(cHeight>maxCHeight){
            cHeight=maxCHeight;
        }
        int iCHeight=Math.round(ConvertDPPX.convertDpToPixel(cHeight,getApplicationContext()));

        float cHeightA=(maxHeight*fCOLLECTION_M_ACT)/(dTotal);
        float maxCHeightA=155;
        if(cHeightA>maxCHeightA){
            cHeightA=maxCHeightA;
        }
        int iCHeightA=Math.round(ConvertDPPX.convertDpToPixel(cHeightA,getApplicationContext()));

        // Each layout change sits in its own try, so a failure on one bar still lets the other
        // bars and the animations below be set.
        try {
            LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, Math.round(iSHeight));
            laySBarTrans.setLayoutParams(LLParams2);
            // The content of the target layout is pinned to its bottom centre.
            laySBarTrans.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, Math.round(iSHeightA));
            laySBar.setLayoutParams(LLParams2);
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        try {
            LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, Math.round(iCHeight));
            layCBarTrans.setLayoutParams(LLParams2);
            layCBarTrans.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, Math.round(iCHeightA));
            layCBar.setLayoutParams(LLParams2);
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        //animation for show textview and ---two seprate translate animation for layout
        final Animation Anim_Fade2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        txtSBar1.setVisibility(View.VISIBLE);
        txtSBar1.startAnimation(Anim_Fade2);

        txtCBar1.setVisibility(View.VISIBLE);
        txtCBar1.startAnimation(Anim_Fade2);

        final Animation Anim_Fade3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        final Animation Anim_Fade4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        // The bar starts shifted down by its own pixel height and moves back to rest over 1500 ms,
        // so it seems to grow up from the baseline; setFillAfter keeps it at the end position.
        Animation anim3 = new TranslateAnimation(0, 0, iSHeightA, 0);
        anim3.setDuration(1500);
        anim3.setFillAfter(true);
        anim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                laySBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The actual-value label is started only once the bar has finished rising.
                txtSBar2.startAnimation(Anim_Fade3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Anim_Fade3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The label is made visible as its slide begins, so it is not seen before its bar
                // has risen.
                txtSBar2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The collection actual bar repeats the sales pattern with its own height and label.
        Animation anim4 = new TranslateAnimation(0, 0, iCHeightA, 0);
        anim4.setDuration(1500);
        anim4.setFillAfter(true);
        anim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layCBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtCBar2.startAnimation(Anim_Fade4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Anim_Fade4.setAnimationListener(new Animation.AnimationListener() {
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

        // Both actual bars start together; each label then follows its own bar.
        laySBar.startAnimation(anim3);
        layCBar.startAnimation(anim4);


        //set yearly chart
        maxHeight=180;
        width=Math.round(ConvertDPPX.convertDpToPixel(40,getApplicationContext()));
        margin=Math.round(ConvertDPPX.convertDpToPixel(10,getApplicationContext()));

        // With a yearly target of 1000 and an actual of 600, the actual bar is 180*600/1000 =
        // 108dp; anything past about 103% of target stops at the 185dp cap.
        float yearlyHeightA=(maxHeight*fY_ACT)/(fY_TGT);

        float maxA=185;
        if(yearlyHeightA>maxA){
            yearlyHeightA=maxA;
        }

        // The target bar's pixel height is also the distance anim1 moves it.
        int iHeight=Math.round(ConvertDPPX.convertDpToPixel(maxHeight,getApplicationContext()));
        int iHeightA=Math.round(ConvertDPPX.convertDpToPixel(yearlyHeightA,getApplicationContext()));
        try {
            LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, iHeight);
            // The target bar takes the margin on its right and the actual bar takes it on its
            // left, so the gap between them is twice the margin.
            LLParams2.setMargins(0, 0, margin, 0);
            layT.setLayoutParams(LLParams2);
            txtT.setText(""+df.format(fY_TGT));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, iHeightA);
            LLParams2.setMargins(margin, 0, 0, 0);
            layA.setLayoutParams(LLParams2);
            txtA.setText(""+df.format(fY_ACT));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Each yearly bar rises from its own height, like the monthly bars, and is shown when its
        // rise begins.
        Animation anim1 = new TranslateAnimation(0, 0, iHeight, 0);
        anim1.setDuration(1500);
        anim1.setFillAfter(true);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layT.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation anim2 = new TranslateAnimation(0, 0, iHeightA, 0);
        anim2.setDuration(1500);
        anim2.setFillAfter(true);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layA.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        layT.startAnimation(anim1);
        layA.startAnimation(anim2);
    }

    /**
     * Loads the report for the party in TempData.mapParty. onPreExecute shows a blocking dialog
     * and resets DataArray, doInBackground calls the service and fills DataArray and the quarter
     * sums, and onPostExecute, on the main thread, shows the results and draws the charts.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        /**
         * Quarter totals of the first reply row only; they stay 0 when the reply has no rows or a
         * quarter's block fails.
         */
        double dQ1=0,dQ2=0,dQ3=0,dQ4=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute (or onCancelled) closes it.
            pd = new ProgressDialog(PartyWise_Report.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // A fresh list is made on the main thread before the background work begins, so rows
            // from an earlier load do not carry over.
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request parameters are a one-element list, and its text form from toString is
            // what gets sent with the procedure name.
            List<String> M = new ArrayList<>();
            M.add(OB.SetData("ClientID", TempData.mapParty.get(Key_ClientId)));
            Log.e("DataReport Para", "-" + M.toString());
            // Prefixing "" turns a null reply into the text "null", which is not a JSON object, so
            // parsing falls into the JSONException catch and DataArray stays empty.
            String DataResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetMyPartyWiseReport");
            Log.e("DataReport", "-" + DataResult);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(DataResult);
                // Only an object with an ECOUNT array yields rows; any other object leaves
                // DataArray empty without an error.
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        // getString throws JSONException when a field is missing, which ends the
                        // whole loop: rows added before the bad element remain, and later ones are
                        // lost.
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_ClientId,jsonobjData.getString(Key_ClientId));
                        map.put(Key_CompanyName,jsonobjData.getString(Key_CompanyName));
                        map.put(Key_Year,jsonobjData.getString(Key_Year));
                        map.put(Key_APR,jsonobjData.getString(Key_APR));
                        map.put(Key_MAY,jsonobjData.getString(Key_MAY));
                        map.put(Key_JUNE,jsonobjData.getString(Key_JUNE));
                        map.put(Key_JULY,jsonobjData.getString(Key_JULY));
                        map.put(Key_AUG,jsonobjData.getString(Key_AUG));
                        map.put(Key_SEP,jsonobjData.getString(Key_SEP));
                        map.put(Key_OCT,jsonobjData.getString(Key_OCT));
                        map.put(Key_NOV,jsonobjData.getString(Key_NOV));
                        map.put(Key_DEC,jsonobjData.getString(Key_DEC));
                        map.put(Key_JAN,jsonobjData.getString(Key_JAN));
                        map.put(Key_FEB,jsonobjData.getString(Key_FEB));
                        map.put(Key_MAR,jsonobjData.getString(Key_MAR));
                        map.put(Key_TOTAL, jsonobjData.getString(Key_TOTAL));

                        // Quarter sums come from the first row alone, in April-to-March order: Q1
                        // is April to June, Q2 July to September, Q3 October to December and Q4
                        // January to March.
                        if(i==0){
                            try{
                                double dR1=0,dR2=0,dR3=0;
                                // A month that fails to parse counts as 0 while the other two
                                // still add up, so APR "10", MAY "20" and JUNE "x" give dQ1 = 30.
                                // The outer catch keeps any other exception inside this block,
                                // leaving that quarter at 0.
                                try {
                                    dR1=Double.parseDouble(map.get(Key_APR));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR2=Double.parseDouble(map.get(Key_MAY));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR3=Double.parseDouble(map.get(Key_JUNE));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                dQ1=dR1+dR2+dR3;
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                double dR1=0,dR2=0,dR3=0;
                                try {
                                    dR1=Double.parseDouble(map.get(Key_JULY));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR2=Double.parseDouble(map.get(Key_AUG));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR3=Double.parseDouble(map.get(Key_SEP));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                dQ2=dR1+dR2+dR3;
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                double dR1=0,dR2=0,dR3=0;
                                try {
                                    dR1=Double.parseDouble(map.get(Key_OCT));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR2=Double.parseDouble(map.get(Key_NOV));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR3=Double.parseDouble(map.get(Key_DEC));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                dQ3=dR1+dR2+dR3;
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                double dR1=0,dR2=0,dR3=0;
                                try {
                                    dR1=Double.parseDouble(map.get(Key_JAN));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR2=Double.parseDouble(map.get(Key_FEB));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    dR3=Double.parseDouble(map.get(Key_MAR));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                dQ4=dR1+dR2+dR3;
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The row is added whether or not it was the first, so the list includes
                        // the row that supplied the quarter sums.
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
            if(pd!=null && pd.isShowing()){pd.dismiss();}
        }

        @Override
        protected void onPostExecute(Void args) {
            // The dialog is dismissed first, so it closes even if the drawing below throws.
            if(pd.isShowing()){pd.dismiss();}

            // The adapter receives the list filled in doInBackground; an empty list shows no rows.
            Yearly_View_List_Adapter adapter = new Yearly_View_List_Adapter(PartyWise_Report.this, DataArray);
            // Binds the Adapter to the ListView
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

            // The header figures come from TempData.mapParty, not from the reply, and each one
            // defaults to 0 if it fails to parse.
            double dY_TGT=0,dY_ACT=0;
            double dSALES_M_TGT=0,dSALES_M_ACT=0;
            double dCOLLECTION_M_TGT=0,dCOLLECTION_M_ACT=0;


            try {
                dY_TGT=Double.parseDouble(TempData.mapParty.get("Y_TGT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dY_ACT=Double.parseDouble(TempData.mapParty.get("Y_ACT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dSALES_M_TGT=Double.parseDouble(TempData.mapParty.get("SALES_M_TGT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dSALES_M_ACT=Double.parseDouble(TempData.mapParty.get("SALES_M_ACT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dCOLLECTION_M_TGT=Double.parseDouble(TempData.mapParty.get("COLLECTION_M_TGT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dCOLLECTION_M_ACT=Double.parseDouble(TempData.mapParty.get("COLLECTION_M_ACT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            txtName.setText("PARTY : "+TempData.mapParty.get("CompanyName"));
            // "##.##" prints up to two decimals without padding, so 3 shows as "3" and 12.5 as
            // "12.5".
            DecimalFormat df=new DecimalFormat("##.##");
            txtY_TGT.setText(""+df.format(dY_TGT)); txtY_ACT.setText(""+df.format(dY_ACT));
            txtM_TGT.setText(""+df.format(dSALES_M_TGT)); txtM_ACT.setText(""+df.format(dSALES_M_ACT));
            txtCM_TGT.setText(""+df.format(dCOLLECTION_M_TGT));txtCM_ACT.setText(""+df.format(dCOLLECTION_M_ACT));

            // Quarter labels are written only when at least one row arrived; otherwise they keep
            // whatever the layout set.
            if(DataArray.size()>=1){
                txtQ1.setText(""+df.format(dQ1));
                txtQ2.setText(""+df.format(dQ2));
                txtQ3.setText(""+df.format(dQ3));
                txtQ4.setText(""+df.format(dQ4));
            }
            // The charts are drawn last, after the header text, and only on a completed load; a
            // cancelled task never reaches here.
            setChart();
        }
    }
}
