/*
 * Shows a list of sealed Item values in a RecyclerView, choosing one layout per item kind.
 * getItemViewType returns a layout resource id, which onCreateViewHolder inflates directly, so
 * view type and layout are the same number. setItems and the textSize setter both replace state
 * and then redraw every row. Rating rows pass rating bar changes and close clicks to the item's
 * own callbacks.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.evrevia.olelo.R

class EntryAdapter : RecyclerView.Adapter<EntryAdapter.ItemViewHolder>() {
  sealed class Item {
    data class Caption(val text: String) : Item() {
      override fun toString() = text
    }

    data class Timestamp(val timestamp: String) : Item() {
      override fun toString() = timestamp
    }

    class Rating(
      val onRatingChange: (Int) -> Unit,
      val onClose: () -> Unit
    ) : Item()

    object Paused : Item()
  }

  private var items: List<Item> = emptyList()

  var textSize: Float = 15f
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Casts the root view, so this works only for layouts whose root is a TextView; binding uses
     * it only for captions and timestamps.
     */
    val textView: TextView
      get() = view as TextView
    /**
     * Null in layouts without this id, which is why binding calls these with safe calls.
     */
    val closeButton = view.findViewById<AppCompatImageButton>(R.id.btn_close)
    val ratingBar = view.findViewById<RatingBar>(R.id.rating_bar)
  }

  // The view type is the layout resource to inflate.
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    return ItemViewHolder(v)
  }

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val item = items[position]
    when (item) {
      is Item.Caption -> {
        holder.textView.text = item.text
        holder.textView.textSize = textSize
      }

      is Item.Timestamp -> {
        holder.textView.text = item.timestamp
        // Timestamps use three quarters of the caption size, e.g. textSize 20 gives 15.
        holder.textView.textSize = textSize * 0.75f
      }

      is Item.Rating -> {
        holder.closeButton?.setOnClickListener { item.onClose() }
        // The float rating is truncated, e.g. 3.5 becomes 3.
        holder.ratingBar?.setOnRatingBarChangeListener { _, rating, _ -> item.onRatingChange(rating.toInt()) }
      }

      is Item.Paused -> {}
    }
  }

  override fun getItemCount() = items.size

  /**
   * Captions and timestamps hash by their text, so equal texts share an id; Rating uses identity
   * hashing.
   */
  override fun getItemId(position: Int) = items[position].hashCode().toLong()

  override fun getItemViewType(position: Int) = when (items[position]) {
    is Item.Caption -> R.layout.item_caption
    is Item.Timestamp -> R.layout.item_timestamp
    is Item.Rating -> R.layout.item_rating
    Item.Paused -> R.layout.item_paused
  }

  fun getItems() = items

  fun setItems(value: List<Item>) {
    items = value
    notifyDataSetChanged()
  }
}
