package com.dorrorel.sc.ui;

import com.dorrorel.sc.bean.Constants;

import org.junit.Before;

/** The inquiry jobs on the test-drive tab (DriveFragment), the inquiry tab left on its handled list. */
public class DriveFragmentTest extends OrderFragmentTest {
    {
        activity = DriverActivity.class;
        tag = "driver";
        type = "0";
    }

    @Before
    public void inquiriesShowHandled() {
        // Runs before every inherited test; the value is static, so it carries into later tests.
        Constants.ORDER_REQUEST_TYPE = 1;
    }
}
