/*
 * Stand-in for the messenger's message builder: the message is the added text, image address and
 * button label, one a line.
 */
package com.kakao;

public class KakaoTalkLinkMessageBuilder {

    private final StringBuilder mMessage = new StringBuilder();

    public KakaoTalkLinkMessageBuilder addText(String text) {
        return addLine(text);
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) {
        return addLine(url);
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String label) {
        return addLine(label);
    }

    public String build() {
        return mMessage.toString();
    }

    private KakaoTalkLinkMessageBuilder addLine(String line) {
        if (mMessage.length() > 0) mMessage.append('\n');
        mMessage.append(line);
        return this;
    }
}
