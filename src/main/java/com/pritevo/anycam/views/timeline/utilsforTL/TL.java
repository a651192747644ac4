/*
 * Picks the recording segment for an instant from parallel start, end and file-name lists that
 * share an index. getTIME tries three cases in order: outside the whole range it picks the first
 * or last segment, inside a segment it picks that one, and in a gap it picks the segment after the
 * gap. Every path ends in get_time_name, which matches by reference, so the Data it gets must be a
 * list element.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

import com.pritevo.anycam.views.timeline.bean.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TL {
    TIME before_after_time;
    TIME if_ontime;
    TIME  on_blank;
    boolean if_be_af=false;
    Data min=null;
    Data max=null;
    ArrayList<Data> newstart=new ArrayList<>();
    public TIME get_time_name(int flag,Data data,ArrayList<Data> start,ArrayList<Data> end,String gid ,ArrayList<String> file_name){
        int i=0,j=0;
        for( i=0;i<start.size();i++){
            // Reference match: an equal but distinct Data is not found, and the method then
            // returns null.
            if(data==start.get(i)){
                return new TIME(start.get(i).toString(),end.get(i).toString(),gid,file_name.get(i));
            }
        };
        for( j=0;j<end.size();j++){
            if(data==end.get(j)){
                return new TIME(start.get(j).toString(),end.get(j).toString(),gid,file_name.get(j));
            }
        }
       return null;
    }

    public boolean be_af(ArrayList<Data> start1,ArrayList<Data> end1,Data currenttime){
        if(start1.size()>0){
             min=get_min_max.getMin(start1);
             max=get_min_max.getMax(end1);
            // Strictly before the earliest start or strictly after the latest end; an empty start
            // list gives false.
            if(min.BigerThan1(currenttime)||currenttime.BigerThan1(max)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public TIME get_first_last(Data data, ArrayList<Data> start, ArrayList<Data> end, String gid ,ArrayList<String> file_name){
         min=get_min_max.getMin(start);
         max=get_min_max.getMax(end);
        // Before the range yields the earliest segment; after it, the segment holding the latest
        // end.
        if(min.BigerThan1(data)){
            return get_time_name(0,min,start,end,gid,file_name);
        }else  if(data.BigerThan1(max)){
            return get_time_name(0,max,start,end,gid,file_name);
        }else{
            return null;
        }

    }

    public TIME if_on_time(Data data,ArrayList<Data> start,ArrayList<Data> end,String gid,ArrayList<String> file_name){
        int Flag=0;
        for(int i=0;i<start.size();i++){
            // Operator precedence makes this (strictly inside) or equal to either endpoint, so
            // endpoints count; the first matching index wins.
            if(data.BigerThan1(start.get(i))&&end.get(i).BigerThan1(data)||data.equals(start.get(i))||data.equals(end.get(i))){
                return get_time_name(Flag,start.get(i),start,end,gid,file_name);
             }
        }
        return null ;

    }


    /**
     * With segments [a1,b1], [a2,b2], [a3,b3], dropping the earliest start and latest end and
     * sorting leaves ends [b1,b2] and starts [a2,a3]. An instant strictly between b1 and a2
     * returns the segment starting at a2.
     */
    public TIME get_time_through_blank(ArrayList<Data> start,ArrayList<Data> end,Data currenttime,String gid,ArrayList<String> file_name){
        //透解获取 处于两个断点之间

        if(start!=null) {
            newstart.clear();
            newstart.addAll(start);
            // Removal goes through Object.equals, which for Data is identity, so exactly the min
            // element is taken out.
            newstart.remove(get_min_max.getMin(start));
            Collections.sort(newstart, new Comparator<Data>() {
                @Override
                public int compare(Data data1, Data data2) {
                    // Numeric order of the digit strings is time order as long as all years have
                    // the same digit count.
                    return Double.valueOf(data1.toString()).compareTo(Double.valueOf(data2.toString()));
                }
            });

            ArrayList<Data> oldend = new ArrayList<>();
            oldend.addAll(end);
            oldend.remove(get_min_max.getMax(end));
            Collections.sort(oldend, new Comparator<Data>() {
                @Override
                public int compare(Data data1, Data data2) {
                    return Double.valueOf(data1.toString()).compareTo(Double.valueOf(data2.toString()));
                }
            });



            // An end list shorter than the start list throws here; the exception is printed and
            // null follows.
            try{ for(int i=0;i< newstart.size()  ;i++){
                if(currenttime.BigerThan1(oldend.get(i))&&newstart.get(i).BigerThan1(currenttime)){
                    return  get_time_name(0,newstart.get(i),start,end,gid,file_name);
                };
            }}catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;

    }



    public TIME getTIME(ArrayList<Data> start, ArrayList<Data> end, Data currenttime, String gid, ArrayList<String> file_name){
        // Fewer than two segments gives null.
        if(start!=null&&start.size()>1){
            if_be_af=be_af(start,end,currenttime);

            if(if_be_af){
                before_after_time=get_first_last(currenttime,start,end,gid,file_name);
                return before_after_time;

            }else   if(!if_be_af){
                //判断是否在时间段上
                if_ontime=if_on_time(currenttime,start,end,gid,file_name);
                if(if_ontime!=null){
                   return  if_ontime;
                }else if(if_ontime==null){


                    System.out.println("i an in the if_ontime=null");
                    on_blank=get_time_through_blank(start,end,currenttime,gid,file_name);
                    return  on_blank;
                }
            }
        }

        return null;
    }

}
