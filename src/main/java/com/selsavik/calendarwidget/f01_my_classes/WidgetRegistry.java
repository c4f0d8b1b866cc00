/*
 * Keeps a static list of WidgetLink records keyed by widget id, with every public method
 * synchronized on the class. The upsert methods add or update a link and set its status to 5, and
 * resetAllStates puts every status back to 1, which findLinkIndex treats as no match. Each lookup
 * scans the whole list and keeps the last match, and gives a fixed fallback (-1, -2 or "-1") when
 * nothing matches.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import java.util.ArrayList;

public class WidgetRegistry {

    public static ArrayList<WidgetLink> links=new ArrayList<WidgetLink>();
    /**
     * Package-private and written only by setCurrentWidgetId in this class.
     */
    static int currentWidgetId=0;

    /**
     * A new link is built with code -2 and its hitCount is raised once; for an existing id the
     * label is replaced and hitCount raised. Returns the link's index.
     */
    public synchronized static int upsertLink(int realWidgetId, String newLabel) {
        int listedIndex = -1;
        for (int i = 0; i < links.size(); i++) {
            listedIndex = links.get(i).widgetId == realWidgetId ? i : listedIndex;
        }
        if (listedIndex == -1) {
            WidgetLink newLink=new WidgetLink(realWidgetId,-2);
            newLink.label=newLabel;
            newLink.status=5;
            newLink.hitCount++;
            links.add(newLink);
            listedIndex=links.size()-1;
        } else {
            links.get(listedIndex).label=newLabel;
            links.get(listedIndex).status=5;
            links.get(listedIndex).hitCount++;
        }
        return listedIndex;
    }

    /**
     * Afterwards findLinkIndex gives -1 for every link until an upsert sets its status back to 5.
     */
    public synchronized static void resetAllStates() {
        for (int i=0;i<links.size();i++) {
            links.get(i).status=1;
            links.get(i).state=1;
        }
    }

    public synchronized static void setCurrentWidgetId(int currentWidgetId) {
        WidgetRegistry.currentWidgetId = currentWidgetId;
    }

    /**
     * Works like upsertLink but also stores detail and extra, and returns nothing.
     */
    public synchronized static void upsertLinkDetails(int realWidgetId, String newLabel, String detail, String extra) {
        int listedIndex = -1;
        for (int i = 0; i < links.size(); i++) {
            listedIndex = links.get(i).widgetId == realWidgetId ? i : listedIndex;
        }
        if (listedIndex == -1) {
            WidgetLink newLink=new WidgetLink(realWidgetId,-2);
            newLink.label=newLabel;
            newLink.detail=detail;
            newLink.extra=extra;
            newLink.status=5;
            newLink.hitCount++;
            links.add(newLink);
        } else {
            links.get(listedIndex).label=newLabel;
            links.get(listedIndex).detail=detail;
            links.get(listedIndex).extra=extra;
            links.get(listedIndex).status=5;
            links.get(listedIndex).hitCount++;
        }
    }

    /**
     * Gives -2 when no link has this id, otherwise the hitCount of the last link that matches.
     */
    public synchronized static int getHitCount(int realWidgetId){
        int link_result=-2;
        for (int i=0;i<links.size();i++) {
            link_result=links.get(i).widgetId==realWidgetId?links.get(i).hitCount:link_result;
        }
        return link_result;
    }

    /**
     * Returns -1 unless the id matches, the entry's label equals label and the status is not 1. A null
     * label on an entry with a matching id throws.
     */
    public synchronized static int findLinkIndex(int realWidgetId, String label){
        int link_result=-1;
        // Every link is checked, so when several qualify the highest index is returned.
        for (int i=0;i<links.size();i++) {
            link_result=(links.get(i).widgetId==realWidgetId)&&(links.get(i).label.equals(label))&&(links.get(i).status!=1)?i:link_result;
        }
        return link_result;
    }

    /**
     * Gives "-1" when no link matches, otherwise extra, "|||" and detail of the last match; extra
     * "a" and detail "b" give "a|||b", and a null field shows as "null".
     */
    public synchronized static String getLinkDetails(int realWidgetId){
        String link_result="-1";
        for (int i=0;i<links.size();i++) {
            link_result=(links.get(i).widgetId==realWidgetId)?links.get(i).extra+"|||"+links.get(i).detail:link_result;
        }
        return link_result;
    }

    /**
     * Empties extra and detail of the entries with this id, so getLinkDetails then gives "|||".
     */
    public synchronized static void clearLinkDetails(int realWidgetId){
        // Clears every link with this id, not only the last one.
        for (int i=0;i<links.size();i++) {
            if (links.get(i).widgetId==realWidgetId) {
                links.get(i).extra="";
                links.get(i).detail="";
            }
        }
    }

    /**
     * Lists every link id and marks matches; links 5 and 9 with realWidgetId 9 give
     * "WA_Link.size:2:[[realWId:9]]5;WId:9*;".
     */
    public synchronized static String describeLinks(int realWidgetId){
        String newLabel="WA_Link.size:"+Integer.toString(links.size())+":";
        newLabel+="[[realWId:"+Integer.toString(realWidgetId)+"]]";
        for (int i=0;i<links.size();i++) {
            newLabel+=(links.get(i).widgetId==realWidgetId)?"WId:"+Integer.toString(links.get(i).widgetId)+"*;":Integer.toString(links.get(i).widgetId)+";";
        }
        return newLabel;
    }
}
