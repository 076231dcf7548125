// Stand-in for the QuickAction library's net.londatiga.android.ActionItem: an action of a menu, its id and title.
package net.londatiga.android;

public class ActionItem {
    private final int actionId;
    private final int title;

    /**
     * Takes a string resource id and no icon, unlike QuickAction's ActionItem, whose constructor
     * takes a String title and a Drawable icon.
     */
    public ActionItem(int actionId, int titleResId) {
        this.actionId = actionId;
        this.title = titleResId;
    }

    public int getActionId() {
        return actionId;
    }

    /** The title's string resource. */
    public int getTitle() {
        return title;
    }
}
