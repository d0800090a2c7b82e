// Stand-in for AppCompatEditText of the old support library (appcompat-v7), which would clash with androidx here:
// material-dialogs 0.8.6.2 asks whether its input field is one (instanceof) before tinting it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
