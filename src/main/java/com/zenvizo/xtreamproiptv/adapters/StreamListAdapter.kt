package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.interfaces.StreamActionListener
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/**
 * The channels of one category (channel list dialog); the playing channel is highlighted. A tap
 * reports the channel with a flag saying whether it is the one already playing; a long press
 * asks for its details.
 */
class StreamListAdapter(
    private val context: Context,
    private val list: ArrayList<StreamDataModel>,
    private val current: StreamDataModel?,
    private val category: CategoryModel?,
    private val showNumber: Boolean,
    private val listener: StreamActionListener
) : RecyclerView.Adapter<CategoryListAdapter.Holder>() {

    /**
     * Reuses the category row layout and its holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryListAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.row_category, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: CategoryListAdapter.Holder, position: Int) {
        val stream = list[position]
        // Matched by stream id. With no current channel, nothing is highlighted.
        val playing = current != null && stream.streamId == current.streamId
        holder.name.text = stream.name ?: ""
        // The number shows only when asked for and greater than zero.
        holder.count.text = if (showNumber && stream.num > 0) stream.num.toString() else ""
        // Channel rows never show the lock; it is set on every bind because holders are reused.
        holder.lock.visibility = View.GONE
        holder.itemView.setBackgroundColor(if (playing) CategoryListAdapter.SELECTED_COLOR else 0)
        holder.itemView.setOnClickListener { listener.onStreamClick(stream, category, list, playing) }
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener { listener.onStreamDetails(stream); true }
    }
}
