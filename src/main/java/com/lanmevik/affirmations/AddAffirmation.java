/*
 * Collects a new affirmation (language, category, text, optional author) and either saves it on
 * the device or sends it to the server, depending on the public checkbox. On creation the language
 * spinner is opened. While initialSetup is true, an event from it posts a click that opens the
 * category spinner, and an event from that one focuses the text field and shows the keyboard,
 * which clears the flag so the chain runs once. onBtnSend runs validateInput, which also rewrites
 * the fields, then turns spinner positions into codes. A public entry goes through AffirmationApi
 * and its reply arrives in onAddSucceeded; a private one is inserted into AffirmationDatabase and
 * the screen closes at once.
 */
package com.lanmevik.affirmations;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevik.affirmations.view.CustomSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AffirmationApi;
import unnamed.AffirmationDatabase;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

public class AddAffirmation extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, AffirmationApi.AddListener {

    public static final String LOG_TAG = AddAffirmation.class.getSimpleName();

    public Resources resources;

    public CustomSpinner languageSpinner = null;
    public CustomSpinner categorySpinner = null;
    public TextView contentText = null;
    public TextView authorText = null;
    public CheckBox publicCheckBox = null;
    public Button sendButton = null;

    public AlertDialog.Builder progressDialogBuilder = null;
    public Dialog progressDialog = null;

