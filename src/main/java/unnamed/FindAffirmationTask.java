package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanmevik.affirmations.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fills prefAffirmationData with the yesterday, today and tomorrow picks. The day the picks were
 * made is the SHOWED_DATE that today's pick got; on the next day they move one day back, after
 * a longer gap (or with no picks yet) all three are picked anew.
 */
public class FindAffirmationTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = FindAffirmationTask.class.getSimpleName();

    public final Context context;
    public final Listener listener;
    public final Dialog dialog;
    public final AnalyticsTracker tracker;

    public FindAffirmationTask(Context context, Listener listener, Dialog dialog) {
        this.context = context;
        this.listener = listener;
        this.dialog = dialog;
        this.tracker = new AnalyticsTracker(context);
    }

    /** The table a day's affirmation comes from: the own one on days of source type 2. */
    public static String getTableName(Context context, DayShift dayShift) {
        return AppUtils.getSourceType(context, dayShift) == 2 ? "AFFIRMATION_PRIVATE" : "AFFIRMATION";
    }

    @Override
    public Void doInBackground(Void... params) {
        AppUtils.log(TAG, "doInBackground()", Log.DEBUG);
        try {
            findAffirmations();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(context, "1", e);
        }
        return null;
    }

    public final void findAffirmations() throws ParseException {
        AffirmationDatabase database = AffirmationDatabase.getInstance(context);
        AffirmationStore.AffirmationsData data = AffirmationHelper.Companion.loadAffirmationData(context);
        String language = AppUtils.getPreference(context, "prefLanguage", "1");
        ArrayList<Integer> categories = new ArrayList<>();
        for (Byte category : AppUtils.getPrefByteList(context, "prefCategory")) {
            categories.add((int) category);
        }
        if (categories.isEmpty()) {
            for (String code : context.getResources().getStringArray(R.array.categoriesCodes)) {
                categories.add(Integer.parseInt(code));
            }
        }
        String today;
        synchronized (AppUtils.dateFormat) {
            today = AppUtils.dateFormat.format(new Date());
        }
        String[] tables = {getTableName(context, DayShift.Yesterday), getTableName(context, DayShift.Today),
                getTableName(context, DayShift.Tomorrow)};

        // Whole days from the day of the picks to today; both dates read in UTC so that a
        // daylight-saving change does not shorten a day.
        int days = -1;
        String pickedOn = database.getAffirmation(tables[1], data.getToday().getId()).get("SHOWED_DATE");
        // Picks made yesterday took today's id from yesterday's table (the sources alternate).
        if (!today.equals(pickedOn)) pickedOn = database.getAffirmation(tables[0], data.getToday().getId()).get("SHOWED_DATE");
        if (data.getToday().getId() != 0 && pickedOn != null && !pickedOn.isEmpty()) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            days = AffirmationHelper.Companion.daysBetween(dayFormat.parse(pickedOn), dayFormat.parse(today));
        }
        AppUtils.log(TAG, "days since the picks: " + days, Log.DEBUG);

        if (days == 1) {
            data.getYesterday().setId(data.getToday().getId());
            data.getToday().setId(data.getTomorrow().getId());
            data.getTomorrow().setId(0);
        } else if (days != 0) {
            data.getYesterday().setId(0);
            data.getToday().setId(0);
            data.getTomorrow().setId(0);
        }

        long[] ids = {data.getYesterday().getId(), data.getToday().getId(), data.getTomorrow().getId()};
        // Today first, then tomorrow, then yesterday.
        for (int day : new int[]{1, 2, 0}) {
            if (ids[day] == 0) {
                ids[day] = pick(database, tables, ids, day, language, categories);
            }
        }
        data.getYesterday().setId(ids[0]);
        data.getToday().setId(ids[1]);
        data.getTomorrow().setId(ids[2]);

        // Today's pick is counted as shown once, which also stamps the day of the picks.
        if (days != 0 && ids[1] != 0) {
            String showed = database.getAffirmation(tables[1], ids[1]).get("SHOWED");
            if (showed != null) database.updateShowed(tables[1], ids[1], (short) (Short.parseShort(showed) + 1), today);
        }
        AppUtils.savePrefString(context, "prefAffirmationData", new AffirmationStore().toJsonString(data));
        reportLanguage(language, String.valueOf(ids[1]));
    }

    /**
     * The least shown row, then the most popular (the lowest id on a tie), passing over ids
     * that another day holds in the same table while any other row is left. 0 when there is none.
     */
    public final long pick(AffirmationDatabase database, String[] tables, long[] ids, int day, String language, ArrayList<Integer> categories) {
        String table = tables[day];
        ArrayList<HashMap<String, String>> rows = database.getAffirmationsFiltered(context, table, language, categories);
        short maxShowed = database.getMaxShowed(table);
        for (int pass = 0; pass < 2; pass++) {
            for (int showed = 0; showed <= maxShowed; showed++) {
                HashMap<String, String> best = null;
                for (HashMap<String, String> row : rows) {
                    long id = Long.parseLong(row.get("_id"));
                    if (Integer.parseInt(row.get("SHOWED")) != showed || (pass == 0 && isHeld(tables, ids, day, id))) {
                        continue;
                    }
                    if (best == null || Integer.parseInt(row.get("POPULARITY")) > Integer.parseInt(best.get("POPULARITY"))) {
                        best = row;
                    }
                }
                if (best != null) {
                    if (day == 1) {
                        tracker.selectFindAffirmIteration(String.valueOf(showed));
                    }
                    return Long.parseLong(best.get("_id"));
                }
            }
        }
        return 0;
    }

    private static boolean isHeld(String[] tables, long[] ids, int day, long id) {
        for (int other = 0; other < ids.length; other++) {
            if (other != day && ids[other] == id && tables[other].equals(tables[day])) {
                return true;
            }
        }
        return false;
    }

    private void reportLanguage(String language, String itemId) {
        switch (language) {
            case "2": tracker.selectFindFR(itemId); break;
            case "3": tracker.selectFindCSSK(itemId); break;
            case "4": tracker.selectFindRU(itemId); break;
            case "5": tracker.selectFindDE(itemId); break;
            case "6": tracker.selectFindPL(itemId); break;
            case "7": tracker.selectFindES(itemId); break;
            case "8": tracker.selectFindIN(itemId); break;
            default: tracker.selectFindEN(itemId); break;
        }
    }

    @Override
    public void onPostExecute(Void result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppUtils.afterBackgroundTask(context);
        if (listener != null) {
            listener.onFindAffirmationFinished();
        }
    }

    @Override
    public void onPreExecute() {
        AppUtils.beforeBackgroundTask(context);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    public interface Listener {
        void onFindAffirmationFinished();
    }
}
