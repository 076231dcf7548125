package com.belrazo.binder.ui.flow;

import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.binder.ui.vo.ItemAction;
import com.belrazo.common.framework.R;

/**
 * The view of a feed: its sender and what it holds (a message, a voice clip with its length, a file, a todo, a
 * flow's name, a meet, a file's name while it uploads). The view's tag is the feed shown.
 */
public class FlowItemViewHolder {
    public final View itemView;

    public FlowItemViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public void bind(FeedVO vo) {
        // The tag is the VO, not the Feed entity.
        itemView.setTag(vo);
        itemView.setSelected(vo.getActionState().getAction() == ItemAction.SELECTED);
        Feed feed = vo.getFeed();
        ((TextView) itemView.findViewById(R.id.tv_name)).setText(DisplayNameUtils.getDisplayName(feed.getActor()));
        String text;
        switch (vo.getType()) {
            case FeedVO.TYPE_FILE:
                text = feed.getFileDisplayName();
                break;
            case FeedVO.TYPE_MEET:
                text = feed.getMeetTopic();
                break;
            case FeedVO.TYPE_TODO:
                text = itemView.getContext().getString(R.string.Todo) + ": " + feed.getTodo().getName();
                break;
            case FeedVO.TYPE_FLOW:
                text = feed.getFlow().getName();
                break;
            default:
                Post post = feed.getBoardComment();
                // A feed without a board comment shows its file name; a comment with media also
                // shows its length.
                text = post == null ? feed.getFileDisplayName() : post.hasMedia()
                        ? post.getText() + " " + d.a.a.a.a.g.a_2.b(post.getMediaDuration(), "m:ss")
                        : post.getText();
                // The edited mark wraps the whole text, including the clip's length.
                if (post != null && post.isModified()) {
                    text = itemView.getContext().getString(R.string.edited, text);
                }
        }
        ((TextView) itemView.findViewById(R.id.tv_text)).setText(text);
    }
}
