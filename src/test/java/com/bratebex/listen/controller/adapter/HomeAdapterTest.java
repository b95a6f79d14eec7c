package com.bratebex.listen.controller.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.StationListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeAdapterTest {

    private static PageItem station(String code) {
        StationListItem station = new StationListItem();
        station.stationCode = code;
        return new PageItem(PageItemType.STATION, station);
    }

    private static ArrayList<PageItem> homePage() {
        return new ArrayList<>(Arrays.asList(
                new PageItem(PageItemType.TITLE, "Stations"), station("a1"), station("b2"),
                new PageItem(PageItemType.AD, "unit"), new PageItem(PageItemType.TITLE, "Stations")));
    }

    @Test
    public void rowsTakeTheirPageItemTypesAsViewTypes() {
        HomeAdapter adapter = new HomeAdapter(homePage());
        assertEquals(5, adapter.getItemCount());
        assertEquals(PageItemType.TITLE.getValue(), adapter.getItemViewType(0));
        assertEquals(PageItemType.STATION.getValue(), adapter.getItemViewType(1));
        assertEquals(PageItemType.AD.getValue(), adapter.getItemViewType(3));
    }

    @Test
    public void idsStayTheSameWhenThePageIsRebuiltAndDifferWithinIt() {
        HomeAdapter first = new HomeAdapter(homePage());
        HomeAdapter rebuilt = new HomeAdapter(homePage());
        for (int i = 0; i < first.getItemCount(); i++) {
            assertEquals(first.getItemId(i), rebuilt.getItemId(i));
            for (int j = 0; j < i; j++) assertNotEquals(first.getItemId(j), first.getItemId(i));
        }
        // a station that moves keeps its id
        ArrayList<PageItem> moved = homePage();
        moved.add(1, moved.remove(2));
        assertEquals(first.getItemId(2), new HomeAdapter(moved).getItemId(1));
    }
}
