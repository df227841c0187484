/*
 * Binds a player seek bar and its two labels to SeekBarViewModel. It observes the model's state,
 * position, label and colour LiveData and sends user seeks back. While the user drags, timeline
 * updates are switched off so new positions from the model cannot move the thumb; releasing the
 * thumb seeks and switches them back on. The model listens only between onStart and onStop, and
 * the thumb is always held at or below the secondary (available) position.
 */
package com.calravel.pma.feature.player.view

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import androidx.fragment.app.viewModels

import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.FragmentPlayerSeekBarBinding
import com.calravel.pma.feature.player.presenter.SeekBarViewModel
import com.calravel.pma.feature.player.presenter.SeekBarViewModel.Seconds
import com.calravel.pma.feature.player.presenter.SeekBarViewModel.SeekBarState
import com.calravel.pma.feature.player.presenter.SeekBarViewModel.SeekBarState.SEEK_BAR_STATE_DISABLED
import com.calravel.pma.feature.player.presenter.SeekBarViewModel.SeekBarState.SEEK_BAR_STATE_ENABLED

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(androidx.fragment.app.Fragment::class)
class SeekBarFragment : Hilt_SeekBarFragment(R.layout.fragment_player_seek_bar) {

    companion object {
        const val TAG = "SeekBarFragment"
    }

    internal val vm: SeekBarViewModel by viewModels()
    private val vb by viewBinding(FragmentPlayerSeekBarBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vm.seekBarState.observe(viewLifecycleOwner, ::setSeekBarState)
        vm.seekCurrentPos.observe(viewLifecycleOwner, ::setSeekCurrentPos)
        vm.seekMaxPos.observe(viewLifecycleOwner, ::setSeekMaxPos)
        vm.seekAvailablePos.observe(viewLifecycleOwner, ::setSeekAvailablePos)
        vm.rightText.observe(viewLifecycleOwner, ::setRightText)
        vm.leftText.observe(viewLifecycleOwner, ::setLeftText)
        vm.seekTextColor.observe(viewLifecycleOwner) { color ->
            vb.textLeft.setTextColor(color)
            vb.textRight.setTextColor(color)
        }

        vb.bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Turning this off first keeps position updates from the model from moving the
                // thumb under the user's finger.
                vm.setListenToTimelineChange(false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The seek is sent only on release, using the bar's progress as seconds, and
                // listening resumes after the seek is requested.
                vm.onUserSeekTo(Seconds(seekBar.progress))
                vm.setListenToTimelineChange(true)
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Clamps any change, user or programmatic, to the available position. For example,
                // with secondary progress 120, a drag to 150 becomes 120. The nested callback then
                // finds the two values equal and stops.
                if (seekBar.progress > seekBar.secondaryProgress) {
                    seekBar.progress = seekBar.secondaryProgress
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Matched with stopListen in onStop, so the model listens only while the fragment is
        // started.
        vm.startListen()
    }

    override fun onStop() {
        super.onStop()
        vm.stopListen()
    }

    private fun setSeekBarState(status: SeekBarState) {
        vb.bar.apply {
            // Any state but disabled enables the bar, yet only the enabled state removes the touch
            // blocker. A third state would leave the bar looking enabled while all touches are
            // swallowed.
            isEnabled = status != SEEK_BAR_STATE_DISABLED
            setOnTouchListener(
                if (status == SEEK_BAR_STATE_ENABLED) null else DummyOnTouch()
            )
        }
    }

    private fun setSeekCurrentPos(seconds: Seconds) {
        vb.bar.progress = seconds.value
        // At the live head, the accessibility text replaces the seconds value with a live
        // description.
        if (vm.isAtHeadOfLive) {
            vb.bar.contentDescription =
                getString(R.string.cast_expanded_controller_live_head_description)
        } else {
            vb.bar.contentDescription =
                getString(R.string.player_control_seekbar_cd, seconds.value.toString())
        }
    }

    private fun setSeekMaxPos(seconds: Seconds) {
        // A negative max is ignored and the previous max is kept.
        if (seconds.value < 0) return
        // The max is assigned only when it has changed, and the same check applies to secondary
        // progress below.
        if (vb.bar.max != seconds.value) vb.bar.max = seconds.value
    }

    private fun setSeekAvailablePos(seconds: Seconds) {
        if (seconds.value != vb.bar.secondaryProgress)
            vb.bar.secondaryProgress = seconds.value
    }

    private fun setLeftText(cs: CharSequence?) {
        val show = cs != null
        // When cs is null the label is hidden and its old text stays.
        if (show) vb.textLeft.text = cs
        Ui.setVisibility(vb.textLeft, show)
    }

    private fun setRightText(cs: CharSequence?) {
        // Unlike the left label, null simply clears the text and visibility is never changed.
        vb.textRight.text = cs
    }

    /**
     * Returns true for every event, so the seek bar never gets the touch.
     */
    class DummyOnTouch : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }
}
