/*
 * Keeps the program and image found for each Listing in two synchronized weak-keyed maps, so
 * entries vanish once a listing is no longer referenced. A program lookup tells a listing that was
 * never associated (null) from one associated with no match (NO_PROGRAM_FOUND).
 */
package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import com.calravel.rbm.data.Program;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Program and image found for a listing, kept beside the listing object */
public class AssociatedData {
    /** associated with nothing */
    public static final Program NO_PROGRAM_FOUND = new Program();

    private static final Map<Listing, Program> PROGRAMS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Listing, String> IMAGES = Collections.synchronizedMap(new WeakHashMap<>());

    /** null if never associated */
    public static Program getProgramFor(Listing listing) {
        return PROGRAMS.get(listing);
    }

    public static void setFoundProgram(Listing listing, Program program) {
        // A null program is stored as NO_PROGRAM_FOUND, since a null value would read the same as
        // never associated.
        PROGRAMS.put(listing, program == null ? NO_PROGRAM_FOUND : program);
    }

    public static void setFoundImage(Listing listing, String image) {
        IMAGES.put(listing, image);
    }

    public static String getImageOrNull(Listing listing) {
        return IMAGES.get(listing);
    }
}
