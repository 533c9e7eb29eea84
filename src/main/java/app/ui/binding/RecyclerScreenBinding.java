/*
 * Gives typed access to the recycler_screen layout, whose root is a CoordinatorLayout. inflate
 * creates the layout, optionally attaches it to the parent, and hands its root to bind. bind
 * checks seven required children in order and wraps the toolbar_layout include in a
 * ToolbarLayoutBinding. It returns a new instance only when all seven are found and otherwise
 * throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;
import io.parking.core.R;

public final class RecyclerScreenBinding implements BindingHolder {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Built by ToolbarLayoutBinding.bind from the view with id toolbar_layout. back_image and
     * menu_button are looked up separately against the root, not through this binding.
     */
    @NonNull
    public final ToolbarLayoutBinding toolbarLayout;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ImageButton menuButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final FrameLayout overlayContainer;

    @NonNull
    public final TextView emptyText;

    /**
     * Stores each argument unchanged. Non-null values are guaranteed only by bind's checks, since
     * this constructor checks nothing.
     */
    private RecyclerScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull ToolbarLayoutBinding toolbarLayout,
            @NonNull ImageView backImage, @NonNull ImageButton menuButton, @NonNull ConstraintLayout contentLayout,
            @NonNull RecyclerView recyclerView, @NonNull FrameLayout overlayContainer, @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.backImage = backImage;
        this.menuButton = menuButton;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.overlayContainer = overlayContainer;
        this.emptyText = emptyText;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerScreenBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup. If one returns null, the remaining ifs are skipped and
        // the throw below reports that id.
        missingId: {
            id = R.id.toolbar_layout;
            View toolbarLayout = ViewFinder.find(rootView, id);
            if (toolbarLayout != null) {
                // Built as soon as the include root is found, before back_image and later ids are
                // checked.
                ToolbarLayoutBinding binding_toolbarLayout = ToolbarLayoutBinding.bind(toolbarLayout);
                id = R.id.back_image;
                ImageView backImage = ViewFinder.find(rootView, id);
                if (backImage != null) {
                    id = R.id.menu_button;
                    ImageButton menuButton = ViewFinder.find(rootView, id);
                    if (menuButton != null) {
                        id = R.id.content_layout;
                        ConstraintLayout contentLayout = ViewFinder.find(rootView, id);
                        if (contentLayout != null) {
                            id = R.id.recycler_view;
                            RecyclerView recyclerView = ViewFinder.find(rootView, id);
                            if (recyclerView != null) {
                                id = R.id.overlay_container;
                                FrameLayout overlayContainer = ViewFinder.find(rootView, id);
                                if (overlayContainer != null) {
                                    id = R.id.empty_text;
                                    TextView emptyText = ViewFinder.find(rootView, id);
                                    if (emptyText != null) {
                                        // The root is cast to CoordinatorLayout only after all
                                        // seven lookups pass, so a wrong root class fails here
                                        // rather than before the lookups.
                                        return new RecyclerScreenBinding((CoordinatorLayout) rootView, binding_toolbarLayout, backImage,
                                                menuButton, contentLayout, recyclerView, overlayContainer, emptyText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any failed check falls through to here. For example, if recycler_view is absent, the
        // first four lookups pass, id holds R.id.recycler_view, and the already built toolbar
        // binding is discarded when the exception is thrown.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // false makes inflate return the inflated root instead of the parent; a non-null parent
        // still provides layout parameters for that root.
        View root = inflater.inflate(R.layout.recycler_screen, parent, false);
        // Attaching happens before binding, and attachToRoot true requires a non-null parent, or
        // addView throws NullPointerException.
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
