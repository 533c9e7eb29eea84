/*
 * Wraps the message_card layout, whose root is a MaterialCardView, and exposes its one required
 * TextView. inflate creates the layout, and bind resolves message_text or throws naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;
import io.parking.core.R;

public final class MessageCardBinding implements BindingHolder {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView messageText;

    private MessageCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageCardBinding bind(@NonNull View rootView) {
        int id = R.id.message_text;
        TextView messageText = ViewFinder.find(rootView, id);
        // With a single required child, one null check stands in for the nested chain the larger
        // bindings use.
        if (messageText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // The cast runs after the lookup, so a root of the wrong class fails only once
        // message_text has been found.
        return new MessageCardBinding((MaterialCardView) rootView, messageText);
    }

    @NonNull
    public static MessageCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.message_card, parent, false);
        // attachToRoot true needs a non-null parent here.
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
