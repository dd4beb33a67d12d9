/*
 * Decodes one license payload into its fields, using one of two formats chosen by isXMLMode. In
 * XML mode the text is decrypted and parsed with dom4j. The rp entry whose rpc matches the
 * requested product type supplies the type and serial fields, and the rr element beside it
 * supplies the result, message and dates. In the other mode the decrypted text is split on
 * semicolons into fixed positions. LicenseRegister then reads the getters.
 */
package com.almetix.commonrequestauthority;

import android.util.Log;

import org.dom4j.Document;
import org.dom4j.Node;

class LicenseInfo extends AuthorityUtils{
    private static final String SEPARATOR =";";
    private String rawLicense;
    private String result;
    private String errorMsg;
    /**
     * companySn and hardSn start as empty strings, so they stay non-null even when nothing is
     * parsed; the other fields stay null until assigned.
     */
    private String companySn ="";
    private String licCode;
    private String hardSn="";
    private String licType;
    private String regDate;
    private String expireDate;
    private String productType;

    public LicenseInfo(String responceLicCode,boolean isXMLMode,String registerProductType){
        Base64Codec bb=new Base64Codec();
        bb.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
        try {
            //解析返回的授权数据
            if(isXMLMode){   //XML格式的注册授权(New)
                rawLicense= CryptoUtil.decrypt(responceLicCode, "YOUR_LICENSE_KEY", 0);
                Document document=XmlDocHelper.getInstance().parse(rawLicense);

                // The XPath selects the first rp under /ks/k whose rpc child equals
                // registerProductType, with the value inserted unquoted. When nothing matches,
                // every field keeps its initial value and licCode is never set in this mode.
                Node node_rpc=document.selectSingleNode("/ks/k/rp[rpc=" + registerProductType + "]");
                boolean activityIgnoreOn = (node_rpc == null ? false:true);
                if(activityIgnoreOn) {
                    productType = node_rpc.selectSingleNode("rpc").getText();
                    licType = node_rpc.selectSingleNode("rt").getText();
                    companySn = node_rpc.selectSingleNode("csn").getText();
                    hardSn = node_rpc.selectSingleNode("hsn").getText();
                    // hardSn and errorMsg arrive as Base64 and are decoded as UTF-8.
                    hardSn=new String(Base64Codec.decode(hardSn),"utf-8");

                    // The result, message and dates come from the rr element beside the matched
                    // rp, not from inside it.
                    result=node_rpc.getParent().selectSingleNode("rr/f").getText();
                    errorMsg=node_rpc.getParent().selectSingleNode("rr/e").getText(); //注册提示
                    errorMsg=new String(Base64Codec.decode(errorMsg),"utf-8");

                    expireDate=node_rpc.getParent().selectSingleNode("rr/ed").getText();
                    regDate=node_rpc.getParent().selectSingleNode("rr/rd").getText();
                }
            }else{      //分号数据格式（旧）
                rawLicense=LicenseCipher.decrypt(responceLicCode, "YOUR_LICENSE_KEY");
                Log.e("dev","responceLicCode decoded");
                // Positions are 0 result, 1 Base64 message, 2 companySn, 3 licCode, 4 Base64
                // hardSn, 5 licType, 6 regDate and 7 expireDate. String.split drops trailing empty
                // strings, and any missing position becomes "".
                String[] v=rawLicense.split(SEPARATOR);
                result=v.length>0?v[0]:"";
                // Decoded bytes here use the platform default charset, not UTF-8 as in XML mode.
                errorMsg=v.length>1?new String(Base64Codec.decode(v[1])):"";
                companySn =v.length>2?v[2]:"";
                licCode=v.length>3?v[3]:"";
                hardSn=v.length>4?new String(Base64Codec.decode(v[4])):"";
                licType =v.length>5?v[5]:"";
                regDate=v.length>6?v[6]:"";
                expireDate=v.length>7?v[7]:"";
            }
        } catch (Exception ee) {
            // The exception is swallowed. Fields assigned before the failure keep their values and
            // the rest keep their initial ones; a failed decryption leaves result null.
            ee.printStackTrace();
        }
    }
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public String getErrorMsg() {
        return errorMsg;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
    public String getCompanySn() {
        return companySn;   //公司信息
    }
    public void setCompanySn(String companySn) {
        this.companySn = companySn;
    }
    public String getHardSn() {
        return hardSn;
    }
    public void setHardSn(String hardSn) {
        this.hardSn = hardSn;
    }
    public String getLicCode() {
        return licCode;
    }
    public void setLicCode(String licCode) {
        this.licCode = licCode;
    }
    public String getLicType() {
        return licType;   //记录类型
    }
    public void setLicType(String licType) {
        this.licType = licType;
    }
    public String getRegDate() {
        return regDate;   //注册日期
    }
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
    public String getExpireDate() {
        return expireDate;    //过期日期
    }
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
    public String getProductType() {
        return productType;
    }
    public void setProductType(String productType) {
        this.productType = productType;
    }



}
