/*
 * Inflates the login layout and connects its fields to React Native in both directions. Each
 * keystroke, Connect press and remember-me toggle goes to JS as a "topChange" event on this view's
 * id, with "message" naming the event and "value" carrying the text or flag. JS sends labels,
 * hints and validation errors back through the setters. Stored errors appear on the field wrappers
 * only when a field loses focus or Connect is pressed. Connect emits onConnect only after JS has
 * set both errors to empty strings. The context must be a ReactContext, or emitting an event
 * throws a cast exception.
 */
package com.torrenex.mobileservicetool.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torrenex.mobileservicetool.R
import com.torrenex.mobileservicetool.ViewIds

class LoginScreenView2(context: Context) : RelativeLayout(context) {
  /**
   * Stays null until setErrorUsername is called, and null blocks Connect because the check
   * compares against "".
   */
  var errorUsernameText: String? = null
  var errorPasswordText: String? = null
  /**
   * While true, any check of remember me is undone and reported as onRemCredsOverride with false.
   */
  var overrideRememberMe: Boolean = false

  init {
    val inflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.controller_login_screen, this, true)
    findViewById<Button>(R.id.btnConnect).setOnClickListener {
      // Both errors must be exactly "". For example, if the username error is "" and the password
      // error is "Required", no event is sent and the wrappers show "" and "Required".
      if (errorUsernameText == "" && errorPasswordText == "") {
        emitStringEvent("onConnect", "pressed")
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
      } else {
        findViewById<TextInputLayout>(ViewIds.usernameWrapper).error = errorUsernameText
        findViewById<TextInputLayout>(ViewIds.passwordWrapper).error = errorPasswordText
      }
    }
    findViewById<TextInputEditText>(ViewIds.username).addTextChangedListener(
        object : TextWatcher {
          override fun afterTextChanged(s: Editable?) {}
          override fun beforeTextChanged(
              s: CharSequence?,
              start: Int,
              count: Int,
              after: Int
          ) {}
          override fun onTextChanged(
              s: CharSequence?,
              start: Int,
              before: Int,
              count: Int
          ) {
            // Also fires when setTxtRememberedEmail fills the field with setText.
            emitStringEvent("onUsernameChanged", s.toString())
          }
        })

