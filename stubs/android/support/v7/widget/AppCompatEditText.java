// Stand-in for the support library's AppCompatEditText (com.android.support, served by no registry reached here), which
// material-dialogs 0.8.x tests its input field against before tinting it; the app's AndroidX class does the work.
package android.support.v7.widget;

import android.content.Context;

public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {

    public AppCompatEditText(Context context) {
        super(context);
    }
}
