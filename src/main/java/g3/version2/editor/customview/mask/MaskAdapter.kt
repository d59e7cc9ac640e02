/*
 * Shows the mask choices in a RecyclerView as fixed-size cards, with the entry at index 0 drawn as
 * a separate "none" card. The adapter keeps one shared selection index. setSelectPosition changes
 * it and rebinds the old and new rows, and each bind restyles its row from that index. A tap only
 * passes the bound position to onItemClick. The highlight moves only when the caller then calls
 * setSelectPosition.
 */
package g3.version2.editor.customview.mask

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videoeditor.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_edit_mask.view.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

class MaskAdapter(
        private val widthItem: Int,
        private val heightItem: Int,
        private val listMask: List<DataMask>,
        val onItemClick: (position: Int) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the none entry is highlighted before any selection is made. It is not
     * checked against the list size.
     */
    private var positionSelect = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_mask, parent, false)
        return TabFilterHolder(view)
    }

    override fun getItemCount(): Int {
        return listMask.size
    }

    /**
     * onCreateViewHolder only ever creates TabFilterHolder, so the when branch always matches
     * here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = listMask[position]
        when (holder) {
            is TabFilterHolder -> {
                holder.container(data, position)
            }
        }
    }

    /**
     * Equal positions return early to skip needless rebinds. Otherwise both rows are rebound so
     * one loses and the other gains the highlight. For example, moving from 0 to 3 rebinds row 0
     * (the none card goes unselected) and row 3 (the mask gets highlighted).
     */
    fun setSelectPosition(position: Int) {
        if (position == positionSelect) return
        val oldPositionSelect = positionSelect
        positionSelect = position
        notifyItemChanged(oldPositionSelect)
        notifyItemChanged(positionSelect)
    }

    inner class TabFilterHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView

        /**
         * Both branches below set every styled property because a recycled view still carries the
         * previous row's look.
         */
        fun container(item: DataMask, position: Int) {
            resizeItem()
            containerView.txtNameFilter.text = itemView.context.resources.getString(item.title)
            // The first item is the "none" entry and uses its own layout
            if (position == 0) {
                containerView.btnViewNone.visibility = View.VISIBLE
                containerView.viewItemData.visibility = View.GONE
            } else {
                containerView.viewItemData.visibility = View.VISIBLE
                containerView.btnViewNone.visibility = View.GONE
            }
            // The image is loaded for position 0 as well, even though that row hides viewItemData.
            Glide.with(itemView.context).load(item.idImg).into(containerView.imgItemMask)
            // While the none entry is selected, its card shows the selected look and every mask
            // row gets the unselected styling.
            if (positionSelect == 0) {
                containerView.viewImgItemSelectNone.visibility = View.VISIBLE
                containerView.imgNoneItem.setImageDrawable(ExtraUtils.getDrawable(itemView.context,
                        R.drawable.ic_none_origin_selected))
                containerView.viewImgItemSelect.visibility = View.GONE
                containerView.rvBackGroundNone.setBackgroundResource(R.drawable.bg_item_overlay_origin)
                containerView.txtTitleFilterNone.setBackgroundResource(R.drawable.border_text_item_selected)
                containerView.txtTitleFilterNone.setTextColor(Color.parseColor("#7777F6"))
                containerView.rvBackGround.setBackgroundColor(Color.parseColor("#3E3E6B"))
                containerView.txtNameFilter.setBackgroundResource(R.drawable.bg_name_item_filter)
                containerView.txtNameFilter.setTextColor(Color.parseColor("#FFFFFF"))
                containerView.imgItemMask.setColorFilter(Color.parseColor("#A1A1D5"))
            } else {
                containerView.viewImgItemSelectNone.visibility = View.GONE
                containerView.rvBackGroundNone.setBackgroundColor(Color.parseColor("#3E3E6B"))
                containerView.txtTitleFilterNone.setBackgroundResource(R.drawable.bg_name_item_filter)
                containerView.txtTitleFilterNone.setTextColor(Color.parseColor("#FFFFFF"))
                containerView.imgNoneItem.setImageDrawable(ExtraUtils.getDrawable(itemView.context, R.drawable.ic_none))
                // The selected mask gets the accent text, selected border, a white tint and its
                // indicator. Other masks get a muted tint.
                if (positionSelect == position) {
                    containerView.rvBackGround.setBackgroundResource(R.drawable.bg_item_overlay_origin)
                    containerView.txtNameFilter.setBackgroundResource(R.drawable.border_text_item_selected)
                    containerView.txtNameFilter.setTextColor(Color.parseColor("#7777F6"))
                    containerView.imgItemMask.setColorFilter(Color.parseColor("#FFFFFF"))
                    containerView.viewImgItemSelect.visibility = View.VISIBLE
                } else {
                    containerView.rvBackGround.setBackgroundColor(Color.parseColor("#3E3E6B"))
                    containerView.txtNameFilter.setBackgroundResource(R.drawable.bg_name_item_filter)
                    containerView.txtNameFilter.setTextColor(Color.parseColor("#FFFFFF"))
                    containerView.imgItemMask.setColorFilter(Color.parseColor("#A1A1D5"))
                    containerView.viewImgItemSelect.visibility = View.GONE
                }
            }
            // The listener is set again on each bind so that the captured index is the row's
            // position at bind time.
            listener(position)
        }

        private fun listener(position: Int) {
            // The callback only reports the index. Styling changes only after the caller feeds it
            // back through setSelectPosition.
            UtilLibAnimKotlin.setOnCustomTouchViewScale(itemView, object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onItemClick.invoke(position)
                }
            })
        }

        /**
         * Writes the adapter's fixed width and height into the rootView card's existing layout
         * params on every bind. This overrides whatever size the inflated layout declared.
         */
        private fun resizeItem() {
            containerView.findViewById<CardView>(R.id.rootView).layoutParams.width = widthItem
            containerView.findViewById<CardView>(R.id.rootView).layoutParams.height = heightItem
        }
    }
}
