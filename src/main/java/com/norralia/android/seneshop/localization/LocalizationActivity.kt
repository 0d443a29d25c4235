/*
 * Screen that shows the distributor's country and its languages. The adapter is created first, and
 * the presenter then fills both through the LocalizationView methods while it is being
 * constructed. When a language is chosen, onSelected changes the app's resource locale and
 * restarts MainActivity so its text is loaded again in that language.
 */
package com.norralia.android.seneshop.localization

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.main.MainActivity
import java.util.Locale

/**
 * LocalizationActivity is responsible for letting the user view and change
 * their current language which is broken down by countries and their available languages.
 */
@Suppress("DEPRECATION")
class LocalizationActivity : AppCompatActivity(), LocalizationView,
                             LanguageListAdapter.LanguageChangedCallback {
    private lateinit var adapter: LanguageListAdapter
    private lateinit var presenter: LocalizationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_localization)

        adapter = LanguageListAdapter(this)

        findViewById<RecyclerView>(R.id.activity_localization_languageList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_localization_languageList).adapter = adapter

        // Must come after the adapter is assigned, because the presenter calls setLanguageList
        // from its constructor and a lateinit adapter that is still unset would throw.
        presenter = LocalizationPresenter(this)

        findViewById<ImageView>(R.id.activity_localization_btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    // LocalizationView implementation ============================================================
    override fun setCountryName(country: String) {
        findViewById<TextView>(R.id.activity_localization_countryName).text = country
    }
    override fun setLanguageList(languageList: List<String>) {
        adapter.setLanguageList(languageList)
    }
    // LanguageChangedCallback implementation =====================================================
    override fun onSelected(languageCode: String) {
        // Builds a locale from the language code alone, e.g. "fr" gives French with no country
        // part.
        val locale = Locale(languageCode)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // This call is deprecated, which is why the class suppresses DEPRECATION warnings.
        resources.updateConfiguration(configuration, resources.displayMetrics)

        // A fresh MainActivity picks up the new locale's strings, and finish removes this screen
        // from the back stack.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
