/*
 * Provides the Android screen for entering a new client and sending it to a remote service. On
 * creation it starts two background tasks: one fills a spinner with client types (cached list
 * first, then a fresh fetch), and the other fetches which fields are mandatory and marks their
 * hints. Visiting card and collateral cheque images come from a picker or the camera, are kept as
 * files under the temp folder and shown as small previews. Main client and district are chosen on
 * other screens, and their results arrive through onActivityResult. The save button checks
 * connectivity and the required fields, then SaveAsync uploads the images, posts the form, adds
 * the returned client to the session's client list and closes the screen.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmemex.utils.ConnectionDetector;
import com.fenmemex.utils.EncodeImage;
import com.fenmemex.utils.GetDataFromSVC;
import com.fenmemex.utils.MyAsync;
import com.fenmemex.utils.MySession;
import com.fenmemex.utils.OB;
import com.fenmemex.utils.SetStatusBar;
import com.fenmemex.utils.ToastMsg;
import com.fenmemex.utils.URLString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields that the UI callbacks write and the background tasks read.
 * CheckData copies the text boxes into the s* fields before SaveAsync starts, and onActivityResult
 * fills the path, district and main client fields that SaveAsync sends.
 */
public class AddClient extends AppCompatActivity {

    LinearLayout layRight, layAttached, laySelectMainClients, laySelectClientDistrict;
    RelativeLayout layMainClient;
    ImageView imgLeft, imgRight, imgCheque, imgVisitingCard;
    TextView txtTitle;
    /**
     * JSON keys used both to read rows from the service and as map keys in ClientTypeArray, so a
     * row's fields are looked up under the same names they arrived with.
     */
    public static final String Key_ClientTypeId = "ClientTypeId";
    public static final String Key_ClientType = "ClientType";
    public static final String Key_ClientTypeCode = "ClientTypeCode";
    public static final String Key_IsParent = "IsParent";

