// Stand-in for the design library's android.support.design.button.MaterialButton: the framework Button.
package android.support.design.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
