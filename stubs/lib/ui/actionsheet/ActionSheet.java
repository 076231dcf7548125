// Stand-in for the action-sheet library's lib.ui.actionsheet.ActionSheet: a sheet of actions with a cancel button,
// shown as a list dialog; a tap reports the action's id (ActionItem) as "which".
package lib.ui.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends DialogFragment {
    private List<ActionItem> items = new ArrayList<>();
    private String cancelTitle;
    private ActionSheetListener listener;

    public interface ActionSheetListener {
        void onItemClick(ActionSheet actionSheet, int which);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    public static Builder createBuilder(Context context, FragmentManager manager) {
        return new Builder(manager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(items.get(i).getTitle());
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(titles, (d, which) -> {
                    listener.onItemClick(this, items.get(which).getActionId());
                    listener.onDismiss(this, false);
                })
                .setNegativeButton(cancelTitle, (d, which) -> listener.onDismiss(this, true))
                .create();
    }

    public void dismissSheet() {
        dismiss();
    }

    public static class Builder {
        private final FragmentManager manager;
        private final ActionSheet sheet = new ActionSheet();
        private String tag;

        Builder(FragmentManager manager) {
            this.manager = manager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.setCancelable(cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public Builder setItems(ArrayList<ActionItem> items) {
            sheet.items = items;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheet show() {
            sheet.show(manager, tag);
            return sheet;
        }
    }
}
