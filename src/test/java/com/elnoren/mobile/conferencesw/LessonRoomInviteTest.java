package com.elnoren.mobile.conferencesw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.meeting.ui.InviteCodeDialog;
import backend.BackendServer;
import e.common.digest.Md5Utils;

/** Job 6: the invitation share page, and the invite-code dialog with its QR image. */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomInviteTest {
    private LessonRoom room;

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void invitePageAndCodeDialog() {
        room = new LessonRoom("9001");
        LesssonOnlineActivitySw activity = room.join("1001");
        activity.findViewById(R.id.iv_addNote).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("1001"));
        assertNotNull(LessonRoom.manager().floatView);

        // the QR image can't be had at first: reload is offered, and works once the server has it
        JsonObject roomData = BackendServer.data().getAsJsonArray("lesson.rooms").get(0).getAsJsonObject();
        new File(Md5Utils.getCacheFilePath(LessonRoom.manager().meetingName)).delete();
        roomData.addProperty("qrcode", "none");
        activity.findViewById(R.id.tv_tile).performClick();
        InviteCodeDialog dialog = (InviteCodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("  1001", dialog.inviteCodeText.getText().toString());
        LessonRoom.waitFor(() -> dialog.reloadButton.getVisibility() == View.VISIBLE);
        roomData.addProperty("qrcode", "1001");
        dialog.reloadButton.performClick();
        ImageView qr = dialog.findViewById(R.id.ivQRCode);
        LessonRoom.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 168);
        assertEquals(View.GONE, dialog.reloadButton.getVisibility());
        assertTrue(new File(Md5Utils.getCacheFilePath(LessonRoom.manager().meetingName)).exists());

        dialog.inviteCodeText.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("  1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.forwardButton.performClick();
        Intent forward = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(forward);
        String shared = forward.getAction().equals(Intent.ACTION_CHOOSER)
                ? ((Intent) forward.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                : forward.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("https://api.school.example/meet/1001"));
    }
}
