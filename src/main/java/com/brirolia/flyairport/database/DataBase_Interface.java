/*
 * Declares a cached data table's operations: closing, checking for data and expiry, bulk writes
 * and reads by list or code.
 */
package com.brirolia.flyairport.database;

import com.brirolia.flyairport.entity.ThreeNodeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public interface DataBase_Interface {
    void close();

    boolean isDataBaseHasData();

    boolean isExpire();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Interface fields are static and final, so date is one instant fixed when the interface is
     * initialized.
     */
    Date date = new Date();

    void insertDatas(ArrayList<? extends ThreeNodeEntity> list);

    void updateDatas(ArrayList<? extends ThreeNodeEntity> list);

    ArrayList<? extends ThreeNodeEntity> getList();

    ThreeNodeEntity getInfo(String code);
}
