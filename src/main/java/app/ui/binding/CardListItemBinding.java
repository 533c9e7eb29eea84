/*
 * Holds typed references to the views of the card_list_item layout, whose root is a
 * MaterialCardView, so callers can use them without repeated lookups. inflate builds the layout
 * and hands its root to bind. bind casts the root, then resolves nine required descendants by id
 * in a fixed order and wraps the two included sub-layouts in their own bindings. It returns a
 * populated instance only when every lookup succeeds, and otherwise throws naming the first id it
 * could not find. All fields are final and set once in the private constructor, which bind alone
 * calls.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;
import io.parking.core.R;

public final class CardListItemBinding implements BindingHolder {
    /**
     * Same object as cardView: bind passes the one cast root for both constructor parameters, so
     * getRoot() and cardView return the same view.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialCardView cardView;

    /**
     * Not a raw View but the binding that ActionPanelBinding.bind builds from the view with id
     * included_header.
     */
    @NonNull
    public final ActionPanelBinding includedHeader;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final View divider;

    @NonNull
    public final LinearLayout contentContainer;

    /**
     * Built by FooterPanelBinding.bind from the view with id included_footer, so callers reach the
     * footer's children through it.
     */
    @NonNull
    public final FooterPanelBinding includedFooter;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final LinearLayout actionsContainer;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView priceText;

    private CardListItemBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardView,
            @NonNull ActionPanelBinding includedHeader, @NonNull TextView headerText, @NonNull View divider,
            @NonNull LinearLayout contentContainer, @NonNull FooterPanelBinding includedFooter,
            @NonNull ProgressBar loadingBar, @NonNull LinearLayout actionsContainer, @NonNull TextView subtitleText,
            @NonNull TextView priceText) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.includedHeader = includedHeader;
        this.headerText = headerText;
        this.divider = divider;
        this.contentContainer = contentContainer;
        this.includedFooter = includedFooter;
        this.loadingBar = loadingBar;
        this.actionsContainer = actionsContainer;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardListItemBinding bind(@NonNull View rootView) {
        // The cast comes before any lookup, so a root of another class fails with
        // ClassCastException before any missing-view check.
        MaterialCardView cardView = (MaterialCardView) rootView;

        // id is reassigned just before each lookup. When a lookup returns null, control drops out
        // of the nested ifs to the throw with id still holding the failed one.
        int id;
        missingId: {
            id = R.id.included_header;
            View includedHeader = ViewFinder.find(rootView, id);
            if (includedHeader != null) {
                // The header binding is built as soon as its root is found, before header_text or
                // any later id is checked.
                ActionPanelBinding binding_includedHeader = ActionPanelBinding.bind(includedHeader);
                id = R.id.header_text;
                TextView headerText = ViewFinder.find(rootView, id);
                if (headerText != null) {
                    id = R.id.divider;
                    View divider = ViewFinder.find(rootView, id);
                    if (divider != null) {
                        id = R.id.content_container;
                        LinearLayout contentContainer = ViewFinder.find(rootView, id);
                        if (contentContainer != null) {
                            id = R.id.included_footer;
                            View includedFooter = ViewFinder.find(rootView, id);
                            if (includedFooter != null) {
                                FooterPanelBinding binding_includedFooter = FooterPanelBinding.bind(includedFooter);
                                id = R.id.loading_bar;
                                ProgressBar loadingBar = ViewFinder.find(rootView, id);
                                if (loadingBar != null) {
                                    id = R.id.actions_container;
                                    LinearLayout actionsContainer = ViewFinder.find(rootView, id);
                                    if (actionsContainer != null) {
                                        id = R.id.subtitle_text;
                                        TextView subtitleText = ViewFinder.find(rootView, id);
                                        if (subtitleText != null) {
                                            id = R.id.price_text;
                                            TextView priceText = ViewFinder.find(rootView, id);
                                            if (priceText != null) {
                                                // Reached only when all nine lookups return
                                                // non-null. The root is passed twice, once as the
                                                // private rootView and once as the public cardView.
                                                return new CardListItemBinding(cardView, cardView, binding_includedHeader,
                                                        headerText, divider, contentContainer, binding_includedFooter, loadingBar,
                                                        actionsContainer, subtitleText, priceText);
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
        // Reached from any failed check. For example, if divider is absent, header lookups pass,
        // id was set to R.id.divider, the third if fails, and the message ends with divider's
        // resource name. getResourceName throws Resources.NotFoundException for an id it does not
        // know.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static CardListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // inflate gets false so that it returns the layout's own root rather than the parent; a
        // non-null parent still supplies layout parameters. bind needs that root.
        View root = inflater.inflate(R.layout.card_list_item, parent, false);
        // Attaching is done by hand before binding, so attachToRoot true requires a non-null
        // parent or parent.addView throws NullPointerException.
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
