/*
 * Gives typed access to the views of the carousel_refresh layout, whose root is a
 * CoordinatorLayout. inflate creates the layout, optionally attaches it, and passes its root to
 * bind. bind looks up six required children by id in order and wraps the carousel_header include
 * in an EmptyStateBinding. It returns an instance only if all six are found and otherwise throws
 * naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;
import io.parking.core.R;
import io.parking.core.ui.scenes.pager.CarouselViewInScroll;

public final class CarouselRefreshBinding implements BindingHolder {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout topContainer;

    /**
     * Exposed as the binding that EmptyStateBinding.bind makes from the view with id
     * carousel_header, not as the raw view.
     */
    @NonNull
    public final EmptyStateBinding carouselHeader;

    @NonNull
    public final CarouselViewInScroll carousel;

    @NonNull
    public final FrameLayout bottomContainer;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final FrameLayout newSessionContainer;

    private CarouselRefreshBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout topContainer,
            @NonNull EmptyStateBinding carouselHeader, @NonNull CarouselViewInScroll carousel,
            @NonNull FrameLayout bottomContainer, @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull FrameLayout newSessionContainer) {
        this.rootView = rootView;
        this.topContainer = topContainer;
        this.carouselHeader = carouselHeader;
        this.carousel = carousel;
        this.bottomContainer = bottomContainer;
        this.swipeRefresh = swipeRefresh;
        this.newSessionContainer = newSessionContainer;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CarouselRefreshBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, so the throw after this block can name the lookup
        // that returned null.
        missingId: {
            id = R.id.top_container;
            FrameLayout topContainer = ViewFinder.find(rootView, id);
            if (topContainer != null) {
                id = R.id.carousel_header;
                View carouselHeader = ViewFinder.find(rootView, id);
                if (carouselHeader != null) {
                    // Built right after its root is found, ahead of the carousel and the remaining
                    // lookups.
                    EmptyStateBinding binding_carouselHeader = EmptyStateBinding.bind(carouselHeader);
                    id = R.id.carousel;
                    CarouselViewInScroll carousel = ViewFinder.find(rootView, id);
                    if (carousel != null) {
                        id = R.id.bottom_container;
                        FrameLayout bottomContainer = ViewFinder.find(rootView, id);
                        if (bottomContainer != null) {
                            id = R.id.swipe_refresh;
                            SwipeRefreshLayout swipeRefresh = ViewFinder.find(rootView, id);
                            if (swipeRefresh != null) {
                                id = R.id.new_session_container;
                                FrameLayout newSessionContainer = ViewFinder.find(rootView, id);
                                if (newSessionContainer != null) {
                                    // The root is cast to CoordinatorLayout only after all six
                                    // lookups pass, so a root of another class fails here with
                                    // ClassCastException, not earlier.
                                    return new CarouselRefreshBinding((CoordinatorLayout) rootView, topContainer, binding_carouselHeader,
                                            carousel, bottomContainer, swipeRefresh, newSessionContainer);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any failed check falls through to here. For example, a missing swipe_refresh leaves id
        // equal to R.id.swipe_refresh, and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static CarouselRefreshBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // attachToRoot stays false so inflate returns the inflated root rather than the parent; a
        // non-null parent only contributes layout parameters.
        View root = inflater.inflate(R.layout.carousel_refresh, parent, false);
        // A null parent with attachToRoot true makes the addView call below throw
        // NullPointerException.
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
