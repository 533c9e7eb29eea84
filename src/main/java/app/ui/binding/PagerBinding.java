/*
 * Wraps the pager layout: a LinearLayout root that holds a ViewPager2. bind casts the root and
 * resolves view_pager by id, throwing with that id's name if it is absent. The two inflate
 * overloads create the layout, attach it if asked, and then bind it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;
import io.parking.core.R;

public final class PagerBinding implements BindingHolder {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same LinearLayout as the private root, since bind passes the cast root for both parameters.
     */
    @NonNull
    public final LinearLayout pagerContainer;

    @NonNull
    public final ViewPager2 viewPager;

    private PagerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout pagerContainer, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.pagerContainer = pagerContainer;
        this.viewPager = viewPager;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerBinding bind(@NonNull View rootView) {
        // Cast first, so a root that is not a LinearLayout throws ClassCastException before
        // view_pager is looked up.
        LinearLayout pagerContainer = (LinearLayout) rootView;
        int id = R.id.view_pager;
        ViewPager2 viewPager = ViewFinder.find(rootView, id);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return new PagerBinding(pagerContainer, pagerContainer, viewPager);
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the root gets no layout parameters from a parent and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.pager, parent, false);
        // attachToRoot true requires a non-null parent, or addView throws NullPointerException.
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
