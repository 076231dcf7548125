package com.belrazo.isdk.data;

import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.ResponseData;

/**
 * The server's password rule: minimum counts per kind ("character", "lowercase", "uppercase", "digit", "special")
 * and the "special_characters" that count as special.
 */
public class PasswordRules extends ResponseData {

    /**
     * A count the rule leaves out reads as 0 through getInt.
     */
    public PasswordRules(DataNode rule) {
        super(rule);
    }
}
