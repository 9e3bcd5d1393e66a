/*
 * Shows a meeting invite code and its QR image in a custom-styled dialog, caching the image on
 * disk at the path Md5Utils.getCacheFilePath gives for the URL. show(), or the reload button,
 * stores the code and URL, fills the text, then has Glide load the cached file if it exists or
 * else the URL. A successful load writes the bitmap to that path; a failed one deletes it and
 * reveals the reload button. Long-pressing the code copies it, and the forward button forwards the
 * page set by setWebPage. setInviteInfo must be called before the no-argument show() for anything
 * to display.
 */
package app.meeting.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.bean.AttWebPage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import e.app.module.forward.ForwardHelper;
import e.common.digest.Md5Utils;
import e.common.util.BitmapUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import java.io.File;

public class InviteCodeDialog extends Dialog {

    public Context context;

    public ImageView qrCodeView;
    public TextView inviteCodeText;
    public CircleProgressBar loadingBar;
    public View forwardButton;
    public TextView reloadButton;

    public AttWebPage webPage;
    public String inviteCode;
    public String qrCodeUrl;

    public InviteCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    private void bindListeners() {
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardWebPage();
            }
        });

        inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The copied text is the displayed text, so it includes the two leading spaces
                // that show() adds.
                StringUtils.copyToClipboard(context, inviteCodeText.getText().toString());
                ToastUtils.showText(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    private void initViews() {
        // The content view must be set before the findViewById lookups, or they would return null.
        super.setContentView(R.layout.dialog_meeting_qrcode_view);
        inviteCodeText = findViewById(R.id.tvInvitCode);
        qrCodeView = findViewById(R.id.ivQRCode);
        loadingBar = findViewById(R.id.pbLoading);
        forwardButton = findViewById(R.id.ivForward);
        // bindListeners uses forwardButton and inviteCodeText, so it has to run after those two
        // lookups.
        bindListeners();

        // The loading bar and reload button start hidden; the Glide target's callbacks toggle them
        // during each load.
        loadingBar.setVisibility(View.GONE);
        reloadButton = findViewById(R.id.tvReloadQRCode);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the last stored code and URL, repeating the cache check; if the
                // failed load deleted the cache file, the retry fetches from the URL.
                show(inviteCode, qrCodeUrl);
            }
        });
    }

    public void setWebPage(AttWebPage webPage) {
        this.webPage = webPage;
    }

    private void forwardWebPage() {
        if (webPage == null) {
            // Until a web page is set, tapping forward does nothing.
            return;
        }
        Attachment att = ForwardHelper.toAttachment(webPage);
        SourceData item = new SourceData();
        item.setSourceType(9);
        item.setChatAttachment(att);
        ForwardHelper.forward(getContext(), item);
    }

    /** The code and QR image url that show() displays. */
    public void setInviteInfo(String code, String url) {
        this.inviteCode = code;
        this.qrCodeUrl = url;
    }

    @Override
    public void show() {
        // The dialog is shown before the load starts; with nothing set, only the error toast
        // appears.
        super.show();
        show(inviteCode, qrCodeUrl);
    }

    public void show(String code, String url) {
        this.inviteCode = code;
        this.qrCodeUrl = url;
        // An empty code leaves the previous text in place.
        if (!StringUtils.isEmpty(code)) {
            inviteCodeText.setText( "  " + code);
        }
        if (StringUtils.isEmpty(url))  {
            // With no URL nothing is loaded and the image, loading bar and reload button keep
            // their current state.
            ToastUtils.showError(getContext(), "邀请码获取失败了");
        } else {
            // An empty path skips the cache lookup here and the deletion on failure.
            String filePath = Md5Utils.getCacheFilePath(url);
            String pic = url;
            // prefer the locally cached QR code image when it exists
            if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {
                pic = Uri.fromFile(new File(filePath)).toString();
            }
            // Glide calls onLoadStarted first, then onResourceReady or onLoadFailed.
            Glide.with(context).asBitmap().load(pic).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    loadingBar.setVisibility(View.GONE);
                    if (resource == null) {
                        reloadButton.setVisibility(View.VISIBLE);
                    } else {
                        qrCodeView.setImageBitmap(resource);
                        // This also runs when pic came from the cache file, rewriting that file
                        // with the decoded bitmap.
                        BitmapUtils.saveToFile(resource, filePath);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    loadingBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            // Removing the cached file on failure keeps a bad cached image from
                            // being loaded again; the next attempt goes to the URL.
                            file.delete();
                        }
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // The default image and spinner show while loading, and reload stays hidden
                    // until the outcome is known.
                    qrCodeView.setImageResource(R.drawable.ic_default_image);
                    loadingBar.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.GONE);
                }
            });
        }
    }


}
