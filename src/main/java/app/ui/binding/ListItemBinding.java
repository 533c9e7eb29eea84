/*
 * Binds a ConstraintLayout-rooted item holding a RecyclerView and a TextView, and also exposes the
 * root itself as layoutRoot. inflate creates the tree, and bind resolves the two children, failing
 * on the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListItemBinding implements viewbinding.BindingHolder {
    private final ConstraintLayout rootView;

    public final ConstraintLayout layoutRoot;
    public final RecyclerView recyclerView;
    public final TextView textView;

    private ListItemBinding(ConstraintLayout rootView, ConstraintLayout layoutRoot, RecyclerView recyclerView, TextView textView) {
        this.rootView = rootView;
        this.layoutRoot = layoutRoot;
        this.recyclerView = recyclerView;
        this.textView = textView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131427356, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListItemBinding bind(View rootView) {
        // The cast happens before the labelled block. A root of another class therefore throws
        // ClassCastException before any child is searched, and layoutRoot and rootView end up as
        // the same object.
        ConstraintLayout layoutRoot = (ConstraintLayout) rootView;
        // id of the view being looked up, reported if it is missing
        int id;
        missingId: {
            id = 2131231707;
            RecyclerView recyclerView = viewbinding.ViewFinder.find(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131231832;
            TextView textView = viewbinding.ViewFinder.find(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new ListItemBinding((ConstraintLayout) rootView, layoutRoot, recyclerView, textView);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
