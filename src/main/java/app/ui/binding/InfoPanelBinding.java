/*
 * Binds the children of an included panel whose root is a ConstraintLayout. It has no inflate, so
 * it runs on a view already in a tree, which is how DetailScreenBinding uses it for its first
 * section. bind finds two header texts, three row layouts, four value texts, an icon and a further
 * nested SectionBinding. It throws by naming the first missing id. The root doubles as
 * contentLayout, so that field and getRoot return the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class InfoPanelBinding implements viewbinding.BindingHolder {
    private final ConstraintLayout rootView;

    public final TextView titleText;
    public final TextView subtitleText;
    public final ConstraintLayout contentLayout;
    public final LinearLayout row1Layout;
    public final TextView value1Text;
    public final TextView value2Text;
    public final TextView value3Text;
    public final TextView value4Text;
    public final SectionBinding section;
    public final LinearLayout row2Layout;
    public final LinearLayout row3Layout;
    public final ImageView iconImage;

    private InfoPanelBinding(ConstraintLayout rootView, TextView titleText, TextView subtitleText,
            ConstraintLayout contentLayout, LinearLayout row1Layout, TextView value1Text,
            TextView value2Text, TextView value3Text, TextView value4Text,
            SectionBinding section, LinearLayout row2Layout, LinearLayout row3Layout,
            ImageView iconImage) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.row1Layout = row1Layout;
        this.value1Text = value1Text;
        this.value2Text = value2Text;
        this.value3Text = value3Text;
        this.value4Text = value4Text;
        this.section = section;
        this.row2Layout = row2Layout;
        this.row3Layout = row3Layout;
        this.iconImage = iconImage;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * An exception thrown here escapes to whichever binding called this one. That caller's own
     * missing-id message is then not produced for panel children.
     */
    public static InfoPanelBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int id;
        missingId: {
            id = 2131231145;
            TextView titleText = viewbinding.ViewFinder.find(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131231146;
            TextView subtitleText = viewbinding.ViewFinder.find(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // contentLayout is taken from the root instead of looked up, so it needs no null check
            // and cannot break out. A root of another class fails this cast with
            // ClassCastException before row1Layout is searched.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = 2131231336;
            LinearLayout row1Layout = viewbinding.ViewFinder.find(rootView, id);
            if (row1Layout == null) {
                break missingId;
            }

            id = 2131231337;
            TextView value1Text = viewbinding.ViewFinder.find(rootView, id);
            if (value1Text == null) {
                break missingId;
            }

            id = 2131231338;
            TextView value2Text = viewbinding.ViewFinder.find(rootView, id);
            if (value2Text == null) {
                break missingId;
            }

            id = 2131231339;
            TextView value3Text = viewbinding.ViewFinder.find(rootView, id);
            if (value3Text == null) {
                break missingId;
            }

            id = 2131231340;
            TextView value4Text = viewbinding.ViewFinder.find(rootView, id);
            if (value4Text == null) {
                break missingId;
            }

            // The id is set inline so that a missing section root is reported under it.
            View section = viewbinding.ViewFinder.find(rootView, id = 2131231616);
            if (section == null) {
                break missingId;
            }
            // SectionBinding.bind runs before row2Layout, row3Layout and iconImage are searched,
            // and anything it throws leaves this method at once.
            SectionBinding binding_section = SectionBinding.bind(section);

            id = 2131231931;
            LinearLayout row2Layout = viewbinding.ViewFinder.find(rootView, id);
            if (row2Layout == null) {
                break missingId;
            }

            id = 2131231932;
            LinearLayout row3Layout = viewbinding.ViewFinder.find(rootView, id);
            if (row3Layout == null) {
                break missingId;
            }

            id = 2131231990;
            ImageView iconImage = viewbinding.ViewFinder.find(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // The same root is cast again here, so rootView and contentLayout refer to one object.
            return new InfoPanelBinding((ConstraintLayout) rootView, titleText, subtitleText,
                    contentLayout, row1Layout, value1Text, value2Text, value3Text, value4Text,
                    binding_section, row2Layout, row3Layout, iconImage);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
