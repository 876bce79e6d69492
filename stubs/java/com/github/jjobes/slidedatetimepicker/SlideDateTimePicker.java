// Stand-in for com.github.jjobes.slidedatetimepicker.SlideDateTimePicker, which is not served by
// any registry here; written from its callers in this app. A small dialog with a DatePicker and a
// TimePicker built in code; OK hands the picked date and time to the listener, Cancel or Back
// calls onDateTimeCancel.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker
{
    FragmentManager fragmentManager;
    SlideDateTimeListener listener;
    Date initialDate;

    /**
     * Unlike the library, whose show() throws NullPointerException when no listener is set, this
     * stub shows the dialog anyway, and a missing listener fails only once OK, Cancel or Back is
     * pressed.
     */
    public void show()
    {
        PickerDialog dialog = new PickerDialog();
        dialog.listener = listener;
        dialog.initialDate = initialDate;
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder
    {
        SlideDateTimePicker picker = new SlideDateTimePicker();

        public Builder(FragmentManager fm)
        {
            picker.fragmentManager = fm;
            picker.initialDate = new Date();
        }

        public Builder setListener(SlideDateTimeListener listener)
        {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate)
        {
            picker.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build()
        {
            return picker;
        }
    }

    public static class PickerDialog extends DialogFragment
    {
        SlideDateTimeListener listener;
        Date initialDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(initialDate);

            final DatePicker datePicker = new DatePicker(getActivity());
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(layout);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(scrollView);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Calendar picked = Calendar.getInstance();
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                    picked.set(Calendar.MILLISECOND, 0);
                    listener.onDateTimeSet(picked.getTime());
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDateTimeCancel();
                }
            });
            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            super.onCancel(dialog);
            listener.onDateTimeCancel();
        }
    }
}
