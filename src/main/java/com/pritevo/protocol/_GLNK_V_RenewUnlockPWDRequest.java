/*
 * Carries old and new unlock passwords as 16-byte fields filled through MyUtil.char2bytes.
 * serialize writes the old password, then the new one; the resever array is not written.
 */
package com.pritevo.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class _GLNK_V_RenewUnlockPWDRequest {
	 public byte[] oldpwd=new byte[16];
	 public byte[] newpwd=new byte[16];
	 public byte[] resever=new byte[8];
	 public _GLNK_V_RenewUnlockPWDRequest(){
		 
	 }
	 public void setOldpwd(String str) {
		 MyUtil util = new MyUtil();
		 // Replaces the default zero array with whatever char2bytes returns for length 16.
		 oldpwd = util.char2bytes(str, 16);
	 }
	 public void setNewpwd(String str) {
		 MyUtil util = new MyUtil();
		 newpwd = util.char2bytes(str, 16);
	 }
	 //序列化
	public byte[] serialize()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);//创建一个新的数据输出流
	  try {
	       dos.write(oldpwd);
	       dos.write(newpwd);
           /*
            * 关闭流
            */
              dos.close();
              bos.close();
			

		} catch (Exception e) {
			
		}
	       
		return bos.toByteArray();

	}
}
