/*
 * Checks the home list against the binders the Server holds. Ann shares one binder with Bob and
 * has one of her own, while Bob's own binder must not appear. After sign-in, HomeActivity lists
 * two names. A binder added afterwards reaches the SDK's ObjectStore and, after a pause and
 * resume, heads the list.
 */
package com.belrazo.mepwl.home;

import android.widget.ListView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.isdk.ObjectStore;
import com.belrazo.mepwl.AppTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static org.junit.Assert.assertEquals;

/** After sign-in the home lists the binders the server holds for the user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A new Server for each test instance; tearDown stops it after each test.
     */
    private final Server server = new Server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheUsersBindersByName() throws Exception {
        server.start(0);
        Org org = server.addOrg("Acme");
        Account ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        Account bob = server.addAccount(org, "bob@acme.example", null, "Secret#123", "Bob", "Roe");
        server.addBinder("Taxes", ann, bob);
        server.addBinder("Bob only", bob);
        server.addBinder("Onboarding", ann);
        AppTesting.pointAt(server);
        AppTesting.logIn("ann@acme.example", "Secret#123");

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView list = home.get().findViewById(android.R.id.list);
        // Two of the three binders: the one with only Bob as member is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Onboarding", list.getAdapter().getItem(0));
        assertEquals("Taxes", list.getAdapter().getItem(1));

        // addBinder returns the new binder's id, used below to look it up in the local store.
        String audit = server.addBinder("Audit", bob, ann);
        ObjectStore store = BinderClient.getSdk().getStore();
        // Waits until the store holds the new binder's name, so the data is there before the
        // screen is refreshed.
        AppTesting.idleUntil(() -> "Audit".equals(store.getStringProperty(audit, "", "name")));
        // Cycles the activity through pause and resume before checking, so the check runs after
        // the resume path.
        home.pause().resume();
        assertEquals("Audit", list.getAdapter().getItem(0));
    }
}
