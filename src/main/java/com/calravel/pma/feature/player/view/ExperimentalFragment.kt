package com.calravel.pma.feature.player.view

import androidx.fragment.app.Fragment

// Placeholder panel for UI experiments (added only by PlayerControlFragment.setupExperimentalUi, which nothing calls)
class ExperimentalFragment : Fragment()
