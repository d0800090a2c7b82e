// Stand-in for RecyclerView of the old support library (recyclerview-v7), which would clash with androidx here:
// material-dialogs 0.8.6.2 asks whether a dialog's own view is one (instanceof) when it lays the dialog out. No view
// of this app is one.
package android.support.v7.widget;

import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {

    private RecyclerView() {
        super(null);
    }
}
