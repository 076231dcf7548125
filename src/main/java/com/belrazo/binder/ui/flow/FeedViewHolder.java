/*
 * Shows one feed as two stacked text lines built in code. The top line is the actor's display
 * name. The bottom line is the post's editable text when the feed has a post, otherwise the
 * comma-joined names of the feed's referenced files.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.ui.util.CommentHelper;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.vo.FeedVO;

import java.util.List;

/**
 * One feed of a flow's list: who, and what (a message's text or the attached files' names); long press for its
 * menu.
 */
public class FeedViewHolder extends RecyclerView.ViewHolder {
    public AudioPlayerView audioView;
    private final TextView actorView;
    private final TextView textView;

    /**
     * Builds the row without a layout resource; the padding values are raw pixels, and long click
     * is enabled on the whole row.
     */
    public FeedViewHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout layout = (LinearLayout) itemView;
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 8, 16, 8);
        layout.setLongClickable(true);
        actorView = new TextView(context);
        textView = new TextView(context);
        layout.addView(actorView);
        layout.addView(textView);
    }

    void bind(FeedVO feedVO) {
        Feed feed = feedVO.getEntity();
        actorView.setText(DisplayNameUtils.getDisplayName(feed.getActor()));
        // A post takes precedence, so a feed with a post never shows its file names.
        Post post = MessageChecks.getPost(feed);
        if (post != null) {
            textView.setText(CommentHelper.getEditableText(post));
            return;
        }
        StringBuilder names = new StringBuilder();
        // Each referenced entity gets the feed's binder id set on it, and that change stays on the
        // shared objects. Example: three files named a, unnamed and c give "a, , c", and a null
        // list leaves the text empty.
        List<BaseEntity> files = feed.getFlowReferenceItems();
        for (int i = 0; files != null && i < files.size(); i++) {
            BaseEntity file = files.get(i);
            file.setBinderId(feed.getBinderId());
            String name = file instanceof BinderFile ? ((BinderFile) file).getName() : null;
            names.append(i == 0 ? "" : ", ").append(name == null ? "" : name); // a file not arrived yet: no name
        }
        textView.setText(names);
    }
}
