package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.UnsupportedEncodingException;

class LicenseRegister extends AppRegister {
    private static LicenseRegister instance=null;

    private String licType;
    private String licCode;
    private String regDate;
    private String expireDate;
    private String companySn;
    private String companyName;
    private static File licFile;
    private static String deviceImei;
    private static String ipAddress;
    private static String copyRight;

    /**
     * Starts as the license parsed from the saved file. requestLicense replaces it with the
     * server's reply whenever one arrives, accepted or not, and the validity helpers always read
     * the current value.
     */
    private LicenseInfo licResponse;
    private String authErrorMessage;

    private String authUrl= "http://license-server.example:8080/iWebRegister/AppRegister?AuthCode=YOUR_AUTH_CODE&UUID=";

    private LicenseRegister(Context context, String mCopyRight, String licPath){
        deviceImei=AuthorityUtils.getImei(context);
        ipAddress=AuthorityUtils.getIpAddressText(context);
        if(!TextUtils.isEmpty(mCopyRight))  copyRight=mCopyRight;
        if(!TextUtils.isEmpty(licPath))  licFilePath=licPath;
        loadLicenseFile();
    }

    public static LicenseRegister getInstance(Context context,final String mCopyRight,String licPath) {
        if (instance == null) {
            instance = new LicenseRegister(context, mCopyRight, licPath);
        }
        return instance;
    }

    private void loadLicenseFile(){
        // The saved file is always parsed in the semicolon format; a missing or empty file leaves
        // licResponse null.
        licFile=new File(licFilePath);
        if(licFile.exists()){
            licResponse=AuthorityUtils.parseLicense(AuthorityUtils.readFile(licFile),false,"");
        }
    }

    @Override
    protected SparseArray<String> doInBackground(Void... params) {
        SparseArray<String> doAppRegister_value;
        //1.判断授权码是否为空
        if(!TextUtils.isEmpty(copyRight)){
            if(DEBUG) Log.v("AppRegister", "doAppRegister(...) has licCode");
            doAppRegister_value=checkLicenseCode(copyRight);
        }else{  //没有授权码
            doAppRegister_value=new SparseArray<String>();
            doAppRegister_value.put(107, "");
        }
        return doAppRegister_value;
    }

    //判断期限、企业信息是否有效
    private boolean isLicenseValid(boolean onlyNeedTime){
        //公司信息验证
        boolean companyIsOK=false;
        // When onlyNeedTime is false, the license must also match the company serial, license code
        // and device id before any date is checked.
        if(!onlyNeedTime){
            companyIsOK=isCompanyMatch();
        }else{
            companyIsOK=true;
        }

       // 期限验证
        boolean isLicenseValid=false;
        // On success validTime becomes -1 for a lifetime license or the remaining whole days; on
        // failure it is left unchanged, so callers read it only after a true result. At least 1
        // day must remain, so 0 days counts as expired.
        if(companyIsOK){
            if(licResponse!=null){
                String currentTime=AuthorityUtils.formatDate("yyyy/MM/dd");
                String xmlTime=AuthorityUtils.parseExpireDate(licResponse,licResponse.getLicType());
                if(DEBUG) Log.v("AppRegister", "currentTime"+currentTime+"====xmlTime:" + xmlTime);
                if (xmlTime.equals("true")) {     //终身有效
                    isLicenseValid = true;
                    validTime=-1;
                } else {
                    long validDays = AuthorityUtils.getDaysBetween(xmlTime,currentTime);
                    if(DEBUG) Log.v("AppRegister", "validDays:" + validDays);
                    if (validDays>=1) {
                        isLicenseValid=true;
                        validTime=validDays;
                    }
                }
            }
        }
        return isLicenseValid;
    }

