/*
 * An immutable holder for one title, which may be null.
 */
package com.calravel.rbm.data

class ProgramSchedule(val title: String?)
