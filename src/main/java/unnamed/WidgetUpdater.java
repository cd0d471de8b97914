/*
 * Pushes one freshly built RemoteViews to every placed widget of WidgetProvider, and all the work
 * runs inside the constructors, so creating an instance is the update. The context-only
 * constructor reads today's pick id from the stored affirmation data and looks that row up in the
 * table chosen for DayShift.Today. It then passes the row's content and author to update. The
 * other constructor passes caller text straight to update. update reads the display preferences
 * each time and sends text, author visibility, sizes, colour and a tap intent in a single
 * updateAppWidget call.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lanmevik.affirmations.MainActivity;
import com.lanmevik.affirmations.R;
import com.lanmevik.affirmations.WidgetProvider;

import java.util.HashMap;

/**
 * Updates every WidgetProvider widget on construction: text, author (per prefShowAuthor), text
 * size and colour from the widget preferences, and a tap that opens MainActivity.
 */
public class WidgetUpdater {

    public static final String TAG = WidgetUpdater.class.getSimpleName();

    /** Shows today's affirmation, read from the database. */
    public WidgetUpdater(Context context) {
        // The stored picks supply only the row id; the row itself comes from the database in the
        // next step.
        AffirmationStore.AffirmationsData data = AffirmationHelper.Companion.loadAffirmationData(context);
        HashMap<String, String> affirmation = AffirmationDatabase.getInstance(context).getAffirmation(
                FindAffirmationTask.getTableName(context, DayShift.Today), data.getToday().getId());
        String author = affirmation.get("AUTHOR");
        // A stored author of the text "null" counts as missing, the same as null or empty, so all
        // three cases show R.string.defaultAuthor.
        if (author == null || author.isEmpty() || author.equals("null")) {
            author = context.getString(R.string.defaultAuthor);
        }
        // A null or empty CONTENT is still passed on, and update then leaves the affirmation text
        // unset.
        update(context, affirmation.get("CONTENT"), author);
    }

    /**
     * Skips the database entirely and shows content and author exactly as given, with no
     * default-author substitution.
     */
    public WidgetUpdater(Context context, String content, String author) {
        update(context, content, author);
    }

    public final void update(Context context, String content, String author) {
        AppUtils.log(TAG, "update()", Log.DEBUG);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // When no widget is placed, ids is empty and the final updateAppWidget call changes
        // nothing.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        Resources resources = context.getResources();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Each update sends a new RemoteViews, so with no content the widget falls back to the
        // layout's own text rather than keeping the previous affirmation.
        if (content != null && !content.isEmpty()) {
            views.setTextViewText(R.id.widgetAffirmation, AppUtils.fromHtml(context, content));
        }
        // The author text is set even when it is hidden, so switching prefShowAuthor only changes
        // visibility.
        views.setTextViewText(R.id.widgetAuthor, author);
        views.setViewVisibility(R.id.widgetAuthor,
                AppUtils.getPrefBoolean(context, "prefShowAuthor", false) ? View.VISIBLE : View.GONE);

        // Only the stored value "1" picks the large pair; the default "0" and any other value give
        // medium and small, so the author is always one size step below the affirmation.
        boolean large = "1".equals(AppUtils.getPreference(context, "prefWidgetFontSize", "0"));
        float sizeAffirmation = resources.getDimension(large ? R.dimen.textSizeLarge : R.dimen.textSizeMedium);
        float sizeAuthor = resources.getDimension(large ? R.dimen.textSizeMedium : R.dimen.textSizeSmall);
        // RemoteViews calls setTextSize by name through reflection, so the target view must have a
        // float setTextSize method.
        views.setFloat(R.id.widgetAffirmation, "setTextSize", AppUtils.getScaledSize(context, sizeAffirmation));
        views.setFloat(R.id.widgetAuthor, "setTextSize", AppUtils.getScaledSize(context, sizeAuthor));

        // Color.parseColor throws IllegalArgumentException on an unparsable string, which stops
        // the update before any widget changes; the default is white.
        int color = Color.parseColor(AppUtils.getPreference(context, "prefWidgetFontColor", "#FFFFFF"));
        views.setTextColor(R.id.widgetAffirmation, color);
        views.setTextColor(R.id.widgetAuthor, color);

        // The same request code and an equal intent on every update make the system hand back the
        // matching existing PendingIntent.
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.widgetLayout, tap);

        manager.updateAppWidget(ids, views);
    }
}
