/*
 * Formats and parses dates for display, for stored text and for Google Calendar requests. Display
 * text uses Spanish month names and adds Hoy, Ayer or Mañana relative to CalendarDay.today().
 * Stored text uses slash patterns parsed by SimpleDateFormat in the default locale and time zone,
 * and calendar text is converted to yyyy-MM-dd. The parse methods log and return null when the
 * text does not match, so callers get null instead of an exception.
 */
package com.torvivex.sophie.homies.helpers;

import android.util.Log;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    private static final String TAG = DateHelper.class.getSimpleName();
    
    /**
     * Takes a zero-based month, from 0 for Enero to 11 for Diciembre. Any other value returns the
     * empty string.
     */
    public static String monthName(int month) {
        String dateString = "";
        switch (month) {
            case 0:
                dateString = "Enero";
                break;
            case 1:
                dateString = "Febrero";
                break;
            case 2:
                dateString = "Marzo";
                break;
            case 3:
                dateString = "Abril";
                break;
            case 4:
                dateString = "Mayo";
                break;
            case 5:
                dateString = "Junio";
                break;
            case 6:
                dateString = "Julio";
                break;
            case 7:
                dateString = "Agosto";
                break;
            case 8:
                dateString = "Septiembre";
                break;
            case 9:
                dateString = "Octubre";
                break;
            case 10:
                dateString = "Noviembre";
                break;
            case 11:
                dateString = "Diciembre";
                break;
        }
        return dateString;
    }

    /**
     * The month goes straight to monthName, so it is read as zero-based. For day 5, month 2, year
     * 2024, when that date is not today, yesterday or tomorrow, the result is " · 5 Marzo 2024 ·".
     * When it is today, the text ends with " - Hoy ·" instead.
     */
    public static String getStringFromDate(CalendarDay date) {
        String dateString = " · " + date.getDay() + " " + DateHelper.monthName(date.getMonth()) + " " + date.getYear();

        CalendarDay today = CalendarDay.today();
        if (date.getDay() == today.getDay() && date.getMonth() == today.getMonth()
                && date.getYear() == today.getYear())
            dateString += " - Hoy ·";
        else if (DateHelper.isYesterday(date))
            dateString += " - Ayer ·";
        else if (DateHelper.isTomorrow(date))
            dateString += " - Mañana ·";
        else
            dateString += " ·";
        return dateString;
    }

    /**
     * Only swaps dashes for slashes: "2024-03-05" becomes "2024/03/05", the form that stringToDate
     * reads.
     */
    public static String swipeFormat(String date) {
        return date.replace("-", "/");
    }

    /**
     * Builds d/M/yyyy text with the month shifted to one-based, parses it with dd/MM/yyyy and
     * reformats it. Day 5, month 2, year 2024 gives "5/3/2024", which then becomes "2024-03-05".
     */
    public static String getStringFromDateParseable(CalendarDay day) {
        String dateString = day.getDay() + "/" + (day.getMonth()+1) + "/" + day.getYear();
        Date dateFound = stringToDateFromBBDD(dateString);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(dateFound);
    }

    /**
     * Builds the same text as getStringFromDate, with the same Hoy, Ayer and Mañana suffixes.
     */
    public static String getDate(CalendarDay date) {
        String datetimeText = " · " + date.getDay() + " " + DateHelper.monthName(date.getMonth()) + " " + date.getYear();
        CalendarDay today = CalendarDay.today();
        if (date.getDay() == today.getDay() && date.getMonth() == today.getMonth()
                && date.getYear() == today.getYear())
            datetimeText += " - Hoy ·";
        else if (DateHelper.isYesterday(date))
            datetimeText += " - Ayer ·";
        else if (DateHelper.isTomorrow(date))
            datetimeText += " - Mañana ·";
        else
            datetimeText += " ·";
        return datetimeText;
    }

    /**
     * True only when the date has today's month and year and today's day number is exactly one
     * more than the date's day.
     */
    public static boolean isYesterday(CalendarDay date) {
        CalendarDay today = CalendarDay.today();
        return date.getMonth() == today.getMonth() && date.getYear() == today.getYear() && today.getDay() == date.getDay() + 1;
    }

    /**
     * The reverse of isYesterday: same month and year, with the date's day one more than today's.
     */
    public static boolean isTomorrow(CalendarDay date) {
        CalendarDay today = CalendarDay.today();
        return date.getMonth() == today.getMonth() && date.getYear() == today.getYear() && date.getDay() == today.getDay() + 1;
    }

    public static String dateToString(Date date){
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(date);
    }

    public static String dateToStringNoTime(Date date){
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(date);
    }

    /**
     * A colon selects the pattern with time: "2024/03/05 18:30:00" keeps its time, while
     * "2024/03/05" is read as midnight local time. Returns null if the chosen pattern fails to
     * parse.
     */
    public static Date stringToDate(String text){
        Date date;
        if(text.contains(":")) date = StringToDateWithTime(text);
        else date = StringToDateNoTime(text);
        return date;
    }

    /**
     * Text that already contains a dash is returned unchanged as yyyy-MM-dd. Otherwise it is read
     * as dd/MM/yyyy, so "7/4/2024" becomes "2024-04-07".
     */
    public static String stringForGoogleCalendar(String text){
        if(!text.contains("-")){
            Date date = stringToDateFromBBDD(text);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            text = dateFormat.format(date);
        }
        return text;
    }

    /**
     * Logs and returns null when the text does not match dd/MM/yyyy. Single-digit days and months
     * such as "5/3/2024" also parse.
     */
    public static Date stringToDateFromBBDD(String text){
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            Log.e(TAG, "StringToDateNoTimeWithBBDD: Error parsing date " + text);
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats hours and minutes on the 24-hour clock, for example "18:30".
     */
    public static String getTime(Date date){
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    private static Date StringToDateWithTime(String text){
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            Log.e(TAG, "StringToDateWithTime: Error parsing date, maybe it doesn't have time " + text);
            e.printStackTrace();
        }
        return date;
    }

    private static Date StringToDateNoTime(String text){
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            Log.e(TAG, "StringToDateWithTime: Error parsing date " + text);
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Compares the year, month and day fields one by one.
     */
    public static boolean isSameDay(CalendarDay date, CalendarDay otherday){
        return date.getYear() == otherday.getYear() && date.getMonth() == otherday.getMonth()
                && date.getDay() == otherday.getDay();
    }
}
