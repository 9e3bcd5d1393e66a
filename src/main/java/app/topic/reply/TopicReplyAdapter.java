/*
 * Builds the list adapter for topic replies and its per-reply action popup. The adapter adds a
 * pinned flag to each row. showOperationPopup assembles a toolbar of actions, then measures it and
 * shows it above the pressed view. Copy is always present; Edit, Pin, Delete, Forward and Report
 * are added only when ownership, operationAuth, notice and the type of the pressed view allow it.
 * Edit and Report go to the inherited operationCallback, Delete goes to deleteTopicReply, and Pin
 * goes to actionListener, so setNotice and setActionListener must be called before a popup is
 * opened for Pin to appear and work.
 */
package app.topic.reply;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import e.app.module.forward.ForwardHelper;
import app.group.topic.TopicReplyListAdapter;
import core.widget.PopupWindowManager;
import base.core.util.DisplayUtils;

import java.util.List;

public class TopicReplyAdapter extends TopicReplyListAdapter {

    /**
     * Receives the reply whose pin state should change; the adapter only forwards the reply, and
     * the listener does the actual toggling.
     */
    public interface ReplyActionListener {
        void onToggleTop(TopicReply reply);
    }

    /**
     * Set through setNotice; while it is null the Pin action is never offered.
     */
    public NoticeInfo notice;
    public ReplyActionListener actionListener;

    public ReplyActionListener getActionListener() {
        return actionListener;
    }

    public void setNotice(NoticeInfo notice) {
        this.notice = notice;
    }

