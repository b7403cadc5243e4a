/*
 * Stand-in for the messenger's link library. The messenger is a host app that can't be had here,
 * so the built message is handed to the system as a plain text to send.
 */
package com.kakao;

import android.content.Context;
import android.content.Intent;

public class KakaoLink {

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String message, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(intent);
    }
}
