/*
 * Common base for the two licence checks, each run as an AsyncTask. The static factories return
 * either the checker for XML-format codes or the checker for semicolon-format codes. Subclasses
 * share the licence-file path, the remaining-days field and the lookup from type code to display
 * name.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.SparseArray;

/**
 * 授权检测的基类：doInBackground返回一个键值对，键为返回码，值为"授权类型,企业名称,剩余天数或原因"
 */
public abstract class AppRegister extends AsyncTask<Void, Void, SparseArray<String>> {
	/**
	 * Read by CryptoUtil.decrypt; while it is false, failed decryptions are not logged.
	 */
	protected static final boolean DEBUG = false;

	/**
	 * Evaluated when an instance is built, so the external-storage path is read at construction
	 * time.
	 */
	protected String licFilePath = Environment.getExternalStorageDirectory().getPath() + "/license.lic"; //默认授权证书路径
	protected long validTime;       //剩余天数，-1为无到期限制

	/**
	 * XML格式授权码的授权检测
	 */
	public static AppRegister getAppAuthorizer(Context context, String mCopyRight, String licPath, String mRegisterProductTypeValue,
			String mRegisterTypeValue, String extsInfo, String offLineAuthUrl) {
		return AppAuthorizer.getInstance(context, mCopyRight, licPath, mRegisterProductTypeValue, mRegisterTypeValue, extsInfo, offLineAuthUrl);
	}

	/**
	 * 分号格式授权码的授权检测
	 */
	public static AppRegister getLicenseRegister(Context context, String mCopyRight, String licPath) {
		return LicenseRegister.getInstance(context, mCopyRight, licPath);
	}

	// 授权类型的名称
	protected String getAuthorizationType(String licType) {
		if (licType.equals("0")) {
			return "永久授权";
		} else if (licType.equals("1")) {
			return "注册授权";
		} else if (licType.equals("2")) {
			return "持久授权";
		} else if (licType.equals("3")) {
			return "限时授权";
		}
		return "";
	}
}
