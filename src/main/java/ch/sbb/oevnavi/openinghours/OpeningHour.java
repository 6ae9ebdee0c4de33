/*
 * One opening rule: a set of day codes plus start and end times in minutes since midnight, with
 * the end minute itself still counting as open.
 */
package ch.sbb.oevnavi.openinghours;

import java.util.ArrayList;

public class OpeningHour {
	private ArrayList<String> days = new ArrayList<String>();
	public int startHourID;
	public int endHourID;
	public OpeningHour(String[] ids, int startHourID, int endHourID) {
		for(String s : ids) {
			days.add(s);
		}
		this.startHourID = startHourID;
		this.endHourID = endHourID;
	}
	
	public boolean hasDay(String dayID) {
		return days.contains(dayID);
	}
	
	protected boolean isHourOkayNormal(int hourID) {
		if(hourID<startHourID) return false;
		return hourID<=endHourID;
	}
	
	protected boolean isHourOkayInvert(int hourID) {
		return hourID<=endHourID || hourID>=startHourID;
	}
	
	/**
	 * When start is not below end, the range wraps midnight: start 1320 (22:00) and end 120
	 * (02:00) admit 60 and 1380 but not 600, and equal start and end admit every minute.
	 */
	protected boolean isHourOkay(int hourID) {
		if(startHourID<endHourID) return isHourOkayNormal(hourID);
		return isHourOkayInvert(hourID);
	}

	public boolean isOpened(String dayID, int hourID) {
		if(!hasDay(dayID)) return false;
		if(!isHourOkay(hourID)) return false;
		return true;
	}
}
