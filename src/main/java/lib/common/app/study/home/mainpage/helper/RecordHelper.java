package lib.common.app.study.home.mainpage.helper;

/** Helper of the channel feed's records (no member is used yet). */
public class RecordHelper {
}
