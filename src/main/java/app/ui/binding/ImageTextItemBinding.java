/*
 * Wraps a RelativeLayout-rooted item holding one ImageView and one TextView. inflate creates the
 * tree and bind finds both views by id. A missing view raises a NullPointerException that carries
 * its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ImageTextItemBinding implements viewbinding.BindingHolder {
    private final RelativeLayout rootView;

    public final ImageView imageView;
    public final TextView textView;

    private ImageTextItemBinding(RelativeLayout rootView, ImageView imageView, TextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView = textView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ImageTextItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131427561, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageTextItemBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int id;
        missingId: {
            // This image id has the same value as the one CardItemBinding uses for its first
            // image, so both items find their image under one id.
            id = 2131231272;
            ImageView imageView = viewbinding.ViewFinder.find(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = 2131231454;
            TextView textView = viewbinding.ViewFinder.find(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The cast requires the root itself to be a RelativeLayout. Otherwise a
            // ClassCastException follows the two successful lookups.
            return new ImageTextItemBinding((RelativeLayout) rootView, imageView, textView);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
