package com.belrazo.core;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.isdk.ObjectStore;

import java.util.List;

/**
 * The signed-in user's contacts, as the local store holds them: the ids in the "contacts" list of the user's own
 * object, each contact being that user's object.
 */
public class ConversationFilter {

    /** The contact with this user id; null when the user is not a contact. */
    public Contact findContact(String userId) {
        ObjectStore store = BinderClient.getSdk().getStore();
        List<String> contacts = store.getStringList(BinderClient.getSdk().getUserId(), "", "contacts");
        // A missing contacts list means nobody is a contact. The Contact returned carries the user
        // id and nothing else from the store.
        return contacts != null && contacts.contains(userId) ? new Contact(userId, "") : null;
    }

    /** The 1:1 conversation with the contact; null when there is none. */
    public Binder3 findBinder(Contact contact) {
        // Found by scanning the store for a two-member binder; see
        // UnreadManager.findBinderByUserId.
        return CoreSession.getInstance().getUnreadManager().findBinderByUserId(contact.getUserId());
    }
}
