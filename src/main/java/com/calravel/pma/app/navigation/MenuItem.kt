package com.calravel.pma.app.navigation

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

// originalKey is a fragment class name, optionally followed by an '@' qualifier
class MenuItem(val originalKey: String?, @StringRes val titleResId: Int, @DrawableRes val iconResId: Int, val args: Bundle? = null) {
    /**
     * "Foo@bar" gives the key "Foo", and a key without '@' is kept whole.
     */
    val key: String? = originalKey?.substringBefore('@')
}
