package com.welvodor.happyrail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startLoadsTheShopSite() {
        MainActivity activity = startMain(new Intent());
        assertEquals("http://www.shop.example/", page(activity).getLastLoadedUrl());
    }
}
