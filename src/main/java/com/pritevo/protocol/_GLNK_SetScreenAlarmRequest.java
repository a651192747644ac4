/*
 * Builds a screen-alarm setting request: a little-endian int total length, followed by one 8-byte
 * entry per flag. Each entry holds an on/off value and a reserved int that is zero.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _GLNK_SetScreenAlarmRequest {
         int ScreenListLen;
	     int num; //设置数量
	     int[] isAlarms; //设置的列表
	      
	     public _GLNK_SetScreenAlarmRequest( int num,int[] isAlarms){
	    	    this.num = num;
	    	    this.isAlarms =isAlarms;
	     }
		public byte[] seriealize() {
			// The length includes its own 4 bytes, so num = 2 gives 4 + 8*2 = 20. The buffer is
			// sized from num but the loop runs over isAlarms.length, so the two must agree or the
			// puts overflow the buffer.
			ScreenListLen = 4+8*num;
			ByteBuffer b = ByteBuffer.allocate(ScreenListLen);
			b.order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(ScreenListLen); 
           for(int i=0; i<isAlarms.length;i++){
        	    _GLNK_ScreenList glnk = new _GLNK_ScreenList();
        	    // Any flag value other than 1 is sent as 0.
        	    if(isAlarms[i]==1){
        	    	  glnk.ifSetAlarm = 1; //设置布报警
        	    }else{
        	    	   glnk.ifSetAlarm = 0; //不设置布报警
        	    }    	    
        	    b.putInt(glnk.ifSetAlarm); 
        	    b.putInt(glnk.reserve); 
           }			
           return b.array();			
		}	
		public class _GLNK_ScreenList {
		    int  ifSetAlarm; //设置是否 普通全屏侦测报警
		    int  reserve;
	 
	    }
}
