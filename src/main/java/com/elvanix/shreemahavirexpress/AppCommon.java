package com.elvanix.shreemahavirexpress;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * Application-wide holder for session values shared across screens; it lives as long as the
 * process, and each field is null until set.
 */
public class AppCommon extends Application {
	private String strUserName;

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrPassword() {
		return strPassword;
	}

	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}

	public String getStrAccessPattern() {
		return strAccessPattern;
	}

	public void setStrAccessPattern(String strAccessPattern) {
		this.strAccessPattern = strAccessPattern;
	}

	public String getStrRoname() {
		return strRoname;
	}

	public void setStrRoname(String strRoname) {
		this.strRoname = strRoname;
	}

	public String getStrDesignation() {
		return strDesignation;
	}

	public void setStrDesignation(String strDesignation) {
		this.strDesignation = strDesignation;
	}

	private String strPassword;
	private String strAccessPattern;
	private String strRoname;
	private String strDesignation;
	private Integer intEntryId;

	public Integer getIntEntryId() {
		return intEntryId;
	}

	public void setIntEntryId(Integer intEntryId) {
		this.intEntryId = intEntryId;
	}

	public Integer getIntCenterId() {
		return intCenterId;
	}

	public void setIntCenterId(Integer intCenterId) {
		this.intCenterId = intCenterId;
	}

	private Integer intCenterId;


	public Integer getIntReference() {
		return intReference;
	}

	public void setIntReference(Integer intReference) {
		this.intReference = intReference;
	}

	private Integer  intReference;
	/**
	 * Package-private, so classes in this package can read them without the getters.
	 */
	Boolean weightFlag;
	Boolean AmountFlag;

	public Boolean getWeightFlag() {
		return weightFlag;
	}

	public void setWeightFlag(Boolean weightFlag) {
		this.weightFlag = weightFlag;
	}

	public Boolean getAmountFlag() {
		return AmountFlag;
	}

	public void setAmountFlag(Boolean amountFlag) {
		AmountFlag = amountFlag;
	}

	private String strMobileNo;

	public String getStrMobileNo() {
		return strMobileNo;
	}

	public void setStrMobileNo(String strMobileNo) {
		this.strMobileNo = strMobileNo;
	}

	/**
	 * Built once when the class loads; the path depends on the external storage directory at that
	 * time.
	 */
	static String imgPath = Environment.getExternalStorageDirectory() + "/Android/data/com.elvanix.shreemahavircourier/DrsImages";

	/*Check net connection*/
	public Boolean isConnected(Context contextParam){
		try{
			ConnectivityManager	check = (ConnectivityManager)
					contextParam.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info = check.getAllNetworkInfo();
			int length=info.length;
			for(int i=0;i<length;i++){
				if (info[i].getState() == NetworkInfo.State.CONNECTED){
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs a screen's update from its worker thread on the UI thread, if the screen is still
	 * attached then. A user may leave the screen, or rotate it, while the call runs: the old
	 * fragment then has no activity, and its reply is dropped.
	 */
	static void runOnUiThread(final Fragment screen, final Runnable update) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (screen.getActivity() != null) {
					update.run();
				}
			}
		});
	}

	/**
	 * Closes a screen's progress dialog from its worker thread. If the activity went while the call
	 * ran (a rotation), the dialog's window went with the activity's and has no parent any more:
	 * dismissing it then would throw.
	 */
	static void dismiss(final Dialog dialog) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (dialog.getWindow().getDecorView().getParent() != null) {
					dialog.dismiss();
				}
			}
		});
	}
}
