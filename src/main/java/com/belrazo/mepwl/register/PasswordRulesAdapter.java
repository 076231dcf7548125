/*
 * Backs a list view of password rules and checks a candidate password against them. isValid stores
 * the password and asks the list to redraw, so each row from getView shows a tick in green when
 * its rule is met by that password, and a bullet in dark grey otherwise. setRules replaces the
 * list but does not redraw by itself, so the rows refresh on the next isValid call.
 */
package com.belrazo.mepwl.register;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.mepwl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the password rules, each marked met or not for the password last checked.
 */
public class PasswordRulesAdapter extends BaseAdapter {
    private final Context context;
    private final List<PasswordRule> rules = new ArrayList<>();
    /**
     * The password the rows are drawn against. It is never null, since isValid maps null to an
     * empty string.
     */
    private String password = "";

    public PasswordRulesAdapter(Context context) {
        this.context = context;
    }

    public void setRules(List<PasswordRule> rules) {
        this.rules.clear();
        this.rules.addAll(rules);
    }

    /** True when the password is not empty and meets every rule. */
    public boolean isValid(String password) {
        this.password = password == null ? "" : password;
        // The redraw is requested before the loop, so the rows show this password even when the
        // check returns early on a failing rule.
        notifyDataSetChanged();
        for (PasswordRule rule : rules) {
            if (!rule.isMetBy(this.password)) {
                return false;
            }
        }
        // With no rules set, the result depends only on the password being non-empty.
        return !this.password.isEmpty();
    }

    public boolean isPasswordValid(String password) {
        return isValid(password);
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public PasswordRule getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView, which every row this adapter makes
        // is.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        PasswordRule rule = rules.get(position);
        String text;
        switch (rule.getType()) {
            case "character":
                text = context.getString(R.string.At_least_x_characters, rule.getCount());
                break;
            case "lowercase":
                text = context.getString(R.string.At_least_x_lowercase_letters, rule.getCount());
                break;
            case "uppercase":
                text = context.getString(R.string.At_least_x_uppercase_letters, rule.getCount());
                break;
            case "digit":
                text = context.getString(R.string.At_least_x_numbers, rule.getCount());
                break;
            // Any type other than the four named above is shown as the special-character rule,
            // with its allowed characters filled into the text.
            default:
                text = context.getString(R.string.At_least_x_special_characters, rule.getCount(), rule.getSpecialChars());
        }
        boolean met = rule.isMetBy(password);
        row.setText((met ? "\u2713 " : "\u2022 ") + text);
        row.setTextColor(met ? Color.rgb(0x1B, 0x7F, 0x3B) : Color.DKGRAY);
        return row;
    }
}
