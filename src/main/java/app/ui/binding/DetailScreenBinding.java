/*
 * Resolves a large detail layout rooted in a CoordinatorLayout into thirty-one public fields.
 * These are twenty-six plain views, one of them an EmptyViewRecyclerView from the app's widget
 * package, and five included sub-layouts, each wrapped by the bind of its own class. inflate
 * creates the tree and delegates to bind. bind walks the ids in a fixed sequence, stops at the
 * first null and throws with that id's resource name. Nested bindings are built as soon as their
 * root is found, so their own failures surface in the middle of the sequence. The constructor only
 * copies references, and the root stays private behind getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import io.parking.core.ui.widgets.EmptyViewRecyclerView;

/**
 * Eleven fields are TextViews, five are LinearLayouts, three are ImageViews and two are
 * ConstraintLayouts. Within each group, a reordered argument at the constructor call still
 * compiles, and the field then points at a different view of the same type.
 */
public final class DetailScreenBinding implements viewbinding.BindingHolder {
    private final CoordinatorLayout rootView;

    public final LinearLayout headerLayout;
    public final TextView titleText;
    public final InfoPanelBinding section1;
    public final LinearLayout sectionLayout;
    /**
     * Holds the object returned by SmsPreferencesState.bind for the included root found under its
     * id, not that root view itself.
     */
    public final SmsPreferencesState section2;
    public final RelativeLayout containerLayout;
    public final TextView subtitleText;
    public final EmptyViewRecyclerView emptyRecyclerView;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final Section3Binding section3;
    public final Section4Binding section4;
    public final LinearLayout listLayout;
    public final Section5Binding section5;
    public final TextView infoText;
    public final LinearLayout footerLayout;
    public final TextView footerText;
    public final ImageView footerIcon;
    public final TextView valueText;
    public final TextView captionText;
    public final TextView hintText;
    /**
     * divider is typed only as View, so the lookup for it accepts a view of any class at that id.
     */
    public final View divider;
    public final ImageView actionIcon;
    public final LinearLayout actionLayout;
    public final TextView actionText;
    public final ImageView progressIcon;
    public final TextView progressText;
    public final ConstraintLayout contentLayout;
    public final ProgressBar progressBar;
    public final NestedScrollView scrollView;
    public final ConstraintLayout bottomLayout;

