/*
 * Holds a single audience scope string; Util.getAudience fills one per audience entry of a show.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Scope {
    public String scope;
}
