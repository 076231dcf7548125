package com.belrazo.mepsdk.invite;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
    /**
     * Reads the content of the asset file specified by filePath parameter. The lines are joined
     * without line separators.
     *
     * @param filePath An asset filePath
     * @return The content of the asset file, or an empty string if it could not be read.
     */
    public static String readAsset(Context mContext, String filePath) {
        // Starting empty means any failure in the try block returns "" rather than null.
        String assetContent = "";
        InputStreamReader is = null;
        BufferedReader reader = null;
        try {
            is = new InputStreamReader(mContext.getResources().getAssets().open(filePath));
            reader = new BufferedReader(is);
            StringBuffer buf = new StringBuffer();

            String str;
            while ((str = reader.readLine()) != null) {
                // readLine strips line terminators, so a two-line asset "a" and "b" comes back as
                // "ab".
                buf.append(str);
            }

            assetContent = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader wraps the stream, so closing either one closes the asset stream; both
                // are closed in case only one was created.
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return assetContent;
    }
}
