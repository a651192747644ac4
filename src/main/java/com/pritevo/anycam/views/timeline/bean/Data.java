/*
 * Holds an instant as six int fields, year down to second. It supplies the comparisons the
 * timeline lookup uses: exact equality, a strict later-than test, a seconds difference across at
 * most one midnight, and a compact digit string that other code sorts numerically.
 */
package com.pritevo.anycam.views.timeline.bean;

import java.text.DecimalFormat;

public class Data {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int secord;

    String pattern = "00";
    /**
     * Pads fields below 100 to two digits, so month 3 prints as 03.
     */
    DecimalFormat df = new DecimalFormat(pattern);

    public Data(){

    }

    /**
     * Overloads rather than overrides Object.equals, so ArrayList.remove and similar methods still
     * compare Data by reference.
     */
    public boolean equals(Data data){
        if(year==data.year&&month==data.month&&day==data.day
                &&hour==data.hour&&minute==data.minute&&secord==data.secord){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Uses time of day only. If the argument's day, month and year are each at most this one's, it
     * counts as the same day; otherwise 24 hours are added. So 23:59:50 to a next-day 00:00:10
     * gives 86410 - 86390 = 20.
     */
    public int getMuch(Data data){
       if(data.day<=day&&data.month<=month&&data.year<=year){

         int end=data.hour*60*60+data.minute*60+data.secord;
         int before=hour*60*60+minute*60+secord;
           return end-before;
       }else{
           int end=(data.hour+24)*60*60+data.minute*60+data.secord;
           int before=hour*60*60+minute*60+secord;
           return end-before;
       }
    }

    /**
     * The first differing field, year first, decides; equal instants return false in both
     * directions.
     */
    public  boolean BigerThan1(Data data){
        if(year>data.year){
            return true;
        }else if(year==data.year){
            if(month>data.month){
                return true;
            }else if(month==data.month){
                if(day>data.day){
                    return true;
                }else if(day==data.day){
                    if(hour>data.hour){
                        return true;
                    }else if(hour==data.hour){
                        if(minute>data.minute){
                            return true;
                        }else if(minute==data.minute){
                            if(secord>data.secord){
                                return true;
                            }else{
                                return false;
                            }
                        }else{
                            return false;
                        }
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }
    }


    public Data(int year, int month, int day, int hour, int minute, int secord) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.secord = secord;
    }

   public String toString(){
        // Year is unpadded, giving 14 digits for a four-digit year.
        String str=String.valueOf(year)+df.format(month)+df.format(day)
                +df.format(hour)+df.format(minute)+df.format(secord);
         return str;
   }


    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }


    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getSecord() {
        return secord;
    }

    public void setSecord(int secord) {
        this.secord = secord;
    }
}
