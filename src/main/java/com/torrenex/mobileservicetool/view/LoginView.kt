/*
 * Shows a native login form inflated from a layout and hosted by React Native, and passes the
 * user's actions to JavaScript as events. Skip, sign-in, and every change to the email or password
 * text are each sent through sendEvent. JavaScript sends data back through the setters, which set
 * labels, hints, visibility and the error texts. The error fields set by setErrorEmail and
 * setErrorPassword are shared state: the sign-in click and the focus-loss listeners read them to
 * decide what to send and what to show.
 */
package com.torrenex.mobileservicetool.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.torrenex.mobileservicetool.R
import kotlinx.android.synthetic.main.login_screen.view.*

class LoginView(context: Context) : RelativeLayout(context) {

    // Stays null until setErrorEmail is called, and null counts as an error in the sign-in check,
    // not as "no error".
    var errorEmailText: String? = null

    var errorPasswordText: String? = null

    var overrideRememberMe: Boolean = false

    init {
        // Passing attachToRoot true makes the layout's views children of this view, which is where
        // the synthetic accessors such as btnSkip look them up.
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.login_screen, this, true)

        this.btnSkip.setOnClickListener {
            sendEvent("onSkip", "pressed")
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(this.windowToken, 0)
        }
        this.btnSkip.tag = "btnSkipLogin"

        findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            // Both texts must equal "" exactly. For example, with errorEmailText "" and
            // errorPasswordText still null, the else branch runs and sets the wrapper errors to ""
            // and null instead of sending onSignIn.
            if (this.errorEmailText == "" && this.errorPasswordText == "") {
                sendEvent("onSignIn", "pressed")
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.windowToken, 0)
            } else {
                this.emailWrapper.error = this.errorEmailText
                this.passwordWrapper.error = this.errorPasswordText
            }
        }

        this.email.tag = "txtEmail"
        this.email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { /* do nothing */ }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* do nothing */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change sends the whole current text, not just the edit, so JavaScript
                // always gets the full field value.
                sendEvent("onEmailChanged", s.toString())
            }
        })
        this.email.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // The stored error appears only when the field loses focus, and is reassigned only
                // if it differs from the one already shown.
                if (this.emailWrapper.error != this.errorEmailText) {
                    this.emailWrapper.error = this.errorEmailText
                }
            }
        }

        this.password.tag = "txtPass"
        this.password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { /* do nothing */ }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* do nothing */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                sendEvent("onPasswordChanged", s.toString())
            }
        })
        this.password.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (this.passwordWrapper.error != this.errorPasswordText) {
                    this.passwordWrapper.error = this.errorPasswordText
                }
            }
        }
        // Together with the next two lines, this stops long-press, text selection and the copy or
        // paste menu on the password field.
        this.password.isLongClickable = false
        this.password.setTextIsSelectable(false)
        this.password.customSelectionActionModeCallback = NoOpActionModeCallback()
    }

    // region Event Methods
    fun sendEvent(eventName: String, value: String) {
        // Every event is sent under the single name "topChange" for this view's id; the "message"
        // key carries the event name that tells the events apart.
        val event: WritableMap = Arguments.createMap()
        event.putString("message", eventName)
        event.putString("value", value)
        (context as ReactContext)
                .getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(id, "topChange", event)
    }
    // endregion Event Methods

    // region Native Setters
    fun setChbxPreventDefaultRememberMe(value: Boolean) {
        this.overrideRememberMe = value
    }

    fun setErrorEmail(value: String) {
        this.errorEmailText = value
        // An empty value clears the shown error at once. A non-empty one is shown only on focus
        // loss or a sign-in press.
        if (value == "") this.emailWrapper.error = ""
    }

    fun setErrorMessage(value: String) {
        this.errorDisplay.text = value
    }

    fun setErrorPassword(value: String) {
        this.errorPasswordText = value
        if (value == "") this.passwordWrapper.error = ""
    }

    fun setHideFormFields(value: Boolean) {
        if (value) {
            this.passwordWrapper.visibility = View.INVISIBLE
            this.emailWrapper.visibility = View.INVISIBLE
        } else {
            this.passwordWrapper.visibility = View.VISIBLE
            this.emailWrapper.visibility = View.VISIBLE
        }
        // The sign-in button's tag is set here, on every call, and not in init.
        this.btnSignIn.setTag("btnSignIn")
    }

    fun setTxtEmailHint(value: String) {
        this.emailWrapper.hint = value
    }

    fun setTxtLogin(value: String) {
        this.btnSignIn.text = value
    }

    fun setTxtPasswordHint(value: String) {
        this.passwordWrapper.hint = value
    }

    fun setTxtRememberedEmail(value: String) {
        // An empty value is ignored, so the field's current text is kept.
        if (value != "") {
            this.email.setText(value)
        }
    }

    fun setTxtSkip(value: String) {
        this.btnSkip.text = value
    }
    // endregion Native Setters

    class NoOpActionModeCallback : ActionMode.Callback {
        /**
         * Returning false here stops the action mode from starting, so no selection menu appears.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false
        override fun onDestroyActionMode(mode: ActionMode) { /* force empty */ }
    }
}
