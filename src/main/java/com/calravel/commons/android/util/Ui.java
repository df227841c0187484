/*
 * Static view helpers: view lookup and text setting, visibility toggles that accept null, tinting,
 * drawable and HTML conversion, density scaling and a network check. setDisplaying uses GONE,
 * which frees the view's layout space, while setVisibility uses INVISIBLE, which keeps it.
 */
package com.calravel.commons.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

public final class Ui {
    private Ui() {
    }

    public static <T extends View> T find(View root, @IdRes int id) {
        // The type parameter lets callers assign the result without a cast; if the inferred type
        // is wrong, the assignment fails with ClassCastException.
        return root.findViewById(id);
    }

    public static void setText(View root, @IdRes int id, CharSequence text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void setDisplaying(View view, boolean show) {
        if (view != null) view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setTint(ImageView view, @ColorRes int color) {
        view.setColorFilter(ContextCompat.getColor(view.getContext(), color));
    }

    public static Drawable getMutableDrawable(Resources res, @DrawableRes int id) {
        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        return ResourcesCompat.getDrawable(res, id, null).mutate();
    }

    public static CharSequence fromHtml(String html) {
        // Legacy mode separates block-level elements with two newlines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static int dp2px(Context context, float dp) {
        // The result is rounded to the nearest pixel: for example, 10dp at density 2.75 is 27.5,
        // which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setTextOrGone(TextView view, String text) {
        view.setText(text);
        // A null text hides the view, while an empty string keeps it shown.
        setDisplaying(view, text != null);
    }

    public static boolean isNotConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null result means there is no active network and counts as not connected.
        return info == null || !info.isConnected();
    }
}
