/*
 * Binds a ConstraintLayout-rooted list screen. A header, a footer and an empty-state block are
 * each wrapped by their own binding, alongside a thumbnail, a title, a progress bar, a
 * RecyclerView and an overlay FrameLayout. inflate builds the tree and passes it to bind, which
 * checks each id in code order. bind throws with the resource name of the first id that is absent.
 * Nested blocks are bound as soon as their root view is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListScreenBinding implements viewbinding.BindingHolder {
    private final ConstraintLayout rootView;

    public final HeaderBlockBinding headerBlock;
    public final ImageView thumbnailImage;
    public final TextView titleText;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final FooterBlockBinding footerBlock;
    public final EmptyBlockBinding emptyBlock;
    public final FrameLayout overlayLayout;

    private ListScreenBinding(ConstraintLayout rootView, HeaderBlockBinding headerBlock,
            ImageView thumbnailImage, TextView titleText, ProgressBar progressBar,
            RecyclerView recyclerView, FooterBlockBinding footerBlock,
            EmptyBlockBinding emptyBlock, FrameLayout overlayLayout) {
        this.rootView = rootView;
        this.headerBlock = headerBlock;
        this.thumbnailImage = thumbnailImage;
        this.titleText = titleText;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.footerBlock = footerBlock;
        this.emptyBlock = emptyBlock;
        this.overlayLayout = overlayLayout;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131427569, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListScreenBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int id;
        missingId: {
            // The header is the first lookup, and its id is set inside the call, so a missing
            // header is reported under this id. An exception from HeaderBlockBinding.bind
            // propagates out instead of reaching the throw below.
            View headerBlock = viewbinding.ViewFinder.find(rootView, id = 2131231165);
            if (headerBlock == null) {
                break missingId;
            }
            HeaderBlockBinding binding_headerBlock = HeaderBlockBinding.bind(headerBlock);

            id = 2131231467;
            ImageView thumbnailImage = viewbinding.ViewFinder.find(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = 2131231468;
            TextView titleText = viewbinding.ViewFinder.find(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131231469;
            ProgressBar progressBar = viewbinding.ViewFinder.find(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131231626;
            RecyclerView recyclerView = viewbinding.ViewFinder.find(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            View footerBlock = viewbinding.ViewFinder.find(rootView, id = 2131231684);
            if (footerBlock == null) {
                break missingId;
            }
            // The footer block is bound before the empty block is searched. If
            // FooterBlockBinding.bind throws, the empty block and overlayLayout are never looked
            // up.
            FooterBlockBinding binding_footerBlock = FooterBlockBinding.bind(footerBlock);

            View emptyBlock = viewbinding.ViewFinder.find(rootView, id = 2131231685);
            if (emptyBlock == null) {
                break missingId;
            }
            EmptyBlockBinding binding_emptyBlock = EmptyBlockBinding.bind(emptyBlock);

            id = 2131231740;
            FrameLayout overlayLayout = viewbinding.ViewFinder.find(rootView, id);
            if (overlayLayout == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, and the cast runs only after all six
            // lookups succeed.
            return new ListScreenBinding((ConstraintLayout) rootView, binding_headerBlock,
                    thumbnailImage, titleText, progressBar, recyclerView, binding_footerBlock,
                    binding_emptyBlock, overlayLayout);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
