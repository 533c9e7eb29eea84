/*
 * Inflates or wraps a layout whose root is a CoordinatorLayout and resolves eight child views by
 * resource id into public final fields, so callers reach them without repeated lookups. inflate
 * builds the view tree with the parent used only as layout context, attaches it if asked, and then
 * passes the root to bind. bind looks up each child in a fixed order and stops at the first null
 * result. It turns that id into a resource name for the exception message. An instance holds
 * nothing beyond the references captured when it is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Instances come only from bind, because the constructor is private, and each final field is set
 * once and never reassigned.
 */
public final class ActionsScreenBinding implements viewbinding.BindingHolder {
    private final CoordinatorLayout rootView;

    public final Space spacer;
    public final MaterialCardView cardView;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final FloatingActionButton fab;
    public final RelativeLayout nearbyZonesBottomSheet;
    public final RelativeLayout nearbyZonesBottomSheetContent;
    public final MaterialButton tertiaryButton;

    private ActionsScreenBinding(CoordinatorLayout rootView, Space spacer,
            MaterialCardView cardView, MaterialButton primaryButton,
            MaterialButton secondaryButton, FloatingActionButton fab, RelativeLayout nearbyZonesBottomSheet,
            RelativeLayout nearbyZonesBottomSheetContent, MaterialButton tertiaryButton) {
        this.rootView = rootView;
        this.spacer = spacer;
        this.cardView = cardView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.fab = fab;
        this.nearbyZonesBottomSheet = nearbyZonesBottomSheet;
        this.nearbyZonesBottomSheetContent = nearbyZonesBottomSheetContent;
        this.tertiaryButton = tertiaryButton;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * The view is inflated with attachToRoot false, so the returned root is the new layout rather
     * than the parent. It is added by hand only when attachToParent is true, and that case needs a
     * non-null parent because addView is called on it.
     */
    public static ActionsScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131427568, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order written and the first null wins. If both the card and the floating
     * button were missing, the message names only the card's id, because the break happens before
     * the later lookup runs.
     */
    public static ActionsScreenBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int id;
        // Leaving this block by break skips the return. The code after the block therefore runs
        // only when a lookup came back null, and id still holds that lookup's value.
        missingId: {
            id = 2131231117;
            Space spacer = viewbinding.ViewFinder.find(rootView, id);
            if (spacer == null) {
                break missingId;
            }

            id = 2131231177;
            MaterialCardView cardView = viewbinding.ViewFinder.find(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = 2131231179;
            MaterialButton primaryButton = viewbinding.ViewFinder.find(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = 2131231180;
            MaterialButton secondaryButton = viewbinding.ViewFinder.find(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = 2131231453;
            FloatingActionButton fab = viewbinding.ViewFinder.find(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = 2131231465;
            RelativeLayout nearbyZonesBottomSheet = viewbinding.ViewFinder.find(rootView, id);
            if (nearbyZonesBottomSheet == null) {
                break missingId;
            }

            id = 2131231466;
            RelativeLayout nearbyZonesBottomSheetContent = viewbinding.ViewFinder.find(rootView, id);
            if (nearbyZonesBottomSheetContent == null) {
                break missingId;
            }

            id = 2131231678;
            MaterialButton tertiaryButton = viewbinding.ViewFinder.find(rootView, id);
            if (tertiaryButton == null) {
                break missingId;
            }

            // The three buttons share MaterialButton and the two sheet layouts share
            // RelativeLayout, so swapped arguments here compile and bind the wrong views.
            return new ActionsScreenBinding((CoordinatorLayout) rootView, spacer, cardView,
                    primaryButton, secondaryButton, fab, nearbyZonesBottomSheet, nearbyZonesBottomSheetContent, tertiaryButton);
        }
        // getResourceName turns the numeric id into a readable resource name for the message. The
        // exception type is NullPointerException even though the cause is a missing view.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
