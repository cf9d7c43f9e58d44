/*
 * Flattens a store list page into one list of stores. Optionally it also builds group labels that
 * point into that list by start index and count. Call parseStore before the getters. Each call
 * replaces both lists, and both stay null until the first call.
 */
package com.melridex.mbsmap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Reads a store list page: root "stores" holding "group" elements (name) of "store" elements
 * (id, nm, rno, frno, floor, logo). Stores come out in page order; grouped, each group also
 * becomes an MBSGroupedItem over its stores.
 */
public final class StoreListXMLParser {
    private ArrayList<MBSStoreItemInfo> storeList;
    private ArrayList<MBSGroupedItem> groupedLabels;

    /** False when the page is not a store list. */
    public boolean parseStore(Document document, boolean grouped) {
        if (document == null || document.getDocumentElement() == null
                || !document.getDocumentElement().getNodeName().equals("stores")) {
            return false;
        }
        storeList = new ArrayList<MBSStoreItemInfo>();
        groupedLabels = new ArrayList<MBSGroupedItem>();
        // Only direct children of the root are taken as groups, so stores outside a group element
        // are skipped.
        NodeList groups = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < groups.getLength(); i++) {
            Node node = groups.item(i);
            if (!(node instanceof Element) || !node.getNodeName().equals("group")) {
                continue;
            }
            MBSGroupedItem group = new MBSGroupedItem();
            group.mTitle = ((Element) node).getAttribute("name");
            // mStart is the list size before this group's stores are added: groups of 3 and 2
            // stores give (0, 3) and (3, 2).
            group.mStart = storeList.size();
            // Also finds stores nested deeper inside the group, in document order.
            NodeList stores = ((Element) node).getElementsByTagName("store");
            for (int j = 0; j < stores.getLength(); j++) {
                Element element = (Element) stores.item(j);
                MBSStoreItemInfo store = new MBSStoreItemInfo();
                store.mId = element.getAttribute("id");
                store.mName = element.getAttribute("nm");
                store.mRno = element.getAttribute("rno");
                store.mFrno = element.getAttribute("frno");
                store.mFloorNm = element.getAttribute("floor");
                store.mLogo = element.getAttribute("logo");
                storeList.add(store);
            }
            group.mCount = storeList.size() - group.mStart;
            // Groups with no stores are left out, and when grouped is false all of them are, so
            // the list is then empty but not null.
            if (grouped && group.mCount > 0) {
                groupedLabels.add(group);
            }
        }
        return true;
    }

    public ArrayList<MBSStoreItemInfo> getStoreList() {
        return storeList;
    }

    public ArrayList<MBSGroupedItem> getGroupedLabels() {
        return groupedLabels;
    }
}
