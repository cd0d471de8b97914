/*
 * Robolectric tests of the home-screen widget. ShadowAppWidgetManager places a widget with
 * createWidget and renders its current remote views with getViewFor. broadcast() hands intents
 * straight to a new WidgetProvider. The widget's text is compared with the main screen after
 * showToday, and preferences for author, font size and colour are applied through an update
 * broadcast. Firebase analytics events record the widget being created and removed.
 */
package com.lanmevik.affirmations;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.stream.Collectors;

import standin.AffirmationServer;

import static com.lanmevik.affirmations.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: WidgetProvider as the launcher drives it, WidgetUpdater's views. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private AffirmationServer server;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Taken once per test; it holds the widgets placed in that test.
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TextView view(View root, int id) {
        return root.findViewById(id);
    }

    private static void broadcast(String action, int... ids) {
        // Calls onReceive on the test thread instead of sending a system broadcast; the ids go
        // into EXTRA_APPWIDGET_IDS, as an empty array when none are passed.
        new WidgetProvider().onReceive(app(), new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    @Test
    public void showsTodayWithTheChosenAuthorSizeAndColour() {
        // Checks that the manifest registers WidgetProvider for APPWIDGET_UPDATE within this
        // package.
        assertTrue(app().getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app().getPackageName()), 0)
                .stream().anyMatch(r -> r.activityInfo.name.equals(WidgetProvider.class.getName())));
        MainActivity main = showToday("1");
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);

        View widget = widgets.getViewFor(id);
        assertEquals(view(main.getWindow().getDecorView(), R.id.affirmation).getText().toString(),
                view(widget, R.id.widgetAffirmation).getText().toString());
        // With no preferences set, the author is hidden, the text is medium sized and the colour
        // is white.
        assertEquals(View.GONE, widget.findViewById(R.id.widgetAuthor).getVisibility());
        assertEquals(main.getResources().getDimension(R.dimen.textSizeMedium), view(widget, R.id.widgetAffirmation).getTextSize(), 0.5);
        assertEquals(Color.WHITE, view(widget, R.id.widgetAffirmation).getCurrentTextColor());

        // Font size "1" makes the affirmation large and the author medium, and "#000000" turns
        // both black.
        prefs().edit().putBoolean("prefShowAuthor", true).putString("prefWidgetFontSize", "1")
                .putString("prefWidgetFontColor", "#000000").commit();
        // The new preferences take effect only after this update broadcast.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);

        widget = widgets.getViewFor(id);
        TextView author = view(widget, R.id.widgetAuthor);
        assertEquals(View.VISIBLE, author.getVisibility());
        assertEquals(view(main.getWindow().getDecorView(), R.id.author).getText().toString(), author.getText().toString());
        assertEquals(main.getResources().getDimension(R.dimen.textSizeLarge), view(widget, R.id.widgetAffirmation).getTextSize(), 0.5);
        assertEquals(main.getResources().getDimension(R.dimen.textSizeMedium), author.getTextSize(), 0.5);
        assertEquals(Color.BLACK, view(widget, R.id.widgetAffirmation).getCurrentTextColor());
        assertEquals(Color.BLACK, author.getCurrentTextColor());
    }

    @Test
    public void placedBeforeAnyChoiceItFollowsTheMainScreenUntilRemoved() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // A widget placed before any affirmation has been shown falls back to the app name.
        assertEquals(app().getString(R.string.app_name), view(widgets.getViewFor(id), R.id.widgetAffirmation).getText().toString());

        MainActivity main = showToday("1");
        // The widget picks up the main screen's affirmation without any broadcast from the test.
        assertEquals(view(main.getWindow().getDecorView(), R.id.affirmation).getText().toString(),
                view(widgets.getViewFor(id), R.id.widgetAffirmation).getText().toString());

        // DISABLED is sent with no ids. Only events whose content type is "Widget" are kept, and
        // their item ids must be Created then Removed, in that order.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertEquals(asList("Created", "Removed"), FirebaseAnalytics.getInstance(app()).getEvents().stream()
                .filter(e -> "Widget".equals(e.getParams().getString(FirebaseAnalytics.Param.CONTENT_TYPE)))
                .map(e -> e.getParams().getString(FirebaseAnalytics.Param.ITEM_ID)).collect(Collectors.toList()));
    }
}
