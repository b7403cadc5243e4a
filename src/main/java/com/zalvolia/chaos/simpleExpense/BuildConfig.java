package com.zalvolia.chaos.simpleExpense;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
