/*
 * Callbacks for a payment outcome; payComplete defaults to doing nothing.
 */
package com.taltanix.lib.pay;

/**充值结果回调
 */
public abstract class PayResultListener{
	
	public void payComplete(String msg){}
	
	public abstract void paySuccess(String msg);
	
	public abstract void payFail(String msg);

	
}
