/*
 * Mutable description of one share. shareType selects which fields the sender uses.
 * getContentWithUrl joins the text and the link for text shares.
 */
package com.zenleMex.checkin.domain;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 分享到微信的消息
 */
public class MediaMessage {
    public int shareType;                   // 1: 文本, 2: 图片, 3: 链接
    public boolean isShareToFriendCircle;   // 分享到朋友圈，否则分享到会话
    public Bitmap bitmap;
    public String shareUrl;
    public String shareTitle;
    public String shareContent;
    public byte[] thumbData;

    /**
     * 内容后接链接
     */
    public static String getContentWithUrl(MediaMessage message) {
        if (TextUtils.isEmpty(message.shareUrl)) {
            return message.shareContent;
        }
        return message.shareContent + " " + message.shareUrl;
    }
}
