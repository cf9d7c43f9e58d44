package com.melridex.mbsmap;

/**
 * 室内查询P O I信息 .
 */
public final class IndoorPoi {
    /**
     * 商圈名(用于商户搜索) .
     */
    String title = null;
    /**
     * 副标题: 地址信息(用于商户搜索) .
     */
    String subtitle = null;
    /**
     * 热度值(评分) .
     */
    float score = -1;
}
