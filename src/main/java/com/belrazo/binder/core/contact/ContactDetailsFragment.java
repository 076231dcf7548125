/*
 * Shows a vCard file's name, phone numbers and emails as lines of one text view. The view is
 * filled from the file once ensureResource hands back its local path.
 */
package com.belrazo.binder.core.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.util.ContactSaver;
import com.belrazo.binder.ui.vo.BinderFileVO;

import org.parceler.Parcels;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

/**
 * A contact card of the binder (argument "BinderFileVO", a vCard file): its name, phone numbers and emails.
 */
public class ContactDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView view = new TextView(getActivity());
        // Padding values are in pixels.
        view.setPadding(32, 32, 32, 32);
        ((BinderFileVO) Parcels.unwrap(getArguments().getParcelable("BinderFileVO"))).getBinderFile()
                .ensureResource("resource", (requestId, path) -> {
                    VCard card = ContactSaver.readCard(path);
                    // An unreadable card leaves the view without text.
                    if (card == null) {
                        return;
                    }
                    // A card with no formatted name starts from an empty string, so its first line
                    // is blank. For name "A", one phone and one email, the text is three lines.
                    StringBuilder text = new StringBuilder(card.getFormattedName() == null ? ""
                            : card.getFormattedName().getValue());
                    for (Telephone phone : card.getTelephoneNumbers()) {
                        text.append("\n").append(phone.getText());
                    }
                    for (Email email : card.getEmails()) {
                        text.append("\n").append(email.getValue());
                    }
                    view.setText(text);
                });
        // The view is returned at once; its text is set whenever the resource callback runs.
        return view;
    }
}
