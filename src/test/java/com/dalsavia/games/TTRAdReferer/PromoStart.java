/*
 * Runs the SDK end to end in one test and prints what happens instead of asserting: init, opening
 * the offer wall, then Invite, GetIt and Redeem calls on the page's JavaScript object. Each step
 * is followed by idle so its work has completed before anything is printed.
 */
package com.dalsavia.games.TTRAdReferer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the promo SDK under Robolectric against the promo server stand-in, as the game does
 * (init with game id, BSB id, key and a reward listener), opens the offer wall and plays the
 * page's calls. Prints the offers, the page data and the results. Run it with the README's
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoStart {

    @Test
    public void run() throws Exception {
        PromoHost host = new PromoHost();
        // Gives offer 1 a count of 3 for this player, which appears in the page data printed
        // below.
        host.server.setCount(PromoHost.GAME, PromoHost.BSB, "1", 3);
        TTRAdRefererSingleton ttr = host.init();
        System.out.println("offers downloaded: " + ttr.getTtrAdData());

        ttr.showTTROfferWall(host.activity);
        PromoHost.idle();
        // Robolectric records the started intent without launching it, so the wall activity is
        // built from that intent.
        TTRWebUI wall = Robolectric.buildActivity(TTRWebUI.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
        PromoHost.idle();
        // The offer page's web view is the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        TTRJSLinker linker = (TTRJSLinker) shadowOf(page).getJavascriptInterface(TTRWebUI.JS_INTERFACE);
        System.out.println("offer page loaded: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("page data (getJsData): " + linker.getJsData());

        linker.jsFnCall("1", "Invite", 0);
        PromoHost.idle();
        // The chooser is started through the application, so it is read from there and not from
        // the activity.
        Intent chooser = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("Invite -> share: " + share.getStringExtra(Intent.EXTRA_SUBJECT) + " / " + share.getStringExtra(Intent.EXTRA_TEXT));

        // 500 is beyond this player's eligibility, so the game hears a failure; the Redeem of 100
        // below succeeds.
        linker.jsFnCall("1", "GetIt", 500);
        PromoHost.idle();
        System.out.println("GetIt 500 -> game heard " + host.rewards + ", page got " + linker.getJsResponseData());
        linker.jsFnCall("1", "Redeem", 100);
        PromoHost.idle();
        System.out.println("Redeem -> game heard " + host.rewards + ", page got " + linker.getJsResponseData());
        host.close();
    }
}
