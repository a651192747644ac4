/*
 * Finds the earliest or latest Data in a list with BigerThan1, returning the element itself so TL
 * can match it by reference.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

import com.pritevo.anycam.views.timeline.bean.Data;

import java.util.ArrayList;

public class get_min_max {

    /**
     * Ties keep the first maximum; an empty list throws.
     */
    public static Data getMax(ArrayList<Data> currenttime){
        Data max=currenttime.get(0);

        for(int i=1;i<currenttime.size();i++){
            if(currenttime.get(i).BigerThan1(max)){
                max=currenttime.get(i);
            }
        }
      return max;
    }

    /**
     * Same result as getMax, tracked by index.
     */
    public static Data getMax_2(ArrayList<Data> currenttime){
        int max=0;

        for(int i=1;i<currenttime.size();i++){
            if(currenttime.get(i).BigerThan1(currenttime.get(max))){
                max=i;
            }
        }
        return currenttime.get(max);
    }




    /**
     * Ties keep the first minimum; a null list gives null and an empty one throws.
     */
    public static Data getMin(ArrayList<Data> currenttime){
        int min=0;
        if(currenttime!=null){
            for(int i=1;i<currenttime.size();i++){
                if(currenttime.get(min).BigerThan1(currenttime.get(i))){
                    min=i;
                }
            }
            return currenttime.get(min);
        }
        return null;

    }

}
