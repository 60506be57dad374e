/*
 * Opens WebActivity and PayActivity straight from intents and checks what their extras do.
 * WebActivity takes either a type 2 jump's JSON in "data" or plain "url" and "title" extras; the
 * tests check its title bar, right-top button, back key and data errors. PayActivity loads its url
 * with a Referer header and closes when the user returns from the pay app.
 */
package cn.melvilix.xyou.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.melvilix.xyou.AppHost;
import cn.melvilix.xyou.config.AppConfig;
import cn.xyou.cqsjzzjty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The web screen opened by jump 2 and the pay screen opened by wxH5pay. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    private static WebActivity open(String data) {
        Intent intent = new Intent(AppHost.app(), WebActivity.class).putExtra("data", data);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).create().start().resume().get();
        AppHost.idle();
        return activity;
    }

    /**
     * unableBack and noTitleBar are 0 or 1; the right-top button carries its own type 1 jump to
     * the rule page.
     */
    private static String page(int unableBack, int noTitleBar) {
        return "{\"type\":2,\"data\":{\"url\":\"http://game.example/rank\",\"title\":\"排行\","
                + "\"titleBgColor\":255128000,\"unableBack\":" + unableBack + ",\"noTitleBar\":" + noTitleBar + ","
                + "\"rightTopBtnText\":\"规则\",\"rightTopBtn\":{\"type\":1,\"data\":{\"url\":\"http://game.example/rule\"}}}}";
    }

    @Test
    public void webScreenShowsTitleColourAndRightTopButton() {
        WebActivity activity = open(page(0, 0));
        assertEquals("http://game.example/rank", AppHost.lastUrl(activity));
        assertEquals("排行", ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
        // The expected colour matches reading titleBgColor 255128000 as three-digit red, green and
        // blue groups 255, 128 and 000, with full alpha.
        assertEquals(0xFFFF8000, ((ColorDrawable) activity.findViewById(R.id.title_bg).getBackground()).getColor());
        assertEquals("规则", ((TextView) activity.findViewById(R.id.rtBtn)).getText().toString());
        // Clicking the right-top area runs its type 1 jump, starting an intent for the rule URL.
        activity.findViewById(R.id.rtRL).performClick();
        assertEquals("http://game.example/rule", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyIsBlockedByUnableBackAndTitleBarCanBeHidden() {
        WebActivity blocked = open(page(1, 1));
        assertEquals(View.GONE, blocked.findViewById(R.id.title).getVisibility());
        // With unableBack 1 the key is consumed: onKeyDown returns true and the screen stays open.
        assertTrue(blocked.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(blocked.isFinishing());

        WebActivity open = open(page(0, 0));
        open.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(open.isFinishing());
    }

    @Test
    public void urlAndTitleExtrasOpenAPlainWebScreen() {
        Intent intent = new Intent(AppHost.app(), WebActivity.class)
                .putExtra("url", "http://game.example/notice").putExtra("title", "公告");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).create().start().resume().get();
        assertEquals("http://game.example/notice", AppHost.lastUrl(activity));
        // Plain url and title extras leave the right-top area hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rtRL).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingOrBadDataToastsDataErrorAndCloses() {
        // A url without a title counts as missing data, so the screen finishes during create with
        // a data_error toast.
        Intent intent = new Intent(AppHost.app(), WebActivity.class).putExtra("url", "http://game.example/notice");
        WebActivity missing = Robolectric.buildActivity(WebActivity.class, intent).create().get();
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());

        // A type 2 jump without its data object fails the same way, which gives the second toast.
        WebActivity bad = open("{\"type\":2}");
        assertTrue(bad.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void webScreenClosesOnClose() {
        WebActivity activity = open(page(0, 0));
        AppHost.bridge(activity).close();
        assertTrue(activity.isFinishing());
    }

    private static ActivityController<PayActivity> pay() {
        Intent intent = new Intent(AppHost.app(), PayActivity.class)
                .putExtra("url", "https://pay.example/h5?order=7").putExtra("referer", "http://game.example");
        return Robolectric.buildActivity(PayActivity.class, intent).create().start().resume();
    }

    @Test
    public void payScreenLoadsWithRefererAndClosesOnReturnFromThePayApp() {
        // needRefresh is cleared first so that the true seen at the end comes from this screen.
        AppConfig.needRefresh = false;
        ActivityController<PayActivity> controller = pay();
        PayActivity activity = controller.get();
        assertEquals("https://pay.example/h5?order=7", AppHost.lastUrl(activity));
        assertEquals("http://game.example",
                Shadows.shadowOf(AppHost.web(activity)).getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(activity.isFinishing());
        // Pause then resume simulate leaving for the pay app and coming back; that return closes
        // the screen and sets needRefresh.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertTrue(AppConfig.needRefresh);
    }

    @Test
    public void payScreenClosesOnBackAndOnClose() {
        PayActivity activity = pay().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = pay().get();
        AppHost.bridge(activity).close();
        assertTrue(activity.isFinishing());
    }
}
