// Stand-in for the CXIM IM SDK (com.ndk.cxim): base of the message body types.
package com.ndk.cxim.messageBody;

public abstract class CXIMMessageBody {
}
