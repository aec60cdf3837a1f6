/*
 * Serves two page calls about startup. removeLaunchImage asks the host Activity, through
 * HybridLaunchHandler, to drop its launch mask. showGuidePage builds a full-screen ViewPager2
 * overlay from a list of image URLs and adds a transparent blank page at the end of the list. The
 * overlay removes itself once the user settles on that blank page. Parsing runs on the calling
 * thread, and all view work is posted through mainHandler.
 */
package info.myun.webapp.app.module.launch

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import info.myun.webapp.HybridContainer
import info.myun.webapp.HybridObject
import info.myun.webapp.app.R
import info.myun.webapp.helper.toJsonObject

import org.json.JSONArray

/**
 * 启动模块
 */
class LaunchModule(container: HybridContainer) : HybridObject(container),
    LaunchObjectInterface {

    /**
     * 移除启动蒙层（启动图）
     */
    override fun removeLaunchImage() {
        val activity = requireActivity()
        // The check runs before posting, so a host that does not implement the handler fails on
        // the calling thread rather than inside the posted task.
        if (activity !is HybridLaunchHandler) {
            throw RuntimeException("宿主Activity必须实现HybridLaunchHandler")
        }
        mainHandler.post {
            try {
                activity.onRemoveMask()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 展示引导页
     */
    override fun showGuidePage(paramsJson: String) {
        try {
            val jsonObject = paramsJson.toJsonObject()
            // A missing or non-array "imgs" counts as empty, which leaves only the blank page. The
            // overlay then goes once a scroll settles on that page.
            val imagesJson = jsonObject.optJSONArray("imgs") ?: JSONArray()
            val images: MutableList<String> = mutableListOf()
            for (index in 0 until imagesJson.length()) {
                // toString() turns every entry into text, including numbers and JSON null.
                images.add(imagesJson.get(index).toString())
            }
            // The surrounding catch covers only the parsing and the posting. Exceptions thrown
            // later inside this block are not caught by it.
            mainHandler.post {
                val rootView = FrameLayout(requireContext())
                rootView.setBackgroundColor(Color.TRANSPARENT)
                LayoutInflater.from(requireContext()).inflate(R.layout.page, rootView, true)
                val pager = rootView.findViewById<ViewPager2>(R.id._webapp_guide_pager)
                pager.setBackgroundColor(Color.TRANSPARENT)
                // Keeps up to 10 pages on each side attached, so their images load before the user
                // reaches them.
                pager.offscreenPageLimit = 10
                pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                    override fun onPageScrollStateChanged(state: Int) {
                        val itemCount = pager.adapter?.itemCount ?: 0
                        if (itemCount <= 0) {
                            return
                        }
                        // 滑到最后的空白页后移除引导页
                        if (state == ViewPager2.SCROLL_STATE_IDLE && pager.currentItem == itemCount - 1) {
                            // The parent is null if the overlay has already been removed, so a
                            // second idle event does nothing.
                            rootView.parent?.run {
                                (this as ViewGroup).removeView(rootView)
                            }
                        }
                    }
                })
                pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

                    private val TYPE_IMAGE = 1
                    private val TYPE_LAST = 2

                    override fun getItemViewType(position: Int): Int {
                        // Only the final position is the blank page; every earlier position shows
                        // an image.
                        return if (position == itemCount - 1) TYPE_LAST else TYPE_IMAGE
                    }

                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): RecyclerView.ViewHolder {
                        return if (viewType == TYPE_LAST) {
                            val context = parent.context
                            val bottomSpace = FrameLayout(context)
                            // ViewPager2 requires every page to fill the pager.
                            bottomSpace.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            bottomSpace.setBackgroundColor(Color.TRANSPARENT)
                            object : RecyclerView.ViewHolder(bottomSpace) {}
                        } else {
                            val view = LayoutInflater.from(parent.context)
                                .inflate(R.layout.page_guide, parent, false)
                            GuidePageViewHolder(view)
                        }
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        if (holder is GuidePageViewHolder) {
                            // Only image holders reach this point, so position is always below
                            // images.size. Glide.with(view) ties the load to that view's
                            // lifecycle.
                            Glide.with(holder.image)
                                .load(images[position])
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(holder.image)
                        }
                    }

                    override fun getItemCount(): Int {
                        // The extra item is the trailing blank page that ends the guide.
                        return images.size + 1
                    }
                }
                // addContentView places the overlay above the Activity's existing content without
                // replacing it.
                requireActivity().addContentView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        } catch (exception: Exception) {
            Log.e("showGuidePage", "启动引导页异常！", exception)
        }
    }

    /**
     * Contract that the host Activity must implement so that removeLaunchImage can hide its launch
     * mask.
     */
    public interface HybridLaunchHandler {
        fun onRemoveMask()
    }

    private class GuidePageViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Looks up the image view by id in the inflated page_guide layout.
         */
        val image: AppCompatImageView = item.findViewById(R.id.image)
    }
}
