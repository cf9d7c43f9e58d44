/*
 * Defines the operations behind a searchable index table; DataBase_Info_All_AirPort implements it.
 */
package com.brirolia.flyairport.database;

import com.brirolia.flyairport.entity.ThreeNodeEntity;

import java.util.ArrayList;

/**
 * 索引列表数据库接口
 */
public interface DataBase_Search_Index {
    void close();

    boolean isExpire();

    void insertData(ArrayList<? extends ThreeNodeEntity> list);

    void updateDatas(ArrayList<? extends ThreeNodeEntity> list);

    /**
     * Empties the index table so a following insertData replaces the data instead of adding to it.
     */
    void clear();

    ArrayList<? extends ThreeNodeEntity> getList();
}
