/*
 * Turns a picked phone contact into a vCard file in the app's cache, and turns such a file back
 * into the phone's new-contact screen. getFilePathFromUri reads the contact's id and name, then
 * its phones and emails by that id, and writes the card. readCard parses a file, and saveContact
 * prefills the insert screen from it.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belrazo.binder.core.BinderClient;

import java.io.File;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * A phone contact saved as a vCard file to upload.
 */
public final class ContactSaver {

    private ContactSaver() {
    }

    /** The path of "<name>.vcf" holding the picked contact's name, phone numbers and emails; null when unread. */
    public static String getFilePathFromUri(Activity activity, Uri contactUri) {
        ContentResolver resolver = activity.getContentResolver();
        VCard card = new VCard();
        String id;
        // This query supplies the id that the phone and email queries filter by; a missing contact
        // returns null before any file is written.
        try (Cursor c = resolver.query(contactUri, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            id = c.getString(0);
            card.setFormattedName(c.getString(1));
        }
        // A null cursor here or in the email query adds nothing, and the card is still written
        // with the name alone.
        try (Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null)) {
            while (c != null && c.moveToNext()) {
                card.addTelephoneNumber(c.getString(0));
            }
        }
        try (Cursor c = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null)) {
            while (c != null && c.moveToNext()) {
                card.addEmail(c.getString(0));
            }
        }
        // Any character other than a letter, digit, underscore, space, dot or hyphen becomes "_",
        // so "Ann/Lee?" gives "Ann_Lee_.vcf"; contacts whose names clean to the same text share
        // one path.
        File file = new File(BinderClient.getInstance().getCachePath(),
                card.getFormattedName().getValue().replaceAll("[^\\w .-]", "_") + ".vcf");
        try {
            Ezvcard.write(card).go(file);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The first card of a vCard file; null when there is none or it can't be read. */
    public static VCard readCard(String path) {
        try {
            return path == null ? null : Ezvcard.parse(new File(path)).first();
        } catch (IOException e) {
            return null;
        }
    }

    /** Opens the phone's screen for a new contact, filled with the card's name, first phone number and email. */
    public static void saveContact(Activity activity, VCard card) {
        if (card == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI);
        if (card.getFormattedName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, card.getFormattedName().getValue());
        }
        // Each insert extra holds one value, so any further phone numbers and emails on the card
        // are left out.
        if (!card.getTelephoneNumbers().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, card.getTelephoneNumbers().get(0).getText());
        }
        if (!card.getEmails().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, card.getEmails().get(0).getValue());
        }
        // When no app handles the insert intent, nothing is opened and the caller is not told.
        if (ActivityNav.canResolve(activity, intent)) {
            activity.startActivity(intent);
        }
    }
}
