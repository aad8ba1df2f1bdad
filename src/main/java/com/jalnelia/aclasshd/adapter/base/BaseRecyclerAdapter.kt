/*
 * Turns a list supplied by a subclass into RecyclerView rows that all inflate one data-binding
 * layout. onCreateViewHolder inflates the binding and wraps it in BindingViewHolder.
 * onBindViewHolder attaches a single-click handler to the row root and then hands the binding,
 * item and position to bindItem. Clicks reach the optional listener as the item and its current
 * index.
 */
package com.jalnelia.aclasshd.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.velnovio.framework.ktx.setOnSingleClickListener

abstract class BaseRecyclerAdapter<T, DB : ViewDataBinding> :
    RecyclerView.Adapter<BaseRecyclerAdapter.BindingViewHolder<DB>>() {

    abstract fun getItems(): List<T>

    abstract fun getLayoutId(): Int

    /**
     * Null means clicks do nothing. The handler reads this field at click time, so a listener set
     * after rows are bound still takes effect.
     */
    private var itemClickListener: ((T, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: ((T, Int) -> Unit)?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return getItems().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<DB> {
        // The !! turns a null binding into a NullPointerException when the view holder is created.
        val binding = DataBindingUtil.inflate<DB>(
            LayoutInflater.from(parent.context),
            getLayoutId(),
            parent,
            false
        )!!
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder<DB>, position: Int) {
        holder.binding.root.setOnSingleClickListener {
            // The row's current position; -1 while the row is being removed.
            val current = holder.adapterPosition
            // The upper bound covers a list that shrank after this row was bound, so
            // getItems()[current] stays in range.
            if (current < 0 || current >= getItems().size) {
                return@setOnSingleClickListener
            }
            itemClickListener?.invoke(getItems()[current], current)
        }
        // Binding uses the position passed in, while the click handler uses the position at click
        // time, so a moved row reports its new index.
        bindItem(holder.binding, getItems()[position], position)
    }

    abstract fun bindItem(binding: DB, item: T, position: Int)

    class BindingViewHolder<DB : ViewDataBinding>(val binding: DB) :
        RecyclerView.ViewHolder(binding.root)
}
