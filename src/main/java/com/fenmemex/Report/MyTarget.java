/*
 * Loads one user's sales and collection targets and actual figures from a remote service, then
 * shows them as text values and animated bar charts. onCreate binds and hides the chart views, and
 * callData starts a DataAsync task. That task shows a blocking dialog and clears DataArray on the
 * UI thread, then fills DataArray from the reply's ECOUNT rows on a worker thread. Back on the UI
 * thread, onPostExecute reads only the first row, writes the figures, sizes the bars against a
 * shared scale and slides them in. DataArray and the view fields are the state shared between the
 * activity and the task.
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
import com.fenmemex.utils.ConvertDPPX;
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

public class MyTarget extends AppCompatActivity {
    ImageView imgLeft, imgRight;
    TextView txtTitle;

    /**
     * Rows parsed from the service reply, one map per ECOUNT element, keyed by the Key_ constants.
     * It is replaced in onPreExecute, filled on the worker thread and read in onPostExecute, and
     * only its first row is ever displayed.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();

    /**
     * Each key is both a field name in the reply's JSON rows and the map key its value is stored
     * under, so a renamed reply field has to be changed here.
     */
    public static final String Key_YLYTGT = "YLYTGT";
    public static final String Key_ACTUALCOLLECTION = "ACTUALCOLLECTION";
    public static final String Key_ACTUALSALES = "ACTUALSALES";
    public static final String Key_COLLECTIONTARGET = "COLLECTIONTARGET";
    public static final String Key_NETSALESYTD = "NETSALESYTD";
    public static final String Key_SALESTARGET = "SALESTARGET";

    TextView txtYLYTGT, txtNETSALESYTD, txtSTARGET, txtSACTUAL, txtCTARGET, txtCACTUAL;

    /**
     * Yearly target and year-to-date actual columns with their value labels; they stay hidden
     * until their slide-up animations start.
     */
    LinearLayout layT, layA;
    TextView txtT, txtA;

    /**
     * Scale labels at one to five fifths of the larger of the two targets.
     */
    TextView txtStep1, txtStep2, txtStep3, txtStep4, txtStep5;
    TextView txtPerSales, txtPerCollection;
    /**
     * laySBarTrans and layCBarTrans are sized to the sales and collection targets, and laySBar and
     * layCBar to the actual figures.
     */
    LinearLayout laySBar, layCBar;
    LinearLayout layCBarTrans, laySBarTrans;

    /**
     * The ...1 labels show targets and appear at once. The ...2 labels show actuals and appear
     * only after their bar has finished sliding in.
     */
    TextView txtSBar1, txtSBar2;
    TextView txtCBar1, txtCBar2;

    /**
     * The current load. callData and onDestroy cancel it before it is replaced or the screen is
     * destroyed.
     */
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_target);
        //Status Bar
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("My Target");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtYLYTGT = (TextView) findViewById(R.id.txtYLYTGT);
        txtNETSALESYTD = (TextView) findViewById(R.id.txtNETSALESYTD);
        txtSTARGET = (TextView) findViewById(R.id.txtSTARGET);
        txtSACTUAL = (TextView) findViewById(R.id.txtSACTUAL);
        txtCTARGET = (TextView) findViewById(R.id.txtCTARGET);
        txtCACTUAL = (TextView) findViewById(R.id.txtCACTUAL);


        layT = (LinearLayout) findViewById(R.id.layT);
        layA = (LinearLayout) findViewById(R.id.layA);
        txtT = (TextView) findViewById(R.id.txtT);
        txtA = (TextView) findViewById(R.id.txtA);
        // Hidden so no chart shows before data arrives; each becomes visible in its animation's
        // start callback.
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
        laySBar.setVisibility(View.GONE);
        layCBar.setVisibility(View.GONE);

        txtSBar1 = (TextView) findViewById(R.id.txtSBar1);
        txtSBar2 = (TextView) findViewById(R.id.txtSBar2);
        txtCBar1 = (TextView) findViewById(R.id.txtCBar1);
        txtCBar2 = (TextView) findViewById(R.id.txtCBar2);
        txtSBar1.setVisibility(View.GONE);
        txtSBar2.setVisibility(View.GONE);
        txtCBar1.setVisibility(View.GONE);
        txtCBar2.setVisibility(View.GONE);

        // A task must exist before callData runs, because callData tests it with isCancelled; this
        // first task is cancelled without ever being started.
        dataAsync = new DataAsync();
        callData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled, so it ends in onCancelled, which closes its dialog,
        // rather than in onPostExecute writing into a destroyed screen.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    /**
     * An older task cancelled before it finishes gets onCancelled instead of onPostExecute, so
     * only the newest load draws the screen.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A fresh instance is needed each time because an AsyncTask can be executed only once.
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * and they pass the report through the outer DataArray field.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(MyTarget.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user. It closes in onPostExecute or onCancelled.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Cleared before each load so rows from an earlier run are never mixed with the new
            // reply.
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request holds one entry, the user ID from MySession, and is sent as the list's
            // toString text.
            List<String> requestData = new ArrayList<>();
            String FXName = "storeA_GetMyTargetReport";
            requestData.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // Prefixing an empty string turns a null reply into the text "null", which the
            // JSONObject constructor rejects, so that case ends in the JSONException catch with
            // DataArray empty.
            String DataResult = "" + GetDataFromSVC.GetData("ED", requestData.toString(), FXName);
            Log.e("DataReport", "-" + DataResult);
            try {
                JSONObject jsonObject = new JSONObject(DataResult);
                // Only a reply holding an ECOUNT array yields rows; any other object leaves
                // DataArray empty, and the screen then shows zeros.
                if (jsonObject != null && jsonObject.has("ECOUNT")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonarray.length(); i++) {

                        // getString throws if any of the six fields is missing, which ends the
                        // loop at that row; rows added before it are kept.
                        JSONObject jsonobjData = jsonarray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_YLYTGT, jsonobjData.getString(Key_YLYTGT));
                        map.put(Key_ACTUALCOLLECTION, jsonobjData.getString(Key_ACTUALCOLLECTION));
                        map.put(Key_ACTUALSALES, jsonobjData.getString(Key_ACTUALSALES));
                        map.put(Key_COLLECTIONTARGET, jsonobjData.getString(Key_COLLECTIONTARGET));
                        map.put(Key_NETSALESYTD, jsonobjData.getString(Key_NETSALESYTD));
                        map.put(Key_SALESTARGET, jsonobjData.getString(Key_SALESTARGET));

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
            // pd is set here because onPreExecute always runs before onPostExecute.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            float iYLYTGT = 0;
            float iNETSALESYTD = 0;
            float iSALESTARGET = 0;
            float iACTUALSALES = 0;
            float iCOLLECTIONTARGET = 0;
            float iACTUALCOLLECTION = 0;

            // No rows returned: keep the zero defaults
            if (!DataArray.isEmpty()) {
                // Only the first row is used, and its fields are parsed in this order. A value
                // that is not a number stops parsing there, so that field and every later one keep
                // 0: a bad SALESTARGET leaves both sales figures and both collection figures at 0.
                try {
                    iYLYTGT = Float.parseFloat(DataArray.get(0).get(Key_YLYTGT));
                    iNETSALESYTD = Float.parseFloat(DataArray.get(0).get(Key_NETSALESYTD));
                    iSALESTARGET = Float.parseFloat(DataArray.get(0).get(Key_SALESTARGET));
                    iACTUALSALES = Float.parseFloat(DataArray.get(0).get(Key_ACTUALSALES));
                    iCOLLECTIONTARGET = Float.parseFloat(DataArray.get(0).get(Key_COLLECTIONTARGET));
                    iACTUALCOLLECTION = Float.parseFloat(DataArray.get(0).get(Key_ACTUALCOLLECTION));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Up to two decimals with trailing zeros dropped: 12.50 shows as 12.5, and 12.0 as 12.
            DecimalFormat df = new DecimalFormat("#.##");
            txtYLYTGT.setText("" + df.format(iYLYTGT) + "  LACS");
            txtNETSALESYTD.setText("" + df.format(iNETSALESYTD) + "  LACS");
            txtSTARGET.setText("" + df.format(iSALESTARGET) + "  LACS");
            txtSACTUAL.setText("" + df.format(iACTUALSALES) + "  LACS");
            txtCTARGET.setText("" + df.format(iCOLLECTIONTARGET) + "  LACS");
            txtCACTUAL.setText("" + df.format(iACTUALCOLLECTION) + "  LACS");

            float totalize;
            // The larger target sets one scale for both bar pairs and for the step labels, so the
            // two charts stay comparable. Sales 50 and collection 40 give a scale of 50; equal
            // targets give that shared value.
            if (iSALESTARGET > iCOLLECTIONTARGET) {
                totalize = iSALESTARGET;
            } else if (iCOLLECTIONTARGET > iSALESTARGET) {
                totalize = iCOLLECTIONTARGET;
            } else {
                totalize = iSALESTARGET;
            }

            // Each percentage compares an actual figure with its own target. For example, actual
            // sales of 45 against a sales target of 50 gives 90. A zero target gives 0.
            float salesPer = iSALESTARGET == 0 ? 0 : (iACTUALSALES * 100) / iSALESTARGET;
            float collectionPer = iCOLLECTIONTARGET == 0 ? 0 : (iACTUALCOLLECTION * 100) / iCOLLECTIONTARGET;
            // Five equal steps up to the scale: a scale of 50 gives steps 10, 20, 30, 40 and 50.
            float totalSlabSize = totalize / 5;

            float slab1 = totalSlabSize * 1;
            float slab2 = totalSlabSize * 2;
            float slab3 = totalSlabSize * 3;
            float slab4 = totalSlabSize * 4;
            float slab5 = totalSlabSize * 5;

            txtStep1.setText(df.format(slab1));
            txtStep2.setText(df.format(slab2));
            txtStep3.setText(df.format(slab3));
            txtStep4.setText(df.format(slab4));
            txtStep5.setText(df.format(slab5));
            txtPerSales.setText(df.format(salesPer) + "%");
            txtPerCollection.setText(df.format(collectionPer) + "%");

            txtSBar1.setText(df.format(iSALESTARGET));
            txtSBar2.setText(df.format(iACTUALSALES));
            txtCBar1.setText(df.format(iCOLLECTIONTARGET));
            txtCBar2.setText(df.format(iACTUALCOLLECTION));

            // Bar width of 60 dp, converted to pixels for the layout parameters.
            int width2 = Math.round(ConvertDPPX.convertDpToPixel(60, getApplicationContext()));
            int margin2 = Math.round(ConvertDPPX.convertDpToPixel(10, getApplicationContext()));

            float sHeight;
            float sHeightA;
            float cHeight;
            float cHeightA;
            // Bar heights are worked out in dp, with 150 dp for the full scale, and only then
            // converted to pixels.
            int fullHeight = 150;

            // The larger target fills 150 dp and the smaller is in proportion: targets 50 and 40
            // give 150 and 120 dp. If both targets are 0 the scale is 0, and 0/0 gives NaN, which
            // fails the > 155 test and is not clamped.
            sHeight = (iSALESTARGET / totalize) * fullHeight;
            if (sHeight > 155) {
                sHeight = 155;
            }
            int sHeight1 = Math.round(ConvertDPPX.convertDpToPixel(sHeight, getApplicationContext()));

            // Actual bars are sized against the shared scale too, so they read off the same axis.
            // Reaching the larger target gives 150 dp. Exceeding it by more than about 3% is held
            // at 155 dp: 60 / 50 * 150 = 180, shown as 155.
            sHeightA = (iACTUALSALES / totalize) * fullHeight;
            // With a zero scale, a positive actual divides to infinity and is held at 155 dp.
            if (sHeightA > 155) {
                sHeightA = 155;
            }
            int sHeightA1 = Math.round(ConvertDPPX.convertDpToPixel(sHeightA, getApplicationContext()));

            cHeight = (iCOLLECTIONTARGET / totalize) * fullHeight;
            if (cHeight > 155) {
                cHeight = 155;
            }
            int cHeight1 = Math.round(ConvertDPPX.convertDpToPixel(cHeight, getApplicationContext()));

            cHeightA = (iACTUALCOLLECTION / totalize) * fullHeight;
            if (cHeightA > 155) {
                cHeightA = 155;
            }
            int cHeightA1 = Math.round(ConvertDPPX.convertDpToPixel(cHeightA, getApplicationContext()));

            try {
                // Gravity puts this container's children at the bottom centre of the target-height
                // column.
                LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width2, Math.round(sHeight1));
                laySBarTrans.setLayoutParams(LLParams2);
                laySBarTrans.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The actual bar gets its own height here; it stays hidden until anim3 starts.
                LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width2, Math.round(sHeightA1));
                laySBar.setLayoutParams(LLParams2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width2, Math.round(cHeight1));
                layCBarTrans.setLayoutParams(LLParams2);
                layCBarTrans.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width2, Math.round(cHeightA1));
                layCBar.setLayoutParams(LLParams2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // One loaded animation is started on both target labels, which become visible straight
            // away, while the actual labels wait for their bars.
            Animation Anim_Fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            txtSBar1.setVisibility(View.VISIBLE);
            txtSBar1.startAnimation(Anim_Fade);
            txtCBar1.setVisibility(View.VISIBLE);
            txtCBar1.startAnimation(Anim_Fade);

            //Sales
            Animation Anim_Fade1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            Animation Anim_Fade2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

            // The bar starts shifted down by its own pixel height and slides up to its laid-out
            // place over 1500 ms, and fill-after keeps it there. Its start callback reveals the
            // bar, and its end callback starts the fade for the actual sales label.
            Animation anim3 = new TranslateAnimation(0, 0, sHeightA1, 0);
            anim3.setDuration(1500);
            anim3.setFillAfter(true);
            anim3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    laySBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtSBar2.startAnimation(Anim_Fade1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The actual sales label becomes visible only when its fade starts, so it never shows
            // before its bar has finished.
            Anim_Fade1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    txtSBar2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            //Coll
            Animation anim4 = new TranslateAnimation(0, 0, cHeightA1, 0);
            anim4.setDuration(1500);
            anim4.setFillAfter(true);
            anim4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layCBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtCBar2.startAnimation(Anim_Fade2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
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

            // Both actual bars start together, and each label follows as its own bar finishes.
            laySBar.startAnimation(anim3);
            layCBar.startAnimation(anim4);

            // The yearly columns are 40 dp wide; layT has a right margin and layA a left margin of
            // 10 dp, leaving 20 dp between them.
            int width = Math.round(ConvertDPPX.convertDpToPixel(40, getApplicationContext()));
            int margin = Math.round(ConvertDPPX.convertDpToPixel(10, getApplicationContext()));

            float iT;
            float yearlyHeightA;
            int heightT;
            int heightA;

            // The yearly target column is always 180 dp, and the year-to-date actual is scaled
            // against it and held at 185 dp: 30 of a 40 target gives 135 dp, while 50 gives 225,
            // shown as 185. With a zero yearly target, a zero actual gives NaN, which is not
            // clamped, and a positive actual gives infinity, held at 185.
            iT = 180;
            yearlyHeightA = (iNETSALESYTD / iYLYTGT) * iT;
            if (yearlyHeightA > 185) {
                yearlyHeightA = 185;
            }
            heightT = Math.round(ConvertDPPX.convertDpToPixel(iT, getApplicationContext()));
            heightA = Math.round(ConvertDPPX.convertDpToPixel(yearlyHeightA, getApplicationContext()));

            try {
                LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, heightT);
                LLParams2.setMargins(0, 0, margin, 0);
                layT.setLayoutParams(LLParams2);
                txtT.setText("" + df.format(iYLYTGT));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(width, heightA);
                LLParams2.setMargins(margin, 0, 0, 0);
                layA.setLayoutParams(LLParams2);
                txtA.setText("" + df.format(iNETSALESYTD));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both yearly columns slide up from their own height like the bar charts and are
            // revealed as they start; no label is chained to these animations, since txtT and txtA
            // were set directly above.
            Animation anim1 = new TranslateAnimation(0, 0, heightT, 0);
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

            Animation anim2 = new TranslateAnimation(0, 0, heightA, 0);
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
    }
}
