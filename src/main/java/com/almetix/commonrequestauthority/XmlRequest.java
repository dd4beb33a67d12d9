/*
 * Plain holder of the ten registration fields. The fields are filled through setters and read
 * directly by XmlDocHelper.toXml in the same package. Nothing validates or defaults them, so a
 * field that is never set stays null.
 */
package com.almetix.commonrequestauthority;

/**
 * 向授权服务器提交的注册请求，由XmlDocHelper.toXml转为XML
 */
class XmlRequest {
	/**
	 * The fields are package-private so that toXml can read them without getters.
	 */
	String version;
	String appKey;
	String companySn;
	String hardSn;          //硬件特征信息，Base64
	String osType;
	String extsInfo;        //扩展信息，Base64
	String requestTime;
	String productType;
	String registerType;
	String sourceType;

	public void setVersion(String version) {
		this.version = version;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setCompanySn(String companySn) {
		this.companySn = companySn;
	}
	public void setHardSn(String hardSn) {
		this.hardSn = hardSn;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public void setExtsInfo(String extsInfo) {
		this.extsInfo = extsInfo;
	}
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
