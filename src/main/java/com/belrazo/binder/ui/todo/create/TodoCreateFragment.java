/*
 * Shows a name field and a Create button; a non-blank trimmed name is sent as a CREATE_OBJECT
 * request on the binder of the "UserBinderVO" argument. On success the reply closes the host
 * activity with RESULT_OK; on failure it shows a retry toast and keeps the screen.
 */
package com.belrazo.binder.ui.todo.create;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * A new todo in the binder of "UserBinderVO": its name, created on the server (an item listed under "todos").
 */
public class TodoCreateFragment extends Fragment {
    public static final int REQUEST_CODE = 150;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(getActivity());
        name.setId(R.id.et_todo_name);
        name.setHint(R.string.Todo_name);
        Button create = new Button(getActivity());
        create.setId(R.id.btn_create);
        create.setText(R.string.Create);
        // Trimming turns a name of only spaces into an empty one, which create() then drops.
        create.setOnClickListener(v -> create(name.getText().toString().trim()));
        layout.addView(name);
        layout.addView(create);
        return layout;
    }

    private void create(String name) {
        if (name.isEmpty()) {
            return;
        }
        // The argument is read only when a request is made, and must be present by then.
        ChatItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        JSONObject props = new JSONObject();
        Request.put(props, "name", name);
        Request.put(props, "list", "todos");
        Request.put(props, "parent", "");
        Request req = new Request("CREATE_OBJECT");
        req.setObjectId(vo.getBinder().getBinderId());
        req.addArgument("props", props);
        // The cast fixes the lambda's target type; the handler runs when the server answers,
        // possibly after the fragment has left its activity.
        BinderClient.getSdk().sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            Activity activity = getActivity();
            // getActivity() is null once the fragment is detached, so a late reply is ignored.
            if (activity == null) {
                return;
            }
            if (response.isSuccess()) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                // The screen stays open so the same name can be sent again.
                ActivityNav.showToast(activity, R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
            }
        });
    }
}
