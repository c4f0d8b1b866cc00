/*
 * Keeps a static list of PageEntry records keyed by widget id. upsertPage adds or updates an entry
 * and marks it with status 5, and updatePageLayout writes layout values onto an entry, creating it
 * first when the caller has no index. Lookups scan the whole list, so the last entry with a given
 * id wins.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import java.util.ArrayList;

public class PageRegistry {
    public static ArrayList<PageEntry> pageList=new ArrayList<PageEntry>();
    public final static SingletonHolder sharedSettings= SingletonHolder.getInstance();

    /**
     * Returns the last index whose widgetId matches, or -1 when none does.
     */
    public synchronized static int findPageIndex(int realWidgetId){
        int pageIndex=-1;
        for (int i=0;i<pageList.size();i++) {
            pageIndex=pageList.get(i).widgetId==realWidgetId?i:pageIndex;
        }
        return pageIndex;
    }

    /**
     * A new entry gets code -2, and its refreshCount goes from -1 to 0; each later call for the
     * same id adds one and replaces the title.
     */
    public synchronized static int upsertPage(int realWidgetId, String newTitle) {
        int listedIndex = -1;
        for (int i = 0; i < pageList.size(); i++) {
            listedIndex = pageList.get(i).widgetId == realWidgetId ? i : listedIndex;
        }
        if (listedIndex == -1) {
            PageEntry newPage=new PageEntry(realWidgetId,-2);
            newPage.title=newTitle;
            newPage.status=5;
            newPage.refreshCount+=1;
            pageList.add(newPage);
            listedIndex=pageList.size()-1;
        } else {
            pageList.get(listedIndex).title=newTitle;
            pageList.get(listedIndex).status=5;
            pageList.get(listedIndex).refreshCount+=1;
        }
        return listedIndex;
    }
    /**
     * Not synchronized. A widgetIndex of -1 goes through upsertPage with an empty title, which for
     * an id already listed also blanks its title and adds one to refreshCount; any other index is
     * used as given and must be in range.
     */
    public static void updatePageLayout(int realWidgetId,int widgetIndex,int defaultTextColor,int customTextColor,int customColorEnabled,int headerTextColor,int headerColorEnabled,int pastTextColor,
                                        int pastColorEnabled,int agendaLines,int textSize,int highlightTextColor)
    {
        int tempWidgetIndex=widgetIndex;
        if (tempWidgetIndex==-1)
        {
            tempWidgetIndex=upsertPage(realWidgetId, "");
        }
        pageList.get(tempWidgetIndex).layout.defaultTextColor=defaultTextColor;
        pageList.get(tempWidgetIndex).layout.textSize=textSize;
        pageList.get(tempWidgetIndex).layout.setColors(customTextColor,customColorEnabled,headerTextColor,headerColorEnabled,pastTextColor,pastColorEnabled,highlightTextColor);
        pageList.get(tempWidgetIndex).layout.setAgendaLines(agendaLines);
    }
}
