/*
 * Turns each event map of string fields into a list row, picking a background and label from the
 * holiday, leave, half-leave, office-work, tour and planning flags, then deciding which check-in,
 * check-out, reschedule and delete controls to show. Later visibility rules run after earlier ones
 * and override them, ending with isButtonHide. Every click casts the activity to EventView and
 * passes the row position to CheckIn, CheckOut, Reschedule or deleteEvent. Today's date is
 * computed once in the constructor and compared with each leave row's date. Rows are recycled
 * through a MyHolderView tag.
 */
package com.fenmemex.pumps;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.utils.CheckUtility;
import com.fenmemex.utils.ConvertDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Events_Adapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;

	boolean isChangeSize = false;
	/**
	 * When true, only the row at CheckPoss keeps check-in and check-out controls, and every other
	 * row loses all three action buttons.
	 */
	boolean isCheckIN = false;
	int CheckPoss = 0;
	/**
	 * Applied last in getView, so it hides every action control whatever the earlier rules
	 * decided.
	 */
	boolean isButtonHide;
	/**
	 * Parsed with the same pattern as row dates, so equals and before compare calendar days rather
	 * than times of day.
	 */
	Date CurrentDate;

	public Events_Adapter(Activity a, ArrayList<HashMap<String, String>> d,
			boolean misCheckIN, int mPoss, boolean mIsButtonHide) {
		activity = a;
		data = d;
		isCheckIN = misCheckIN;
		CheckPoss = mPoss;
		isButtonHide = mIsButtonHide;
		// The current date string is passed through ConvertDate.ddTOyy2 before ConvertstrToDate
		// parses it with the yyyy-MM-dd pattern; if parsing fails, CurrentDate stays null.
		String CurrentDatestr = ConvertDate.getCurrendDate();
		CurrentDatestr = ConvertDate.ddTOyy2(CurrentDatestr);
		CurrentDate = ConvertstrToDate(CurrentDatestr);

		isChangeSize = CheckUtility.isChangeSize(a, false);
		// Each adapter keeps the inflater of the activity passed in.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Parses with the pattern yyyy-MM-dd. DateFormat.parse reads only the leading match, so
	 * trailing text such as a time is ignored. On a ParseException it prints the stack trace and
	 * returns null.
	 */
	public Date ConvertstrToDate(String dateText) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public int getCount() {
		// The list is held by reference, so the count follows any changes the caller makes to it.
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the map, so callers needing row data must index the list
		// themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row in stages: type label and background, client line, check-in state, click
	 * listeners, then hide rules in a fixed order where each later rule can override earlier ones.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		MyHolderView holder;
		// Inflates and builds a holder only for a new row; a recycled view reuses its tagged
		// holder, so every field below must be set again.
		if (vi == null) {
			vi = inflater.inflate(R.layout.events_adapter, null);
			holder = new MyHolderView(vi);
			vi.setTag(holder);
		} else {
			holder = (MyHolderView) vi.getTag();
		}

		HashMap<String, String> values = data.get(position);

		// Concatenating with "" turns a missing key or null value into the text "null", which is
		// why several fields are compared with "null" and cleared.
		final String sCalanderId = "" + values.get("CalanderId");
		final String CompanyName = "" + values.get("CompanyName");
		String clientName = "" + values.get("ContactPersonName");
		if (clientName.equals("null"))
			clientName = "";
		String DistrictName = "" + values.get("DistrictName");
		if (DistrictName.equals("null"))
			DistrictName = "";
		String StateName = "" + values.get("StateName");
		if (StateName.equals("null"))
			StateName = "";
		String Town = "" + values.get("Town");
		String MobileNo = "" + values.get("MobileNo");
		final String Purpose = "" + values.get("Purpose");
		// Every flag counts as set only for "1" or a case-insensitive "true"; a missing flag
		// becomes "null" and counts as unset.
		final String IsHoliday = values.get("IsHoliday") + "";
		final String IsFreeze = values.get("IsFreeze") + "";
		final String IsLeave = values.get("IsLeave") + "";
		final String IsHalfLeave = values.get("IsHalfLeave") + "";
		final String IsOfficeWork = values.get("IsOfficeWork") + "";
		final String IsTour = values.get("IsTour") + "";
		final String IsPlaning = values.get("IsPlaning") + "";
		final String IsCheckedIn = values.get("IsCheckedIn") + "";
		final String IsCheckedOut = values.get("IsCheckedOut") + "";
		final String IsReschedule = "" + values.get("IsReschedule");
		final String RescheduleDate = "" + values.get("RescheduleDate");
		final String strDate = "" + values.get("Date");

		if (MobileNo.equals("null"))
			MobileNo = "";
		if (Town.equals("null"))
			Town = "";

		if (IsHoliday.equals("1") || IsHoliday.toLowerCase().equals("true")) {
			holder.layRound
					.setBackgroundResource(R.drawable.round_lay_holiday);
			holder.txtCompanyName.setVisibility(View.VISIBLE);
			holder.txtClientsName.setVisibility(View.GONE);
			holder.txtPurpose.setVisibility(View.GONE);
			holder.txtCompanyName.setText("Holiday");
		}
		// Branch priority is holiday, then leave, then half leave, then office work without tour;
		// these rows show only a label, while all other rows show company, client and purpose.
		if (IsHoliday.equals("1") || IsHoliday.toLowerCase().equals("true")) {
			holder.layRound
					.setBackgroundResource(R.drawable.round_lay_holiday);
			holder.txtCompanyName.setVisibility(View.VISIBLE);
			holder.txtClientsName.setVisibility(View.GONE);
			holder.txtPurpose.setVisibility(View.GONE);
			holder.txtCompanyName.setText("Holiday");
		} else if (IsLeave.equals("1") || IsLeave.toLowerCase().equals("true")) {
			holder.layRound.setBackgroundResource(R.drawable.round_lay_leave);
			holder.txtCompanyName.setVisibility(View.VISIBLE);
			holder.txtClientsName.setVisibility(View.GONE);
			holder.txtPurpose.setVisibility(View.GONE);
			holder.txtCompanyName.setText("Leave");

		} else if (IsHalfLeave.equals("1")
				|| IsHalfLeave.toLowerCase().equals("true")) {

			holder.layRound
					.setBackgroundResource(R.drawable.round_lay_halfleave);
			holder.txtCompanyName.setVisibility(View.VISIBLE);
			holder.txtClientsName.setVisibility(View.GONE);
			holder.txtPurpose.setVisibility(View.GONE);
			holder.txtCompanyName.setText("Half Leave");
		} else if ((IsOfficeWork.equals("1")
				|| IsOfficeWork.toLowerCase().equals("true"))
				&& !(IsTour.equals("1") || IsTour.toLowerCase().equals("true"))) {

			// Office work combined with tour skips this branch and reaches the detailed branch,
			// which gives it the combined tour and office-work background.
			holder.layRound
					.setBackgroundResource(R.drawable.round_lay_officework);
			holder.txtCompanyName.setVisibility(View.VISIBLE);
			holder.txtClientsName.setVisibility(View.GONE);
			holder.txtPurpose.setVisibility(View.GONE);
			holder.txtCompanyName.setText("Office Work");
		} else {
			holder.txtCompanyName.setVisibility(View.VISIBLE);
			holder.txtClientsName.setVisibility(View.VISIBLE);
			holder.txtPurpose.setVisibility(View.VISIBLE);
			holder.txtCompanyName.setText(CompanyName);

			Log.e("Company Name", "-" + CompanyName);
			Log.e("DistrictName", "-" + DistrictName);
			Log.e("StateName", "-" + StateName);
			Log.e("strDate", "-" + strDate);

			Log.e("IsPlaning", "-" + IsPlaning);
			Log.e("IsHalfLeave", "-" + IsHalfLeave);
			Log.e("IsHoliday", "-" + IsHoliday);
			Log.e("IsLeave", "-" + IsLeave);

			Log.e("IsOfficeWork", "-" + IsOfficeWork);

			// Phone and town join into one part, for example an empty phone with town "X" gives
			// "X", and phone "1" with town "X" gives "1, X".
			if (MobileNo.equals(""))
				MobileNo = Town;
			else if (!Town.equals(""))
				MobileNo = MobileNo + ", " + Town;

			// Build the client line from name, phone/town, district and state
			holder.txtClientsName.setText(clientName);
			// Each part is appended with ", " only when both the text so far and the part are
			// non-empty; for example, name "A", phone "1", empty district and state "S" give "A,
			// 1, S".
			if (holder.txtClientsName.getText().equals(""))
				holder.txtClientsName.setText(MobileNo);
			else if (!MobileNo.equals(""))
				holder.txtClientsName.setText(holder.txtClientsName.getText()
						.toString() + ", " + MobileNo);

			if (holder.txtClientsName.getText().equals(""))
				holder.txtClientsName.setText(DistrictName);
			else if (!DistrictName.equals(""))
				holder.txtClientsName.setText(holder.txtClientsName.getText()
						.toString() + ", " + DistrictName);

			if (holder.txtClientsName.getText().equals(""))
				holder.txtClientsName.setText(StateName);
			else if (!StateName.equals(""))
				holder.txtClientsName.setText(holder.txtClientsName.getText()
						.toString() + ", " + StateName);

			holder.txtPurpose.setText(Purpose);

			// Planning reuses the tour background, and a row with none of these flags gets
			// background 0 so a recycled row does not keep an earlier colour.
			if ((IsTour.equals("1") || IsTour.toLowerCase().equals("true"))
					&& (IsOfficeWork.equals("1") || IsOfficeWork.toLowerCase()
							.equals("true"))) {
				holder.layRound
						.setBackgroundResource(R.drawable.round_lay_tour_officework);
			} else {
				if (IsOfficeWork.equals("1")
						|| IsOfficeWork.toLowerCase().equals("true")) {
					holder.layRound
							.setBackgroundResource(R.drawable.round_lay_officework);
				}

				else if (IsTour.equals("1")
						|| IsTour.toLowerCase().equals("true")) {
					holder.layRound.setBackgroundResource(R.drawable.round_lay_tour);
				} else if (IsPlaning.equals("1")
						|| IsPlaning.toLowerCase().equals("true")) {
					holder.layRound.setBackgroundResource(R.drawable.round_lay_tour);
				} else {
					holder.layRound.setBackgroundResource(0);
				}
			}
		}

		// Not checked in shows only check-in; checked in but not out shows only check-out; checked
		// in and out shows neither.
		if (IsCheckedIn.toLowerCase().equals("true")
				|| IsCheckedIn.toLowerCase().equals("1")) {
			holder.layCheckin.setVisibility(View.GONE);
			if (IsCheckedOut.toLowerCase().equals("true")
					|| IsCheckedOut.toLowerCase().equals("1"))
				holder.layCheckout.setVisibility(View.GONE);
			else
				holder.layCheckout.setVisibility(View.VISIBLE);
		} else {
			holder.layCheckout.setVisibility(View.GONE);
			holder.layCheckin.setVisibility(View.VISIBLE);
		}

		// Listeners are attached on every bind so each one captures the current position rather
		// than the position of the row the view last showed; a host that is not an EventView
		// throws ClassCastException on click.
		holder.layCheckin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((EventView) activity).CheckIn(position);
			}
		});
		holder.layCheckout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((EventView) activity).CheckOut(position);
			}
		});
		holder.layReschedule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An already rescheduled row keeps its button visible, but a click on it does
				// nothing.
				if (IsReschedule.toLowerCase().equals("true")
						|| IsReschedule.toLowerCase().equals("1")) {

				} else {
					((EventView) activity).Reschedule(position);
				}
			}
		});

		// Runs after the branches so any field left empty, including an empty company name, takes
		// no space.
		if (holder.txtPurpose.getText().equals(""))
			holder.txtPurpose.setVisibility(View.GONE);

		if (holder.txtClientsName.getText().equals(""))
			holder.txtClientsName.setVisibility(View.GONE);

		if (holder.txtCompanyName.getText().equals(""))
			holder.txtCompanyName.setVisibility(View.GONE);

		// Reschedule shows unless one of the rules below hides it.
		holder.layReschedule.setVisibility(View.VISIBLE);
		// Holiday, leave and half-leave rows lose all three actions, overriding the check-in state
		// set above.
		if (IsHoliday.equals("1") || IsHoliday.toLowerCase().equals("true")
				|| IsLeave.toLowerCase().equals("1")
				|| IsLeave.toLowerCase().equals("true")
				|| IsHalfLeave.toLowerCase().equals("1")
				|| IsHalfLeave.toLowerCase().equals("true")) {
			holder.layCheckout.setVisibility(View.GONE);
			holder.layCheckin.setVisibility(View.GONE);
			holder.layReschedule.setVisibility(View.GONE);
		}

		// Only the row being checked in keeps its check-in or check-out control, and even that row
		// loses reschedule.
		if (isCheckIN) {
			if (CheckPoss == position) {
				holder.layReschedule.setVisibility(View.GONE);
			} else {
				holder.layCheckout.setVisibility(View.GONE);
				holder.layCheckin.setVisibility(View.GONE);
				holder.layReschedule.setVisibility(View.GONE);
			}
		}

		// A rescheduled row shows its new date, formatted through ConvertDate.yyTOdd2, on a
		// different background instead of the Reschedule label.
		if (IsReschedule.toLowerCase().equals("true")
				|| IsReschedule.toLowerCase().equals("1")) {
			holder.layReschedule
					.setBackgroundResource(R.drawable.yellow_dark_curv);

			holder.txtReschedule
					.setText("Date : "
							+ ConvertDate.yyTOdd2(RescheduleDate));
		} else {
			holder.layReschedule
					.setBackgroundResource(R.drawable.orange_white_boarder_curv);

			holder.txtReschedule.setText("Reschedule");
		}

		// Leave entries dated today or later can be deleted unless frozen
		if (IsLeave.equals("1") || IsLeave.toLowerCase().equals("true")
				|| IsHalfLeave.equals("1")
				|| IsHalfLeave.toLowerCase().equals("true")) {
			// The delete click listener is attached only when the icon is shown; a row dated
			// before today, or a frozen one, hides the icon.
			Date mmDate = ConvertstrToDate(strDate);
			if (CurrentDate.equals(mmDate) || CurrentDate.before(mmDate)) {
				if (IsFreeze.equals("1") || IsFreeze.toLowerCase().equals(
						"true")) {
					holder.imgDelete.setVisibility(View.GONE);
				} else {
					holder.imgDelete.setVisibility(View.VISIBLE);
					holder.imgDelete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							((EventView) activity).deleteEvent(position);
						}
					});

				}
			} else {
				holder.imgDelete.setVisibility(View.GONE);
			}
		} else {

			holder.imgDelete.setVisibility(View.GONE);
		}
		// Planned rows lose every action, except planned office work, which regains check-in or
		// check-out by the same checked-in rules used above.
		if (IsPlaning.equals("1") || IsPlaning.toLowerCase().equals("true")) {
			holder.layCheckout.setVisibility(View.GONE);
			holder.layCheckin.setVisibility(View.GONE);
			holder.layReschedule.setVisibility(View.GONE);

			if (IsOfficeWork.equals("1")
					|| IsOfficeWork.toLowerCase().equals("true")) {
				if (IsCheckedIn.toLowerCase().equals("true")
						|| IsCheckedIn.toLowerCase().equals("1")) {
					holder.layCheckin.setVisibility(View.GONE);
					if (IsCheckedOut.toLowerCase().equals("true")
							|| IsCheckedOut.toLowerCase().equals("1"))
						holder.layCheckout.setVisibility(View.GONE);
					else
						holder.layCheckout.setVisibility(View.VISIBLE);
				} else {
					holder.layCheckout.setVisibility(View.GONE);
					holder.layCheckin.setVisibility(View.VISIBLE);
				}

			}

		}
		// A row without a calendar id, whether empty, a missing key read as "null", or "0", cannot
		// be rescheduled.
		if (sCalanderId.equals("") || sCalanderId.toLowerCase().equals("null")
				|| sCalanderId.equals("0")) {
			holder.layReschedule.setVisibility(View.GONE);
		}
		if (isButtonHide) {
			holder.layCheckin.setVisibility(View.GONE);
			holder.layReschedule.setVisibility(View.GONE);
			holder.layCheckout.setVisibility(View.GONE);
			holder.imgDelete.setVisibility(View.GONE);
		}
		return vi;
	}

	/**
	 * Caches the row's view lookups once per inflated view; it is stored as the view's tag so
	 * recycled rows skip findViewById.
	 */
	class MyHolderView {
		TextView txtCompanyName, txtClientsName, txtPurpose, txtReschedule;
		LinearLayout layRound, layCheckin, layCheckout, layReschedule;
		ImageView imgDelete;

		MyHolderView(View v) {
			txtCompanyName = (TextView) v.findViewById(R.id.txtCompanyName);
			txtClientsName = (TextView) v.findViewById(R.id.txtClientsName);
			txtPurpose = (TextView) v.findViewById(R.id.txtPurpose);
			txtReschedule = (TextView) v.findViewById(R.id.txtReschedule);

			layRound = (LinearLayout) v.findViewById(R.id.layRound);
			layCheckin = (LinearLayout) v.findViewById(R.id.layCheckin);
			layCheckout = (LinearLayout) v.findViewById(R.id.layCheckout);
			layReschedule = (LinearLayout) v.findViewById(R.id.layReschedule);
			imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
		}
	}
}
