// Stand-in for the CXIM IM SDK (com.ndk.cxim, a native IM library that can't be had here): its constants.
package com.ndk.cxim;

public class CXIMDefines {
    public enum CXMessagetype { MT_Chat, MT_GroupChat, MT_System }
}
