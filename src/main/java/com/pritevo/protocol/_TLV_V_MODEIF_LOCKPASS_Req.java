/*
 * Builds a lock-password change request from the old and the new password, each set through
 * MyUtil.char2bytes at 32 bytes, then two reserved bytes. Together they make the 66 bytes that
 * GetStructSize reports.
 */
package com.pritevo.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class _TLV_V_MODEIF_LOCKPASS_Req {   
         byte[] old_lockPwd = new byte[32];
         byte[] new_lockPwd = new byte[32];
         byte[] reverse = new byte[2];
         public _TLV_V_MODEIF_LOCKPASS_Req(){      
    	
         }
         
         public void setOldpwd(String pwd){
        	    MyUtil util = new MyUtil();
        	    old_lockPwd = util.char2bytes(pwd, 32); 
         }
         public void setNewpwd(String pwd){
       	    MyUtil util = new MyUtil();
       	    new_lockPwd = util.char2bytes(pwd, 32); 
         }
         public byte[] serialize()throws IOException {
        	 ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	 DataOutputStream dos = new DataOutputStream(bos);
        	 // Writing with an explicit length of 32 throws IndexOutOfBoundsException if
        	 // char2bytes returned a shorter array.
        	 dos.write(old_lockPwd,0,32);        	 
        	 dos.write(new_lockPwd,0,32);
        	 dos.write(reverse,0,2);
        	  bos.close();
              dos.close();
			  return bos.toByteArray();        	 
         }
        public static int GetStructSize()
		 {
			  return 66;
		 }
	
}
