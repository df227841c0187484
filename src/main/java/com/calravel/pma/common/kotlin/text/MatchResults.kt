/*
 * Indexes a regex match's group; null when that group didn't take part in the match.
 */
package com.calravel.pma.common.kotlin.text

operator fun MatchResult.get(group: Int): String? = groups[group]?.value