    public void setActionListener(ReplyActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public TopicReplyAdapter(Context context, List<TopicReply> list, OperationAuth operationAuth) {
        super(context, list, operationAuth);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return super.getView(position, view, viewGroup);
    }

    @Override
    public void bindTopState(ViewHolder holder, final TopicReply item) {
        // Only a top value of exactly 1 shows the flag; 0 or any other value hides it.
        holder.topFlag.setVisibility(item.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showOperationPopup(final TopicReply topicReply, final TopicReply topicReply_LouZhu, final View view, final TopicImage image, final View dismiss, final int position) {
        // The base toolbar already holds the Copy button and the arrow view; the other actions are
        // appended to llItems in order: Edit, Pin, Delete, Forward, Report.
        final View toolbar = inflater.inflate(R.layout.pw_toolbar_5, null);
        final LinearLayout lLitems = toolbar.findViewById(R.id.llItems);
        // The window is focusable, and with a transparent background set and outside touches
        // enabled, a tap outside the window closes it.
        final PopupWindow win = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        win.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        win.setOutsideTouchable(true);
        win.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The optional dismiss view is made visible once the popup is shown and hidden
                // again here, so it lasts exactly as long as the popup.
                if (dismiss != null) {
                    dismiss.setVisibility(View.GONE);
                }
            }
        });
        //copy
        Button btnCopy = toolbar.findViewById(R.id.btn);
        btnCopy.setText(context.getString(R.string.topiclist_code_Copy));
        btnCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                win.dismiss();
                // What gets copied depends on the pressed view. A TextView copies the whole reply
                // content, an ImageView copies the image URL only when image is non-null, and an
                // AttachmentView copies its attachment; any other view copies nothing.
                if (view instanceof TextView) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(topicReply.getContent());
                } else if (view instanceof ImageView) {
                    if (image != null) {
                        ForwardHelper.copyImage(context, image.getImgUrl());
                    }

                } else if (view instanceof AttachmentView) {
                    ForwardHelper.copyAttachment(context, ((AttachmentView) view).getAttachment());
                }
            }
        });
        //      非本人有delete 显示delete
        //      非本人没有delete，无update 没有权限显示

        String accountUid = AccountManager.getInstance().getAccount().getPuid();
        // result is not used
        boolean isCreator = notice != null && (TextUtils.equals(notice.getCreaterPuid() + "", accountUid) || TextUtils.equals(topicReply.getCreaterPuid() + "", accountUid));
        //操作项：编辑
        boolean showEdit = false;
        // Puids are compared as strings, since appending "" turns any value into text (for example
        // 123 becomes "123"). The reply's own creator may always edit; anyone else needs an update
        // permission of 1.
        if (!TextUtils.equals(topicReply.getCreaterPuid() + "", accountUid)) {
            if (operationAuth != null && operationAuth.getUpdate() == 1) {
                showEdit = true;
            }
        } else {
            showEdit = true;
        }

        //操作项：删除
        boolean showDelete = false;
        // Delete follows the same rule as Edit but checks the delete permission instead.
        if (!TextUtils.equals(topicReply.getCreaterPuid() + "", accountUid)) {
            if (operationAuth != null && operationAuth.getDelete() == 1) {
                showDelete = true;
            }
        } else {
            showDelete = true;
        }

        if (showEdit) {
            View viewEdit = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnEdit = viewEdit.findViewById(R.id.btn1);
            View div = viewEdit.findViewById(R.id.show_divler);
            lLitems.addView(viewEdit);
            btnEdit.setText(context.getString(R.string.topiclist_code_Edit));
            btnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    win.dismiss();
                    // Stays -1 when there is no floor-owner reply; otherwise it carries that
                    // reply's id to onEditReply together with the row position.
                    int response_id = -1;
                    if (topicReply_LouZhu != null) {
                        response_id = topicReply_LouZhu.getId();
                    }
                    operationCallback.onEditReply(topicReply, response_id, position);
                }
            });
        }
        //操作项：置顶或取消置顶
        if (notice != null && notice.getSend_sign() == 1 && !TextUtils.isEmpty(topicReply.getFloor())) {
            View viewTop = inflater.inflate(R.layout.pw_toolbar_item, null);
            lLitems.addView(viewTop);
            Button btnTop = viewTop.findViewById(R.id.btn1);
            View div = viewTop.findViewById(R.id.show_divler);
            // A top value of 0 offers Pin and 1 offers Unpin; any other value leaves the button
            // with its layout's default text.
            switch (topicReply.getTop()) {
                case 0:  //置顶
                    btnTop.setText(context.getString(R.string.topic_Top));
                    break;
                case 1:  //取消置顶
                    btnTop.setText(context.getString(R.string.topic_Unpin));
                    break;
                default:
                    break;
            }
            btnTop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    win.dismiss();
                    if (actionListener != null) {
                        actionListener.onToggleTop(topicReply);
                    }
                }
            });
        }
        if (showDelete) {
            View viewDelete = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnDel = viewDelete.findViewById(R.id.btn1);
            View div = viewDelete.findViewById(R.id.show_divler);
            lLitems.addView(viewDelete);
            btnDel.setText(context.getString(R.string.topiclist_code_Delete));
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                    deleteTopicReply(topicReply);
                }
            });
        }

        // Forward exists only for images and attachments; text replies never get it.
        if (view instanceof ImageView || view instanceof AttachmentView) {
            View viewForward = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnForward = viewForward.findViewById(R.id.btn1);
            lLitems.addView(viewForward);
            btnForward.setText(context.getString(R.string.forward_shard));
            btnForward.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    win.dismiss();
                    if (view instanceof ImageView) {
                        ForwardHelper.forwardImage(context, image);
                    } else if (view instanceof AttachmentView) {
                        ForwardHelper.forwardAttachment(context, ((AttachmentView) view).getAttachment());
                    }
                }
            });
        }

        //report
        View viewReport = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btnReport = viewReport.findViewById(R.id.btn1);
        btnReport.setText(context.getString(R.string.topic_Report));
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();

                operationCallback.onReportReply(topicReply);
            }
        });
        //若是自己发表的回复，不能举报自己
        if (!TextUtils.equals(topicReply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) && !TextUtils.equals(topicReply.getCreaterPuid() + "", accountUid)) {
            lLitems.addView(viewReport);
        }


        //加载的时候测量大小
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int widthTool = toolbar.getMeasuredWidth();
        int heightTool = toolbar.getMeasuredHeight();
        Rect visibleR = new Rect();
        // With a null view the popup is built but never shown, and the dismiss view is left
        // untouched.
        if (null != view) {
            view.getGlobalVisibleRect(visibleR);

            int phoneWidth = DisplayUtils.getScreenWidth(context);
            //与边缘的间距为15dp
            int limitWH = DisplayUtils.dp2px(context, 15);
            int x = 0;
            // x is measured from the anchor's left edge. For example, take an anchor spanning 100
            // to 300, a toolbar 120 wide, a screen 1080 wide and a 45 px margin. The center is
            // 200, and 140 > 45 and 260 < 1035, so x = (200 - 120) / 2 = 40 and the popup spans
            // 140 to 260.
            int center = (visibleR.right + visibleR.left) / 2;
            if (center - widthTool / 2 > limitWH && center + widthTool / 2 < phoneWidth - limitWH) {
                x = (visibleR.right - visibleR.left - widthTool) / 2;
            } else if (center - widthTool / 2 < limitWH) {
                // The popup would cross the left margin, so its left edge is pinned 15dp from the
                // screen edge.
                x = limitWH - visibleR.left;
            } else {
                // The popup would cross the right margin, so its right edge is aligned with the
                // anchor's right edge.
                x = visibleR.right - visibleR.left - widthTool;
            }
            View vArrow = toolbar.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vArrow.getLayoutParams();
            // Moves the arrow so it points at the anchor's center. In the example above it is 100
            // - 40 - arrowWidth / 2 from the popup's left edge.
            layoutParams.leftMargin = (visibleR.right - visibleR.left) / 2 - x - vArrow.getMeasuredWidth() / 2;
            // showAsDropDown places the window below the anchor; moving it up by the anchor height
            // plus the toolbar height makes it sit directly above the anchor.
            win.showAsDropDown(view, x, -view.getHeight() - heightTool);
            PopupWindowManager.getInstance().register(win);
            if (dismiss != null) {
                dismiss.setVisibility(View.VISIBLE);
            }
        }
    }
}
