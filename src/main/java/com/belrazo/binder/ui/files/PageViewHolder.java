package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.ui.util.ThumbnailUtil;
import com.belrazo.common.framework.R;

/**
 * Row holder for one page of a file; taps either toggle selection or open the page, depending on
 * whether the adapter is in select mode.
 */
public class PageViewHolder extends SelectableViewHolder implements View.OnClickListener {

    private final TextView pageInfo;
    private final CheckBox selectBox;
    private final TextView pageComments;
    private final ImageView thumbnail;
    private final ImageView webIndicator;
    private final ImageView mediaPlay;
    private final ImageView mediaIcon;

    private Attachment item;

    private final PageList.OnPageClickListener listener;

    public PageViewHolder(View itemView, PageAdapter parent, PageList.OnPageClickListener l) {
        super(itemView, parent);
        listener = l;
        itemView.setOnClickListener(this);
        pageInfo = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        pageComments = (TextView) itemView.findViewById(R.id.tv_page_comments);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        mediaPlay = (ImageView) itemView.findViewById(R.id.iv_media_play);
        // Views looked up here may be absent from some row layouts, so each one is null-checked
        // before use.
        if (mediaPlay != null) {
            mediaPlay.setVisibility(View.GONE);
        }
        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);
        // The upload spinner is hidden once here and never shown again by this holder.
        ProgressBar pb_uploading = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        if (pb_uploading != null) {
            pb_uploading.setVisibility(View.GONE);
        }
    }

    private void updateMediaPlay() {
        loadThumbnail();
        if (mediaPlay != null) {
            // Tagging the play button with the bound attachment lets its handler find the item
            // without holding a reference to the holder.
            mediaPlay.setTag(item);
            mediaPlay.setImageResource(R.drawable.play_button);
            mediaPlay.setVisibility(View.VISIBLE);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (item == null) {
            return;
        }
        if (thumbnail != null) {
            ThumbnailUtil.loadThumbnail(item, thumbnail);
        }
    }

    /**
     * Call on every rebind; the stored item is what click callbacks report, so it must match the
     * row's current position.
     */
    public void bind(Attachment item) {
        this.item = item;
        // view type 1 gets the play button, types 2 to 4 only the thumbnail
        switch (super.getItemViewType()) {
            case 1:
                updateMediaPlay();
                break;
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
            default:
                break;
        }
        if (selectBox != null) {
            selectBox.setVisibility(adapter.isSelectMode() ? View.VISIBLE : View.GONE);
            // Selection is looked up by adapter position with a zero id, so the checkbox follows
            // the row's position rather than the attachment.
            selectBox.setChecked(adapter.isItemSelected(getPosition(), 0L));
        }
        if (pageInfo != null) {
            // Page labels are 1-based: position 0 shows "1".
            pageInfo.setText(String.valueOf(getPosition() + 1));
        }
    }

    @Override
    public void onClick(View v) {
        // handleSelection returning true means the tap was taken as a selection toggle, so the
        // checkbox is synced and a check event fires instead of a page click.
        if (adapter.handleSelection(this)) {
            if (selectBox != null)
                selectBox.setChecked(super.isSelected());
            if (listener != null)
                listener.onPageChecked(item, super.isSelected());
        } else {
            if (listener != null)
                listener.onPageClick(item);
        }
    }
}