    findViewById<TextInputEditText>(ViewIds.username).setOnFocusChangeListener { _, hasFocus
      ->
      if (!hasFocus) {
        // A stored error set while the field has focus shows up only when focus leaves, and an
        // error already on display is not written again.
        if (findViewById<TextInputLayout>(ViewIds.usernameWrapper).error != errorUsernameText) {
          findViewById<TextInputLayout>(ViewIds.usernameWrapper).error = errorUsernameText
        }
      }
      if (!hasFocus) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
      }
    }

    findViewById<TextInputEditText>(ViewIds.password).setTag("txtDevicePass")

    findViewById<TextInputEditText>(ViewIds.password).addTextChangedListener(
        object : TextWatcher {
          override fun afterTextChanged(s: Editable?) {}
          override fun beforeTextChanged(
              s: CharSequence?,
              start: Int,
              count: Int,
              after: Int
          ) {}
          override fun onTextChanged(
              s: CharSequence?,
              start: Int,
              before: Int,
              count: Int
          ) {
            // Sends the full password text to JS on every change.
            emitStringEvent("onPasswordChanged", s.toString())
          }
        })
    findViewById<TextInputEditText>(ViewIds.password).setOnFocusChangeListener { _, hasFocus
      ->
      if (!hasFocus) {
        if (findViewById<TextInputLayout>(ViewIds.passwordWrapper).error != errorPasswordText) {
          findViewById<TextInputLayout>(ViewIds.passwordWrapper).error = errorPasswordText
        }
      }
      if (!hasFocus) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
      }
    }

    // Turning off long press and selection, and giving the field a callback that refuses action
    // modes, removes the copy and cut menu from the password field.
    with(findViewById<TextInputEditText>(ViewIds.password)) {
      isLongClickable = false
      setTextIsSelectable(false)
      customSelectionActionModeCallback = SelectionActionCallback()
    }

    findViewById<CheckBox>(ViewIds.rememberMe).setOnCheckedChangeListener { _, isChecked ->
      Log.d(
          "LoginScreenViewInflater",
          "You have ${if (isChecked) "checked" else "unchecked"} this Check it Checkbox.")
      var message = isChecked
      val event = if (overrideRememberMe) {
        message = false
        // If the box was checked, setChecked(false) runs this listener again with isChecked false,
        // and that nested call emits its own onRemCredsOverride before the outer emit.
        findViewById<CheckBox>(ViewIds.rememberMe).apply { setChecked(false) }
        "onRemCredsOverride"

      } else {
        "onRememberMeValueChanged"
      }
      emitBooleanEvent(event, message)
    }
  }

  fun emitStringEvent(eventName: String, value: String) {
    val event: WritableMap = Arguments.createMap()
    event.putString("message", eventName)
    event.putString("value", value)
    // Throws ClassCastException if the view was created with a plain Context.
    val reactContext = context as ReactContext
    // Uses id as the React view tag, so JS receives the event on this view's onChange.
    reactContext
        .getJSModule(RCTEventEmitter::class.java)
        .receiveEvent(
            id,
            "topChange",
            event,
        )
  }
  fun emitBooleanEvent(eventName: String, value: Boolean) {
    val event: WritableMap = Arguments.createMap()
    event.putString("message", eventName)
    event.putBoolean("value", value)
    val reactContext = context as ReactContext
    reactContext
        .getJSModule(RCTEventEmitter::class.java)
        .receiveEvent(
            id,
            "topChange",
            event,
        )
  }

  fun setNameLabel(name: String) {
    findViewById<TextView>(ViewIds.nameLabel).text = name
  }
  fun setNameValue(value: String) {
    findViewById<TextView>(ViewIds.name).text = value
  }
  fun setLocationLabel(loc: String) {
    findViewById<TextView>(ViewIds.locationLabel).text = loc
  }
  fun setLocationValue(loc: String) {
    findViewById<TextView>(ViewIds.location).text = loc
  }

  /**
   * Stores the error. An empty string also clears the visible error at once, while a non-empty
   * message waits for focus loss or a Connect press.
   */
  fun setErrorUsername(str: String) {
    errorUsernameText = str
    if (str == "") {
      findViewById<TextInputLayout>(ViewIds.usernameWrapper).error = ""
    }
  }

  fun setErrorPassword(str: String) {
    errorPasswordText = str
    if (str == "") {
      findViewById<TextInputLayout>(ViewIds.passwordWrapper).error = ""
    }
  }

  fun setErrorMessage(message: String) {
    findViewById<TextView>(ViewIds.errorDisplay).text = message
  }

  fun setTxtUsernameHint(str: String) {
    findViewById<TextInputLayout>(ViewIds.usernameWrapper).hint = str
  }
  fun setTxtPasswordHint(str: String) {
    findViewById<TextInputLayout>(ViewIds.passwordWrapper).hint = str
  }
  /**
   * INVISIBLE hides the box but keeps its space in the layout.
   */
  fun setChbxDisableRememberMe(value: Boolean) {
    if (value) {
      findViewById<CheckBox>(ViewIds.rememberMe).isEnabled = false
      findViewById<CheckBox>(ViewIds.rememberMe).visibility = View.INVISIBLE
    } else {
      findViewById<CheckBox>(ViewIds.rememberMe).isEnabled = true
      findViewById<CheckBox>(ViewIds.rememberMe).visibility = View.VISIBLE
    }
  }
  /**
   * Takes effect on the next check change and does not clear a box that is already checked.
   */
  fun setChbxPreventDefaultRememberMe(value: Boolean) {
    overrideRememberMe = value
  }
  fun setTxtRemCreds(str: String) {
    findViewById<CheckBox>(ViewIds.rememberMe).text = str
  }
  /**
   * An empty string changes nothing. Otherwise the username is set, which emits onUsernameChanged,
   * and the box is checked, which runs the remember-me listener and any override.
   */
  fun setTxtRememberedEmail(str: String) {
    if (str != "") {
      findViewById<TextInputEditText>(ViewIds.username).setText(str)
      findViewById<CheckBox>(ViewIds.rememberMe).apply { isChecked = true }
    }
  }
  fun setTxtConnect(str: String) {
    findViewById<Button>(ViewIds.btnConnect).text = str
  }

  /**
   * onCreateActionMode returns false, so the selection action mode is cancelled and no text
   * actions appear.
   */
  class SelectionActionCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode) {}

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false
  }
}
