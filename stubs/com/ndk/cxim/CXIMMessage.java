// Stand-in for the CXIM IM SDK (com.ndk.cxim): one received or sent message (type, sender, time, bodies).
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

public class CXIMMessage {
    private final CXIMDefines.CXMessagetype messageType;
    private final String sendUid;
    private final long messageTimestamp;
    private final CXIMMessageBody[] messageBodys;

    public CXIMMessage(CXIMDefines.CXMessagetype messageType, String sendUid, long messageTimestamp,
                       CXIMMessageBody... messageBodys) {
        this.messageType = messageType;
        this.sendUid = sendUid;
        this.messageTimestamp = messageTimestamp;
        this.messageBodys = messageBodys;
    }

    public CXIMDefines.CXMessagetype getMessageType() {
        return messageType;
    }

    public String getSendUid() {
        return sendUid;
    }

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    public CXIMMessageBody[] getMessageBodys() {
        return messageBodys;
    }
}
