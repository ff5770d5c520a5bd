/*
 * Binds one leaderboard row of a user profile list, reading the row's model from the item view's
 * tag and writing name, rank text, size, typeface and color to the supplied views.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.graphics.Typeface
import android.widget.TextView
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.adapter.core.ViewModel

internal class RankItemBinder(
    private val rankNameText: TextView,
    private val rankText: TextView,
    private val state: UserProfileState,
) : (DefaultViewHolder, List<Any>) -> Unit {

    override fun invoke(holder: DefaultViewHolder, list: List<Any>) {
        val viewModel = holder.itemView.getTag(R.id.adapter_item) as? ViewModel
        // Leaves the views untouched when the tag holds no ViewModel or its model is null.
        val leaderBoard = viewModel?.model as UserProfileState.LeaderBoard? ?: return
        rankNameText.text = leaderBoard.leaderboardName
        rankText.text = state.getRankText(leaderBoard)

        // Ranks 1 to 3 are emphasized: rank 3 gets 16sp sans-serif-black, while rank 4 gets 12sp
        // bold sans-serif.
        val isTopThree = leaderBoard.rank in 1..3
        rankText.textSize = if (isTopThree) 16.0f else 12.0f
        rankText.typeface = if (isTopThree) Typeface.create(
            "sans-serif-black",
            Typeface.NORMAL,
        ) else Typeface.create("sans-serif", Typeface.BOLD)
        rankText.setTextColor(state.getRankTextColor(rankText.context, leaderBoard))
    }
}