    public AnalyticsTracker tracker;
    /**
     * True until focusContentAndShowKeyboard() runs. While true, spinner events drive the
     * first-time sequence from language to category to text; afterwards both spinner listeners do
     * nothing.
     */
    public boolean initialSetup = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_affirmation);
        AppUtils.log(LOG_TAG, "onCreate()", Log.DEBUG);

        resources = getResources();

        languageSpinner = findViewById(R.id.addAffirmationIDLanguage);
        categorySpinner = findViewById(R.id.addAffirmationIDCategory);
        contentText = findViewById(R.id.addAffirmationContent);
        authorText = findViewById(R.id.addAffirmationAuthor);
        publicCheckBox = findViewById(R.id.addAffirmationPublicAgree);
        sendButton = findViewById(R.id.addAffirmationBtnSend);
        // This activity is the checkbox listener, so each toggle relabels the send button through
        // onCheckedChanged.
        publicCheckBox.setOnCheckedChangeListener(this);

        progressDialogBuilder = new AlertDialog.Builder(this);

        contentText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The raw input type is plain text with no multi-line flag, so the keyboard can offer the
        // Next action set just above rather than a newline key.
        contentText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Both adapters get a placeholder row at index 0; validateInput treats position 0 as no
        // selection and onBtnSend subtracts one to reach the code arrays.
        languageSpinner.setAdapter(buildSpinnerAdapter(R.array.languages));
        categorySpinner.setAdapter(buildSpinnerAdapter(R.array.categories));

        tracker = new AnalyticsTracker(this);
        tracker.selectActivity(LOG_TAG);

        languageSpinner.setSpinnerEventsListener(spinner -> onLanguageSpinnerEvent(spinner));
        categorySpinner.setSpinnerEventsListener(spinner -> onCategorySpinnerEvent(spinner));

        // Opens the language dropdown right away, which starts the guided sequence handled by the
        // listeners set just above.
        languageSpinner.performClick();
    }

    private void onLanguageSpinnerEvent(AppCompatSpinner spinner) {
        if (initialSetup) {
            // The click is posted rather than made directly, so the category dropdown opens only
            // after the current event has finished on the main thread.
            postCategorySpinnerClick();
        }
    }

    private void onCategorySpinnerEvent(AppCompatSpinner spinner) {
        if (initialSetup) {
            focusContentAndShowKeyboard();
        }
    }

    private void clickCategorySpinner() {
        categorySpinner.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(LOG_TAG, "onResume()", Log.DEBUG);
        tracker.trackScreen(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(LOG_TAG, "onPause()", Log.DEBUG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log(LOG_TAG, "onDestroy()", Log.DEBUG);
        // A dialog handed to the API may still be showing when the activity goes away, so it is
        // dismissed here and the reference dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.addAffirmationPublicAgree) {
            // Checked means the entry will be sent to the server ("send"); unchecked means it is
            // only stored on the device ("save").
            String buttonText = isChecked? getString(R.string.send): getString(R.string.save);
            sendButton.setText(buttonText);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AppUtils.log(LOG_TAG, "onRestart()", Log.DEBUG);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.log(LOG_TAG, "onStart()", Log.DEBUG);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(LOG_TAG, "onStop()", Log.DEBUG);
    }

    public void onBtnSend(View view) {
        AppUtils.log(LOG_TAG, "onBtnSend()", Log.DEBUG);
        // Nothing is sent or saved unless validation passes, and validation rejects position 0 on
        // both spinners, so the minus one below never yields -1.
        if (validateInput()) {
            try {
                // Get category and language codes
                byte categoryID = Byte.parseByte(resources.getStringArray(R.array.categoriesCodes)[categorySpinner.getSelectedItemPosition() - 1]);
                // Position 0 is the placeholder, so position 3 maps to index 2 of the codes array.
                // The code string is parsed as a byte, and a non-numeric or out-of-range value
                // throws NumberFormatException, which the catch below reports.
                byte languageID = Byte.parseByte(resources.getStringArray(R.array.languagesCodes)[languageSpinner.getSelectedItemPosition() - 1]);

                String affirmation = contentText.getText().toString();
                String author = authorText.getText().toString();

                if (publicCheckBox.isChecked()) {
                    // Only the public path needs the network; without it a toast is shown, nothing
                    // is tracked and the screen stays open.
                    if (AppUtils.isNetworkAvailable(this)) {
                        progressDialogBuilder.setView(R.layout.progressbar);
                        // The dialog is built here and passed into addAffirmation; within this
                        // class it is dismissed only by onDestroy.
                        progressDialog = progressDialogBuilder.create();

                        AffirmationApi api = new AffirmationApi(this);
                        api.addAffirmation(categoryID, languageID, affirmation, author, progressDialog);

                        tracker.selectAddPrivatePublic("Public");
                    } else {
                        AppUtils.showToast(this, getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
                    }
                } else {
                    tracker.selectAddPrivatePublic("Private");

                    // The private path writes locally under the type "AFFIRMATION_PRIVATE" and
                    // closes the screen without waiting for anything.
                    AffirmationDatabase.getInstance(this).insertAffirmation("AFFIRMATION_PRIVATE", categoryID, languageID, affirmation, author);
                    AppUtils.showToast(this, getString(R.string.thankYou), Toast.LENGTH_SHORT);
                    finish();
                }
            } catch (Exception exception) {
                // Any failure, including a bad code string, is reported with code "1" and leaves
                // the screen open so the user can retry.
                exception.printStackTrace();
                AppUtils.reportError(this, "1", exception);
            }
        }
    }

    /**
     * Called with the server response to the request sent by onBtnSend().
     */
    @Override
    public void onAddSucceeded(String result) {
        AppUtils.log(LOG_TAG, "result: " + result, Log.DEBUG);

        // A null or empty reply is shown as an HTTP error and the screen stays open.
        if (result == null || result.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.errHttp), Toast.LENGTH_SHORT);
            return;
        }

        try {
            JSONObject rootJObject = new JSONObject(result);
            // A reply without a "header" object, or a header without "result", throws
            // JSONException and ends in the JSON error toast without a report.
            JSONObject header = rootJObject.getJSONObject("header");

            //--<<Error or success?>>----------------------------------------------------------------
            if (header.getString("result").equals("FAULT")) {
                //--<<Fault>>----------------------------------------------------------------------
                result = header.getString("message");
                // On "FAULT" the server's own message is shown, unless it is empty; the screen
                // stays open either way.
                if (!result.isEmpty()) {
                    AppUtils.showToast(this, result, Toast.LENGTH_SHORT);
                }
            } else if (header.getString("result").equals("OK")) {
                //--<<Success>>--------------------------------------------------------------------
                AppUtils.showToast(this, getString(R.string.thankYou), Toast.LENGTH_SHORT);
                finish();
            } else {
                // Any result other than "FAULT" or "OK" is turned into a plain Exception so the
                // second catch both reports it and shows the JSON error toast.
                throw new Exception();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            AppUtils.showToast(this, getString(R.string.errJSON), Toast.LENGTH_SHORT);
        } catch (Exception exception) {
            exception.printStackTrace();
            AppUtils.reportError(this, "1", exception);
            AppUtils.showToast(this, getString(R.string.errJSON), Toast.LENGTH_SHORT);
        }
    }

    //==============================================================================================

    /**
     * Returns true only if both spinners have a selection and each text field is long enough.
     */
    public final boolean validateInput() {
        String affirmation;

        AppUtils.log(LOG_TAG, "Language: " + languageSpinner.getSelectedItemPosition(), 1);
        AppUtils.log(LOG_TAG, "Category: " + categorySpinner.getSelectedItemPosition(), 1);

        // Errors are counted instead of returning early, so every invalid field gets its error
        // mark in a single pass.
        int errors = 0;
        if (languageSpinner.getSelectedItemPosition() == 0) {
            TextView spinnerText = (TextView) languageSpinner.getSelectedView();
            // An empty error string still puts the error icon on the spinner's selected row; the
            // cast relies on the row view being a TextView, which holds for
            // simple_spinner_dropdown_item.
            spinnerText.setError("");
            errors++;
        }

        if (categorySpinner.getSelectedItemPosition() == 0) {
            TextView spinnerText = (TextView) categorySpinner.getSelectedView();
            spinnerText.setError("");
            errors++;
        }

        // Both values are trimmed and written back to their fields, so what is later read in
        // onBtnSend matches what the user sees.
        affirmation = contentText.getText().toString().trim();
        AppUtils.log(LOG_TAG, "Affirmation: " + affirmation, 1);
        String author = authorText.getText().toString().trim();
        authorText.setText(author);
        AppUtils.log(LOG_TAG, "Author: " + author, 1);

        // Add a dot if missing to end of sentence
        if (!affirmation.isEmpty()) {
            Character dot = '.';
            Character lastChar = affirmation.charAt(affirmation.length() - 1);
            if (!lastChar.equals(dot) && !lastChar.equals('!') && !lastChar.equals('?')) {
                affirmation = affirmation + ".";
            }
        }
        contentText.setText(affirmation);
        authorText.setText(author);

        // Length is measured after the dot is added, so "ab" becomes "ab." with three characters
        // and passes.
        if (!isLongEnough(affirmation)) {
            contentText.setError(resources.getString(R.string.errShortText));
            errors++;
        }
        // The author is optional: an empty author passes, but a non-empty one shorter than three
        // characters, such as "Jo", fails.
        if (author.length() != 0 && !isLongEnough(author)) {
            authorText.setError(resources.getString(R.string.errShortText));
            errors++;
        }

        return errors == 0;
    }

    /**
     * Adds empty first row to array of strings.
     */
    public final ArrayAdapter<String> buildSpinnerAdapter(int arrayResID) {
        String[] notEmpty = getResources().getStringArray(arrayResID);
        // A LinkedList copy is needed because the list from Arrays.asList has a fixed size and
        // would reject the insert at index 0; for {"English", "French"} the result is
        // [placeholder, "English", "French"].
        List<String> emptyFirst = new LinkedList<>(Arrays.asList(notEmpty));
        emptyFirst.add(0, getString(R.string.notSelectedYet));
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, emptyFirst);
    }

    public final boolean isLongEnough(String input) {
        // Null or fewer than three characters is too short.
        return (input != null && input.length() >= 3);
    }

    public final void focusContentAndShowKeyboard() {
        // The flag is cleared first so that no later spinner event restarts the guided sequence.
        initialSetup = false;
        contentText.requestFocusFromTouch();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard is simply not shown.
        if (inputManager != null) {
            inputManager.showSoftInput(contentText, 0);
        }
    }

    public final void postCategorySpinnerClick() {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here because this runs from spinner callbacks.
        Handler handler = new Handler();
        handler.post(() -> clickCategorySpinner());
    }
}
