/*
 * Binds an existing LinearLayout-rooted view that holds a MaterialToolbar and a WebView. There is
 * no inflate, so callers pass a view already inflated. A missing child raises a
 * NullPointerException that names its id.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;

public final class WebViewToolbarBinding implements viewbinding.BindingHolder {
    private final LinearLayout rootView;

    public final MaterialToolbar toolbar;
    public final WebView webView;

    private WebViewToolbarBinding(LinearLayout rootView, MaterialToolbar toolbar, WebView webView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    public static WebViewToolbarBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int id;
        missingId: {
            id = 2131231863;
            MaterialToolbar toolbar = viewbinding.ViewFinder.find(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = 2131231964;
            WebView webView = viewbinding.ViewFinder.find(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException after both
            // lookups succeed.
            return new WebViewToolbarBinding((LinearLayout) rootView, toolbar, webView);
        }
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
