package ch.sbb.oevnavi.openinghours;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses a string such as "MO,TU:0800-1800;SA:0900-1200" and checks it against the current time in
 * Europe/Berlin.
 */
public class OpeningHours {

	private ArrayList<OpeningHour> items = new ArrayList<OpeningHour>();

	public OpeningHours(String hour) {
		Init(hour);
	}
	
	/**
	 * Null or empty input leaves no entries. A part without ":" or "-" throws while indexing.
	 */
	protected void Init(String hour) {
		if(hour==null) return;
		if(hour.length()==0) return;
        String[] items1 = hour.split(";");
        for(String s : items1) {
        	String[] arg = s.split(":");
        	String[] argDays = arg[0].split(",");
        	String[] argHours = arg[1].split("-");
        	items.add(new OpeningHour(argDays, getHourID(argHours[0]), getHourID(argHours[1])));
        }
	}

	public boolean isOpened() {
		//Take into account ONLY the time in the german region (CET)
		if(items.size()==0) return true;
		GregorianCalendar cal = new GregorianCalendar(Locale.GERMANY);
		cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		Date d = new Date();
		cal.setTime(d);
		int dayNumber = cal.get(Calendar.DAY_OF_WEEK);
		String dayID = getDayID(dayNumber);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Minutes since midnight, matching getHourID. For example, 14:05 gives 845.
		int hourID = minute + (hour*60);
		for(OpeningHour o : items) {
			if(o.isOpened(dayID, hourID)) return true;
		}
		return false;
	}
	
	/**
	 * Gives the latest end time of the entries that list today, or "" if none does. Ends compare as
	 * times of the day: the 02:00 end of a range past midnight comes before an 18:00 end.
	 */
	public String getTodayLastOpeningHour() {
		//Take into account ONLY the time in the german region (CET)
		GregorianCalendar cal = new GregorianCalendar(Locale.GERMANY);
		cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		Date d = new Date();
		cal.setTime(d);
		int dayNumber = cal.get(Calendar.DAY_OF_WEEK);
		String dayID = getDayID(dayNumber);
		int last = -1;
		for(OpeningHour o : items) {
			if(o.hasDay(dayID)) last = Math.max(last, o.endHourID);
		}
		return last<0 ? "" : hourIDtoString(last);
	}
	
	private String hourIDtoString(int hourID) {
		int minutes = hourID%60;
		int hour = hourID/60;
		return String.format("%02d:%02d", hour, minutes);
	}

	/**
	 * Reads the first four characters as HHMM. For example, "0830" gives 8*60+30 = 510.
	 */
	static protected int getHourID(String hour) {
		String sHour = hour.subSequence(0, 2).toString();
		String sMinute = hour.subSequence(2, 4).toString();
		int hourID = Integer.parseInt(sHour);
		int minuteID = Integer.parseInt(sMinute);
		return (hourID*60)+minuteID;
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to the day IDs used in the
	 * input string.
	 */
	static protected String getDayID(int p) {
		switch(p) {
		case 1:
			return "SU";
		case 2:
			return "MO";
		case 3:
			return "TU";
		case 4:
			return "WE";
		case 5:
			return "TH";
		case 6:
			return "FR";
		case 7:
			return "SA";		
		}
		return "";
	}

}
