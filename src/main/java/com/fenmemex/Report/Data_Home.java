/*
 * Shows a report menu screen with seven tappable rows, each of which opens a different report
 * screen, and a left header icon that closes it. onCreate does all the work once: it inflates the
 * layout, sets the status bar colour, looks up the header and row views, and attaches a click
 * listener to each. No state is kept between taps.
 */
package com.fenmemex.Report;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.pumps.R;
import com.fenmemex.utils.MyIntent;
import com.fenmemex.utils.SetStatusBar;

public class Data_Home extends AppCompatActivity {

    /**
     * imgRight is looked up but gets no listener here, so tapping it does nothing from this class.
     */
    ImageView imgLeft, imgRight;
    TextView txtTitle;
    LinearLayout layMyTarget, layMyParties, layMyDistrict, layMyState;
    LinearLayout layPartyOut, layDistrictOut, layStateOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_home);
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        // Each of these ids must exist in data_home, because the following setText or
        // setOnClickListener call is made on whatever findViewById returns.
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtTitle.setText("Data Home");

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen.
                finish();
            }
        });

        layMyTarget = (LinearLayout) findViewById(R.id.layMyTarget);
        layMyParties = (LinearLayout) findViewById(R.id.layMyParties);
        layMyDistrict = (LinearLayout) findViewById(R.id.layMyDistrict);
        layMyState = (LinearLayout) findViewById(R.id.layMyState);
        layPartyOut = (LinearLayout) findViewById(R.id.layPartyOut);
        layDistrictOut = (LinearLayout) findViewById(R.id.layDistrictOut);
        layStateOut = (LinearLayout) findViewById(R.id.layStateOut);

        // Each row hands this activity and one report class to MyIntent.Goto. The first four rows
        // lead to the "My" reports and the last three to the outstanding-wise reports.
        layMyTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Data_Home.this, MyTarget.class);
            }
        });

        layMyParties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Data_Home.this, MyParties.class);
            }
        });

        layMyDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Data_Home.this, MyDistrict.class);
            }
        });

        layMyState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Data_Home.this, MyState.class);
            }
        });

        //Outstanding
        layPartyOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Data_Home.this, Party_Outstanding_Wise.class);
            }
        });

        // District_Outstanding_Wise, shown below, is the screen this row leads to.
        layDistrictOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Data_Home.this, District_Outstanding_Wise.class);
            }
        });


        layStateOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Data_Home.this, State_Outstanding_Wise.class);
            }
        });
    }
}
