/*
 * Holds one reading from exercise equipment as strings, with every numeric field starting at 0 and
 * time at 0:0. newSportData compares a starting reading with a later one and builds a reading for
 * the span between them. Step, calorie, count, distance and damp become differences; speed, slope
 * and pulse take the later value; time becomes an hh:mm:ss duration. When a later value is lower
 * than the starting one, that field in old is first reset to 0, so the caller's starting object is
 * changed.
 */
package com.wellatec.activity.device.sport;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SportData implements Cloneable{
    public String count;
    public String time;
    public String speed;
    public String calorie;
    public String distance;
    public String pulse;
    public String damp;
    public String slope;
    public String model;
    public String program;
    public String step;

    public SportData(){
        count = "0";
        time = "0:0";
        speed = "0";
        calorie = "0";
        distance = "0";
        pulse = "0";
        damp = "0";
        slope = "0";
        model = "0";
        program = "0";
        step = "0";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static SportData newSportData(SportData old,SportData news){
        SportData nSportData= new SportData();
        // Resetting old to 0 when a value drops treats the later number as counting from zero, so
        // the result is the later value itself: with old 120 and news 30, the step result is 30.
        if(Integer.parseInt(news.step)<Integer.parseInt(old.step)){
            old.step = "0";
        }
        nSportData.step = Integer.toString(Integer.parseInt(news.step)-Integer.parseInt(old.step));
        if(Double.parseDouble(news.calorie)<Double.parseDouble(old.calorie)){
            old.calorie = "0";
        }
        // Decimal results keep one digit after the point; 12.34 minus 2.1 gives 10.2.
        nSportData.calorie =java.lang.String.format("%.1f",Double.parseDouble(news.calorie)-Double.parseDouble(old.calorie) );
        if(Double.parseDouble(news.count)<Double.parseDouble(old.count)){
            old.count = "0";
        }if(Integer.parseInt(news.count)<Integer.parseInt(old.count)){
            old.count = "0";
        }
        nSportData.count = java.lang.String.format("%.1f", Double.parseDouble(news.count)-Double.parseDouble(old.count));
        Log.d("tag","old:"+old.speed+","+"new"+news.speed);
        if(Float.parseFloat(news.speed) < Float.parseFloat(old.speed))
        {
            old.speed = "0";
        }
        nSportData.speed = java.lang.String.format("%.1f", Double.parseDouble(news.speed));
        if(Double.parseDouble(news.distance)<Double.parseDouble(old.distance)){
            old.distance = "0";
        }
        nSportData.distance = java.lang.String.format("%.1f", Double.parseDouble(news.distance) - Double.parseDouble(old.distance));
        if(Integer.parseInt(news.damp)  < Integer.parseInt(old.damp)){
            old.damp = "0";
        }
        nSportData.damp = Integer.toString(Integer.parseInt(news.damp) - Integer.parseInt(old.damp));
        if(Integer.parseInt(news.slope) < Integer.parseInt(old.slope)){
            old.slope = "0";
        }
        nSportData.slope =news.slope;
        if(Integer.parseInt(news.pulse) < Integer.parseInt(old.pulse)){
            old.pulse = "0";
        }
        nSportData.pulse = news.pulse;

        // Both times are parsed as minutes and seconds. If the later one is earlier, old.time is
        // set to 0:0 and the span is measured from zero instead.
        Calendar oldCal = formatDate(old.time);
        Calendar newCal = formatDate(news.time);

        long timeStamp = newCal.getTimeInMillis() - oldCal.getTimeInMillis();
        if(newCal.getTimeInMillis()<oldCal.getTimeInMillis()){
            old.time = "0:0";
            timeStamp = newCal.getTimeInMillis() - formatDate(old.time).getTimeInMillis();
        }
        // The millisecond span is split into whole hours, minutes and seconds; 95000 ms gives 0, 1
        // and 35, written as 00:01:35.
        long time = timeStamp / 1000;
        long hour = time / 60 / 60;
        long min = (time - (hour * 60 * 60)) / 60;
        long second = time - (hour * 60 * 60) - (min * 60);
        nSportData.time = fillData(hour) + ":" + fillData(min)+":"+fillData(second);
        return nSportData;
    }

    private static String fillData(long data){
        // Pads only single-digit values, so 5 becomes 05 while 12 and 100 stay as they are.
        if(Long.toString(data).length() == 1) {
            return "0" + data;
        }else{
            return Long.toString(data);
        }
    }

    public static Calendar formatDate(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        Date olddate = null;
        try {
            olddate = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(olddate);
        return cal;
    }

    public String getTime(){
        // A value with three parts is returned unchanged; otherwise 00: is put in front, so 12:30
        // becomes 00:12:30.
        String[] times = time.split(":");
        if(times.length == 3){
            return time;
        }
        return "00:"+time;
    }

}
