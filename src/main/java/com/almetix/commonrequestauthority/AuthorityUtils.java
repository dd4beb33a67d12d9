/*
 * Provides the static helpers the license classes build on: "yyyy/MM/dd" date strings and
 * whole-day gaps between them, reading and writing license files, a POST that sends a URL-encoded
 * request and returns the reply body, and device identity values. LicenseRegister chains them.
 * readFile feeds parseLicense, formatDate and parseExpireDate feed getDaysBetween, and getImei and
 * getIpAddressText feed the payload sent through requestAuthority2. No state is kept between
 * calls, and each method builds its own formatter, connection or stream.
 */
package com.almetix.commonrequestauthority;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class AuthorityUtils implements AuthorityCallback{

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String myDateFormat){
        Date now=new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat(myDateFormat);
        return  dateFormat.format(now);
    }

    /**
     * For license type "0" returns the marker "true", which isLicenseValid treats as never
     * expiring. Otherwise returns the expiry with every "-" turned into "/" so it fits the
     * "yyyy/MM/dd" parser. A null or empty expiry gives "0", which getDaysBetween cannot parse, so
     * it counts as 0 days.
     */
    public static String parseExpireDate(LicenseInfo responceLic, String licType){
        String xmlTime="";
        if(licType.equals("0"))
            xmlTime = "true";
        else
            xmlTime = responceLic.getExpireDate();

        if(TextUtils.isEmpty(xmlTime)) return  "0";
        return  xmlTime.replaceAll("-", "/");
    }

    /**
     * Uses the same dash-to-slash conversion and the same "0" fallback for the registration date;
     * licType is not consulted.
     */
    public static String parseRegDate(LicenseInfo responceLic, String licType){
        String regTime = responceLic.getRegDate();
        if(TextUtils.isEmpty(regTime)) return  "0";
        return  regTime.replaceAll("-", "/");
    }


    @SuppressLint("SimpleDateFormat")
    public static long getRemainingDays(String toTime,String currentTime,String regTime){
        long days = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date now = format.parse(regTime);
            Date date3 = format.parse(currentTime);
            days = date3.getTime() - now.getTime();
            if(days<0){
                days = -2;
            }else{
                Date date = format.parse(toTime);
                days = date.getTime() - date3.getTime();
                days = days / 1000 / 60 / 60 / 24;
            }


        } catch (ParseException e) {
            e.printStackTrace();

        }
        return days;
    }

    @SuppressLint("SimpleDateFormat")
    public static long getDaysBetween(String toTime,String currentTime){
        long days = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date date = format.parse(toTime);
            Date date3 = format.parse(currentTime);
            days = date.getTime() - date3.getTime();
            days = days / 1000 / 60 / 60 / 24;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    public static LicenseInfo parseLicense(String fileLic, boolean isXMLMode, String registerProductTypeValue){
        // Returns null for a null or empty string, so an empty license file leaves the caller's
        // license reference null.
        return !TextUtils.isEmpty(fileLic)? new LicenseInfo(fileLic,isXMLMode,registerProductTypeValue):null;
    }

    /**
     * Copies the stream one byte at a time until end of stream and decodes the bytes with the
     * platform default charset; the input stream itself is not closed here.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        int byteValue;
        while((byteValue=inputStream.read())!=-1){
            baos.write(byteValue);
        }
        String result=baos.toString();
        baos.close();
        return result;
    }

    /**
     * Overwrites any existing file at path; failures are only logged, so the caller gets no sign
     * that nothing was written.
     */
    public static void writeBytesToFile(String path,byte data[]){
        try{
            OutputStream fos = new FileOutputStream(path);
            OutputStream os = new BufferedOutputStream(fos);
            os.write(data);
            os.close();
        }catch(Exception ex){
            Log.e("AppRegister", "writeBytes2File(...) error:" + ex.toString());
        }
    }

    /**
     * Sends head followed by the URL-encoded requestStr as a UTF-8 POST body, then returns the
     * whole reply. Any failure, including getInputStream throwing on an error status, is logged
     * and yields null, which callers test with TextUtils.isEmpty.
     */
    public static String requestAuthority2(String requestStr, String strURL, String head){
        String result=null;
        try {
            URL url=new URL(strURL);
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(3000); //连接超时3s
            conn.setReadTimeout(5000); //读取超时5s
            // URL-encoding lets characters such as "+", "/", "=" and ";" in the encrypted request
            // pass through the form-style body unchanged.
            ByteArrayInputStream bb=new ByteArrayInputStream((head + URLEncoder.encode(requestStr,"UTF-8")).getBytes("utf-8"));
            OutputStream out=conn.getOutputStream();
            byte[] bufferOut=new byte[8192];
            int bytesOut;
            while ((bytesOut=bb.read(bufferOut, 0, bufferOut.length))!=-1){
                out.write(bufferOut, 0, bytesOut);
            }
            out.flush();
            out.close();
            InputStream isResult=conn.getInputStream();
            result=readStream(isResult);
        } catch (Exception ee) {
            Log.e("AppRegister", "requestAuthority(...) error:" + ee.toString());
        }
        return result;
    }

    //从指定路径读取文件内容
    public static String readFile(File file){
        // Joins the lines with their line breaks removed. Returns null when the file is missing or
        // cannot be read, and an empty string for an empty file.
        String content="";
        if(file.exists()){
            try {
                BufferedReader bufferedReader=new BufferedReader(new FileReader(file));
                StringBuilder stringBuilder=new StringBuilder();
                while((content=bufferedReader.readLine())!=null){
                    stringBuilder.append(content);
                }
                bufferedReader.close();
                return  stringBuilder.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Treats the first 65 characters as the alphabet handed to Base64Codec and the rest as encoded
     * text, whose decoded bytes are read as GBK. Input of 65 characters or fewer, or a decoding
     * failure, gives an empty string; companySn must not be null.
     */
    public static String getCompanyName(String companySn){
        String decodeUnitName = "";
        if(companySn.length()>65){
            String baseStr = companySn.substring(0, 65);
            String baseUnitNamee  = companySn.substring(65, companySn.length());

            Base64Codec bb = new Base64Codec();
            bb.setAlphabet(baseStr);
            try {
                decodeUnitName = new String(Base64Codec.decode(baseUnitNamee), "GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decodeUnitName;
    }

    @SuppressLint("NewApi")
    public static String getImei(Context context){
        TelephonyManager tm=(TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        String deviceId=tm.getDeviceId();
        if(deviceId==null){
            deviceId=getMacAddress(context);
        }
        if(deviceId==null){
            deviceId = getAndroidId(context);
        }

        Log.d("AppRegister", "getIMEI:" + deviceId);
        return deviceId;
    }

    public static String getDeviceId2(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice;
        tmDevice = tm.getDeviceId();
        return tmDevice;
    }

    @SuppressLint("NewApi")
    public static String getAndroidId(Context mContext) {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String getMacAddress(Context mContext) {
        String macAddress = null;
        // Returns null when there is no Wi-Fi service or no connection info. The connection info
        // is read before Wi-Fi is switched on and back off, so that switching does not change the
        // value returned by this call.
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiManager ? null : wifiManager
                .getConnectionInfo());
        if (null != wifiManager && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            wifiManager.setWifiEnabled(false);
        }
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

    public static String getIpAddressText(Context context){
        return "IP:" + getWifiIpAddress(context);
    }

    private static String getWifiIpAddress(Context context) {
        WifiManager wifiManager=(WifiManager) context.getSystemService(context.WIFI_SERVICE);
        WifiInfo wifiInfo=wifiManager.getConnectionInfo();
        int i=wifiInfo.getIpAddress();
        return intToIpString(i);
    }

    private  static String intToIpString(int i){
        return(i & 0xff) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static boolean isServerReachable(){
        // Sends a POST with no body to the fixed registration endpoint. Only HTTP 200 counts as
        // reachable; a timeout, any other status or any exception gives false.
        boolean isConn=false;
        try {
            URL objUrl=new URL("http://license-server.example:8080/iWebRegister");
            HttpURLConnection urlConn=(HttpURLConnection)objUrl.openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setConnectTimeout(3000); //连接超时3s
            urlConn.setReadTimeout(5000); //读取超时5s
            int responseCode=urlConn.getResponseCode();
            if(responseCode==HttpURLConnection.HTTP_OK){
                isConn=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConn;
    }
}
