package com.telnovia.desktop.core.annotations;

import org.jetbrains.annotations.NonNls;

/*
 * Marks code whose Coverity findings are to be ignored.
 */

public @interface CovIgnoreTa {
    /**
     *
     * @return author
     */
    @NonNls
    String author();

    /**
     *
     * @return Reason Tags
     */
    @NonNls
    String[] reason();

    /**
     *
     * @return Coverity CIMPOP number
     */
    int[] cimpop();
}
