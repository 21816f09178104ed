/*
 * Turns an MRAID createCalendarEvent request into a prefilled calendar insert screen. execute
 * parses the URI query as JSON, copies title, start, end, location, notes and availability into an
 * ACTION_INSERT intent for the events table, and adds a recurrence rule from buildRecurrenceRule.
 * That builder emits RRULE parts that each end in a semicolon, and toByDayList and joinNumbers
 * produce the comma lists inside them. Nothing runs unless the platform level allows it and the
 * shared MraidEnvironment feature map marks the calendar as supported.
 */
package com.misavo.ssp.internal.mraid.commands;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.misavo.ssp.internal.AdLogType;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.mraid.MraidView;
import com.misavo.ssp.internal.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEventCommand extends MraidCommand {

	private static DateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
	static {
		UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Indexed by MRAID day number, so 0 is SU and 6 is SA.
	 */
	private static String[] DAYS_OF_WEEK = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	public CalendarEventCommand(MraidView adView, Uri uri) {
		super(adView, uri);
	}

	/**
	 * Numbers outside 0 to 6 are dropped, and entries that cannot be read as numbers become 0,
	 * which is SU. Example: [1, 3, 9] gives "MO,WE". When no day is valid the result is an empty
	 * string, and the caller then leaves out BYDAY.
	 */
	private String toByDayList(JSONArray daysInWeek) {
		StringBuilder byDayList = new StringBuilder();
		for (int i = 0; i < daysInWeek.length(); i++) {
			int day = daysInWeek.optInt(i);
			if (day >= 0 && day < DAYS_OF_WEEK.length) {
				byDayList.append(DAYS_OF_WEEK[day]).append(",");
			}
		}

		if (byDayList.length() > 0) {
			byDayList.deleteCharAt(byDayList.length() - 1);
		}

		return byDayList.toString();
	}

	/**
	 * Returns an empty string for a null object or a blank frequency, even if an interval is set.
	 * Example: {"frequency":"weekly","daysInWeek":[1,3],"interval":2} gives
	 * "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;". An unknown frequency is logged and adds no FREQ part,
	 * yet a non-zero interval is still appended.
	 */
	private String buildRecurrenceRule(JSONObject recurrence) {
		StringBuilder parts = new StringBuilder();
		if (recurrence == null) {
			return "";
		}

		String frequency = recurrence.optString("frequency");
		if (!StringUtils.isBlank(frequency)) {
			if ("daily".equals(frequency)) {
				parts.append("FREQ=DAILY;");
			} else if ("weekly".equals(frequency)) {
				parts.append("FREQ=WEEKLY;");
				appendWeekDays(recurrence, parts);
			} else if ("monthly".equals(frequency)) {
				parts.append("FREQ=MONTHLY;");
				appendMonthDays(recurrence, parts);
			} else if ("yearly".equals(frequency)) {
				parts.append("FREQ=YEARLY;");
				// Yearly rules take day-of-year, day-of-month and month lists, appended in that
				// order.
				appendYearDays(recurrence, parts);
				appendMonthDays(recurrence, parts);
				appendMonths(recurrence, parts);
			} else {
				Debug.e("frequency is only supported for daily, weekly, monthly and annually");
			}

			// optInt yields 0 for a missing key, so 0 means no INTERVAL part.
			int interval = recurrence.optInt("interval");
			if (interval != 0) {
				parts.append("INTERVAL=").append(interval).append(";");
			}
		}

		return parts.toString();
	}

	private void appendYearDays(JSONObject recurrence, StringBuilder parts) {
		JSONArray daysInYear = recurrence.optJSONArray("daysInYear");
		if (daysInYear != null) {
			String days = joinNumbers(daysInYear);
			if (!days.isEmpty()) {
				parts.append("BYYEARDAY=").append(days).append(";");
			}
		}
	}

	/**
	 * Example: [1, 15] gives "1,15". Unreadable entries become 0. An empty array gives an empty
	 * string, so callers skip the part.
	 */
	private String joinNumbers(JSONArray numbers) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < numbers.length(); i++) {
			list.append(numbers.optInt(i)).append(",");
		}

		if (list.length() > 0) {
			list.deleteCharAt(list.length() - 1);
		}

		return list.toString();
	}

	private void appendWeekDays(JSONObject recurrence, StringBuilder parts) {
		JSONArray daysInWeek = recurrence.optJSONArray("daysInWeek");
		if (daysInWeek != null) {
			String byDay = toByDayList(daysInWeek);
			if (!byDay.isEmpty()) {
				parts.append("BYDAY=").append(byDay).append(";");
			}
		}
	}

	private void appendMonthDays(JSONObject recurrence, StringBuilder parts) {
		JSONArray daysInMonth = recurrence.optJSONArray("daysInMonth");
		if (daysInMonth != null) {
			String days = joinNumbers(daysInMonth);
			if (!days.isEmpty()) {
				parts.append("BYMONTHDAY=").append(days).append(";");
			}
		}
	}

	private void appendMonths(JSONObject recurrence, StringBuilder parts) {
		JSONArray monthsInYear = recurrence.optJSONArray("monthsInYear");
		if (monthsInYear != null) {
			String months = joinNumbers(monthsInYear);
			if (!months.isEmpty()) {
				parts.append("BYMONTH=").append(months).append(";");
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void execute() {
		// Unboxing a missing CALENDAR entry throws NullPointerException, so
		// MraidEnvironment.configure must run before any calendar command.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && MraidEnvironment.featureSupport.get(MraidFeature.CALENDAR)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(uri.getQuery());
			} catch (JSONException e) {
				Debug.e("The query string is not a json object: " + uri.getQuery());

				if (mraidView.getListener() != null) {
					mraidView.getListener().onLogEvent(AdLogType.UNEXPECTED_JSON_STRUCTURE.getAdLogEvent(uri.getQuery()));
				}
			}

			if (jsonObject != null) {
				String title = jsonObject.optString("title");
				// optLong returns 0 for a missing key, so 0 means no begin time, and the same
				// holds for end below. The numbers are passed on unchanged as the calendar's begin
				// and end times in milliseconds since the epoch.
				long start = jsonObject.optLong("start");

				Intent intent = new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI);
				if (!StringUtils.isBlank(title)) {
					intent.putExtra(Events.TITLE, title);
				}

				if (start != 0) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
				}

				String location = jsonObject.optString("location");
				if (!StringUtils.isBlank(location)) {
					intent.putExtra(Events.EVENT_LOCATION, location);
				}

				String summary = jsonObject.optString("notes");
				if (!StringUtils.isBlank(summary)) {
					intent.putExtra(Events.DESCRIPTION, summary);
				}

				long end = jsonObject.optLong("end");
				if (end != 0) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
				}

				String transparency = jsonObject.optString("transparency");
				if (!StringUtils.isBlank(transparency)) {
					// Only the exact value "transparent" marks the event free, and any other
					// non-blank value marks it busy.
					intent.putExtra(Events.AVAILABILITY, (transparency.equals("transparent") ? Events.AVAILABILITY_FREE : Events.AVAILABILITY_BUSY));
				}

				String recurrence = buildRecurrenceRule(jsonObject.optJSONObject("recurrence"));
				if (!StringUtils.isBlank(recurrence)) {
					intent.putExtra(Events.RRULE, recurrence);
				}

				mraidView.getContext().startActivity(intent);
			}
		} else if (mraidView.getListener() != null) {
			// Reached below Ice Cream Sandwich or when the calendar feature is off, and the event
			// carries an empty detail.
			mraidView.getListener().onLogEvent(AdLogType.CALENDAR_PERMISSION_DENIED.getAdLogEvent(""));
		}
	}
}