    /**
     * Column names and flags read from the required-settings response; each row carries one field
     * name and whether it is mandatory.
     */
    public static final String Key_ColumnName = "ColumnName";
    public static final String Key_IsRequired = "IsRequired";
    EditText edCompanyName, edContactName, edContactNumber, edClientAddress, edClientDistrict, edClientCity, edClientPincode, edMainClientsName,
            edClientState, edSpnClientType;
    /**
     * Its position indexes ClientTypeArray directly, and position 0 is the placeholder entry.
     */
    Spinner spnClientType;
    /**
     * Snapshots of the text boxes taken by CheckData; SaveAsync sends these and not the live text.
     */
    String sCompanyName = "", sContactName = "", sContactNumber = "", sClientAddress = "", sClientCity = "", sClientPincode = "";
    /**
     * Picks the slot the next image result fills: true for the visiting card, false for the
     * collateral cheque. Each click handler sets it before opening the picker.
     */
    boolean isVisitingCardAdd = true;
    /**
     * Local file paths of the chosen images; an empty string means nothing is attached and the
     * upload is skipped.
     */
    String strVisitingCardPath = "", strAttachmentPath = "";
    AttachDialog attachDialog;
    ImageSelectDialog imageSelectDialog;
    ClientsTypeAsync clientsTypeAsync;
    GetRequiredFieldAsync getRequiredFieldAsync;
    /**
     * Parallel lists: entry i of ClientTypeArray holds the ids and flags for the name at entry i
     * of ClientTypeArray_Name.
     */
    ArrayList<HashMap<String, String>> ClientTypeArray = new ArrayList<>();
    ArrayList<String> ClientTypeArray_Name = new ArrayList<>();
    public static final String Key_OnParentList = "OnParentList";
    SaveAsync saveAsync;
    /**
     * Request codes for the main client and district pickers; they differ from the image request
     * codes 121 to 123, so one result handler can tell all five apart.
     */
    int RequestCodeMainClient = 18, RequestCodeDistrict = 20;
    /**
     * Filled from the main client picker's result; only the id is sent, and the other values build
     * the two-line text shown in edMainClientsName.
     */
    String sSelectMClientsID = "", sSelectMCompanyName = "", sSelectMContactPersone = "", sSelectMMobile = "", sSelectMDistrictName = "";
    /**
     * File extension passed with each upload, set at the same time as the matching path.
     */
    String strExtentionVisiting = "", strExtentionAttach = "";
    /**
     * Values of the selected spinner row; all four are reset to empty while the placeholder is
     * selected, and an empty id blocks saving.
     */
    String mClientTypeId = "", mClientType = "", mClientTypeCode = "", mClientTypeIsParrent = "";
    /**
     * True while the chosen client type is a parent type, which makes the main client choice
     * mandatory.
     */
    boolean isMainDelerRequired = false;
    /**
     * Set from the district picker; the ids are sent on save, and the names are only displayed.
     */
    String sDistrictID = "", sDistrictName = "", sStateID = "", sStateName = "";
    /**
     * Temp file the camera writes into; it must survive until the camera result comes back, so it
     * is also saved in the instance state.
     */
    File capturePath = null;
    ConnectionDetector cn;
    /**
     * Each required-settings row as a column-name/flag map, appended as the response is parsed.
     */
    ArrayList<HashMap<String, String>> IsRequiredArray = new ArrayList<>();
    /**
     * Required-field flags start false and GetRequiredFieldAsync only ever turns them on. Until
     * that task finishes, CheckData enforces none of them.
     */
    boolean isAddress = false, isDistrict = false, isState = false, isCity = false, isPincode = false, isCountry = false, isClientType = false
            , isParentDealer = false, isCompanyName = false, isContactName = false, isVisitingCard = false, isCollateralCheque = false,
            isContactNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_client);
        SetStatusBar.set(AddClient.this, R.color.colorPrimaryDark);
        // A screen recreated while the camera was open gets its photo's file and slot back.
        if (savedInstanceState != null) {
            capturePath = (File) savedInstanceState.getSerializable("capturePath");
            isVisitingCardAdd = savedInstanceState.getBoolean("isVisitingCardAdd", true);
        }


        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        layRight = (LinearLayout) findViewById(R.id.layRight);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Add Clients");

        // The left toolbar icon acts as back and finishes the screen without saving.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddClient.this.finish();
            }
        });
        // Created up front so callRequiredAsync and onDestroy can call isCancelled on a non-null
        // task.
        getRequiredFieldAsync = new GetRequiredFieldAsync();
        // The right icon is the save button; its click handler is set on the surrounding layRight
        // below.
        imgRight.setImageResource(R.drawable.righticon);
        cn = new ConnectionDetector(getApplicationContext());
        spnClientType = (Spinner) findViewById(R.id.spnClientType);
        imgCheque = (ImageView) findViewById(R.id.imgCheque);
        imgVisitingCard = (ImageView) findViewById(R.id.imgVisitingCard);
        layMainClient = (RelativeLayout) findViewById(R.id.layMainClient);
        laySelectMainClients = (LinearLayout) findViewById(R.id.laySelectMainClients);
        layAttached = (LinearLayout) findViewById(R.id.layAttached);
        laySelectClientDistrict = (LinearLayout) findViewById(R.id.laySelectClientDistrict);

        edCompanyName = (EditText) findViewById(R.id.edCompanyName);
        edContactName = (EditText) findViewById(R.id.edContactName);
        edContactNumber = (EditText) findViewById(R.id.edContactNumber);
        edClientAddress = (EditText) findViewById(R.id.edClientAddress);
        edClientDistrict = (EditText) findViewById(R.id.edClientDistrict);
        edClientState = (EditText) findViewById(R.id.edClientState);
        edClientCity = (EditText) findViewById(R.id.edClientCity);
        edClientPincode = (EditText) findViewById(R.id.edClientPincode);
        edMainClientsName = (EditText) findViewById(R.id.edMainClientsName);
        edSpnClientType = (EditText) findViewById(R.id.edSpnClientType);


        // Like getRequiredFieldAsync, these instances exist only so the restart helpers and
        // onDestroy have a task to test and cancel.
        clientsTypeAsync = new ClientsTypeAsync();
        saveAsync = new SaveAsync();

        // Both image slots share one chooser dialog; only the flag set first decides which preview
        // and path the result fills.
        imgVisitingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVisitingCardAdd = true;
                imageSelectDialog = new ImageSelectDialog(AddClient.this);
                imageSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                imageSelectDialog.setCanceledOnTouchOutside(true);
                imageSelectDialog.setCancelable(false);
                imageSelectDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                imageSelectDialog.show();
            }
        });
        layAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVisitingCardAdd = false;
                imageSelectDialog = new ImageSelectDialog(AddClient.this);
                imageSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                imageSelectDialog.setCanceledOnTouchOutside(true);
                imageSelectDialog.setCancelable(false);
                imageSelectDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                imageSelectDialog.show();
            }
        });
        // Opens the client list for picking the parent client; the result returns under
        // RequestCodeMainClient.
        laySelectMainClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddClient.this, ClientList_ByType.class);
                Bundle b = new Bundle();
                // Sends the type code "MD" under "CTYPE", the same code setClientType leaves out
                // of this screen's spinner.
                b.putString("CTYPE", "MD");
                intent.putExtras(b);
                startActivityForResult(intent, RequestCodeMainClient);
            }
        });
        // Opens the district list; its result carries state and district names and ids back under
        // RequestCodeDistrict.
        laySelectClientDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddClient.this, District_List.class);
                startActivityForResult(intent, RequestCodeDistrict);
            }
        });

        // Copies the chosen row's values into the m* fields and then updates the main client
        // block, because the IsParent flag decides whether that block is shown and required.
        spnClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the "Select Client Type" placeholder, whose map has no code or
                // IsParent entry, so it clears the selection instead of reading them.
                if (position != 0) {
                    mClientType = ClientTypeArray.get(position).get(Key_ClientType);
                    mClientTypeCode = ClientTypeArray.get(position).get(Key_ClientTypeCode);
                    mClientTypeId = ClientTypeArray.get(position).get(Key_ClientTypeId);
                    mClientTypeIsParrent = ClientTypeArray.get(position).get(Key_IsParent);
                    setVisibilityClientType();
                } else {
                    mClientType = "";
                    mClientTypeCode = "";
                    mClientTypeId = "";
                    mClientTypeIsParrent = "";
                    setVisibilityClientType();
                }
                edSpnClientType.requestFocus();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs once with the empty IsParent value so the main client block starts hidden.
        setVisibilityClientType();
        // The cached type list is shown first, and the network refresh runs afterwards inside the
        // same task.
        setClientAsync();
        // Connectivity is checked before validation, so offline the form is not validated and a
        // toast is shown instead.
        layRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cn.isConnectingToInternet()) {
                    CheckData();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Internet Not Available", 1);
                }

            }
        });
        // The required-field settings are fetched on each opening of the screen; hints get their
        // asterisks only when this task finishes.
        callRequiredAsync();
    }

    /**
     * IsParent counts as set when it is "1" or any case of "true". For example, "True" shows the
     * main client block and makes it mandatory, while "0" hides it.
     */
    public void setVisibilityClientType() {
        if (mClientTypeIsParrent.equals("1") || mClientTypeIsParrent.toLowerCase().equals("true")) {
            isMainDelerRequired = true;
            layMainClient.setVisibility(View.VISIBLE);
        } else {
            isMainDelerRequired = false;
            layMainClient.setVisibility(View.GONE);
            // A main client chosen for another type is not kept, so none is sent.
            sSelectMClientsID = "";
            edMainClientsName.setText("");
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so the user sees one
     * message at a time. Text fields are marked with setError and get focus, and image and
     * selection gaps are shown as toasts. Only when every check passes is the save task started.
     */
    public void CheckData() {
        sCompanyName = edCompanyName.getText().toString();
        sContactName = edContactName.getText().toString();
        sContactNumber = edContactNumber.getText().toString();
        sClientAddress = edClientAddress.getText().toString();
        sClientCity = edClientCity.getText().toString();
        sClientPincode = edClientPincode.getText().toString();
        // Clears errors left from an earlier attempt; the other fields' errors clear once the user
        // edits them.
        edCompanyName.setError(null);
        edClientDistrict.setError(null);
        if (isVisitingCard && strVisitingCardPath.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Add Visiting Card Image", 1);
        } else if (isCompanyName && sCompanyName.equals("")) {
            edCompanyName.setError("Enter Company Name");
            edCompanyName.requestFocus();
        } else if (isContactName && sContactName.equals("")) {
            edContactName.setError("Enter Contact Name");
            edContactName.requestFocus();
        } else if (isContactNumber && sContactNumber.equals("")) {
            edContactNumber.setError("Enter Contact Number");
            edContactNumber.requestFocus();
        } else if (isAddress && sClientAddress.equals("")) {
            edClientAddress.setError("Enter Address");
            edClientAddress.requestFocus();
        } else if (isCity && sClientCity.equals("")) {
            edClientCity.setError("Enter City");
            edClientCity.requestFocus();
        } else if (isPincode && sClientPincode.equals("")) {
            edClientPincode.setError("Enter Pincode");
            edClientPincode.requestFocus();
        } else if (isDistrict && sDistrictID.equals("")) {
            edClientDistrict.setError("Select District");
        } else if (mClientTypeId.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Client Type", 1);
        } else if (isMainDelerRequired && sSelectMClientsID.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Main Client", 1);
        } else if (isCollateralCheque && strAttachmentPath.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Attach Collateral Cheque", 1);
        } else {
            callSaveAsync();
        }

    }

    /**
     * An AsyncTask instance can be executed only once, so each run makes a new instance after
     * cancelling the previous one.
     */
    public void setClientAsync() {
        if (!clientsTypeAsync.isCancelled()) {
            clientsTypeAsync.cancel(true);
        }
        clientsTypeAsync = new ClientsTypeAsync();
        MyAsync.callAsync(clientsTypeAsync);
    }

    /**
     * Same restart pattern: a second tap on save cancels the running task and starts a new one
     * that reads the current field values.
     */
    public void callSaveAsync() {
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * Same restart pattern for the required-settings fetch.
     */
    public void callRequiredAsync() {
        if (!getRequiredFieldAsync.isCancelled()) {
            getRequiredFieldAsync.cancel(true);
        }
        getRequiredFieldAsync = new GetRequiredFieldAsync();
        MyAsync.callAsync(getRequiredFieldAsync);
    }


    /**
     * Cancels all three tasks so that none keeps running for a screen that has been destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!clientsTypeAsync.isCancelled()) {
            clientsTypeAsync.cancel(true);
        }
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        if (!getRequiredFieldAsync.isCancelled()) {
            getRequiredFieldAsync.cancel(true);
        }
    }

    /**
     * Keeps the camera's file and the slot it fills, which the result handler reads, in case the
     * system recreates this screen while the camera is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("capturePath", capturePath);
        outState.putBoolean("isVisitingCardAdd", isVisitingCardAdd);
    }

    /**
     * Fills the spinner from the client type list cached in the session. The list is built only
     * while ClientTypeArray holds no type beyond the placeholder (an empty cache lists only the
     * placeholder, so the call after the fetch builds it again); any later call only moves focus.
     * Index 0 is always the "Select Client Type" placeholder. ClientTypeArray and
     * ClientTypeArray_Name are appended in the same order, so a spinner position is also an index
     * into ClientTypeArray.
     */
    public void setClientType() {
        String ClientResult = MySession.getClientTypeList(getApplicationContext());

        // A size of 0 or 1 means only the placeholder (or nothing) is present, so the list is
        // rebuilt from the session cache.
        if (ClientTypeArray.size() <= 1) {
            ClientTypeArray.clear();
            ClientTypeArray_Name.clear();
            HashMap<String, String> map1 = new HashMap<>();
            map1.put(Key_ClientTypeId, "");
            map1.put(Key_ClientType, "");
            ClientTypeArray_Name.add("Select Client Type");
            ClientTypeArray.add(map1);
            try {
                JSONObject jsonObject = new JSONObject(ClientResult);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            String strType = "" + jsonobjData.getString(Key_ClientTypeCode);
                            // Types coded "md" or "office", in any case, are left out of the
                            // spinner. For codes MD, Office and DLR, the spinner shows the
                            // placeholder and the DLR row only.
                            if (!strType.toLowerCase().equals("md") && !strType.toLowerCase().equals("office")) {
                                map.put(Key_ClientTypeId, jsonobjData.getString(Key_ClientTypeId));
                                map.put(Key_ClientType, jsonobjData.getString(Key_ClientType));
                                map.put(Key_ClientTypeCode, jsonobjData.getString(Key_ClientTypeCode));
                                map.put(Key_IsParent, jsonobjData.getString(Key_IsParent));
                                ClientTypeArray_Name.add(jsonobjData.getString(Key_ClientType));
                                ClientTypeArray.add(map);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayAdapter<String> dataAdapterClientType = new ArrayAdapter<String>(this, R.layout.spinner_text, ClientTypeArray_Name);
            dataAdapterClientType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnClientType.setAdapter(dataAdapterClientType);
        }
        edCompanyName.requestFocus();

    }

    /**
     * Two-choice dialog for the image slots: gallery or camera. Each choice starts its activity
     * and then dismisses, and the result reaches the screen's onActivityResult.
     */
    public class ImageSelectDialog extends Dialog {
        public Context c;
        LinearLayout layGallery, layCamera, layCancel;

        public ImageSelectDialog(Activity activity) {
            super(activity, R.style.MYDIALOG_Black);
            this.c = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.image_select_dialog);
            layGallery = (LinearLayout) findViewById(R.id.layGallery);
            layCamera = (LinearLayout) findViewById(R.id.layCamera);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            layGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFileGallery();
                    dismiss();
                }
            });

            layCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFileCamera();
                    dismiss();
                }
            });

        }
    }

    /**
     * A second attachment dialog with an image choice and a PDF choice; each choice starts the
     * activity shown in its handler and then dismisses.
     */
    public class AttachDialog extends Dialog {
        public Context c;
        LinearLayout layImage, layPdf, layCancel;

        public AttachDialog(Activity activity) {
            super(activity, R.style.MYDIALOG_Black);
            this.c = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.attached_dialog);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layImage = (LinearLayout) findViewById(R.id.layImage);
            layPdf = (LinearLayout) findViewById(R.id.layPdf);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            layImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFileGallery();
                    dismiss();
                }
            });
            layPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFileCamera();
                    dismiss();
                }
            });

        }
    }

    /**
     * For content URIs, asks the resolver for the MIME type and maps it to an extension; for other
     * schemes, takes the extension from the path. The result is null when the type has no known
     * mapping.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }

        return extension;
    }


    /**
     * Any file type may be chosen. Before KitKat it uses GET_CONTENT through a chooser; later
     * versions use OPEN_DOCUMENT, and its separate request code tells the result handler to take
     * the persistable permission.
     */
    public void pickFileGallery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_INTENT_CALLED);

        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }

    }

    /**
     * Creates a fresh capture*.jpg file in the temp folder first, because the camera writes the
     * full image to the file given in EXTRA_OUTPUT and the result handler reads that file, not the
     * returned intent.
     */
    public void pickFileCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File tempDir = new File(URLString.RootTempPath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // A new unique name on each call keeps an earlier capture from being overwritten while
            // its path is still held in a slot.
            capturePath = File.createTempFile("capture", ".jpg", tempDir);
        } catch (IOException e) {
            e.printStackTrace();
            // With no file to write into, the camera is not started.
            return;
        }
        // The camera receives the file as a file URI.
        Uri mMakePhotoUri = Uri.fromFile(capturePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                mMakePhotoUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CAMERA_INTENT_CALLED);

    }

    /**
     * Request codes for the image sources; the KitKat code is the only one followed by a
     * persistable permission request.
     */
    int GALLERY_KITKAT_INTENT_CALLED = 121;
    int GALLERY_INTENT_CALLED = 122;
    int CAMERA_INTENT_CALLED = 123;

    /**
     * Dispatches on the request code. Image results set isFileAttach and are stored in the slot
     * chosen by isVisitingCardAdd, while main client and district results fill their fields
     * directly. Any result other than RESULT_OK is only logged, so an earlier attachment or choice
     * stays as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isFileAttach = false;
        Log.e("Call Camear", "" + 0);
        if (resultCode == Activity.RESULT_OK) {
            Uri originalUri = null;
            if (requestCode == GALLERY_INTENT_CALLED) {
                isFileAttach = true;
                originalUri = data.getData();

            } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                isFileAttach = true;
                originalUri = data.getData();
                // Only read and write grants that the picker actually gave are requested, masked
                // out of the intent's flags.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(originalUri,
                        takeFlags);

            } else if (requestCode == CAMERA_INTENT_CALLED) {

                Log.e("Call Camear", "" + 1);
                isFileAttach = true;
            } else if (requestCode == RequestCodeMainClient) {
                isFileAttach = false;
                if (resultCode == Activity.RESULT_OK) {
                    sSelectMClientsID = data.getStringExtra("CID");
                    sSelectMCompanyName = data.getStringExtra("CNM");
                    sSelectMContactPersone = data.getStringExtra("CPNM");
                    sSelectMMobile = data.getStringExtra("MO");
                    sSelectMDistrictName = data.getStringExtra("DN");
                    // Builds the display text as the company name plus an optional second line.
                    // With company A, person P and mobile M it shows "A\nP, M"; with no person,
                    // "A\nM"; with no person and no mobile, only "A".
                    String mainClientDetail = "";
                    String mainClientText = sSelectMCompanyName;
                    if (sSelectMContactPersone.equals("")) {
                        if (!sSelectMMobile.equals("")) {
                            mainClientDetail = sSelectMMobile;
                        }
                    } else {
                        if (!sSelectMMobile.equals("")) {
                            mainClientDetail = sSelectMContactPersone + ", " + sSelectMMobile;
                        } else {
                            mainClientDetail = sSelectMContactPersone;
                        }
                    }
                    if (!mainClientDetail.equals("")) {
                        mainClientText = mainClientText + "\n" + mainClientDetail;
                    }
                    edMainClientsName.setText(mainClientText);
                }
            } else if (requestCode == RequestCodeDistrict) {
                isFileAttach = false;

                if (resultCode == Activity.RESULT_OK) {
                    sStateName = data.getStringExtra("SN");
                    sStateID = data.getStringExtra("SI");
                    sDistrictName = data.getStringExtra("DN");
                    sDistrictID = data.getStringExtra("DI");
                    edClientDistrict.setText(sDistrictName);
                    // Clears the "Select District" error CheckData may have left.
                    edClientDistrict.setError(null);
                    edClientState.setText(sStateName);

                }
            }
            if (isFileAttach) {
                // The camera file already sits in the temp folder, so it is used in place without
                // copying.
                if (requestCode == CAMERA_INTENT_CALLED) {

                    String sAttached = capturePath.getAbsolutePath();
                    String sExt = "jpg";
                    if (isVisitingCardAdd) {
                        strVisitingCardPath = sAttached;
                        strExtentionVisiting = sExt;
                        File f = new File(sAttached);
                        Bitmap bmp = ShrinkBitmap(f.getAbsolutePath(), 300, 300);
                        imgVisitingCard.setImageBitmap(bmp);
                    } else {
                        strAttachmentPath = sAttached;
                        strExtentionAttach = sExt;
                        File f = new File(sAttached);
                        Bitmap bmp = ShrinkBitmap(f.getAbsolutePath(), 300, 300);
                        imgCheque.setImageBitmap(bmp);
                    }

                } else {
                    // Picked documents are copied into the temp folder so that the preview and the
                    // upload can read a plain file path, not a content URI.
                    String pickedExtension = "" + getFileExtension(getApplicationContext(), originalUri);
                    // The copy is saved with a jpg extension, and the same extension is sent with
                    // the upload.
                    String strExtension = "jpg";
                    Log.e("Extention", "-" + strExtension);
                    try {
                        InputStream input = getContentResolver().openInputStream(originalUri);
                        String sAttached = copyFile(input, strExtension);

                        Log.e("Call Camera File", "-" + sAttached);
                        // copyFile returns an empty string on failure, and in that case the slot
                        // keeps its earlier image.
                        if (!sAttached.equals("") && !sAttached.equals("null")) {
                            if (isVisitingCardAdd) {
                                strVisitingCardPath = sAttached;
                                strExtentionVisiting = strExtension;
                                File f = new File(sAttached);
                                Bitmap bmp = ShrinkBitmap(f.getAbsolutePath(), 300, 300);
                                imgVisitingCard.setImageBitmap(bmp);
                            } else {
                                strAttachmentPath = sAttached;
                                strExtentionAttach = strExtension;
                                File f = new File(sAttached);
                                Bitmap bmp = ShrinkBitmap(f.getAbsolutePath(), 300, 300);
                                imgCheque.setImageBitmap(bmp);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    }
                }
            }
        } else {

            Log.e("resultCode", "Not Ok");
        }
    }

    /**
     * Streams the input into RootTempPath/Temp_<millis>.<ext> and returns that path, or an empty
     * string if opening or writing fails. The millisecond name keeps the card and cheque copies
     * apart when they are picked at different times.
     */
    private String copyFile(InputStream in, String strExtension) {
        String strSystem = "" + System.currentTimeMillis();
        String str = URLString.RootTempPath + "/Temp_" + strSystem + "." + strExtension;
        String strPath = "";

        File tempDir = new File(URLString.RootTempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Removes any leftover file of the same name so the copy starts from an empty file.
        try {
            File f = new File(str);
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(str);
            // Copies in 1 MiB chunks and writes only the bytes each read returned.
            byte[] buffer = new byte[1024 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Each stream is set to null after a successful close, so the finally block does not
            // close it twice.
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
            strPath = str;
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // After a failed read or write the streams are still open here.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    /**
     * Decodes the file downsampled toward the given box for a preview. The first pass reads only
     * the dimensions; the sample size is the larger of the rounded-up height and width ratios. For
     * a 4000x3000 image and a 300x300 box, the ratios are 10 and 14, so 14 is requested (the
     * decoder may round it to a power of two). An image within the box on both sides is decoded at
     * full size.
     */
    public static Bitmap ShrinkBitmap(String file, int width, int height) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
                / (float) height);
        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
                / (float) width);
        // A ratio of 1 or less on both sides leaves inSampleSize at its default, so no
        // downsampling is done.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }
        bmpFactoryOptions.inJustDecodeBounds = false;
        // Second pass decodes the pixels; a file that cannot be decoded yields null, which clears
        // the preview.
        bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        return bitmap;
    }

    /**
     * Uploads whichever images are attached and logs each result, under a blocking progress dialog
     * that closes when the task finishes.
     */
    private class UploadAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            pd = new ProgressDialog(AddClient.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A path that is empty or the text "null" (any case) means the slot has no file, so
            // its upload is skipped.
            if (!strVisitingCardPath.equals("") && !strVisitingCardPath.toLowerCase().equals("null")) {
                try {
                    String Result = GetDataFromSVC.UploadImage(EncodeImage.Encode(getApplicationContext(), strVisitingCardPath, strExtentionVisiting), strExtentionVisiting);
                    Log.e("VisitingCard Upload", " " + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!strAttachmentPath.equals("") && !strAttachmentPath.toLowerCase().equals("null")) {
                try {
                    String Result = GetDataFromSVC.UploadImage(EncodeImage.Encode(getApplicationContext(), strAttachmentPath, strExtentionAttach), strExtentionAttach);
                    Log.e("Attach Upload", " " + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

        }
    }

    /**
     * Calls setClientType on the UI thread at once to show the cached list, then, when online,
     * fetches the list from the service. The response is cached in the session only if it contains
     * the text "ClientType", so an error reply leaves the old cache in place before setClientType
     * runs again.
     */
    private class ClientsTypeAsync extends AsyncTask<Void, Void, Void> {
        String text = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setClientType();
                }
            });

            if (cn.isConnectingToInternet()) {

                try {

                    String ClientTypeListResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetClientTypeList");
                    Log.e("ClientTypeListResult", "-" + ClientTypeListResult);
                    if (ClientTypeListResult.contains(Key_ClientType)) {
                        MySession.setClientTypeList(getApplicationContext(), ClientTypeListResult);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                setClientType();
                            }
                        });

                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Uploads the attached images, then sends the form with the returned image paths, and on
     * success appends the created client to the session's client list and closes the screen. The
     * form values were copied on the UI thread by CheckData before the task started.
     */
    public class SaveAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String ClientsResult = "";
        boolean isAddClients = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AddClient.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Stay empty when a slot has no file or its upload throws, so the save then sends an
            // empty path for that image.
            String strVisitingCardURL = "", strAttachURL = "";
            if (!strVisitingCardPath.equals("") && !strVisitingCardPath.toLowerCase().equals("null")) {
                try {
                    String Result = GetDataFromSVC.UploadImage(EncodeImage.Encode(getApplicationContext(), strVisitingCardPath, strExtentionVisiting), strExtentionVisiting);
                    Log.e("VisitingCard Upload", " " + Result);
                    strVisitingCardURL = Result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!strAttachmentPath.equals("") && !strAttachmentPath.toLowerCase().equals("null")) {
                try {
                    String Result = GetDataFromSVC.UploadImage(EncodeImage.Encode(getApplicationContext(), strAttachmentPath, strExtentionAttach), strExtentionAttach);
                    Log.e("Attach Upload", " " + Result);
                    strAttachURL = Result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each entry is built by OB.SetData from a parameter name and value; the list's string
            // form is sent as the request data.
            List<String> dataList = new ArrayList<>();
            dataList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            dataList.add(OB.SetData("CompanyName", sCompanyName));
            dataList.add(OB.SetData("ContactPersonName", sContactName));
            dataList.add(OB.SetData("MobileNo", sContactNumber));
            dataList.add(OB.SetData("Address", sClientAddress));
            dataList.add(OB.SetData("DistrictId", sDistrictID));
            dataList.add(OB.SetData("StateId", sStateID));
            dataList.add(OB.SetData("Pincode", sClientPincode));
            dataList.add(OB.SetData("Town", sClientCity));

            dataList.add(OB.SetData("CardImagePath", strVisitingCardURL));
            dataList.add(OB.SetData("ChequeFilePath", strAttachURL));
            // Empty unless a parent client type was chosen and a main client picked, because
            // switching to another type clears it.
            dataList.add(OB.SetData("ParentDealerId", sSelectMClientsID));
            dataList.add(OB.SetData("ClientTypeId", mClientTypeId));
            Log.e("Save Para", "-" + dataList.toString());

            ClientsResult = "" + GetDataFromSVC.GetData("ED", dataList.toString(), "storeA_SaveClientNew");
            Log.e("Save Result", "-" + ClientsResult);
            // A response that does not contain "ClientId" is treated as failure: nothing is
            // cached, and the screen stays open after the dialog closes.
            if (ClientsResult.contains("ClientId")) {

                try {
                    // The new rows are appended to the cached client list and the whole list is
                    // written back to the session.
                    ArrayList<HashMap<String, String>> TempDataArray = MySession.getClientsArray(getApplicationContext());
                    try {
                        JSONObject jsonObject = new JSONObject(ClientsResult);
                        if (jsonObject != null) {
                            if (jsonObject.has("ECOUNT")) {
                                JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    // Success is only counted when the response lists at least one
                                    // row; an empty ECOUNT array leaves the screen open.
                                    isAddClients = true;
                                    JSONObject jsonobjData = jsonarray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("ClientId", jsonobjData.getString("ClientId"));
                                    map.put("ContactPersonName", jsonobjData.getString("ContactPersonName"));
                                    map.put("MobileNo", jsonobjData.getString("MobileNo"));
                                    map.put("CompanyName", jsonobjData.getString("CompanyName"));
                                    map.put("Town", jsonobjData.getString("Town"));
                                    map.put("DistrictId", jsonobjData.getString("DistrictId"));
                                    map.put("DistrictName", jsonobjData.getString("DistrictName"));
                                    map.put("ClientTypeId", jsonobjData.getString("ClientTypeId"));
                                    map.put("ClientType", jsonobjData.getString("ClientType"));
                                    map.put("ClientTypeCode", jsonobjData.getString("ClientTypeCode"));
                                    map.put("StateId", jsonobjData.getString("StateId"));
                                    map.put("OnParentList", jsonobjData.getString("OnParentList"));
                                    map.put("IsParent", jsonobjData.getString("IsParent"));
                                    TempDataArray.add(map);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The list is saved only if it is non-empty, so an empty cache with no parsed
                    // rows is not written.
                    if (TempDataArray.size() > 0) {
                        MySession.addClientsArray(getApplicationContext(), TempDataArray);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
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
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success, shows a toast and finishes with no transition animation; on failure the
            // user stays on the form with the entered data.
            if (isAddClients) {
                ToastMsg.mToastMsg(getApplicationContext(), "Data Successfully Added", 1);
                AddClient.this.finish();
                overridePendingTransition(0, 0);

            }

        }
    }

    /**
     * Fetches the required-field settings and turns on each flag whose column is marked mandatory,
     * then marks those boxes' hints with an asterisk on the UI thread. Flags for columns the
     * response does not list stay false.
     */
    private class GetRequiredFieldAsync extends AsyncTask<Void, Void, Void> {
        String text = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String RequiredResult = "" + GetDataFromSVC.GetData("ED", "", "storeA_GetRequiredSettingMaster");
            Log.e("RequiredResult", "-" + RequiredResult);
            try {
                JSONObject jsonObject = new JSONObject(RequiredResult);
                if (jsonObject != null) {
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonarray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobjData = jsonarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_ColumnName, jsonobjData.getString(Key_ColumnName));
                            map.put(Key_IsRequired, jsonobjData.getString(Key_IsRequired));
                            IsRequiredArray.add(map);

                            String strName = "" + jsonobjData.getString(Key_ColumnName);
                            String strIs = "" + jsonobjData.getString(Key_IsRequired);

                            // Column names are matched exactly and case-sensitively; a flag counts
                            // as set for "true" or "1" in any case. For example, a row (City,
                            // TRUE) sets isCity, while (city, true) matches nothing.
                            if (strName.equals("Address")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isAddress = true;
                                }
                            } else if (strName.equals("District")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isDistrict = true;
                                }
                            } else if (strName.equals("State")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isState = true;
                                }
                            } else if (strName.equals("City")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isCity = true;
                                }
                            } else if (strName.equals("Pincode")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isPincode = true;
                                }
                            } else if (strName.equals("Country")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isCountry = true;
                                }
                            } else if (strName.equals("ClientType")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isClientType = true;
                                }
                            } else if (strName.equals("ParentDealer")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isParentDealer = true;
                                }
                            } else if (strName.equals("Client/CompanyName")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isCompanyName = true;
                                }
                            } else if (strName.equals("ContactName")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isContactName = true;
                                }
                            } else if (strName.equals("VisitingCard")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isVisitingCard = true;
                                }
                            } else if (strName.equals("CollateralCheque")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isCollateralCheque = true;
                                }
                            } else if (strName.equals("ContactNumber")) {
                                if (strIs.toLowerCase().equals("true") || strIs.toLowerCase().equals("1")) {
                                    isContactNumber = true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * Sets every hint, with or without a trailing asterisk, so each hint shows the flag the
         * fetch left.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (isAddress) {
                edClientAddress.setHint("Client Address*");
            } else {
                edClientAddress.setHint("Client Address");
            }
            if (isDistrict) {
                edClientDistrict.setHint("Client District*");
            } else {
                edClientDistrict.setHint("Client District");
            }
            if (isState) {
                edClientState.setHint("Client State*");
            } else {
                edClientState.setHint("Client State");
            }
            if (isCity) {
                edClientCity.setHint("Client City*");
            } else {
                edClientCity.setHint("Client City");
            }
            if (isPincode) {
                edClientPincode.setHint("Client Pincode*");
            } else {
                edClientPincode.setHint("Client Pincode");
            }

            if (isCompanyName) {
                edCompanyName.setHint("Company Name*");
            } else {
                edCompanyName.setHint("Company Name");
            }
            if (isContactName) {
                edContactName.setHint("Contact Name*");
            } else {
                edContactName.setHint("Contact Name");
            }
            if (isContactNumber) {
                edContactNumber.setHint("Contact Number*");
            } else {
                edContactNumber.setHint("Contact Number");
            }


        }
    }
}
