/*
 * Robolectric tests that mount the two login view managers from LoginScreenPackage inside a
 * MainActivity, feed them props through updateProperties as React would, and check the resulting
 * text, hints, visibility, errors and the events sent to JavaScript. mount() creates the view
 * under React tag 7 and makes it the activity's content, so focus and clicks behave as on screen.
 * events() requires every recorded JavaScript call to be a topChange receiveEvent for tag 7, and
 * reduces each one to its message and value. The email login view is reached through synthetic
 * view properties, the controller login view through ViewIds.
 */
package com.torrenex.mobileservicetool.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torrenex.mobileservicetool.MainActivity
import com.torrenex.mobileservicetool.ViewIds
import com.torrenex.mobileservicetool.reactContext
import kotlinx.android.synthetic.main.login_screen.view.btnSignIn
import kotlinx.android.synthetic.main.login_screen.view.btnSkip
import kotlinx.android.synthetic.main.login_screen.view.email
import kotlinx.android.synthetic.main.login_screen.view.emailWrapper
import kotlinx.android.synthetic.main.login_screen.view.errorDisplay
import kotlinx.android.synthetic.main.login_screen.view.password
import kotlinx.android.synthetic.main.login_screen.view.passwordWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginViewsTest {
  private val reactContext = reactContext()
  /**
   * setup() takes the activity through to resumed, so mounted views are attached and can take
   * focus.
   */
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /** Mounts the view as React does, with React tag 7, and returns its manager for the props. */
  @Suppress("UNCHECKED_CAST")
  private fun <T : View> mount(name: String): Pair<ViewManager<T, *>, T> {
    // Exactly one manager must carry the name, or single() throws.
    val manager = LoginScreenPackage().createViewManagers(reactContext).single { it.name == name } as ViewManager<T, *>
    val view = manager.createView(7, ThemedReactContext(reactContext, activity))
    activity.setContentView(view)
    return manager to view
  }

  /** The events sent to JavaScript, as (message, value). */
  private fun events() = reactContext.jsCalls.map { (method, tag, name, event) ->
    assertEquals(listOf("receiveEvent", 7, "topChange"), listOf(method, tag, name))
    (event as Map<*, *>).let { it["message"] to it["value"] }
  }

  @Test
  fun loginScreenPropsReachItsViews() {
    val (manager, view) = mount<LoginView>("RCTLoginScreenView")

    // Null props fall back to defaults: the null password hint becomes "Password" and the null
    // error message "No Error"; hideFormFields makes the email field INVISIBLE rather than GONE.
    manager.updateProperties(view, mapOf("txtLogin" to "Go", "txtEmailHint" to "E-mail", "txtPasswordHint" to null,
      "txtSkip" to "Later", "errorMessage" to null, "hideFormFields" to true))

    assertEquals(listOf("Go", "Later", "No Error"), listOf(view.btnSignIn, view.btnSkip, view.errorDisplay).map { it.text.toString() })
    assertEquals(listOf("E-mail", "Password"), listOf(view.emailWrapper, view.passwordWrapper).map { it.hint })
    assertEquals(View.INVISIBLE, view.emailWrapper.visibility)
  }

  @Test
  fun signInIsSentOnlyWhenBothErrorsAreEmpty() {
    val (manager, view) = mount<LoginView>("RCTLoginScreenView")
    // Typing sends onEmailChanged and, on the next line, onPasswordChanged with the text.
    view.email.setText("me@example.com")
    view.password.setText("secret")
    // No error prop has been set yet, and this click sends no onSignIn: the only onSignIn in the
    // final list comes after onSkip.
    view.btnSignIn.performClick()

    manager.updateProperties(view, mapOf("errorEmail" to "Bad email", "errorPassword" to ""))
    // A stored error is not displayed until the next sign-in click or focus loss.
    assertNull(view.emailWrapper.error)
    view.btnSignIn.performClick()
    assertEquals("Bad email", view.emailWrapper.error)

    manager.updateProperties(view, mapOf("errorEmail" to ""))
    // Skip is sent as "pressed" without any error check.
    view.btnSkip.performClick()
    view.btnSignIn.performClick()
    assertEquals(listOf("onEmailChanged" to "me@example.com", "onPasswordChanged" to "secret", "onSkip" to "pressed",
      "onSignIn" to "pressed"), events())
  }

  @Test
  fun aStoredErrorShowsWhenTheFieldLosesFocus() {
    val (manager, view) = mount<LoginView>("RCTLoginScreenView")
    manager.updateProperties(view, mapOf("errorPassword" to "Too short"))

    view.password.requestFocus()
    assertNull(view.passwordWrapper.error)
    // Moving focus away from the password is what shows its stored error.
    view.email.requestFocus()

    assertEquals("Too short", view.passwordWrapper.error)
  }

  @Test
  fun rememberedEmailFillsTheFieldAndThePasswordOffersNoCopyMenu() {
    val (manager, view) = mount<LoginView>("RCTLoginScreenView")

    manager.updateProperties(view, mapOf("txtRememberedEmail" to "me@example.com"))

    assertEquals("me@example.com", view.email.text.toString())
    // Together with the next check: no long-click, and the password's own selection callback lets
    // no action mode start, so no copy menu opens.
    assertFalse(view.password.isLongClickable)
    assertNull(view.password.startActionMode(view.password.customSelectionActionModeCallback))
  }

  @Test
  fun controllerLoginScreenPropsReachItsViews() {
    val (manager, view) = mount<LoginScreenView2>("RCTControllerLoginScreenView")

    // Null props again take defaults: "Connect", "Location" and "Password"; chbxDisableRememberMe
    // both hides and disables the checkbox.
    manager.updateProperties(view, mapOf("txtConnect" to null, "nameLabel" to "Controller", "nameValue" to "Pump 3",
      "locationLabel" to null, "locationValue" to "Basement", "errorMessage" to "Wrong password", "txtRememberMe" to "Keep me",
      "txtUsernameHint" to "User", "txtPasswordHint" to null, "chbxDisableRememberMe" to true))

    assertEquals(listOf("Connect", "Controller", "Pump 3", "Location", "Basement", "Wrong password", "Keep me"),
      listOf(ViewIds.btnConnect, ViewIds.nameLabel, ViewIds.name, ViewIds.locationLabel, ViewIds.location, ViewIds.errorDisplay,
        ViewIds.rememberMe).map { view.findViewById<TextView>(it).text.toString() })
    assertEquals(listOf("User", "Password"),
      listOf(ViewIds.usernameWrapper, ViewIds.passwordWrapper).map { view.findViewById<TextInputLayout>(it).hint })
    val rememberMe = view.findViewById<CheckBox>(ViewIds.rememberMe)
    assertEquals(View.INVISIBLE, rememberMe.visibility)
    assertFalse(rememberMe.isEnabled)
  }

  @Test
  fun connectIsSentOnlyWhenBothErrorsAreEmpty() {
    val (manager, view) = mount<LoginScreenView2>("RCTControllerLoginScreenView")
    view.findViewById<TextInputEditText>(ViewIds.username).setText("admin")
    view.findViewById<TextInputEditText>(ViewIds.password).setText("secret")

    manager.updateProperties(view, mapOf("errorUsername" to "", "errorPassword" to "Too short"))
    view.findViewById<View>(ViewIds.btnConnect).performClick()
    // Empty username error plus "Too short" blocks onConnect and shows the password error on the
    // field.
    assertEquals("Too short", view.findViewById<TextInputLayout>(ViewIds.passwordWrapper).error)

    manager.updateProperties(view, mapOf("errorPassword" to ""))
    view.findViewById<View>(ViewIds.btnConnect).performClick()
    // Once both errors are empty, the single onConnect follows the two change events.
    assertEquals(listOf("onUsernameChanged" to "admin", "onPasswordChanged" to "secret", "onConnect" to "pressed"), events())
  }

  @Test
  fun rememberedEmailTicksRememberMeAndAnOverrideKeepsItOff() {
    val (manager, view) = mount<LoginScreenView2>("RCTControllerLoginScreenView")
    val rememberMe = view.findViewById<CheckBox>(ViewIds.rememberMe)

    manager.updateProperties(view, mapOf("txtRememberedEmail" to "me@example.com"))
    assertEquals("me@example.com", view.findViewById<TextView>(ViewIds.username).text.toString())
    // A remembered email both fills the username and ticks remember-me.
    assertTrue(rememberMe.isChecked)

    manager.updateProperties(view, mapOf("chbxPreventDefaultRememberMe" to true))
    rememberMe.performClick()
    rememberMe.performClick()

    // With the override on, two clicks still leave the box unchecked.
    assertFalse(rememberMe.isChecked)
    assertEquals(listOf("onUsernameChanged" to "me@example.com", "onRememberMeValueChanged" to true), events().take(2))
    // Compared as a set, because every event after the first two must be onRemCredsOverride false,
    // however many there are.
    assertEquals(setOf("onRemCredsOverride" to false), events().drop(2).toSet())
  }
}
