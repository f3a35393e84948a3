/*
 * Static date and random helpers. They format the current time in GMT+8 and compare dates by day
 * or time of day. They also pick random instants in the last day and jitter download progress.
 */
package com.talsafen.sfly.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static String getTime(String pattern){
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Compares "yyyyMMdd" strings, which sort like dates, so a date today or any later day returns
     * true.
     */
    public static boolean isTaday(Date date){

        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String dated = sf.format(date);
        String nows = sf.format(new Date());
        return dated.compareTo(nows) >= 0;
    }

    public static Date getDateBefore(Date d, int day){
        Calendar now =Calendar.getInstance();
        now.setTime(d);
        // Calendar is lenient by default, so going past day 1 rolls back a month: March 1 minus 1
        // gives the last day of February.
        now.set(Calendar.DATE,now.get(Calendar.DATE)-day);
        return now.getTime();
    }

    /**
     * Compares only the time of day as an HHmmss number, e.g. 09:30:00 becomes 93000, so the dates
     * themselves are ignored.
     */
    public static boolean isTadayBeFor(Date date,Date old){
        SimpleDateFormat sf = new SimpleDateFormat("HHmmss", Locale.CHINA);
        Integer daynew = Integer.valueOf(sf.format(date));
        Integer dayold = Integer.valueOf(sf.format(old));
        return daynew>dayold;
    }


    public static Date randomDate(){
        new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        //上一天的时间
        Date onesDate =  new Date(curDate.getTime()- 24*3600*1000) ;
        // Picks a random instant strictly between 24 hours ago and now.
        long time = DateUtils.randomBetween(onesDate.getTime(),curDate.getTime());
        return new Date(time);
    }

    /***
     * 在时间区间内获取随机时间
     * @param begin
     * @param end
     * @return
     */
    private static long randomBetween(long begin, long end) {
        // For (1, 5), rtn is 1 + 0..3, so it lies in 1..4. Rerolling 1 leaves 2, 3 or 4. If end is
        // begin+1, rtn is always begin, so the call recurses until the stack overflows.
        long rtn = begin + (long) (Math.random() * (end - begin));
        //如果返回的是开始时间和结束时间，则递归调用本函数查找随机值
        if (rtn == begin || rtn == end) {
            return randomBetween(begin, end);
        }
        return rtn;
    }

    public static List<Integer> randomDownLoad(long download,long filesize){
        List<Integer> list = new ArrayList<Integer>();
        // With zero for either argument it returns an empty list, which also avoids dividing by
        // zero.
        if(download != 0l && filesize !=0l){
            //共三组，每组为上下浮动的两个值
            float jindu = ((float) download/filesize);//当前进度 20/40=0.5
            long ase = DateUtils.randomBetween(1, 5);// 介于1和5之间
            // Each pair brackets the progress percent, e.g. 20 of 40 with ase 3 gives (103*0.5)=51
            // and (97*0.5)=48.
            list.add((int) ((ase + 100) * jindu));
            list.add((int) ((100 - ase) * jindu));

            long ase2 = DateUtils.randomBetween(1, 5);// 介于1和5之间
            list.add((int) ((ase2 + 100) * jindu));
            list.add((int) ((100 - ase2) * jindu));

            long ase3= DateUtils.randomBetween(1, 5);// 介于1和5之间
            list.add((int) ((ase3 + 100) * jindu));
            list.add((int) ((100 - ase3) * jindu));
        }
        return list;
    }
}
