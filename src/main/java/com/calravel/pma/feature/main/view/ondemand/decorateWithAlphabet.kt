package com.calravel.pma.feature.main.view.ondemand

import com.calravel.pma.feature.main.presenter.OnDemandFragmentViewModel
import com.calravel.rbm.data.Program

// The programs with a section letter (String) before each run of programs starting with a new letter
fun decorateWithAlphabet(programs: List<Program>): List<Any> {
    // Capacity is one slot per program plus at most one per alphabet letter.
    val items = ArrayList<Any>(programs.size + OnDemandFragmentViewModel.ALPHABET.size)
    var letter: String? = null
    for (program in programs) {
        val programLetter = OnDemandFragmentViewModel.sectionOf(program)
        // Input must be sorted by section. Unsorted input repeats letters, e.g. A1, B1, A2 gives
        // "A", A1, "B", B1, "A", A2.
        if (programLetter != letter) {
            letter = programLetter
            items.add(programLetter)
        }
        items.add(program)
    }
    return items
}
