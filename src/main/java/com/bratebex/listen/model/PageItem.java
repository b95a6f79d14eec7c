/*
 * Describes one row of a list-based page: a PageItemType plus whichever payload that type needs.
 * Each constructor sets the type and one group of payload fields, leaving the rest null, 0 or full
 * width, so readers must check the type to know which field holds data. equals and hashCode let
 * rows be compared by content.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.model.search.SearchType;
import com.bratebex.listen.model.video.VideoEventItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PageItem {
    /**
     * Column values for two-column layouts. A row is full width unless the show-and-column
     * constructor sets another value.
     */
    public static final int COLUMN_LEFT = 0;
    public static final int COLUMN_RIGHT = 1;
    public static final int COLUMN_FULL_WIDTH = 2;
    public PageItemType type;
    public String title;
    public StationListItem station;
    public ShowItem show;

    public ArrayList<Integer> seasonNumbers;
    public com.revenuecat.purchases.Package premiumPackage;
    public AudibleItem audible;
    public String buttonTitle;
    public TracklistItem track;
    public BlockItem block;
    public int column = COLUMN_FULL_WIDTH;
    /**
     * Null unless the row was built with the highlighted-items constructor, which makes this row a
     * container of nested rows.
     */
    public ArrayList<PageItem> highlightedItems = null;
    public AudibleOnDemandItem onDemand;
    public SearchType searchType;
    public int noOfSubsciptions = 0;
    public PremiumBenefitItem premiumBenefit;
    /**
     * 0 unless set by the title-and-color constructor.
     */
    public int color =0;
    public List<VideoEventItem> videoEventItems = null;
    public VideoEventItem videoEventItem;

    public PageItem(PageItemType type) {
        this.type = type;
    }

    public PageItem(PageItemType type, String title) {
        this.type = type;
        this.title = title;
    }

    public PageItem(PageItemType type, int noOfSubsciptions) {
        this.type = type;
        this.noOfSubsciptions = noOfSubsciptions;
    }
    public PageItem(PageItemType type, PremiumBenefitItem benefit) {
        this.type = type;
        this.premiumBenefit = benefit;
    }

    public PageItem(PageItemType type, String title, int color) {
        this.type = type;
        this.title = title;
        this.color = color;
    }

    public PageItem(PageItemType type, ShowItem show) {
        this.type = type;
        this.show = show;
    }

    public PageItem(PageItemType type, BlockItem block) {
        this.type = type;
        this.block = block;
    }

    public PageItem(PageItemType type, AudibleItem audible) {
        this.type = type;
        this.audible = audible;
    }

    public PageItem(PageItemType type, AudibleOnDemandItem onDemand) {
        this.type = type;
        this.onDemand = onDemand;
    }

    public PageItem(PageItemType type, StationListItem station) {
        this.type = type;
        this.station = station;
    }

    public PageItem(PageItemType type, TracklistItem track) {
        this.type = type;
        this.track = track;
    }

    public PageItem(PageItemType type, com.revenuecat.purchases.Package premiumPackage) {
        this.type = type;
        this.premiumPackage = premiumPackage;
    }

    public PageItem(PageItemType type, String title, SearchType searchType) {
        this.type = type;
        this.title = title;
        this.searchType = searchType;
    }

    public PageItem(PageItemType type, ArrayList<Integer> seasonNumbers) {
        this.type = type;
        this.seasonNumbers = seasonNumbers;
    }

    public PageItem(PageItemType type, String title, String buttonTitle) {
        this.type = type;
        this.title = title;
        this.buttonTitle = buttonTitle;
    }

    /**
     * The boolean is never read. ArrayList<PageItem> erases to the same type as the
     * ArrayList<Integer> constructor, so without the extra parameter the two signatures would
     * clash.
     */
    public PageItem(PageItemType type, ArrayList<PageItem> highlightedItems, boolean dummy) {
        this.type = type;
        this.highlightedItems = highlightedItems;
    }

    public PageItem(PageItemType type, List<VideoEventItem> videoEventItems) {
        this.type = type;
        this.videoEventItems = videoEventItems;
    }

    public PageItem(PageItemType type, VideoEventItem videoEventItem) {
        this.type = type;
        this.videoEventItem = videoEventItem;
    }

    public PageItem(PageItemType type, ShowItem show, int column) {
        this.type = type;
        this.show = show;
        this.column = column;
    }


    @Override
    public String toString() {
        // Prints only the type name, so rows of the same type look alike in logs; a null type
        // throws NullPointerException here.
        return "PageItemType{" +
                "type=" + type.name() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PageItem pageItem = (PageItem) o;
        return column == pageItem.column
                && type == pageItem.type
                && Objects.equals(title, pageItem.title)
                && Objects.equals(show, pageItem.show)
                && Objects.equals(audible, pageItem.audible)
                && Objects.equals(seasonNumbers, pageItem.seasonNumbers)
                && Objects.equals(buttonTitle, pageItem.buttonTitle)
                && Objects.equals(station, pageItem.station)
                &&  Objects.equals(block, pageItem.block)
                &&  Objects.equals(highlightedItems, pageItem.highlightedItems)
                &&  Objects.equals(onDemand, pageItem.onDemand)
                &&  Objects.equals(track, pageItem.track)
                &&  Objects.equals(premiumBenefit, pageItem.premiumBenefit)
                && noOfSubsciptions == pageItem.noOfSubsciptions;

    }


    @Override
    public int hashCode() {
        return Objects.hash(type, title, show, audible, seasonNumbers, buttonTitle, station, block, column, highlightedItems, onDemand);
    }
}
