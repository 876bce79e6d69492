/*
 * Shows one district's report. It loads the district's rows from a remote service into a list,
 * prints quarter totals taken from the first row, and draws animated target-versus-actual bar
 * charts for monthly sales, monthly collection and yearly sales. onCreate binds the views, hides
 * the bars and calls callData, which starts a DataAsync task. That task fetches and parses the
 * rows off the main thread, and its onPostExecute fills the list and header text and then calls
 * setChart. The district id, name and the six target and actual figures come from the shared
 * TempData.mapDistrict map, not from the response, so that map must be filled before this screen
 * opens.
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

public class DistrictWise_Report extends AppCompatActivity {


	/**
	 * Report rows, one map per ECOUNT entry, keyed by the Key_ constants. onPreExecute replaces
	 * this list, doInBackground fills it and onPostExecute hands it to the list adapter, so it is
	 * complete only after a load has finished.
	 */
	ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
	ImageView imgLeft,imgRight;
	TextView txtTitle;
	/**
	 * The current load, kept in a field so callData and onDestroy can cancel it; it is never null
	 * after the assignment in onCreate.
	 */
	DataAsync dataAsync;

	/*
	ECOUNT
		DistrictId
		DistrictName
		Year
		APR
		MAY
		JUNE
		JULY
		AUG
		SEP
		OCT
		NOV
		DEC
		JAN
		FEB
		MAR
		TOTAL
	 */

	TextView txtName ;
	/**
	 * Header values for the yearly sales target and actual, then the month's sales and collection
	 * target and actual, in the order onPostExecute fills them.
	 */
	TextView txtY_TGT ;
	TextView txtY_ACT ;
	TextView txtM_TGT ;
	TextView txtM_ACT ;
	TextView txtCM_TGT ;
	TextView txtCM_ACT ;
	ExpandableHeightListView listView;

	/**
	 * Quarter totals from the first report row; they keep their layout text when no row arrives.
	 */
	TextView txtQ1,txtQ2,txtQ3,txtQ4;

	//Yearly chart
	LinearLayout layT, layA;
	TextView txtT, txtA;
	//Steps

	TextView txtStep1,txtStep2,txtStep3,txtStep4,txtStep5;

	/**
	 * Monthly actual as a percentage of target, for sales and for collection.
	 */
	TextView txtPerSales, txtPerCollection;


	/**
	 * Monthly bars: the Trans layouts are sized to the targets and the plain ones to the actuals,
	 * and only the plain ones start hidden and slide in.
	 */
	LinearLayout 	laySBarTrans,laySBar,layCBarTrans,layCBar;
	/**
	 * Value labels on the monthly bars: Bar1 shows the target and Bar2 the actual; all four start
	 * hidden until setChart shows them.
	 */
	TextView txtSBar1, txtSBar2, txtCBar1, txtCBar2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.district_wise_report);
		SetStatusBar.set(this,R.color.colorPrimaryDark);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		txtTitle.setText("District Wise");
		// The left image closes this screen.
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created unstarted so the field is never null when callData and onDestroy check it;
		// callData cancels it and starts a fresh one.
		dataAsync = new DataAsync();

		txtName = (TextView)findViewById(R.id.txtName);
		txtY_TGT = (TextView)findViewById(R.id.txtY_TGT);
		txtY_ACT = (TextView)findViewById(R.id.txtY_ACT);
		txtM_TGT = (TextView)findViewById(R.id.txtM_TGT);
		txtM_ACT = (TextView)findViewById(R.id.txtM_ACT);
		txtCM_TGT = (TextView)findViewById(R.id.txtCM_TGT);
		txtCM_ACT = (TextView)findViewById(R.id.txtCM_ACT);
		listView = (ExpandableHeightListView)findViewById(R.id.listView);
		listView.setExpanded(true);
		txtQ1 = (TextView)findViewById(R.id.txtQ1);
		txtQ2 = (TextView)findViewById(R.id.txtQ2);
		txtQ3 = (TextView)findViewById(R.id.txtQ3);
		txtQ4 = (TextView)findViewById(R.id.txtQ4);
		//Yearly Chart
		layT = (LinearLayout) findViewById(R.id.layT);
		layA = (LinearLayout) findViewById(R.id.layA);
		txtT = (TextView) findViewById(R.id.txtT);
		txtA = (TextView) findViewById(R.id.txtA);
		// These bars stay hidden until their slide-in animations in setChart make them visible.
		layT.setVisibility(View.GONE);
		layA.setVisibility(View.GONE);
		//Sales Chart

		txtStep1 = (TextView)findViewById(R.id.txtStep1);
		txtStep2 = (TextView)findViewById(R.id.txtStep2);
		txtStep3 = (TextView)findViewById(R.id.txtStep3);
		txtStep4 = (TextView)findViewById(R.id.txtStep4);
		txtStep5 = (TextView)findViewById(R.id.txtStep5);

		txtPerSales = (TextView)findViewById(R.id.txtPerSales);
		txtPerCollection = (TextView)findViewById(R.id.txtPerCollection);

		laySBarTrans = (LinearLayout) findViewById(R.id.laySBarTrans);
		laySBar = (LinearLayout) findViewById(R.id.laySBar);
		layCBarTrans = (LinearLayout) findViewById(R.id.layCBarTrans);
		layCBar = (LinearLayout) findViewById(R.id.layCBar);

		laySBar.setVisibility(View.GONE);
		layCBar.setVisibility(View.GONE);

		//Bars
		txtSBar1 = (TextView)findViewById(R.id.txtSBar1);
		txtSBar2 = (TextView)findViewById(R.id.txtSBar2);
		txtCBar1 = (TextView)findViewById(R.id.txtCBar1);
		txtCBar2 = (TextView)findViewById(R.id.txtCBar2);
		txtSBar1.setVisibility(View.GONE);
		txtSBar2.setVisibility(View.GONE);
		txtCBar1.setVisibility(View.GONE);
		txtCBar2.setVisibility(View.GONE);

		// The load starts only after every view is bound, since onPostExecute and setChart write
		// to all of them.
		callData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption stops a running load so its onPostExecute never writes to
		// the closing screen, and onCancelled then closes the dialog. Cancelling a task that has
		// already finished has no effect.
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
	}

	/**
	 * Starts a fresh load after cancelling the previous task, because an AsyncTask instance can
	 * run only once and two loads at once would both write DataArray.
	 */
	public void callData() {
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		dataAsync = new DataAsync();
		MyAsync.callAsync(dataAsync);
	}

	/**
	 * These strings are both the JSON field names read from each ECOUNT entry and the keys of each
	 * row map, so any code reading the rows, such as the list adapter, looks them up by these same
	 * strings.
	 */
	public static final String Key_DistrictId = "DistrictId";
	public static final String Key_DistrictName = "DistrictName";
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
	 * One load: shows a blocking progress dialog, fetches and parses the rows off the main thread,
	 * then fills the screen on it. dQ1 to dQ4 carry the first row's quarter sums from the
	 * background step to the UI step, and stay 0 when no row is parsed.
	 */
	private class DataAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		double dQ1 = 0, dQ2 = 0, dQ3 = 0, dQ4 = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The user cannot dismiss this dialog, so it stays until onPostExecute or onCancelled
			// closes it.
			pd = new ProgressDialog(DistrictWise_Report.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// A new list for each load drops the rows of any earlier load before this one fills
			// it.
			DataArray = new ArrayList<>();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Each parameter is encoded by OB.SetData, and the whole list is sent in its toString
			// form, with square brackets and comma separators.
			List<String> M = new ArrayList<String>();
			M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
			M.add(OB.SetData("DistrictId", TempData.mapDistrict.get("DistrictId")));

			Log.e("DataReport Para", "-" + M.toString());
			// The empty-string prefix turns a null reply into the text null, which the JSONObject
			// constructor rejects with a JSONException caught below, so the list stays empty.
			String DataResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetSingleDistrictReport");
			Log.e("SP", "-storeA_GetSingleDistrictReport");
			Log.e("DataReport", "-" + DataResult);
			try {
				JSONObject jsonObject = new JSONObject(DataResult);
				// Without an ECOUNT array no rows are added, and the header still shows the values
				// from TempData.
				if (jsonObject != null && jsonObject.has("ECOUNT")) {
					JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobjData = jsonarray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();

						// getString throws JSONException when a field is missing, which ends the
						// whole loop: rows before the faulty entry stay in DataArray and the later
						// ones are dropped.
						map.put(Key_DistrictId, jsonobjData.getString(Key_DistrictId));
						map.put(Key_DistrictName, jsonobjData.getString(Key_DistrictName));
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

						// Quarter totals come from the first row only; later rows are listed but
						// not summed. Each month parses on its own, so a non-numeric month counts
						// as 0 while the other two still add up: APR 10, MAY x and JUNE 5.5 give
						// dQ1 15.5.
						if (i == 0) {
							try {
								double d1 = 0, d2 = 0, d3 = 0;
								try {
									d1 = Double.parseDouble(map.get(Key_APR));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d2 = Double.parseDouble(map.get(Key_MAY));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d3 = Double.parseDouble(map.get(Key_JUNE));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								// The first quarter is April to June, and the others follow in
								// order, so the fourth is January to March.
								dQ1 = d1 + d2 + d3;
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								double d1 = 0, d2 = 0, d3 = 0;
								try {
									d1 = Double.parseDouble(map.get(Key_JULY));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d2 = Double.parseDouble(map.get(Key_AUG));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d3 = Double.parseDouble(map.get(Key_SEP));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								dQ2 = d1 + d2 + d3;
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								double d1 = 0, d2 = 0, d3 = 0;
								try {
									d1 = Double.parseDouble(map.get(Key_OCT));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d2 = Double.parseDouble(map.get(Key_NOV));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d3 = Double.parseDouble(map.get(Key_DEC));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								dQ3 = d1 + d2 + d3;
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								double d1 = 0, d2 = 0, d3 = 0;
								try {
									d1 = Double.parseDouble(map.get(Key_JAN));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d2 = Double.parseDouble(map.get(Key_FEB));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								try {
									d3 = Double.parseDouble(map.get(Key_MAR));
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								dQ4 = d1 + d2 + d3;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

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
			// pd was created and shown in onPreExecute, so it is set here.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// The adapter is built only now, once the background step has finished filling
			// DataArray.
			Yearly_View_List_Adapter mAdapter = new Yearly_View_List_Adapter(DistrictWise_Report.this, DataArray);
			mAdapter.notifyDataSetChanged();
			listView.setAdapter(mAdapter);

			// The header figures are read from TempData.mapDistrict rather than from the response.
			// Each parses on its own, so one non-numeric value shows 0 while the rest still show.
			double dTGT = 0, dACT = 0, dSALES_M_TGT = 0, dSALES_M_ACT = 0, dCOLLECTION_M_TGT = 0, dCOLLECTION_M_ACT = 0;

			try {
				dTGT = Double.parseDouble(TempData.mapDistrict.get("SALES_Y_TGT"));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			try {
				dACT = Double.parseDouble(TempData.mapDistrict.get("SALES_Y_ACT"));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			try {
				dSALES_M_TGT = Double.parseDouble(TempData.mapDistrict.get("SALES_M_TGT"));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			try {
				dSALES_M_ACT = Double.parseDouble(TempData.mapDistrict.get("SALES_M_ACT"));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			try {
				dCOLLECTION_M_TGT = Double.parseDouble(TempData.mapDistrict.get("COLLECTION_M_TGT"));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			try {
				dCOLLECTION_M_ACT = Double.parseDouble(TempData.mapDistrict.get("COLLECTION_M_ACT"));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}

			txtName.setText("DISTRICT : " + TempData.mapDistrict.get("DistrictName"));
			// Shows at most two decimals and no grouping: 1234.567 becomes 1234.57 and 12.0
			// becomes 12.
			DecimalFormat decimalFormat = new DecimalFormat("##.##");
			txtY_TGT.setText("" + decimalFormat.format(dTGT));
			txtY_ACT.setText("" + decimalFormat.format(dACT));
			txtM_TGT.setText("" + decimalFormat.format(dSALES_M_TGT));
			txtM_ACT.setText("" + decimalFormat.format(dSALES_M_ACT));
			txtCM_TGT.setText("" + decimalFormat.format(dCOLLECTION_M_TGT));
			txtCM_ACT.setText("" + decimalFormat.format(dCOLLECTION_M_ACT));

			// dQ1 to dQ4 mean something only once a row has been parsed; otherwise the quarter
			// views keep their layout text.
			if (DataArray.size() >= 1) {
				txtQ1.setText("" + decimalFormat.format(dQ1));
				txtQ2.setText("" + decimalFormat.format(dQ2));
				txtQ3.setText("" + decimalFormat.format(dQ3));
				txtQ4.setText("" + decimalFormat.format(dQ4));
			}
			// setChart parses TempData again instead of reusing these values, and it runs last so
			// the bars are drawn after the header text is set.
			setChart();
		}

	}

	/**
	 * Draws the monthly sales and collection bars on one shared scale and the yearly target and
	 * actual bars, then animates them in. Heights are worked out in dp and turned into pixels with
	 * ConvertDPPX; the monthly full height is 150 dp and the yearly one 180 dp.
	 */
	public void setChart()
	{
		float iY_TGT = 0, iY_ACT = 0, iSALES_M_TGT = 0, iSALES_M_ACT = 0, iCOLLECTION_M_TGT = 0, iCOLLECTION_M_ACT = 0;
		// Each value parses on its own, as in the header, so a non-numeric value leaves only
		// itself at 0.
		try {
			iY_TGT = Float.parseFloat(TempData.mapDistrict.get("SALES_Y_TGT"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			iY_ACT = Float.parseFloat(TempData.mapDistrict.get("SALES_Y_ACT"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			iSALES_M_TGT = Float.parseFloat(TempData.mapDistrict.get("SALES_M_TGT"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			iSALES_M_ACT = Float.parseFloat(TempData.mapDistrict.get("SALES_M_ACT"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			iCOLLECTION_M_TGT = Float.parseFloat(TempData.mapDistrict.get("COLLECTION_M_TGT"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			iCOLLECTION_M_ACT = Float.parseFloat(TempData.mapDistrict.get("COLLECTION_M_ACT"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		DecimalFormat df = new DecimalFormat("#.##");

		// Totalize is the larger of the two monthly targets, or the sales target when they tie:
		// sales 800 and collection 1000 give 1000. It is the top of the shared monthly axis.
		float Totalize = iSALES_M_TGT > iCOLLECTION_M_TGT ? iSALES_M_TGT : iCOLLECTION_M_TGT > iSALES_M_TGT ? iCOLLECTION_M_TGT : iSALES_M_TGT;

		// A zero target shows 0% rather than the Infinity or NaN that float division gives.
		float SPer = iSALES_M_TGT == 0 ? 0 : iSALES_M_ACT * 100 / iSALES_M_TGT;
		float CPer = iCOLLECTION_M_TGT == 0 ? 0 : iCOLLECTION_M_ACT * 100 / iCOLLECTION_M_TGT;

		// The axis labels split Totalize into five equal steps, so 1000 gives 200, 400, 600, 800
		// and 1000.
		float step = Totalize / 5;
		float S1 = step * 1;
		float S2 = step * 2;
		float S3 = step * 3;
		float S4 = step * 4;
		float S5 = step * 5;


		txtStep1.setText(df.format(S1) + "");
		txtStep2.setText(df.format(S2) + "");
		txtStep3.setText(df.format(S3) + "");
		txtStep4.setText(df.format(S4) + "");
		txtStep5.setText(df.format(S5) + "");

		// A sales actual of 450 against a target of 600 shows 75%.
		txtPerSales.setText(df.format(SPer) + "%");
		txtPerCollection.setText(df.format(CPer) + "%");

		txtSBar1.setText(df.format(iSALES_M_TGT));
		txtSBar2.setText(df.format(iSALES_M_ACT));

		txtCBar1.setText(df.format(iCOLLECTION_M_TGT));
		txtCBar2.setText(df.format(iCOLLECTION_M_ACT));

		// Bar width in dp; the monthly bar heights are fractions of the 150 dp full height.
		int iWidth = 60;
		int iMargin = Math.round(ConvertDPPX.convertDpToPixel(10, getApplicationContext()));
		int iHeight = 150;

		//Sales Bars (heights capped at iHeight + 5 dp)
		int iSalesBaseHeightTARGET = Math.round(ConvertDPPX.convertDpToPixel(((iSALES_M_TGT/Totalize)*iHeight)>=(iHeight+5)?(iHeight+5):((iSALES_M_TGT/Totalize)*iHeight), getApplicationContext()));
		// The actual bar is scaled against Totalize too, so it reads off the same axis as the
		// target bars. With Totalize 1000 and an actual of 900 it is 135 dp; above 1033 it is
		// capped to 155 dp.
		int iSalesBaseHeightACT = Math.round(ConvertDPPX.convertDpToPixel(((iSALES_M_ACT/Totalize)*iHeight)>=(iHeight+5)?(iHeight+5):((iSALES_M_ACT/Totalize)*iHeight), getApplicationContext()));

		//Collection Bars

		int iCOLLECTIONHeightTARGET = Math.round(ConvertDPPX.convertDpToPixel(((iCOLLECTION_M_TGT/Totalize)*iHeight)>=(iHeight+5)?(iHeight+5):((iCOLLECTION_M_TGT/Totalize)*iHeight), getApplicationContext()));
		// Collection bars use the same Totalize and cap as the sales bars, so with a sales target
		// of 800 and a collection target of 1000 the collection target bar is the full 150 dp and
		// the sales target bar is 120 dp.
		int iCOLLECTIONHeightACT = Math.round(ConvertDPPX.convertDpToPixel(((iCOLLECTION_M_ACT/Totalize)*iHeight)>=(iHeight+5)?(iHeight+5):((iCOLLECTION_M_ACT/Totalize)*iHeight), getApplicationContext()));


		//Target View
		LinearLayout.LayoutParams LLParams;

		try {
			// Each Trans layout takes its target height and keeps its children at the bottom
			// centre.
			LLParams = new LinearLayout.LayoutParams(Math.round(ConvertDPPX.convertDpToPixel(iWidth, getApplicationContext())), Math.round(iSalesBaseHeightTARGET));
			laySBarTrans.setLayoutParams(LLParams);
			laySBarTrans.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//Actual View
		try {
			// The actual bar gets its height here while still hidden; its animation below makes it
			// visible.
			LLParams = new LinearLayout.LayoutParams(Math.round(ConvertDPPX.convertDpToPixel(iWidth, getApplicationContext())), Math.round(iSalesBaseHeightACT));
			laySBar.setLayoutParams(LLParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//Target View
		try {
			LLParams = new LinearLayout.LayoutParams(Math.round(ConvertDPPX.convertDpToPixel(iWidth, getApplicationContext())), Math.round(iCOLLECTIONHeightTARGET));
			layCBarTrans.setLayoutParams(LLParams);
			layCBarTrans.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//Actual View
		try {
			LLParams = new LinearLayout.LayoutParams(Math.round(ConvertDPPX.convertDpToPixel(iWidth, getApplicationContext())), Math.round(iCOLLECTIONHeightACT));
			layCBar.setLayoutParams(LLParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// One animation object serves both target labels, which start together and show at once
		// because the target bars themselves are not animated.
		Animation Anim_Fade3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

		txtSBar1.setVisibility(View.VISIBLE);
		txtSBar1.startAnimation(Anim_Fade3);
		txtCBar1.setVisibility(View.VISIBLE);
		txtCBar1.startAnimation(Anim_Fade3);

		// Separate instances, each with its own listener, let each actual label appear only after
		// its own bar has finished sliding.
		final Animation Anim_Fade1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		final Animation Anim_Fade2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

		// The actual bar starts shifted down by its own pixel height and slides up into place over
		// 1500 ms. fillAfter keeps it at the end position, and it becomes visible only when the
		// slide begins.
		TranslateAnimation anim1 = new TranslateAnimation(0, 0, iSalesBaseHeightACT, 0);
		anim1.setDuration(1500);
		anim1.setFillAfter(true);

		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				laySBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The actual value label follows only once the bar is in place.
				txtSBar2.startAnimation(Anim_Fade1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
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

		// Same slide and label chain as the sales bar, for the collection actual.
		TranslateAnimation anim2 = new TranslateAnimation(0, 0, iCOLLECTIONHeightACT, 0);
		anim2.setDuration(1500);
		anim2.setFillAfter(true);
		anim2.setAnimationListener(new Animation.AnimationListener() {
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

		// Both monthly actual bars slide together, and each label follows its own bar.
		laySBar.startAnimation(anim1);
		layCBar.startAnimation(anim2);

		//Yearly target and actual bars

		int iWidth1 = 40;
		// Yearly bars: 40 dp wide on a 180 dp full height, with a 10 dp margin on each bar.
		int iHeight1 = 180;
		int iMargin1 = 10;

		// The actual yearly bar is a share of the target's 180 dp, capped at 185 dp below. A
		// target of 500 and an actual of 400 give 144 dp, and an actual above about 514 reaches
		// the cap.
		float yearlyHeightA = (iY_ACT / iY_TGT) * iHeight1;

		// The target bar always has the full height, whatever its value.
		int T_HEIGHT = Math.round(ConvertDPPX.convertDpToPixel(iHeight1, getApplicationContext()));

		int A_HEIGHT = Math.round(ConvertDPPX.convertDpToPixel(yearlyHeightA > iHeight1 + 5 ? iHeight1 + 5 : yearlyHeightA, getApplicationContext()));

		try {
			LinearLayout.LayoutParams LLParams1 = new LinearLayout.LayoutParams(Math.round(ConvertDPPX.convertDpToPixel(iWidth1, getApplicationContext())), Math.round(T_HEIGHT));
			// The target's right margin and the actual's left margin together put 20 dp between
			// the two yearly bars.
			LLParams1.setMargins(0, 0, Math.round(ConvertDPPX.convertDpToPixel(iMargin1, getApplicationContext())), 0);
			layT.setLayoutParams(LLParams1);
			txtT.setText("" + df.format(iY_TGT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(Math.round(ConvertDPPX.convertDpToPixel(iWidth1, getApplicationContext())), Math.round(A_HEIGHT));
			LLParams2.setMargins(Math.round(ConvertDPPX.convertDpToPixel(iMargin1, getApplicationContext())), 0, 0, 0);
			layA.setLayoutParams(LLParams2);
			txtA.setText("" + df.format(iY_ACT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each yearly bar slides up from its own height below and becomes visible as the slide
		// starts, like the monthly actual bars.
		final TranslateAnimation anim4 = new TranslateAnimation(0, 0, T_HEIGHT, 0);
		anim4.setDuration(1500);
		anim4.setFillAfter(true);
		anim4.setAnimationListener(new Animation.AnimationListener() {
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

		final TranslateAnimation anim3 = new TranslateAnimation(0, 0, A_HEIGHT, 0);
		anim3.setDuration(1500);
		anim3.setFillAfter(true);
		anim3.setAnimationListener(new Animation.AnimationListener() {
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

		// Both yearly bars animate at the same time, alongside the monthly ones started above.
		layT.startAnimation(anim4);
		layA.startAnimation(anim3);
	}
}
