package com.lanmevik.affirmations.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner that notifies a listener when its dropdown is closed, which is
 * detected by the window regaining focus after the spinner was clicked.
 */
class CustomSpinner : AppCompatSpinner {
  private var spinnerEventsListener: OnSpinnerEventsListener? = null
  /**
   * Set on click and cleared on close, so focus changes unrelated to the spinner are ignored.
   */
  private var opened = false

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  fun hasBeenOpened(): Boolean {
    return opened
  }

  override fun performClick(): Boolean {
    // register that the Spinner was opened so we have a status
    // indicator for the activity(which may lose focus for some other
    // reasons)
    opened = true
    return super.performClick()
  }

  fun notifyDropdownClosed() {
    // Cleared before notifying so a later focus regain cannot report the close twice.
    opened = false
    if (spinnerEventsListener != null) {
      spinnerEventsListener!!.onSpinnerClosed(this)
    }
  }

  override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
    // regaining focus after the spinner was opened means the dropdown closed
    if (hasBeenOpened() && hasWindowFocus) {
      notifyDropdownClosed()
    }
  }

  /**
   * Only one listener is held; a new call replaces the previous one.
   */
  fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener) {
    spinnerEventsListener = onSpinnerEventsListener
  }

  /**
   * Callback interface for Spinner events.
   */
  interface OnSpinnerEventsListener {
    /**
     * Called when the Spinner is closed
     */
    fun onSpinnerClosed(spinner: AppCompatSpinner?)
  }
}
