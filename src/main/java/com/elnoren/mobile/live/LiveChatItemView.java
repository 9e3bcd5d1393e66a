/*
 * Renders one row of a live chat list: an optional time header, the sender's avatar and name, and
 * the message text. bindMessage reads the first body of a chat-type CXIMMessage, draws it either
 * as a sticker or as text with smileys, then asks ContactInfoManager for the sender's profile,
 * showing the raw sender UID as the name until the callback arrives. A successful lookup wires
 * name and avatar clicks to handleContactClick, which opens the profile screen or, without overlay
 * permission and with the tip still enabled, shows a dialog offering to grant it. updateTime is
 * called separately and relies on flags already set on the LiveChatMessage.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import app.core.contacts.data.cache.ContactInfoManager;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.core.mobile.live.ChatPermissionUtils;
import app.core.mobile.live.ChatTextUtils;
import app.core.mobile.live.FloatWindowUtils;
import app.core.mobile.live.event.ChatRefreshEvent;
import base.core.util.DisplayUtils;
import app.ui.util.ImageLoader;
import app.common.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class LiveChatItemView extends RelativeLayout {

    /**
     * Looked up once in initViews, which every constructor calls, and reused for each bind of this
     * row.
     */
    public TextView timeView;
    public RoundedImageView avatarView;
    public TextView nameView;
    public TextView contentView;

    public LiveChatItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 设置时间显示
     */
    public void updateTime(LiveChatMessage liveChatMessage) {
        // The LiveChatMessage decides whether this row carries a time header; GONE means the
        // header takes no space in the row.
        if (liveChatMessage.isShowTime()) {
            timeView.setVisibility(View.VISIBLE);
            // The formatter gets the raw message timestamp plus the first-today flag, so the same
            // timestamp can be rendered differently depending on that flag.
            CharSequence displayText = ChatTimeFormatter.format(liveChatMessage.getCximMessage().getMessageTimestamp(),
                    liveChatMessage.isFirstTimeToday());
            timeView.setText(displayText);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    public LiveChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.item_live_cxim_view, this);
        // 10 dp of horizontal padding on each side, converted to pixels for the current screen
        // density; vertical padding is zero.
        setPadding(DisplayUtils.dp2px(getContext(), 10.0F), 0, DisplayUtils.dp2px(getContext(), 10.0F), 0);
        timeView = findViewById(R.id.time);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        contentView = findViewById(R.id.content);
    }

    public LiveChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Starts LoginInfoActivity for the contact, passing its puid and uid as extras along with a
     * showUnit flag.
     */
    private void openUserInfo(ContactPersonInfo contactPersonInfo) {
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("puid", contactPersonInfo.getPuid());
        intent.putExtra("uid", contactPersonInfo.getUid());
        intent.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);
        getContext().startActivity(intent);
    }

    public void bindMessage(LiveChatMessage liveChatMessage) {
        final CXIMMessage cximMessage = liveChatMessage.getCximMessage();
        // Only chat-type messages are drawn; a null message or any other type returns without
        // touching the views, so they keep whatever they showed before.
        if (cximMessage != null && cximMessage.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
            CXIMMessageBody[] messageBodys = cximMessage.getMessageBodys();
            // A null body array also returns early, before text, name or avatar are set.
            if (messageBodys == null) {
                return;
            }
            // Only the first body is shown; an empty array or a first body that is not a text body
            // makes this line throw.
            CXIMTextMessageBody textMessageBody = (CXIMTextMessageBody) messageBodys[0];
            CharSequence content = textMessageBody.getTextContent();
            // Stickers make the bubble background fully transparent (alpha 0) and plain text makes
            // it fully opaque (255); both branches set alpha, so a reused row never keeps the
            // previous message's bubble state.
            if (ChatTextUtils.isStickerText(content.toString())) {
                Spannable spannable = ChatTextUtils.getStickerSpannable(getContext(), content.toString());
                contentView.setText(spannable);
                contentView.getBackground().setAlpha(0);
            } else {
                Spannable spannable = SmileUtils.getSmiledText(getContext(), content);
                contentView.setText(spannable);
                contentView.getBackground().setAlpha(255);
            }

            // 获取用户信息
            nameView.setText(cximMessage.getSendUid());
            // The UID set just above stays as the name until one of these callbacks replaces it;
            // both callbacks write into this row's views whenever they arrive.
            ContactInfoManager.getInstance(getContext()).loadContactInfo(cximMessage.getSendUid(),
                    new ContactInfoManager.ContactInfoCallback() {
                @Override
                public void onSuccess(final ContactPersonInfo info) {
                    String name = info.getName();
                    // An empty profile name falls back to the sender UID, the same text shown
                    // before the lookup.
                    if (StringUtils.isEmpty(name)) {
                        name = cximMessage.getSendUid();
                    }
                    nameView.setText(name);
                    // Name and avatar share one handler, each capturing this info; onFailure
                    // clears both so a failed lookup leaves no click targets from an earlier bind.
                    nameView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleContactClick(info);
                        }
                    });
                    String pic = info.getPic();
                    ImageLoader.loadImage(getContext(), pic, avatarView, R.drawable.ic_default_image);
                    avatarView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleContactClick(info);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // 根据UID获取用户信息失败，直接显示UID
                    nameView.setText(cximMessage.getSendUid());
                    // Clearing the listeners and resetting the avatar below keeps a reused row
                    // from acting on, or showing, another sender's profile.
                    nameView.setOnClickListener(null);
                    avatarView.setOnClickListener(null);
                    avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
                }
            });
        }
    }

    /**
     * Offers to turn on the floating window. Declining turns the tip off through FloatWindowUtils,
     * so later contact clicks go straight to the profile; accepting requests overlay permission.
     * Neither button opens the profile.
     */
    private void showFloatWindowDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setDialogTitle(R.string.live_open_float_window);
        dialog.setDialogMessage(R.string.live_float_view_tip);
        dialog.setCancelable(true);
        dialog.setNegativeButton(R.string.live_not_open, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                FloatWindowUtils.setTipEnabled(getContext(), false);
            }
        });
        dialog.setPositiveButton(R.string.live_open, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ChatPermissionUtils.requestOverlayPermission(getContext());
            }
        });
        dialog.show();
    }

    /**
     * Three outcomes: overlay allowed opens the profile and posts a ChatRefreshEvent on the
     * default EventBus; not allowed with the tip off opens the profile only; not allowed with the
     * tip on shows the dialog instead of the profile.
     */
    private void handleContactClick(ContactPersonInfo info) {
        if (!ChatPermissionUtils.canDrawOverlays(getContext())) {
            if (!FloatWindowUtils.isTipEnabled(getContext())) {
                openUserInfo(info);
            } else {
                showFloatWindowDialog();
            }
        } else {
            openUserInfo(info);
            EventBus.getDefault().post(new ChatRefreshEvent());
        }
    }
}
