/*
 * Lets the user type a name and, on OK, renders it as black text into a PNG in the app's cache
 * directory. It then stores that file's path through PreferenceUtil under "KEY_SIGNATURE_PATH" and
 * finishes the host activity with RESULT_OK. Nothing is stored unless the picture was written.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.common.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The user's signature: the name typed is drawn into a picture, kept in the cache; its path is remembered
 * ("KEY_SIGNATURE_PATH") for the annotations that sign.
 */
public class SignatureFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(getActivity());
        root.addView(name);
        Button done = new Button(getActivity());
        done.setText(R.string.OK);
        done.setOnClickListener(v -> {
            // The canvas is a fixed 400×100; text starts at x 10 with its baseline at y 70, so a
            // 48-px line fits vertically and anything drawn past x 400 is cut off.
            Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(48);
            new Canvas(bitmap).drawText(name.getText().toString(), 10, 70, paint);
            // The fixed file name means each new signature replaces the last one at the same path.
            File file = new File(getActivity().getCacheDir(), "signature.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // On a write error the screen stays open and the stored path is left as it was.
                return;
            }
            PreferenceUtil.put(getActivity(), "KEY_SIGNATURE_PATH", file.getPath());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        });
        root.addView(done);
        return root;
    }
}
