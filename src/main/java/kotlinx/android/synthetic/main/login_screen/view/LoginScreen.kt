package kotlinx.android.synthetic.main.login_screen.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torrenex.mobileservicetool.R

/*
 * The views of layout login_screen that LoginView uses, looked up in the view that holds them (what Gradle's Kotlin
 * Android Extensions generated).
 */

val View.btnSkip: Button get() = findViewById<Button>(R.id.btnSkip)

val View.btnSignIn: Button get() = findViewById<Button>(R.id.btnSignIn)

val View.email: TextInputEditText get() = findViewById<TextInputEditText>(R.id.email)

val View.emailWrapper: TextInputLayout get() = findViewById<TextInputLayout>(R.id.emailWrapper)

val View.password: TextInputEditText get() = findViewById<TextInputEditText>(R.id.password)

val View.passwordWrapper: TextInputLayout get() = findViewById<TextInputLayout>(R.id.passwordWrapper)

val View.errorDisplay: TextView get() = findViewById<TextView>(R.id.errorDisplay)
