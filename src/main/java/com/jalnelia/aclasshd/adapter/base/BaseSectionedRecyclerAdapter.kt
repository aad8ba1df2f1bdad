/*
 * Shows a flat list of mixed parent and child objects in one RecyclerView, each kind with its own
 * data-binding layout and holder. onCreateViewHolder inflates the child layout when the view type
 * equals TYPE_CHILD and the parent layout for any other value. onBindViewHolder then picks the
 * branch by holder class, casts the stored object and binding to the generic types, and calls
 * bindParent or bindChild. Only child rows get a click handler. It reports the item together with
 * the index array that positionMap holds for that row.
 */
package com.jalnelia.aclasshd.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.velnovio.framework.ktx.setOnSingleClickListener

/**
 * @Description : 树形列表 父-》子结构
 */
abstract class BaseSectionedRecyclerAdapter<Child, Parent, DBChild : ViewDataBinding, DBParent : ViewDataBinding> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds parents and children in display order. getItems returns this same list, so callers
     * edit it directly and must notify the adapter themselves.
     */
    private val items = ArrayList<Any>()
    private var onChildClickListener: ((Child, IntArray) -> Unit)? = null

    /**
     * Keyed by adapter position. A child click passes the array stored for its row, or an empty
     * array when the position has no entry.
     */
    protected val positionMap: HashMap<Int, IntArray>

    abstract val childLayoutId: Int
    abstract val parentLayoutId: Int

    abstract fun bindChild(binding: DBChild, item: Child, position: Int)
    abstract fun bindParent(binding: DBParent, item: Parent, position: Int)

    fun getItems(): ArrayList<Any> {
        return items
    }

    init {
        positionMap = HashMap()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * child 才有点击事件
     */
    open fun setOnChildClickListener(listener: ((Child, IntArray) -> Unit)?) {
        onChildClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ParentViewHolder<*> -> {
                // The casts to Parent and DBParent are unchecked type-parameter casts, so nothing
                // is tested here. A wrong element type only surfaces where bindParent uses it.
                bindParent(
                    holder.binding as DBParent,
                    items[position] as Parent,
                    holder.adapterPosition
                )
            }

            is ChildViewHolder<*> -> {
                holder.binding.root.setOnSingleClickListener {
                    // The position is read at click time. It is -1 while the row is being removed,
                    // and the upper bound covers a list that shrank after binding.
                    if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) {
                        return@setOnSingleClickListener
                    }
                    val item = items[holder.adapterPosition]
                    onChildClickListener?.invoke(
                        item as Child,
                        positionMap[holder.adapterPosition] ?: intArrayOf()
                    )
                }
                bindChild(
                    holder.binding as DBChild,
                    items[position] as Child,
                    holder.adapterPosition
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_CHILD (0) gets the parent layout.
        return if (viewType == TYPE_CHILD) {
            val binding = DataBindingUtil.inflate<DBChild>(
                LayoutInflater.from(parent.context),
                childLayoutId,
                parent,
                false
            )!!
            ChildViewHolder(binding)
        } else {
            val binding = DataBindingUtil.inflate<DBParent>(
                LayoutInflater.from(parent.context),
                parentLayoutId, parent, false
            )!!
            ParentViewHolder(binding)
        }
    }

    class ChildViewHolder<DBChild : ViewDataBinding>(val binding: DBChild) :
        RecyclerView.ViewHolder(binding.root)

    class ParentViewHolder<DBParent : ViewDataBinding>(val binding: DBParent) :
        RecyclerView.ViewHolder(binding.root)

    // Parent 与 Child 的 ViewType
    companion object {
        /**
         * Read-only public views of the private codes below: TYPE_CHILD is 0 and TYPE_PARENT is 1.
         */
        val TYPE_PARENT: Int
            get() = VIEW_TYPE_PARENT

        val TYPE_CHILD: Int
            get() = VIEW_TYPE_CHILD

        private const val VIEW_TYPE_PARENT = 1
        private const val VIEW_TYPE_CHILD = 0
    }
}
