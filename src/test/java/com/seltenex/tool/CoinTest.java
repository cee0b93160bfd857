package com.seltenex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.seltenex.tool.wedgit.AlertDialog_Coin_Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CoinTest extends AppTest {

    private CoinActivity coins;

    private void openCoins() {
        coins = host.start(CoinActivity.class, null);
        until(() -> coins.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
    }

    /** The symbols of a list's rows, top down. */
    private List<String> symbols(int listId) {
        ListView list = coins.findViewById(listId);
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            symbols.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name_en));
        }
        return symbols;
    }

    private void select(String coinName) {
        host.app.getSharedPreferences("apkname", Context.MODE_PRIVATE).edit().putString("COIN_NAME", coinName).commit();
    }

    @Test
    public void coinTileShowsTheIndexAndAllCoins() {
        MainActivity main = host.start(MainActivity.class, null);
        until(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
        host.press(KeyEvent.KEYCODE_MENU);
        host.dialog().findViewById(R.id.coin_image).performClick();
        host.run(50);
        coins = (CoinActivity) host.top();
        until(() -> coins.findViewById(R.id.layout_loading).getVisibility() == View.GONE);

        View screen = coins.getWindow().getDecorView();
        assertEquals("1834.52", text(screen, R.id.index_number));
        assertEquals("+21.37   +1.18%", text(screen, R.id.index_rise));
        assertEquals(List.of("BTC", "ETH", "XRP", "DOGE", "LTC"), symbols(R.id.coin_list));
        ListView list = coins.findViewById(R.id.coin_list);
        View eth = list.getAdapter().getView(1, null, list);
        assertEquals("以太坊", text(eth, R.id.tv_name_cn));
        assertEquals("-1.42%", text(eth, R.id.tv_change_percent));
        assertEquals("版本：1.0", text(screen, R.id.tv_version));
        coins.findViewById(R.id.image_search).performClick();
        assertEquals("搜索功能尚未上线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsRelabelInEnglishAndRefetchInTheChosenOrder() {
        openCoins();
        host.press(KeyEvent.KEYCODE_MENU);
        AlertDialog_Coin_Setting setting = (AlertDialog_Coin_Setting) host.dialog();
        setting.findViewById(R.id.language_english).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All", text(coins.getWindow().getDecorView(), R.id.button_all));
        assertEquals("Language", text(setting.getWindow().getDecorView(), R.id.title_language));

        setting.findViewById(R.id.sort_up).performClick();
        until(() -> symbols(R.id.coin_list).get(0).equals("XRP"));
        assertEquals(List.of("XRP", "BTC", "LTC", "ETH", "DOGE"), symbols(R.id.coin_list));
        setting.findViewById(R.id.sort_score_ascending).performClick();
        until(() -> symbols(R.id.coin_list).get(0).equals("DOGE"));
        assertEquals(List.of("DOGE", "LTC", "XRP", "ETH", "BTC"), symbols(R.id.coin_list));
    }

    @Test
    public void detailsAddTheCoinThatTheSelectionThenShows() {
        openCoins();
        ListView list = coins.findViewById(R.id.coin_list);
        list.performItemClick(null, 1, 1);
        host.run(50);
        CoinDetailsActivity details = (CoinDetailsActivity) host.top();
        until(() -> details.findViewById(R.id.layout_details_loading).getVisibility() == View.GONE);
        View screen = details.getWindow().getDecorView();
        assertEquals("Ethereum", text(screen, R.id.tv_coin_name));
        assertEquals("2 / 1.97万亿", text(screen, R.id.tv_rank_cap_data));
        ListView exchanges = details.findViewById(R.id.platform_list);
        assertEquals("Kraken", text(exchanges.getAdapter().getView(1, null, exchanges), R.id.item_platform_name));

        select("BTC");
        details.findViewById(R.id.tv_add).performClick();
        assertEquals("已添加自选", text(screen, R.id.tv_add));
        host.press(KeyEvent.KEYCODE_BACK);
        coins.findViewById(R.id.button_selection).performClick();
        assertEquals(View.VISIBLE, coins.findViewById(R.id.selection_coin_list).getVisibility());
        assertEquals(List.of("BTC", "ETH"), symbols(R.id.selection_coin_list));

        ((ListView) coins.findViewById(R.id.selection_coin_list)).performItemClick(null, 1, 1);
        host.run(50);
        CoinDetailsActivity again = (CoinDetailsActivity) host.top();
        until(() -> again.findViewById(R.id.layout_details_loading).getVisibility() == View.GONE);
        assertEquals("已添加自选", text(again.getWindow().getDecorView(), R.id.tv_add));
        select("ETH_BTC");
        again.findViewById(R.id.tv_add).performClick();
        assertEquals("BTC", coins.getSharedPreferences("apkname", Context.MODE_PRIVATE).getString("COIN_NAME", ""));
    }

    /** The next refresh gets no answer from the server; until the main thread takes that, the list keeps its rows. */
    private void refreshWithoutServer(ListView list) throws Exception {
        StubServer.stop();
        try {
            try (ServerSocket silent = new ServerSocket(8765)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            }
            for (int i = 0; shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                assertTrue("the refresh did not answer", i < 100);
                Thread.sleep(50);
            }
            // Android's rule: an adapter's content changes on the main thread, with its notice.
            assertEquals(list.getCount(), list.getAdapter().getCount());
            until(() -> list.getAdapter().getCount() == 0);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void aRefreshChangesTheListsOnlyWithTheirNotice() throws Exception {
        openCoins();
        refreshWithoutServer(coins.findViewById(R.id.coin_list));
        CoinDetailsActivity details = host.start(CoinDetailsActivity.class, new Intent().putExtra("symbol", "ETH"));
        until(() -> details.findViewById(R.id.layout_details_loading).getVisibility() == View.GONE);
        refreshWithoutServer(details.findViewById(R.id.platform_list));
    }

    @Test
    public void leavingAndComingBackKeepsTheScreensGoing() throws Exception {
        CoinDetailsActivity details = host.start(CoinDetailsActivity.class, new Intent().putExtra("symbol", "ETH"));
        until(() -> details.findViewById(R.id.layout_details_loading).getVisibility() == View.GONE);
        ListView exchanges = details.findViewById(R.id.platform_list);
        host.activities.peek().pause().stop();
        StubServer.stop();
        try {
            // Back on the details, they refresh at once: here from a stopped server.
            host.activities.peek().restart().resume();
            until(() -> exchanges.getAdapter().getCount() == 0);
            // Away and back while the market's first fetch still waits for an answer.
            try (ServerSocket silent = new ServerSocket(8765)) {
                coins = host.start(CoinActivity.class, null);
                host.activities.peek().pause().stop().restart().resume();
            }
            until(() -> coins.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void selectionSkipsSymbolsTheMarketLacks() {
        select("ETH_NOPE_LTC");
        openCoins();
        assertEquals(List.of("ETH", "LTC"), symbols(R.id.selection_coin_list));
    }

    @Test
    public void unknownCoinAndStoppedServerLeaveTheScreensUp() throws Exception {
        CoinDetailsActivity details = host.start(CoinDetailsActivity.class, new Intent().putExtra("symbol", "NOPE"));
        until(() -> details.findViewById(R.id.layout_details_loading).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) details.findViewById(R.id.platform_list)).getAdapter().getCount());

        StubServer.stop();
        try {
            openCoins();
            assertEquals(List.of(), symbols(R.id.coin_list));
            assertTrue(coins.getWindow().getDecorView().isShown());
        } finally {
            StubServer.start();
        }
    }
}
