// Stand-in for the support library's android.support.v7.app.AlertDialog: the framework's AlertDialog,
// built by a Builder of the support library's form.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            dialog = new AlertDialog(context, theme);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        /** A list of the adapter's items; a tap tells the listener the item's position and closes the dialog. */
        public Builder setAdapter(android.widget.ListAdapter adapter, DialogInterface.OnClickListener listener) {
            android.widget.ListView list = new android.widget.ListView(dialog.getContext());
            list.setId(android.R.id.list);
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> {
                listener.onClick(dialog, position);
                dialog.dismiss();
            });
            dialog.setView(list);
            return this;
        }

        public Builder setMessage(int messageId) {
            dialog.setMessage(dialog.getContext().getText(messageId));
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public AlertDialog create() {
            return dialog;
        }
    }
}
