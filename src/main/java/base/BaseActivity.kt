package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/** The screens' base: shows the layout the screen gives and sets up its toolbar. */
abstract class BaseActivity : AppCompatActivity() {

    /** The screen's layout. */
    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }

    fun setupToolbar(toolbar: Toolbar, title: CharSequence?, showUp: Boolean) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(showUp)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