    private DetailScreenBinding(CoordinatorLayout rootView, LinearLayout headerLayout,
            TextView titleText, InfoPanelBinding section1, LinearLayout sectionLayout,
            SmsPreferencesState section2, RelativeLayout containerLayout, TextView subtitleText,
            EmptyViewRecyclerView emptyRecyclerView, TextView labelOne, TextView labelTwo,
            Section3Binding section3, Section4Binding section4, LinearLayout listLayout,
            Section5Binding section5, TextView infoText, LinearLayout footerLayout,
            TextView footerText, ImageView footerIcon, TextView valueText, TextView captionText,
            TextView hintText, View divider, ImageView actionIcon, LinearLayout actionLayout,
            TextView actionText, ImageView progressIcon, TextView progressText,
            ConstraintLayout contentLayout, ProgressBar progressBar, NestedScrollView scrollView,
            ConstraintLayout bottomLayout) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.section1 = section1;
        this.sectionLayout = sectionLayout;
        this.section2 = section2;
        this.containerLayout = containerLayout;
        this.subtitleText = subtitleText;
        this.emptyRecyclerView = emptyRecyclerView;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.section3 = section3;
        this.section4 = section4;
        this.listLayout = listLayout;
        this.section5 = section5;
        this.infoText = infoText;
        this.footerLayout = footerLayout;
        this.footerText = footerText;
        this.footerIcon = footerIcon;
        this.valueText = valueText;
        this.captionText = captionText;
        this.hintText = hintText;
        this.divider = divider;
        this.actionIcon = actionIcon;
        this.actionLayout = actionLayout;
        this.actionText = actionText;
        this.progressIcon = progressIcon;
        this.progressText = progressText;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.bottomLayout = bottomLayout;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * attachToRoot is false at inflation so the layout's own root comes back. A true
     * attachToParent then requires a non-null parent for addView.
     */
    public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131427646, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Twenty-six plain lookups and five included ones are each followed by a null check, and a
     * missing view at any step skips all the later ones. For example, a null progressIcon means
     * progressText, contentLayout, progressBar, scrollView and bottomLayout are never searched.
     */
    public static DetailScreenBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int id;
        missingId: {
            id = 2131230919;
            LinearLayout headerLayout = viewbinding.ViewFinder.find(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131230998;
            TextView titleText = viewbinding.ViewFinder.find(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The id is assigned inline so that a missing panel root leaves this id in place for
            // the error message.
            View section1 = viewbinding.ViewFinder.find(rootView, id = 2131231142);
            if (section1 == null) {
                break missingId;
            }
            // InfoPanelBinding.bind resolves the panel's own children. If one of them is missing
            // it throws its own NullPointerException, and the message then names an id from the
            // panel layout rather than one from this screen.
            InfoPanelBinding binding_section1 = InfoPanelBinding.bind(section1);

            id = 2131231143;
            LinearLayout sectionLayout = viewbinding.ViewFinder.find(rootView, id);
            if (sectionLayout == null) {
                break missingId;
            }

            View section2 = viewbinding.ViewFinder.find(rootView, id = 2131231290);
            if (section2 == null) {
                break missingId;
            }
            SmsPreferencesState binding_section2 = SmsPreferencesState.bind(section2);

            id = 2131231332;
            RelativeLayout containerLayout = viewbinding.ViewFinder.find(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            id = 2131231333;
            TextView subtitleText = viewbinding.ViewFinder.find(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131231334;
            EmptyViewRecyclerView emptyRecyclerView = viewbinding.ViewFinder.find(rootView, id);
            if (emptyRecyclerView == null) {
                break missingId;
            }

            id = 2131231405;
            TextView labelOne = viewbinding.ViewFinder.find(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = 2131231502;
            TextView labelTwo = viewbinding.ViewFinder.find(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            // section3 is searched before section4 even though section4's id is the smaller
            // number. Lookup order follows the code, not the id values, and that order decides
            // which id is reported when both are absent.
            View section3 = viewbinding.ViewFinder.find(rootView, id = 2131231545);
            if (section3 == null) {
                break missingId;
            }
            Section3Binding binding_section3 = Section3Binding.bind(section3);

            View section4 = viewbinding.ViewFinder.find(rootView, id = 2131231543);
            if (section4 == null) {
                break missingId;
            }
            Section4Binding binding_section4 = Section4Binding.bind(section4);

            id = 2131231544;
            LinearLayout listLayout = viewbinding.ViewFinder.find(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            View section5 = viewbinding.ViewFinder.find(rootView, id = 2131231546);
            if (section5 == null) {
                break missingId;
            }
            // Section5Binding.bind runs before infoText and the later views are searched, so an
            // exception from it stops the lookups at this point.
            Section5Binding binding_section5 = Section5Binding.bind(section5);

            id = 2131231613;
            TextView infoText = viewbinding.ViewFinder.find(rootView, id);
            if (infoText == null) {
                break missingId;
            }

            id = 2131231724;
            LinearLayout footerLayout = viewbinding.ViewFinder.find(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131231895;
            TextView footerText = viewbinding.ViewFinder.find(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = 2131231927;
            ImageView footerIcon = viewbinding.ViewFinder.find(rootView, id);
            if (footerIcon == null) {
                break missingId;
            }

            id = 2131231929;
            TextView valueText = viewbinding.ViewFinder.find(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = 2131231986;
            TextView captionText = viewbinding.ViewFinder.find(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = 2131231987;
            TextView hintText = viewbinding.ViewFinder.find(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = 2131231988;
            View divider = viewbinding.ViewFinder.find(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = 2131231991;
            ImageView actionIcon = viewbinding.ViewFinder.find(rootView, id);
            if (actionIcon == null) {
                break missingId;
            }

            id = 2131231992;
            LinearLayout actionLayout = viewbinding.ViewFinder.find(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = 2131231995;
            TextView actionText = viewbinding.ViewFinder.find(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = 2131231996;
            ImageView progressIcon = viewbinding.ViewFinder.find(rootView, id);
            if (progressIcon == null) {
                break missingId;
            }

            id = 2131232002;
            TextView progressText = viewbinding.ViewFinder.find(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            id = 2131232005;
            ConstraintLayout contentLayout = viewbinding.ViewFinder.find(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131232006;
            ProgressBar progressBar = viewbinding.ViewFinder.find(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131232007;
            NestedScrollView scrollView = viewbinding.ViewFinder.find(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = 2131232009;
            ConstraintLayout bottomLayout = viewbinding.ViewFinder.find(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // The root is cast to CoordinatorLayout only after every child has been found. A
            // layout with a different root class passes all thirty-one lookups and then fails here
            // with ClassCastException.
            return new DetailScreenBinding((CoordinatorLayout) rootView, headerLayout, titleText,
                    binding_section1, sectionLayout, binding_section2, containerLayout, subtitleText,
                    emptyRecyclerView, labelOne, labelTwo, binding_section3, binding_section4,
                    listLayout, binding_section5, infoText, footerLayout, footerText, footerIcon,
                    valueText, captionText, hintText, divider, actionIcon, actionLayout, actionText,
                    progressIcon, progressText, contentLayout, progressBar, scrollView, bottomLayout);
        }
        // id holds the value assigned last before the break, and that includes the inline
        // assignments made for the included sections.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
