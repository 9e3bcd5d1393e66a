/*
 * Holds the keys and values placed in chat Intents; the class cannot be instantiated.
 */
package base.study.mobile.constant;

/** Intent extra keys and values of the chat screens. */
public final class ChatConstants {
    /**
     * Keys for the chat type, origin and source extras; the TYPE_, FROM_ and SOURCE_ values below
     * go with them.
     */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_SOURCE = "source";

    public static final int TYPE_SINGLE_CHAT = 1;
    public static final int TYPE_COURSE_GROUP = 3;
    public static final int TYPE_COURSE = 4;
    public static final int TYPE_COURSE_CLASS = 5;

    public static final int FROM_COURSE_CHAT = 1;
    public static final int FROM_MEETING = 2;

    public static final int SOURCE_WEB_APP = 1;

    private ChatConstants() {
    }
}
