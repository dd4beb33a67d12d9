/*
 * Decides whether the app is licensed by combining an encrypted license code, a locally saved
 * license file and calls to a registration server, and reports one result code mapped to a
 * comma-separated message in a SparseArray. doInBackground decrypts the code in
 * authorizeWithLicCode, which reads the license type and then either answers directly (types 2 and
 * 3), runs the offline device-id check (type 0 with a unique code), or lets verifyLocalLic choose
 * between the saved file and a network request. The network path sends an encrypted XML request,
 * retries empty replies, and writes or merges the returned license into the file. Steps share
 * state through fields such as responseLic, licType, validTime, failReason and the match flags, so
 * later checks read values left by earlier ones.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * AppRegister的子类：根据授权码和授权文件执行授权检测
 */ 
class AppAuthorizer extends AppRegister {
	private static AppAuthorizer instance;
	
	/**
	 * These three are static and the constructor overwrites them only with non-empty arguments, so
	 * an empty argument keeps the value from an earlier instance.
	 */
	private static   String copyRight;    //授权密钥
	private static   String productType   ;        //产品类型
	private static   String registerType    ;     //授权类型
	
	/**
	 * Built by loadLicFile from licFilePath; checkCompany deletes this file when the identity
	 * check fails.
	 */
	private static File licFile;                          //授权证书
	/**
	 * Parsed from the file at construction and replaced by every non-empty server reply in
	 * requestLicense; callers check it for null before use.
	 */
	private LicenseInfo responseLic;                //授权信息
	
	private String companySn = "";
	private String hardSn;
    private String sysSn;
    private String secondarySn;
    private String androidId;
	private String licType = "";
	private String productCode = "";
	private String expireDate = "";   
	private String companyName = "";
	private String sourceType = "0";
	private String extsInfo;
	private String uniqueCode; //唯一码，来源于授权码
	private String registerUrl = "http://register.example:8080/iWebRegister/register/app2Register.htm?os=1&UUID=";
	private String verifyUrl = "http://register.example:8080/iWebRegister/register/app2RegisterVerify.htm?os=1&UUID=";
	/**
	 * Stays empty unless a non-empty authUrl is passed, in which case offLineAuth returns 301.
	 */
	private String offLineAuthUrl;
	/**
	 * Holds the server's error text from checkRegistration and becomes the message for code 300.
	 */
	private String failReason;
	/**
	 * Both flags start true and are rewritten by checkCompany; codeForTypeOne uses them to tell
	 * 102 from 105.
	 */
	private boolean companyMatch = true;
	private boolean hardSnMatch = true;
	
	/**
	 * Reads the device identifiers first, then the settings; loadLicFile must run last because it
	 * reads licFilePath and productType.
	 */
	private AppAuthorizer(Context context, String mCopyRight, String licPath, String mRegisterProductTypeValue, 
			String mRegisterTypeValue, String extsInfo, String authUrl) {
		this.offLineAuthUrl = "";
		// 初始化硬件识别信息
		this.hardSn = AuthorityUtils.getImei(context);
		this.sysSn = AuthorityUtils.getDeviceId2(context);
		this.secondarySn = AuthorityUtils.getMacAddress(context);
		this.androidId = AuthorityUtils.getAndroidId(context);
		this.extsInfo = extsInfo;
		if(!TextUtils.isEmpty(mCopyRight)) {
			copyRight = mCopyRight;
		}
		if(!TextUtils.isEmpty(licPath)) {
			licFilePath = licPath;
		}
		if(!TextUtils.isEmpty(mRegisterProductTypeValue)) {
			productType = mRegisterProductTypeValue;
		}
		if(!TextUtils.isEmpty(mRegisterTypeValue)) {
			registerType = mRegisterTypeValue;
		}
		if(!TextUtils.isEmpty(authUrl)) {
			offLineAuthUrl = authUrl;
		}
		loadLicFile();
	}

