/*
 * Checks MainActivity after a stored sign-in: the feed and its unread styling, the drawer counts
 * and badge, the version notice, category switching, the guest's drawer, opening an item, loading
 * more rows and pull-to-refresh. Each test signs in through Welcome and LoginActivity with
 * signedIn, then drives main's views and public methods.
 */
package com.crystal.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.crystal.care.stub.WebService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home feed, its categories, an item's page, more items and refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

    private static Menu drawer(MainActivity main) {
        // The drawer's menu, whose item titles and visibility the tests read.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static TextView title(ListView list, int row) {
        // Builds a fresh row view for the position from the adapter, so the checks do not depend
        // on which rows are on screen.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.News_Title);
    }

    @Test
    public void theHomeFeedShowsItemsUnreadCountsAndTheBadge() throws Exception {
        // Marks item 13 as read for this login before sign-in, so the first row comes up read.
        service.login("E1001").put("Read", new JSONArray().put("13"));
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        ListView list = main.NewsList;

        assertEquals(8, list.getCount());
        assertEquals("Mechanic wanted", title(list, 0).getText().toString());
        // A read row's title is plain and an unread one is bold.
        assertEquals(Typeface.NORMAL, title(list, 0).getTypeface().getStyle());
        assertEquals(Typeface.BOLD, title(list, 1).getTypeface().getStyle());
        View unreadRow = list.getAdapter().getView(1, null, list);
        // Reusing a bold row's view for a read item must reset the typeface rather than keep the
        // bold.
        TextView reused = list.getAdapter().getView(0, unreadRow, list).findViewById(R.id.News_Title);
        assertEquals(Typeface.NORMAL, reused.getTypeface().getStyle());
        // The unread counts arrive after the list, so the looper runs on before the drawer is
        // checked.
        idleFor(1200);
        // Each category title carries its unread count as a circled digit after three spaces.
        assertEquals("News   \u2784", drawer(main).findItem(R.id.News).getTitle().toString());
        assertEquals("Training   \u2781", drawer(main).findItem(R.id.Training).getTitle().toString());
        assertEquals("Recruitment   \u2780", drawer(main).findItem(R.id.Recruitment).getTitle().toString());
        // The toolbar badge shows its own count, 3 with this data.
        assertEquals("3", ((TextView) main.findViewById(R.id.badge_counter)).getText().toString());
        // With the service's current Android_v, no new-version notice is shown.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));

        service.data.getJSONObject("SYS_Infor").put("Android_v", "70");
        // After the service's Android_v changes, a new getUnRead call brings up
        // NoticeDialogFragment.
        main.getUnRead();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
    }

    @Test
    public void aCategoryReloadsTheListWithItsTitle() throws Exception {
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        // Choosing a category reloads the list with only that category's items and makes it the
        // title.
        drawer(main).performIdentifierAction(R.id.Training, 0);
        idleUntil(() -> main.NewsList.getCount() == 2);
        assertEquals("Training", main.getTitle().toString());
        assertEquals("Fire drill training", title(main.NewsList, 1).getText().toString());
    }

    @Test
    public void aGuestSeesTheReducedDrawer() throws Exception {
        MainActivity guest = signedIn(null, null, null);
        idleFor(1200);
        // For a guest, the log-out item reads "Sign in", login-only items are hidden and the feed
        // has 7 items instead of 8.
        assertEquals("Sign in", drawer(guest).findItem(R.id.nav_logout).getTitle().toString());
        assertFalse(drawer(guest).findItem(R.id.Training).isVisible());
        assertFalse(drawer(guest).findItem(R.id.nav_payslip).isVisible());
        assertTrue(drawer(guest).findItem(R.id.News).isVisible());
        assertEquals(7, guest.NewsList.getCount());
    }

    @Test
    public void aRowOpensItsPageWhichTheServiceCountsRead() throws Exception {
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        ListView list = main.NewsList;

        // Tapping a row opens a dialog whose WebView loads the item's page, and the service then
        // counts the item as read for this login.
        list.performItemClick(list.getChildAt(0), 0, 0);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_detail_contents);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("webview_NewsDetail_EN.php"));
        assertTrue(load(page).contains("Mechanic wanted"));
        assertTrue(service.isRead("E1001", "13"));

        list.performItemClick(list.getChildAt(2), 2, 2);
        page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_detail_contents);
        // A survey row loads the survey page instead of the news detail page.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("webview_Survey_EN.php"));
        assertTrue(load(page).contains("Bus service survey"));
        assertTrue(service.isRead("E1001", "11"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAndARefreshEnds() throws Exception {
        MainActivity main = signedIn("E1001", "secret1", "0912345678");
        idleFor(1200);
        // With the service stopped, scrolling to the end only adds a loading footer as a ninth
        // row.
        service.stop();
        main.NewsList.setSelection(7);
        idleUntil(() -> main.NewsList.getCount() == 9);
        assertFalse(main.NewsList.getAdapter().isEnabled(8)); // the loading footer takes no taps
        idleFor(2500);

        // With a fresh service, scrolling to the end again appends the next page until the list
        // reaches 13 rows.
        service = WebService.start();
        main.NewsList.setSelection(7);
        idleUntil(() -> main.NewsList.getAdapter().getCount() == 13);

        SwipeRefreshLayout swipe = main.findViewById(R.id.swieplayout);
        swipe.setRefreshing(true);
        main.onRefresh();
        // onRefresh must finish by turning the refresh spinner off.
        idleUntil(() -> !swipe.isRefreshing());
    }
}
