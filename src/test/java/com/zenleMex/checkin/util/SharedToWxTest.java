/*
 * Runs SharedToWx as an activity calls it. Each case installs the WeChat package into
 * Robolectric's package manager and sends a share or a pay request. It then reads back the intent
 * WeChat would receive, taking it from the application's started activities, and checks the SDK
 * extras. sentToWeChat also requires that intent to target the WeChat package. The last case
 * installs nothing and checks the toast texts and that no activity was started.
 */
package com.zenleMex.checkin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.kdweibo.client.R;
import com.zenleMex.checkin.domain.MediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shares and pay requests as an activity sends them; WeChat is the stand-in package.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedToWxTest {
    private Application application;
    private Activity activity;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent sentToWeChat() {
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(WeChatStub.PACKAGE, intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void textToChatAndTimeline() throws Exception {
        WeChatStub.install(application);
        // A null message sends nothing, even with WeChat installed.
        new SharedToWx(activity, null);
        assertNull(shadowOf(application).getNextStartedActivity());

        MediaMessage message = new MediaMessage();
        message.shareType = 1;
        message.shareContent = "签到";
        message.shareUrl = "http://share.example/1";
        new SharedToWx(activity, message);
        Intent intent = sentToWeChat();
        // A text share carries the content and URL joined by the single space from
        // MediaMessage.getContentWithUrl.
        assertEquals("签到 http://share.example/1", intent.getStringExtra("_wxtextobject_text"));
        // Scene 0 is a chat; once isShareToFriendCircle is set on the same message, the scene
        // becomes 1, the timeline.
        assertEquals(0, intent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        message.isShareToFriendCircle = true;
        new SharedToWx(activity, message);
        assertEquals(1, sentToWeChat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void imageWithThumbnail() throws Exception {
        WeChatStub.install(application);
        MediaMessage message = new MediaMessage();
        message.shareType = 2;
        // A 400×600 image is sent at full width 400, while its thumbnail comes out at 100×150, a
        // quarter of each side.
        message.bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        message.bitmap.eraseColor(Color.BLUE);
        new SharedToWx(activity, message);
        Intent intent = sentToWeChat();
        byte[] image = intent.getByteArrayExtra("_wximageobject_imageData");
        assertEquals(400, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        byte[] thumb = intent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(100, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());
    }

    @Test
    public void webPage() throws Exception {
        WeChatStub.install(application);
        MediaMessage message = new MediaMessage();
        message.shareType = 3;
        message.shareUrl = "http://share.example/page";
        message.shareTitle = "标题";
        message.shareContent = "描述";
        new SharedToWx(activity, message);
        Intent intent = sentToWeChat();
        // A web-page share puts the URL, title and description into separate extras instead of the
        // joined text.
        assertEquals("http://share.example/page", intent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("标题", intent.getStringExtra("_wxobject_title"));
        assertEquals("描述", intent.getStringExtra("_wxobject_description"));
    }

    @Test
    public void payRequest() throws Exception {
        WeChatStub.install(application);
        // The pay intent goes to the pay entry class named in WeChat's meta-data, with prepay id,
        // partner id and sign in their own extras.
        new SharedToWx(activity).sendPay("partner-1", "prepay-1", 1700000000L, "nonce", "Sign=WXPay", "sign-1", "");
        Intent intent = sentToWeChat();
        assertEquals(WeChatStub.PAY_ENTRY, intent.getComponent().getClassName());
        assertEquals("prepay-1", intent.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("partner-1", intent.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("sign-1", intent.getStringExtra("_wxapi_payreq_sign"));
    }

    @Test
    public void withoutWeChatAToastAndNothingSent() {
        MediaMessage message = new MediaMessage();
        message.shareType = 1;
        message.shareContent = "签到";
        new SharedToWx(activity, message);
        // Without WeChat, a share shows the toast_52 text and a pay request the toast_521 text,
        // and neither starts an activity.
        assertEquals(application.getString(R.string.toast_52), ShadowToast.getTextOfLatestToast());
        new SharedToWx(activity).sendPay("partner-1", "prepay-1", 1700000000L, "nonce", "Sign=WXPay", "sign-1", "");
        assertEquals(application.getString(R.string.toast_521), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
