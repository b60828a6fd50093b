package com.cloud.addressbook.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /** Format pattern for year. */
    private static String TimeYearFormat = "yyyy.MM.dd HH:mm";
    
    /** Format pattern for month. */
    private static String TimeMonthFormat = "MM-dd";
    
    /** Format pattern for today. */
    private static String TimeTodayFormat = "HH:mm";
    private static String TimeYestodayFormat = "昨天 HH:mm";
    
    /**
     * One day in milliseconds, despite the name.
     */
    private static final int SevenDayTime = (1000 * 60 * 60 * 24);
    
     /** Return the textual representation of a timestamp.
     * @param date the date to get timestamp string
     * @return timestamp string
     */
    public static String getTimestampString(Date date)
    {
        final Date now = new Date(System.currentTimeMillis());
        final Calendar tcal = Calendar.getInstance();
        tcal.setTime(date);
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTime(now);
        
        String ret = "";
        
        // Counts whole local days by integer division after shifting by the zone and DST offsets,
        // so "today" and "yesterday" follow local midnights.
        final long betweenday = (now.getTime() + cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET)) / SevenDayTime
                - (date.getTime() + tcal.get(Calendar.ZONE_OFFSET) + tcal.get(Calendar.DST_OFFSET)) / SevenDayTime;
        
        SimpleDateFormat simpleformat = null;
        
        if (betweenday == 0)
        {
            simpleformat = new SimpleDateFormat(TimeTodayFormat);
            ret = simpleformat.format(date);
        }
        else if (betweenday == 1){                            //昨天
        	simpleformat = new SimpleDateFormat(TimeYestodayFormat);
            ret = simpleformat.format(date);
        }
        else if (betweenday <= 7 && betweenday > 1){          //星期形式
        	int cur = tcal.get(Calendar.DAY_OF_WEEK);
        	switch (cur) {
			case Calendar.SUNDAY:
				String TimeWeekFormat = "星期日 HH:mm";
	            simpleformat = new SimpleDateFormat(TimeWeekFormat);
				break;
			case Calendar.MONDAY:
				TimeWeekFormat = "星期一 HH:mm";
	            simpleformat = new SimpleDateFormat(TimeWeekFormat);
				break;
			case Calendar.TUESDAY:
				TimeWeekFormat = "星期二 HH:mm";
	            simpleformat = new SimpleDateFormat(TimeWeekFormat);
				break;
			case Calendar.WEDNESDAY:
				TimeWeekFormat = "星期三 HH:mm";
	            simpleformat = new SimpleDateFormat(TimeWeekFormat);
				break;
			case Calendar.THURSDAY:
				TimeWeekFormat = "星期四 HH:mm";
	            simpleformat = new SimpleDateFormat(TimeWeekFormat);
				break;
			case Calendar.FRIDAY:
				TimeWeekFormat = "星期五 HH:mm";
	            simpleformat = new SimpleDateFormat(TimeWeekFormat);
				break;
			case Calendar.SATURDAY:
				TimeWeekFormat = "星期六 HH:mm";
	            simpleformat = new SimpleDateFormat(TimeWeekFormat);
				break;
			default:
				break;
			}
        	
            // Every DAY_OF_WEEK value sets a format, so default is never reached here.
            ret = simpleformat.format(date);
        }
        else if (betweenday > 7)                              //超过七天
        {
            simpleformat = new SimpleDateFormat(TimeYearFormat);
            ret = simpleformat.format(date);
        }
        else
        {
            // 日期晚于当前时间，返回空串
        }
        
        return ret;
    }
    
    /**
     * 判断时间差是否超过3分钟
     * 
     * @param when1
     * @param when2
     * @return true if when1 is more than 3 minutes after when2; false otherwise.
     */
    public static boolean isCloseEnough(long when1, long when2) {
        // Integer division drops partial minutes, so 3 min 59 s counts as 3 and gives false; when1
        // earlier than when2 also gives false.
        long diff = (when1 - when2) / 1000 / 60 ;  //分钟差
        return  diff > 3 ;
    }
}
