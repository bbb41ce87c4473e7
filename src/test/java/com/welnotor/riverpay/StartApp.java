package com.welnotor.riverpay;

import static org.robolectric.Shadows.shadowOf;

import android.device.PrinterManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start example, out of the test run (see README): Robolectric creates MainActivity as Android
 * would, and this plays the Dart UI's part with the receipt values given as -D properties.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("initialPrinter replied " + MainActivityTest.send(activity, "initialPrinter", null));

        Map<String, String> arguments = new HashMap<>();
        for (String key : new String[] {"dateTime", "crypto", "customerPaid", "network", "transactionId",
                "companyName", "explorerLink"}) {
            arguments.put(key, System.getProperty(key));
        }
        System.out.println("print replied " + MainActivityTest.send(activity, "print", arguments));

        shadowOf(MainActivityTest.printLooper()).idle();
        System.out.println("printed page: " + PrinterManager.lastPage.getAbsolutePath());
        controller.destroy();
    }
}
