// Stand-in for the Agora RTM SDK's error report (io.agora.rtm.ErrorInfo): a callback parameter type only; the project reads none of it.
package io.agora.rtm;

/**
 * Empty here; Agora RTM's ErrorInfo offers getErrorCode and getErrorDescription.
 */
public class ErrorInfo {
}
