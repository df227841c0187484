package com.calravel.pra.migration

/**
 * Only groups the Model interface; it has no members of its own.
 */
class Migration {
    /** Moves data kept by an older app version to the current one. */
    interface Model
}
