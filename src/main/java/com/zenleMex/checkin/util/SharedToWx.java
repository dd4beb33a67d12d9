/*
 * Sends text, images, links or payment requests to WeChat through its open SDK. The constructor
 * that takes a MediaMessage checks that WeChat is installed and registers the app ID. It then
 * dispatches on shareType to one sharer, which builds a WXMediaMessage, wraps it in a
 * SendMessageToWX.Req with a timestamped transaction and sends it straight away. The Activity-only
 * constructor just registers the API so that sendPay can be called later. If WeChat is missing,
 * only a toast is shown and api stays null.
 */
package com.zenleMex.checkin.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zenleMex.checkin.domain.MediaMessage;
import com.kdweibo.android.util.AndroidUtils;
import com.kdweibo.android.util.ToastUtils;
import com.kdweibo.client.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class SharedToWx {
    public static final String WX_APP_ID_TEST = "YOUR_WX_TEST_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Stays null when WeChat is not installed or when the sharing constructor gets a null message;
     * sendPay guards against this, and the sharers run only after it is set.
     */
    private IWXAPI api;
    private Activity activity;
    private MediaMessage mediaMessage;

    /**
     * Fixed thumbnail size for image shares; the source bitmap is stretched to 100 by 150 whatever
     * its proportions.
     */
    private final static int THUMB_SIZE_WIDTH = 100;
    private final static int THUMB_SIZE_HEIGHT = 150;


    public SharedToWx(Activity activity, MediaMessage mediaMessage) {
        this.activity = activity;
        this.mediaMessage = mediaMessage;

        // A null message does nothing at all: no toast, no registration, and no send.
        if (mediaMessage != null) {
            if (!AndroidUtils.hasPackage("com.tencent.mm")) {
                ToastUtils.showMessage(AndroidUtils.appCtx(), activity.getString(R.string.toast_52));
                return;
            }
            //注册app
            api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
            api.registerApp(WX_APP_ID);
            // Sharing happens inside the constructor, so creating the object is the whole call.
            sendSingleMessage();
        }
    }
    public SharedToWx(Activity activity) {
        this.activity = activity;
        if (!AndroidUtils.hasPackage("com.tencent.mm")) {
            ToastUtils.showMessage(AndroidUtils.appCtx(), activity.getString(R.string.toast_521));
            return;
        }
        //注册app
        api = WXAPIFactory.createWXAPI(activity, WX_APP_ID,true);
        api.registerApp(WX_APP_ID);
    }

    public void sendPay(String partnerId, final String prepayId, final long timeStamp, final String nonceStr,
                        final String packageValue, final String sign, final String extData) {
        // 未安装微信时api为空，不发送
        if (api == null) {
            return;
        }
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        // PayReq carries the timestamp as text, so a long such as 42 becomes "42".
        req.timeStamp = String.valueOf(timeStamp);
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;

        //调用api接口发送支付请求到微信
        api.sendReq(req);
    }


    /**
     * 发送单条消息
     */
    private void sendSingleMessage() {

        // 1: 文本, 2: 图片, 3: 链接
        switch (mediaMessage.shareType) {
            // A shareType other than 1, 2 or 3 matches no case, and nothing is sent.
            case 1:
                shareTextToWx();
                break;
            case 2:
                shareImageToWx();
                break;
            case 3:
                shareWebpageToWx();
                break;
        }

    }

    /**
     * 分享文本到微信
     */
    private void shareTextToWx() {
        //初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        // The same string fills both the text body and the description.
        String shareContent = MediaMessage.getContentWithUrl(mediaMessage);
        textObj.text = shareContent;

        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = shareContent;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = mediaMessage.isShareToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * 分享图片到微信
     */
    private void shareImageToWx() {
        // 初始化一个WXImageObject对象
        Bitmap bmp = mediaMessage.bitmap;
        // Relies on mediaMessage.bitmap being set; it is used both for the full image and as the
        // source of the thumbnail.
        WXImageObject imgObj = new WXImageObject(bmp);

        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
        // This recycles the caller's bitmap in mediaMessage, so it cannot be drawn again
        // afterwards.
        bmp.recycle();
        msg.thumbData = BitmapUtil.bitmapToByte(thumbBmp);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = mediaMessage.isShareToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;


        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * 分享链接到微信
     */
    private void shareWebpageToWx() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mediaMessage.shareUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        //设置标题
        msg.title = mediaMessage.shareTitle;
        //设置描述
        msg.description = mediaMessage.shareContent;

        //设置缩略图
        msg.thumbData = mediaMessage.thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mediaMessage.isShareToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type){
        // Appends the current time in milliseconds to the type, so "img" at 1700000000123 gives
        // "img1700000000123"; a null type yields only the digits.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