    //判断设备是否匹配
    private boolean isCompanyMatch(){
        //公司信息验证
        boolean companyIsOK=false;
        if(licResponse!=null){
            // Needs companySn and licCode already set by checkLicenseCode, which runs before every
            // path that reaches here. A null licResponse gives false, and only the first
            // mismatching field is logged.
            boolean companySNOK=licResponse.getCompanySn().trim().equals(companySn.trim());
            boolean licCodeOK=licResponse.getLicCode().trim().equals(licCode.trim());
            boolean hardSnOK=licResponse.getHardSn().trim().equals(deviceImei.trim());
            if(!companySNOK)
                Log.v("AppRegister", "File companySn:" + licResponse.getCompanySn().trim() + "==App companySn:" + companySn.trim());
            else if(!licCodeOK)
                Log.v("AppRegister","File licCode does not match App licCode");
            else if(!hardSnOK)
                Log.v("AppRegister","File hardSn:"+licResponse.getHardSn().trim()+"==App hardSn:"+deviceImei.trim());

            Log.v("AppRegister", "File companySn:" + companySNOK+licCodeOK+hardSnOK);

            if(companySNOK&&licCodeOK&&hardSnOK){
                companyIsOK=true;
            }else{
                companyIsOK=false;
            }
        }
        return companyIsOK;
    }

