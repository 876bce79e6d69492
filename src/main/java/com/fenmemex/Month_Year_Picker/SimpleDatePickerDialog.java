/*
 * Builds an AlertDialog that holds a month NumberPicker and a year NumberPicker side by side, both
 * starting at the values passed to the constructor. OK hands the pickers' values at click time to
 * the listener, and Cancel only closes the dialog.
 */
package com.fenmemex.Month_Year_Picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A month-and-year picker: one NumberPicker for the month (0-based, 0 = January) and one for the
 * year. The listener is called only on OK, with the month 0-based as it came in.
 */
public class SimpleDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear);
    }

    /**
     * These names stand in for the picker values 0 to 11, so the user sees a short name while the
     * value stays the 0-based index. The array needs exactly twelve entries to match the picker's
     * range.
     */
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
            "Nov", "Dec"};
    NumberPicker monthPicker, yearPicker;

    public SimpleDatePickerDialog(Context context, final OnDateSetListener listener, int year,
                                  int monthOfYear) {
        super(context);

        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(months);
        // The range is set before the value because NumberPicker keeps its value within the range
        // set at that point.
        monthPicker.setValue(monthOfYear);

        yearPicker = new NumberPicker(context);
        // A year passed in outside 1900 to 2100 is not kept as given.
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(year);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        setView(layout);

        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both values are read when OK is clicked, so the listener gets what the user
                // scrolled to; picking "Mar" in 2024 gives onDateSet(2024, 2).
                listener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
            }
        });
        // With a null listener the button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }
}
