// Stand-in for the Agora RTM SDK's RtmImageMessage (io.agora.rtm): a callback parameter type only; the stand-in never sends one.
package io.agora.rtm;

/**
 * Has no members, unlike the SDK class, which carries the image's details.
 */
public class RtmImageMessage {
}
