package com.valbetec.dms.presenter.misc;

/**
 * This constant class is used to set some the global parameters in presenters
 */
public class PresenterConstants {


    /**
     * Constant to define the default page Size (Number of items in one page)
     */
    public static final int DEFAULT_PAGE_SIZE=20;
}
