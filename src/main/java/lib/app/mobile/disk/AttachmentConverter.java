/*
 * Builds display attachments from cloud-disk ones by copying fields into new objects; the source
 * attachment is only read.
 */
package lib.app.mobile.disk;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.note.bean.AttVoice;

/**
 * Turns cloud-disk attachments into the attachment types that show them.
 */
public class AttachmentConverter {

    /**
     * A cloud-disk audio file (type 18) as a voice attachment (type 26): same cid; the file's
     * object id serves as sourceId and objectId2, its name as the title. Null without a file.
     */
    public static Attachment convertVoice(Attachment attachment) {
        // A null attachment and one without a cloud-disk file both give null.
        AttCloudDiskFile file = attachment == null ? null : attachment.getAtt_clouddisk();
        if (file == null) {
            return null;
        }
        AttVoice voice = new AttVoice();
        voice.setSourceId(file.getObjectId());
        voice.setObjectId2(file.getObjectId());
        voice.setFileTitle(file.getName());
        voice.setTitleEdited(1);
        voice.setVoiceLength((int) file.getDuration());
        // The size is held as text: "2048" gives 2048, while "" or null throws
        // NumberFormatException and gives 0.
        try {
            voice.setFileLength(Long.parseLong(file.getFileSize()));
        } catch (NumberFormatException e) {
            voice.setFileLength(0);
        }
        Attachment result = new Attachment();
        result.setAttachmentType(26);
        result.setCid(attachment.getCid());
        result.setAtt_voice(voice);
        return result;
    }
}