    private String requestLicense(String ...exts){
        String result="";
        String requestLic="";
        Base64Codec bb=new Base64Codec();
        bb.setAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
        // Builds the payload as companySn;licCode; followed by the Base64 of the device id, the IP
        // text, a timestamp and each ext, each with a ";" after it. The payload is then encrypted
        // and posted to authUrl with the timestamp appended.
        requestLic+=(companySn+";")+(licCode+";");
        try {
            requestLic+=Base64Codec.encode(deviceImei.getBytes("UTF-8"))+";";
            requestLic+=Base64Codec.encode(ipAddress.getBytes("UTF-8"))+";";
            requestLic+=Base64Codec.encode(AuthorityUtils.formatDate("yyyyMMddHHmmsss").getBytes("UTF-8")) + ";";
            if(exts!=null){
                for(String ext:exts){
                    requestLic+=Base64Codec.encode(ext.getBytes("UTF-8"))+";";
                }
            }
            String requestStr=LicenseCipher.encrypt(requestLic,"YOUR_LICENSE_KEY");
            String requestUrl=authUrl+AuthorityUtils.formatDate("yyyyMMddHHmmsss");
            String returnLic=AuthorityUtils.requestAuthority2(requestStr,requestUrl,"");
            // Returns "true" only when the reply's result field is "1", after saving the
            // still-encrypted reply so loadLicenseFile can read it on a later start. Any other
            // reply returns its decoded message, and no reply or an exception returns "".
            if(!TextUtils.isEmpty(returnLic)){
                licResponse=new LicenseInfo(returnLic, false, "");
                //验证注册结果
                if(licResponse.getResult().equals("1")){
                    result="true";
                    AuthorityUtils.writeBytesToFile(licFilePath, returnLic.getBytes("UTF-8"));    //将成功后注册文件写入本地
                }else{
                    result=licResponse.getErrorMsg();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }


    //解析授权码
    private SparseArray<String> checkLicenseCode(String copyRight){
        String value = "";
        int code_key = 0;
        SparseArray<String> doAppRegister_hasLicCode_value=new SparseArray<String>();
        try {
            String licCodeSecret=LicenseCipher.decrypt(copyRight, "YOUR_COPYRIGHT_KEY");
            String[] exts=licCodeSecret.split(";");
            licType=exts.length>0?exts[0]:"";
            licCode=exts.length>1?exts[1]:"";
            regDate=exts.length>2?exts[2]:"";
            expireDate=exts.length>3?exts[3]:"";
            companySn=exts.length>4?exts[4]:"";
            companyName = AuthorityUtils.getCompanyName(companySn);
            Log.e("AppRegister", "doAppRegister_hasLicCode(...)");
        } catch (Exception e1) {
            Log.e("AppRegister", "doAppRegister_hasLicCode(...) error:"+e1.toString());
        }
        if(DEBUG)
            Log.v("AppRegister","licType:"+licType+",authCode:"+licCode+",regDate:"+regDate+",expireDate:"+expireDate);

        if(!TextUtils.isEmpty(licType)){
            // The value starts as "<authorization type>,<company name>," and the day count is
            // appended for type "3".
            value += getAuthorizationType(licType) + ",";
            value += companyName + ",";
            if(licType.equals("2")){  //持久授权
                code_key=202;
            }else if(licType.equals("3")){   //限时授权
                long validDays = AuthorityUtils.getDaysBetween(expireDate.replaceAll("-","/"),AuthorityUtils.formatDate("yyyy/MM/dd"));
                if(DEBUG) Log.v("AppRegister", "validDays:" + validDays);
                if(validDays>=1){      //剩余天数大于一天的
                    validTime=validDays;
                    if (validTime<=30&&validTime!=-1) {  //校验男，是否快过期
                        code_key=200;
                    }else {
                        code_key=201;
                    }
                    value += validTime;
                } else{                 //过期了
                    code_key=100;
                }
            }else if(licType.equals("1")||licType.equals("0")){   //付费
                if(DEBUG) Log.v("AppRegister", "file.exists()==" + licFile.exists());
                // Types "1" and "0" return the helper's map directly, so the value prefix built
                // above is discarded.
                if(licFile.exists()){  //判断是否存在注册文件
                    doAppRegister_hasLicCode_value=checkLocalLicense();
                }else{  //本地不存在注册文件
                    doAppRegister_hasLicCode_value=buildNoLicFileResult();
                }
                return doAppRegister_hasLicCode_value;
            }else{
                code_key=110;
            }
        }else{    //授权码信息为空
            code_key = 110;
        }
        doAppRegister_hasLicCode_value.put(code_key, value);
        return doAppRegister_hasLicCode_value;
    }

    private  SparseArray<String> checkLocalLicense(){
        SparseArray<String> doAppRegister_hasLicCode_and_hasLicFile_value=new SparseArray<String>();
        int code_key = 0;
        String value="";
        // Called only when the license file exists. licResponse is null only for an empty file,
        // and that gives code 0 with an empty value.
        if(licResponse!=null){
            String file_licType=licResponse.getLicType();
            //文件对象licType存在时
            if(!TextUtils.isEmpty(file_licType)){
                if(DEBUG) Log.v("AppRegister", "has exts and has file,the licType==" + file_licType);
                code_key = resolveCodeByType(file_licType);
            } else{   //file_licType类型为空时
                 code_key = resolveNoLicCode();
            }
            if(DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile,code_key==" + code_key);

            // Only 200 and 201 carry the type, the company name decoded from the file's serial,
            // and the days. 300 carries only the server's message, and every other code carries an
            // empty value.
            switch(code_key){
                case 200:{    //即将到时
                    value += getAuthorizationType(licResponse.getLicType())+",";
                    value += AuthorityUtils.getCompanyName(licResponse.getCompanySn())+",";
                    value += validTime;
                }break;
                case 201:{  //没有过期
                    value += getAuthorizationType(licResponse.getLicType())+",";
                    value += AuthorityUtils.getCompanyName(licResponse.getCompanySn())+",";
                    value += validTime;
                }break;
                case 300: { //注册失败
                    value += authErrorMessage;
                }break;
                default:
                break;
            }
        }else{
            if(DEBUG)  Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile() responceLic is null");
        }
        doAppRegister_hasLicCode_and_hasLicFile_value.put(code_key, value);
        return doAppRegister_hasLicCode_and_hasLicFile_value;
    }

    //对当前注册文件类型of文件进行检查校验
    private int resolveCodeByType(String file_licType){
        // A type "1" file is checked for dates, company and device, and a type "0" file only for
        // company and device; any other type yields 0.
        int code_key=0;
        if(file_licType.equals("1")){        //存在注册文件检查
            code_key = resolveLicTypeOne();
        }else if(file_licType.equals("0")){  //永久授权检查
            code_key = resolveLicTypeZero();
        } else{
            Log.v("AppRegister", "doAppRegister_hasLicCode_and_hasLicFile_and_hasLicType is other");
        }
        return code_key;
    }


    private int requestAuthorityCode(boolean licFileValid){
        boolean requestAuthoritySuccess = false;
        // true is passed only from resolveLicTypeOne; the no-type and no-file paths pass false.
        String returnStr = requestLicense("ext1","ext2");
        requestAuthoritySuccess = returnStr.equals("true") ? true : false;
        int resultCode;
        if(requestAuthoritySuccess) {  //注册验证成功
            // After success licResponse holds the server's reply, so resolveValidCode re-checks
            // that reply; if it fails validation, 102 is returned unchanged.
            resultCode=resolveValidCode(false,102);
        } else {
            // licResponse may already hold the rejected reply instead of the file, because
            // requestLicense replaces it whenever a reply arrives; unless that validates, the code
            // stays 103.
            if(licFileValid){  //注册失败，查看本地注册文件是否有效
                Log.i("AppRegister", "failed:" + returnStr + ",and read the local file.");
                resultCode=resolveValidCode(false,103);
            } else {
                // authErrorMessage is "" when the server sent no reply, and the server's decoded
                // message otherwise.
                authErrorMessage = returnStr;
                resultCode= 300;
            }
        }
        return  resultCode;
    }

    private int resolveValidCode(boolean noCompanyCheck,int promptInfo_key){
        // Keeps the supplied code unless the license validates. It then gives 200 when validTime
        // is 30 or less, or 201 otherwise, lifetime (-1) included; for example 30 gives 200 and 31
        // gives 201. Passing false still requires the company match.
        int  code_key=promptInfo_key;
        if(isLicenseValid(noCompanyCheck)){//判断当前设备时间是否过期，并且还在过期时间之内
            if(validTime<=30&&validTime!=-1){//快到过期时间
                code_key=200;
            }else{//没有到过主日期
                code_key=201;
            }
        }
        return code_key;
    }

    private int resolveLicTypeOne(){
        int code_key;
        // A valid local file settles the result without contacting the server; otherwise server
        // reachability decides between a new request and 106.
        if(isLicenseValid(false)){
            if(validTime<=30&&validTime!=-1){
                code_key=200;
            }else{
                code_key=201;
            }
        }else{
            //注册文件无效->请求网络授权
            if(AuthorityUtils.isServerReachable()){
                code_key=requestAuthorityCode(true);
            }else{
                code_key=106;
            }
        }
        return code_key;
    }

    private int resolveLicTypeZero(){
        int code_key;
        // Lifetime licenses skip the date check. Only company, license code and device must match,
        // and validTime is forced to -1 so the day-count branches report 201.
        if(isCompanyMatch()){
            code_key=201;
            validTime=-1;
        }else{
            code_key = 105;
        }
        return code_key;
    }
    private int resolveNoLicCode(){
        int code_key;
        //存在注册文件,但是type字段为空
        if(AuthorityUtils.isServerReachable()){
            code_key=requestAuthorityCode(false);
        }else{
            code_key=106;
        }
        return code_key;
    }

    private SparseArray<String> buildNoLicFileResult(){
        SparseArray<String> doAppRegister_hasLicCode_and_noLicFile_value=new SparseArray<String>();
        // Reachability is probed with its own request before the registration request is sent.
        int code = AuthorityUtils.isServerReachable() ? requestAuthorityCode(false) : 106;  //本地不存在注册文件，请求网络授权
        String value = "";
        //拼装信息
        value += getAuthorizationType(licType)+",";
        value += companyName+",";
        switch(code){
            case 200:  //快要过期
                value += validTime;
                break;
            case 201:   //没有过期
                value += validTime ;
                break;
            case 300:{  //注册失败
                value += authErrorMessage;
            }break;
            default:{}
        }
        if(DEBUG) Log.v("AppRegister", "doAppRegister_hasLicCode_and_noLicFile(),code==" + code + ",value==" + value);
        doAppRegister_hasLicCode_and_noLicFile_value.put(code, value);
        return doAppRegister_hasLicCode_and_noLicFile_value;

    }
}
