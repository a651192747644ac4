/*
 * Contract for deleting alarm notifications by device gid or alarm id.
 */
package com.pritevo.anycam.presenter;

public interface IDelAlarmMsgPresenter
{
	/**
	 * 通过gid删除报警通知；
	 * @param gid
	 */
	public void delMsgByDev(String gid);
	public void delMsgById(long id);
}
