/*
 * Fetches one client's profile from a remote service in a background task and shows it on screen.
 * onCreate reads the client id from the launching intent, binds the views and calls callDetails.
 * callDetails starts a ClientDetailsAsync, whose doInBackground fills the activity's string fields
 * from the JSON reply. onPostExecute then copies those fields into the views and loads the
 * visiting-card and cheque images. The fields are shared state: they are written on the background
 * thread and read later on the UI thread, both by onPostExecute and by the image click handlers
 * that open a zoom dialog.
 */
package com.fenmemex.pumps;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.RoundedTransformation;
import com.fenmemex.utils.SetStatusBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientDetails extends AppCompatActivity {

    ImageView imgLeft,imgRight;
    TextView txtTitle;
    ClientDetailsAsync clientDetailsAsync;
    ConnectionDetector cn;
    TextView txtCompanyName,txtMobileNumber,txtAddress,txtCity,txtDistrict,txtState,txtBranchName,txtZoneName,txtPincode,txtMCL,txtMTL,txtParentDealerName;
    ImageView imgVisitingCard,imgCheque;
    LinearLayout layCheque;

    String mClientId = "";

    /**
     * JSON field names read from each element of the "ECOUNT" array in the service reply.
     */
    public static final String Key_CompanyName = "CompanyName";
    public static final String Key_MobileNo = "MobileNo";
    public static final String Key_Address = "Address";
    public static final String Key_City = "City";
    public static final String Key_DistrictId = "DistrictId";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_StateName = "StateName";
    public static final String Key_BranchId = "BranchId";
    public static final String Key_BranchName = "BranchName";
    public static final String Key_ZoneId = "ZoneId";
    public static final String Key_ZoneName = "ZoneName";
    public static final String Key_Pincode = "Pincode";
    public static final String Key_VisitingImagePath = "VisitingImagePath";
    public static final String Key_ChequeFilePath = "ChequeFilePath";
    public static final String Key_MCL = "MCL";
    public static final String Key_MTL = "MTL";
    public static final String Key_ParentDealerId = "ParentDealerId";
    public static final String Key_ParentDealerName = "ParentDealerName";

    /**
     * Every field starts as "" so that, if no data arrives, the checks in onPostExecute leave the
     * matching view untouched.
     */
    String mCompanyName = "", mMobileNo = "", mAddress = "", mCity = "", mDistrictId = "", mDistrictName = "", mStateName = "",
            mBranchId = "", mBranchName = "", mZoneId = "", mZoneName = "", mPincode = "", mVisitingImagePath = "", mChequeFilePath = "",
            mMCL = "", mMTL = "", mParentDealerId = "", mParentDealerName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_details);

        SetStatusBar.set(ClientDetails.this, R.color.colorPrimaryDark);

        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Client Details");

        // An initial task object exists before callDetails and onDestroy run, so both can call
        // isCancelled on it without a null check.
        clientDetailsAsync = new ClientDetailsAsync();
        cn = new ConnectionDetector(getApplicationContext());

        // The left header image acts as a back button and closes this screen.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtCompanyName = (TextView) findViewById(R.id.txtCompanyName);
        txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtCity = (TextView) findViewById(R.id.txtCity);
        txtDistrict = (TextView) findViewById(R.id.txtDistrict);
        txtState = (TextView) findViewById(R.id.txtState);
        txtPincode = (TextView) findViewById(R.id.txtPincode);
        txtBranchName = (TextView) findViewById(R.id.txtBranchName);
        txtZoneName = (TextView) findViewById(R.id.txtZoneName);
        txtMCL = (TextView) findViewById(R.id.txtMCL);
        txtMTL = (TextView) findViewById(R.id.txtMTL);
        txtParentDealerName = (TextView) findViewById(R.id.txtParentDealerName);

        imgVisitingCard = (ImageView) findViewById(R.id.imgVisitingCard);
        imgCheque = (ImageView) findViewById(R.id.imgCheque);
        layCheque = (LinearLayout) findViewById(R.id.layCheque);

        // With no extras, mClientId keeps its "" default. Bundle.getString returns null when the
        // extras exist but lack "CID".
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mClientId = b.getString("CID");
        }

        // Starts loading before the image click handlers are set. Until the task finishes, the
        // image paths are still "", so a tap does nothing.
        callDetails();

        imgVisitingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text, or the text "null" in any case, means there is no image path.
                // org.json's getString yields "null" for a JSON null value.
                if (!mVisitingImagePath.equals("") && !mVisitingImagePath.toLowerCase().equals("null")) {

                    ImageZoom_Dialog imageZoom_dialog = new ImageZoom_Dialog(ClientDetails.this, mVisitingImagePath);
                    // Gives the dialog window a transparent background so only the dialog's own
                    // content shows.
                    imageZoom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    imageZoom_dialog.setCanceledOnTouchOutside(false);
                    imageZoom_dialog.show();
                }
            }
        });

        imgCheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mChequeFilePath.equals("") && !mChequeFilePath.toLowerCase().equals("null")) {

                    ImageZoom_Dialog imageZoom_dialog = new ImageZoom_Dialog(ClientDetails.this, mChequeFilePath);
                    imageZoom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    imageZoom_dialog.setCanceledOnTouchOutside(false);
                    imageZoom_dialog.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) also interrupts a running doInBackground. Android then calls onCancelled
        // instead of onPostExecute, which closes the progress dialog.
        if(!clientDetailsAsync.isCancelled()){
            clientDetailsAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so any earlier task is cancelled and a fresh one is
     * created and handed to MyAsync for each load.
     */
    public void callDetails() {

        if(!clientDetailsAsync.isCancelled()){
            clientDetailsAsync.cancel(true);
        }
        clientDetailsAsync = new ClientDetailsAsync();
        MyAsync.callAsync(clientDetailsAsync);
    }

    private class ClientDetailsAsync extends AsyncTask<Void, Void, Void> {

        /**
         * The progress dialog belongs to this task. It is created in onPreExecute and closed in
         * onPostExecute or onCancelled.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ClientDetails.this);
            pd.setMessage("Please Wait...");
            // The user cannot dismiss the dialog while loading; only the task closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // With no connection nothing is fetched and the fields keep their values. With the ""
            // defaults, onPostExecute then changes no text and hides the cheque section.
            if(cn.isConnectingToInternet()){

                try {

                    // Each parameter is built by OB.SetData. ArrayList.toString joins them as
                    // "[first, second]", and that string is sent to the service.
                    List<String> M = new ArrayList<String>();

                    M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    M.add(OB.SetData("ClientId", mClientId));

                    Log.e("Client Details Para", "-" + M.toString());

                    // The "" + prefix turns a null reply into the text "null". The JSONObject
                    // constructor rejects that text, and the inner catch handles it.
                    String ClientResult = "" + GetDataFromSVC.GetData("ED", M.toString(), "storeA_GetClientProfile");

                    Log.e("Client Details Result", "-" + ClientResult);

                    try {

                        JSONObject jsonObject = new JSONObject(ClientResult);
                        if (jsonObject != null) {

                            if (jsonObject.has("ECOUNT")) {

                                JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");

                                // Each element overwrites the same fields, so with several entries
                                // the last one wins, and an empty array leaves every field as
                                // before. getString throws if a key is missing. For example, if an
                                // element lacks MCL, the fields before it in this list already
                                // hold that element's values, while MCL and every field after it
                                // keep their earlier values.
                                for (int j = 0; j < jsonarray.length(); j++) {

                                    JSONObject jsonobjData = jsonarray.getJSONObject(j);

                                    mCompanyName = "" + jsonobjData.getString(Key_CompanyName);
                                    mMobileNo = "" + jsonobjData.getString(Key_MobileNo);
                                    mAddress = "" + jsonobjData.getString(Key_Address);
                                    mCity = "" + jsonobjData.getString(Key_City);
                                    mDistrictId = "" + jsonobjData.getString(Key_DistrictId);
                                    mDistrictName = "" + jsonobjData.getString(Key_DistrictName);
                                    mStateName = "" + jsonobjData.getString(Key_StateName);
                                    mBranchId = "" + jsonobjData.getString(Key_BranchId);
                                    mBranchName = "" + jsonobjData.getString(Key_BranchName);
                                    mZoneId = "" + jsonobjData.getString(Key_ZoneId);
                                    mZoneName = "" + jsonobjData.getString(Key_ZoneName);
                                    mPincode = "" + jsonobjData.getString(Key_Pincode);
                                    mVisitingImagePath = "" + jsonobjData.getString(Key_VisitingImagePath);
                                    mChequeFilePath = "" + jsonobjData.getString(Key_ChequeFilePath);
                                    mMCL = "" + jsonobjData.getString(Key_MCL);
                                    mMTL = "" + jsonobjData.getString(Key_MTL);
                                    mParentDealerId = "" + jsonobjData.getString(Key_ParentDealerId);
                                    mParentDealerName = "" + jsonobjData.getString(Key_ParentDealerName);
                                }
                            }
                        }
                    } catch (Exception e) {

                        // Parse failures are only logged. The fields stay as far as they were
                        // filled, and onPostExecute still runs.
                        Log.e("Error", "" + e.toString());
                    }
                } catch(Exception e){
                    // Failures in building parameters or calling the service are printed, and the
                    // task still completes normally.
                    try {
                        e.printStackTrace();
                    }catch(Exception e1){
                        e1.printStackTrace();
                    }
                }
            }

            // The result travels through the activity fields, not through the return value.
            return null;
        }

        @Override
        protected void onCancelled() {
            // A task cancelled at onDestroy gets no onPostExecute, so its dialog is closed here;
            // one cancelled before it ran has none.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void args) {

            // Closing the dialog is guarded so that a failure there does not stop the views from
            // being filled below.
            try {
                if(pd.isShowing()){
                    pd.dismiss();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // Each text view is set only for a value that is neither empty nor "null" in any case.
            // A JSON null company name arrives as "null", so the view keeps the text it had.
            if (!mCompanyName.equals("") && !mCompanyName.toLowerCase().equals("null")) {
                txtCompanyName.setText(mCompanyName);
            }

            if (!mMobileNo.equals("") && !mMobileNo.toLowerCase().equals("null")) {
                txtMobileNumber.setText(mMobileNo);
            }

            if (!mAddress.equals("") && !mAddress.toLowerCase().equals("null")) {
                txtAddress.setText(mAddress);
            }

            if (!mCity.equals("") && !mCity.toLowerCase().equals("null")) {
                txtCity.setText(mCity);
            }

            if (!mDistrictName.equals("") && !mDistrictName.toLowerCase().equals("null")) {
                txtDistrict.setText(mDistrictName);
            }

            if (!mStateName.equals("") && !mStateName.toLowerCase().equals("null")) {
                txtState.setText(mStateName);
            }

            if (!mBranchName.equals("") && !mBranchName.toLowerCase().equals("null")) {
                txtBranchName.setText(mBranchName);
            }

            if (!mZoneName.equals("") && !mZoneName.toLowerCase().equals("null")) {
                txtZoneName.setText(mZoneName);
            }

            if (!mPincode.equals("") && !mPincode.toLowerCase().equals("null")) {
                txtPincode.setText(mPincode);
            }

            if (!mMCL.equals("") && !mMCL.toLowerCase().equals("null")) {
                txtMCL.setText(mMCL);
            }

            if (!mMTL.equals("") && !mMTL.toLowerCase().equals("null")) {
                txtMTL.setText(mMTL);
            }

            if (!mParentDealerName.equals("") && !mParentDealerName.toLowerCase().equals("null")) {
                txtParentDealerName.setText(mParentDealerName);
            }

            if (!mVisitingImagePath.equals("") && !mVisitingImagePath.toLowerCase().equals("null")) {

                // The image URL is a fixed media host followed by the stored path. Only spaces are
                // encoded, so "/a b.jpg" becomes "/a%20b.jpg".
                String url = "http://media.example" + mVisitingImagePath;
                url = url.replaceAll(" ", "%20");

                // Picasso loads the image asynchronously, applies RoundedTransformation, and
                // places the result into the view once it arrives.
                Picasso.with(getApplicationContext()).load(url).transform(new RoundedTransformation(10,0)).into(imgVisitingCard);
            }

            if (!mChequeFilePath.equals("") && !mChequeFilePath.toLowerCase().equals("null")) {

                String url = "http://media.example" + mChequeFilePath;
                url = url.replaceAll(" ", "%20");

                Picasso.with(getApplicationContext()).load(url).transform(new RoundedTransformation(10,0)).into(imgCheque);

                // The cheque section is shown only when a cheque path exists. The visiting-card
                // image has no such fallback and simply stays as laid out.
                layCheque.setVisibility(View.VISIBLE);
            } else {

                // Hidden whenever the cheque path is empty or "null", including when there was no
                // connection or the reply failed to parse.
                layCheque.setVisibility(View.GONE);
            }
        }
    }
}