	public static AppAuthorizer getInstance(Context context, String mCopyRight, String licPath, String mRegisterProductTypeValue, 
			String mRegisterTypeValue, String extsInfo, String offLineAuthUrl) {
    	
        if(instance == null || !copyRight.equals(mCopyRight)
                || !productType.equals(mRegisterProductTypeValue)) {
        	instance = new AppAuthorizer(context, mCopyRight, licPath, mRegisterProductTypeValue, mRegisterTypeValue, extsInfo, offLineAuthUrl);
        }
                
        return instance;
    }
	
	private void loadLicFile() {
		// If the file is absent, responseLic keeps its current value.
		licFile = new File(licFilePath);
		if(licFile.exists()) {
			responseLic = AuthorityUtils.parseLicense(AuthorityUtils.readFile(licFile), true, productType);
		}
	}
	
	// 有授权码时按授权码流程验证，否则返回107
	@Override
	protected SparseArray<String> doInBackground(Void ... params) {
		SparseArray<String> doAppRegister_value;
		// The license-code path is the only one that authorizes; without a code the result is 107
		// with an empty message.
		if (!TextUtils.isEmpty(copyRight)) {
			if (DEBUG)
				Log.v("AppRegister", "doAppRegister(...) has licCode");
			doAppRegister_value = authorizeWithLicCode(copyRight);
		}
		else {
			doAppRegister_value = new SparseArray<String>();
			doAppRegister_value.put(107, "");
		}		
		return doAppRegister_value;
	}

	// 证书文件存在且产品类型、授权类型都匹配时用本地文件验证，否则联网验证
	private SparseArray<String> verifyLocalLic() {
		SparseArray<String> value;
		if (DEBUG) Log.v("AppRegister", "file.exists()=="
				+ licFile.exists());
		// A missing file, an unparsed file and a type mismatch all fall back to the network;
		// licType is set earlier by authorizeWithLicCode, so this must run after it.
		if (licFile.exists()) {
			if (responseLic != null) {					
				if(productType.equalsIgnoreCase(responseLic.getProductType())
					&& licType.equals(responseLic.getLicType())) {
					if (DEBUG) Log.v("AppRegister", "解码成功:" + productType + "---" + responseLic.getProductType()
							+ ",and licType is " + licType + "---"
							+ responseLic.getLicType());
	
					value = authorizeWithLocalLic();
				}
				else {
					if (DEBUG) Log.v("AppRegister",
							"file.exists,and responceLic is not null,but match failed: productTypeValue is "
									+ productType + "---" + responseLic.getProductType()
									+ ",and licType is " + licType + "---"
									+ responseLic.getLicType());
					
					value = authorizeWithoutLicFile();
				}
			} else {
				if (DEBUG)
					Log.v("AppRegister", "file.exists,but responceLic is null ");

				value = authorizeWithoutLicFile();
			}
		} else {
			value = authorizeWithoutLicFile();
		}
		
		return value;
	}

