package com.ralnozo.bondle.backend;

/** For tests in other packages: gives a user a plan in the in-process store (Main.store().setPlan). */
public final class TestPlans {
    private TestPlans() { }

    public static void set(String email, String planName, String... features) {
        Main.store().setPlan(email, planName, features);
    }
}
