/*
 * Binds a RelativeLayout-rooted item that has two images, a text view and one included sub-layout.
 * The sub-layout is passed to IncludedItemBinding.bind so that its own children are resolved as a
 * nested binding. inflate and bind follow the same pattern as the other bindings here: find each
 * view, and fail by naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CardItemBinding implements viewbinding.BindingHolder {
    private final RelativeLayout rootView;

    public final ImageView imageView;
    public final IncludedItemBinding includedItem;
    public final ImageView secondImageView;
    public final TextView textView;

    private CardItemBinding(RelativeLayout rootView, ImageView imageView,
            IncludedItemBinding includedItem, ImageView secondImageView, TextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.includedItem = includedItem;
        this.secondImageView = secondImageView;
        this.textView = textView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static CardItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131427562, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardItemBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int id;
        missingId: {
            id = 2131231272;
            ImageView imageView = viewbinding.ViewFinder.find(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The id is assigned inside the call, so a missing included root is reported under
            // this id and not under the previous image's id.
            View includedItem = viewbinding.ViewFinder.find(rootView, id = 2131231289);
            if (includedItem == null) {
                break missingId;
            }
            // The include is bound right after its root is found. Any exception thrown by the
            // nested bind leaves this method before secondImageView and textView are searched.
            IncludedItemBinding binding_includedItem = IncludedItemBinding.bind(includedItem);

            id = 2131231347;
            ImageView secondImageView = viewbinding.ViewFinder.find(rootView, id);
            if (secondImageView == null) {
                break missingId;
            }

            id = 2131231854;
            TextView textView = viewbinding.ViewFinder.find(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new CardItemBinding((RelativeLayout) rootView, imageView, binding_includedItem,
                    secondImageView, textView);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
