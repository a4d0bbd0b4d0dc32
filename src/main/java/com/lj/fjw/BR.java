package com.lj.fjw;

/**
 * Binding variable ids of the app's two bound layouts (the bindings use viewModel = 5).
 */
public class BR {
    /**
     * Id 0 stands for all variables at once; the mapper names it "_all".
     */
    public static final int _all = 0;

    public static final int viewModel = 5;
}
