/*
 * Shows a post's videos and images as a preview grid of at most six tiles, with an extra indicator
 * when more items exist. setData fills the video, attachment and image lists, trims them to six
 * and rebuilds the children in a fixed order: videos, then images, then the indicator. onMeasure
 * sizes the tiles from the child count, and onLayout places them in that same order. A lone item
 * keeps its own proportions, two items sit side by side as squares, and three or more form a
 * three-column grid of up to two rows.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.bean.AttVideo;

import lib.core.app.clouddisk.CloudDiskUtil;
import base.core.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DynamicItemImageAndVideoLayout extends ViewGroup {

    /**
     * Static, so every instance shares these; each construction recomputes them from the current
     * context's density.
     */
    public static int spacing;
    public static int reservedHeight;

    /**
     * videos and attachments are parallel lists: index i of one belongs to index i of the other,
     * and addChildViews relies on this when it binds each video view.
     */
    public List<AttVideo> videos = new ArrayList<>();
    public List<TopicImage> images = new ArrayList<>();
    public List<Attachment> attachments = new ArrayList<>();

    public List<DynamicItemImageView> imageViews = new ArrayList<>();
    public List<DynamicItemVideoView> videoViews = new ArrayList<>();

    public ImageView moreView;

    /**
     * Set by setData when the item total exceeds six; it makes addChildViews append moreView as
     * the last child.
     */
    public boolean hasMore;

    public OperateItemCallbacks operateCallbacks;

    /**
     * Called when a video tile is long-pressed. Its return value is ignored, and the long press is
     * always consumed.
     */
    public interface OperateItemCallbacks {
        boolean onOperate();
    }

    public void setOnOperateItemCallbacks(OperateItemCallbacks listener) {
        this.operateCallbacks = listener;
    }

    public DynamicItemImageAndVideoLayout(Context context) {
        this(context, null);
    }

    public DynamicItemImageAndVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        spacing = DisplayUtils.dp2px(getContext(), 5);
        reservedHeight = DisplayUtils.dp2px(getContext(), 30);
        moreView = new ImageView(getContext());
        moreView.setImageResource(R.drawable.pic_more);
        setClickable(false);
        setLongClickable(false);
    }

    /**
     * onMeasure and onLayout work by child index, so the order here matters. Each type reuses its
     * cached views in order and creates and caches a new view only when the cache runs short. For
     * example, three videos with one cached view reuse that view and build two new ones.
     */
    private void addChildViews() {
        removeAllViews();
        int childViewIndex = 0;
        for (int i = 0; i < videos.size(); i++) {
            DynamicItemVideoView view;
            if (childViewIndex < videoViews.size()) {
                view = videoViews.get(childViewIndex++);
            } else {
                view = new DynamicItemVideoView(getContext());
                videoViews.add(view);
                childViewIndex++;
            }
            view.setAttVideo(videos.get(i));
            view.setAttachment(attachments.get(i));
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (operateCallbacks != null) {
                        operateCallbacks.onOperate();
                    }
                    return true;
                }
            });
            addView(view);
        }
        childViewIndex = 0;
        for (int i = 0; i < images.size(); i++) {
            DynamicItemImageView view;
            if (childViewIndex < imageViews.size()) {
                view = imageViews.get(childViewIndex++);
            } else {
                view = new DynamicItemImageView(getContext());
                imageViews.add(view);
                childViewIndex++;
            }
            view.setTopicImage(images.get(i));
            addView(view);
        }
        if (hasMore) {
            addView(moreView);
        }
    }

    /**
     * Clears only the data and the flag; cached views and current children stay until
     * addChildViews replaces them.
     */
    public void reset() {
        images.clear();
        videos.clear();
        attachments.clear();
        hasMore = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The data stays with the children, so a row scrolled away and back still shows them.
        // Dropping the cached views means the next setData builds fresh children.
        imageViews.clear();
        videoViews.clear();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isEmpty()) {
            return;
        }
        // The first child goes at the origin and the second one measured width plus spacing to its
        // right.
        int count = getChildCount();
        Point point = new Point(0, 0);
        View child = getChildAt(0);
        child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());
        if (count == 1) {
            return;
        }
        point.x = point.x + child.getMeasuredWidth() + spacing;
        child = getChildAt(1);
        child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());
        if (count == 2) {
            return;
        }
        // With exactly four children the cursor skips the third column, so the next advance wraps
        // and the tiles form a two-by-two block.
        if (count == 4) {
            point.x = point.x + child.getMeasuredWidth() + spacing;
        }
        // Each step advances by the previous child's width plus spacing and wraps to a new row
        // once x reaches the measured width. In a 1080-pixel row with spacing 15 and cells of 350,
        // children land at x 0, 365 and 730; the next advance reaches 1095 and wraps to x 0, y
        // 365.
        for (int i = 2; i < count; i++) {
            if (i < 6) {
                point.x = point.x + child.getMeasuredWidth() + spacing;
                if (point.x >= getMeasuredWidth()) {
                    point.x = 0;
                    point.y = point.y + child.getMeasuredHeight() + spacing;
                }
                child = getChildAt(i);
                child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());
            } else {
                // The "more" indicator sits in the bottom-right corner
                child = getChildAt(i);
                child.layout(getMeasuredWidth() - child.getMeasuredWidth(), getMeasuredHeight() - child.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width from the spec is used; the height always comes from the content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (isEmpty()) {
            setMeasuredDimension(width, 0);
            return;
        }
        int computeHeight;
        // A single tile takes its proportions from computeSize, using the first video if there is
        // one, otherwise the first image.
        if (getChildCount() == 1) {
            Size size;
            if (!videos.isEmpty()) {
                size = computeSize(videos.get(0), width);
            } else {
                size = computeSize(images.get(0), width);
            }
            getChildAt(0).measure(
                    MeasureSpec.makeMeasureSpec(size.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.getHeight(), MeasureSpec.EXACTLY)
            );
            computeHeight = size.getHeight();
        } else if (getChildCount() == 2) {
            int cellSize = (width - spacing) / 2;
            int widthAndHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(
                        widthAndHeightMeasureSpec,
                        widthAndHeightMeasureSpec
                );
            }
            computeHeight = cellSize;
        } else {
            // For width 1080 and spacing 15 each cell is 350, and more than three children give a
            // height of two rows plus one spacing, 715. At index six moreView is measured
            // unconstrained at its natural size.
            int cellSize = (width - spacing * 2) / 3;
            int widthAndHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                if (i < 6) {
                    getChildAt(i).measure(
                            widthAndHeightMeasureSpec,
                            widthAndHeightMeasureSpec
                    );
                } else {
                    moreView.measure(
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    );
                }
            }
            computeHeight = getChildCount() > 3 ? cellSize * 2 + spacing : cellSize;
        }
        setMeasuredDimension(width, computeHeight);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setData(List<? extends TopicImage> images, List<Attachment> attachments) {
        setData(images, 0, attachments);
    }

    /**
     * imagesSize is the image total used for the overflow check, and zero or less means the list's
     * size. A larger total than the list holds therefore turns on the more indicator.
     */
    public void setData(List<? extends TopicImage> images, int imagesSize, List<Attachment> attachments) {
        reset();
        if (images != null) {
            if (imagesSize <= 0) {
                imagesSize = images.size();
            }
            for (TopicImage image : images) {
                this.images.add(image);
            }
        }
        if (attachments != null) {
            // Video attachments are moved out of the given list into this layout
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                AttVideo attVideo;
                // Type 29 with a video object is taken directly; otherwise toAttVideo may build
                // one from a cloud disk video. The index steps back after each removal so the
                // element shifted into slot i is not skipped.
                if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null) {
                    this.videos.add(attachment.getAtt_video());
                    this.attachments.add(attachment);
                    attachments.remove(i--);
                } else if ((attVideo = toAttVideo(attachment)) != null) {
                    this.videos.add(attVideo);
                    this.attachments.add(attachment);
                    attachments.remove(i--);
                }
            }
        }
        // With no videos six images stay; with videos, at most five images stay and videos fill
        // the remaining slots, each dropped video taking its attachment at the same index with it.
        // 8 images and 2 videos keep 5 images and 1 video; 3 images and 5 videos keep all 3 images
        // and the first 3 videos.
        if (imagesSize + videos.size() > 6) {
            hasMore = true;
            int keptImageCount = 6;
            if (!this.videos.isEmpty()) {
                keptImageCount = Math.min(5, this.images.size());
            }
            for (int i = keptImageCount; i < this.images.size(); i++) {
                this.images.remove(i--);
            }
            for (int i = 6 - keptImageCount; i < this.videos.size(); i++) {
                this.videos.remove(i);
                this.attachments.remove(i--);
            }
        }
        // Fills in missing dimensions before measuring, since a single-image layout sizes itself
        // from them.
        for (TopicImage image : this.images) {
            loadImageSize(image);
        }
        if (isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            addChildViews();
        }
    }

    public boolean isEmpty() {
        return images.isEmpty() && videos.isEmpty();
    }

    /**
     * Builds an AttVideo only for a type 18 attachment whose cloud disk file CloudDiskUtil
     * identifies as video, and returns null for anything else. An unparseable file size is
     * printed, and the length is left unset.
     */
    private AttVideo toAttVideo(Attachment attachment) {
        if (attachment.getAttachmentType() == 18 &&
                CloudDiskUtil.isVideoFile(attachment.getAtt_clouddisk())) {
            AttCloudDiskFile cloudDisk = attachment.getAtt_clouddisk();
            AttVideo attVideo = new AttVideo();
            attVideo.setCoverUrl(cloudDisk.getThumbnail());
            try {
                attVideo.setFileLength(Long.parseLong(cloudDisk.getFileSize()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            attVideo.setVideoLength((int) cloudDisk.getDuration());
            return attVideo;
        }
        return null;
    }

    /**
     * Reads only the file's bounds, decoding no pixels, and writes them onto the given image. This
     * happens only when a dimension is zero and the path names an existing file.
     */
    private void loadImageSize(TopicImage image) {
        if ((image.getWidth() == 0 || image.getHeight() == 0) && !TextUtils.isEmpty(image.getLocalPath())) {
            File image_file = new File(image.getLocalPath());
            if (image_file.isFile()) {
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.getLocalPath(),options);
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                image.setWidth(options.outWidth);
                image.setHeight(options.outHeight);
            }
        }
    }

    private Size computeSize(TopicImage image, int maxWidth) {
        return computeSize(image.getWidth(), image.getHeight(), maxWidth);
    }

    private Size computeSize(AttVideo video, int maxWidth) {
        return computeSize(video.getVideoWidth(), video.getVideoHeight(), maxWidth);
    }

    /**
     * Square or unknown sources get a square 0.6 of maxWidth wide. Landscape uses half of maxWidth
     * as the height, with the width scaled to match but capped at maxWidth minus reservedHeight.
     * Portrait uses 0.65 of maxWidth as the height, with a width of at least half. For maxWidth
     * 1000, reservedHeight 90 and a 1600×900 source this gives 888×500.
     */
    private Size computeSize(int width, int height, int maxWidth) {
        int h;
        int w;
        if (width == height || width == 0 || height == 0) {
            h = (int) (maxWidth * 0.6);
            w = h;
        } else if (width > height) {
            h = (int) (maxWidth * 0.5);
            w = Math.min(width * h / height, maxWidth - reservedHeight);
        } else {
            h = (int) (maxWidth * 0.65);
            w = Math.max(width * h / height, maxWidth / 2);
        }
        // Very short sources lower the height without changing the width. A 400×100 source at
        // maxWidth 1000 first gets width 910 and height 500; since 400 is below 500, the height is
        // halved to 250.
        if (height * 4 < h) {
            h /= 2;
        } else if (height * 2 < h) {
            h = height * 2;
        }
        return new Size(w, h);
    }

}
