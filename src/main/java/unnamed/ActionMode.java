package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Represents a contextual mode of the user interface. Holds a tag and a title-optional hint;
 * everything else is provided by subclasses.
 */
public abstract class ActionMode {

    /**
     * Never read by this class; held for whoever calls setTag.
     */
    public Object tag;
    /**
     * Only a stored hint; isTitleOptional is left to subclasses and need not read it.
     */
    public boolean titleOptional;

    public ActionMode() { }

    /**
     * Sets the title of the action mode.
     *
     * @param title the title text
     */
    public abstract void setTitle(CharSequence title);

    /**
     * Sets the title of the action mode from a string resource.
     *
     * @param resId The resource ID of the string resource.
     */
    public abstract void setTitleRes(int resId);

    /**
     * Sets a custom view to be shown by the action mode.
     *
     * @param view the view to set
     */
    public abstract void setCustomView(View view);

    /**
     * Sets the subtitle of the action mode from a string resource.
     *
     * @param resId Resource ID of subtitle string to set
     */
    public abstract void setSubtitleRes(int resId);

    /**
     * Text counterpart of setSubtitleRes.
     */
    public abstract void setSubtitle(CharSequence charSequence);

    /**
     * @return the title of this action mode
     */
    public abstract CharSequence getTitle();

    /**
     * @return the subtitle of this action mode
     */
    public abstract CharSequence getSubtitle();

    /**
     * @return the custom view of this action mode
     */
    public abstract View getCustomView();

    public abstract void invalidate();

    public abstract void finish();

    /**
     * Decided by each subclass, independently of the hint set with setTitleOptionalHint.
     */
    public abstract boolean isTitleOptional();

    /**
     * @return the hint last set with {@link #setTitleOptionalHint(boolean)}
     */
    public boolean getTitleOptionalHint() {
        return titleOptional;
    }

    /**
     * Sets whether the sub/title is optional.
     *
     * @param titleOptional true to mark the sub/title as optional, false otherwise
     */
    public void setTitleOptionalHint(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    /**
     * @return the tag last set with {@link #setTag(Object)}
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Set a tag object associated with this ActionMode.
     *
     * @param tag an Object to tag the ActionMode with
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Supplied by subclasses; used to fill the menu returned by getMenu.
     */
    public abstract MenuInflater getMenuInflater();

    public abstract Menu getMenu();

    /**
     * Interface to the Action Mode's callback methods.
     */
    public interface ActionModeCallback {

        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