	private SparseArray<String> authorizeWithLicCode(String copyRight) {
		SparseArray<String> doAppRegister_hasLicCode_value = new SparseArray<String>();
		String value = "";
		int code_key = 0;
		try {
			// Decrypts the code to XML, reads the company serial from /k/b/csn and, from the p
			// entry whose pc equals productType, the type pt, expiry ed and unique code ssn.
			String afterDecryptCopyRight = CryptoUtil.decrypt(
					copyRight, "<copyright-key>", 0);
			Document document = null;
			if (!TextUtils.isEmpty(afterDecryptCopyRight)) {
				document = XmlDocHelper.getInstance().parse(afterDecryptCopyRight);
				if (document != null) {
					companySn = document.selectSingleNode("/k/b/csn").getText();					
					companyName = AuthorityUtils.getCompanyName(companySn);
					licType = document.selectSingleNode(
							"/k/p[pc=" + productType + "]/pt").getText();
					expireDate = document.selectSingleNode(
							"/k/p[pc=" + productType + "]/ed").getText();
					productCode = productType;
					// registerType takes the type from the code so later server requests carry it.
					registerType = licType;							
					uniqueCode = document.selectSingleNode(
							"/k/p[pc=" + productType + "]/ssn").getText(); //获取唯一码

				}
			}
		} catch (Exception e) {
			// Any failure here, such as a missing node making getText fail, is only logged; if
			// licType stays empty the result is 110.
			Log.e("AppRegister", "doAppRegister_hasLicCode(...) error:" + e.toString());
		}
		if(DEBUG) Log.v("AppRegister", "licType:" + licType + ",expireDate:" + expireDate
				+ ",companyName:" + companyName);
		
		if (!TextUtils.isEmpty(licType)) {
			value = value + getAuthorizationType(licType) + ","; //授权信息类型

			value = value + companyName + ",";
			// Type 2 answers 202 without any date check.
			if (licType.equals("2"))
			{
				code_key = 202;
			} else if (licType.equals("3"))
			{
				// Counts days from the expiry date (dashes turned into slashes) to today.
				long validDays = AuthorityUtils.getDaysBetween(expireDate.replaceAll("-", "/"), AuthorityUtils.formatDate("yyyy/MM/dd"));
				if(DEBUG)Log.v("AppRegister", "validDays:" + validDays);
				// Fails with 100 only while validTime is not -1; otherwise the days are stored and
				// the message ends with them, e.g. 15 days gives 200 with "…,15" and 90 days gives
				// 201.
				if (validDays < 1 && validTime != -1) {
					code_key = 100;//失败
				} else {
					validTime = validDays;
					if (validTime <= 30 && validTime != -1) {
						code_key = 200;
					} else {
						code_key = 201;
					}
					value = value + validTime;
				}
			} else if (licType.equals("1"))
			{
				// 1、判断本地文件是否已存在
				doAppRegister_hasLicCode_value = verifyLocalLic();
				return doAppRegister_hasLicCode_value;
			} else if (licType.equals("0"))
			{
				//如果有唯一码的时候，执行脱机授权验证流程，执行，否则，执行正常流程
				if(!TextUtils.isEmpty(uniqueCode)) {
					if (DEBUG)Log.i("AppRegister", "唯一码不为空，可能执行离线授权");
					// A non-empty unique code means the device is checked against the offline
					// server instead of the registration server.
					doAppRegister_hasLicCode_value =  offLineAuth(uniqueCode, companyName);
					return doAppRegister_hasLicCode_value;
				} else {
					if (DEBUG)Log.i("AppRegister", "永久许可，唯一码为空，走正常授权流程");
					doAppRegister_hasLicCode_value =  verifyLocalLic();
					return doAppRegister_hasLicCode_value;
				}
				
			} else {
				// An unknown type gives 110 with the prefix only.
				code_key = 110;
			}

		} else {
			code_key = 110;
		}
		
		doAppRegister_hasLicCode_value.put(code_key, value);
		return doAppRegister_hasLicCode_value;
	}
	
	/**
	 * 联网请求授权，并根据返回码拼接返回值
	 */
	private SparseArray<String> authorizeWithoutLicFile() {
		SparseArray<String>doAppRegister_hasLicCode_and_noLicFile_value = new SparseArray<String>();
		String value = "";
		int code = 0;
		// When the server is unreachable no request is sent and 106 is reported.
		if (AuthorityUtils.isServerReachable()) {
			code = checkRegistration(false);
		} else {
			code = 106;
		}
		
		//根据返回码拼接返回值
		value = value + getAuthorizationType(licType) + ","; //授权信息类型
		value = value + companyName + ",";

		// Only 200 and 201 append the remaining days and 300 appends the server's reason; every
		// other code keeps just "type,company,".
		switch(code) {
		case 200://证书将到期
			value = value + validTime;
			break;
		case 201://证书有效期大于30天
			value = value + validTime;
			break;
		case 300://激活失败原因
			value = value + failReason;
			break;
		}
		
		if (DEBUG)
			Log.v("AppRegister", "doAppRegister_hasLicCode_and_noLicFile(),code=="
					+ code + ",value==" + value);
		doAppRegister_hasLicCode_and_noLicFile_value.put(code, value);
		return doAppRegister_hasLicCode_and_noLicFile_value;
	}
	
