package app.savedstate

import android.view.View

import app.view.ViewParents

// Walks up the view hierarchy until a view carries an owner tag.
fun View.findOwner(): SavedStateOwner? {
    // The search starts at this view, so a tag on the view itself wins over any ancestor.
    var view: View? = this
    while (view != null) {
        val owner = view.getTag(TagIds.OWNER) as? SavedStateOwner
        if (owner != null) {
            return owner
        }
        // Stops with null when the parent is not a View, such as the hierarchy root.
        view = ViewParents.parentOf(view) as? View
    }
    return null
}

/**
 * Passing null clears the tag, so findOwner continues past this view.
 */
fun View.setOwner(owner: SavedStateOwner?) {
    setTag(TagIds.OWNER, owner)
}
