/*
 * Binds a topic's replies into recycled rows through a view holder, showing only each reply's
 * first picture, and routes long presses on the text or picture to the subclass's
 * showOperationPopup together with the mask view. Subclasses decide the pin marker through
 * bindTopState and can call deleteTopicReply, which posts the reply id and removes the row on the
 * main thread once the server answers result 1.
 */
package app.group.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;

import app.common.util.ToastUtils;
import app.group.TopicOperationCallback;
import app.ui.util.ImageLoader;
import base.study.common.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reply list of a topic: one row per reply (author, floor, text, first picture, pin marker). A long
 * press on the text or the picture asks the subclass for its operation toolbar.
 */
public abstract class TopicReplyListAdapter extends BaseAdapter {
    public static final String DELETE_REPLY_URL = "https://group.elnoren.com/apis/topic/deleteReply";

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Shared with the caller, not copied; deleteTopicReply removes from it directly.
     */
    protected List<TopicReply> list;
    protected OperationAuth operationAuth;
    /**
     * Stays null until setOperationCallback; this class only stores it.
     */
    protected TopicOperationCallback operationCallback;
    /** The screen's dim layer, shown while a toolbar is open. */
    protected View maskView;

    public static class ViewHolder {
        public TextView name;
        public TextView floor;
        public TextView content;
        public ImageView image;
        public View topFlag;
    }

    public TopicReplyListAdapter(Context context, List<TopicReply> list, OperationAuth operationAuth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.operationAuth = operationAuth;
    }

    public void setOperationCallback(TopicOperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public TopicReply getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a reply is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are inflated once and then recycled; the holder cached in the tag saves the
        // findViewById calls on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic_reply, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_reply_name);
            holder.floor = convertView.findViewById(R.id.tv_reply_floor);
            holder.content = convertView.findViewById(R.id.tv_reply_content);
            holder.image = convertView.findViewById(R.id.iv_reply_image);
            holder.topFlag = convertView.findViewById(R.id.tv_reply_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TopicReply reply = getItem(position);
        holder.name.setText(reply.getCreater_name());
        holder.floor.setText(reply.getFloor());
        holder.content.setText(reply.getContent());
        // Only the first picture is shown; a null or empty picture list hides the image view.
        final TopicImage image = reply.getImg_data() == null || reply.getImg_data().isEmpty()
                ? null : reply.getImg_data().get(0);
        // Visibility is set both ways because a recycled row may still show the previous reply's
        // picture.
        holder.image.setVisibility(image == null ? View.GONE : View.VISIBLE);
        if (image != null) {
            ImageLoader.loadImage(context, image.getImgUrl(), holder.image, R.drawable.ic_default_image);
        }
        bindTopState(holder, reply);
        // Rebuilt on every bind so the listener captures this row's current reply, position and
        // picture, not those from the recycled row's earlier use.
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The picture is passed only when the press was on the image; a press on the text
                // passes null, and the second reply argument is always null here.
                showOperationPopup(reply, null, v, v == holder.image ? image : null, maskView, position);
                return true;
            }
        };
        holder.content.setOnLongClickListener(longClick);
        holder.image.setOnLongClickListener(longClick);
        return convertView;
    }

    /**
     * Base version always hides the marker, so rows show no pin unless a subclass overrides this.
     */
    public void bindTopState(ViewHolder holder, TopicReply item) {
        holder.topFlag.setVisibility(View.GONE);
    }

    /**
     * Implemented by subclasses; dismiss receives the mask view, which is null if setMaskView was
     * never called.
     */
    public abstract void showOperationPopup(TopicReply topicReply, TopicReply topicReply_LouZhu, View view,
                                            TopicImage image, View dismiss, int position);

    /** Deletes the reply on the server; the row goes once the server confirms. */
    protected void deleteTopicReply(final TopicReply reply) {
        // Form-encoded POST with the reply id as replyId.
        Request request = new Request.Builder().url(DELETE_REPLY_URL)
                .post(new FormBody.Builder().add("replyId", String.valueOf(reply.getId())).build()).build();
        // Callbacks arrive on the HTTP client's thread, so toasts and list changes are posted to
        // the main looper, where the adapter reads the list.
        final Handler main = new Handler(Looper.getMainLooper());
        ApiClient.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> ToastUtils.showText(context, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                // A non-success status yields no JSON, so neither branch below runs and nothing is
                // shown.
                JsonObject json = response.isSuccessful() ? JsonParser.parseString(body).getAsJsonObject() : null;
                main.post(() -> {
                    // Only result 1 removes the row; otherwise a msg member, when present, is
                    // shown as a toast.
                    if (json != null && json.has("result") && json.get("result").getAsInt() == 1) {
                        list.remove(reply);
                        notifyDataSetChanged();
                    } else if (json != null && json.has("msg")) {
                        ToastUtils.showText(context, json.get("msg").getAsString());
                    }
                });
            }
        });
    }
}
