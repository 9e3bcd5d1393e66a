/*
 * Shows one image tile, choosing a source and a request size from the tile's measured size and the
 * image's known dimensions. setTopicImage and every measure pass call updateImage. updateImage
 * waits for a measured width, builds an ImageInfo for the load and starts a new load only when the
 * URL or size differs from the last one. Local files load through Glide straight into the view and
 * remote images through UiUtil. Small images are requested at double size and shown centered
 * rather than cropped.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import lib.common.util.UiUtil;
import base.core.util.DisplayUtils;
import lib.core.base.util.ImageUrlUtil;

import java.io.File;
import java.util.Objects;

public class DynamicItemImageView extends BorderImageView {

    public TopicImage topicImage;
    /**
     * The last load started; each new ImageInfo is compared against it so that repeated measure
     * passes do not reload.
     */
    public ImageInfo imageInfo;

    public DynamicItemImageView(Context context) {
        this(context, null);
    }

    public DynamicItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
        setClickable(false);
    }

    /**
     * After the null test on the argument, it checks the view's current image: true when it has an
     * image URL or a local path naming an existing file.
     */
    private boolean hasImageSource(TopicImage topicImage) {
        if (topicImage == null) {
            return false;
        }
        if (!TextUtils.isEmpty(this.topicImage.getImgUrl())) {
            return true;
        }
        return !TextUtils.isEmpty(this.topicImage.getLocalPath()) &&
                new File(this.topicImage.getLocalPath()).isFile();
    }

    /**
     * Returns null when nothing can be loaded. With unknown image dimensions the thumbnail URL is
     * preferred, falling back to the full URL, then to the local file, at the view's size.
     */
    private ImageInfo getImageInfo() {
        if (topicImage != null && hasImageSource(topicImage)) {
            int viewWidth = getMeasuredWidth();
            int viewHeight = getMeasuredHeight();
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.width = viewWidth;
            imageInfo.height = viewHeight;
            if (topicImage.getWidth() == 0 || topicImage.getHeight() == 0) {
                imageInfo.url = topicImage.getLitimg();
                if (TextUtils.isEmpty(imageInfo.url)) {
                    imageInfo.url = topicImage.getImgUrl();
                }
                // Without either URL the readable local file is shown.
                if (TextUtils.isEmpty(imageInfo.url)) {
                    imageInfo.url = Uri.fromFile(new File(topicImage.getLocalPath())).toString();
                    imageInfo.local = true;
                }
                return imageInfo;
            }
            if (TextUtils.isEmpty(topicImage.getImgUrl()) && TextUtils.isEmpty(topicImage.getLocalPath())) {
                return null;
            }
            int width = viewWidth;
            int height = viewHeight;
            double imageRatio = aspectRatio(topicImage.getWidth(), topicImage.getHeight());
            double viewRatio = aspectRatio(viewWidth, viewHeight);
            // Small images are loaded at double size and shown centered
            int scale = 1;
            // If the image is relatively wider than the view, the height is the smaller of view
            // and image height plus 1dp, and the width follows the view's ratio. If the image is
            // at most half the view's height, the scale doubles instead. For a 350×350 view with
            // 1dp = 3px and a 100×50 image: height 53, width min(175, 100) = 100, scale 2, request
            // 200×106.
            if (imageRatio > viewRatio) {
                height = Math.min(viewHeight, topicImage.getHeight()) + DisplayUtils.dp2px(getContext(), 1);
                width = (int) (height * viewRatio);
                if (topicImage.getHeight() * 2 <= viewHeight) {
                    scale = 2;
                    width = Math.min(viewWidth / 2, topicImage.getWidth());
                }
            } else {
                // This mirrors the case above along the width. A 600×1200 image in a 350×350 view
                // gives 353×353 at scale 1, cropped to fill.
                width = Math.min(viewWidth, topicImage.getWidth()) + DisplayUtils.dp2px(getContext(), 1);
                height = (int) (width / viewRatio);
                if (topicImage.getWidth() * 2 <= viewWidth) {
                    scale = 2;
                    height = Math.min(viewHeight / 2, topicImage.getHeight());
                }
            }
            imageInfo.scale = scale;
            imageInfo.width = width * scale;
            imageInfo.height = height * scale;
            // An existing local file takes priority over the URL and is loaded at the scaled size.
            if (!TextUtils.isEmpty(topicImage.getLocalPath())) {
                File image_file = new File(topicImage.getLocalPath());
                if (image_file.isFile()) {
                    imageInfo.url = Uri.fromFile(image_file).toString();
                    imageInfo.local = true;
                    return imageInfo;
                }
            }
            if (TextUtils.isEmpty(topicImage.getImgUrl())) {
                return null;
            }
            // The URL is sized with the unscaled width and height, while the scaled values are
            // passed to the loader as its target size.
            imageInfo.url = ImageUrlUtil.buildSizedUrl(topicImage.getImgUrl(), width, height, 1);
            return imageInfo;
        }
        return null;
    }

    private void updateImage() {
        // Before the first measure there is no size to compute from, so nothing happens.
        if (getMeasuredWidth() <= 0) {
            return;
        }
        ImageInfo imageInfo = getImageInfo();
        if (imageInfo != null) {
            if (isImageInfoChanged(imageInfo)) {
                this.imageInfo = imageInfo;
                // At scale two the image is shown at its own size, centered; otherwise it is
                // cropped to fill the tile.
                if (this.imageInfo.scale > 1) {
                    setScaleType(ScaleType.CENTER);
                } else {
                    setScaleType(ScaleType.CENTER_CROP);
                }
                if (this.imageInfo.local) {
                    displayImage(getContext(), this.imageInfo.url, this,
                            R.drawable.bg_img_default, R.drawable.bg_img_default,
                            this.imageInfo.width, this.imageInfo.height);
                } else {
                    UiUtil.loadImage(getContext(), this.imageInfo.url, this,
                            R.drawable.bg_img_default, R.drawable.bg_img_default,
                            this.imageInfo.width, this.imageInfo.height);
                }
            }
        } else {
            // Forgets the last load so a later valid source always counts as a change, and passes
            // an empty URL with the default drawable.
            this.imageInfo = null;
            UiUtil.loadImage(getContext(), "", this,
                    R.drawable.bg_img_default, R.drawable.bg_img_default);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateImage();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Caches both source and decoded result on disk, uses the given drawable as placeholder, error
     * and fallback, and forces the target size only when both sides are positive. The bitmap is
     * set on the view when ready. Exceptions thrown while starting the load are printed and
     * swallowed.
     */
    private void displayImage(Context context, String url, ImageView imageView, int defaultImage, int errorImage, int width, int height) {
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(defaultImage).error(errorImage).fallback(errorImage);
        if (width > 0 && height > 0) {
            options.override(width, height).dontAnimate();
        }

        if (!(imageView.getTag() instanceof Request)) {
            imageView.setTag(null);
        }

        try {
            // The options become the defaults of the request manager for this context before the
            // bitmap request is built.
            Glide.with(context).setDefaultRequestOptions(options).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    imageView.setImageBitmap(resource);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A zero height gives infinity or NaN through double division rather than an exception.
     */
    private double aspectRatio(int width, int height) {
        return (double) width / height;
    }

    /**
     * scale and local are not part of equals, so a change in only those fields does not count as a
     * change.
     */
    private boolean isImageInfoChanged(ImageInfo imageInfo) {
        if (imageInfo == this.imageInfo) {
            return false;
        }
        if (imageInfo == null) {
            return true;
        }
        return !imageInfo.equals(this.imageInfo);
    }

    /**
     * Before the first measure this loads nothing; onMeasure does the work later.
     */
    public void setTopicImage(TopicImage topicImage) {
        this.topicImage = topicImage;
        updateImage();
    }

    public class ImageInfo {

        public String url;

        public int width;
        public int height;

        public float scale;

        public boolean local;

        public ImageInfo() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ImageInfo.class != o.getClass()) return false;
            ImageInfo imageInfo = (ImageInfo) o;
            return width == imageInfo.width &&
                    height == imageInfo.height &&
                    Objects.equals(url, imageInfo.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, width, height);
        }
    }

}
