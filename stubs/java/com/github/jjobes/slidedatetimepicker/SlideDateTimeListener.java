// Stand-in for com.github.jjobes.slidedatetimepicker.SlideDateTimeListener, which is not served by
// any registry here; written from its callers in this app.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener
{
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel()
    {
    }
}
