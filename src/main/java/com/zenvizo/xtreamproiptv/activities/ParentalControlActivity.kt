/*
 * Shows one section's categories as check boxes that lock or unlock each one in
 * ParentalControlDatabase, and saves the PIN. The type extra picks the title, the categories
 * loaded through StreamCatViewModel and the section key passed to every lock and unlock call. Each
 * emitted category list replaces the adapter. A row's tick comes from the model's isSelected,
 * which the click also updates, so a recycled row shows the latest state.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.database.ParentalControlDatabase
import com.zenvizo.xtreamproiptv.factory.LiveViewModelFactory
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.repository.LiveRepository
import com.zenvizo.xtreamproiptv.utils.ToastHelper
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel

/**
 * Parental control for one section ("type" extra: "live", "movie" or "series"): its categories,
 * ticked when locked (a tick locks, an untick unlocks), and the PIN that locked rows ask for.
 */
class ParentalControlActivity : AppCompatActivity() {

    private lateinit var type: String
    private lateinit var parental: ParentalControlDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parental_control)
        // A missing extra falls back to "live", and the title's when-branch also treats every
        // unknown type as live TV.
        type = intent.getStringExtra("type") ?: "live"
        parental = ParentalControlDatabase(this)
        val section = getString(when (type) {
            "movie" -> R.string.scr_movies
            "series" -> R.string.scr_series
            else -> R.string.scr_live_tv
        })
        findViewById<TextView>(R.id.tv_parental_title).text = getString(R.string.scr_parental_title, section)

        val list = findViewById<RecyclerView>(R.id.rv_parental_categories)
        list.layoutManager = LinearLayoutManager(this)
        val viewModel = ViewModelProvider(this, LiveViewModelFactory(LiveRepository())).get(StreamCatViewModel::class.java)
        // Each emission builds a new Rows adapter over the list, replacing any earlier one.
        viewModel.getCategories().observe(this) { list.adapter = Rows(it) }
        viewModel.loadParentalControlCategory(type, null, true)

        val pin = findViewById<EditText>(R.id.et_parental_pin)
        findViewById<TextView>(R.id.btn_parental_save).setOnClickListener {
            // A PIN of only whitespace is rejected. Otherwise the text is stored as typed,
            // untrimmed, and the field is cleared after saving.
            if (pin.text.isBlank()) ToastHelper.show(getString(R.string.scr_pin_blank))
            else {
                parental.setPin(pin.text.toString())
                pin.text = null
                ToastHelper.show(getString(R.string.scr_pin_saved))
            }
        }
    }

    private inner class Rows(private val list: List<CategoryModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.row_parental_category, parent, false)) {}

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = list[position]
            // The row layout's root must be a CheckBox, or this cast throws.
            val box = holder.itemView as CheckBox
            box.text = category.categoryName
            box.isChecked = category.isSelected
            // A click listener, not a checked-change listener, so setting isChecked while binding
            // a recycled row never locks or unlocks anything.
            box.setOnClickListener {
                // Updating isSelected keeps the model in step, so a row rebound after scrolling
                // shows the tick the user left.
                category.isSelected = box.isChecked
                if (box.isChecked) parental.lockCategory(category.categoryId, type)
                else parental.unlockCategory(category.categoryId, type)
            }
        }
    }
}