	private SparseArray<String> authorizeWithLocalLic() {
		SparseArray<String>doAppRegister_hasLicCode_and_hasLicFile_value = new SparseArray<String>();
		String value = "";
		int code_key = 0;
		if(responseLic!=null){
			// Types other than 1 and 0 give code 0 with an empty message, because no case below
			// matches.
			code_key = resolveCodeByType(licType);
			if (DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile,code_key==" + code_key);
			
			switch(code_key) {
			// Unlike the other cases, the 300 message carries no type or company prefix.
			case 300://激活失败原因
				value = failReason;
				break;
			case 200://证书将到期
				value = value + getAuthorizationType(licType) + ","; //授权信息类型
				value = value + AuthorityUtils.getCompanyName(responseLic.getCompanySn()) + ",";
				value = value + validTime;
				break;
			case 201://证书有效期大于30天
				value = value + getAuthorizationType(licType) + ","; //授权信息类型
				value = value + AuthorityUtils.getCompanyName(responseLic.getCompanySn()) + ",";
				value = value + validTime;
				break;
			}
		}else{
			if (DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
			// Reported with a fixed message asking the user to delete the local file.
			code_key = 109;
			value = "本地授权文件异常，请手动删除后再操作！";
		}
		
		doAppRegister_hasLicCode_and_hasLicFile_value.put(code_key, value);
		return doAppRegister_hasLicCode_and_hasLicFile_value;
	}
	
	/**
	 * 离线授权方法
	 */
	private SparseArray<String> offLineAuth(String deviceId, String companyName){
		SparseArray<String>doOffLineAuthResult = new SparseArray<String>();
		String value = "";
		int code_key = 0;
		// Checks run in order: unique code, server address, server reply; each failure gives 301
		// with its own message, and a match gives 203 with an empty message.
		if(!TextUtils.isEmpty(deviceId)){
			if(!TextUtils.isEmpty(offLineAuthUrl)){
				//url请求服务器,并且返回字符串比较
				String serverDevId = "";
				try {
					// The company name is sent Base64-encoded without line breaks as the username
					// query parameter.
					String requestCompanyName = Base64.encodeToString(companyName.getBytes("UTF-8"), Base64.NO_WRAP);
					String url = offLineAuthUrl + "?username=" + requestCompanyName;
					// postRequest returns null on any error, which the isEmpty check below treats
					// as an empty reply.
					serverDevId = postRequest(url);
				} catch (UnsupportedEncodingException e) {
					Log.e("AppRegister","doOffLineAuth:" + e.toString());
				}
				if(!TextUtils.isEmpty(serverDevId)){
					// The reply must equal the unique code exactly, including case and any
					// surrounding whitespace.
					if(deviceId.equals(serverDevId)){
						//通过授权策略
						code_key = 203;
					}else{
						//不匹配
						if (DEBUG)Log.i("AppRegister", "不匹配:" + deviceId + "===" + serverDevId);
						code_key = 301;
						value = "离线授权检测不通过";
					}
				}else{
					//请求服务器返回数据为空
					code_key = 301;
					value = "离线授权服务器返回数据为空，请检查网络后重试";
					
				}
			}else{
				//地址为空
				code_key = 301;
				value = "离线授权服务器地址为空";
			}
				
		}else{
			//唯一码为空
			code_key = 301;
			value = "离线授权唯一码为空";
		}
		doOffLineAuthResult.put(code_key, value);
		return doOffLineAuthResult;
	}
	
	private String postRequest(String strURL) {
		String result = null;
		try { 
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
			// Sends a POST with no body, waiting at most 3 seconds to connect and 5 to read; any
			// exception is logged and null is returned.
			conn.setDoOutput(true); 
			conn.setDoInput(true); 
			conn.setUseCaches(false); 
			conn.setRequestMethod("POST"); 
			conn.setConnectTimeout(3000);//设置超时时间
			conn.setReadTimeout(5000);
			InputStream l_urlStream = conn.getInputStream();
			result = AuthorityUtils.readStream(l_urlStream);
			} catch (Exception e) {
				Log.e("AppRegister", "requestAuthority(...) error:" + e.toString());
			}
			return result;
	}
	
	private int checkRegistration(boolean licFileValid) {
		int code;
		if (DEBUG)
			Log.d("AppRegister", "hardSn = " + hardSn
					+ ", androidId = " + androidId);


		//先向验证地址请求
		String result = requestLicense(new String[]{"true","false"});
		if (DEBUG)
			Log.i("AppRegister", "verify result = " + result);

		//验证通过则进入替换硬件特征信息及后续操作
		String returnStr;
		// requestLicense returns an empty string rather than null on errors, so these comparisons
		// cannot throw.
		if (result.equals("true")) {
			//即证明只是硬件特征信息变化，进而验证的结果
			//返回结果用以提示
			returnStr = requestLicense(new String[]{"false", "true"});
		}else {
			//直接正常授权通道走
			returnStr = requestLicense(new String[]{"false", "false"});
		}

		// Anything other than "true" is the server's error text or an empty string.
		boolean requestAuthoritySuccess = returnStr.equals("true");
		if(requestAuthoritySuccess){
			//检测成功，验证有效性，返回有效性内代码
			code = resolveValidCode(false, 102);
		}else{
			if(licFileValid) {
				Log.i("AppRegister", "failed:" + returnStr + ",and read the local file.");
				code = resolveValidCode(false, 103);
			}else {
				// With licFileValid false the server text is kept as the failure reason and 300 is
				// returned.
				failReason = returnStr;
				code = 300;					
			}
		}
		return code;
	}
	
	private String requestLicense(String... exts) {
		String result = "";
		Base64Codec base64 = new Base64Codec();		
		base64.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

		try {			
			XmlRequest xmlNote = new XmlRequest();
			xmlNote.setVersion("2.0");
			xmlNote.setAppKey("<app-key>");
			xmlNote.setCompanySn(companySn);
			
			//优先使用是否进行硬件信息变化处理器标志位进行硬件特征信息的替换
			if(exts[0].equals("true") || exts[1].equals("true"))
				xmlNote.setHardSn(Base64Codec.encode(androidId.getBytes("UTF-8")));
			else
				xmlNote.setHardSn(Base64Codec.encode(hardSn.getBytes("UTF-8")));
			
			xmlNote.setOsType("1");
			xmlNote.setExtsInfo(Base64Codec.encode(extsInfo.getBytes("UTF-8")));  
			String formatTmieStr = AuthorityUtils.formatDate("yyyyMMddHHmmsss");			
			xmlNote.setRequestTime(formatTmieStr);
			xmlNote.setProductType(productType);
			xmlNote.setRegisterType(registerType);
			xmlNote.setSourceType(sourceType);

			String requestLic = XmlDocHelper.getInstance().toXml(xmlNote);

			// 加密
			String requestStr = new String(CryptoUtil.encrypt(requestLic,
					"<license-key>", 0), "UTF-8");

			// The first flag picks the verify or registration URL, and a timestamp is appended as
			// the UUID parameter.
			String requestUrl = new StringBuilder(exts[0].equals("true")?verifyUrl:
						registerUrl).append(AuthorityUtils.formatDate("yyyyMMddHHmmsss"))
								.toString();
			String returnLicFromNet = AuthorityUtils.requestAuthority2(requestStr,
					requestUrl,
						"requestStr=");
			
			// 返回为空时重试，最多10次
			int i = 0;
			// Retries empty replies up to 10 more times with a 1-second sleep after each, so one
			// call can take 11 requests and over 10 seconds; an interrupt stops retrying.
			while (i < 10 && TextUtils.isEmpty(returnLicFromNet)) {
				returnLicFromNet = AuthorityUtils.requestAuthority2(requestStr,
						requestUrl,
						"requestStr=");
				try {
					Thread.sleep(1000);
					i++;
				} catch (InterruptedException exception) {
					break;
				}
			}

			if (!TextUtils.isEmpty(returnLicFromNet)) {
				// responseLic is replaced even when the reply reports failure, so later validity
				// checks read the new reply.
				responseLic = new LicenseInfo(
						returnLicFromNet, true, productType);
				if (responseLic.getResult().equals("1")) {
					if (DEBUG)
						Log.v("AppRegister", "注册成功！过期日期:"
								+ responseLic.getExpireDate());

					result = "true";	
					
					// Only registration replies are saved; verify replies never touch the file.
					if(exts[0].equals("false")){
						File mFile = new File(licFilePath);
						if(!mFile.exists()){
							AuthorityUtils.writeBytesToFile(licFilePath,
									returnLicFromNet.getBytes("UTF-8"));
						}else{
							String oldLic = CryptoUtil
									.decrypt(AuthorityUtils.readFile(new File(licFilePath)),
											"<license-key>", 0);
							// If the old file cannot be decrypted, it is overwritten with the
							// reply.
							if(oldLic==null){										
								AuthorityUtils.writeBytesToFile(licFilePath,
										returnLicFromNet.getBytes("UTF-8"));
							}else{
								Document oldDoc = XmlDocHelper.getInstance()
										.parse(oldLic);
								// Looks for the registered product entry whose rpc equals
								// productCode; if found, updates its type and the sibling
								// registration and expiry dates, otherwise appends a copy of the
								// reply's k element to the old root.
								Node node = oldDoc.selectSingleNode(
										"/ks/k/rp[rpc=" + productCode + "]");
								
								boolean exist = (node==null)? false:true;									
								
								if (exist) {
									node.selectSingleNode("rt").setText(responseLic.getLicType());
									node.getParent().selectSingleNode("rr/rd").setText(responseLic.getRegDate());
									node.getParent().selectSingleNode("rr/ed").setText(responseLic.getExpireDate());
								} else {
									String newLic = CryptoUtil.decrypt(
											returnLicFromNet,
											"<license-key>", 0);
									Document newDoc = XmlDocHelper.getInstance()
											.parse(newLic);
									Node k_node = newDoc.selectSingleNode("/ks/k");
									oldDoc.getRootElement().add((Element) k_node.clone());
								}
								
								//保存合并后的授权文件
								AuthorityUtils.writeBytesToFile(licFilePath,
										CryptoUtil.encrypt(oldDoc.asXML(),
												"<license-key>", 0));
							}
		
						}
					}

				} else {
					// The server's error text becomes the result, which checkRegistration stores
					// as failReason.
					result = responseLic.getErrorMsg();
					Log.e("AppRegister",
							"注册失败！错误信息:" + responseLic.getErrorMsg());

				}
			} else {
				result = "服务器返回注册数据为空";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private int resolveValidCode(boolean noCompanyCheck, int promptInfo_key) {
		// When the license is invalid and validTime is not -2, the caller's default code comes
		// back unchanged.
		if (isLicenseValid(noCompanyCheck)) {
			if (validTime <= 30 && validTime != -1) {
				promptInfo_key = 200;
			} else {
				promptInfo_key = 201;
			}
		} else {
			if (validTime == -2) {
				promptInfo_key = 111; 
			}
		}

		return promptInfo_key;
	}
	
	private boolean isLicenseValid(boolean onlyNeedTime) {
		boolean isValid = false;
		// Passing true skips checkCompany, which otherwise may delete the license file.
		if (onlyNeedTime || checkCompany()) {
			if (responseLic != null) {
				String currentTime = AuthorityUtils.formatDate("yyyy/MM/dd");
				String xmlTime = AuthorityUtils.parseExpireDate(responseLic,
						licType);
				String regTime = AuthorityUtils.parseRegDate(responseLic,
						licType);

				if (DEBUG)
					Log.v("AppRegister", "currentTime" + currentTime 
							+ "====xmlTime:" + xmlTime);

				// A parsed expiry of "true" means no time limit, recorded as validTime -1, which
				// callers map to 201.
				if (xmlTime.equals("true")) // 无到期限制
				{
					isValid = true;
					validTime = -1;
				} else {
					long validDays = AuthorityUtils.getRemainingDays(xmlTime,
							currentTime, regTime);
					// A -2 result is stored in validTime so callers report 111; zero or other
					// negative day counts leave validTime unchanged and the license invalid.
					if (validDays == -2) {
						validTime = -2;
					}
					if (DEBUG)
						Log.v("AppRegister", "validDays:" + validDays);

					if (validDays >= 1) {
						isValid = true;
						validTime = validDays;
					}

				}
			} else {
				isValid = false;
			}
		} else {
			isValid = false;
		}
		return isValid;
	}
	
	private boolean matchHardSn(String file_hardSN) {
		boolean result = false;
		if (file_hardSN != null) {
			// The file serial may equal sysSn, secondarySn or androidId; hardSn is not compared.
			result = file_hardSN.equals(sysSn);	
			if(!result){
				result = file_hardSN.equals(secondarySn);	
			}
			if(!result){
				result = file_hardSN.equals(androidId);	
			}
		}
		
		return result;
	}
	
	private boolean checkCompany() {		
		boolean companyIsOK = false;
		if (responseLic != null) {
			try {
				// Both the company serial and a device serial must match; any exception, such as a
				// null serial in the file, counts as a mismatch.
				companyMatch = responseLic.getCompanySn().trim().equals(companySn.trim());
				hardSnMatch = matchHardSn(responseLic.getHardSn().trim());
				if (!companyMatch) {
					Log.v("AppRegister", "File companySn:"
							+ responseLic.getCompanySn().trim() + "=="
							+ "App companySn:" + companySn.trim());
				} else if (!hardSnMatch) {
					Log.v("AppRegister", "File hardSn:" + responseLic.getHardSn().trim()
							+ "==" + "App hardSn:" + hardSn.trim());
				}
				
				if(companyMatch && hardSnMatch)
					companyIsOK = true;
				else
					companyIsOK = false;
			} catch (Exception ex) {
				Log.v("AppRegister",
						"checkCompanyIsOK failed,error info:" + ex.toString());
				companyIsOK = false;
			}
		}
		// On any mismatch, or when responseLic is null, the license file is deleted, so later
		// calls find no file and go to the network.
		if (!companyIsOK && licFile.exists()) {
			licFile.delete();
		}
		return companyIsOK;
	}
	
	/**
	 * 根据不同的授权类型选择执行逻辑，并给出不同的返回值
	 */
	private int resolveCodeByType(String licType) {
		int code_key = 0;
		if (licType.equals("1")){
			code_key = codeForTypeOne();
		}else if(licType.equals("0")){
			code_key = codeForTypeZero();
		}else{
			if (DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
		}
		
		return code_key;
	}

	private int codeForTypeOne() {
		int code_key;
		// With 20 days left the result is 200, with 45 days or no limit 201; when invalid, -2
		// gives 111, a matching identity gives 102 and a mismatch 105.
		if (isLicenseValid(false)) {
			if (validTime <= 30 && validTime != -1) {
				code_key = 200;
			} else {
				code_key = 201;
			}
		} else {
			if (validTime == -2) {
				code_key = 111;
			} else if(companyMatch && hardSnMatch){
				code_key = 102;
			} else{
				code_key = 105;
			}
		}
		return code_key;

	}

	private int codeForTypeZero() {
		int code_key;
		// Type 0 checks only company and device identity, never an expiry date, and records the
		// license as unlimited.
		if (checkCompany()) {
			code_key = 201;
			validTime = -1;
		} else {
			code_key = 105; // 证书错误
		}
		return code_key;
	}
}
