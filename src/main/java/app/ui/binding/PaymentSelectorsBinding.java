/*
 * Binds an already inflated view tree with a RelativeLayout root to typed references for
 * twenty-two required descendants. Three of these are include roots wrapped in
 * HeaderLayoutBinding, CardItemBinding and SummaryLayoutBinding. The static bind method is the
 * only creator, since the constructor is private. bind looks up each id in a fixed order, nesting
 * one if per view, and returns only when every lookup succeeds. On the first null result, control
 * leaves the nesting and a NullPointerException names that id. The view fields are final and
 * public, so callers read views straight off the returned instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;
import io.parking.core.R;
import io.parking.core.ui.widgets.payment.PaymentSelectorAutoReload;
import io.parking.core.ui.widgets.payment.PaymentSelectorOpenSession;

public final class PaymentSelectorsBinding implements BindingHolder {
    /**
     * Private, unlike every other view field. It holds the same view bind received, cast to
     * RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final PaymentSelectorAutoReload autoReloadSelector;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final LinearLayout sessionContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout detailsContainer;

    /**
     * The binding HeaderLayoutBinding.bind builds from the view with id header_layout, rather than
     * that view itself.
     */
    @NonNull
    public final HeaderLayoutBinding headerLayout;

    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageButton closeButton;

    /**
     * Built by CardItemBinding.bind from the view with id footer_layout.
     */
    @NonNull
    public final CardItemBinding footerLayout;

    @NonNull
    public final TextView amountText;

    /**
     * Built by SummaryLayoutBinding.bind from the view with id summary_layout.
     */
    @NonNull
    public final SummaryLayoutBinding summaryLayout;

    @NonNull
    public final TextView balanceText;

    @NonNull
    public final MaterialButton payButton;

    @NonNull
    public final LinearLayout optionsContainer;

    @NonNull
    public final PaymentSelectorOpenSession openSessionSelector;

    @NonNull
    public final LinearLayout infoContainer;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Receives the views in the order bind finds them and stores each as given. It does no checks
     * of its own, so each argument must already be non-null, which bind ensures before calling it.
     */
    private PaymentSelectorsBinding(@NonNull RelativeLayout rootView, @NonNull PaymentSelectorAutoReload autoReloadSelector,
            @NonNull ProgressBar progressBar, @NonNull SwitchCompat toggleSwitch,
            @NonNull LinearLayout sessionContainer, @NonNull TextView titleText,
            @NonNull LinearLayout detailsContainer, @NonNull HeaderLayoutBinding headerLayout,
            @NonNull MaterialButton primaryButton, @NonNull TextView statusText, @NonNull ImageView iconImage,
            @NonNull ImageButton closeButton, @NonNull CardItemBinding footerLayout, @NonNull TextView amountText,
            @NonNull SummaryLayoutBinding summaryLayout, @NonNull TextView balanceText,
            @NonNull MaterialButton payButton, @NonNull LinearLayout optionsContainer,
            @NonNull PaymentSelectorOpenSession openSessionSelector, @NonNull LinearLayout infoContainer,
            @NonNull TextView dateText, @NonNull TextView timeText, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.autoReloadSelector = autoReloadSelector;
        this.progressBar = progressBar;
        this.toggleSwitch = toggleSwitch;
        this.sessionContainer = sessionContainer;
        this.titleText = titleText;
        this.detailsContainer = detailsContainer;
        this.headerLayout = headerLayout;
        this.primaryButton = primaryButton;
        this.statusText = statusText;
        this.iconImage = iconImage;
        this.closeButton = closeButton;
        this.footerLayout = footerLayout;
        this.amountText = amountText;
        this.summaryLayout = summaryLayout;
        this.balanceText = balanceText;
        this.payButton = payButton;
        this.optionsContainer = optionsContainer;
        this.openSessionSelector = openSessionSelector;
        this.infoContainer = infoContainer;
        this.dateText = dateText;
        this.timeText = timeText;
        this.toolbar = toolbar;
    }

    @NonNull
    public static PaymentSelectorsBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress. The throw after the block reads it to
        // say which view was missing.
        int id;
        missingId: {
            // First lookup. If auto_reload_selector is absent, nothing else is looked up and the
            // error names it.
            id = R.id.auto_reload_selector;
            // find's result goes without a cast into many different types, so find is generic in
            // its return type. A view with this id but of another class therefore fails with
            // ClassCastException at this assignment instead of returning null.
            PaymentSelectorAutoReload autoReloadSelector = ViewFinder.find(rootView, id);
            if (autoReloadSelector != null) {
                id = R.id.progress_bar;
                ProgressBar progressBar = ViewFinder.find(rootView, id);
                if (progressBar != null) {
                    id = R.id.toggle_switch;
                    SwitchCompat toggleSwitch = ViewFinder.find(rootView, id);
                    if (toggleSwitch != null) {
                        id = R.id.session_container;
                        LinearLayout sessionContainer = ViewFinder.find(rootView, id);
                        if (sessionContainer != null) {
                            id = R.id.title_text;
                            TextView titleText = ViewFinder.find(rootView, id);
                            if (titleText != null) {
                                id = R.id.details_container;
                                LinearLayout detailsContainer = ViewFinder.find(rootView, id);
                                if (detailsContainer != null) {
                                    id = R.id.header_layout;
                                    // Fetched as a plain View because it is the root of an
                                    // included layout. It is wrapped on the next line.
                                    View headerLayout = ViewFinder.find(rootView, id);
                                    if (headerLayout != null) {
                                        // Built here, before primary_button and the later ids are
                                        // checked, so HeaderLayoutBinding.bind runs even when a
                                        // later lookup fails.
                                        HeaderLayoutBinding binding_headerLayout = HeaderLayoutBinding.bind(headerLayout);
                                        id = R.id.primary_button;
                                        MaterialButton primaryButton = ViewFinder.find(rootView, id);
                                        if (primaryButton != null) {
                                            id = R.id.status_text;
                                            TextView statusText = ViewFinder.find(rootView, id);
                                            if (statusText != null) {
                                                id = R.id.icon_image;
                                                ImageView iconImage = ViewFinder.find(rootView, id);
                                                if (iconImage != null) {
                                                    id = R.id.close_button;
                                                    ImageButton closeButton = ViewFinder.find(rootView, id);
                                                    if (closeButton != null) {
                                                        id = R.id.footer_layout;
                                                        // Second include root, also fetched as a plain View
                                                        // before wrapping.
                                                        View footerLayout = ViewFinder.find(rootView, id);
                                                        if (footerLayout != null) {
                                                            // Like the header binding, this runs before
                                                            // amount_text and the rest are checked.
                                                            CardItemBinding binding_footerLayout = CardItemBinding.bind(footerLayout);
                                                            id = R.id.amount_text;
                                                            TextView amountText = ViewFinder.find(rootView, id);
                                                            if (amountText != null) {
                                                                id = R.id.summary_layout;
                                                                // Third include root. It is wrapped by
                                                                // SummaryLayoutBinding.bind before balance_text is
                                                                // looked up.
                                                                View summaryLayout = ViewFinder.find(rootView, id);
                                                                if (summaryLayout != null) {
                                                                    SummaryLayoutBinding binding_summaryLayout = SummaryLayoutBinding.bind(summaryLayout);
                                                                    id = R.id.balance_text;
                                                                    TextView balanceText = ViewFinder.find(rootView, id);
                                                                    if (balanceText != null) {
                                                                        id = R.id.pay_button;
                                                                        MaterialButton payButton = ViewFinder.find(rootView, id);
                                                                        if (payButton != null) {
                                                                            id = R.id.options_container;
                                                                            LinearLayout optionsContainer = ViewFinder.find(rootView, id);
                                                                            if (optionsContainer != null) {
                                                                                id = R.id.open_session_selector;
                                                                                // Another custom payment selector widget, resolved
                                                                                // by the same generic lookup, so a view of the wrong
                                                                                // class fails at this assignment.
                                                                                PaymentSelectorOpenSession openSessionSelector = ViewFinder.find(rootView, id);
                                                                                if (openSessionSelector != null) {
                                                                                    id = R.id.info_container;
                                                                                    LinearLayout infoContainer = ViewFinder.find(rootView, id);
                                                                                    if (infoContainer != null) {
                                                                                        id = R.id.date_text;
                                                                                        TextView dateText = ViewFinder.find(rootView, id);
                                                                                        if (dateText != null) {
                                                                                            id = R.id.time_text;
                                                                                            TextView timeText = ViewFinder.find(rootView, id);
                                                                                            if (timeText != null) {
                                                                                                // Last of the twenty-two lookups. Only when it
                                                                                                // succeeds is the instance built.
                                                                                                id = R.id.toolbar;
                                                                                                MaterialToolbar toolbar = ViewFinder.find(rootView, id);
                                                                                                if (toolbar != null) {
                                                                                                    // The root is cast only here, after every child has
                                                                                                    // been found. A root of the wrong class therefore
                                                                                                    // fails only once all lookups pass.
                                                                                                    return new PaymentSelectorsBinding((RelativeLayout) rootView,
                                                                                                            autoReloadSelector, progressBar, toggleSwitch,
                                                                                                            sessionContainer, titleText, detailsContainer, binding_headerLayout,
                                                                                                            primaryButton, statusText, iconImage, closeButton,
                                                                                                            binding_footerLayout, amountText, binding_summaryLayout, balanceText, payButton,
                                                                                                            optionsContainer, openSessionSelector, infoContainer,
                                                                                                            dateText, timeText, toolbar);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any failed check ends here. For example, if balance_text is absent, the fourteen lookups
        // before it succeed and all three include bindings are already built, but they are
        // discarded. id was set to R.id.balance_text, so the message ends with that id's resource
        // name. For an id unknown to the resources, getResourceName throws
        // Resources.NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
