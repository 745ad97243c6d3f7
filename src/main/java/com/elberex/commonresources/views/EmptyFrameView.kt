/*
 * A frame that centres a progress spinner and a message text over each other, both driven by one
 * State value. The spinner is visible only for Loading, and the text always shows, chosen by the
 * state's position in the enum.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.*
import com.elberex.message_chat.R

class EmptyFrameView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * -2 is LayoutParams.WRAP_CONTENT for both sizes, and CENTER gravity puts both children in the
     * middle, one over the other.
     */
    private val progress = ProgressBar(context).also { addView(it, LayoutParams(-2, -2, Gravity.CENTER)) }
    private val text = TextView(context).also { addView(it, LayoutParams(-2, -2, Gravity.CENTER)) }

    fun setState(state: State) {
        progress.visibility = if (state == State.Loading) VISIBLE else GONE
        // Indexed by ordinal: Loading takes empty, Network takes empty_network, List takes
        // empty_list, so reordering State or the array changes the mapping.
        text.setText(arrayOf(R.string.empty, R.string.empty_network, R.string.empty_list)[state.ordinal])
    }

    enum class State { Loading, Network, List }
}
