package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.mvp.ActionBarConfigurator;
import com.belrazo.binder.base.mvp.ActionBarConfiguratorProvider;
import com.belrazo.binder.base.mvp.BaseListFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.BaseListAdapter;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignFragment;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Lists the signature files waiting on the current user, with Sign and Decline buttons per row.
 */
public class SignatureFileListFragment extends BaseListFragment<SignatureFileListView>
        implements SignatureFileListScreen, ActionBarConfiguratorProvider, View.OnClickListener {

    private SignatureFileAdapter adapter;

    private String creatorName;
    private SignatureFile selectedFile;

    private class SignatureFileAdapter extends BaseListAdapter<SignatureFile> {

        public SignatureFileAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            final SignatureFileViewHolder holder = new SignatureFileViewHolder();
            View convertView =
                    LayoutInflater.from(context).inflate(R.layout.layout_sign_file_list_item, null);
            holder.declineButton = (Button) convertView.findViewById(R.id.btn_decline);
            holder.signButton = (Button) convertView.findViewById(R.id.btn_sign);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);

            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            SignatureFile item = getItem(position);

            final SignatureFileViewHolder holder = (SignatureFileViewHolder) convertView.getTag();
            holder.bind(item);
        }

        private class SignatureFileViewHolder implements View.OnClickListener {
            Button declineButton;
            Button signButton;
            TextView fileName;

            /**
             * Read-only binders get greyed buttons with no click listeners, so neither action can
             * start.
             */
            void bind(SignatureFile file) {
                boolean isReadonly = SignatureFileListFragment.this.presenter
                        .getBinder().isReadOnly();
                fileName.setText(file.getName());
                signButton.setTag(file);
                declineButton.setTag(file);
                signButton.setEnabled(!isReadonly);
                declineButton.setEnabled(!isReadonly);
                declineButton.setTextColor(SignatureFileAdapter.this.getAdapterContext().getResources().getColor(
                        isReadonly ? R.color.mxGrey20 : R.color.mxColorDanger));
                declineButton.setOnClickListener(isReadonly ? null : this);
                signButton.setOnClickListener(isReadonly ? null : this);

                signButton.setText(R.string.SIGN);
                declineButton.setText(R.string.Decline);
            }

            @Override
            public void onClick(View v) {
                // Network is checked before any action so no sign or decline begins offline.
                if (!ImageUtils.checkNetworkAvailable(v.getContext())) {
                    return;
                }

                final int id = v.getId();
                if (id == R.id.btn_sign) {
                    SignatureFile file = (SignatureFile) signButton.getTag();
                    // creatorName is saved so a later file-deleted alert can name who created the
                    // file.
                    creatorName = DisplayNameUtils.getDisplayName(file.getCreator());
                    completeFile(file);

                } else if (id == R.id.btn_decline) {
                    SignatureFile file = (SignatureFile) declineButton.getTag();
                    creatorName = DisplayNameUtils.getDisplayName(file.getCreator());
                    openDeclineReason(file);
                }
            }
        }
    }

    /**
     * Newest first: a file updated at 200 sorts before one updated at 100; equal times keep the
     * order the sort gives them.
     */
    private Comparator<SignatureFile> updatedTimeComparator = new Comparator<SignatureFile>() {
        @Override
        public int compare(SignatureFile f1, SignatureFile f2) {
            long t1 = f1.getUpdatedTime();
            long t2 = f2.getUpdatedTime();

            if (t1 < t2)
                return 1;
            else if (t1 > t2)
                return -1;
            return 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SignatureFileListPresenter();

        ChatItemVo vo = null;
        Bundle args = super.getArguments();
        if (args != null) {
            Parcelable parcelable = args.getParcelable("UserBinderVO");
            vo = Parcels.unwrap(parcelable);
        }

        // Without the user binder argument the presenter is not initialised and attachView will
        // fail on its null loader.
        if (vo != null) {
            presenter.init(vo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SignatureFileAdapter(getContext());
        bindAdapter(adapter);

        presenter.attachView(this);
    }

    /**
     * Status 20 opens signing and status 10 only views; any other status does nothing, yet the
     * screen closes in every case.
     */
    private void completeFile(SignatureFile file) {
        if (presenter != null) {
            if (file.getStatus() == 20) {
                presenter.signFile(file);

            } else if (file.getStatus() == 10) {
                presenter.viewFile(file);
            }
        }

        close();
    }

    public void close() {
        Activity activity = getActivity();
        activity.finish();
    }

    /**
     * selectedFile must be kept because onActivityResult declines it once the reason screen
     * returns under request code 125.
     */
    private void openDeclineReason(SignatureFile file) {
        if (file.getStatus() == 20) {
            selectedFile = file;
            if (presenter != null) {
                // Copies the current arguments so the reason screen also gets the original extras.
                Bundle bundle = new Bundle(getArguments());
                bundle.putParcelable("KEY_SIGN_FILE", file);

                BinderObjectVO vo = new BinderObjectVO();
                vo.setBinder(presenter.getBinder());
                bundle.putParcelable("BinderObjectVO", Parcels.wrap(vo));

                ActivityNav.navigateFromFragment(getActivity(), this, 125,
                        ChatNavigator.getContainerClass(8),
                        DeclineReasonFragment.class.getName(), bundle, null);
            }

        } else if (file.getStatus() == 10) {
            // For status 10 the file is discarded directly, with no reason screen.
            if (presenter != null) {
                presenter.discardFile(file);
            }
        }
    }

    @Override
    public void setListItems(List<SignatureFile> files) {
        // A null list is ignored, leaving the previous rows shown; otherwise the rows are replaced
        // and sorted by update time.
        if (files != null && adapter != null) {
            adapter.clearItems();
            adapter.addItems(files);
            adapter.sortItems(updatedTimeComparator);
        }
    }

    @Override
    public void showFileDeletedAlert() {
        // Unlike the reason screen, dismissing this alert leaves the list open.
        MXAlertDialog.showAlert(getContext(),
                getString(R.string.file_has_deleted, creatorName),
                R.string.OK,
                new MXAlertDialog.Callback() {
                    @Override
                    public void onOkClick() {

                    }
                });
    }

    @Override
    public void openFileViewer(Binder2 binder, SignatureFile file) {
        ChatNavigator.openFile(getContext(), binder, file, false);
    }

    @Override
    public void onItemClicked(ListView lv, View view, int position, long id) {
        SignatureFile file = adapter.getItem(position);
        if (file != null) {
            creatorName = DisplayNameUtils.getDisplayName(file.getCreator());
            ChatNavigator.openFileDetails(getContext(), presenter.getBinder(), file, false);
        }
    }

    @Override
    public void openSignActivity(Binder2 binder, SignatureFile file) {
        BinderObjectVO vo = new BinderObjectVO();
        vo.setBinder(binder);

        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.setObjectId(file.getObjectId());
        binderFileVO.setItemId(file.getId());

        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        ActivityNav.startFragment(AppResources.getAppContext(),
                MXSignActivity.class,
                SignFragment.class.getName(),
                bundle);
    }

    @Override
    public void showRetryMessage() {
        Toast.makeText(getContext(),
                R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed decline reaches the presenter; cancelling gives no RESULT_OK, so
        // nothing is sent.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            final String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null) {
                presenter.declineFile(selectedFile, reason);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            ActivityNav.finishActivity(getActivity());
        }
    }

    @Override
    public ActionBarConfigurator createActionBarConfigurator(boolean isLandscape) {
        return new ActionBarConfigurator() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Documents_to_Sign);
                actionBar.setRightButtonText(R.string.Close);
            }
        };
    }
}
