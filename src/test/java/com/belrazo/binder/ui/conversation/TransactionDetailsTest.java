/*
 * Seeds transaction X1 with two steps, a file on the first step and a flow W2 pointing at X1, then
 * opens W2 from the binder screen. The test checks that the details screen lists the steps and
 * that the assigned member can act on them through the form. setUp waits for W2 in the client
 * store before any test opens it. steps joins the step rows into one newline-separated string so
 * screens are compared as text.
 */
package com.belrazo.binder.ui.conversation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionFormFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A transaction of the binder ("Loan application": Ann reviews, then Bob signs), its flow opened by its link from
 * the binder screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsTest {
    private final FlowScreenTesting f = new FlowScreenTesting();
    private final BinderScreenTesting t = f.t;
    /**
     * Account id of the member assigned to the Sign step.
     */
    private String bob;

    @Before
    public void setUp() throws Exception {
        t.open();
        bob = t.server.findAccount("bob@acme.example").id;
        t.server.putItem(t.binderId, "X1", new JSONObject().put("title", "Loan application").put("list", "transactions")
                .put("parent", ""));
        step("S1", "Review", t.ann.id, 1, "Approve", "Decline");
        // Resource, file item and S1's link to the file are added in order, so S1 shows a file row
        // for the resource.
        t.server.addResource("R1_2023.pdf", "%PDF".getBytes());
        t.server.putItem(t.binderId, "F1", new JSONObject().put("resource", "R1_2023.pdf"));
        t.server.putItem(t.binderId, "S1", new JSONObject().put("file", "F1"));
        step("S2", "Sign", bob, 2, "Sign");
        // flow_object and object_type make W2 the flow of X1, and sequence 7 is what the test
        // opens it by.
        t.server.putItem(t.binderId, "W2", new JSONObject().put("name", "Loan").put("list", "flows").put("parent", "")
                .put("sequence", 7).put("flow_object", "X1").put("object_type", "transaction"));
        AppTesting.idleUntil(() -> BinderClient.getSdk().getStore().getStringProperty(t.binderId, "W2", "name") != null);
    }

    /**
     * Each step starts in state 0, with its action labels kept in the given order as a JSON array.
     */
    private void step(String id, String title, String assignee, int sequence, String... actions) throws Exception {
        t.server.putItem(t.binderId, id, new JSONObject().put("title", title).put("list", "steps").put("parent", "X1")
                .put("assignee", assignee).put("sequence", sequence).put("state", 0)
                .put("actions", new JSONArray(actions)));
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Reads every child of the steps layout as a TextView and ends each line with a newline.
     */
    private String steps() {
        ViewGroup list = f.screen.findViewById(R.id.layout_transaction_steps);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void stepsShowAndTheCurrentStepsMemberTakesItFromTheForm() {
        t.binder.openSubItemById("flow", 7);
        f.openStarted();
        assertTrue(f.screen.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof TransactionDetailsFragment);
        AppTesting.idleUntil(() -> "Loan application".equals(f.text(R.id.tv_transaction_title)));
        assertEquals("Review: waiting for Ann Lee\n2023.pdf\nSign: waiting for Bob Roe\n", steps());
        AppTesting.addViewer();
        ((ViewGroup) f.screen.findViewById(R.id.layout_transaction_steps)).getChildAt(1).performClick();
        assertEquals("application/pdf", AppTesting.nextStarted().getType());
        f.screen.findViewById(R.id.btn_transaction_form).performClick();
        AppTesting.idleUntil(() -> f.screen.getSupportFragmentManager()
                .findFragmentByTag(TransactionFormFragment.TRANSITION_NAME) != null);
        ViewGroup form = (ViewGroup) f.screen.getSupportFragmentManager()
                .findFragmentByTag(TransactionFormFragment.TRANSITION_NAME).getView();
        // Form children 1 and 2 follow the first step's actions in order, so child 2 reads Decline
        // and child 1 is Approve.
        assertEquals("Decline", ((Button) form.getChildAt(2)).getText().toString());
        form.getChildAt(1).performClick();
        AppTesting.idleUntil(() -> "Review: Approve\n2023.pdf\nSign: waiting for Bob Roe\n".equals(steps()));
        // After the action the server holds S1 in state 20, and the form button is hidden.
        assertEquals(20, t.server.getObject(t.binderId, "S1").optInt("state"));
        assertEquals(View.GONE, f.screen.findViewById(R.id.btn_transaction_form).getVisibility());
    }
}
