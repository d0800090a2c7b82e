// Stand-in for the support library's RecyclerView (com.android.support, served by no registry reached here), which
// material-dialogs 0.8.x tests a custom dialog view against when it lays out the dividers; the app's AndroidX class
// does the work.
package android.support.v7.widget;

import android.content.Context;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }
}
